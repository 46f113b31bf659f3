package ads.view;

import com.google.android.gms.internal.ads.i9;

/**
 * Hands the ad response back to the owner when no webview could be created.
 */
final class ShowRenderFailureRunnable implements Runnable
{
    private final RenderRunnable owner;

    ShowRenderFailureRunnable( RenderRunnable renderRunnable)
     {
        this.owner = renderRunnable;
    }

    public final void run()
     {
        // The outer owner's g1 receives the render task's response.
        this.owner.owner.g1( new i9( this.owner.adResponse, null, null, null, null, null, null, null));
    }
}
