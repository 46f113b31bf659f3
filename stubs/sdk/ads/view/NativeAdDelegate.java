// Stand-in for a part of the Google Mobile Ads SDK's ad manager that the app's ads/view files build
// on; no registry serves it. Only the members those files use; no ad is requested, loaded or shown.
package ads.view;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.internal.ads.ae0;
import com.google.android.gms.internal.ads.c70;
import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.nf0;
import com.google.android.gms.internal.ads.od0;
import com.google.android.gms.internal.ads.rd0;
import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.ads.ud0;
import com.google.android.gms.internal.ads.xd0;
import com.google.android.gms.internal.ads.z60;
import com.google.android.gms.internal.ads.z70;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;
import com.google.android.gms.internal.ads.zzpy;
import com.google.android.gms.internal.ads.zzti;

/** The native ad loader a NativeAdBuilder makes. */
public class NativeAdDelegate implements c70 {
    public NativeAdDelegate(Context context, String adUnitId, rk0 adapterFactory, zzaop versionInfo, z60 adListener,
            od0 appInstallListener, de0 unifiedListener, nf0 eventListener, rd0 displayListener,
            SimpleArrayMap<String, xd0> clickHandlers, SimpleArrayMap<String, ud0> templateListeners, zzpy adOptions,
            zzti videoOptions, z70 impressionListener, AdSettings settings, ae0 loaderListener, zzjo adSize,
            PublisherAdViewOptions viewOptions) {
    }
}
