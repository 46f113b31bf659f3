// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import com.google.android.gms.internal.ads.zzjk;

/** The ad view a refresh task holds weakly. */
public class AdViewHolder {
    AdRefreshManager adRefreshHandler = new AdRefreshManager();

    boolean isAdVisible(zzjk request) {
        return false;
    }

    void refreshAd(zzjk request) {
    }
}
