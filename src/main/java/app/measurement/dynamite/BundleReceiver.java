/*
 * Binder interface whose single callback delivers a Bundle to the receiver.
 */
package app.measurement.dynamite;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleReceiver extends IInterface {
    void onEvent(Bundle bundle);
}
