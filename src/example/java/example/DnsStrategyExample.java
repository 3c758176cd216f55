/*
 * Builds a CloudConfig whose only source is a signed strategy table stored under
 * IpStrategyStore.CONFIG_CODE, then installs IpStrategyHook into a HeyCenter. It prints what
 * lookups answer for hosts with each strategy and for one host without a row. It then dispatches a
 * failed connection for the first address of ipv4-only.test and looks that host up twice more,
 * printing both answers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.util.Map;

import app.cloud.domain.CloudConfig;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.SignedConfigs;
import app.cloud.domain.state.LocalConfigProvider;
import app.net.core.CallEvent;
import app.net.core.call.HttpCall;
import com.heytap.ipswitcher.config.IpStrategyStore;
import com.heytap.nearx.taphttp.core.HeyCenter;
import dns.strategy.IpStrategyHook;
import network.dns.core.Logger;
import network.dns.core.model.DnsResponse;

/**
 * Plays the network core's owner: builds a CloudConfig holding a strategies config, installs the IP-strategy plug-in
 * into the core (the HeyCenter stand-in), looks hosts up (names from the test hosts file), reports a failed
 * connection and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsStrategyExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        // Columns host and strategy, one row per strategy value; unknown.test in the loop below
        // has no row.
        byte[] strategies = SignedConfigs.signed(keys, IpStrategyStore.CONFIG_CODE, 1, 3, SignedConfigs.database(context.getCacheDir(),
                "strategy", new String[]{"host", "strategy"}, new String[]{"ipv4-only.test", "ipv4_only"},
                new String[]{"ipv6-first.test", "ipv6_first"}, new String[]{"ipv6-only.test", "ipv6_only"}));
        CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("dns-example")
                .setAreaHost(new LocalConfigProvider("")).build(context);
        cloudConfig.addSource(() -> strategies);
        // Lets the built-in config load before the hook reads it.
        shadowOf(Looper.getMainLooper()).idle();

        // Prints only the plug-in's own lines (the store's table and the stat events).
        HeyCenter center = new HeyCenter(context, new Logger() {
            @Override
            public void log(String tag, String msg, Throwable t, Map<String, Object> extra) {
                // Every tag except StrategyInterceptor goes on to Logger's own log.
                if (!tag.equals("StrategyInterceptor")) {
                    super.log(tag, msg, t, extra);
                }
            }
        });
        // The hook is set up in this order: created from FACTORY, initialized with the center,
        // then handed the CloudConfig and product id.
        IpStrategyHook hook = IpStrategyHook.FACTORY.createHook();
        hook.initialize(center);
        hook.handleInterception(cloudConfig, center, "dns-example");

        for (String host : new String[]{"ipv4-only.test", "ipv6-first.test", "unknown.test", "ipv6-only.test"}) {
            print(center, host);
        }
        // Takes the first address ipv4-only.test resolves to; an empty list would throw
        // IndexOutOfBoundsException here.
        InetAddress failed = center.lookup("ipv4-only.test").getAddressList().get(0);
        System.out.println("connection to " + failed.getHostAddress() + " failed");
        // Port 443 and a fresh HttpCall complete the event; the address is the one reported as
        // failed.
        center.dispatch(CallEvent.CONNECTION_FAILED, new HttpCall(), new InetSocketAddress(failed, 443));
        print(center, "ipv4-only.test");
        print(center, "ipv4-only.test");
    }

    /**
     * Formats one lookup as its ttl plus a comma-separated address list, with no separator before
     * the first address.
     */
    private static void print(HeyCenter center, String host) throws Exception {
        DnsResponse response = center.lookup(host);
        StringBuilder addresses = new StringBuilder();
        for (InetAddress address : response.getAddressList()) {
            addresses.append(addresses.length() == 0 ? "" : ", ").append(address.getHostAddress());
        }
        System.out.println(host + " -> ttl " + response.getTtl() + ", [" + addresses + "]");
    }
}
