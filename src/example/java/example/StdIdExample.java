package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stdid.IStdID;
import stdid.device.DeviceStdIdService;

/** Plays an app asking the device's std-id service (the stand-in in stubs/) for its ids over Binder. */
@RunWith(RobolectricTestRunner.class)
public class StdIdExample {

    @Test
    public void run() throws Exception {
        IStdID stdId = IStdID.Stub.asInterface(new DeviceStdIdService());
        System.out.println("client: " + stdId.getClass().getSimpleName());
        System.out.println("OUID = " + stdId.queryStdId("com.example.app", "sig", "OUID"));
        System.out.println("DUID = " + stdId.queryStdId("com.example.app", "sig", "DUID"));
        try {
            stdId.queryStdId("", "sig", "OUID");
        } catch (SecurityException e) {
            System.out.println("no package -> " + e);
        }
    }
}
