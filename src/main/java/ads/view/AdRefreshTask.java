/*
 * Runnable that, when run, first passes false to the owner's queued-task flag, then refreshes the
 * ad view with the owner's last request if the view reports it visible, or hands that request to
 * the view's refresh handler to schedule again.
 */
package ads.view;

import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.zzjk;

import java.lang.ref.WeakReference;

/**
 * Task that refreshes the ad when it is visible.
 */
final class AdRefreshTask implements Runnable {

    private final AdRefreshManager owner;
    private final WeakReference adViewRef;

    AdRefreshTask(AdRefreshManager owner, WeakReference adViewRef) {
        this.owner = owner;
        this.adViewRef = adViewRef;
    }

    @Override
    public final void run() {
        owner.isRefreshForegroundTaskQueued(false);

        // Held weakly, so once the view is collected the run only resets the flag.
        AdViewHolder adView = (AdViewHolder) adViewRef.get();
        if (adView != null) {
            zzjk adRequest = owner.lastAdRequest;
            if (adView.isAdVisible(adRequest)) {
                adView.refreshAd(adRequest);
            } else {
                pd.h("Ad is not visible. Not refreshing ad.");
                adView.adRefreshHandler.scheduleRefresh(adRequest);
            }
        }
    }
}
