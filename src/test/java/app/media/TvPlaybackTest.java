package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.audio.AudioFoldersFragment;
import app.media2.MediaItem;
import mediastore.MediaStoreStandIn;

/**
 * Sharing to the TV: an item dragged to the TV plays on the stand-in TV's renderer, fed by the
 * phone's media server.
 */
@RunWith(RobolectricTestRunner.class)
public class TvPlaybackTest {

    /**
     * Holds the generated songs; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startStack() {
        StandInTv.startStack();
    }

    /** The music tests' songs stay out of the photo tests' media library. */
    @After
    public void tearDown() {
        System.clearProperty("media.standin.dir");
    }

    private static void idle() {
        // Each call moves the main looper's clock by 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pairs with the living-room TV by the PIN it shows, connects to it, then opens the swipe-share tab. */
    private static MainActivity openSwipeShareTab() throws InterruptedException {
        StandInTv.pairAndConnect("living-room");
        // Granted before the screen opens so its grid can read the media library.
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
        // Up to 200 rounds of 100 ms of looper time and 10 ms of real time, until at least three
        // rows are laid out.
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            idle();
            Thread.sleep(10);
        }
        // The grid opens on its newest row (with this TV, the video): the user scrolls up to the cat.
        list.scrollToPosition(2);
        // Two seconds of looper time let the scroll and the cat's thumbnail settle before its view
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item);
    }

    /** Waits for the TV to be told to play; asserts it plays the phone's media server's copy of cat.jpg. */
    private static void assertTvPlaysCat() throws InterruptedException {
        String uri = null;
        // Up to 100 tries, each idling 100 ms and then waiting up to 50 ms for the TV's uri
        // command.
        for (int i = 0; i < 100 && uri == null; i++) {
            idle();
            uri = ShadowDLNAConnect.awaitCommand("dmc uri ", 50);
        }
        // The photo's file is put on the phone's media server, and the TV plays it from there.
        String added = ShadowDLNAConnect.commands("dms").stream().filter(c -> c.startsWith("dms add "))
                .findFirst().orElse("");
        assertTrue(added, added.endsWith("/DCIM/Camera/cat.jpg"));
        // The TV is given the same URL the media server added.
        assertEquals("dmc uri " + added.split(" ")[2], uri);
        assertNotNull(ShadowDLNAConnect.awaitCommand("dmc play", 1000));
        assertFetched(added.split(" ", 4), "image/jpeg");
    }

    /** Asserts that the TV fetched the added content's URL and got the whole file, of the given MIME type. */
    private static void assertFetched(String[] added, String type) {
        assertEquals("fetched " + added[2] + " " + type + " " + new File(added[3]).length(),
                ShadowDLNAConnect.awaitCommand("fetched " + added[2] + " ", 5000));
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void photoDraggedFromTheGridPlaysOnTheTv() throws Exception {
        // The bubble's charge and cast sounds: Robolectric's media player plays any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity main = openSwipeShareTab();
        View cat = catPhoto(main);
        long t = SystemClock.uptimeMillis();
        // Time t is the down time of this and every later event of the same gesture.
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
        // The bubble hides once the photo is cast.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_bubble_view).getVisibility());
    }

    @Test
    public void photoDraggedFromThePlayerPlaysOnTheTv() throws Exception {
        MainActivity main = openSwipeShareTab();
        // Rows: day, dog, cat, ...: the cat photo opens the player.
        assertTrue(catPhoto(main).performClick());
        idle();
        // The cat's tap starts the player for a result.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        idle();

        // The bubble of the player's page lands on the TV.
        ((PlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container))
                .onReleaseState(true);
        assertEquals(1001, shadowOf(player).getResultCode());
        // The player's result reaches the main screen as its activity result would.
        shadowOf(main).receiveResult(started, 1001, shadowOf(player).getResultIntent());

        assertTvPlaysCat();
    }

    /**
     * The bubble's charge and cast sounds: Robolectric's media player plays any source, here for longer than a test
     * lets time pass (a short looping sound floods the main looper once the clock moves on).
     */
    private static void bubbleSounds() {
        // 600000 ms is ten minutes, longer than any test here moves the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Two 20-second songs by one artist on one album ("Long Songs"), in the media library. */
    private void makeSongs() throws Exception {
        File album = new File(folder.getRoot(), "Music/Test Band/Long Songs");
        album.mkdirs();
        for (String title : new String[] {"First Song", "Second Song"}) {
            // 10 frames a second keep a 20-second track to 200 bytes.
            byte[] frames = new byte[200];
            // 10 Hz, 8 bits, one channel, signed, little-endian.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(frames), new AudioFormat(10, 8, 1, true, false),
                    frames.length), AudioFileFormat.Type.WAVE, new File(album, title + ".wav"));
        }
        System.setProperty("media.standin.dir", folder.getRoot().getPath());
    }

    /** Lets time pass on the phone and the TV, a tenth of a second at a time. */
    private static void play(long millis) throws InterruptedException {
        // One round per 100 ms of looper time, plus 20 ms of real time for the TV's side;
        // play(3000) runs 30 rounds.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view a little while after the last tap, as a user does (the lists drop taps closer than 1 s). */
    private static void tap(View view) {
        // Two seconds put this tap well past the 1 s guard against close taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens a music folder (artists, albums, songs) and returns the row of the name, once it shows. */
    private static View musicRow(MainActivity main, int folderButton, String name) throws InterruptedException {
        tap(StandInTv.viewWithText(main.findViewById(R.id.swipe_share_tabs), "Music"));
        ViewPager pager = main.findViewById(R.id.swipe_share_pager);
        AudioFoldersFragment music = (AudioFoldersFragment) pager.getAdapter().instantiateItem(pager, 1);
        tap(music.getView().findViewById(folderButton));
        StandInTv.waitFor(() -> StandInTv.viewWithText(music.getView(), name) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The row is the text view's parent.
        return (View) StandInTv.viewWithText(music.getView(), name).getParent();
    }

    /** Holds a finger on the row and, once its bubble shows, drags the bubble up onto the TV with the same finger. */
    private static void dragToTv(MainActivity main, View row) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 420, 0));
        // The finger stays down: the row's long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The bubble may show later than the long press itself.
        StandInTv.waitFor(() -> main.findViewById(R.id.main_bubble_view).getVisibility() == View.VISIBLE);
        for (int y = 400; y >= 20; y -= 20) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 20, 0));
    }

    /** Waits for the TV to be told to play; returns the file put on the phone's media server for it. */
    private static String awaitTvPlays() throws InterruptedException {
        String play = null;
        for (int i = 0; i < 100 && play == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            play = ShadowDLNAConnect.awaitCommand("dmc play", 50);
        }
        assertNotNull(play);
        List<String> added = ShadowDLNAConnect.commands("dms");
        // Only adds are kept; the last one belongs to the song just sent.
        added.removeIf(c -> !c.startsWith("dms add "));
        String[] words = added.get(added.size() - 1).split(" ", 4);
        assertEquals("dmc uri " + words[2], ShadowDLNAConnect.commands("dmc").stream()
                .filter(c -> c.startsWith("dmc uri ")).reduce((a, b) -> b).orElse(""));
        assertFetched(words, "audio/x-wav");
        // The file name is compared with the expected song's file name.
        return new File(words[3]).getName();
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void songDraggedToTheTvPlaysPausesAndResumesAtTheTvsPosition() throws Exception {
        bubbleSounds();
        makeSongs();
        MainActivity main = openSwipeShareTab();
        dragToTv(main, musicRow(main, R.id.lnSongFolder, "First Song"));
        assertEquals("First Song.wav", awaitTvPlays());
        StandInTv.waitFor(() -> text(main, R.id.render_state).equals(main.getString(R.string.render_playing)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.render_control).getVisibility());
        assertEquals("First Song", text(main, R.id.render_title));

        // Three seconds on, the bar shows where the TV is.
        play(3000);
        // The position reads as three seconds of a 20-second song.
        StandInTv.waitFor(() -> text(main, R.id.render_position).equals("00:03 / 00:20"));

        // Cleared so the pause awaited next is the one this click sends.
        ShadowDLNAConnect.clearCommands();
        assertTrue(main.findViewById(R.id.render_play_pause).performClick());
        assertNotNull(ShadowDLNAConnect.awaitCommand("dmc pause", 5000));
        StandInTv.waitFor(() -> text(main, R.id.render_state).equals(main.getString(R.string.render_paused)));
        play(2000);
        // Two seconds paused leave the position at 3 s.
        assertEquals("00:03 / 00:20", text(main, R.id.render_position));

        assertTrue(main.findViewById(R.id.render_play_pause).performClick());
        assertNotNull(ShadowDLNAConnect.awaitCommand("dmc play", 5000));
        StandInTv.waitFor(() -> text(main, R.id.render_state).equals(main.getString(R.string.render_playing)));
        // The TV goes on from where it paused.
        play(1000);
        // Resumed from 3 s, one more second gives 4 s.
        StandInTv.waitFor(() -> text(main, R.id.render_position).equals("00:04 / 00:20"));
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void nextMovesTheTvToTheNextSong() throws Exception {
        bubbleSounds();
        makeSongs();
        MainActivity main = openSwipeShareTab();
        dragToTv(main, musicRow(main, R.id.lnSongFolder, "First Song"));
        assertEquals("First Song.wav", awaitTvPlays());

        ShadowDLNAConnect.clearCommands();
        assertTrue(main.findViewById(R.id.render_next).performClick());
        // The next song is put on the media server and played in its turn.
        assertEquals("Second Song.wav", awaitTvPlays());
        StandInTv.waitFor(() -> text(main, R.id.render_title).equals("Second Song"));
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void albumDraggedToTheTvQueuesItsSongs() throws Exception {
        bubbleSounds();
        makeSongs();
        MainActivity main = openSwipeShareTab();
        // An empty list before leaves the player ready for the album.
        RenderPlaybackController.getInstance().setContentList(new ArrayList<>(), 0);
        dragToTv(main, musicRow(main, R.id.lnAlbumFolder, "Long Songs"));
        assertEquals("First Song.wav", awaitTvPlays());
        List<String> queued = new ArrayList<>();
        for (MediaItem song : RenderPlaybackController.getInstance().getContentList()) {
            queued.add(song.getContentUri());
        }
        assertEquals(Arrays.asList("First Song", "Second Song"), queued);
    }

    @Test
    @Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp")
    public void outOfTheAppTheTvsSongShowsANotificationThatPausesIt() throws Exception {
        bubbleSounds();
        makeSongs();
        MainActivity main = openSwipeShareTab();
        dragToTv(main, musicRow(main, R.id.lnSongFolder, "First Song"));
        awaitTvPlays();

        // The user goes to the home screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only once the activity is stopped.
        StandInTv.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("First Song", shadowOf(shown).getContentTitle().toString());

        // Its pause button reaches the TV through the control service.
        ShadowDLNAConnect.clearCommands();
        // Action 0 is pause; sending its intent records a service start instead of running the
        // service.
        shown.actions[0].actionIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built with that intent and handed one start command (flags 0, start id
        // 1).
        Robolectric.buildService(RenderControlService.class, started).create().startCommand(0, 1);
        assertNotNull(ShadowDLNAConnect.awaitCommand("dmc pause", 5000));
    }
}
