/*
 * A WebChromeClient that shows page-requested fullscreen views, such as video, inside a
 * caller-supplied FrameLayout. It answers JavaScript alert and confirm with non-cancelable dialogs
 * and supplies a ProgressBar while video loads. onShowCustomView and onHideCustomView share
 * customView and customViewCallback: show attaches the view and stores both, and hide detaches the
 * view and reports back through the stored callback. Call setFullscreenContainer before any view
 * is shown; without a container, attach and detach do nothing, yet the view is still tracked as
 * shown.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class CustomWebChromeClient extends WebChromeClient {
    private View loadingProgressView;
    private FrameLayout fullscreenContainer;
    /**
     * Stored by onShowCustomView and invoked by onHideCustomView to tell the WebView that the view
     * has closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a fullscreen view is shown; hasCustomView reports this state.
     */
    private View customView;
    private Activity activity;
    private Context context;

    public CustomWebChromeClient(Context context) {
        this.context = context;
    }

    /**
     * Hides the container after removing the view so the content underneath is visible again.
     */
    private void detachCustomView(View view) {
        if (this.fullscreenContainer == null) {
            return;
        }
        this.fullscreenContainer.removeView(view);
        this.fullscreenContainer.setVisibility(View.GONE);
    }

    private void attachCustomView(View view) {
        if (this.fullscreenContainer == null) {
            return;
        }
        this.fullscreenContainer.addView(view);
        this.fullscreenContainer.setVisibility(View.VISIBLE);
    }

    public boolean hasCustomView() {
        if (this.customView != null) {
            return true;
        }
        return false;
    }

    /**
     * Passing null clears the container, so later attach and detach calls become no-ops.
     */
    public void setFullscreenContainer(FrameLayout container) {
        this.fullscreenContainer = container;
        if (this.fullscreenContainer != null) {
            // Consume all touches so they do not reach the views underneath
            fullscreenContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Created on first request and reused after that.
        if (this.loadingProgressView == null) {
            this.loadingProgressView = new ProgressBar(this.context);
        }
        return this.loadingProgressView;
    }

    @Override
    public void onHideCustomView() {
        if (this.customView == null) {
            return;
        }
        // The view is detached and the field cleared before the callback runs, so a new show
        // request made from the callback is not rejected as a duplicate.
        detachCustomView(customView);
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Non-cancelable, so the dialog closes only through its button and the page's JsResult is
        // always answered; returning true tells the WebView the app handled the alert.
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context).setMessage(message);
        messageBuilder.setCancelable(false);
        messageBuilder.setPositiveButton(context.getString(R.string.sc_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        messageBuilder.show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context).setMessage(message);
        messageBuilder.setCancelable(false);
        messageBuilder.setPositiveButton(context.getString(R.string.sc_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // Cancelling the JsResult makes the page's confirm() return false.
        messageBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        messageBuilder.show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Without an activity there is no window to show progress on.
        if (activity == null) {
            return;
        }

        // WebView reports progress from 0 to 100, while the window progress feature takes 0 to
        // 10000; for example, 45 becomes 4500.
        activity.getWindow()
                .setFeatureInt(Window.FEATURE_PROGRESS,
                        newProgress * 100);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one fullscreen view is kept at a time: a second request is closed at once through
        // its own callback, and the current view stays.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        attachCustomView(view);
        this.customView = view;
        this.customViewCallback = callback;
    }
}
