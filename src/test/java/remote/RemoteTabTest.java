package remote;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.connect;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.pairAndConnect;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.pin.ConnectionManager;

/**
 * The remote tab of the main screen against the TV stand-in: its keys, the power key and LED, and
 * the key slots filled in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTabTest {

    private ElreliaRemoteApplication app;

    @Before
    public void startStack() {
        app = StandInTv.startStack();
        // Without this, a slot filled in an earlier test would still be held in the static field
        // and would show up in the next one.
        RemoteControlFragment.buttons = null;
    }

    @Test
    public void keysOfBothPagesReachTheTv() {
        MainActivity main = openRemote(pairAndConnect("living-room"));

        main.findViewById(R.id.img_up_volume).performClick();
        // awaitCommand waits up to 5000 ms and returns null if the command never comes, so
        // assertNotNull fails only on a timeout.
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_VOLUP-ONOFF", 5000));

        main.findViewById(R.id.toggle_button_remote).performClick();
        // The toggle switches to the second page, and idling lets that switch run before its
        // number key is clicked.
        idle();
        main.findViewById(R.id.txt_num_1).performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_1-ONOFF", 5000));
    }

    @Test
    public void powerKeyWakesTheStoredTvWhenDisconnected() {
        String uuid = pairAndConnect("living-room");
        ElreliaInformationData stored = new ElreliaInformationData();
        // The stored TV is loaded into a fresh record and disconnected. Waiting for the DISCONNECT
        // state makes the power click below take the disconnected path.
        app.getInfoLoader().load(stored);
        ConnectionManager.getInstance().disconnect(stored);
        waitFor(() -> ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.DISCONNECT);
        MainActivity main = openRemote(uuid);

        main.findViewById(R.id.img_power).performClick();

        // Disconnected, the power key must send this exact line as its first wol command and send
        // no key command at all.
        assertEquals("wol a0b1c2d3e401 -> 0", ShadowDLNAConnect.commands("wol").get(0));
        assertTrue(ShadowDLNAConnect.commands("key").isEmpty());
    }

    @Test
    public void powerLedFollowsTheTvsScreenEvents() {
        String uuid = pairAndConnect("living-room");
        MainActivity main = openRemote(uuid);
        ImageView led = main.findViewById(R.id.img_tv_connect_status);
        // getCreatedFromResId tells which drawable resource the LED shows: green while the TV's
        // screen is on.
        assertEquals(R.drawable.rmt_power_led_g, shadowOf(led.getDrawable()).getCreatedFromResId());

        ShadowDLNAConnect.setPower(uuid, false);
        idle();
        assertEquals(R.drawable.rmt_power_led_r, shadowOf(led.getDrawable()).getCreatedFromResId());

        ShadowDLNAConnect.setPower(uuid, true);
        idle();
        assertEquals(R.drawable.rmt_power_led_g, shadowOf(led.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keyChosenInEditModeFillsSlotKeepsItAfterRestartAndIsSent() {
        String uuid = pairAndConnect("living-room");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = screen.get();
        fillFirstSlot(main, app.getString(R.string.remoconBtn_EU_CIS_MENU));
        assertEquals("Menu", ((TextView) main.findViewById(R.id.txt_add_1)).getText().toString());

        // The screen is destroyed and the static buttons cleared, so the "Menu" label can return
        // only from what the app saved.
        screen.pause().stop().destroy();
        RemoteControlFragment.buttons = null; // as in a new process
        main = openRemote(uuid);
        TextView slot = main.findViewById(R.id.txt_add_1);
        assertEquals("Menu", slot.getText().toString());

        slot.performClick();
        assertNotNull(ShadowDLNAConnect.awaitCommand("key NRC_MENU-ONOFF", 5000));
    }

    @Test
    public void slotKeyTheTvLacksSendsNothing() {
        // The bedroom TV names no region in its key-type list, so it has none of the region keys.
        MainActivity main = openRemote(connect("bedroom"));
        fillFirstSlot(main, app.getString(R.string.remoconBtn_EU_CIS_MENU));
        TextView slot = main.findViewById(R.id.txt_add_1);
        assertEquals("Menu", slot.getText().toString());
        // The command log is cleared of what connecting and editing sent, so the check below sees
        // only what the slot click sends.
        ShadowDLNAConnect.clearCommands();

        slot.performClick();

        // Waits a full second and expects no command matching "key" at all.
        assertNull(ShadowDLNAConnect.awaitCommand("key", 1000));
    }

    /** Page 2, Edit, the first slot's add icon, the key with this name in the dialog, OK. */
    private void fillFirstSlot(MainActivity main, String keyName) {
        main.findViewById(R.id.toggle_button_remote).performClick();
        idle();
        main.findViewById(R.id.txt_edit).performClick();
        idle();
        main.findViewById(R.id.frame_add_1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.recycler);
        // Only children the grid has laid out are checked, so the named key must be among them.
        // Every item whose label matches is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = grid.getChildAt(i).findViewById(R.id.txt_item);
            if (item.getText().toString().equals(keyName)) {
                grid.getChildAt(i).performClick();
            }
        }
        // OK closes the dialog and puts the chosen key in the slot. Idling lets the slot's label
        // update.
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    private MainActivity openRemote(String uuid) {
        assertNotNull(uuid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }
}
