/*
 * Runs on the main handler after BaseAdView.w7 posts it. If the response asks for custom rendering
 * and a custom-rendered listener is set, the content goes to that listener as an na0 and run ends.
 * Otherwise, or if that remote call fails, a webview is created through the owner, gets touch and
 * click listeners that share one ClickTracker, and is passed with the response to a new loader
 * task stored in state. A webview failure posts ShowRenderFailureRunnable instead.
 */
package ads.view;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.j9;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.na0;
import com.google.android.gms.internal.ads.oh;
import com.google.android.gms.internal.ads.pa;
import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.s8;
import com.google.android.gms.internal.ads.yh;

/**
 * The Runnable that renders an ad's content.
 */
final class RenderRunnable implements Runnable
{
    /**
     * adResponse and owner are package-visible so that ShowRenderFailureRunnable can read them.
     */
    final j9 adResponse;
    final BaseAdView owner;
    final s8 adSignals;
    private final ma0 adMetrics;

    RenderRunnable(BaseAdView baseAdView, j9 response, s8 signals, ma0 metrics)
     {
        this.owner = baseAdView;
        this.adResponse = response;
        this.adSignals = signals;
        this.adMetrics = metrics;
    }

    public final void run()
     {
        String content;
        if ( this.adResponse.b.w  && this.owner.state.customRenderedListener != null)
         {
            // Content stays null when b.f is null; otherwise pa.V builds it from b.f.
            if ( this.adResponse.b.f != null)
             {
                AdServices.adUtils();
                content = pa.V( this.adResponse.b.f);
            }
            else
             {
                content = null;
            }
            na0 customAd = new na0( this.owner,  content,  this.adResponse.b.g);
            // renderMode 1 marks custom rendering; the webview path below sets 0.
            this.owner.state.renderMode = 1;
            try
             {
                // loadPending is cleared before the call and set back to true if it throws, after
                // which the webview path runs as a fallback.
                this.owner.loadPending = false;
                this.owner.state.customRenderedListener.S0( customAd);
                return;
            }
            catch ( RemoteException e )
             {
                pd.g( "#007 Could not call remote method.",  e);
                this.owner.loadPending = true;
            }
        }

        // One ClickTracker serves both the touch and the click listener, so both report through
        // the same tracker.
        ClickTracker clickTracker = new ClickTracker( this.owner.state.context,  this.adSignals,  this.adResponse.b.K);
        oh webView;
        try
        {
            webView = this.owner.createWebView( this.adResponse, clickTracker, this.adSignals);
        }
        catch ( yh error)
         {
            pd.d( "Could not obtain webview.", error);
            pa.h.post( new ShowRenderFailureRunnable(this));
            return;
        }

        // Reads c0 from state.adResponse, not from this runnable's adResponse.
        webView.s3(this.owner.state.adResponse.b.c0);
        webView.setOnTouchListener( new RenderTouchListener( this,  clickTracker));
        webView.setOnClickListener( new RenderClickListener( this,  clickTracker));

        this.owner.state.renderMode = 0;
        AdServices.adLoaderFactory();
        // Unlike w7's direct loader path, this loader receives the created webview instead of
        // null.
        this.owner.state.loaderTask = com.google.android.gms.internal.ads.q1_2.a( this.owner.state.context,  this.owner,  this.adResponse,  this.owner.state.signalsProvider,  webView,  this.owner.adapterFactory, this.owner,  this.adMetrics);
    }
}
