/*
 * Callable that returns the cookie string for googleads.g.doubleclick.net, read from the
 * CookieManager that the webview helper supplies for the manager's context.
 */
package ads.view;

import android.webkit.CookieManager;

import java.util.concurrent.Callable;

final class CookieFetcher implements Callable
 {
    private final AdManager adContext;

    CookieFetcher( AdManager adManager )
     {
        this.adContext = adManager;
    }

    public final Object call()
     {
        String cookies;
        CookieManager cookieManager = AdServices.webViewHelper().m( this.adContext.state.context );
        if ( cookieManager != null )
         {
            cookies = cookieManager.getCookie( "googleads.g.doubleclick.net" );
        }
        else
         {
            // With no CookieManager the result is an empty string instead of null.
            cookies = "";
        }
        return cookies;
    }
}
