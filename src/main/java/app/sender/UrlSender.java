package app.sender;

import android.os.AsyncTask;

import app.dlna.control.DlnaManager;

/**
 * Sends a page URL to the browser of one TV. The TV's control address is resolved once here; each
 * send runs on an AsyncTask and reports back through a callback on the main thread.
 */
public class UrlSender {

    /**
     * Static, so a running task keeps no reference to the sender that started it, only the manager
     * and callback it was handed.
     */
    private DlnaManager api;
    private String url;

    public UrlSender(DlnaManager api, String uuid) {
        this.api = api;
        // Null when the TV is unknown; every send then reports failure.
        this.url = api.getControlUrl(uuid);
    }

    /**
     * Opens pageUrl in the TV's browser; the callback is told whether the TV accepted it.
     */
    public void send(ResultCallback callback, String pageUrl) {
        SendTask task = new SendTask(this.api, callback);
        // The address travels as params[0] and the page as params[1].
        task.execute(new String[]{this.url, pageUrl});
    }

    private static class SendTask extends AsyncTask<String, Void, Boolean> {
        private DlnaManager api;
        private ResultCallback callback;

        private SendTask(DlnaManager api, ResultCallback callback) {
            this.api = api;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A missing control address or page ends the task with false without reaching the
            // manager, so the callback still hears of the failure.
            if (params[0] == null || params[1] == null) {
                return false;
            }
            return this.api.sendBrowserUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null callback is allowed; the result is then dropped.
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
