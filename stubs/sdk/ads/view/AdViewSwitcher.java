// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;
import android.widget.ViewSwitcher;

/** Holds the shown and the next ad webview. */
public class AdViewSwitcher extends ViewSwitcher {
    private final Label label = new Label();

    public AdViewSwitcher(Context context) {
        super(context);
    }

    Label a() {
        return label;
    }

    /** The debug label over the ad. */
    static class Label {
        void i(String text) {
        }
    }
}
