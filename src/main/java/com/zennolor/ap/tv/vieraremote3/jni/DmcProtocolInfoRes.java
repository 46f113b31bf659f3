/*
 * Read-only pair of source and sink protocol strings, null unless assigned elsewhere.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class DmcProtocolInfoRes {
    private String source;
    private String sink;

    public String getSource() {
        return source;
    }

    public String getSink() {
        return sink;
    }
}
