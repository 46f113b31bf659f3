// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;
import android.webkit.CookieManager;

/** The SDK's service locator. */
public final class AdServices {
    static void webViewFactory() {
    }

    static void adLoaderFactory() {
    }

    static void adUtils() {
    }

    static WebViewHelper webViewHelper() {
        return new WebViewHelper();
    }

    static AppState appState() {
        return new AppState();
    }

    /** Webview helpers. */
    static class WebViewHelper {
        CookieManager m(Context context) {
            return null;
        }
    }

    /** The SDK's app-wide state. */
    static class AppState {
        SettingsSink v() {
            return new SettingsSink();
        }
    }

    /** Takes the app settings the server sends. */
    static class SettingsSink {
        void d(String json) {
        }
    }
}
