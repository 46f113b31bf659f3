// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

/** Flag registry. */
public class u60 {
    public static u60 e() {
        return new u60();
    }

    public Object c(y90 flag) {
        return Boolean.FALSE;
    }
}
