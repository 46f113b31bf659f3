/*
 * Relays a webview message to the owning ad view: the sender object is cast to a webview and
 * passed to enableActiveView, and the parameter map is ignored.
 */
package ads.view;

import com.google.android.gms.internal.ads.oh;

import java.util.Map;

import messages.AdMessageHandler;

final class ActiveViewListener implements AdMessageHandler {
    private final BaseAdView owner;

    ActiveViewListener( BaseAdView baseAdView) {
        this.owner = baseAdView;
    }

    @Override
    public final void onMessage( Object obj, Map map) {
        this.owner.enableActiveView((oh) obj);
    }
}
