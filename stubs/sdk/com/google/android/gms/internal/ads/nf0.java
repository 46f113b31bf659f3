// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/** Ad event listener. */
public interface nf0 {
    void y3(cb0 event) throws RemoteException;
}
