// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.view.View;

/** Hands clicks on a rendered ad to its click tracker. */
final class RenderClickListener implements View.OnClickListener {
    RenderClickListener(RenderRunnable owner, ClickTracker clickTracker) {
    }

    @Override
    public void onClick(View view) {
    }
}
