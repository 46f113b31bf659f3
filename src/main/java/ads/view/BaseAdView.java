/*
 * Banner-style ad view logic built on AdManager. A server response reaches w7, which does one of
 * three things: it passes the response straight to ShowAdRunnable, starts a loader with no
 * webview, or posts a RenderRunnable to the main handler. RenderRunnable calls back into
 * createWebView, which drops the view switcher's next view, builds a new webview, wires this
 * object in as its listener and registers the ActiveView message handler. Enabling ActiveView
 * needs state.currentAd; if it is missing, activeViewPending records the request and H7 retries it
 * after the superclass has run.
 */
package ads.view;

import android.content.Context;
import android.view.View;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.internal.ads.bj;
import com.google.android.gms.internal.ads.da;
import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.j9;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.oh;
import com.google.android.gms.internal.ads.pa;
import com.google.android.gms.internal.ads.pd;
import com.google.android.gms.internal.ads.r3_2;
import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.ads.s8;
import com.google.android.gms.internal.ads.sa0;
import com.google.android.gms.internal.ads.t8;
import com.google.android.gms.internal.ads.u60;
import com.google.android.gms.internal.ads.y90;
import com.google.android.gms.internal.ads.yh;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;

import javax.annotation.ParametersAreNonnullByDefault;

@r3_2
@ParametersAreNonnullByDefault
public abstract class BaseAdView extends AdManager implements AdViewCallbacks, com.google.android.gms.internal.ads.r0_2 {
    /**
     * Set when enableActiveView is called before state.currentAd exists and cleared when tracking
     * starts; only H7 reads it.
     */
    private boolean activeViewPending;

    public BaseAdView( Context context,  zzjo adSize,  String adUnitId,  rk0 adapterFactory,  zzaop versionInfo,  AdComponents components) {
        super( context, adSize, adUnitId, adapterFactory, versionInfo, components);
    }

    @Override
    public final void attachView( View view) {
        // The view is stored first, then g1 receives a new i9 wrapping the current adResponse with
        // every other field null.
        this.state.attachedView = view;
        g1( new i9( this.state.adResponse,  null,  null,  null,  null,  null,  null,  null));
    }

    protected void H7()  {
        super.H7();
        // The retry needs both the pending flag and a true value from u60.e().c(y90.n2); otherwise
        // a pending request stays pending.
        if ( this.activeViewPending  && ( (Boolean) u60.e().c( y90.n2)).booleanValue()) {
            enableActiveView( state.currentAd.b);
        }
    }

    public final void I4() {
        E7();
    }

    @Override
    public final void release() 
    {
        i();
    }

    /**
     * Reads response.i and response.a.y, so both must be reachable; a yh thrown while building the
     * webview propagates to RenderRunnable, which catches it.
     */
    protected oh createWebView(com.google.android.gms.internal.ads.j9 response, ClickTracker clickTracker, s8 signals)
			throws yh {
		oh webView = null;
		View nextView = this.state.viewSwitcher.getNextView();
		// A webview left as the switcher's next view is destroyed and removed, so it is not kept
		// next to the new one.
		if (nextView instanceof oh) {
			webView = (oh) nextView;
			webView.destroy();
		}

		if (nextView != null) {
			this.state.viewSwitcher.removeView( nextView);
		}

		AdServices.webViewFactory();
		AdManagerState adState = this.state;
		Context context = adState.context;
		bj size = bj.b( adState.adSize);
		adState = this.state;
		webView = com.google.android.gms.internal.ads.uh.b( context, size,
				adState.adSize.d, false, false, adState.signalsProvider, adState.versionInfo, this.adMetrics, this, this.components, response.i);
		if ( this.state.adSize.j == null) {
			N7(webView.getView());
		}

		// This ad view is passed for seven of the ten arguments, together with the click tracker
		// and the signals.
		webView.i1()
				.a( this, this, this, this, this, false, null, clickTracker, this, signals);
		// Without this registration, the webview's "/trackActiveViewUnit" messages would never
		// reach enableActiveView.
		addActiveViewListener( webView);
		webView.u3( response.a.y);
		return webView;
	}

