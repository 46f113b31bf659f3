/*
 * Flattens an XML string into a map from element name to text. The name of the last start tag is
 * kept as the current key, each text event seen while a key is set stores that text under it, and
 * an end tag clears the key, so text between a closing tag and the next opening tag is never
 * stored.
 */
package elrelia.support;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;

public class XmlMapParser {

    private static final String TAG = "XmlMapParser";

    public static HashMap<String, String> parseToMap(String xml) {
        // The same map is returned in every case: empty for null or empty input, and partly filled
        // after a parse error.
        HashMap<String, String> currentDataMap = new HashMap<>();

        if (xml == null || xml.isEmpty()) {
            Logger.logWtf(TAG, "parse: Input xml is null or empty.");
            return currentDataMap;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces processed, getName gives the local name, so "<s:Body>" is keyed as
            // "Body".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            String key = null;
            String value;

            int eventType = XmlPullParser.START_DOCUMENT;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.TEXT: {
                        value = xpp.getText();
                        if (key != null) {
                            // A later element with the same name overwrites the earlier entry, so
                            // <a>1</a><a>2</a> maps "a" to "2". A parent's key can hold
                            // whitespace: "<r>\n <a>x</a></r>" stores "\n " under "r".
                            currentDataMap.put(key, value);
                        }
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        key = xpp.getName();
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        key = null;
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are logged, and the entries stored before the failure are still returned.
            Logger.logError(TAG, "parse: XmlPullParserException ", e);
        } catch (IOException e) {
            Logger.logError(TAG, "parse: IOException ", e);
        }
        return currentDataMap;
    }
}
