package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerActivity;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.media2.RemoteState;
import app.pin.DeviceConnector2;
import app.pin.PinPairing;
import mediastore.MediaStoreStandIn;

/**
 * Sharing to the TV: an item dragged to the TV plays on the stand-in TV's renderer, fed by the
 * phone's media server.
 */
@RunWith(RobolectricTestRunner.class)
public class TvPlaybackTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pairs with the living-room TV by the PIN it shows, connects to it, then opens the swipe-share tab. */
    private static MainActivity openSwipeShareTab() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinPairing pairing = new PinPairing(activity, (code, extra) -> { });
        pairing.setDeviceName(ShadowDLNAConnect.uuid("living-room"));
        pairing.beginPairing();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_pin_code)).setText(ShadowDLNAConnect.lastPin());
        dialog.findViewById(R.id.pin_authenticate_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Boolean> connected = new ArrayList<>();
        DeviceConnector2 connector = new DeviceConnector2(new DeviceConnector2.DeviceListener() {
            @Override
            public void onDevicesFound(ArrayList<RemoteState> devices) {
            }

            @Override
            public void onConnectionChanged(boolean result) {
                connected.add(result);
            }
        });
        connector.connectDevice(connector.findDeviceByUuid(ShadowDLNAConnect.uuid("living-room")));
        for (int i = 0; i < 500 && connected.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(true, connected.get(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreStandIn.register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
        return main;
    }

    @Test
    public void photoDraggedFromThePlayerPlaysOnTheTv() throws Exception {
        MainActivity main = openSwipeShareTab();
        ViewPager pager = main.findViewById(R.id.swipe_share_pager);
        Fragment grid = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = grid.getView().findViewById(R.id.recycler);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            idle();
            Thread.sleep(10);
        }
        // Rows: day, dog, cat, ...: the cat photo opens the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item).performClick());
        idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        idle();

        // The bubble of the player's page lands on the TV.
        ((PlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container))
                .onReleaseState(true);
        assertEquals(1001, shadowOf(player).getResultCode());
        shadowOf(main).receiveResult(started, 1001, shadowOf(player).getResultIntent());

        String uri = null;
        for (int i = 0; i < 100 && uri == null; i++) {
            idle();
            uri = ShadowDLNAConnect.awaitCommand("dmc uri ", 50);
        }
        // The photo's file is put on the phone's media server, and the TV plays it from there.
        String added = ShadowDLNAConnect.commands("dms").stream().filter(c -> c.startsWith("dms add "))
                .findFirst().orElse("");
        assertTrue(added, added.endsWith("/DCIM/Camera/cat.jpg"));
        assertEquals("dmc uri " + added.split(" ")[2], uri);
        assertNotNull(ShadowDLNAConnect.awaitCommand("dmc play", 1000));
    }
}
