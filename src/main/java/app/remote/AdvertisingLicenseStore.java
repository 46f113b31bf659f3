/*
 * Keeps two SharedPreferences files: one holds the accepted EULA version, the other holds the
 * advertising id last sent for each key. isEulaUpdated() compares the resource version with the
 * stored one, which defaults to 1. After saveEulaVersion() the check stays false until the
 * resource number rises. Sent ids live under key + "_SENT_ADVERTISEMENT_ID"; a null key is ignored
 * when writing and reads as "".
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class AdvertisingLicenseStore {
    private Context context;
    private SharedPreferences licensePrefs = null;
    private SharedPreferences sentPrefs = null;

    public AdvertisingLicenseStore(Context context) {
        this.context = context;
        this.licensePrefs = context.getSharedPreferences("AdvertisementLicense", 0);
        this.sentPrefs = context.getSharedPreferences("IsSendAdId", 0);
    }

    public void clearSentAdId(String key) {
        if (key == null) {
            return;
        }
        this.sentPrefs.edit().remove(key + "_SENT_ADVERTISEMENT_ID").commit();
    }

    public void clearSentIds() {
        this.sentPrefs.edit().clear().commit();
    }

    public int getEulaVersion() {
        return this.licensePrefs.getInt("EULA_VERSION", 1);
    }

    public String getSentAdId(String key) {
        if (key == null) {
            return "";
        }
        return this.sentPrefs.getString(key + "_SENT_ADVERTISEMENT_ID", "");
    }

    public boolean isEulaUpdated() {
        return this.context.getResources().getInteger(R.integer.eula_version) > getEulaVersion();
    }

    public void markAdIdSent(String key, String adId) {
        if (key == null || adId == null) {
            return;
        }
        // commit() writes synchronously, so the value is stored before this returns.
        this.sentPrefs.edit().putString(key + "_SENT_ADVERTISEMENT_ID", adId).commit();
    }

    public void saveEulaVersion() {
        this.licensePrefs.edit().putInt("EULA_VERSION", this.context.getResources().getInteger(R.integer.eula_version)).commit();
    }
}
