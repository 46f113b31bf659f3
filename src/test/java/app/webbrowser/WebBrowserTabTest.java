/*
 * Exercises the main screen's web-browser tab against the shadowed TVs: typed and restored
 * addresses, dragging the page bubble onto a TV, and tab state after leaving mid-drag. It also
 * covers bookmarks that survive restarts and JavaScript confirm dialogs. openBrowserTab builds
 * MainActivity, selects the browser tab and fires the page-load callbacks the web view client
 * expects. restart destroys that activity and opens a new one, so anything checked after it must
 * have been stored. connect saves a TV through the info loader before the screen is built, and
 * that TV decides whether a page can be sent.
 */
package app.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;
import com.zennolor.ap.tv.view.bubble.ShadowBitmapSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.pin.DeviceConnector2;
import prefs.SettingsStore;

/**
 * The main screen's web-browser tab: addresses, sending the page to the TV stand-in with the
 * bubble, bookmarks, and page dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
public class WebBrowserTabTest {

    /**
     * Holds the current MainActivity's lifecycle so that restart and the mid-drag test can pause,
     * stop or destroy it. Each openBrowserTab replaces it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // SettingsStore keeps its preferences in a static field: point it at this test's app.
        new SettingsStore(RuntimeEnvironment.getApplication());
        // The bubble's charge and cast sounds: Robolectric's media player plays any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The TV connected last time, as the TV list stores it after a connection. */
    private static void connect(String tvFolder) {
        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        // findDevice returns the TV's state for the uuid, and save stores it through the info
        // loader. A main screen built afterwards therefore sees this TV as the one connected last.
        app.getInfoLoader().save(new DeviceConnector2().findDevice(ShadowDLNAConnect.uuid(tvFolder)));
    }

    /** Starts the main screen and selects its web-browser tab. */
    private MainActivity openBrowserTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(MainActivity.TAB_WEB_BROWSER).select();
        idle();
        WebView page = activity.findViewById(R.id.web_browser);
        // The page engine's part: each load reports started and finished to the web view client.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        return activity;
    }

    /** Leaves the app and starts it again, as after a restart. */
    private MainActivity restart() {
        // The old activity is fully destroyed before a new one is built, so addresses and
        // bookmarks seen afterwards can only come from storage.
        controller.pause().stop().destroy();
        return openBrowserTab();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLoaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_browser)).getLastLoadedUrl();
    }

    private static void typeAddress(MainActivity activity, String address) {
        EditText box = activity.findViewById(R.id.edit_txt_browser_search_box);
        box.requestFocus();
        box.setText(address);
        // IME_ACTION_GO submits the box as the keyboard's Go key would. The idle then lets the
        // load run.
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    @Test
    public void typedAddressLoadsWithSchemeAndReopensAfterRestart() {
        MainActivity activity = openBrowserTab();
        typeAddress(activity, "example.com/news");
        assertEquals("http://example.com/news", lastLoaded(activity));
        typeAddress(activity, "https://example.org/");
        assertEquals("https://example.org/", lastLoaded(activity));

        // After the restart, the last loaded address (not the first) is the one reopened.
        activity = restart();
        assertEquals("https://example.org/", lastLoaded(activity));
    }

    /** A long press on the page shows the bubble; the finger then drags it up onto the TV. */
    private static void dragPageToTv(MainActivity activity) throws InterruptedException {
        View page = activity.findViewById(R.id.web_browser);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 420, 0));
        // The page engine reports the long press to the page's long-click listener, if any.
        View.OnLongClickListener longPress = shadowOf(page).getOnLongClickListener();
        if (longPress != null) {
            longPress.onLongClick(page);
        }
        // Moves in 20-pixel steps from y 400 up to y 20, twenty moves in all, then lifts the
        // finger at y 20.
        for (int y = 400; y >= 20; y -= 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 20, 0));
    }

    @Test
    public void bubbleDraggedToTvSendsThePage() throws InterruptedException {
        connect("living-room");
        MainActivity activity = openBrowserTab();
        typeAddress(activity, "example.com/recipe");

        dragPageToTv(activity);
        // The bubble must be showing once the drag ends, because the living-room TV is the
        // connected one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble_view).getVisibility());
        // The bubble flies to the TV on its render thread, then the page is sent in the background.
        String sent = null;
        // Polls up to 100 times. Each pass idles the main looper, then waits up to 100 for a
        // command starting with "url ". The loop stops as soon as one arrives.
        for (int i = 0; i < 100 && sent == null; i++) {
            idle();
            sent = ShadowDLNAConnect.awaitCommand("url ", 100);
        }
        assertEquals("url http://example.com/recipe", sent);
        idle();
        // Once the page has been sent, the bubble is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bubble_view).getVisibility());
    }

    @Test
    public void tabsWorkAgainAfterLeavingTheAppMidDrag() {
        connect("living-room");
        MainActivity activity = openBrowserTab();
        View page = activity.findViewById(R.id.web_browser);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 420, 0));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        // The tab strip's first child holds one view per tab, and TAB_REMOTE indexes the remote
        // tab's view within it.
        View remoteTab = ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tab_layout)).getChildAt(0))
                .getChildAt(MainActivity.TAB_REMOTE);
        // The long press alone, with no ACTION_UP, leaves the remote tab disabled. Pausing and
        // resuming must enable it again.
        assertFalse(remoteTab.isEnabled());

        controller.pause().resume();
        assertTrue(remoteTab.isEnabled());
    }

    @Test
    public void noBubbleOnTvWithoutBrowser() throws InterruptedException {
        // The bedroom TV is expected to lack a browser: the drag leaves no bubble showing and logs
        // no url command.
        connect("bedroom");
        MainActivity activity = openBrowserTab();

        dragPageToTv(activity);
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bubble_view).getVisibility());
        assertEquals(0, ShadowDLNAConnect.commands("url").size());
    }

    private static RecyclerView openBookmarks(MainActivity activity) {
        activity.findViewById(R.id.btn_browser_bookmark).performClick();
        idle();
        return activity.findViewById(R.id.recycler_view_bookmark);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their shown name, and only children currently laid out are
            // searched. null means no row matched.
            if (name.equals(((TextView) row.findViewById(R.id.txt_bookmark_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void bookmarkAddedIsKeptOpensAndIsDeleted() {
        MainActivity activity = openBrowserTab();
        RecyclerView list = openBookmarks(activity);
        activity.findViewById(R.id.add_bookmark).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt_add_bookmark_name)).setText("News");
        ((EditText) dialog.findViewById(R.id.edit_txt_add_bookmark_url)).setText("news.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity = restart();
        list = openBookmarks(activity);
        row(list, "News").performClick();
        idle();
        assertEquals("http://news.example.com", lastLoaded(activity));

        list = openBookmarks(activity);
        // In edit mode the row is clicked and then delete. The restart that follows checks that
        // the removal was stored.
        activity.findViewById(R.id.edit_bookmark).performClick();
        idle();
        row(list, "News").performClick();
        activity.findViewById(R.id.delete_bookmark).performClick();
        idle();
        activity = restart();
        list = openBookmarks(activity);
        assertEquals(null, row(list, "News"));
    }

    @Test
    public void pageConfirmShowsDialogAndCancelAnswersThePage() {
        MainActivity activity = openBrowserTab();
        WebView page = activity.findViewById(R.id.web_browser);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // The JsResult's handler does nothing. The shadow records whether it was confirmed or
        // cancelled.
        JsResult result = new JsResult(r -> { });

        // onJsConfirm returning true means the client shows its own dialog and will answer result
        // itself.
        assertTrue(chrome.onJsConfirm(page, "http://example.com", "Leave this page?", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave this page?", shadowOf(dialog).getMessage().toString());
        // The negative button must cancel the page's confirm, which wasCancelled then reports.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(result).wasCancelled());
    }
}
