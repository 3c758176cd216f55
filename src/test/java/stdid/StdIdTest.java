/*
 * Checks the binder glue for the id service under Robolectric: how asInterface wraps a binder, and
 * that calls and their exceptions pass through the proxy.
 */
package stdid;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stdid.device.DeviceStdIdService;

@RunWith(RobolectricTestRunner.class)
public class StdIdTest {

    @Test
    public void queryReachesTheDeviceServiceThroughTheProxy() throws Exception {
        // asInterface wraps this service in a Proxy, so queries pass through it; OUID and DUID
        // queries give different ids.
        IStdID stdId = IStdID.Stub.asInterface(new DeviceStdIdService());
        assertTrue(stdId instanceof IStdID.Stub.Proxy);
        String id = stdId.queryStdId("com.example.app", "sig", "OUID");
        assertNotEquals(id, stdId.queryStdId("com.example.app", "sig", "DUID"));
    }

    @Test
    public void nullAndLocalBindersAreNotWrapped() {
        assertNull(IStdID.Stub.asInterface(null));
        IStdID.Stub local = new IStdID.Stub() {
            {
                // Attaching itself under the interface descriptor makes asInterface return this
                // object rather than a proxy.
                attachInterface(this, "com.oplus.stdid.IStdID");
            }

            @Override
            public String queryStdId(String s, String s2, String s3) {
                return "local";
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        assertSame(local, IStdID.Stub.asInterface(local));
    }

    @Test
    public void serviceExceptionIsRethrown() {
        IStdID stdId = IStdID.Stub.asInterface(new DeviceStdIdService());
        // An empty first argument makes the call fail with SecurityException, which reaches the
        // caller through the proxy.
        assertThrows(SecurityException.class, () -> stdId.queryStdId("", "sig", "OUID"));
    }
}
