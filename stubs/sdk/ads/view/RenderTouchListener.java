// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on a rendered ad to its click tracker. */
final class RenderTouchListener implements View.OnTouchListener {
    RenderTouchListener(RenderRunnable owner, ClickTracker clickTracker) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
