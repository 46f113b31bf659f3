/*
 * Holds a playback position report: track number, its duration, metadata and URI, plus relative
 * and absolute time and count strings. This class never writes the fields, so each getter returns
 * null, or 0 for the track, unless they are set by other means.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class DmcPositionInfoRes {
    private int Track;
    private String TrackDuration;
    private String TrackMetaData;
    private String TrackURI;
    private String RelTime;
    private String AbsTime;
    private String RelCount;
    private String AbsCount;

    public int getTrack() {
        return Track;
    }

    public String getTrackDuration() {
        return TrackDuration;
    }

    public String getTrackMetaData() {
        return TrackMetaData;
    }

    public String getTrackURI() {
        return TrackURI;
    }

    public String getRelTime() {
        return RelTime;
    }

    public String getAbsTime() {
        return AbsTime;
    }

    public String getRelCount() {
        return RelCount;
    }

    public String getAbsCount() {
        return AbsCount;
    }
}
