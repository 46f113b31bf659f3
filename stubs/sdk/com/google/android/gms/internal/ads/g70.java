// Stand-in for a class inside the Google Mobile Ads SDK, which no registry serves: only the members
// the app's ads/view code uses. No ad is requested, loaded or shown.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

/** Native ad loader builder. */
public abstract class g70 {
    public abstract void C6(ae0 listener, zzjo adSize);

    public abstract void L4(z70 listener);

    public abstract void O3(nf0 listener);

    public abstract void O4(z60 listener);

    public abstract void Q3(PublisherAdViewOptions options);

    public abstract c70 S3();

    public abstract void V6(od0 listener);

    public abstract void b2(zzpy options);

    public abstract void c3(String templateId, xd0 clickHandler, ud0 listener);

    public abstract void c5(zzti options);

    public abstract void l2(rd0 listener);

    public abstract void v3(de0 listener);
}
