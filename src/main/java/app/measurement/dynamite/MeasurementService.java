/*
 * Declares the calls a client makes on a remote service over Binder. MeasurementServiceProxy
 * implements each one by writing the arguments into a Parcel in declaration order and sending it,
 * and MeasurementServiceStub.asInterface chooses between a same-process implementation and that
 * proxy. Arguments are strings, Bundles, booleans, longs, object wrappers and BundleReceiver
 * binders; no method returns a value.
 */
package app.measurement.dynamite;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzek;

import com.google.android.gms.dynamic.IObjectWrapper;

// Each method is named after the binder transaction code it sends.
public interface MeasurementService extends IInterface {
    /**
     * RemoteException on each method comes from the Binder transaction when the call cannot be
     * delivered to the other process.
     */
    void request2(String str, String str2, Bundle bundle, boolean z, boolean z2, long j) throws RemoteException;

    void request25(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void request26(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void request28(IObjectWrapper objectWrapper, long j) throws RemoteException;

    /**
     * Methods 16, 17, 19, 21 and 22 take only a BundleReceiver, so the request carries nothing but
     * that receiver.
     */
    void request21(BundleReceiver bundleReceiver) throws RemoteException;

    void request24(String str, long j) throws RemoteException;

    void request33(int i, String str, IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, IObjectWrapper objectWrapper3) throws RemoteException;

    void request31(IObjectWrapper objectWrapper, BundleReceiver bundleReceiver, long j) throws RemoteException;

    void request29(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void request22(BundleReceiver bundleReceiver) throws RemoteException;

    void request9(String str, String str2, Bundle bundle) throws RemoteException;

    void request5(String str, String str2, boolean z, BundleReceiver bundleReceiver) throws RemoteException;

    void request17(BundleReceiver bundleReceiver) throws RemoteException;

    void request27(IObjectWrapper objectWrapper, Bundle bundle, long j) throws RemoteException;

    void request8(Bundle bundle, long j) throws RemoteException;

    void request19(BundleReceiver bundleReceiver) throws RemoteException;

    void request10(String str, String str2, BundleReceiver bundleReceiver) throws RemoteException;

    void request1(IObjectWrapper objectWrapper, zzek zzek, long j) throws RemoteException;

    void request30(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void request15(IObjectWrapper objectWrapper, String str, String str2, long j) throws RemoteException;

    void request4(String str, String str2, IObjectWrapper objectWrapper, boolean z, long j) throws RemoteException;

    void request23(String str, long j) throws RemoteException;

    void request16(BundleReceiver bundleReceiver) throws RemoteException;

    void request6(String str, BundleReceiver bundleReceiver) throws RemoteException;

    void request32(Bundle bundle, BundleReceiver bundleReceiver, long j) throws RemoteException;
}
