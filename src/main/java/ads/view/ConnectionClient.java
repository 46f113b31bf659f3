package ads.view;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

/**
 * Base for service clients that take a binder interface type T.
 */
public abstract class ConnectionClient<T extends IInterface>
		extends com.google.android.gms.common.internal.BaseGmsClient<T> {
	// The name argument is not passed on; the superclass receives null.
	protected ConnectionClient( Context context,  Looper looper,  int serviceId,  com.google.android.gms.common.internal.BaseGmsClient.BaseConnectionCallbacks connectionCallbacks,  com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener failureListener,  String realClientName) {
		// Callbacks, looper and the service id pass through unchanged.
		super( context, looper, serviceId, connectionCallbacks, failureListener, null);
	}
}
