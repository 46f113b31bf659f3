/*
 * Walks a DMS notify XML and reads the text of SystemUpdateID and X_SystemUpdateID elements,
 * matched by tag name in any letter case, into a DmsNotifyData.
 */
package app.dlna.dms;

import android.util.Xml;

import com.zennolor.ap.tv.vieraremote3.dlna.dms.DmsNotifyData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DMS Notify (ContentDirectory SystemUpdateID / X_SystemUpdateID) データのパーサ
 */
public class DmsParser {

    /**
     * DMS Notifyをパースする
     *
     * @param xml 通知XML
     * @return パース結果。XMLの解析に失敗した場合はnull
     */
    public static DmsNotifyData parse(String xml) {
        // Update ids that are not reported stay -1, which the merge skips.
        DmsNotifyData data = new DmsNotifyData();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("SystemUpdateID")) {
                        // nextText reads the element's text and moves to its end tag; the trim
                        // lets " 42 " parse as 42. A repeated element overwrites the earlier
                        // value.
                        data.setSystemUpdateId(Integer.parseInt(parser.nextText().trim()));
                    } else if (tag.equalsIgnoreCase("X_SystemUpdateID")) {
                        data.setXSystemUpdateId(Integer.parseInt(parser.nextText().trim()));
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
