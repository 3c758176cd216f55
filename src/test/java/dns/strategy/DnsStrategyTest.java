/*
 * Checks the IP-strategy plug-in from end to end. JUnit makes a new test instance each time, so
 * every test gets its own center, log recorder and CloudConfig, fed a signed strategy table for
 * three hosts. install() wires the hook into the center and runs the main looper so the table
 * loads. Tests then read the outcome through center.lookup and the recorded log messages.
 * Connection failures are fed in with center.dispatch, and the address sorters are also checked
 * directly, without a center.
 */
package dns.strategy;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cloud.domain.CloudConfig;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.SignedConfigs;
import app.cloud.domain.state.LocalConfigProvider;
import app.net.core.CallEvent;
import app.net.core.call.HttpCall;
import com.heytap.ipswitcher.config.IpStrategyStore;
import com.heytap.nearx.taphttp.core.HeyCenter;
import network.dns.core.Logger;
import network.dns.core.model.DnsResponse;
import okhttp3.httpdns.IpInfo;

/**
 * The IP-strategy plug-in installed into the network core (the stand-in HeyCenter), with its strategies in a signed
 * built-in config; host names resolve from the test hosts file.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsStrategyTest {

    /**
     * Keeps only the message of each log call and drops the tag, throwable and extras, so tests
     * can match whole event lines.
     */
    private static final class Lines extends Logger {
        /**
         * A copy-on-write list lets contains() read it while another thread may still be adding
         * lines.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        public void log(String tag, String msg, Throwable t, Map<String, Object> extra) {
            lines.add(msg);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Lines logger = new Lines();
    private final HeyCenter center = new HeyCenter(context, logger);
    private CloudConfig cloudConfig;

    @Before
    public void setUp() throws Exception {
        // The instance map is reached through CloudConfig's companion, so it is emptied before
        // this test builds its own CloudConfig.
        CloudConfig.Companion.getInstanceMap().clear();
        // A new key pair for each test; its public key goes to CloudConfigDataSource so the config
        // signed below with the same pair can be checked.
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        // The table maps ipv4-only.test to ipv4_only, ipv6-first.test to ipv6_first and
        // ipv6-only.test to ipv6_only; unknown.test has no row.
        byte[] strategies = SignedConfigs.signed(keys, IpStrategyStore.CONFIG_CODE, 1, 3, SignedConfigs.database(context.getCacheDir(),
                "strategy", new String[]{"host", "strategy"}, new String[]{"ipv4-only.test", "ipv4_only"},
                new String[]{"ipv6-first.test", "ipv6_first"}, new String[]{"ipv6-only.test", "ipv6_only"}));
        cloudConfig = new CloudConfig.Builder().setProductId("dns").setAreaHost(new LocalConfigProvider("")).build(context);
        cloudConfig.addSource(() -> strategies);
    }

    /** Installs the plug-in as the core does at its start, before CloudConfig loaded its configs on the main looper. */
    private DnsPlugin install() {
        IpStrategyHook hook = IpStrategyHook.FACTORY.createHook();
        hook.initialize(center);
        hook.handleInterception(cloudConfig, center, "dns");
        // Runs the tasks CloudConfig queued on the main looper, so the table is loaded before
        // install() returns.
        shadowOf(Looper.getMainLooper()).idle();
        // The hook is also the plug-in, which is how tests reach resolveHost and getRouteIndex.
        return (DnsPlugin) hook;
    }

    private List<String> addresses(String host) throws UnknownHostException {
        // Keeps the answer's order; IPv6 addresses come out in full form, such as
        // 2001:db8:0:0:0:0:0:3.
        return center.lookup(host).getAddressList().stream().map(InetAddress::getHostAddress).collect(toList());
    }

    private static InetAddress ip(String literal) throws UnknownHostException {
        // A literal address is parsed without any name lookup.
        return InetAddress.getByName(literal);
    }

    private static IpInfo info(String ip, int weight) throws UnknownHostException {
        // A weighted.test entry with ip as its address and as the single element of its list; only
        // the weight differs between entries.
        return new IpInfo("weighted.test", 0, 30, "", ip, 0, weight, "", 0, 0L, "", 0L, ip(ip),
                new CopyOnWriteArrayList<>(List.of(ip(ip))), 0L);
    }

    @Test
    public void installAddsTheInterceptorThenLoadsTheStrategies() throws Exception {
        // Here the looper runs before the hook exists and not after handleInterception, yet the
        // new strategy is expected at once.
        shadowOf(Looper.getMainLooper()).idle();
        IpStrategyHook hook = IpStrategyHook.FACTORY.createHook();
        DnsPlugin plugin = (DnsPlugin) hook;
        hook.initialize(center);
        // With only initialize(), the host has the default strategy and the plain answer: ttl 100
        // and three addresses.
        assertEquals("default", plugin.resolveHost("ipv4-only.test"));
        DnsResponse before = center.lookup("ipv4-only.test");
        assertEquals(100, before.getTtl());
        assertEquals(3, before.getAddressList().size());

        hook.handleInterception(cloudConfig, center, "dns");
        assertEquals("ipv4_only", plugin.resolveHost("ipv4-only.test"));
    }

    @Test
    public void lookupsAreReshapedByTheHostsStrategy() throws Exception {
        install();
        DnsResponse v4 = center.lookup("ipv4-only.test");
        // ipv4_only keeps ttl 100 but drops one of the three addresses, leaving the two IPv4 ones.
        assertEquals(100, v4.getTtl());
        assertEquals(Set.of("192.0.2.1", "192.0.2.2"), Set.copyOf(v4.getAddressList().stream()
                .map(InetAddress::getHostAddress).collect(toList())));

        List<String> v6First = addresses("ipv6-first.test");
        assertEquals(4, v6First.size());
        // ipv6_first puts the two IPv6 addresses ahead of the other two; a set is compared, so
        // their order between themselves is left open.
        assertEquals(Set.of("2001:db8:0:0:0:0:0:3", "2001:db8:0:0:0:0:0:4"), Set.copyOf(v6First.subList(0, 2)));

        // A host with no row keeps ttl 120 and both addresses, and logs strategy_unknown with an
        // empty strategy.
        DnsResponse unknown = center.lookup("unknown.test");
        assertEquals(120, unknown.getTtl());
        assertEquals(2, unknown.getAddressList().size());
        assertTrue(logger.lines.contains("event strategy_unknown,value {host=unknown.test, strategy=}"));

        // Here ipv6_only filters out every address: an empty list, ttl 120 and a strategy_missed
        // event.
        DnsResponse missed = center.lookup("ipv6-only.test");
        assertEquals(120, missed.getTtl());
        assertTrue(missed.getAddressList().isEmpty());
        assertTrue(logger.lines.contains("event strategy_missed,value {host=ipv6-only.test, strategy=ipv6_only}"));
    }

    @Test
    public void aFailedAddressComesAfterTheOthersAndIsReported() throws Exception {
        install();
        // The failure names only an address and port; the report still carries the host name,
        // under event 10002.
        InetAddress failed = center.lookup("ipv4-only.test").getAddressList().get(0);
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(failed, 443));
        assertTrue(logger.lines.contains(
                "event 10002,value {host=ipv4-only.test, address=" + failed.getHostAddress() + "}"));
        // The answer has two addresses, so index 1 is last; repeating the lookup shows the failed
        // one goes last every time.
        for (int i = 0; i < 10; i++) {
            assertEquals(failed, center.lookup("ipv4-only.test").getAddressList().get(1));
        }
    }

    @Test
    public void sortersKeepOrFilterByKindAndNeverPreferLoopback() throws Exception {
        InetAddress v4 = ip("192.0.2.1"), v4b = ip("192.0.2.2"), lo4 = ip("127.0.0.1"), v6 = ip("2001:db8::1"),
                lo6 = ip("::1");
        // Two IPv4, one IPv6 and a loopback of each kind, mixed, to trace each sorter.
        List<InetAddress> all = List.of(v4, lo6, v6, lo4, v4b);
        IpAddressSorter.StrategyFactory strategies = IpAddressSorter.StrategyFactory.INSTANCE;
        // The only strategies drop loopback as well: ipv4_only keeps v4 and v4b, and ipv6_only
        // keeps v6 alone.
        assertEquals(List.of(v4, v4b), strategies.forStrategy("ipv4_only").sortAddresses(all));
        assertEquals(List.of(v6), strategies.forStrategy("ipv6_only").sortAddresses(all));
        // The first strategies move non-loopback addresses of that kind to the front and keep the
        // rest in input order; ipv6_first gives v6, v4, lo6, lo4, v4b.
        assertEquals(List.of(v4, v4b, lo6, v6, lo4), strategies.forStrategy("ipv4_first").sortAddresses(all));
        assertEquals(List.of(v6, v4, lo6, lo4, v4b), strategies.forStrategy("ipv6_first").sortAddresses(all));
        // IPV4_ONLY matches no strategy, and the list comes back as given.
        assertEquals(all, strategies.forStrategy("IPV4_ONLY").sortAddresses(all));
    }

    @Test
    public void moreFailuresSortLaterWhateverTheWeight() throws Exception {
        DnsPlugin plugin = install();
        InetAddress v6a = ip("2001:db8::3"), v6b = ip("2001:db8::4");
        // v6a fails twice and v6b once, so getRouteIndex gives 2 for v6a and v6b sorts ahead of
        // it.
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(v6a, 443));
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(v6a, 443));
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(v6b, 443));
        assertEquals(2, plugin.getRouteIndex("2001:db8::3"));
        assertEquals(List.of(v6b, v6a), center.lookup("ipv6-first.test").getAddressList().subList(0, 2));

        // This interceptor answers without calling the chain; one failure of the weight-1000
        // address puts it behind the weight-1 one.
        center.addLookupInterceptors(chain -> new DnsResponse(List.of(info("192.0.2.1", 1000), info("192.0.2.2", 1)), 30, null));
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(ip("192.0.2.1"), 443));
        assertEquals(List.of(ip("192.0.2.2"), ip("192.0.2.1")), center.lookup("weighted.test").getAddressList());
    }
}
