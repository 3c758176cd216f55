/*
 * Binder interface for a single remote call, queryStdId, which takes three strings and returns a
 * string. Stub.asInterface hands back the local object when the binder lives in this process and
 * implements the interface; otherwise it wraps the binder in a Proxy. The Proxy marshals each call
 * into a Parcel and sends it with transact.
 */
package stdid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdID extends IInterface {
    public static abstract class Stub extends Binder implements IStdID {
        public static IStdID asInterface(IBinder iBinder) {
            Object queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("com.oplus.stdid.IStdID");
            // No local object means the binder lives in another process, so calls must be
            // marshalled through a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IStdID)) {
                return new Proxy(iBinder);
            }
            return (IStdID) queryLocalInterface;
        }

        public static class Proxy implements IStdID {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String queryStdId(String s, String s2, String s3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The service expects the interface token first, then the three strings in
                    // this order; changing the order would shift every argument.
                    obtain.writeInterfaceToken("com.oplus.stdid.IStdID");
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    obtain.writeString(s3);
                    String str = null;
                    // Transaction code 1 selects queryStdId on the service side, and a flags value
                    // of 0 makes the call wait for the reply.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // string is read.
                    obtain2.readException();
                    str = obtain2.readString();
                    return str;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    String queryStdId(String s, String s2, String s3) throws RemoteException;
}
