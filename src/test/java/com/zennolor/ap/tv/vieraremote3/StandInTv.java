package com.zennolor.ap.tv.vieraremote3;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media2.RemoteState;
import app.pin.ConnectionManager;
import app.pin.DeviceConnector2;
import app.pin.PinPairing;
import prefs.SettingsStore;

/**
 * Test steps shared by the screen tests: the app's start as SplashActivity does it, pairing with and connecting to a
 * TV of the stand-in (stubs/tv) as the TV list does, waiting on the main looper, and finding a view by its text.
 */
public final class StandInTv {

    /**
     * Only static steps; no instances.
     */
    private StandInTv() {
    }

    /** Points SettingsStore at this test's app and starts the TV stack as SplashActivity does. */
    public static ElreliaRemoteApplication startStack() {
        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        // SettingsStore keeps its preferences in a static field.
        new SettingsStore(app);
        // initialize() runs before initUpnp(), in the order SplashActivity uses.
        app.getDlnaManager().initialize();
        app.getDlnaManager().initUpnp(app.getFilesDir().getPath(), app.getDeviceKey());
        return app;
    }

    /** Pairs with the TV in this data folder by typing the PIN it shows, then connects to it; returns its uuid. */
    public static String pairAndConnect(String folder) {
        // A bare activity hosts the dialogs that PinPairing shows.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is ignored; the outcome is read from the dialogs instead.
        PinPairing pairing = new PinPairing(host, (code, extra) -> { });
        pairing.setDeviceUuid(ShadowDLNAConnect.uuid(folder));
        pairing.beginPairing();
        awaitPinDialog();
        // The PIN the TV showed last is the right one.
        enterPin(ShadowDLNAConnect.lastPin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return connect(folder);
    }

    /** Runs the main looper until the PIN dialog shows (the TV answers on another thread). */
    public static void awaitPinDialog() {
        // The PIN-input view tells the PIN dialog apart from any other dialog that shows first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_pin_code) != null);
    }

    /** Types the PIN into the PIN dialog on top, presses authenticate and waits for the dialog with the answer. */
    public static void enterPin(String pin) {
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.input_pin_code)).setText(pin);
        pinDialog.findViewById(R.id.pin_authenticate_button).performClick();
        // Waits until another dialog is on top, which is the answer. If the PIN dialog stays on
        // top, this fails after 15 s.
        waitFor(() -> ShadowDialog.getLatestDialog() != pinDialog);
    }

    /** Connects to the TV in this data folder as the TV list does (it is then the stored TV); returns its uuid. */
    public static String connect(String folder) {
        // Collects each connection report; only the first one is checked.
        List<Boolean> results = new ArrayList<>();
        DeviceConnector2 connector = new DeviceConnector2(new DeviceConnector2.DeviceListener() {
            @Override
            public void onDevicesFound(ArrayList<RemoteState> devices) {
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                results.add(connected);
            }
        });
        String uuid = ShadowDLNAConnect.uuid(folder);
        connector.connectDevice(connector.findDeviceByUuid(uuid));
        waitFor(() -> !results.isEmpty());
        // The first report must say connected.
        assertTrue(results.get(0));
        idle();
        return uuid;
    }

    /** Ends the session with the connected TV, if any, as leaving the app does. */
    public static void disconnect() {
        // Does nothing when no session is open.
        if (ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.CONNECT) {
            // The stored TV's details tell disconnect() which session to end.
            ElreliaInformationData data = new ElreliaInformationData();
            ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
            ConnectionManager.getInstance().disconnect(data);
            waitFor(() -> ConnectionManager.getInstance().getConnectState() != ConnectionManager.ConnectState.CONNECT);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time, not looper time, because the TV answers on other threads in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                // Gives the other threads 10 ms between looper rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /** The view under this one that shows this text, or null. */
    public static View viewWithText(View view, String text) {
        // Whole-text match, searched depth first; the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
