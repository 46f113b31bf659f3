package app.controlboard;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.connect;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.pin.ConnectionManager;
import app.pin.DeviceConnector2;

/**
 * The main screen's controller board and the keyboard overlay, driven like a user against the TV
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlBoardTest {

    /**
     * Returned by StandInTv.startStack; openMainScreen uses it to store a TV without connecting to
     * it.
     */
    private ElreliaRemoteApplication app;
    /**
     * Kept so a test can pause, stop and destroy one activity before opening a second.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Looked up by openMainScreen in the controller_board_container.
     */
    private ControlBoardFragment board;

    @Before
    public void startStack() {
        app = StandInTv.startStack();
    }

    @After
    public void disconnect() {
        // Runs after every test, whether it passed or failed.
        StandInTv.disconnect();
    }

    @Test
    public void boardExpandsByTapAndDragAndCollapsesByBackKey() {
        openMainScreen("bedroom", true);
        assertTrue(activity.findViewById(R.id.layout_base).isShown());
        // the grip that a user taps shows
        assertTrue(activity.findViewById(R.id.btn_collapse_expand_ctrl_board).isShown());
        // The collapsed offset is taken before expanding, so the collapse after the back key can
        // be checked against the same value; the 1f tolerance absorbs float rounding.
        float collapsedY = activity.computeBoardOffset();
        View base = activity.findViewById(R.id.layout_base);
        assertEquals(collapsedY, base.getY(), 1f);
        assertFalse(board.isExpanded());

        expand();
        // Expanded, the board sits padding_small from the top, and the touch pad becomes visible.
        assertEquals(activity.getResources().getDimension(R.dimen.padding_small), base.getY(), 1f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.touch_pad).getVisibility());

        // Both the down and up events are sent; the later isFinishing check shows that back only
        // collapsed the board and did not close the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Gives the collapse slide 1.5 s of looper time.
        settle(1500);
        assertFalse(board.isExpanded());
        assertEquals(collapsedY, base.getY(), 1f);
        assertEquals(View.GONE, activity.findViewById(R.id.touch_pad).getVisibility());
        assertFalse(activity.isFinishing());

        // drag the grip up by more than 40 px and let go
        touch(base, MotionEvent.ACTION_DOWN, 10);
        // The y values are in base's own coordinates, so down at 10 and up at -60 is a 70 px
        // upward drag.
        touch(base, MotionEvent.ACTION_MOVE, -60);
        touch(base, MotionEvent.ACTION_UP, -60);
        settle(1000);
        assertTrue(board.isExpanded());
        assertEquals(activity.getResources().getDimension(R.dimen.padding_small), base.getY(), 1f);
    }

    @Test
    public void holdingAnArrowSendsOnRepeatsAndOffOnRelease() throws Exception {
        openMainScreen("bedroom", true);
        expand();
        View up = activity.findViewById(R.id.simple_arrow_up);

        touch(up, MotionEvent.ACTION_DOWN, 5);
        // awaitCommand waits up to 5 s for the first ON before the hold starts.
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_UP-ON", 5000));
        // Real time passes while the finger stays down, so repeated ONs can pile up.
        Thread.sleep(1000);
        touch(up, MotionEvent.ACTION_UP, 5);
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_UP-OFF", 5000));

        List<String> keys = ShadowDLNAConnect.commands("key");
        // At least three commands means the first ON, at least one repeat and the final OFF; the
        // list is the failure message.
        assertTrue(keys.toString(), keys.size() >= 3);
        // Every command but the last must be the repeated ON.
        for (String key : keys.subList(0, keys.size() - 1)) {
            assertEquals("key NRC_UP-ON", key);
        }
        assertEquals("key NRC_UP-OFF", keys.get(keys.size() - 1));
    }

    @Test
    public void anArrowHeldAtTheScreenEdgeStopsWhenTheSideMenuTakesTheTouch() throws Exception {
        openMainScreen("bedroom", true);
        expand();
        View left = activity.findViewById(R.id.simple_arrow_left);
        // The touches go to the decor view at the arrow's window position, 5 px in from its left,
        // so the side menu's edge sees them as well as the arrow does.
        int[] at = new int[2];
        left.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();

        // the side menu's edge (DrawerLayout) peeks after a moment and cancels the arrow's touch
        touchAt(window, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 20);
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_LEFT-ON", 5000));
        // Half a second of looper time lets the side menu's edge peek.
        settle(500);
        touchAt(window, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 20);
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_LEFT-OFF", 5000));
        // The count after the OFF must not grow over the following second, which shows the repeats
        // stopped.
        int sent = ShadowDLNAConnect.commands("key").size();
        Thread.sleep(1000);
        assertEquals(sent, ShadowDLNAConnect.commands("key").size());
    }

    @Test
    public void anArrowHeldByTwoFingersStopsWhenTheLastLifts() {
        openMainScreen("bedroom", true);
        expand();
        View up = activity.findViewById(R.id.simple_arrow_up);

        touchPointers(up, MotionEvent.ACTION_DOWN, 0);
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_UP-ON", 5000));
        // The second finger (index 1) goes down, with its index shifted into the action.
        touchPointers(up, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1);
        // Pointer index 0 lifts; this event still carries both ids, so the arrow must keep
        // holding.
        touchPointers(up, MotionEvent.ACTION_POINTER_UP, 0, 1);
        // The last finger, id 1, lifts, and the OFF must follow.
        touchPointers(up, MotionEvent.ACTION_UP, 1);
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_UP-OFF", 5000));
    }

    @Test
    public void okReturnAndColourKeysSendTheirCommands() {
        openMainScreen("bedroom", true);
        expand();

        activity.findViewById(R.id.simple_ok).performClick();
        // A click sends one ONOFF command, not an ON and OFF pair.
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_ENTER-ONOFF", 5000));
        activity.findViewById(R.id.img_btn_return).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_RETURN-ONOFF", 5000));
        activity.findViewById(R.id.img_ctrl_board_btn_red).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_RED-ONOFF", 5000));
    }

    @Test
    public void powerWakesTheDisconnectedTvAndSendsThePowerKeyWhenConnected() {
        // the stored 4.0 TV (Wake-on-LAN) is not connected
        openMainScreen("living-room", false);
        expand();
        // The TV was only stored, not connected, so the state is DISCONNECT.
        assertEquals(ConnectionManager.ConnectState.DISCONNECT, ConnectionManager.getInstance().getConnectState());
        View power = activity.findViewById(R.id.img_btn_power);
        assertEquals(View.VISIBLE, power.getVisibility());
        power.performClick();
        // The wake-up is read at once with commands rather than awaited; no key may go to the
        // unconnected TV.
        assertEquals("wol a0b1c2d3e401 -> 0", ShadowDLNAConnect.commands("wol").get(0));
        assertTrue(ShadowDLNAConnect.commands("key").isEmpty());

        // The first activity is torn down before the connected screen opens.
        controller.pause().stop().destroy();
        openMainScreen("bedroom", true);
        expand();
        activity.findViewById(R.id.img_btn_power).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_POWER-ONOFF", 5000));
    }

    @Test
    public void keyboardSendsTypedTextAndNothingForAnEmptyText() {
        openMainScreen("bedroom", true);
        ((ListView) activity.findViewById(R.id.side_menu)).performItemClick(null, 2, 0);
        idle();
        EditText text = (EditText) activity.findViewById(R.id.keyboard_edittext);
        assertNotNull(text);

        text.setText("news tonight");
        activity.findViewById(R.id.keyboard_button_send).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("string news tonight", 5000));

        text.setText("");
        activity.findViewById(R.id.keyboard_button_send).performClick();
        View guide = activity.findViewById(R.id.guide_container);
        guide.findViewById(R.id.img_ctrl_board_btn_green).performClick();
        // keys and texts go out in order, so once the green key is there the empty text would be too
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_GREEN-ONOFF", 5000));
        // Only the earlier text went out, so the empty send added nothing.
        assertEquals(1, ShadowDLNAConnect.commands("string").size());

        // Closing hides the guide and takes the edit text out of the view tree.
        activity.findViewById(R.id.txt_close).performClick();
        idle();
        assertEquals(View.GONE, guide.getVisibility());
        assertNull(activity.findViewById(R.id.keyboard_edittext));
    }

    /** Stores (and, if asked, connects to) the TV in this data folder, then opens the main screen. */
    private void openMainScreen(String folder, boolean connect) {
        if (connect) {
            connect(folder);
        } else {
            // Builds the device from the folder's uuid and saves it through the info loader, with
            // no connection.
            app.getInfoLoader().save(new DeviceConnector2().findDevice(ShadowDLNAConnect.uuid(folder)));
        }
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the board shows on the swipe-share tab (the remote tab has its own keys and hides it)
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
        board = (ControlBoardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.controller_board_container);
        // Clears commands sent while opening, so tests see only their own.
        ShadowDLNAConnect.clearCommands();
    }

    /** Taps the board's grip arrow and waits for the slide. */
    private void expand() {
        View grip = activity.findViewById(R.id.btn_collapse_expand_ctrl_board);
        // Down and up at the same spot is a tap on the grip.
        touch(grip, MotionEvent.ACTION_DOWN, 5);
        touch(grip, MotionEvent.ACTION_UP, 5);
        settle(1000);
        assertTrue(board.isExpanded());
    }

    private void touch(View view, int action, float y) {
        touchAt(view, action, 5, y);
    }

    private void touchAt(View view, int action, float x, float y) {
        // Keeps each event 20 ms after the previous one.
        SystemClock.sleep(20);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One event carrying the given pointers, all at (5, 5) in the view. */
    private static void touchPointers(View view, int action, int... ids) {
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 5;
            at[i].y = 5;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count is ids.length; meta state 0, x and y precision 1, device, edge flags,
        // source and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void settle(long millis) {
        // Moves the main looper's clock by millis and runs the tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
