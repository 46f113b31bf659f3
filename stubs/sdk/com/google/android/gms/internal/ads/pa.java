// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

/** SDK utilities: the main-thread handler. */
public final class pa {
    public static final Handler h = new Handler(Looper.getMainLooper());

    public static String V(String value) {
        return value;
    }
}
