/*
 * Runnable that forwards a cb0 event to the manager's eventListener, does nothing when none is
 * set, and logs a RemoteException instead of rethrowing it.
 */
package ads.view;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.cb0;
import com.google.android.gms.internal.ads.nf0;
import com.google.android.gms.internal.ads.pd;

final class ForwardEventRunnable implements Runnable
{
    private final MultiAdManager owner;
    private final cb0 event;

    ForwardEventRunnable( MultiAdManager manager, cb0 event)
     {
        this.owner = manager;
        this.event = event;
    }

    public final void run()
     {
        try
         {
            // The listener is read when run executes, not when the runnable is built.
            nf0 listener = this.owner.state.eventListener;
            if ( listener != null )
             {
                listener.y3( this.event);
            }
        }
        catch ( RemoteException e )
         {
            pd.g( "#007 Could not call remote method.", e);
        }
    }
}
