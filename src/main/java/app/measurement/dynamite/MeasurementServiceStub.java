/*
 * Base for a same-process MeasurementService implementation, plus asInterface, which turns any
 * binder into a MeasurementService.
 */
package app.measurement.dynamite;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MeasurementServiceStub extends RemoteBinder implements MeasurementService {
    public static MeasurementService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
        // A binder in this process that was attached under the same descriptor returns the object
        // itself, so calls skip Parcel marshalling; any other binder gets wrapped in a proxy.
        if (localInterface instanceof MeasurementService) {
            return (MeasurementService) localInterface;
        }
        return new MeasurementServiceProxy(binder);
    }

    protected MeasurementServiceStub() {
        super("com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
    }
}
