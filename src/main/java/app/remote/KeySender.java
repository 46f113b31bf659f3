package app.remote;

import android.os.AsyncTask;

import app.dlna.control.DlnaManager;

/**
 * Sends remote keys and text to one TV. Like the other DlnaManager wrappers it resolves the TV's
 * control address once at construction; if that yields null, every later send does nothing.
 * Each send runs on an AsyncTask, in order, so a caller on the UI or a repeat thread never blocks.
 */
public class KeySender {

    private DlnaManager api;
    private String url;

    public KeySender(DlnaManager api, String uuid) {
        this.api = api;
        // Resolved once. If the TV's address changes, a new KeySender is needed.
        this.url = api.getControlUrl(uuid);
    }

    /**
     * Sends one remote key, e.g. "NRC_ENTER-ONOFF".
     */
    public void sendKey(String key) {
        // A null key is dropped without notice.
        if (url == null || key == null) return;
        // execute runs the tasks one after another, so keys arrive in the order they were sent.
        new SendTask(api, false).execute(url, key);
    }

    /**
     * Sends a text string to the TV's input field; an empty text sends nothing.
     */
    public void sendString(String text) {
        if (url == null || text == null || text.isEmpty()) return;
        new SendTask(api, true).execute(url, text);
    }

    private static class SendTask extends AsyncTask<String, Void, Void> {
        private DlnaManager api;
        private boolean text;

        private SendTask(DlnaManager api, boolean text) {
            this.api = api;
            this.text = text;
        }

        @Override
        protected Void doInBackground(String... params) {
            if (text) {
                // params[0] is the control URL, and params[1] is the text or the key.
                api.sendNrcString(params[0], params[1]);
            } else {
                api.sendRemoteControlKey(params[0], params[1]);
            }
            return null;
        }
    }
}
