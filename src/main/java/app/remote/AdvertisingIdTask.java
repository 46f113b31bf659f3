/*
 * Looks up the device's advertising id through Google Play services off the main thread, then
 * hands the result to a callback in onPostExecute on the main thread. The real id is passed on
 * only when limit-ad-tracking is off.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, String, String> {
    private Context context;
    private Callback callback = null;
    private String defaultId = "00000000-0000-0000-0000-000000000000";

    public interface Callback {
        void onResult(String advertisingId);
    }

    public AdvertisingIdTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // getAdvertisingIdInfo blocks, which is why it runs in doInBackground.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // With limit-ad-tracking on, the fixed defaultId is returned instead of the id.
            if (!info.isLimitAdTrackingEnabled()) {
                return info.getId();
            }
            return this.defaultId;
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // Missing, repairable or unreachable Play services give a null result, and the
            // callback still receives it.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
