/*
 * Runnable that delivers one result of a multi-ad load to whichever of the owning manager's
 * listeners can take it. For each ad type the unified listener is tried before the type-specific
 * content or app-install listener. Each delivery sets loadPending to whether more ads follow this
 * index and then calls h8 with the delivered ad's u() value. If no listener matches, L7 is called
 * with code 3 and the same more-ads flag.
 */
package ads.view;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.fb0;
import com.google.android.gms.internal.ads.hb0;
import com.google.android.gms.internal.ads.mb0;
import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.sb0;

import java.util.List;

final class DispatchResultRunnable implements Runnable {
    private final MultiAdManager owner;
    private final sb0 result;
    private final int index;
    private final List ads;

    DispatchResultRunnable(MultiAdManager manager, sb0 result, int index, List ads) {
        this.owner = manager;
        this.result = result;
        this.index = index;
        this.ads = ads;
    }

    public final void run() {
        try {
            if (this.result instanceof hb0 && this.owner.state.unifiedListener != null) {
                // loadPending is true unless this is the last ad: with three ads, index 0 or 1
                // gives true and index 2 gives false.
                this.owner.loadPending = this.index != this.ads.size() - 1;
                
                // The hb0 result is converted to an mb0 before it reaches the unified listener.
                mb0 unifiedAd = MultiAdManager.convertAd( this.result);
                this.owner.state.unifiedListener.V4(unifiedAd);
                this.owner.h8( unifiedAd.u());
                return;
            }
            if ( this.result instanceof hb0 && this.owner.state.contentListener != null) {
                this.owner.loadPending = this.index != this.ads.size() - 1;
                hb0 contentAd = ( hb0 )this.result;
                this.owner.state.contentListener.D4( contentAd);
                this.owner.h8( contentAd.u());
                return;
            }
            // An fb0 result is likewise converted for the unified listener before the app-install
            // listener is considered.
            if ( this.result instanceof fb0 && this.owner.state.unifiedListener != null) {
                this.owner.loadPending = this.index != this.ads.size() - 1;
                mb0 unifiedAd = MultiAdManager.convertAd( this.result);
                this.owner.state.unifiedListener.V4(unifiedAd);
                this.owner.h8( unifiedAd.u());
                return;
            }
            if ( this.result instanceof fb0 && this.owner.state.appInstallListener != null) {
                this.owner.loadPending = this.index != this.ads.size() - 1;
                fb0 installAd = ( fb0 )this.result;
                this.owner.state.appInstallListener.R6( installAd);
                this.owner.h8( installAd.u());
                return;
            }
            // Reached when result is null, of another type, or has no matching listener set.
            this.owner.L7( 3,  this.index != this.ads.size() - 1);
        } catch ( RemoteException remoteException) {
            // loadPending may already have changed when a listener call throws; the exception is
            // only logged.
            pd.g( "#007 Could not call remote method.",  remoteException);
        }
    }
}
