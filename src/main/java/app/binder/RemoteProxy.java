/*
 * Client side of a Binder interface: newRequest starts a Parcel headed by the interface token, and
 * transactAndRead sends it synchronously, rethrows any exception the remote side wrote into the
 * reply, and hands the reply back.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder base, String iface) {
        this.binder = base;
        this.descriptor = iface;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Always recycles request; on failure it also recycles the reply, and on success the caller
     * owns the returned reply and must recycle it.
     */
    protected final Parcel transactAndRead(int what, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            binder.transact(what, request, response, 0);
            response.readException();
        } catch (RemoteException | RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }

    protected final Parcel newRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }
}
