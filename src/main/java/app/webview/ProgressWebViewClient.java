package app.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows a progress bar while a page loads: from onPageStarted until onPageFinished or an error.
 * A WebViewClient is told no percentage, so the bar is indeterminate.
 */
public class ProgressWebViewClient extends WebViewClient {
    private ProgressBar progressBar;

    /**
     * Null is allowed and shows no progress.
     */
    public void setProgressBar(ProgressBar progressBar) {
        // Swapping the bar mid-load leaves the old bar as it was; only the new one follows later
        // page events.
        this.progressBar = progressBar;
    }

    private void showProgress(boolean show) {
        if (progressBar != null) {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showProgress(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        showProgress(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // An error hides the bar too, so a failed load cannot leave it showing.
        showProgress(false);
    }
}
