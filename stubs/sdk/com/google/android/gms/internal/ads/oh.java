// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import android.view.View;

import messages.AdMessageHandler;

/** The ad webview. */
public interface oh {
    View getView();

    void destroy();

    ClientHooks i1();

    void u3(String requestUrl);

    void x(String path, AdMessageHandler handler);

    void s3(boolean flag);

    void t7();

    void setOnTouchListener(View.OnTouchListener listener);

    void setOnClickListener(View.OnClickListener listener);

    /** Where the webview client's listeners are set. */
    interface ClientHooks {
        void a(Object l1, Object l2, Object l3, Object l4, Object l5, boolean flag, Object l6, Object clickTracker,
                Object l7, s8 signals);
    }
}
