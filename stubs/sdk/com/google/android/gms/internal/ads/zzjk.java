// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

/** An ad request. */
public class zzjk {
    public Object d, e, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x;
    public Bundle f;

    public zzjk(Object d, Object e, Bundle f, Object... rest) {
        this.f = f;
    }
}
