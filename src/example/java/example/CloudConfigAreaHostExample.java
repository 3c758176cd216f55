package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Collections;

import app.cloud.domain.AreaHost;
import app.cloud.domain.CloudConfig;
import app.cloud.domain.CloudConfigDataSource;
import app.cloud.domain.ConfigParams;
import app.cloud.domain.SignedConfigs;
import app.config.text.TextCodec;

/**
 * Plays an app that leaves the config host to the default AreaHost (DynamicAreaHost): it hands in a signed area
 * config (its id comes from the program's own code at run time and is not printed) and prints the host chosen for
 * two countries. The hosts in the area config are names under .test that nothing resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigAreaHostExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair keys = SignedConfigs.keyPair();
        CloudConfigDataSource.setPublicKey(SignedConfigs.publicKey(keys));
        byte[] area = SignedConfigs.signed(keys, Uri.parse(TextCodec.format("")).getHost(), 1, 3,
                SignedConfigs.database(context.getCacheDir(), "area", new String[]{"countryCode", "host", "region"},
                        new String[]{"IN", "cfg-in.area.test", "SEA"},
                        new String[]{"CN", "https://cfg-cn.area.test", "CN"}));
        for (String country : new String[]{"IN", "OC"}) {
            CloudConfig cloudConfig = new CloudConfig.Builder().setProductId("area-example-" + country)
                    .setParams(new ConfigParams(country, "", "", 5000, Collections.emptyMap())).build(context);
            cloudConfig.addSource(() -> area);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("country " + country + " -> host " + cloudConfig.getService(AreaHost.class).getHost());
        }
    }
}
