// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

/** An ad request parcel. */
public class zzafp {
    public zzjk f;
    public String y;
    public Object e, g, h, i, j, k, l, m, n, o, q, r, s, t, u, v, w, x, z, A, B, C, E, F, G, H, I, J, K,
            L, M, N, O, P, Q, R, S, T, X, Y, Z, a0, c0, d0, e0, f0, g0, h0, j0;
}
