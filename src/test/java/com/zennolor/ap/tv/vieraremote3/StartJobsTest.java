package com.zennolor.ap.tv.vieraremote3;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.pin.ConnectionManager;
import prefs.SettingsStore;

/**
 * The start jobs driven like a user from the launcher activity, against the TV stand-in: the
 * licence gate, the TV list (search, pick, PIN pairing, leaving without a TV) and the settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The living-room TV answers a pick with a PIN dialog while the bedroom TV connects on a tap;
     * ShadowDLNAConnect.uuid("living-room") and uuid("bedroom") give their uuids.
     */
    private static final String PAIRING_TV = "Living Room TV";  // NRC 4.0
    private static final String PLAIN_TV = "Bedroom TV";        // NRC 3.0

    /**
     * Runs before each test, so no screen reads settings through an earlier test's application.
     */
    @Before
    public void freshSettings() {
        // SettingsStore keeps its preferences in a static field: point it at this test's app.
        new SettingsStore(RuntimeEnvironment.getApplication());
    }

    /** Builds the screen that the given one started last, as the system would. */
    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a second call on the same
        // activity returns the start after it; peekNextStartedActivity only looks.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // setup() runs the screen through create, start and resume and makes it visible, so
            // its views can be clicked at once.
            return Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; worker threads answer in real time. */
    private static void waitFor(String what, Condition condition) {
        // The deadline is wall-clock time, because idle() only runs tasks already due on the main
        // looper and the answers come from other threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            // The condition is checked before the deadline, so one that already holds returns
            // without idling.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private interface Condition {
        boolean holds();
    }

    /** Taps the launcher icon and waits for the splash to open the next screen. */
    private static Activity launch() {
        // Each call builds a new splash, so calling launch() twice simulates two separate starts.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 2 s and runs the delayed tasks that come due,
        // including the splash's hand-off to the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash);
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensTheNextScreenOnlyOnReturn() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 700 ms in, the splash is still waiting: the test relies on its delay being longer than
        // this and at most 2 s.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        splash.pause().stop();
        // Even 2 s later nothing has started, because the hand-off does not fire while the splash
        // is stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());

        splash.restart().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the return the delay runs again and opens the welcome screen on a first start.
        assertEquals(WelcomeActivity.class, next(splash.get()).getClass());
        // Exactly one screen was started, so the timer from before the pause did not fire as well.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    /** From the welcome screen: opens the licence, reads it to its end and agrees. */
    private static Activity agree(Activity welcome) {
        welcome.findViewById(R.id.welcome_start).performClick();
        Activity eula = next(welcome);
        readToEnd(eula);
        View agree = eula.findViewById(R.id.agreement_tv_agree);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // Agreeing opens the TV list, which the callers use next.
        return next(eula);
    }

    /** Drags the licence text up until its end shows. */
    private static void readToEnd(Activity eula) {
        View scroll = eula.findViewById(R.id.scroll_view_agreement);
        long time = SystemClock.uptimeMillis();
        // Every event has the same time stamp; the finger goes down at y 250.
        scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 250, 0));
        // Moves up in 50-px steps to y -4950 and lifts at -5000, a 5250-px drag; dragging up
        // scrolls the text toward its end.
        for (int y = 250; y > -5000; y -= 50) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, -5000, 0));
        // Runs what the scroll posted to the main looper before the caller checks the agree
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TV list's row that shows the given name, once the search has listed it. */
    private static View row(Activity list, final String name) {
        final ListView rows = list.findViewById(R.id.list_area);
        // A one-element array, because the anonymous Condition can only capture effectively final
        // locals; holds() hands the row back through it.
        final View[] found = new View[1];
        waitFor(name + " in the TV list", new Condition() {
            @Override
            public boolean holds() {
                // A ListView only has children for the rows laid out on screen, so a name scrolled
                // out of view is not found.
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView text = rows.getChildAt(i).findViewById(R.id.txt_tv_name);
                    if (name.contentEquals(text.getText())) {
                        found[0] = rows.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * For starts that follow a worker thread's answer: peeks until a start is queued, then next()
     * takes it.
     */
    private static Activity awaitNextScreen(final Activity from) {
        waitFor("the next screen", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    /**
     * Loads the stored TV fresh on each call, so the result is what the app last saved.
     */
    private static String storedUuid() {
        ElreliaInformationData data = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
        return data.getUuid();
    }

    @Test
    public void firstStartPassesOnlyThroughTheLicence() {
        Activity welcome = launch();
        assertEquals(WelcomeActivity.class, welcome.getClass());

        welcome.findViewById(R.id.welcome_start).performClick();
        Activity eula = next(welcome);
        assertEquals(EulaAgreementActivity.class, eula.getClass());
        // Disagreeing leads back to the welcome screen.
        eula.findViewById(R.id.agreement_tv_disagree).performClick();
        welcome = next(eula);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // A new start still shows welcome, so disagreeing recorded nothing that skips the licence.
        assertEquals(WelcomeActivity.class, launch().getClass());

        welcome.findViewById(R.id.welcome_start).performClick();
        eula = next(welcome);
        TextView agree = eula.findViewById(R.id.agreement_tv_agree);
        // The agree button stays disabled until the text has been read to its end.
        assertFalse(agree.isEnabled());
        readToEnd(eula);
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertEquals(DeviceListActivity.class, next(eula).getClass());

        // Agreed once, the next start skips welcome and licence; with no TV stored it asks for one.
        assertEquals(DeviceListActivity.class, launch().getClass());
    }

    @Test
    public void pickedTvConnectsAndTheNextStartOpensTheMainScreen() {
        Activity list = agree(launch());
        row(list, PLAIN_TV).performClick();
        Activity main = awaitNextScreen(list);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(ShadowDLNAConnect.uuid("bedroom"), storedUuid());
        // A connection made from the list opens the main screen on its remote tab.
        assertEquals(MainActivity.TAB_REMOTE, ((MainActivity) main).getSelectedTabPosition());

        // With a TV stored, the next start skips the list and opens the main screen.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void storedTvAnswersTheStartsSearchAndIsReachedByItself() {
        // As an earlier run leaves the app: licence agreed, the living-room TV paired and stored, no session.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("KEY_IS_FIRST_START", true);
        StandInTv.startStack();
        StandInTv.pairAndConnect("living-room");
        // Ends the session but keeps the TV stored; clearing the commands lets the check below see
        // only what this start sends.
        StandInTv.disconnect();
        ShadowDLNAConnect.clearCommands();

        final Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        // The main screen connects to the stored TV by itself, so the test waits until the volume
        // keys show.
        waitFor("the volume keys", new Condition() {
            @Override
            public boolean holds() {
                View volumeUp = main.findViewById(R.id.img_up_volume);
                return volumeUp != null && volumeUp.isShown();
            }
        });
        assertEquals(ConnectionManager.ConnectState.CONNECT, ConnectionManager.getInstance().getConnectState());
        main.findViewById(R.id.img_up_volume).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_VOLUP-ONOFF", 5000));
        // Ends the session so the connection manager is not left connected for later tests.
        StandInTv.disconnect();
    }

    @Test
    public void pinPairingConnectsOnlyWithTheShownPin() {
        Activity list = agree(launch());
        row(list, PAIRING_TV).performClick();
        waitFor("the PIN dialog", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        String pin = ShadowDLNAConnect.lastPin();
        assertNotNull(pin);

        // Types a PIN that differs from the shown one: a shown 0000 gets 1111, any other PIN gets
        // 0000.
        enterPin(pin.equals("0000") ? "1111" : "0000");
        // enterPin waited for a new dialog, which here is the error message.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.input_pin_code_error_message),
                shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong PIN starts no screen and stores no TV.
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertEquals("", storedUuid());

        // the list ignores a tap within 500 ms (System.currentTimeMillis) of the last one
        try {
            // Sleeps in real time, since the list compares wall-clock times that idling the looper
            // does not advance.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        row(list, PAIRING_TV).performClick();
        waitFor("the second PIN dialog", new Condition() {
            @Override
            public boolean holds() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // Not the old error dialog and holding the PIN field, so the wait ends only on the
                // new PIN dialog.
                return latest != error && latest.isShowing() && latest.findViewById(R.id.input_pin_code) != null;
            }
        });
        enterPin(ShadowDLNAConnect.lastPin());
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.pin_authentication_success),
                shadowOf(success).getMessage().toString());
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success message moves on to the main screen with the living-room TV
        // stored.
        assertEquals(MainActivity.class, awaitNextScreen(list).getClass());
        assertEquals(ShadowDLNAConnect.uuid("living-room"), storedUuid());
    }

    @Test
    public void leavingWithoutATvOpensTheMainScreen() {
        Activity list = agree(launch());
        // Waits for the search to list a TV before leaving, so leaving happens after the search
        // has answered.
        row(list, PLAIN_TV);
        list.findViewById(R.id.txt_close).performClick();
        Activity main = next(list);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("", storedUuid());
        // The application records that the user chose to go on without a TV.
        assertTrue(ElreliaRemoteApplication.getInstance().isWithoutDevice());
    }

    /** Reaches the main screen without a TV and opens the settings page from the side menu. */
    private static MainActivity openSettings() {
        Activity list = agree(launch());
        row(list, PLAIN_TV);
        list.findViewById(R.id.txt_close).performClick();
        MainActivity main = (MainActivity) next(list);
        main.findViewById(R.id.btn_side_menu).performClick();
        ListView menu = main.findViewById(R.id.side_menu);
        // Position 1 of the side menu is the settings entry; position 0 opens the TV list, as
        // storedTvReconnectsFromTheSideMenusTvList uses it.
        menu.performItemClick(null, 1, 0);
        // Runs the posted work that switches the main screen to the settings page.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void settingsSwitchesAreStoredAndSoftwareInfoShowsTheLicence() {
        MainActivity main = openSettings();
        main.findViewById(R.id.tglBtn).performClick();
        main.findViewById(R.id.tglBtnPhoto).performClick();
        main.findViewById(R.id.tglBtnMusic).performClick();
        SettingsStore store = SettingsStore.getInstance(main);
        // Each switch was clicked once: background music, read with a default of true, is now off,
        // while automatic photo and auto music are now on.
        assertFalse(store.getBooleanOr("KEY_SAVE_SETTING_BACKGROUND_MUSIC_PLAYBACK", true));
        assertTrue(store.getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO"));
        assertTrue(store.getBoolean("KEY_SAVE_SETTING_AUTO_MUSIC"));

        main.findViewById(R.id.settings_software_info).performClick();
        Activity eula = next(main);
        assertEquals(EulaAgreementActivity.class, eula.getClass());
        // Opened from settings, the licence screen hides agree and disagree and only closes.
        assertEquals(View.GONE, eula.findViewById(R.id.agreement_tv_agree).getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.agreement_tv_disagree).getVisibility());
        eula.findViewById(R.id.txt_close).performClick();
        assertTrue(eula.isFinishing());
    }

    @Test
    public void tvPickedFromSettingsClosesTheSettingsPage() {
        MainActivity main = openSettings();
        main.findViewById(R.id.rlDeviceSelection).performClick();
        // Kept so the result can be handed back to this request below; next() then takes the
        // intent from the queue.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity list = next(main);
        row(list, PLAIN_TV).performClick();
        // The list finishes itself once the bedroom TV has connected.
        waitFor("the TV list to close", new Condition() {
            @Override
            public boolean holds() {
                return list.isFinishing();
            }
        });
        // Robolectric does not deliver activity results by itself, so the list's result code and
        // intent are given to the main screen here.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The returned result closes the settings page: the guide is hidden and the
        // device-selection row is gone from the view tree.
        assertEquals(View.GONE, main.findViewById(R.id.guide_container).getVisibility());
        assertNull(main.findViewById(R.id.rlDeviceSelection));
        assertEquals(ShadowDLNAConnect.uuid("bedroom"), storedUuid());
    }

    @Test
    public void tvGoneBeforePairingShowsTheTimedErrorAndConnectsNothing() {
        Activity list = agree(launch());
        View pairingTv = row(list, PAIRING_TV);
        ShadowDLNAConnect.lose(ShadowDLNAConnect.uuid("living-room"));
        pairingTv.performClick();
        waitFor("the error", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(list.getString(R.string.error_phrase),
                ((TextView) error.findViewById(R.id.text_err_dialog)).getText().toString());
        // The error dialog closes itself within 2 s of main-looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(error.isShowing());
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertEquals("", storedUuid());
    }

    @Test
    public void storedTvReconnectsFromTheSideMenusTvList() {
        Activity list = agree(launch());
        row(list, PLAIN_TV).performClick();
        MainActivity main = (MainActivity) awaitNextScreen(list);
        main.findViewById(R.id.btn_side_menu).performClick();
        ((ListView) main.findViewById(R.id.side_menu)).performItemClick(null, 0, 0);
        Intent request = shadowOf(main).peekNextStartedActivity();
        final Activity tvList = next(main);
        // The row for the already stored TV, which is enabled once the list has confirmed that TV;
        // the test waits for that before tapping.
        final View storedTv = tvList.findViewById(R.id.layout_info_device_selected);
        waitFor("the stored TV's row", new Condition() {
            @Override
            public boolean holds() {
                return storedTv.isEnabled();
            }
        });
        // Clears the commands so the check below sees only what the tap sent.
        ShadowDLNAConnect.clearCommands();
        storedTv.performClick();
        waitFor("the TV list to close", new Condition() {
            @Override
            public boolean holds() {
                return tvList.isFinishing();
            }
        });
        assertTrue(ShadowDLNAConnect.commands("searchone")
                .contains("searchone uuid:" + ShadowDLNAConnect.uuid("bedroom") + " -> 0"));
        // Hands the list's result back to the main screen, as in
        // tvPickedFromSettingsClosesTheSettingsPage, and the bedroom TV stays the stored TV.
        shadowOf(main).receiveResult(request, shadowOf(tvList).getResultCode(), shadowOf(tvList).getResultIntent());
        assertEquals(ShadowDLNAConnect.uuid("bedroom"), storedUuid());
    }
}
