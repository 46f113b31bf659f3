/*
 * Turns the XML of an NRC event into an NrcNotifyData by walking the document once with a pull
 * parser. Each recognized element, matched without regard to case and at any depth, sets one
 * field. The four enum-valued fields go through valueOf, which falls back to a per-field default
 * when the text names no constant. A parse or read failure logs the raw XML and returns null
 * instead of a partly filled object.
 */
package app.elrelia.remote;

import android.util.Xml;

import com.zennolor.ap.tv.vieraremote3.dlna.nrc.NrcNotifyData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.Logger;
import app.media2.InputMode;
import app.media2.KeyboardType;
import app.media2.ScreenEvent;
import app.media2.ScreenMode;

/**
 * NRC Notifyデータのパーサ. The event carries one element per NrcNotifyData field (inputType,
 * keyType, screenType, appInfo, hybridcastInfo, synoViaInfo) whose text is the value's name.
 */
public class NrcNotifyParser {

    private final static String TAG = "NrcNotifyParser";

    /**
     * NRC Notifyをパースする
     *
     * @param xml 通知XML
     * @return パース結果。XMLの解析に失敗した場合はnull
     */
    public static NrcNotifyData parseNrcNotify(String xml) {
        // Elements that are missing or hold an unknown name keep the "no change" defaults.
        NrcNotifyData data = new NrcNotifyData();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // The loop visits every event, so a repeated element overwrites the earlier value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("inputType")) {
                        // nextText leaves the parser on the element's END_TAG, so the next() below
                        // moves past it; an element holding child tags makes nextText throw, and
                        // the whole parse returns null.
                        data.setInputType(valueOf(InputMode.class, parser.nextText(), InputMode.NONE));
                    } else if (tag.equalsIgnoreCase("keyType")) {
                        data.setKeyType(valueOf(KeyboardType.class, parser.nextText(), KeyboardType.NONE));
                    } else if (tag.equalsIgnoreCase("screenType")) {
                        data.setScreenType(valueOf(ScreenEvent.class, parser.nextText(), ScreenEvent.NONE));
                    } else if (tag.equalsIgnoreCase("appInfo")) {
                        // appInfo maps to ScreenMode, with NO_REFRESH instead of NONE as its
                        // default.
                        data.setAppInfo(valueOf(ScreenMode.class, parser.nextText(), ScreenMode.NO_REFRESH));
                    } else if (tag.equalsIgnoreCase("hybridcastInfo")) {
                        // These two are kept as raw text, untrimmed and unchecked.
                        data.setHybridcastInfo(parser.nextText());
                    } else if (tag.equalsIgnoreCase("synoViaInfo")) {
                        data.setSynoViaInfo(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.logDebug(TAG, "Parse Error:" + xml);
            return null;
        }
        return data;
    }

    /**
     * Surrounding whitespace is trimmed but case must match exactly: " NONE " gives NONE, while
     * "none" or an empty element throws IllegalArgumentException and yields defaultValue.
     */
    private static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        try {
            return Enum.valueOf(type, name.trim());
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
