/*
 * Drives the connection stack end to end through the shadowed native DLNA layer: searching and
 * connecting with DeviceConnector2, PIN pairing with PinPairing, connecting with DeviceConnector,
 * and TV events that arrive as callbacks. Each test starts the stack in startStack and disconnects
 * in disconnect. Most tests see what reached the TV through ShadowDLNAConnect's command log, with
 * entries such as "key ..." or "session ... -> code". The shared listener records search results
 * and connection results into lists, which the private connect helper clears and reads.
 * ConnectionManager, NotifyDispatcher and DLNACallbackManager are reached through getInstance, so
 * their state is shared between tests.
 */
package app.pin;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.awaitPinDialog;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.enterPin;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.widget.EditText;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmc.DmrTransportNotifyData;
import com.zennolor.ap.tv.vieraremote3.jni.DLNACallbackManager;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dlna.control.DlnaManager;
import app.dlna.control.DlnaResponse;
import app.media2.NotifyDispatcher;
import app.media2.PlaybackCommand;
import app.media2.PlaybackState;
import app.media2.RemoteState;
import app.media2.ScreenEvent;

/**
 * Finding, pairing with and connecting to a TV, and the TV's events, against the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TvConnectionTest {

    private ElreliaRemoteApplication app;
    /**
     * Filled from onConnectionChanged in call order. connect clears it before each attempt and
     * reads entry 0 as that attempt's result.
     */
    private final List<Boolean> connectResults = new ArrayList<>();
    private final List<ArrayList<RemoteState>> searches = new ArrayList<>();
    private final DeviceConnector2.DeviceListener listener = new DeviceConnector2.DeviceListener() {
        @Override
        public void onDevicesFound(ArrayList<RemoteState> devices) {
            // Guarded by the list's own lock, which the waitFor condition in
            // connectsToTvFoundBySearchAndStoresIt also takes. This keeps the add and the
            // emptiness check from interleaving.
            synchronized (searches) {
                searches.add(devices);
            }
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            connectResults.add(connected);
        }
    };

    @Before
    public void startStack() {
        app = StandInTv.startStack();
    }

    @After
    public void disconnect() {
        StandInTv.disconnect();
    }

    @Test
    public void connectsToTvFoundBySearchAndStoresIt() {
        DeviceConnector2 connector = new DeviceConnector2(listener);
        connector.startPolling();
        waitFor(() -> { synchronized (searches) { return !searches.isEmpty(); } });
        // Only the first search is read. The shadowed TVs answer with two devices, with the
        // bedroom TV listed first.
        ArrayList<RemoteState> found = searches.get(0);
        assertEquals(2, found.size());
        RemoteState bedroom = found.get(0);
        assertEquals("Bedroom TV", bedroom.getFriendlyName());

        connector.connectDevice(bedroom);
        waitFor(() -> !connectResults.isEmpty());

        assertEquals(true, connectResults.get(0));
        assertEquals(ConnectionManager.ConnectState.CONNECT, ConnectionManager.getInstance().getConnectState());
        ElreliaInformationData stored = new ElreliaInformationData();
        app.getInfoLoader().load(stored);
        // The connection is saved through the info loader, so loading into a fresh object must
        // give back the bedroom TV's uuid and name.
        assertEquals(ShadowDLNAConnect.uuid("bedroom"), stored.getUuid());
        assertEquals("Bedroom TV", stored.getFriendlyName());
        // Connecting subscribes to NRC events. The shadow logs the subscription with its event URL
        // and the result it returned.
        assertTrue(ShadowDLNAConnect.commands().contains(
                "subscribe nrc http://127.0.0.1:55001/nrc/event_0 -> 0"));
    }

    @Test
    public void pinPairingRejectsWrongPinThenAcceptsShownOneAndConnects() {
        String uuid = ShadowDLNAConnect.uuid("living-room");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger result = new AtomicInteger(-1);
        PinPairing pairing = new PinPairing(activity, (code, extra) -> result.set(code));
        pairing.setDeviceUuid(uuid);

        pairing.beginPairing();
        awaitPinDialog();
        // Picks a PIN that differs from the shown one: if the last PIN is 1111 it enters 2222,
        // otherwise 1111. This makes the first attempt always fail.
        enterPin("1111".equals(ShadowDLNAConnect.lastPin()) ? "2222" : "1111");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_pin_code_error_message), shadowOf(error).getMessage().toString());
        // Dismissing the error dialog ends this attempt. The callback then holds 1 and no
        // credentials are stored for the uuid.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, result.get());
        assertFalse(app.getPinStore().isRegistered(uuid));

        pairing.beginPairing();
        awaitPinDialog();
        // The second attempt enters the PIN the TV displayed, so pairing succeeds, the callback
        // holds 0 and credentials are stored.
        enterPin(ShadowDLNAConnect.lastPin());
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pin_authentication_success), shadowOf(success).getMessage().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, result.get());
        assertTrue(app.getPinStore().isRegistered(uuid));

        assertTrue(connect("living-room"));
        // The session command carries the stored app id. Its first log entry therefore shows that
        // the paired credentials were the ones used to connect.
        assertEquals("session " + app.getPinStore().getAppId(uuid) + " -> 0",
                ShadowDLNAConnect.commands("session").get(0));
    }

    @Test
    public void pinRequestsLeaveTheMainThreadFreeWhileTheTvIsSlow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinPairing pairing = new PinPairing(activity, (code, extra) -> { });
        pairing.setDeviceUuid(ShadowDLNAConnect.uuid("living-room"));

        // waitsForBusyTv returns false when the step finished while the TV thread still held
        // ShadowDLNAConnect's lock. That means beginPairing did not block the main thread on that
        // lock.
        assertFalse(waitsForBusyTv(() -> { pairing.beginPairing(); idle(); }));
        awaitPinDialog();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.input_pin_code)).setText(ShadowDLNAConnect.lastPin());
        assertFalse(waitsForBusyTv(() -> pinDialog.findViewById(R.id.pin_authenticate_button).performClick()));
        // Authentication completes after the call returns, so the test waits until a different
        // dialog has become the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != pinDialog);
        assertEquals(app.getString(R.string.pin_authentication_success),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void connectorStillConnectsAfterAStepThrew() {
        DeviceConnector connector = new DeviceConnector();
        List<Boolean> results = new ArrayList<>();
        connector.setListener(new DeviceConnector.DeviceConnectionListener() {
            @Override
            public void onDisconnectDevice(boolean isSuccess) {
            }

            @Override
            public void onConnectDevice(boolean isSuccess) {
                results.add(isSuccess);
            }
        });
        // reconnect(null) is expected to throw NullPointerException. The rest of the test checks
        // that the connector still works afterwards.
        try {
            connector.reconnect(null);
            fail();
        } catch (NullPointerException expected) {
        }

        connector.connect(ShadowDLNAConnect.uuid("bedroom"));

        // Exactly one result is expected: the failed reconnect must report nothing, and the later
        // connect reports true once.
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void credentialsTheTvDoesNotKnowAreWipedAndConnectFails() {
        String uuid = ShadowDLNAConnect.uuid("living-room");
        // Stores an app id and keyword that the TV does not know. Connecting must then fail, leave
        // the state DISCONNECT and remove the stored pair.
        app.getPinStore().saveAppId(uuid, "app-forgotten");
        app.getPinStore().saveKeyword(uuid, "0123456789abcdef");

        assertFalse(connect("living-room"));

        assertEquals(ConnectionManager.ConnectState.DISCONNECT, ConnectionManager.getInstance().getConnectState());
        assertFalse(app.getPinStore().isRegistered(uuid));
        // The session attempt with the stored app id is logged together with the result code the
        // shadowed TV returned.
        assertTrue(ShadowDLNAConnect.commands().contains("session app-forgotten -> 606"));
    }

    @Test
    public void keyAndTextSentThroughDlnaManagerReachTheTv() {
        DlnaManager manager = app.getDlnaManager();
        String url = manager.getControlUrl(ShadowDLNAConnect.uuid("bedroom"));

        // sendRemoteControlKey returns an int, and any value of 0 or above is taken as success
        // here.
        assertTrue(manager.sendRemoteControlKey(url, "NRC_VOLUP-ONOFF") >= 0);
        manager.sendNrcString(url, "news tonight");

        // The command log is filtered by prefix. The first "key" and "string" entries show exactly
        // what was sent.
        assertEquals("key NRC_VOLUP-ONOFF", ShadowDLNAConnect.commands("key").get(0));
        assertEquals("string news tonight", ShadowDLNAConnect.commands("string").get(0));
    }

    @Test
    public void byeByeFromConnectedTvDisconnects() {
        assertTrue(connect("bedroom"));

        // byebye announces that the connected TV is leaving. The stack must then drop to
        // DISCONNECT, unsubscribe NRC and set the stored screen type to DISCONNECT.
        ShadowDLNAConnect.byebye(ShadowDLNAConnect.uuid("bedroom"));
        waitFor(() -> ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.DISCONNECT);

        assertTrue(ShadowDLNAConnect.commands().contains("unsubscribe nrc"));
        waitFor(() -> NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType() == ScreenEvent.DISCONNECT);
    }

    @Test
    public void nrcEventUpdatesTheTvState() {
        assertTrue(connect("bedroom"));
        // Waits for the SCREEN_ON state that connecting sets, so the listener added next hears
        // only the power-off event.
        waitFor(() -> NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType() == ScreenEvent.SCREEN_ON);
        List<ScreenEvent> heard = new ArrayList<>();
        NotifyDispatcher.NrcListener nrcListener = data -> heard.add(data.getScreenType());
        NotifyDispatcher.getInstance().addNrcListener(nrcListener);

        ShadowDLNAConnect.setPower(ShadowDLNAConnect.uuid("bedroom"), false);
        idle();
        NotifyDispatcher.getInstance().removeNrcListener(nrcListener);

        assertEquals(ScreenEvent.SCREEN_OFF, NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType());
        // A single power change must produce exactly one NRC delivery.
        assertEquals(1, heard.size());
    }

    @Test
    public void listenersMayRemoveThemselvesWhileAResultIsDelivered() {
        // code 7 is this test's own; the stack's start sends other codes meanwhile
        DLNACallbackManager callbacks = DLNACallbackManager.getInstance();
        DlnaManager manager = app.getDlnaManager();
        List<String> heard = new ArrayList<>();
        // On each of the two channels, a listener that removes itself on code 7 is registered
        // ahead of a recording one. If removing during delivery broke the iteration, the later
        // listener would miss code 7.
        callbacks.addCallbackListener(new DLNACallbackManager.CallbackListener() {
            @Override
            public boolean onDLNACmdCallback(int cmdId, DlnaResponse result) {
                if (cmdId == 7) {
                    callbacks.removeCallbackListener(this);
                }
                return false;
            }
        });
        DLNACallbackManager.CallbackListener next = (cmdId, result) -> {
            heard.add("callback " + cmdId);
            return false;
        };
        callbacks.addCallbackListener(next);
        manager.addListener(new DlnaManager.DlnaListener() {
            @Override
            public void onResponse(int code, DlnaResponse response) {
                if (code == 7) {
                    manager.removeListener(this);
                }
            }
        });
        DlnaManager.DlnaListener after = (code, response) -> heard.add("manager " + code);
        manager.addListener(after);

        callbacks.publishCallback(7, null);
        idle();
        callbacks.removeCallbackListener(next);
        manager.removeListener(after);

        // containsAll is used rather than equality, because codes from the stack's start may also
        // have been recorded.
        assertTrue(heard.containsAll(Arrays.asList("manager 7", "callback 7")));
    }

    @Test
    public void transportStateComesBackFromAParcel() {
        DmrTransportNotifyData data = new DmrTransportNotifyData();
        DmrTransportNotifyData.PlaySpeed speed = new DmrTransportNotifyData.PlaySpeed();
        speed.value = "2";
        data.setControlPlaySpeeds(new ArrayList<>(Collections.singletonList(speed)));
        data.setControlTypes(new ArrayList<>(Arrays.asList(PlaybackCommand.PLAY, PlaybackCommand.STOP)));
        data.setTransportState(PlaybackState.PLAYING);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 so that createFromParcel reads from the start of
        // what writeToParcel wrote.
        parcel.setDataPosition(0);

        DmrTransportNotifyData copy = DmrTransportNotifyData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(PlaybackState.PLAYING, copy.getTransportState());
        assertEquals("2", copy.getControlPlaySpeeds().get(0).value);
        // Control types are compared as lists, so both the entries and their order (PLAY, then
        // STOP) must survive the round trip.
        assertEquals(data.getControlTypes(), copy.getControlTypes());
    }

    /** Runs the step while the TV stand-in, which answers under its class lock, is busy for 2 s; true if it waited. */
    private static boolean waitsForBusyTv(Runnable step) throws InterruptedException {
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch stepDone = new CountDownLatch(1);
        AtomicBoolean waited = new AtomicBoolean();
        // This thread holds ShadowDLNAConnect's class lock until the step signals it is done or 2
        // s pass. waited becomes true on timeout or interrupt.
        Thread tv = new Thread(() -> {
            synchronized (ShadowDLNAConnect.class) {
                busy.countDown();
                try {
                    waited.set(!stepDone.await(2, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    waited.set(true);
                }
            }
        });
        tv.start();
        // Blocks until the lock is actually held, so the step always runs while the TV is busy.
        busy.await();
        step.run();
        // Counted down only after step.run returns. If the step had waited on the lock, it could
        // return only after the 2 s timeout, so waited would be true.
        stepDone.countDown();
        // join ensures the TV thread's write to waited is visible before it is read.
        tv.join();
        return waited.get();
    }

    /** Connects to the TV in this data folder as the "selected device" row does; returns the result. */
    private boolean connect(String folder) {
        DeviceConnector2 connector = new DeviceConnector2(listener);
        // Looks the TV up by the uuid ShadowDLNAConnect derives from the folder name.
        // assertNotNull fails the test if the uuid is unknown.
        RemoteState state = connector.findDeviceByUuid(ShadowDLNAConnect.uuid(folder));
        assertNotNull(state);
        // Cleared so that entry 0 is this attempt's result and not one from an earlier connect in
        // the same test.
        connectResults.clear();
        connector.connectDevice(state);
        waitFor(() -> !connectResults.isEmpty());
        return connectResults.get(0);
    }
}
