/*
 * Fetches a byte array for a location on a background thread and hands it to a callback. The
 * constructor resolves the location to a control URL once through DlnaManager, and each fetch call
 * starts a new FetchTask whose doInBackground passes that URL to receiveHybridcast.
 */
package app.fetch;

import android.os.AsyncTask;

import app.dlna.control.DlnaManager;

public class BytesFetcher {

    private DlnaManager api;

    private String resolvedUrl;

    public BytesFetcher(DlnaManager api, String location) {
        this.api = api;
        resolvedUrl = api.getControlUrl(location);
    }

    public void fetch(BytesCallback callback) {
        // With no resolved URL or no callback the call returns silently, and no callback is ever
        // invoked.
        if (resolvedUrl == null || callback == null) return;

        new FetchTask(api, callback).execute(resolvedUrl);
    }

    private static class FetchTask extends AsyncTask<String, Void, byte[]> {

        private DlnaManager api;
        private BytesCallback callback;

        private FetchTask(DlnaManager api, BytesCallback callback) {
            this.api = api;
            this.callback = callback;
        }

        @Override
        public byte[] doInBackground(String... params) {
            String url = params[0];
            return api.receiveHybridcast(url);
        }

        @Override
        public void onPostExecute(byte[] result) {
            // The callback receives whatever receiveHybridcast returned, null included, on the main
            // thread.
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    public interface BytesCallback {

        void onResult(byte[] bytes);
    }
}
