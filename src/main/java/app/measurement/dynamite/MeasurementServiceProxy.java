/*
 * Sends each MeasurementService call across Binder. Every method takes a fresh Parcel from
 * newRequestParcel, which already holds the interface token, writes its arguments in parameter
 * order, and passes the Parcel to transact with the code named in the method. RemoteProxy.transact
 * sends with flags 0, so it waits for the reply, rethrows any exception the service wrote, and
 * recycles both parcels. Methods that pass a BundleReceiver hand the service a binder it can call
 * back on.
 */
package app.measurement.dynamite;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzek;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MeasurementServiceProxy extends RemoteProxy implements MeasurementService {
    /**
     * Package-private: callers obtain a proxy through MeasurementServiceStub.asInterface, which
     * supplies the remote binder; the descriptor becomes the interface token of every request.
     */
    MeasurementServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
    }

    @Override
    public final void request2(String str, String str2, Bundle bundle, boolean z, boolean z2, long j) throws RemoteException {
        // The arguments follow the token that newRequestParcel wrote; a RemoteBinder on the
        // receiving side checks that token before reading anything.
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeString(str2);
        // Written with ParcelHelper, so the reader must decode it with the matching ParcelHelper
        // call, as BundleReceiverStub does with readParcelable.
        ParcelHelper.writeParcelable(newRequestParcel, bundle);
        // Booleans also go through ParcelHelper, so both ends share one encoding.
        ParcelHelper.writeBoolean(newRequestParcel, z);
        ParcelHelper.writeBoolean(newRequestParcel, z2);
        newRequestParcel.writeLong(j);
        // transact recycles this Parcel, so it must not be used after the call; the reader takes
        // fields in the exact order written above.
        transact(2, newRequestParcel);
    }

    @Override
    public final void request25(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeLong(j);
        // Codes 25, 26, 28, 29 and 30 all send the same wrapper-then-long layout; only the code
        // tells them apart.
        transact(25, newRequestParcel);
    }

    @Override
    public final void request26(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeLong(j);
        transact(26, newRequestParcel);
    }

    @Override
    public final void request28(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeLong(j);
        transact(28, newRequestParcel);
    }

    @Override
    public final void request21(BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        // If the receiver is a BundleReceiverStub, the service's code-1 calls on it arrive at its
        // onEvent.
        transact(21, newRequestParcel);
    }

    @Override
    public final void request24(String str, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeLong(j);
        // Code 23 uses the same string-then-long layout as this one.
        transact(24, newRequestParcel);
    }

    @Override
    public final void request33(int i, String str, IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, IObjectWrapper objectWrapper3) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        // This is the only method that writes an int; the int goes first, then the string and the
        // three wrappers.
        newRequestParcel.writeInt(i);
        newRequestParcel.writeString(str);
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper2);
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper3);
        transact(33, newRequestParcel);
    }

    @Override
    public final void request31(IObjectWrapper objectWrapper, BundleReceiver bundleReceiver, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        // The wrapper comes first and the receiver second; swapping them would give the service
        // the wrong binders.
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        newRequestParcel.writeLong(j);
        transact(31, newRequestParcel);
    }

    @Override
    public final void request29(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeLong(j);
        transact(29, newRequestParcel);
    }

    @Override
    public final void request22(BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(22, newRequestParcel);
    }

    @Override
    public final void request9(String str, String str2, Bundle bundle) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeString(str2);
        ParcelHelper.writeParcelable(newRequestParcel, bundle);
        // Same string, string, Bundle head as request2, but without its two booleans and long.
        transact(9, newRequestParcel);
    }

    @Override
    public final void request5(String str, String str2, boolean z, BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeString(str2);
        ParcelHelper.writeBoolean(newRequestParcel, z);
        // The boolean comes before the receiver here.
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(5, newRequestParcel);
    }

    @Override
    public final void request17(BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(17, newRequestParcel);
    }

    @Override
    public final void request27(IObjectWrapper objectWrapper, Bundle bundle, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        // The Bundle sits between wrapper and long; request8 sends the same Bundle-then-long
        // layout without a wrapper.
        ParcelHelper.writeParcelable(newRequestParcel, bundle);
        newRequestParcel.writeLong(j);
        transact(27, newRequestParcel);
    }

    @Override
    public final void request8(Bundle bundle, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeParcelable(newRequestParcel, bundle);
        newRequestParcel.writeLong(j);
        transact(8, newRequestParcel);
    }

    @Override
    public final void request19(BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(19, newRequestParcel);
    }

    @Override
    public final void request10(String str, String str2, BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeString(str2);
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(10, newRequestParcel);
    }

    @Override
    public final void request1(IObjectWrapper objectWrapper, zzek zzek, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        // request1 sends the wrapper, the zzek value and a long, in that order.
        ParcelHelper.writeParcelable(newRequestParcel, zzek);
        newRequestParcel.writeLong(j);
        transact(1, newRequestParcel);
    }

    @Override
    public final void request30(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeLong(j);
        transact(30, newRequestParcel);
    }

    @Override
    public final void request15(IObjectWrapper objectWrapper, String str, String str2, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        newRequestParcel.writeString(str);
        // Two strings sit between the wrapper and the long.
        newRequestParcel.writeString(str2);
        newRequestParcel.writeLong(j);
        transact(15, newRequestParcel);
    }

    @Override
    public final void request4(String str, String str2, IObjectWrapper objectWrapper, boolean z, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeString(str2);
        // Here the wrapper sits between the two strings and the boolean.
        ParcelHelper.writeStrongInterface(newRequestParcel, objectWrapper);
        ParcelHelper.writeBoolean(newRequestParcel, z);
        newRequestParcel.writeLong(j);
        transact(4, newRequestParcel);
    }

    @Override
    public final void request23(String str, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        newRequestParcel.writeLong(j);
        transact(23, newRequestParcel);
    }

    @Override
    public final void request16(BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(16, newRequestParcel);
    }

    @Override
    public final void request6(String str, BundleReceiver bundleReceiver) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        newRequestParcel.writeString(str);
        // request6 sends one string ahead of the receiver, while request10 sends two.
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        transact(6, newRequestParcel);
    }

    @Override
    public final void request32(Bundle bundle, BundleReceiver bundleReceiver, long j) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelHelper.writeParcelable(newRequestParcel, bundle);
        // request32 is the only one that pairs a Bundle with a receiver, followed by a long.
        ParcelHelper.writeStrongInterface(newRequestParcel, bundleReceiver);
        newRequestParcel.writeLong(j);
        transact(32, newRequestParcel);
    }
}
