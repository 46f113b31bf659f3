package ui.applauncher;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.media2.RemoteState;
import app.pin.DeviceConnector2;

/**
 * The app launcher opened from the main screen's side menu, driven like a user against the TV
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherFragmentTest {

    /**
     * Index of the app launcher entry in the side menu's list; openLauncher clicks this position,
     * so a reordered menu would click a different entry.
     */
    private static final int APP_LAUNCHER_ROW = 3;

    private ElreliaRemoteApplication app;
    private MainActivity activity;

    @Before
    public void startStack() {
        app = StandInTv.startStack();
    }

    @Test
    public void listShowsTheTvsAppsAndARunningAppLaunchesAndCloses() {
        ListView list = openLauncher("living-room");
        assertEquals("Video Player Running|TV Guide Stopped|Puzzle Installable|", rows(list));

        tap(list, 0);
        // The TV must record a launch of video.player that succeeded (result 0); awaitCommand
        // waits in real time because the command can come from another thread.
        assertNotNull(ShadowDLNAConnect.awaitCommand("launch vod video.player -> 0", 5000));
        waitFor(() -> guide().getVisibility() == View.GONE);
        // A launch closes the launcher: the guide container is hidden and the list view has left
        // the activity.
        assertNull(activity.findViewById(android.R.id.list));
    }

    @Test
    public void installableAppInstallsAndAFailedInstallShowsTheErrorThenBackCloses() {
        ListView list = openLauncher("living-room");
        tap(list, 2);
        assertNotNull(ShadowDLNAConnect.awaitCommand("install game puzzle.game -> ok", 5000));
        // Runs pending main-thread work so the install result is handled before the dialog and
        // visibility checks.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, guide().getVisibility());

        // the row still offers the install; the TV has it now and refuses
        tap(list, 2);
        assertNotNull(ShadowDLNAConnect.awaitCommand("install game puzzle.game -> error", 5000));
        awaitError(R.string.applauncher_install_app_error);
        // A failed install must not be followed by any launch command.
        assertTrue(ShadowDLNAConnect.commands("launch").isEmpty());

        // A full back press, down then up, closes the launcher without finishing MainActivity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, guide().getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyListShowsTheErrorAndTheCloseTextCloses() {
        ListView list = openLauncher("bedroom");
        assertNotNull(ShadowDLNAConnect.awaitCommand("apps", 5000));
        // The bedroom TV's app list gives no rows, so the launcher shows the list error and never
        // sets an adapter.
        awaitError(R.string.applauncher_get_applist_error);
        assertNull(list.getAdapter());

        // The close text hides the launcher and removes its list from the activity.
        activity.findViewById(R.id.txt_close).performClick();
        idle();
        assertEquals(View.GONE, guide().getVisibility());
        assertNull(activity.findViewById(android.R.id.list));
    }

    @Test
    public void closingBeforeTheEmptyListArrivesShowsNoErrorAndKeepsTheScreen() {
        // Holds the launcher's AsyncTask work in a paused executor, so the app list request runs
        // only at tv.runAll(), after the close below.
        PausedExecutorService tv = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tv);
        openLauncher("bedroom");
        activity.findViewById(R.id.txt_close).performClick();
        idle();

        // The late answer must show no error dialog and must not finish the activity.
        tv.runAll();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    /** Stores the TV in this data folder, opens the main screen and its app launcher row. */
    private ListView openLauncher(String folder) {
        RemoteState state = new DeviceConnector2().findDeviceByUuid(ShadowDLNAConnect.uuid(folder));
        assertNotNull(state);
        app.getInfoLoader().save(state);
        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the commands sent while the activity started, so awaitCommand and commands() in
        // the tests see only launcher traffic.
        ShadowDLNAConnect.clearCommands();
        activity.findViewById(R.id.btn_side_menu).performClick();
        ((ListView) activity.findViewById(R.id.side_menu)).performItemClick(null, APP_LAUNCHER_ROW, 0);
        // Runs the side menu click's main-thread work so the launcher is shown before the checks.
        idle();
        assertEquals(View.VISIBLE, guide().getVisibility());
        assertEquals(activity.getString(R.string.sidemenu_category_function_app_launcher),
                ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // The list may still have no adapter here; rows and tap wait for it.
        return activity.findViewById(android.R.id.list);
    }

    /** The rows' texts, "name state|" each, once the TV's list has arrived. */
    private static String rows(ListView list) {
        // Waits for the adapter that the launcher sets once the TV's list arrives; populateItems
        // then lays the rows out so getChildAt returns them. For example, apps A (Running) and B
        // (Stopped) give "A Running|B Stopped|".
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.append(((TextView) row.findViewById(R.id.txt_app_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txt_app_state)).getText()).append('|');
        }
        return texts.toString();
    }

    private static void tap(ListView list, int position) {
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // The position doubles as the child index, so the list is expected to be unscrolled, with
        // row 0 as its first child.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private void awaitError(int message) {
        // Waits for a dialog that is showing, not just created, then compares its error text with
        // the given string resource.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message),
                ((TextView) dialog.findViewById(R.id.text_err_dialog)).getText().toString());
    }

    /**
     * The launcher's container: VISIBLE while the launcher is open and GONE once it has closed, as
     * the tests check.
     */
    private View guide() {
        return activity.findViewById(R.id.guide_container);
    }
}