    @Override
    public final void stopAd()
    {
        b();
        C4();
    }

    protected final void addActiveViewListener( oh webView)
    {
        webView.x( "/trackActiveViewUnit",  new ActiveViewListener( this));
    }

    final void enableActiveView( oh webView)
    {
        // With a current ad, tracking starts at once and the pending flag is cleared; without one,
        // the request is recorded and logged.
        i9 currentAd = this.state.currentAd;
        if ( currentAd != null)
         {
            activeViewTracker.d( this.state.adSize,  currentAd,  webView.getView(),  webView);
            this.activeViewPending = false;
            return;
        }
        // Retried from H7 once the ad state exists.
        this.activeViewPending = true;
        pd.i( "Request to enable ActiveView before adState is available.");
    }

    public final void b3(sa0 listener) {
        // Throws off the main thread; RenderRunnable later reads this listener to choose custom
        // rendering over a webview.
        Preconditions.checkMainThread( "setOnCustomRenderedAdLoadedListener must be called on the main UI thread.");
        this.state.customRenderedListener = listener;
    }

    protected final boolean shouldShowAdLabel()
    {
        j9 response = this.state.adResponse;
        // True only when a response exists, its field b is non-null and b.X is set; any null in
        // that chain yields false instead of throwing.
        return ( response == null
                || response.b == null
                || !response.b.X) ? false : true;
    }

    public final void g5( int i,  int i2,  int i3,  int i4)
    {
        // The four int arguments are ignored; every call just forwards to G7.
        G7();
    }

    protected void w7( j9 response, ma0 metrics)  {
        // Any e other than -2 skips rendering, and ShowAdRunnable delivers the response through g1
        // on the main handler.
        if ( response.e != -2) {
            pa.h.post( new ShowAdRunnable( this, response));
            return;
        }
        // A non-null size in the response replaces the current ad size before rendering.
        if ( response.d != null)
         {
            this.state.adSize = response.d;
        }
        // When b.l is set and b.F is not, a loader starts with a null webview and renderMode 0,
        // and no RenderRunnable is posted.
        if ( response.b.l  && !response.b.F)
         {
            this.state.renderMode = 0;
            AdServices.adLoaderFactory();
            this.state.loaderTask = com.google.android.gms.internal.ads.q1_2.a( this.state.context,  this,  response,  this.state.signalsProvider,  null,  this.adapterFactory,  this,  metrics);
            return;
        }
        // Otherwise signals are built from components.c on this thread, and rendering is posted to
        // the main handler.
        t8 factory = this.components.c;
        AdManagerState adState = this.state;
        pa.h.post( new RenderRunnable( this,  response,  factory.a( adState.context,  adState.versionInfo,  response.b),  metrics));
    }

    protected  boolean z7( i9 previous, i9 current)  {
        oh webView = null;
        // switcher.a().i receives current.D only when state.f() holds and a switcher exists.
        if ( this.state.f()) {
            AdViewSwitcher switcher = this.state.viewSwitcher;
            if ( switcher != null) {
                switcher.a().i( current.D);
            }
        }
        try
         {
            // The test label is drawn only for an ad with a webview, o false, P true and no
            // "sdk_less_server_data" request extra; a failure in the check or in t7 is logged and
            // the update continues.
            if ( current.b != null && !current.o && current.P && !current.a.f.containsKey( "sdk_less_server_data")) {
                try {
                    current.b.t7();
                } catch ( Throwable th)
                 {
                    da.l( "Could not render test Ad label.");
                }
            }
        }
        catch ( RuntimeException e )
         {
            da.l( "Could not render test AdLabel.");
        }
        if ( current != null) {
            webView = current.b;
        }
        // Passes current.T to the ad's webview when one exists, before the superclass handles the
        // swap.
        if ( webView != null) {
            current.b.s3( current.T);
        }
        return super.z7( previous, current);
    }
}
