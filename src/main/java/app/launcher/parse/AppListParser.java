package app.launcher.parse;

import android.util.Xml;

import com.zennolor.ap.tv.vieraremote3.applauncher.model.AppLauncherData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the TV's app list: one "app" element per application, with the attributes "name",
 * "type", "package" and "state" (INSTALLABLE, RUNNING, STOP; anything else is UNKNOWN).
 */
public class AppListParser {

    /**
     * @return the applications, or null when there is no list or it cannot be parsed
     */
    public static ArrayList<AppLauncherData> parseApps(String xml) {
        if (xml == null) {
            return null;
        }
        // A list with no "app" element gives an empty list, not null.
        ArrayList<AppLauncherData> apps = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the "app" tag counts, and case matters. Other elements are skipped, and
                    // "app" elements found at any depth are taken.
                    if (parser.getName().equals("app")) {
                        AppLauncherData app = new AppLauncherData();
                        // A missing attribute sets null.
                        app.setName(parser.getAttributeValue(null, "name"));
                        app.setTypeName(parser.getAttributeValue(null, "type"));
                        app.setPackageName(parser.getAttributeValue(null, "package"));
                        // The state must match a constant name exactly, case included. Otherwise
                        // the state a new AppLauncherData starts with is kept.
                        for (AppLauncherData.State value : AppLauncherData.State.values()) {
                            if (value.name().equals(parser.getAttributeValue(null, "state"))) {
                                app.setState(value);
                            }
                        }
                        apps.add(app);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Apps read before the error are dropped with the list.
            return null;
        }
        return apps;
    }
}
