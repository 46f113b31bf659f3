/*
 * Runnable that gives an mb0 ad to the manager's unifiedListener and then calls h8 with the ad's
 * u() value; it does nothing without a listener.
 */
package ads.view;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.mb0;
import com.google.android.gms.internal.ads.pd;

final class DeliverNativeRunnable implements Runnable
{
    private final MultiAdManager owner;
    private final mb0 unifiedAd;

    DeliverNativeRunnable( MultiAdManager manager, mb0 unifiedAd)
     {
        this.owner = manager;
        this.unifiedAd = unifiedAd;
    }

    public final void run()
     {
        try
         {
            de0 listener = this.owner.state.unifiedListener;
            if ( listener != null)
             {
                // If V4 throws a RemoteException, h8 is skipped and the error is only logged.
                listener.V4( this.unifiedAd);
                this.owner.h8( this.unifiedAd.u());
            }
        }
        catch ( RemoteException e )
         {
            pd.g( "#007 Could not call remote method.", e);
        }
    }
}
