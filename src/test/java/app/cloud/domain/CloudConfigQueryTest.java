/*
 * Queries loaded configs through service interfaces made by create. setUp loads a signed database
 * config of three shops, a file set and a single-file notice. Each test calls proxied methods and
 * checks how parameters, return types and missing configs shape the result.
 */
package app.cloud.domain;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.cloud.config.domain.observable.Observable;
import app.cloud.domain.state.LocalConfigProvider;
import com.heytap.nearx.cloudconfig.bean.ConfigFileEntry;
import com.heytap.nearx.cloudconfig.bean.TapConfig;
import config.binding.ConfigType;
import config.binding.FieldIndex;
import config.binding.Named;
import kotlin.Pair;
import kotlin.Unit;

/** Queries through declared services, on an instance that loaded signed built-in configs of each type. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigQueryTest {

    /**
     * Row entity: id and city map to columns 0 and 1 by index. rating has no index, yet it comes
     * back filled, as the expected values show.
     */
    public static class Shop {
        @FieldIndex(index = 0)
        public String id;
        @FieldIndex(index = 1)
        public String city;
        public int rating;
    }

    @ConfigType(name = "shops", version = 1)
    public interface ShopService {
        List<Shop> shops(@Named(name = "city") String city);

        Shop shop(@Named(name = "city") String city, @Named(name = "rating") Integer rating);

        Observable<List<Shop>> observeShops(@Named(name = "city") String city);

        Observable<Shop> observeShop(@Named(name = "id") String id);

        /**
         * Has no annotated parameter, so calling it fails.
         */
        List<Shop> unannotated(String city);
    }

    @ConfigType(name = "files")
    public interface FileService {
        List<TapConfig> manifest();
    }

    @ConfigType(name = "notice")
    public interface NoticeService {
        String notice();
    }

    @ConfigType(name = "missing")
    public interface MissingService {
        List<Shop> shops();

        Shop shop();
    }

    /**
     * No ConfigType annotation: its config comes from the parser given to setServices.
     */
    public interface NamedByParser {
        List<Shop> shops(@Named(name = "city") String city);
    }

    /**
     * Extends ConfigService only; create returns the same object for it as for ConfigService.
     */
    public interface Api extends ConfigService {
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private CloudConfig cloudConfig;

    @Before
    public void setUp() throws Exception {
        CloudConfig.Companion.getInstanceMap().clear();
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        // After the key pair come id, version and type, then the payload: the shops table is type
        // 3, the file set type 1 and the notice type 2.
        byte[] shops = SignedConfigs.signed(keys, "shops", 1, 3, SignedConfigs.database(context.getCacheDir(), "shop",
                new String[]{"id", "city", "rating"},
                new String[]{"s1", "Paris", "4"}, new String[]{"s2", "Paris", "5"}, new String[]{"s3", "Lyon", "3"}));
        byte[] files = SignedConfigs.signed(keys, "files", 1, 1,
                SignedConfigs.fileSet("files", Map.of("rules.json", "{\"a\":1}")));
        byte[] notice = SignedConfigs.signed(keys, "notice", 2, 2, "closed on sunday".getBytes(UTF_8));
        // Maps every service, whatever its class, to config shops, version 1.
        ConfigParser parser = service -> new Pair<>("shops", 1);
        cloudConfig = new CloudConfig.Builder().setProductId("query").setAreaHost(new LocalConfigProvider(""))
                .setServices(parser, NamedByParser.class).build(context);
        // addSource returns the instance, so sources chain; they load when the looper idles.
        cloudConfig.addSource(() -> shops).addSource(() -> files).addSource(() -> notice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders each shop as id@city/rating so that lists compare as strings.
     */
    private static List<String> ids(List<Shop> shops) {
        return shops.stream().map(shop -> shop.id + "@" + shop.city + "/" + shop.rating).collect(Collectors.toList());
    }

    @Test
    public void rowsOfADatabaseConfigComeBackAsEntitiesFilteredByNamedArguments() {
        ShopService service = cloudConfig.create(ShopService.class);
        assertEquals(List.of("s1@Paris/4", "s2@Paris/5"), ids(service.shops("Paris")));
        // A null Named argument adds no condition, so all three rows come back.
        assertEquals(List.of("s1@Paris/4", "s2@Paris/5", "s3@Lyon/3"), ids(service.shops(null)));
        // Values are bound as parameters, so SQL in a value matches nothing instead of everything.
        assertEquals(List.of(), ids(service.shops("x' OR '1'='1")));
    }

    @Test
    public void theReturnTypeChoosesListFirstOrObservable() {
        ShopService service = cloudConfig.create(ShopService.class);
        // Both conditions apply together: only s2 is in Paris with rating 5, and nothing in Lyon
        // has rating 5, so that call gives null.
        assertEquals("s2", service.shop("Paris", 5).id);
        assertNull(service.shop("Lyon", 5));
        List<Object> seen = new ArrayList<>();
        // Here subscribe delivers at once, as the list asserted right after the three calls shows.
        // An Observable of one shop emits null when no row matches.
        service.observeShops("Lyon").subscribe(list -> {
            seen.add(ids(list));
            return Unit.INSTANCE;
        });
        service.observeShop("s1").subscribe(shop -> {
            seen.add(shop.city);
            return Unit.INSTANCE;
        });
        service.observeShop("none").subscribe(shop -> {
            seen.add(shop);
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList(List.of("s3@Lyon/3"), "Paris", null), seen);
    }

    @Test
    public void filesOfAFileConfigAndContentOfASingleFileConfigComeBack() throws Exception {
        List<TapConfig> manifest = cloudConfig.create(FileService.class).manifest();
        // Each manifest entry comes back with its name and a path to the unpacked file.
        ConfigFileEntry file = manifest.get(0).getFiles().get(0);
        assertEquals("rules.json", file.getName());
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(file.getPath()).toPath()), UTF_8));
        // A single-file config returned as a String yields the file's text.
        assertEquals("closed on sunday", cloudConfig.create(NoticeService.class).notice());
    }

    @Test
    public void aConfigThatIsNotLoadedGivesNothingAndObjectMethodsWork() {
        // missing was never loaded: a list comes back empty, a single entity null, and Object
        // methods still answer without a config.
        MissingService service = cloudConfig.create(MissingService.class);
        assertEquals(List.of(), service.shops());
        assertNull(service.shop());
        assertNotNull(service.toString());
        assertEquals(service.hashCode(), service.hashCode());
        assertFalse(service.equals(null));
    }

    @Test
    public void aParameterNoHandlerAcceptsFailsNamingTheMethod() {
        ShopService service = cloudConfig.create(ShopService.class);
        // The error comes on the call, not on create, and its message names the interface and
        // method.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> service.unannotated("Paris"));
        assertTrue(error.getMessage(), error.getMessage().contains("ShopService.unannotated"));
    }

    @Test
    public void aCustomParserNamesTheConfigAndConfigServicesShareTheApi() {
        // The parser routes NamedByParser to shops, so the Named city filter applies there too.
        assertEquals(List.of("s3@Lyon/3"), ids(cloudConfig.create(NamedByParser.class).shops("Lyon")));
        Object api = cloudConfig.create(Api.class);
        assertSame(cloudConfig.create(ConfigService.class), api);
    }
}
