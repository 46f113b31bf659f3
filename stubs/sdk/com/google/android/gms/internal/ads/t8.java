// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Makes the signals for a response. */
public class t8 {
    public s8 a(Context context, zzaop versionInfo, j9.AdResponseInfo info) {
        return new s8();
    }
}
