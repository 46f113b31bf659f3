package app.measurement.dynamite;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MeasurementServiceStub extends RemoteBinder implements MeasurementService {
    /**
     * Returns null for a null binder so callers can test the result instead of catching an
     * exception.
     */
    public static MeasurementService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
        // An in-process binder is used directly, avoiding a parcel round trip.
        if (queryLocalInterface instanceof MeasurementService) {
            return (MeasurementService) queryLocalInterface;
        }
        // Any other binder is treated as remote and wrapped in a proxy.
        return new MeasurementServiceProxy(iBinder);
    }

    protected MeasurementServiceStub() {
        super("com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
    }
}
