/*
 * Hosts the in-app web browser and lets the user drag a bubble to push the current page URL to the
 * connected TV. The current URL is restored from SettingsStore in onCreate, kept up to date
 * through onPageUrlChanged and written back in onStop. A UrlSender exists only between onResume
 * and onPause. The bubble's charge and release callbacks disable the activity tabs during a drag
 * and send the URL when the release asks for it. Bookmark requests open a BookmarkFragment in the
 * bookmark container, and its onUrlSelected reply loads the chosen page and removes that fragment
 * again.
 */
package app.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.webbrowser.display.view.WebBrowserView;
import com.zennolor.ap.tv.view.bubble.BubbleView;

import app.sender.UrlSender;
import app.timer.DelayScheduler;
import elrelia.support.UrlUtils;
import prefs.SettingsStore;

public class WebBrowserFragment extends Fragment implements BubbleView.Callback, WebBrowserView.WebBrowserCallback, BookmarkFragment.BookmarkListener {

    private static final String TAG = "WebBrowserFragment";
    /**
     * Fallback page, used when no URL was saved by an earlier onStop.
     */
    private String currentUrl = "https://www.google.com";
    private WebBrowserView webView;

    /*views for status*/
    private View overlayView = null;
    /**
     * Both this and overlayView come from setViews and must be set before a release triggers a
     * send, since onReleaseState and the send callback use them without null checks.
     */
    private ProgressBar progressBar = null;

    public static WebBrowserFragment newInstance() {
        return new WebBrowserFragment();
    }

    private RelativeLayout browserLayout = null;
    private FrameLayout webLayer = null;

    /**
     * Optional; when null, the bookmark open and close notifications are skipped.
     */
    private DelayScheduler delayScheduler;

