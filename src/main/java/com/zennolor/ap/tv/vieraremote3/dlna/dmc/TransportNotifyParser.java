/*
 * Turns one AVTransport event notification, given as XML text, into a DmrTransportNotifyData
 * object. parse walks the document with a single Android pull parser and reacts only to start
 * tags. For each known element name it reads the "val" attribute and converts it before storing it
 * through a setter: to an int, a PlaybackState, a fractional play speed, a list of PlaybackCommand
 * values, or the first item of a DIDL content list. The DIDL list is parsed by DmpContentsParser
 * after unescapeXml restores its markup.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dmc;

import android.util.Log;
import android.util.Xml;

import app.dmp.DmpContentsParser;

import com.zennolor.ap.tv.vieraremote3.dlna.dmp.DmpContentsData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.media2.PlaybackCommand;
import app.media2.PlaybackState;

/**
 * DMR Transport Notifyデータのパーサ
 */
public class TransportNotifyParser {

    /**
     * Log tag for the debug messages written when a transport action is empty or unrecognised.
     */
    private final static String TAG = "TransportNotifyParser";

    /**
     * Transport Notifyをパースする
     *
     * @param xml 通知XML
     * @return パース結果。XMLの解析に失敗した場合はnull
     */
    public static DmrTransportNotifyData parse(String xml) {
        // Created before parsing starts, so fields whose elements never appear are simply left
        // untouched by this method.
        DmrTransportNotifyData data = new DmrTransportNotifyData();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            return null;
        }
        int eventType;
        try {
            eventType = parser.getEventType();
            // Visits every event in document order. A later element with the same name calls the
            // same setter again.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Every recognised element carries its value in the attribute "val".
                        // Passing null as the namespace looks the attribute up by name alone, and
                        // the result is null when the attribute is absent.
                        String val = parser.getAttributeValue(null, "val");
                        // Element names are compared case-insensitively, while the action names
                        // further down are matched exactly.
                        if (tag.equalsIgnoreCase("InstanceID")) {
                            data.setId(Integer.parseInt(val));
                        } else if (tag.equalsIgnoreCase("TransportState")) {
                            if (val != null) {
                                // Any value other than these three, for example "TRANSITIONING",
                                // maps to PlaybackState.NONE. A missing attribute leaves the state
                                // as it was.
                                data.setTransportState(val.equalsIgnoreCase("PLAYING") ? PlaybackState.PLAYING :
                                        val.equalsIgnoreCase("STOPPED") ? PlaybackState.STOPPED :
                                                val.equalsIgnoreCase("PAUSED_PLAYBACK") ? PlaybackState.PAUSED_PLAYBACK : PlaybackState.NONE);
                            }
                        } else if (tag.equalsIgnoreCase("TransportStatus")) {
                            data.setStatus(val);
                        } else if (tag.equalsIgnoreCase("PlaybackStorageMedium")) {

                        } else if (tag.equalsIgnoreCase("RecordStorageMedium")) {

                        } else if (tag.equalsIgnoreCase("PossiblePlaybackStorageMedia")) {

                        } else if (tag.equalsIgnoreCase("PossibleRecordStorageMedia")) {

                        } else if (tag.equalsIgnoreCase("CurrentPlayMode")) {

                        } else if (tag.equalsIgnoreCase("TransportPlaySpeed")) {
                            DmrTransportNotifyData.PlaySpeed speed = new DmrTransportNotifyData.PlaySpeed();
                            // A value such as "1/2" splits into ["1","2"] and gives a rate of 0.5
                            // with value "1/2". A value with two slashes fails the length check,
                            // so a PlaySpeed with its default fields is stored.
                            if (val.indexOf("/") > 0) { // 1/2, 2/3等の値の場合は最低限計算してrateを出す
                                String[] vals = val.split("/");
                                if (vals.length == 2) {
                                    int v1 = Integer.parseInt(vals[0]);
                                    int v2 = Integer.parseInt(vals[1]);
                                    // The casts to float avoid integer division, which would turn
                                    // 1/2 into 0.
                                    speed.rate = (float) v1 / (float) v2;
                                    speed.value = val;
                                }
                            } else {
                                // Whole speeds widen from int to float, so "2" gives a rate of 2.0
                                // and "-1" gives -1.0.
                                speed.rate = Integer.parseInt(val);
                                speed.value = val;
                            }
                            data.setSpeed(speed);
                        } else if (tag.equalsIgnoreCase("RecordMediumWriteStatus")) {

                        } else if (tag.equalsIgnoreCase("CurrentRecordQualityMode")) {

                        } else if (tag.equalsIgnoreCase("PossibleRecordQualityModes")) {

                        } else if (tag.equalsIgnoreCase("NumberOfTracks")) {
                            data.setTrackCount(Integer.parseInt(val));
                        } else if (tag.equalsIgnoreCase("CurrentTrack")) {
                            data.setCurrentTrack(Integer.parseInt(val));
                        } else if (tag.equalsIgnoreCase("CurrentTrackDuration")) {
                            data.setDuration(val);
                        } else if (tag.equalsIgnoreCase("CurrentMediaDuration")) {

                        } else if (tag.equalsIgnoreCase("CurrentTrackMetaData")) {

                        } else if (tag.equalsIgnoreCase("CurrentTrackURI")) {

                            data.setUrl(val);
                        } else if (tag.equalsIgnoreCase("AVTransportURI")) {

                        } else if (tag.equalsIgnoreCase("AVTransportURIMetaData")) {
                            // The pull parser has already decoded the attribute once. This undoes
                            // a second level of escaping so the DIDL text can be parsed as XML.
                            // "&amp;" is not restored here.
                            String contentXml = unescapeXml(val);
                            // Only the first parsed item is kept as the current content. A null or
                            // empty result leaves the contents unchanged.
                            List<DmpContentsData> contents = DmpContentsParser.parseContents(contentXml);
                            if (contents != null && !contents.isEmpty()) {
                                data.setContents(contents.get(0));
                            }
                        } else if (tag.equalsIgnoreCase("NextAVTransportURI")) {

                        } else if (tag.equalsIgnoreCase("NextAVTransportURIMetaData")) {

                        } else if (tag.equalsIgnoreCase("CurrentTransportActions")) {
                            // This break leaves the switch, not the while loop, so parsing
                            // continues with the next event.
                            if (val == null)
                                break;

                            String act;
                            String[] items;
                            String xDlnaPsHeader = "X_DLNA_PS=";
                            // The search is case-sensitive. A value such as
                            // "Play,Stop,X_DLNA_PS=1/2\,2" is split here into the command part and
                            // the speed part.
                            int startOfPlaySpeed = val.indexOf(xDlnaPsHeader);
                            if (startOfPlaySpeed != -1) {
                                // "X_DLNA_PS"以前は、control types
                                act = val.substring(0, startOfPlaySpeed);
                                // String.split drops trailing empty strings, so "Play,Stop,"
                                // yields just ["Play","Stop"].
                                items = act.split(",");
                                ArrayList<PlaybackCommand> controlTypeList = new ArrayList<PlaybackCommand>();
                                for (String item : items) {
                                    PlaybackCommand type;
                                    if (item.equals("Stop")) {
                                        type = PlaybackCommand.STOP;
                                    } else if (item.equals("Play")) {
                                        type = PlaybackCommand.PLAY;
                                    } else if (item.equals("Seek")) {
                                        type = PlaybackCommand.SEEK;
                                    } else if (item.equals("")) {
                                        Log.d(TAG, "TRANSPORT ACTION NONE");
                                        continue;
                                    } else {
                                        Log.d(TAG, "想定外");
                                        continue;
                                    }
                                    controlTypeList.add(type);
                                }
                                data.setControlTypes(controlTypeList);

                                // "X_DLNA_PS"以後はcontrol speed
                                int startIndex = startOfPlaySpeed + xDlnaPsHeader.length();
                                act = val.substring(startIndex);
                                // Strips backslashes so that escaped separators become plain
                                // commas, for example "1/2\,2" becomes "1/2,2". That gives the
                                // items "1/2" and "2", with rates 0.5 and 2.0.
                                act = act.replace("\\", "");
                                items = act.split(",");
                                ArrayList<DmrTransportNotifyData.PlaySpeed> controlSpeedList = new ArrayList<DmrTransportNotifyData.PlaySpeed>();
                                for (String item : items) {
                                    DmrTransportNotifyData.PlaySpeed spd = new DmrTransportNotifyData.PlaySpeed();
                                    try {
                                        if (item.indexOf("/") > 0) {
                                            String[] vs = item.split("/");
                                            // Items with more than one slash are dropped instead
                                            // of being stored with default fields, unlike the
                                            // TransportPlaySpeed branch.
                                            if (vs.length != 2) {
                                                continue;
                                            }
                                            int v1 = Integer.parseInt(vs[0]);
                                            int v2 = Integer.parseInt(vs[1]);
                                            spd.rate = (float) v1 / (float) v2;
                                            spd.value = item;
                                        } else {
                                            spd.rate = Integer.parseInt(item);
                                            spd.value = item;
                                        }
                                        controlSpeedList.add(spd);
                                    } catch (Exception e) {

                                    }
                                }
                                data.setControlPlaySpeeds(controlSpeedList);
                            } else {
                                // With no speed header, the whole value is treated as a
                                // comma-separated command list and no speed list is set.
                                items = val.split(",");
                                ArrayList<PlaybackCommand> controlTypeList = new ArrayList<PlaybackCommand>();
                                for (String item : items) {
                                    PlaybackCommand type;
                                    if (item.equals("Stop")) {
                                        type = PlaybackCommand.STOP;
                                    } else if (item.equals("Play")) {
                                        type = PlaybackCommand.PLAY;
                                    } else if (item.equals("Seek")) {
                                        type = PlaybackCommand.SEEK;
                                    } else if (item.equals("")) {
                                        Log.d(TAG, "TRANSPORT ACTION NONE");
                                        continue;
                                    } else {
                                        Log.d(TAG, "想定外");
                                        continue;
                                    }
                                    controlTypeList.add(type);
                                }
                                data.setControlTypes(controlTypeList);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return data;

    }

    /**
     * XMLエスケープを復元する
     *
     * @param xml 文字列
     * @return 復元後の文字列
     */
    private static String unescapeXml(String xml) {
        // replaceAll takes a regular expression, but these patterns hold no metacharacters and so
        // match literally. For example, "&lt;DIDL-Lite&gt;" becomes "<DIDL-Lite>".
        return xml.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"");
    }
}
