/*
 * Compound browser view that inflates a web view, an address box and back, refresh, bookmark and
 * clear buttons from one layout, and reports to an optional WebBrowserCallback. Pressing Go loads
 * the typed address. When a page starts, loadingPage is set, the box shows the new URL and the URL
 * is reported; when it finishes, the flag is cleared and focus moves to the page. loadingPage
 * decides whether losing focus restores the box to the current URL. After startBubbleDrag, page
 * touches also go to a BubbleView, a long press shows a snapshot in it and later touches are
 * consumed; clearTouchListeners removes these listeners.
 */
package com.zennolor.ap.tv.vieraremote3.webbrowser.display.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.bubble.BubbleView;
import com.zennolor.ap.tv.view.webview.TVRWebView;

import app.webview.ProgressWebViewClient;
import elrelia.support.UrlUtils;

public class WebBrowserView extends RelativeLayout implements View.OnClickListener {
    /**
     * Factor applied to the touch origin before it is passed to the bubble: an origin of (400,
     * 200) becomes (60, 30) after int truncation.
     */
    private static float BITMAP_SCALE = 0.15f;
    /**
     * Same object as this, kept so the long-click listener can pass the outer view to captureView.
     */
    private WebBrowserView thisView;
    private WebBrowserCallback callback;
    private TVRWebView webView;
    private EditText searchBox;
    private ImageView clearButton;
    /**
     * While true, the touch listener returns false, so the web view still scrolls and takes
     * clicks; a long press sets it to false and later touches are consumed.
     */
    private boolean passTouchThrough = true;
    /**
     * Set from onPageStarted until onPageFinished; while set, losing focus leaves the address box
     * text as it is.
     */
    private boolean loadingPage = false;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, read by the long-click listener to place the
     * bubble.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;

