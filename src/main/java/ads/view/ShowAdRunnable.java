/*
 * Runnable that passes a response to the ad view's g1 as a new i9 whose other fields are all null,
 * used when w7 skips rendering.
 */
package ads.view;

import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.j9;

final class ShowAdRunnable implements Runnable
{
    private final BaseAdView owner;
    private final j9 adResponse;

    ShowAdRunnable( BaseAdView baseAdView, j9 response)
     {
        this.owner = baseAdView;
        this.adResponse = response;
    }

    public final void run()
     {
        this.owner.g1( new i9( this.adResponse, null, null, null, null, null, null, null));
    }
}
