// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.hb0;
import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.j9;
import com.google.android.gms.internal.ads.nf0;
import com.google.android.gms.internal.ads.od0;
import com.google.android.gms.internal.ads.sa0;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;

/** The state of an ad manager. */
public class AdManagerState {
    Context context;
    zzjo adSize;
    String adUnitId;
    zzaop versionInfo;
    SignalsProvider signalsProvider;
    View attachedView;
    j9 adResponse;
    i9 currentAd;
    AdViewSwitcher viewSwitcher;
    sa0 customRenderedListener;
    int renderMode;
    Object loaderTask;
    od0 appInstallListener;
    de0 unifiedListener;
    ContentAdListener contentListener;
    nf0 eventListener;

    AdManagerState(Context context, zzjo adSize, String adUnitId, zzaop versionInfo) {
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.versionInfo = versionInfo;
    }

    boolean f() {
        return false;
    }

    /** Gives the signals of a context. */
    static class SignalsProvider {
        SignalsProvider f() {
            return this;
        }

        Object d(Context context) {
            return null;
        }
    }

    /** Native content ad listener. */
    interface ContentAdListener {
        void D4(hb0 ad) throws RemoteException;
    }
}
