/*
 * Read-only result of a contents request: result string, count returned, total matches, update id
 * and thumbnail URL. Nothing here assigns them, so they default to null and 0.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class DmpContentsResponse {
    private String mResult;
    private int mNumberReturned;
    private int mTotalMatches;
    private int mUpdateID;
    private String mThumbnailUrl;

    public int getNumberReturned() {
        return mNumberReturned;
    }

    public String getResult() {
        return mResult;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public int getUpdateID() {
        return mUpdateID;
    }
}
