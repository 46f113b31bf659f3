package com.zennolor.ap.tv.vieraremote3.provider;

import android.net.Uri;

/**
 * Base URI of the app's content tables (DMP contents and their resources).
 */
public class ElreliaRemoteProvider {

    /**
     * Content resolver calls reach the provider only while this authority matches its declared
     * one.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zennolor.ais_pfdc_tvremote3_gbl.provider");
}
