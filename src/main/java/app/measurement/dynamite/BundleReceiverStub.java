/*
 * Receives BundleReceiver calls: transaction 1 is unpacked into a Bundle and handed to onEvent,
 * which subclasses implement.
 */
package app.measurement.dynamite;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BundleReceiverStub extends RemoteBinder implements BundleReceiver {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false, which marks it as unhandled.
        if (code != 1) {
            return false;
        }
        onEvent(ParcelHelper.readParcelable(data, Bundle.CREATOR));
        reply.writeNoException();
        return true;
    }
}
