/*
 * Runnable that hands a response to a MultiAdManager by wrapping it in an i9 whose other fields
 * are all null and passing it to g1.
 */
package ads.view;

import com.google.android.gms.internal.ads.i9;
import com.google.android.gms.internal.ads.j9;

final class DeliverAdRunnable implements Runnable {
    private final MultiAdManager owner;
    private final j9 adResponse;

    DeliverAdRunnable(MultiAdManager manager, j9 response) {
        this.owner = manager;
        this.adResponse = response;
    }

    public final void run() {
        this.owner.g1(new i9( this.adResponse, null, null, null, null, null, null, null));
    }
}
