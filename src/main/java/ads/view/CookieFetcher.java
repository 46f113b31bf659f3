package ads.view;

import android.webkit.CookieManager;

import java.util.concurrent.Callable;

/**
 * Callable that reads the ad server's cookies through the WebView helper, for use off the calling
 * thread.
 */
final class CookieFetcher implements Callable
 {
    private final AdManager adContext;

    CookieFetcher( AdManager adManager )
     {
        this.adContext = adManager;
    }

    public final Object call()
     {
        String str;
        CookieManager m = AdServices.webViewHelper().m( this.adContext.state.context );
        // An empty string, not null, is returned when no CookieManager is available, so callers
        // always get a String.
        if ( m != null )
         {
            str = m.getCookie( "googleads.g.doubleclick.net" );
        }
        else
         {
            str = "";
        }
        return str;
    }
}
