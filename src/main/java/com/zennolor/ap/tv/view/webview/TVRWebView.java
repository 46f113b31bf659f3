/*
 * WebView subclass that sets JavaScript, zoom, viewport and storage options once at construction
 * and hands fullscreen custom views to a CustomWebChromeClient. Both constructors run
 * initSettings, so chromeClient exists before hideCustomView or setFullScreenLayout use it.
 */
package com.zennolor.ap.tv.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.webview.CustomWebChromeClient;

public class TVRWebView extends WebView {
  private CustomWebChromeClient chromeClient = null;

  public TVRWebView(Context context) {
    this(context, null);
  }

  public TVRWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initSettings();
  }

  private void initSettings() {
    WebSettings settings = getSettings();
    // DOM storage is on for page scripts, while file and content URL access stay off.
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);

    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
    settings.setDisplayZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setDomStorageEnabled(true);

    settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false);

    // Removes any Java object exposed to page scripts under this name.
    removeJavascriptInterface("searchBoxJavaBridge_");

    chromeClient = new CustomWebChromeClient(getContext());
    setWebChromeClient(chromeClient);
  }

  public void hideCustomView() {

    if (chromeClient.hasCustomView()) {
      chromeClient.onHideCustomView();
    }
  }

  @Override
  public void destroy() {
    // The chromeClient field keeps its reference, so hideCustomView still finds a non-null client
    // after destroy.
    setWebChromeClient(null);
    super.destroy();
  }

  public void setFullScreenLayout(FrameLayout fullScreenLayout) {

    chromeClient.setFullscreenContainer(fullScreenLayout);
  }
}
