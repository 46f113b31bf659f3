/*
 * Read-only holder of three strings for transport state, status and speed. This class never
 * assigns them, so they read as null unless set by other means.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class DmcTransportInfoRes {
    private String mCurrentTransportState;
    private String mCurrentTransportStatus;
    private String mCurrentSpeed;

    public String getCurrentTransportState() {
        return mCurrentTransportState;
    }

    public String getCurrentTransportStatus() {
        return mCurrentTransportStatus;
    }

    public String getCurrentSpeed() {
        return mCurrentSpeed;
    }
}
