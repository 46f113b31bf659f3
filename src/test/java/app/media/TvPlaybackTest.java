package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerActivity;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerFragment;
import com.zennolor.ap.tv.view.bubble.ShadowBitmapSurfaceView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import mediastore.MediaStoreStandIn;

/**
 * Sharing to the TV: an item dragged to the TV plays on the stand-in TV's renderer, fed by the
 * phone's media server.
 */
@RunWith(RobolectricTestRunner.class)
public class TvPlaybackTest {

    @Before
    public void startStack() {
        StandInTv.startStack();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pairs with the living-room TV by the PIN it shows, connects to it, then opens the swipe-share tab. */
    private static MainActivity openSwipeShareTab() throws InterruptedException {
        StandInTv.pairAndConnect("living-room");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreStandIn.register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
        return main;
    }

    /** The cat photo in the swipe-share tab's grid (rows: day, dog, cat, ...), once its thumbnails are in. */
    private static View catPhoto(MainActivity main) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.swipe_share_pager);
        Fragment grid = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = grid.getView().findViewById(R.id.recycler);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            idle();
            Thread.sleep(10);
        }
        // The grid opens on its newest row (with this TV, the video): the user scrolls up to the cat.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item);
    }

    /** Waits for the TV to be told to play; asserts it plays the phone's media server's copy of cat.jpg. */
    private static void assertTvPlaysCat() throws InterruptedException {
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

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void photoDraggedFromTheGridPlaysOnTheTv() throws Exception {
        // The bubble's charge and cast sounds: Robolectric's media player plays any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity main = openSwipeShareTab();
        View cat = catPhoto(main);
        long t = SystemClock.uptimeMillis();
        cat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 420, 0));
        // The finger stays down: the photo's long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bubble_view).getVisibility());
        // The same finger drags the bubble up onto the TV.
        for (int y = 400; y >= 20; y -= 20) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 20, 0));
        assertTvPlaysCat();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_bubble_view).getVisibility());
    }

    @Test
    public void photoDraggedFromThePlayerPlaysOnTheTv() throws Exception {
        MainActivity main = openSwipeShareTab();
        // Rows: day, dog, cat, ...: the cat photo opens the player.
        assertTrue(catPhoto(main).performClick());
        idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        idle();

        // The bubble of the player's page lands on the TV.
        ((PlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container))
                .onReleaseState(true);
        assertEquals(1001, shadowOf(player).getResultCode());
        shadowOf(main).receiveResult(started, 1001, shadowOf(player).getResultIntent());

        assertTvPlaysCat();
    }
}
