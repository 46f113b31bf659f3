/*
 * Walks the app from the launcher through the welcome, licence and TV-list screens to the main
 * screen, pairing the living-room TV on the way. It then checks what the registration server
 * received. Each start of the main screen is expected to post the advertising id once per TV: the
 * first start posts it, a start with an unchanged id posts nothing, and a reset id is posted
 * again. The server is built from the DLNA manager's ad-id key and IV before each test and stopped
 * after it. launch, follow and start move between screens by taking the next started activity's
 * intent and building that activity class.
 */
package app.remote;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.awaitPinDialog;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.enterPin;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dlna.control.DlnaManager;
import standin.ads.AdIdRegistrationServer;
import standin.ads.ShadowAdvertisingIdClient;

/**
 * The advertising-id registration, from the launcher activity through the licence and the TV
 * list to the main screen, against the id-service and registration-server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdRegistrationTest {
    private AdIdRegistrationServer server;

    @Before
    public void startServer() throws Exception {
        DlnaManager dlna = ElreliaRemoteApplication.getInstance().getDlnaManager();
        server = new AdIdRegistrationServer(dlna.getAdIdEncKey(), dlna.getAdIdEncIv());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainScreenStartRegistersEachNewIdOnceForTheTv() throws Exception {
        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        String uuid = ShadowDLNAConnect.uuid("living-room");

        // First start: licence agreed, the living-room TV picked and paired, the main screen starts.
        Activity welcome = follow(launch());
        welcome.findViewById(R.id.welcome_start).performClick();
        Activity licence = follow(welcome);
        // ScrollView clamps 100000 to its last position, so this scrolls to the bottom of the
        // agreement before agree is tapped.
        licence.findViewById(R.id.scroll_view_agreement).scrollTo(0, 100000);
        licence.findViewById(R.id.agreement_tv_agree).performClick();
        Activity deviceList = follow(licence);
        ListView tvs = deviceList.findViewById(R.id.list_area);
        // Both TVs must be listed before the rows are searched. Only the row showing Living Room
        // TV is clicked.
        waitFor(() -> tvs.getChildCount() == 2);
        for (int i = 0; i < tvs.getChildCount(); i++) {
            View row = tvs.getChildAt(i);
            if ("Living Room TV".equals(((TextView) row.findViewById(R.id.txt_tv_name)).getText().toString())) {
                row.performClick();
            }
        }
        awaitPinDialog();
        enterPin(ShadowDLNAConnect.lastPin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(deviceList).peekNextStartedActivity() != null);
        assertTrue(follow(deviceList) instanceof MainActivity);
        String firstId = ShadowAdvertisingIdClient.getAdvertisingId();
        // Waits until the debug logger records firstId as sent for this uuid, which marks the
        // first post as done.
        waitFor(() -> firstId.equals(app.getDebugLogger().getSentAdId(uuid)));

        List<AdIdRegistrationServer.Request> requests = server.getRequests();
        assertEquals(1, requests.size());
        AdIdRegistrationServer.Request request = requests.get(0);
        // The one request must have been answered with 200 and sent as JSON, with a token that
        // starts with the TVRemote2 prefix. Its body must carry the device id, the current
        // advertising id and the app id stored at pairing.
        assertEquals(200, request.status);
        assertEquals("application/json", request.contentType);
        assertTrue(request.token.startsWith("TVRemote2 "));
        JSONObject body = new JSONObject(request.body);
        assertEquals("MHC-A0B1C2D3E401", body.getString("device_id"));
        assertEquals(firstId, body.getString("advertising_id"));
        assertEquals(app.getPinStore().getAppId(uuid), body.getString("application_id"));

        // Next start: the id was sent for this TV, so nothing is posted.
        assertTrue(follow(launch()) instanceof MainActivity);
        // Nothing can be waited for when no post is expected. The test instead sleeps half a
        // second and idles, then checks the count is still 1.
        Thread.sleep(500);
        idle();
        assertEquals(1, server.getRequests().size());

        // The user resets the advertising id: the next start registers the new one.
        ShadowAdvertisingIdClient.resetAdvertisingId();
        // The new id is read after the reset, so the next start must post this value as the second
        // request.
        String secondId = ShadowAdvertisingIdClient.getAdvertisingId();
        assertTrue(follow(launch()) instanceof MainActivity);
        waitFor(() -> secondId.equals(app.getDebugLogger().getSentAdId(uuid)));
        assertEquals(2, server.getRequests().size());
        assertEquals(secondId, new JSONObject(server.getRequests().get(1).body).getString("advertising_id"));
    }

    /** Starts the launcher activity as the phone does. */
    private static Activity launch() {
        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Lets the screen's timers run and starts the activity it started. */
    private static Activity follow(Activity from) {
        // Runs main-looper work up to 5 s ahead, so delayed screen changes fire before the next
        // started activity is taken.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        try {
            // The activity class comes from the intent's component and is built with that same
            // intent. A missing class fails the test as an AssertionError.
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
