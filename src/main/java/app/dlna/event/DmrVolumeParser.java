/*
 * Walks a RenderingControl LastChange XML and reads, from each start tag, its "val" and "channel"
 * attributes. InstanceID, Mute and Volume tags, matched in any letter case, fill a
 * DmrVolumeNotifyData, and a later tag of the same name overwrites an earlier one. For example,
 * two Volume tags for different channels leave only the last value and its channel.
 */
package app.dlna.event;

import android.util.Xml;

import com.zennolor.ap.tv.vieraremote3.dlna.dmc.DmrVolumeNotifyData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.media2.ToggleState;

/**
 * DMR Volume Notify (RenderingControl LastChange) データのパーサ
 */
public class DmrVolumeParser {

    /**
     * Volume Notifyをパースする
     *
     * @param xml 通知XML
     * @return パース結果。XMLの解析に失敗した場合はnull
     */
    public static DmrVolumeNotifyData parse(String xml) {
        // Values that are not reported keep the "not reported" defaults, which the merge skips.
        DmrVolumeNotifyData data = new DmrVolumeNotifyData();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Tags without a "val" attribute are skipped, even if their name matches.
                    String val = parser.getAttributeValue(null, "val");
                    String channel = parser.getAttributeValue(null, "channel");
                    if (val != null && tag.equalsIgnoreCase("InstanceID")) {
                        data.setId(Integer.parseInt(val));
                    } else if (val != null && tag.equalsIgnoreCase("Mute")) {
                        data.setMuteChannel(channel);
                        // Only "1" or "true" (any case) means ON; any other value, such as "0",
                        // means OFF.
                        data.setMute(val.equals("1") || val.equalsIgnoreCase("true") ? ToggleState.ON : ToggleState.OFF);
                    } else if (val != null && tag.equalsIgnoreCase("Volume")) {
                        data.setVolumeChannel(channel);
                        // A value that is not an integer, such as "50.5", throws, and the whole
                        // parse returns null.
                        data.setVolume(Integer.parseInt(val));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            return null;
        }
        return data;
    }
}
