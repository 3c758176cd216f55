/*
 * Holds the Android context, logger and executor used for strategy statistics, and turns each
 * reported event into a log line. The package name and version code are Kotlin lazy values built
 * in the constructor from the stored context, computed on first access and then cached. The static
 * properties array holds the property references that match them. reportEvent does nothing when no
 * logger was supplied.
 */
package dns.strategy;

import android.content.Context;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;

import network.dns.core.Logger;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class IpStatReporter {
    /**
     * Index 0 is the packageName property and index 1 is the versionCode property, matching the
     * order of the lazy fields below.
     */
    static final KProperty[] properties;
    private final kotlin.Lazy packageName;
    private final kotlin.Lazy versionCode;
    private final Context context;
    private final StatisticCallback callback;
    private final Logger statListener;
    private final Executor executor;

    static {
        KProperty[] array = new KProperty[2];
        PropertyReference1Impl packageNameProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IpStatReporter.class), "packageName", "getPackageName()Ljava/lang/String;");
        Reflection.property1(packageNameProperty);
        array[0] = packageNameProperty;
        PropertyReference1Impl versionCodeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IpStatReporter.class), "versionCode", "getVersionCode()I");
        Reflection.property1(versionCodeProperty);
        array[1] = versionCodeProperty;
        properties = array;
    }

    public IpStatReporter(Context context, int appCode, StatisticCallback statisticCallback, Logger logger, Executor executor) {
        Intrinsics.checkParameterIsNotNull((Object) context, "context");
        Intrinsics.checkParameterIsNotNull((Object) executor, "executor");
        this.context = context;
        this.callback = statisticCallback;
        this.statListener = logger;
        this.executor = executor;
        // Reads the package name from the stored context. Kotlin's default lazy runs this under a
        // lock and reuses the result once it has been computed.
        final class PackageNameProvider extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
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
        this.packageName = kotlin.LazyKt.lazy(new PackageNameProvider());
        final class VersionCodeProvider extends Lambda<Integer> implements kotlin.jvm.functions.Function0<Integer> {
            VersionCodeProvider() {
                super(0);
            }

            /**
             * Falls back to 0 whenever the package lookup throws, for instance when the package
             * manager cannot find the package, so computing versionCode never fails.
             */
            public final int compute() {
                int code = 0;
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
        this.versionCode = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) new VersionCodeProvider());
    }

    /**
     * Bit 2 of mask replaces appCode with HttpStatHelper.APP_CODE, and bit 16 replaces executor with a
     * new single-thread executor. For example, mask 18 applies both. Other bits and marker have no
     * effect.
     */
    public IpStatReporter(Context context, int appCode, StatisticCallback statisticCallback, Logger logger, Executor executor, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? HttpStatHelper.APP_CODE : appCode, statisticCallback, logger,
                (mask & 16) != 0 ? Executors.newSingleThreadExecutor() : executor);
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Only logs: the event name and its pairs go to the logger under the tag "IPv6 StatHandler",
     * and nothing happens when the logger is null.
     */
    public final void reportEvent(String string, kotlin.Pair<String, String>... keyValue) {
        Intrinsics.checkParameterIsNotNull((Object) string, "event");
        Intrinsics.checkParameterIsNotNull((Object) keyValue, "keyValue");
        Logger logger = this.statListener;
        if (logger != null) {
            // mapOf keeps the last value for a repeated key, so the pairs (host,a),(host,b) print
            // as {host=b}. With no pairs, the message ends in {}.
            Logger.log(logger, "IPv6 StatHandler", "event " + string + ",value " + String.valueOf(MapsKt.mapOf(keyValue)), null, null, 12, null);
        }
    }
}