    private void removeLayoutListener() {
        browserLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Runs once on the first layout pass, removing itself first, and sizes the web layer to the
     * browser layout height minus the toolbar and touch area heights. For example, an 1800 px
     * layout with a 150 px toolbar and a 100 px touch area gives a 1550 px layer; the float result
     * is truncated to int.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            removeLayoutListener();
            // Skips resizing while the fragment is being removed.
            if (isRemoving()) return;
            ViewGroup.LayoutParams params = webLayer.getLayoutParams();
            Resources res = getResources();
            params.height = (int) (browserLayout.getHeight()
                    - res.getDimension(R.dimen.toolbar_height)
                    - res.getDimension(R.dimen.open_close_touch_area_height));
            webLayer.setLayoutParams(params);
        }
    };

    /**
     * Needs urlSender, which is non-null only while the fragment is resumed. The callback hides
     * the progress views again and, on success with the fragment still attached, shows the
     * controller.
     */
    private void sendUrl() {
        Log.d(TAG, "url sent");
        urlSender.send(new UrlSender.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                overlayView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                if (success && getActivity() != null) {
                    ((MainActivity) getActivity()).setControllerShown(true);
                }
            }
        }, currentUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_browser, container, false);
    }

    private BubbleView bubbleView;
    private UrlSender urlSender;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing stored value keeps the default URL.
        String storedUrl = SettingsStore.getInstance(getActivity()).getString("KEY_SAVE_WEB_URL");
        if (storedUrl != null && !storedUrl.equals("")) {
            currentUrl = storedUrl;
        }
    }

    public void setDelayScheduler(DelayScheduler delayScheduler) {
        this.delayScheduler = delayScheduler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            ((MainActivity) getActivity()).showControllerBoard(false, true);
        }
        ((TextView) view.findViewById(R.id.txt_title)).setText(R.string.LT_WEB_BROWSER);

        bubbleView = view.findViewById(R.id.bubble_view);
        // The TV image is scaled to the swipe dimensions, and the same sizes are passed on as the
        // bubble size.
        bubbleView.setBubbleImage(
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tv),
                getResources().getDimensionPixelSize(R.dimen.swipe_width_tv),
                getResources().getDimensionPixelSize(R.dimen.swipe_height_tv), false),
                getResources().getDimensionPixelSize(R.dimen.swipe_width_tv),
                getResources().getDimensionPixelSize(R.dimen.swipe_height_tv));
        bubbleView.setListener(this, true);

        webView = view.findViewById(R.id.web_browser_view);
        webView.setCallback(this);
        webView.loadUrl(currentUrl);

        // While the controller board is shown the touch is consumed, so it does not reach the
        // views beneath; otherwise the event passes on.
        view.findViewById(R.id.touch_barrier).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (((MainActivity)getActivity()).isControllerBoardShown()) {
                    return true;
                }
                return false;
            }
        });


        browserLayout = view.findViewById(R.id.browser_layout);
        // The web layer height can only be computed after the layout is measured, hence the global
        // layout listener; onDestroyView removes it again.
        browserLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        webLayer = view.findViewById(R.id.web_browser_layer);
    }

    @Override
    public void onPageUrlChanged(String url) {
        // Tracks navigation, so onStop saves the page actually shown and sendUrl sends it.
        currentUrl = url;
    }

    public void setViews(View overlayView, ProgressBar progressBar) {
        this.overlayView = overlayView;
        this.progressBar = progressBar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeWebView();
        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        // A fresh record is filled from stored preferences on each resume, so the browser flag and
        // TV UUID reflect the latest saved connection.
        ElreliaInformationData data = new ElreliaInformationData();
        application.getInfoLoader().loadInformation(data);
        // Bubble dragging is enabled only when the stored TV reports browser support; otherwise
        // the web view's touch listeners are cleared.
        if (data.isBrowser()) {
            webView.startBubbleDrag(bubbleView, ((MainActivity) getActivity()).getScreenSize());
        } else {
            webView.clearTouchListeners();
        }
        // Rebuilt on every resume for the current TV UUID and discarded in onPause.
        urlSender = new UrlSender(application.getDlnaManager(), data.getUuid());
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseWebView();
        // With the sender dropped, a send is possible only while the fragment is resumed.
        urlSender = null;
        if (bubbleView != null) {
            bubbleView.setBubbleVisible(false, false);
            // Pausing mid-drag would otherwise leave page input and the tabs disabled from the
            // charge state, since hiding the bubble here reports no release.
            webView.setPassTouchThrough(true);
            ((MainActivity) getActivity()).setTabsEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // Persists the page so the next onCreate can reopen it.
            SettingsStore.getInstance(getActivity()).putString("KEY_SAVE_WEB_URL", currentUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the one-shot layout listener in case the first layout never ran.
        removeLayoutListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bubbleView != null) {
            bubbleView.release();
        }
        bubbleView = null;
    }

    /**
     * The isCharging value is not read; every charge event disables the tabs until onReleaseState
     * or onPause enables them again.
     */
    @Override
    public void onChargeState(boolean isCharging) {
        ((MainActivity) getActivity()).setTabsEnabled(false);
    }

    /**
     * Page touch pass-through and the tabs are restored on every release. Only when shouldSend is
     * true is the URL sent and the progress bar and overlay shown, until the send callback hides
     * them.
     */
    @Override
    public void onReleaseState(boolean shouldSend) {
        webView.setPassTouchThrough(true);
        if (shouldSend) {
            sendUrl();
            progressBar.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) getActivity()).setTabsEnabled(true);
    }

    /**
     * Hides the soft keyboard from the window of the given view.
     */
    @Override
    public void onSearchDone(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private BookmarkFragment bookmarkFragment;

    /**
     * A new BookmarkFragment is created for each request, with this fragment as listener and the
     * page URL and subject as dialog prefill, and it replaces whatever occupies the bookmark
     * container. The controller board is hidden while the list is shown.
     */
    @Override
    public void onBookmarkRequested(String url, String subject) {
        bookmarkFragment = new BookmarkFragment();
        bookmarkFragment.setListener(this);
        bookmarkFragment.setInitialValues(url, subject);
        getFragmentManager().beginTransaction()
                .replace(R.id.bookmark_container, bookmarkFragment).commit();
        ((MainActivity)getActivity()).hideControllerBoard();

        if (delayScheduler != null) {
            // Uses the same 333 value that onUrlSelected passes to notifyClosed.
            delayScheduler.notifyOpened(333);
        }
    }

    /**
     * Called by BookmarkFragment. A null URL means the user backed out, so nothing is loaded, but
     * the fragment is still removed and the controller board shown again.
     */
    @Override
    public void onUrlSelected(String url) {
        if (url != null) {
            String fixedUrl = UrlUtils.addScheme(url);
            webView.loadUrl(fixedUrl);
        }
        if (bookmarkFragment != null) {
            getFragmentManager().beginTransaction().remove(bookmarkFragment).commit();
        }
        ((MainActivity)getActivity()).showControllerBoard(false,true);

        if (delayScheduler != null) {
            delayScheduler.notifyClosed(333);
        }
    }
}
