package stdid.device;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the device's std-id system service, which is part of the phone's firmware and can't be had here.
 * It reads a queryStdId transaction as IStdID.Stub.Proxy writes it and answers an id computed from the three
 * arguments; a call without a package name gets a SecurityException written into the reply, as a service refusing
 * an unknown caller would.
 */
public class DeviceStdIdService extends Binder {
    public static final String DESCRIPTOR = "com.oplus.stdid.IStdID";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        String signature = data.readString();
        String type = data.readString();
        if (packageName == null || packageName.isEmpty()) {
            reply.writeException(new SecurityException("no caller package"));
            return true;
        }
        String key = packageName + '|' + signature + '|' + type;
        reply.writeNoException();
        reply.writeString(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        return true;
    }
}
