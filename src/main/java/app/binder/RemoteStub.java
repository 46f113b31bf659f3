/*
 * Server side matching RemoteProxy: it registers itself under a descriptor, checks the interface
 * token on each user-range call, then passes the call to subclasses through onCustomTransact.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel from, Parcel to, int flags) throws RemoteException {
        boolean handled;
        // codes above the user range are handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, from, to, flags);
        } else {
            // Throws SecurityException when the token in the caller's Parcel differs from the
            // attached descriptor.
            from.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        return handled || onCustomTransact(code, from, to, flags);
    }

    /**
     * By default reports every code as unhandled.
     */
    protected boolean onCustomTransact(int code, Parcel from, Parcel to, int flags) throws RemoteException {
        return false;
    }
}
