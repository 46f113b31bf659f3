/*
 * yi callback that, when a() fires, passes the stored ad's b field to the listener's d method;
 * adData must be non-null by then.
 */
package ads.view;

import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.v10;
import com.google.android.gms.internal.ads.yi;

final class DispatchAction implements yi {
    private final v10 listener;
    private final i9 adData;

    DispatchAction(v10 listener, i9 adData) {
        this.listener = listener;
        this.adData = adData;
    }

    public final void a() {
        this.listener.d( this.adData.b);
    }
}
