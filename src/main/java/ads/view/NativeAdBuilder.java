/*
 * Collects optional listeners, options and settings through setter-style overrides of g70, then S3
 * passes every collected value, together with the values fixed in the constructor, into a new
 * NativeAdDelegate. The setters can be called in any order and any number of times: each later
 * call replaces the earlier value, and a field never set reaches the delegate as null. Template
 * handlers are the exception, since c3 accumulates them in two maps keyed by template ID instead
 * of replacing a single value.
 */
package ads.view;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.internal.ads.ae0;
import com.google.android.gms.internal.ads.c70;
import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.g70;
import com.google.android.gms.internal.ads.nf0;
import com.google.android.gms.internal.ads.od0;
import com.google.android.gms.internal.ads.r3_2;
import com.google.android.gms.internal.ads.rd0;
import com.google.android.gms.internal.ads.rk0;
import com.google.android.gms.internal.ads.ud0;
import com.google.android.gms.internal.ads.xd0;
import com.google.android.gms.internal.ads.z60;
import com.google.android.gms.internal.ads.z70;
import com.google.android.gms.internal.ads.zzaop;
import com.google.android.gms.internal.ads.zzjo;
import com.google.android.gms.internal.ads.zzpy;
import com.google.android.gms.internal.ads.zzti;

/**
 * A builder used to create a {@link NativeAdDelegate}.
 */
@r3_2
public final class NativeAdBuilder extends g70 {

    private final Context context;
    private final String adUnitId;
    private final rk0 requestParams;
    private final com.google.android.gms.internal.ads.zzaop nativeOptions;
    /**
     * Kept in step with templateListeners: c3 writes both maps under the same template ID in the
     * same call, so each key in one map has an entry in the other.
     */
    private android.support.v4.util.SimpleArrayMap<String, xd0> templateClickHandlers;
    private android.support.v4.util.SimpleArrayMap<String, ud0> templateListeners;
    private z60 adListener;
    private od0 contentAdListener;
    private rd0 displayListener;
    private de0 publisherListener;
    private ae0 adLoaderListener;
    private nf0 mediaOptions;
    private z70 impressionListener;
    private zzpy adOptions;
    private zzti adSize;
    private final AdSettings adSettings;
    private zzjo adRequest;
    private PublisherAdViewOptions adViewOptions;

    /**
     * Creates a new builder with the given context and ad unit ID.
     *
     * @param context the context to associate with the builder
     * @param adUnitId the ad unit ID of your ad
     */
    public NativeAdBuilder(Context context, String adUnitId, rk0 requestParams,
                           zzaop nativeOptions, AdSettings adSettings) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestParams = requestParams;
        this.nativeOptions = nativeOptions;
        // Both maps start empty, so c3 can put entries without null checks and S3 passes non-null
        // maps even when no template was registered.
        this.templateClickHandlers = new android.support.v4.util.SimpleArrayMap<>();
        this.templateListeners = new android.support.v4.util.SimpleArrayMap<>();
        this.adSettings = adSettings;
    }

    @Override
    public final void C6(ae0 adLoaderListener, zzjo adRequest) {
        // The loader listener and the request are stored together, so one call replaces both of
        // them.
        this.adLoaderListener = adLoaderListener;
        this.adRequest = adRequest;
    }

    @Override
    public final void L4(z70 impressionListener) {
        this.impressionListener = impressionListener;
    }

    @Override
    public final void O3(nf0 mediaOptions) {
        this.mediaOptions = mediaOptions;
    }

    @Override
    public final void O4(z60 adListener) {
        this.adListener = adListener;
    }

    @Override
    public final void Q3(PublisherAdViewOptions adViewOptions) {
        this.adViewOptions = adViewOptions;
    }

    @Override
    public final c70 S3() {
        // Reads the fields as they are at this moment, so a setter called afterward does not alter
        // a delegate already built, but it does alter any delegate built by a later call. Map
        // entries added later still go into the same map objects passed here.
        return new NativeAdDelegate(context, adUnitId, requestParams, nativeOptions, adListener,
                contentAdListener, publisherListener, mediaOptions, displayListener,
                templateClickHandlers, templateListeners, adOptions, adSize, impressionListener,
                adSettings, adLoaderListener, adRequest, adViewOptions);
    }

    @Override
    public final void V6(od0 contentAdListener) {
        this.contentAdListener = contentAdListener;
    }

    @Override
    public final void b2(zzpy adOptions) {
        this.adOptions = adOptions;
    }

    @Override
    public final void c3(String templateId, xd0 clickHandler,
                         ud0 templateListener) {
        // TextUtils.isEmpty is true for both null and "", so either is rejected before either map
        // changes. A repeated template ID overwrites the earlier handler and listener pair instead
        // of adding a second one.
        if (TextUtils.isEmpty(templateId)) {
            throw new IllegalArgumentException("Custom template ID for native custom template ad is"
                    + " empty. Please provide a valid template id.");
        }

        this.templateClickHandlers.put(templateId, clickHandler);
        this.templateListeners.put(templateId, templateListener);
    }

    @Override
    public final void c5(zzti adSize) {
        this.adSize = adSize;
    }

    @Override
    public final void l2(rd0 listener) {
        this.displayListener = listener;
    }

    @Override
    public final void v3(de0 publisherListener) {
        this.publisherListener = publisherListener;
    }

}
