/*
 * Tests how a config instance picks the host for its country. The country code comes from two
 * system properties whose names are set by the region key properties, then a vendor region
 * property, then the locale. The host comes from a signed area database given as a built-in
 * source, or from a fallback that derives a host when no row gives one. Each test builds its
 * instance through start, which idles the main looper so loading is done before anything is
 * asserted. setUp installs a fresh key pair's public key and clears the shared instances; tearDown
 * clears the region key properties.
 */
package app.cloud.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;

import app.cloud.http.NetworkCallback;
import app.config.state.CountryCodeParamHandler;
import app.config.text.TextCodec;
import config.annotation.CountryCode;
import config.binding.ConfigType;

/**
 * The default AreaHost. The area config's id comes from the program's own code at run time and is never printed;
 * host names resolve only through the test hosts file (jdk.net.hosts.file).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicAreaHostTest {

    @ConfigType(name = "config.area.test")
    public interface HostService {
        AreaEntity entity(@CountryCode String countryCode);
    }

    /**
     * The order of the area table's columns; each row array is paired with these by index, so it
     * must give country code, host and region in that order.
     */
    private static final String[] COLUMNS = {"countryCode", "host", "region"};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new pair for each test; every config the test signs must use it, since setUp gives its
     * public key to CloudConfigDataSource.
     */
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Clears the shared map of instances so that no state from an earlier test carries over
        // into this one.
        CloudConfig.Companion.getInstanceMap().clear();
        keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
    }

    @After
    public void tearDown() {
        // Only the first test sets these two properties; clearing them keeps its region keys out
        // of later tests.
        System.clearProperty("cloudconfig.region.user.key");
        System.clearProperty("cloudconfig.region.track.key");
    }

    private static String areaConfigId() {
        // Takes the host of the URI that TextCodec.format builds, so the tests sign the area
        // config under the same id the code under test uses.
        return Uri.parse(TextCodec.format("")).getHost();
    }

    private byte[] areaDatabase(String name, String[]... rows) throws Exception {
        // Builds a table with this name in the app's cache dir; each row must hold three values,
        // in COLUMNS order.
        return SignedConfigs.database(context.getCacheDir(), name, COLUMNS, rows);
    }

    /** An instance with the default AreaHost for the country, started with the given built-in configs. */
    private CloudConfig start(String country, byte[]... files) {
        // The product id differs per country, so two starts in one test give two instances; the
        // country goes in lower case, and the asserts show it still finds upper-case rows ("in"
        // finds "IN").
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("area-" + country)
                .setParams(new ConfigParams(country, "", "", 5000, Collections.emptyMap())).build(context);
        for (byte[] file : files) {
            // Each source hands back the same bytes whenever it is asked.
            cloudConfig.addSource(() -> file);
        }
        // Runs the work posted to the main looper, so the sources are loaded before the caller
        // asks for a service.
        shadowOf(Looper.getMainLooper()).idle();
        return cloudConfig;
    }

    @Test
    public void theCountryComesFromTheRegionPropertiesInOrderThenTheLocale() {
        // These keys name the properties read first and second: the user region, then the track
        // region.
        System.setProperty("cloudconfig.region.user.key", "persist.test.user_region");
        System.setProperty("cloudconfig.region.track.key", "persist.test.track_region");
        ShadowSystemProperties.override("persist.test.user_region", "ID");
        ShadowSystemProperties.override("persist.test.track_region", "TH");
        ShadowSystemProperties.override("ro.vendor.oplus.regionmark", "VN");
        // With all three set, the user region wins: "ID".
        assertEquals("ID", CountryCodeParamHandler.Companion.resolveRegionCode(context, null));
        // Clearing each property in turn moves the answer down the order: "TH", then the vendor's
        // "VN", then the locale's country "IN".
        ShadowSystemProperties.override("persist.test.user_region", "");
        assertEquals("TH", CountryCodeParamHandler.Companion.resolveRegionCode(context, null));
        ShadowSystemProperties.override("persist.test.track_region", "");
        assertEquals("VN", CountryCodeParamHandler.Companion.resolveRegionCode(context, null));
        ShadowSystemProperties.override("ro.vendor.oplus.regionmark", "");
        RuntimeEnvironment.setQualifiers("en-rIN");
        assertEquals("IN", CountryCodeParamHandler.Companion.resolveRegionCode(context, null));
    }

    @Test
    public void theAreaConfigGivesTheHostOfTheCountry() throws Exception {
        byte[] area = SignedConfigs.signed(keys, areaConfigId(), 1, 3, areaDatabase("area",
                new String[]{"IN", "cfg-in.area.test", "SEA"}, new String[]{"CN", "http://cn.area.test", "CN"}));
        CloudConfig india = start("in", area);
        assertEquals("https://cfg-in.area.test", india.getService(AreaHost.class).getHost());
        // "OC" is served as "CN"; a host with a scheme keeps it.
        assertEquals("http://cn.area.test", start("oc", area).getService(AreaHost.class).getHost());

        // An update of the area config (as a download announces it) is queried again.
        File updated = new File(context.getCacheDir(), "area_update");
        Files.write(updated.toPath(), areaDatabase("area2", new String[]{"IN", "cfg2-in.area.test", "SEA"}));
        // The update is type 3, version 2, for the same id; its file holds the bare database, not
        // the signed layout, and the next getHost reads the new row.
        india.getStateListener().onConfigUpdated(3, areaConfigId(), 2, updated.getPath());
        assertEquals("https://cfg2-in.area.test", india.getService(AreaHost.class).getHost());
    }

    @Test
    public void withoutARowTheFallbackDerivesAHostThatResolves() throws Exception {
        // Signed as "config.area.test", the name on HostService, so create queries this table and
        // not the one under areaConfigId.
        CloudConfig cloudConfig = start("cn", SignedConfigs.signed(keys, "config.area.test", 1, 3,
                areaDatabase("hosts", new String[]{"CN", "cn.area.test", "CN"}, new String[]{"ID", "", "ID"})));
        HostService service = cloudConfig.create(HostService.class);
        // The last value is 1 when the row came from the table and 2 when the fallback derived the
        // host, as the "in" case shows.
        assertEquals(new AreaEntity("CN", "cn.area.test", "CN", 1), service.entity("cn"));
        // config-in.area.test is in the test hosts file; config-br.area.test and config-id.area.test are not.
        assertEquals(new AreaEntity("IN", "config-in.area.test", "IN", 2), service.entity("in"));
        // "br" has no row and its derived name does not resolve, so there is no entity.
        assertNull(service.entity("br"));
        // A row with an empty host is returned as stored; the fallback is not tried.
        assertEquals(new AreaEntity("ID", "", "ID", 1), service.entity("id"));
        // A scheme and a port stay around the derived host.
        assertEquals(new AreaEntity("IN", "https://config-in.area.test:443", "IN", 2),
                cloudConfig.create(HostService.class, "https://config.area.test:443", 1).entity("in"));
        NetworkCallback offline = () -> false;
        // With the network callback reporting offline, the fallback gives nothing even for "in",
        // whose derived host resolves.
        cloudConfig.putService(NetworkCallback.class, offline);
        assertNull(service.entity("in"));
    }

    @Test
    public void getHostAnswersTheLastHostOrNothing() throws Exception {
        // Both a bare DynamicAreaHost and an instance with no area config give an empty string,
        // not null.
        assertEquals("", new DynamicAreaHost().getHost());
        assertEquals("", start("in").getService(AreaHost.class).getHost());

        CloudConfig cloudConfig = start("id", SignedConfigs.signed(keys, areaConfigId(), 1, 3,
                areaDatabase("area", new String[]{"ID", "cfg-id.area.test", "SEA"})));
        NetworkCallback offline = () -> false;
        // Offline does not stop a host read from the table: only the derived fallback needs the
        // network.
        cloudConfig.putService(NetworkCallback.class, offline);
        assertEquals("https://cfg-id.area.test", cloudConfig.getService(AreaHost.class).getHost());
    }
}
