/*
 * Client side of the Binder pair: holds a remote binder and its descriptor, creates request
 * parcels stamped with that descriptor, and sends them synchronously.
 */
package app.measurement.dynamite;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final void transact(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; the finally block
            // recycles both parcels even when something throws.
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // The token must come first, because the receiving RemoteBinder checks it before it reads
        // any argument.
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
