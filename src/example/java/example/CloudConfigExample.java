/*
 * Runs CloudConfig end to end under Robolectric. run signs three built-in configs (a file set, a
 * text and a table) with a fresh key pair, feeds them in as sources, and prints the state events
 * and traces. It then queries the configs through annotated service interfaces from
 * CloudConfig.create. Next it writes a signed version 2 of the greeting into the folder
 * ConfigServer serves, switches the network on, asks for an update and polls the greeting trace
 * before reading the text again. areaHost builds one CloudConfig per country over a signed area
 * table, with no host set, and prints the host that the AreaHost service answers.
 */
package example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cloud.config.domain.observable.Observable;
import app.cloud.domain.AreaHost;
import app.cloud.domain.CloudConfig;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.ConfigParams;
import app.cloud.domain.SignedConfigs;
import app.cloud.domain.state.LocalConfigProvider;
import app.cloud.http.NetworkCallback;
import app.config.state.ConfigStateAdapter;
import app.config.text.TextCodec;
import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import com.heytap.nearx.cloudconfig.bean.TapConfig;
import config.binding.ConfigType;
import config.binding.FieldIndex;
import config.binding.Named;
import configserver.ConfigServer;
import kotlin.Unit;

/**
 * Plays an app: hands CloudConfig a signed built-in config of each type, made with its own key pair, and prints the
 * state events and each config's state; queries them through declared services and prints what each kind of method
 * returns; then publishes a newer version on the config server stand-in, asks for updates and prints the events and
 * the new content. {@link #areaHost()} leaves the config host to the default AreaHost and prints the host it chooses
 * for two countries.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigExample {

    /**
     * One table row. FieldIndex maps column positions to fields, 0 to id and 1 to city, the same
     * order the columns are given to SignedConfigs.database below.
     */
    public static class Shop {
        @FieldIndex(index = 0)
        public String id;
        @FieldIndex(index = 1)
        public String city;

        @Override
        public String toString() {
            return "Shop(" + id + ", " + city + ")";
        }
    }

    /**
     * The three methods query the same table and differ in return type, so the output shows how a
     * list, a single row and an Observable are each answered.
     */
    @ConfigType(name = "shops", version = 1)
    public interface ShopService {
        List<Shop> shops(@Named(name = "city") String city);

        Shop shop(@Named(name = "id") String id);

        Observable<List<Shop>> observeShops(@Named(name = "city") String city);
    }

    @ConfigType(name = "banners", version = 1)
    public interface BannerService {
        List<TapConfig> files();
    }

    @ConfigType(name = "greeting")
    public interface GreetingService {
        String greeting();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh pair per run: the private half signs each config below, and the public half goes
        // to CloudConfigDataSource, whose loaders check against it.
        KeyPair keys = SignedConfigs.keyPair();
        // This is a static field shared by every CloudConfig in the process and read by
        // loadSource, so it is set before any source is added.
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        File folder = new File(context.getCacheDir(), "server");
        folder.mkdirs();
        ConfigServer server = new ConfigServer(folder);

        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("example")
                .setAreaHost(new LocalConfigProvider(server.url())).build(context);
        // The app's network switch, off while starting so that the update below is the first check.
        AtomicBoolean online = new AtomicBoolean(false);
        // online::get is read on each call, so setting online later takes effect without
        // registering again.
        cloudConfig.putService(NetworkCallback.class, online::get);
        // The third and fourth arguments are the version and the config type: 1 is a file set, 2 a
        // single file and 3 a database, matching how CloudConfigDataSource.unpack handles them.
        byte[] files = SignedConfigs.signed(keys, "banners", 1, 1,
                SignedConfigs.fileSet("banners", Collections.singletonMap("banner.txt", "Summer sale")));
        byte[] text = SignedConfigs.signed(keys, "greeting", 1, 2, "Hello from a built-in config".getBytes(UTF_8));
        byte[] table = SignedConfigs.signed(keys, "shops", 1, 3, SignedConfigs.database(context.getCacheDir(), "shop",
                new String[]{"id", "city"}, new String[]{"1", "Paris"}, new String[]{"2", "Lyon"},
                new String[]{"3", "Paris"}));
        cloudConfig.addSource(() -> files);
        cloudConfig.addSource(() -> text);
        cloudConfig.addSource(() -> table);
        cloudConfig.getStateListener().addStateListener(new PrintingListener());

        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started: " + cloudConfig.isStarted());
        for (String configId : new String[]{"banners", "greeting", "shops"}) {
            print(cloudConfig.getConfigState(configId));
        }
        ShopService shops = cloudConfig.create(ShopService.class);
        System.out.println("shops(\"Paris\") -> " + shops.shops("Paris"));
        System.out.println("shops(null) -> " + shops.shops(null));
        System.out.println("shop(\"2\") -> " + shops.shop("2"));
        // An id with no row, to show what a single-row query gives when nothing matches.
        System.out.println("shop(\"9\") -> " + shops.shop("9"));
        // subscribe calls the lambda at once with the held list, so this line prints before
        // files() below. The lambda is a Kotlin function returning Unit, hence Unit.INSTANCE.
        shops.observeShops("Lyon").subscribe(list -> {
            System.out.println("observeShops(\"Lyon\") subscribed -> " + list);
            return Unit.INSTANCE;
        });
        System.out.println("files() -> " + cloudConfig.create(BannerService.class).files());
        GreetingService service = cloudConfig.create(GreetingService.class);
        System.out.println("greeting(): " + service.greeting());

        // Version 2 is signed with the same key. An update downloads an item only when its version
        // is above the stored one, here 1.
        Files.write(new File(folder, "greeting_2").toPath(),
                SignedConfigs.signed(keys, "greeting", 2, 2, "Hello from the config server".getBytes(UTF_8)));
        System.out.println("server " + server.url() + " publishes greeting version 2");
        online.set(true);
        System.out.println("checkUpdateNow(): " + cloudConfig.checkUpdateNow());
        ConfigTrace greeting = cloudConfig.getConfigState("greeting");
        // Polls at most 100 times, 100 ms apart, about 10 seconds in all, and stops early once the
        // trace's state is 101 or 200.
        for (int i = 0; i < 100 && greeting.getState() != 101 && greeting.getState() != 200; i++) {
            Thread.sleep(100);
        }
        print(greeting);
        System.out.println("greeting(): " + service.greeting());
        server.close();
    }

    /** The area config's id comes from the program's own code at run time and is not printed. */
    @Test
    public void areaHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        // The config id is the host of the URI that TextCodec.format("") yields. The columns
        // follow AreaEntity's field order (country code, host, region), and only the CN host
        // carries a scheme.
        byte[] area = SignedConfigs.signed(keys, Uri.parse(TextCodec.format("")).getHost(), 1, 3,
                SignedConfigs.database(context.getCacheDir(), "area", new String[]{"countryCode", "host", "region"},
                        new String[]{"IN", "cfg-in.area.test", "SEA"},
                        new String[]{"CN", "https://cfg-cn.area.test", "CN"}));
        // OC has no row in the table, so its line shows the host chosen when the lookup finds
        // nothing.
        for (String country : new String[]{"IN", "OC"}) {
            // Unlike run, there is no setAreaHost here, so the AreaHost asked below is the one
            // CloudConfig provides itself; each country gets its own product id.
            CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("area-example-" + country)
                    .setParams(new ConfigParams(country, "", "", 5000, Collections.emptyMap())).build(context);
            cloudConfig.addSource(() -> area);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("country " + country + " -> host " + cloudConfig.getService(AreaHost.class).getHost());
        }
    }

    static void print(ConfigTrace trace) {
        System.out.println("getConfigState(" + trace.getConfigId() + "): type " + trace.getConfigType() + ", version "
                + trace.getConfigVersion() + ", state " + trace.getState() + ", path " + trace.getConfigPath());
    }

    /**
     * Overrides only the events it prints, echoing each one's arguments so the start-up and update
     * order can be read from the output.
     */
    static class PrintingListener extends ConfigStateAdapter {
        @Override
        public void onHardcodedLoaded(List<ConfigData> configList) {
            System.out.println("onHardcodedLoaded " + configList);
        }

        @Override
        public void onCacheLoaded(List<ConfigData> configList) {
            System.out.println("onCacheLoaded " + configList);
        }

        @Override
        public void onConfigLoading(int configType, String configId, int step) {
            System.out.println("onConfigLoading " + configId + " step " + step);
        }

        @Override
        public void onVersionChecking(String configId) {
            System.out.println("onVersionChecking " + configId);
        }

        @Override
        public void onNewVersion(int configType, String configId, int version) {
            System.out.println("onNewVersion " + configId + " version " + version);
        }

        @Override
        public void onConfigUpdated(int configType, String configId, int version, String path) {
            System.out.println("onConfigUpdated " + configId + " version " + version + " -> " + path);
        }

        @Override
        public void onLoadFailed(int configType, String configId, int step, Throwable error) {
            System.out.println("onLoadFailed " + configId + " step " + step + ": " + error);
        }
    }
}
