package app.pin;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

/**
 * Interface to retrieve the stored PIN data.
 *
 */
public class PinStore {
    /**
     * The default interface to the datastore.
     */
    private SharedPreferences prefs;

    /**
     * Constructs a DataStore handle.
     */
    public PinStore(Context context) {
        // All pairing credentials live in one private preferences file, with keys made of the
        // device UUID and a suffix.
        this.prefs = context.getSharedPreferences("PinAuthentication", Context.MODE_PRIVATE);
    }

    /**
     * Gets the application ID from SharedPreferences for certain device UUID.
     *
     * @return  The current application ID.
     */
    public String getAppId(String uuid) {
        // A missing entry yields an empty string rather than null, which isValid treats as absent.
        return this.prefs.getString(uuid + "_PIN_APP_ID", "");
    }

    /**
     * Gets the keyword from SharedPreferences for certain  UUID.
     *
     * @return  The current keyword.
     */
    public String getKeyword(String uuid) {
        return this.prefs.getString(uuid + "_PIN_KEY_WORD", "");
    }

    /**
     * Check if there are stored credentials locally.
     *
     * @return  True or false depending on used stored PIN data existence.
     */
    public boolean isRegistered(String uuid) {
        // A null UUID would build keys starting with "null_", so it is rejected as having no PIN.
        if (uuid == null) return false;
        
        String appId  = this.getAppId(uuid);
        String keyword = this.getKeyword(uuid);

        return this.isValid(appId, keyword);
    }

    /**
     * Validates the credentials.
     *
     * Requires that the application ID and keyword not be null or empty.
     * @param  appId    The application ID.
     * @param  keyword  The keyword.
     *
     * @return  True or false depending on credential validity.
     */
    public boolean isValid(String appId, String keyword) {
        // Both values must be present and non-empty; a stored app ID without its keyword does not
        // count as paired.
        return (appId != null && keyword != null && !appId.isEmpty() && !keyword.isEmpty());
    }

    /**
     * Clears the application ID and keyword information.
     */
    public void clear(String uuid) {
        if (uuid == null) return;
        
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(uuid + "_PIN_APP_ID");
        editor.remove(uuid + "_PIN_KEY_WORD");
        // commit writes synchronously, so the removal is on disk before this method returns.
        editor.commit();
    }

    /**
     * Clears the stored application IDs and keywords of every device.
     */
    public void clearRegistrations() {
        this.prefs.edit().clear().commit();
    }

    /**
     * Resets the PIN authentication information on the DLNA manager.
     */
    public void endSession() {
        ElreliaRemoteApplication.getInstance().getDlnaManager().resetPinAuthenticateInformation();
    }

    /**
     * Stores the application ID for the given key.
     *
     * @param  appId  The application ID.
     */
    public void saveAppId(String uuid, String appId) {
        // Each value is committed separately, so an interruption between saveAppId and saveKeyword
        // can leave only one stored, which isRegistered then rejects.
        this.prefs.edit().putString(uuid + "_PIN_APP_ID", appId).commit();
    }

    /**
     * Stores the keyword for the given key.
     *
     * @param  keyword  The keyword.
     */
    public void saveKeyword(String uuid, String keyword) {
        this.prefs.edit().putString(uuid + "_PIN_KEY_WORD", keyword).commit();
    }
}
