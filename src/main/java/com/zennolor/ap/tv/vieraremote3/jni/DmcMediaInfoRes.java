/*
 * Holds media info for a current and a next track: two URIs with their metadata, a duration string
 * and a track number. This class never assigns the fields, so unset strings read as null and the
 * number as 0.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class DmcMediaInfoRes {
    private String mCurrentUri;
    private String mCurrentUriMetaData;
    private String mNextUri;
    private String mNextUriMetaData;
    private String mDuration;
    private int mTrackNum;

    public String getCurrentUri() {
        return mCurrentUri;
    }

    public String getCurrentUriMetaData() {
        return mCurrentUriMetaData;
    }

    public String getNextUri() {
        return mNextUri;
    }

    public String getNextUriMetaData() {
        return mNextUriMetaData;
    }

    public String getDuration() {
        return mDuration;
    }

    public int getTrackNum() {
        return mTrackNum;
    }
}
