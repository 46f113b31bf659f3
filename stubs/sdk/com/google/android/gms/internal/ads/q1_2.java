// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Starts an ad loader. */
public final class q1_2 {
    public static Object a(Context context, Object manager, j9 response, Object signalsProvider, oh webView,
            rk0 adapterFactory, Object listener, ma0 metrics) {
        return null;
    }
}
