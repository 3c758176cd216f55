package dns.strategy;

import android.content.Context;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;

import network.dns.core.Logger;

import e.t.z;
import e.x.d.g;
import e.x.d.k;
import e.x.d.l;
import e.x.d.q;
import e.x.d.t;
import functions.f_2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class IpStatReporter {
    /**
     * Holds one entry for packageName and one for versionCode, in that order.
     */
    static final f_2[] properties;
    private final e.d_2 packageName;
    private final e.d_2 versionCode;
    private final Context context;
    private final StatisticCallback callback;
    private final Logger statListener;
    private final Executor executor;

    static {
        f_2[] array = new f_2[2];
        q packageNameProperty = new q(t.a(IpStatReporter.class), "packageName", "getPackageName()Ljava/lang/String;");
        t.d(packageNameProperty);
        array[0] = packageNameProperty;
        q versionCodeProperty = new q(t.a(IpStatReporter.class), "versionCode", "getVersionCode()I");
        t.d(versionCodeProperty);
        array[1] = versionCodeProperty;
        properties = array;
    }

    /**
     * The logger may be null, in which case reportEvent skips logging.
     */
    public IpStatReporter(Context context, int n, StatisticCallback statisticCallback, Logger logger, Executor executor) {
        k.c((Object) context, "context");
        k.c((Object) executor, "executor");
        this.context = context;
        this.callback = statisticCallback;
        this.statListener = logger;
        this.executor = executor;
        final class PackageNameProvider extends l implements e.x.c.a<String> {
            PackageNameProvider() {
                super(0);
            }

            public final String compute() {
                return IpStatReporter.this.getContext().getPackageName();
            }

            @Override
            public String invoke() {
                return compute();
            }
        }
        // The package name comes from PackageNameProvider, which reads it from the stored context.
        this.packageName = e.f_2.b(new PackageNameProvider());
        final class VersionCodeProvider extends l implements e.x.c.a<Integer> {
            VersionCodeProvider() {
                super(0);
            }

            public final int compute() {
                int code = 0;
                // Any failure during the package lookup, including a package that is not found, is
                // swallowed, and the version code becomes 0.
                try {
                    code = IpStatReporter.this.getContext().getPackageManager()
                            .getPackageInfo(IpStatReporter.this.getContext().getPackageName(), 0).versionCode;
                } catch (Throwable ignored) {}
                return code;
            }

            @Override
            public Integer invoke() {
                return compute();
            }
        }
        this.versionCode = e.f_2.b((e.x.c.a) new VersionCodeProvider());
    }

    /**
     * Bit 2 of mask replaces n with HttpStatHelper.APP_CODE, and bit 16 replaces executor with a
     * new single-thread executor. For example, mask 18 applies both. Other bits and marker have no
     * effect.
     */
    public IpStatReporter(Context context, int n, StatisticCallback statisticCallback, Logger logger, Executor executor, int mask, g marker) {
        this(context, (mask & 2) != 0 ? HttpStatHelper.APP_CODE : n, statisticCallback, logger,
                (mask & 16) != 0 ? Executors.newSingleThreadExecutor() : executor);
    }

    public final Context getContext() {
        return this.context;
    }

    public final void reportEvent(String string, e.k<String, String>... keyValue) {
        k.c((Object) string, "event");
        k.c((Object) keyValue, "keyValue");
        Logger logger = this.statListener;
        // Events go only to the logger; when the logger is null the event is dropped.
        if (logger != null) {
            Logger.log(logger, "IPv6 StatHandler", "event " + string + ",value " + String.valueOf(z.m(keyValue)), null, null, 12, null);
        }
    }
}
