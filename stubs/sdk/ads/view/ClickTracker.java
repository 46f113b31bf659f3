// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;

import com.google.android.gms.internal.ads.s8;

/** Records touches and clicks on an ad webview. */
public class ClickTracker {
    public ClickTracker(Context context, s8 signals, String clickUrl) {
    }
}
