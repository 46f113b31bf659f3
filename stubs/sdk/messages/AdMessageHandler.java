// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package messages;

import java.util.Map;

/** Handles a message an ad webview sends on a path. */
public interface AdMessageHandler {
    void onMessage(Object sender, Map params);
}
