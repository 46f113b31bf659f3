// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/** App-install ad listener. */
public interface od0 {
    void R6(fb0 ad) throws RemoteException;
}
