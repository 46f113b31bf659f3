// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

/** A native app-install ad. */
public class fb0 implements sb0 {
    public Object u() {
        return null;
    }
}
