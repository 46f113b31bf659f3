// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;
import android.view.View;

import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.j9;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.oh;
import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;

/** Base ad manager: holds the state and shows, switches, pauses and destroys ads. */
public class AdManager extends AdViewHolder {
    final AdManagerState state;
    final ma0 adMetrics = new ma0();
    final AdComponents components;
    final rk0 adapterFactory;
    final ActiveViewTracker activeViewTracker = new ActiveViewTracker();
    boolean loadPending;
    Object adOptions;

    public AdManager(Context context, zzjo adSize, String adUnitId, rk0 adapterFactory, zzaop versionInfo,
            AdComponents components) {
        this.state = new AdManagerState(context, adSize, adUnitId, versionInfo);
        this.adapterFactory = adapterFactory;
        this.components = components;
    }

    void g1(i9 adState) {
    }

    protected void H7() {
    }

    void E7() {
    }

    void i() {
    }

    void b() {
    }

    void C4() {
    }

    void G7() {
    }

    void N7(View view) {
    }

    protected boolean z7(i9 previous, i9 current) {
        return false;
    }

    protected void w7(j9 response, ma0 metrics) {
    }

    /** Tracks viewability. */
    static class ActiveViewTracker {
        void d(zzjo adSize, i9 ad, View view, oh webView) {
        }
    }
}
