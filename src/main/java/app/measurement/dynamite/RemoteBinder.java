/*
 * Binder base that attaches itself under a descriptor and routes incoming calls: application codes
 * get their interface token checked and go to dispatchTransaction, which subclasses override with
 * their own codes.
 */
package app.measurement.dynamite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteBinder extends Binder implements IInterface {
    protected RemoteBinder(String descriptor) {
        // Attaching under the descriptor lets queryLocalInterface return this object, which
        // asInterface relies on.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are left to Binder's own system transactions such as
        // interface queries.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException when the token does not match the
            // descriptor, so such a parcel never reaches dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        // A system code that Binder did not handle still falls through to dispatchTransaction.
        if (handled) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