    public WebBrowserView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_web_browser, this, true);
        this.thisView = this;

        this.searchBox = (EditText) this.findViewById(R.id.edit_txt_browser_search_box);
        this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // addScheme is applied so input typed without a scheme can still be loaded;
                    // onSearchDone follows the load request.
                    String url = UrlUtils.addScheme(v.getText().toString());
                    WebBrowserView.this.loadUrl(url);
                    WebBrowserView.this.notifyCallback(v);
                    return true;
                }
                // Other editor actions fall through to the default handling.
                return false;
            }
        });
        this.searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor at the end. The clear button shows only if the box holds
                    // text at the moment focus arrives; it is not updated as the text changes.
                    WebBrowserView.this.searchBox.setSelection(WebBrowserView.this.searchBox.getText().length());
                    if (WebBrowserView.this.searchBox.getText().toString().isEmpty()) {
                        WebBrowserView.this.clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        WebBrowserView.this.clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // During a load the box already holds the new URL from onPageStarted, so only
                    // an idle or finished page resets user edits to getUrl().
                    if (!WebBrowserView.this.loadingPage) {
                        WebBrowserView.this.searchBox.setText(WebBrowserView.this.webView.getUrl());
                    }
                    WebBrowserView.this.clearButton.setVisibility(View.INVISIBLE);
                    WebBrowserView.this.notifyCallback(v);
                }
            }
        });
        this.clearButton = (ImageView) this.findViewById(R.id.img_clear_search_box);
        this.clearButton.setOnClickListener(this);
        View backButton = this.findViewById(R.id.btn_web_browser_back);
        backButton.setOnClickListener(this);
        View refreshButton = this.findViewById(R.id.btn_browser_refresh);
        refreshButton.setOnClickListener(this);
        View bookmarkButton = this.findViewById(R.id.btn_browser_bookmark);
        bookmarkButton.setOnClickListener(this);


        this.webView = (TVRWebView) this.findViewById(R.id.web_browser);
        ProgressWebViewClient webClient = new ProgressWebViewClient() {
            @Override
            public void onPageFinished(WebView browserWebView, String url) {
                super.onPageFinished(browserWebView, url);
                // The flag is cleared before focus moves, so if the address box still has focus,
                // requestFocus below triggers its focus-loss branch with loadingPage false, which
                // fills the box with the final URL and fires onSearchDone.
                WebBrowserView.this.loadingPage = false;
                WebBrowserView.this.searchBox.setSelection(WebBrowserView.this.searchBox.getText().length());
                WebBrowserView.this.webView.requestFocus(FOCUS_DOWN);
            }

            @Override
            public void onPageStarted (WebView browserWebView, String url, Bitmap favicon){
                super.onPageStarted(browserWebView, url, favicon);
                WebBrowserView.this.loadingPage = true;
                // Shows the URL being loaded even while the user is editing the box.
                WebBrowserView.this.searchBox.setText(url);
                if (WebBrowserView.this.callback!=null) {
                    WebBrowserView.this.callback.onPageUrlChanged(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Moves focus to the page after an error as well, as onPageFinished does.
                WebBrowserView.this.webView.requestFocus(FOCUS_DOWN);
            }
        };
        webClient.setProgressBar((ProgressBar) findViewById(R.id.browser_progress));


        this.webView.setWebViewClient(webClient);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    private void notifyCallback(View v) {
        if (this.callback != null) this.callback.onSearchDone(v);
    }

    public Bitmap captureView(View view) {
        view.buildDrawingCache();
        // The copy keeps the pixels after destroyDrawingCache frees the cache, and it is
        // immutable.
        Bitmap bmp = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();
        return bmp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_web_browser_back:
                // Does nothing when there is no history.
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                break;
            case R.id.btn_browser_refresh:
                this.webView.reload();
                break;
            case R.id.btn_browser_bookmark:
                // Sends the page's current URL and title; without a callback the tap is ignored.
                if (this.callback != null)
                    this.callback.onBookmarkRequested(this.webView.getUrl(), this.webView.getTitle());
                break;
            case R.id.img_clear_search_box:
                this.searchBox.setText("");
                break;
            default:
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public void setPassTouchThrough(boolean enable) {
        this.passTouchThrough = enable;
    }

    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * Forwards to WebView.onPause; resumeWebView undoes it.
     */
    public void pauseWebView() {
        webView.onPause();
    }

    public void setCallback(WebBrowserCallback callback) {
        this.callback = callback;
    }

    public void clearTouchListeners() {
        // Removes what startBubbleDrag installed; passTouchThrough keeps its last value.
        this.webView.setOnLongClickListener(null);
        this.webView.setOnTouchListener(null);
    }

    public void resumeWebView() {
        webView.onResume();
    }

    /**
     * Installs the listeners that show a snapshot of this view as a draggable bubble.
     */
    public void startBubbleDrag(final BubbleView bubble, final Point touchOrigin) {
        // Long clicking initiates the drag with showing the bubble
        this.webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bitmap bitmap = captureView(thisView);
                // From here on the touch listener consumes events, so the web view stops scrolling
                // while the bubble is dragged.
                setPassTouchThrough(false);
                bubble.setShowImage(bitmap, (int) (touchOrigin.x * BITMAP_SCALE), (int) (touchOrigin.y * BITMAP_SCALE));
                // Uses the coordinates the touch listener stored on ACTION_DOWN for this same
                // press.
                bubble.moveBubble(touchDownX, touchDownY);
                bubble.setBubbleVisible(true, true);
                return true;
            }
        });
        this.webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event, including the moves after the long press, goes to the bubble before
                // the pass-through decision.
                bubble.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getRawX();
                    // The stored Y is shifted up by BubbleView.touchOffset.
                    touchDownY = event.getRawY() - BubbleView.touchOffset;
                }

                return !passTouchThrough;
            }
        });
    }

    /**
     * onPageUrlChanged fires when a load starts, onSearchDone after Go or when the address box
     * loses focus, and onBookmarkRequested from the bookmark button.
     */
    public interface WebBrowserCallback {
        void onPageUrlChanged(String url);

        void onSearchDone(View v);

        void onBookmarkRequested(String url, String title);
    }
}
