package example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Collections;
import java.util.List;

import app.cloud.config.domain.observable.Observable;
import app.cloud.domain.CloudConfig;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.SignedConfigs;
import app.cloud.domain.state.LocalConfigProvider;
import com.heytap.nearx.cloudconfig.bean.l;
import config.binding.ConfigType;
import config.binding.FieldIndex;
import config.binding.Named;
import kotlin.Unit;

/**
 * Plays an app that declares services over its built-in configs (a SQLite table, a file set and a single file)
 * and prints what each kind of method returns.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigQueryExample {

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

    @ConfigType(name = "shops", version = 1)
    public interface ShopService {
        List<Shop> shops(@Named(name = "city") String city);

        Shop shop(@Named(name = "id") String id);

        Observable<List<Shop>> observeShops(@Named(name = "city") String city);
    }

    @ConfigType(name = "banners", version = 1)
    public interface BannerService {
        List<l> files();
    }

    @ConfigType(name = "greeting", version = 1)
    public interface GreetingService {
        String greeting();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("query-example")
                .setAreaHost(new LocalConfigProvider("")).build(context);
        byte[] table = SignedConfigs.signed(keys, "shops", 1, 3, SignedConfigs.database(context.getCacheDir(), "shop",
                new String[]{"id", "city"}, new String[]{"1", "Paris"}, new String[]{"2", "Lyon"},
                new String[]{"3", "Paris"}));
        byte[] files = SignedConfigs.signed(keys, "banners", 1, 1,
                SignedConfigs.fileSet("banners", Collections.singletonMap("banner.txt", "Summer sale")));
        byte[] text = SignedConfigs.signed(keys, "greeting", 1, 2, "Hello from a built-in config".getBytes(UTF_8));
        cloudConfig.addSource(() -> table).addSource(() -> files).addSource(() -> text);
        shadowOf(Looper.getMainLooper()).idle();

        ShopService shops = cloudConfig.create(ShopService.class);
        System.out.println("shops(\"Paris\") -> " + shops.shops("Paris"));
        System.out.println("shops(null) -> " + shops.shops(null));
        System.out.println("shop(\"2\") -> " + shops.shop("2"));
        System.out.println("shop(\"9\") -> " + shops.shop("9"));
        shops.observeShops("Lyon").subscribe(list -> {
            System.out.println("observeShops(\"Lyon\") subscribed -> " + list);
            return Unit.INSTANCE;
        });
        System.out.println("files() -> " + cloudConfig.create(BannerService.class).files());
        System.out.println("greeting() -> " + cloudConfig.create(GreetingService.class).greeting());
    }
}
