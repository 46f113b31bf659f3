/*
 * Runnable that gives an fb0 ad to the manager's appInstallListener and then calls h8 with the
 * ad's u() value; it does nothing if no listener is set.
 */
package ads.view;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.fb0;
import com.google.android.gms.internal.ads.od0;
import com.google.android.gms.internal.ads.pd;

final class DeliverFullScreenRunnable implements Runnable
{
    private final MultiAdManager owner;
    private final fb0 adResponse;

    DeliverFullScreenRunnable( MultiAdManager manager, fb0 response)
     {
        this.owner = manager;
        this.adResponse = response;
    }

    public final void run()
     {
        try
         {
            od0 listener = this.owner.state.appInstallListener;
            // h8 runs only after R6 returns, so a RemoteException from R6 skips it and is only
            // logged.
            if ( listener != null)
             {
                listener.R6( this.adResponse);
                this.owner.h8( this.adResponse.u());
            }
        }
        catch ( RemoteException e )
         {
            pd.g( "#007 Could not call remote method.", e);
        }
    }
}
