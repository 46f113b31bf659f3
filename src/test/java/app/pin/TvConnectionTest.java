package app.pin;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.enterPin;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dlna.control.DlnaManager;
import app.media2.NotifyDispatcher;
import app.media2.RemoteState;
import app.media2.ScreenEvent;

/**
 * Finding, pairing with and connecting to a TV, and the TV's events, against the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TvConnectionTest {

    private ElreliaRemoteApplication app;
    private final List<Boolean> connectResults = new ArrayList<>();
    private final List<ArrayList<RemoteState>> searches = new ArrayList<>();
    private final DeviceConnector2.DeviceListener listener = new DeviceConnector2.DeviceListener() {
        @Override
        public void onDevicesFound(ArrayList<RemoteState> devices) {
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
        ArrayList<RemoteState> found = searches.get(0);
        assertEquals(2, found.size());
        RemoteState bedroom = found.get(0);
        assertEquals("Bedroom TV", bedroom.getStatusText());

        connector.connectDevice(bedroom);
        waitFor(() -> !connectResults.isEmpty());

        assertEquals(true, connectResults.get(0));
        assertEquals(ConnectionManager.ConnectState.CONNECT, ConnectionManager.getInstance().getConnectState());
        ElreliaInformationData stored = new ElreliaInformationData();
        app.getInfoLoader().load(stored);
        assertEquals(ShadowDLNAConnect.uuid("bedroom"), stored.getUuid());
        assertEquals("Bedroom TV", stored.getFriendlyName());
        assertTrue(ShadowDLNAConnect.commands().contains(
                "subscribe nrc http://127.0.0.1:55001/nrc/event_0 -> 0"));
    }

    @Test
    public void pinPairingRejectsWrongPinThenAcceptsShownOneAndConnects() {
        String uuid = ShadowDLNAConnect.uuid("living-room");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger result = new AtomicInteger(-1);
        PinPairing pairing = new PinPairing(activity, (code, extra) -> result.set(code));
        pairing.setDeviceName(uuid);

        pairing.beginPairing();
        idle();
        enterPin("1111".equals(ShadowDLNAConnect.lastPin()) ? "2222" : "1111");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_pin_code_error_message), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, result.get());
        assertFalse(app.getDataStore().isRegistered(uuid));

        pairing.beginPairing();
        idle();
        enterPin(ShadowDLNAConnect.lastPin());
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pin_authentication_success), shadowOf(success).getMessage().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, result.get());
        assertTrue(app.getDataStore().isRegistered(uuid));

        assertTrue(connect("living-room"));
        assertEquals("session " + app.getDataStore().getAppId(uuid) + " -> 0",
                ShadowDLNAConnect.commands("session").get(0));
    }

    @Test
    public void credentialsTheTvDoesNotKnowAreWipedAndConnectFails() {
        String uuid = ShadowDLNAConnect.uuid("living-room");
        app.getDataStore().saveAppId(uuid, "app-forgotten");
        app.getDataStore().saveKeyword(uuid, "0123456789abcdef");

        assertFalse(connect("living-room"));

        assertEquals(ConnectionManager.ConnectState.DISCONNECT, ConnectionManager.getInstance().getConnectState());
        assertFalse(app.getDataStore().isRegistered(uuid));
        assertTrue(ShadowDLNAConnect.commands().contains("session app-forgotten -> 606"));
    }

    @Test
    public void keyAndTextSentThroughDlnaManagerReachTheTv() {
        DlnaManager manager = app.getDeviceSettings();
        String url = manager.getStatus(ShadowDLNAConnect.uuid("bedroom"));

        assertTrue(manager.getUpnpValue(url, "NRC_VOLUP-ONOFF") >= 0);
        manager.setPairingCode(url, "news tonight");

        assertEquals("key NRC_VOLUP-ONOFF", ShadowDLNAConnect.commands("key").get(0));
        assertEquals("string news tonight", ShadowDLNAConnect.commands("string").get(0));
    }

    @Test
    public void byeByeFromConnectedTvDisconnects() {
        assertTrue(connect("bedroom"));

        ShadowDLNAConnect.byebye(ShadowDLNAConnect.uuid("bedroom"));
        waitFor(() -> ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.DISCONNECT);

        assertTrue(ShadowDLNAConnect.commands().contains("unsubscribe nrc"));
        waitFor(() -> NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType() == ScreenEvent.DISCONNECT);
    }

    @Test
    public void nrcEventUpdatesTheTvState() {
        assertTrue(connect("bedroom"));
        waitFor(() -> NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType() == ScreenEvent.SCREEN_ON);
        List<ScreenEvent> heard = new ArrayList<>();
        NotifyDispatcher.NrcListener nrcListener = data -> heard.add(data.getScreenType());
        NotifyDispatcher.getInstance().addNrcListener(nrcListener);

        ShadowDLNAConnect.setPower(ShadowDLNAConnect.uuid("bedroom"), false);
        idle();
        NotifyDispatcher.getInstance().removeNrcListener(nrcListener);

        assertEquals(ScreenEvent.SCREEN_OFF, NotifyDispatcher.getInstance().getNrcNotifyData().getScreenType());
        assertEquals(1, heard.size());
    }

    /** Connects to the TV in this data folder as the "selected device" row does; returns the result. */
    private boolean connect(String folder) {
        DeviceConnector2 connector = new DeviceConnector2(listener);
        RemoteState state = connector.findDeviceByUuid(ShadowDLNAConnect.uuid(folder));
        assertNotNull(state);
        connectResults.clear();
        connector.connectDevice(state);
        waitFor(() -> !connectResults.isEmpty());
        return connectResults.get(0);
    }
}
