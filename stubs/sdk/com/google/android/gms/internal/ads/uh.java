// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Makes ad webviews. */
public final class uh {
    public static oh b(Context context, bj size, String sizeName, boolean a, boolean b, Object signalsProvider,
            zzaop versionInfo, ma0 metrics, Object listener, Object components, String baseUrl) throws yh {
        throw new yh();
    }
}
