// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

/** The state of a shown ad. */
public class i9 {
    public zzjk a;
    public oh b;
    public String D;
    public boolean o, P, T;

    public i9(j9 response, Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
    }
}
