package thumbnail;

import android.util.Xml;

import com.zennolor.ap.tv.vieraremote3.swipeshare.model.KindItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.Logger;

/**
 * Holds the video-service kinds of the connected TV; cleared when the TV changes.
 */
public class KindRepository {
    private static final String TAG = KindRepository.class.getSimpleName();

    private static KindRepository instance = new KindRepository();

    private List<KindItem> kindItems = new ArrayList<>();

    public static KindRepository getInstance() {
        return instance;
    }

    public synchronized List<KindItem> getKindItems() {
        // A copy, so callers can neither change the held list nor see it change under a later
        // load.
        return new ArrayList<>(kindItems);
    }

    public synchronized void clear() {
        kindItems.clear();
    }

    /**
     * Takes the kinds of the TV's supported-contents answer: one "kind" element each, with the
     * attributes "name", "mediaKindId" and "searchEnable" ("1" when its list can be searched).
     * A null or unreadable answer leaves no kinds.
     */
    public synchronized void load(String xml) {
        // Cleared first, so a null answer leaves no kinds. On a parse error, the kinds read before
        // it stay.
        kindItems.clear();
        if (xml == null) {
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Every "kind" start tag counts, at any depth. A missing attribute gives a null
                // name or id.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("kind")) {
                    kindItems.add(new KindItem(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "mediaKindId"),
                            "1".equals(parser.getAttributeValue(null, "searchEnable"))));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.logError(TAG, "load: unreadable supported contents", e);
        }
    }
}
