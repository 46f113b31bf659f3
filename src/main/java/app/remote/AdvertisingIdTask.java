package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches the advertising ID off the main thread and delivers it to the callback on the main
 * thread.
 */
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
            d2.a_2.a_3 info = d2.a_2.b(this.context);
            // When b() is true the fixed defaultId is returned instead of info.a().
            if (!info.b()) {
                return info.a();
            }
            return this.defaultId;
        } catch (IOException | n2.c_2 e) {
            // The callback receives null on failure, so callers must handle a null result.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
