/*
 * Singleton wd that stores the appSettingsJson string in app state when a JSON object has
 * isSuccessful true; the result is always a future of null.
 */
package ads.view;

import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.ne;
import com.google.android.gms.internal.ads.wd;

import org.json.JSONException;
import org.json.JSONObject;

final class SettingsParser implements wd {
    static final wd instance= new SettingsParser();

    private SettingsParser() {
    }

    public final ne a( Object obj) throws JSONException {
        JSONObject json = ( JSONObject )obj;
        // A missing or false isSuccessful skips storing; a true flag without appSettingsJson makes
        // getString throw JSONException.
        if ( json.optBoolean( "isSuccessful", false)) {
			AdServices.appState().v().d(json.getString("appSettingsJson"));
        }
        return be.m(null);
    }
}
