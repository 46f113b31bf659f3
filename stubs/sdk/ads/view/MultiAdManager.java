// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;

import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.mb0;
import com.google.android.gms.internal.ads.q4_2;
import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.ads.sb0;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** Ad manager that loads and delivers native ads, one child manager per ad. */
public class MultiAdManager extends AdManager {
    public MultiAdManager(Context context, AdComponents components, zzjo adSize, String adUnitId,
            rk0 adapterFactory, zzaop versionInfo, boolean child) {
        super(context, adSize, adUnitId, adapterFactory, versionInfo, components);
    }

    static mb0 convertAd(sb0 ad) {
        return new mb0();
    }

    static void access$100(MultiAdManager owner, AdManagerState from, AdManagerState to) {
    }

    void h8(Object adInfo) {
    }

    void L7(int errorCode, boolean more) {
    }

    void l8() {
    }

    void x7(Object adOptions) {
    }

    void S7(q4_2 request, ma0 metrics) {
    }

    Future n8() {
        return new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
    }
}
