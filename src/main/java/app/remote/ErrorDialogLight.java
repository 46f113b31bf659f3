/*
 * Displays a title-less error dialog built from the err_dialog_light layout with an error icon and
 * optional message, and closes it on a timer. show() closes any earlier dialog, then posts
 * MSG_DISMISS to a Handler bound to the constructing thread's Looper, using timeoutMillis when the
 * given delay is zero or less. When the message arrives, the dialog closes and the listener runs.
 * Calling dismiss() yourself removes the pending message, so the listener is told only about timed
 * closes.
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

public class ErrorDialogLight {
    private static int MSG_DISMISS;
    public static int styleId;
    /**
     * timeoutMillis copies this at construction, so a later change applies only to new instances.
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
            if (message.what == ErrorDialogLight.MSG_DISMISS) {
                ErrorDialogLight.this.dismiss();
                if (ErrorDialogLight.this.listener != null) {
                    ErrorDialogLight.this.listener.onDismissed();
                }
            }
        }
    };

    public interface Listener {
        void onDismissed();
    }

    /**
     * Without a context there is no inflater, and show() then returns false every time.
     */
    public ErrorDialogLight(Context context) {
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
     * The type is ignored. For example, show(1, 0) closes after 2000 ms by default, while show(1,
     * 500) closes after 500 ms.
     */
    public boolean show(int type, int durationMillis) {
        if (this.context == null || this.inflater == null) {
            return false;
        }
        // An earlier dialog still showing is dismissed before show() replaces the dialog field.
        dismiss();
        this.dialog = new Dialog(this.context);
        View content = this.inflater.inflate(R.layout.err_dialog_light, null);
        ((ImageView) content.findViewById(R.id.image_err_dialog)).setImageResource(R.drawable.image_common_common_error);
        if (this.message != null) {
            TextView textView = (TextView) content.findViewById(R.id.text_err_dialog);
            textView.setText(this.message);
            // The text view is revealed only when a message is set.
            textView.setVisibility(View.VISIBLE);
        }
        // The window feature must precede setContentView.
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
