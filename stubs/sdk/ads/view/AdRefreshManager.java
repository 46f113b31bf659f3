// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import com.google.android.gms.internal.ads.zzjk;

/** Schedules ad refreshes. */
public class AdRefreshManager {
    zzjk lastAdRequest;

    void isRefreshForegroundTaskQueued(boolean queued) {
    }

    void scheduleRefresh(zzjk request) {
    }
}
