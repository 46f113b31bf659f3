/*
 * Shows a title-less error dialog with an error icon and an optional message, then closes it after
 * a delay and notifies a listener. show() dismisses any earlier dialog, builds a new one from the
 * err_dialog layout, and posts MSG_DISMISS with the given delay. A delay of zero or less falls
 * back to timeoutMillis. dismiss() also cancels that pending message, so a manual close never
 * reaches onDismissed; only the timed path calls the listener. The Handler uses its no-argument
 * constructor, so it binds to the constructing thread's Looper.
 */
package app.remote;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class ErrorDialog {
    private static int MSG_DISMISS;
    public static int styleId;
    /**
     * defaultTimeout is copied into timeoutMillis at construction, so changing it affects only
     * dialogs created afterwards.
     */
    public static int defaultTimeout = 2000;
    private Context context = null;
    private Dialog dialog = null;
    private LayoutInflater inflater = null;
    private String message = null;
    private int timeoutMillis = defaultTimeout;
    private Listener listener = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == ErrorDialog.MSG_DISMISS) {
                ErrorDialog.this.dismiss();
                if (ErrorDialog.this.listener != null) {
                    ErrorDialog.this.listener.onDismissed();
                }
            }
        }
    };

    public interface Listener {
        void onDismissed();
    }

    /**
     * A null context leaves inflater null, which makes every show() return false.
     */
    public ErrorDialog(Context context) {
        this.context = context;
        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public void dismiss() {
        // A pending timed dismissal is dropped, so it can neither fire the listener afterwards nor
        // close a dialog shown later.
        this.handler.removeMessages(MSG_DISMISS);
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The type argument is never read. Example: show(0, 0) and show(0, -5) both close after
     * timeoutMillis, 2000 ms by default, while show(0, 3000) closes after 3000 ms.
     */
    public boolean show(int type, int durationMillis) {
        if (this.context == null || this.inflater == null) {
            return false;
        }
        // Each call dismisses an earlier dialog still showing, then builds a new one and replaces
        // the field.
        dismiss();
        this.dialog = new Dialog(this.context);
        View content = this.inflater.inflate(R.layout.err_dialog, null);
        ((ImageView) content.findViewById(R.id.image_err_dialog)).setImageResource(R.drawable.image_common_common_error);
        if (this.message != null) {
            TextView textView = (TextView) content.findViewById(R.id.text_err_dialog);
            textView.setText(this.message);
            // The text view is revealed only when a message was set.
            textView.setVisibility(View.VISIBLE);
        }
        // Android requires the window feature before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(content);
        this.dialog.show();
        if (durationMillis <= 0) {
            durationMillis = this.timeoutMillis;
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(MSG_DISMISS, 0, 0, null), durationMillis);
        return true;
    }
}
