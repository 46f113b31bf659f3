// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

/** An ad response. */
public class j9 {
    public zzafp a;
    public AdResponseInfo b;
    public zzjo d;
    public int e;
    public String i;

    /** What the response says about rendering. */
    public static class AdResponseInfo {
        public boolean F, X, c0, l, w;
        public String K, f, g;
    }
}
