package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.audio.AudioFoldersFragment;
import app.media.PlaybackController;
import app.media.RenderControlService;
import app.media.adapter.SwipeShareAdapter;
import app.media2.MediaItem;
import mediastore.MediaStoreStandIn;
import prefs.SettingsStore;

/**
 * The phone's own player, opened from the main screen's swipe-share tab: photos from the grid,
 * songs from the song list. The songs are made for each test (two 20-second tracks); the media
 * engine's files are stood in for by Robolectric's ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Twenty seconds, which also sets the file size (200 bytes) and the seek bar's maximum (20).
     */
    private static final int SONG_MS = 20000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    /**
     * Every engine the app creates, oldest first; the newest is the one the checks look at.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Map<String, DataSource> songs = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Singletons keep their first context (and player thread) for the whole process.
        reset(SettingsStore.class, "instance");
        reset(PlaybackController.class, "instance");
        reset(LocalPlaybackManager.class, "instance");
        // This static flag outlives each test like the singletons, so it is put back to false
        // before every test.
        Field suppressed = AudioPlayerFragment.class.getDeclaredField("autoStartSuppressed");
        suppressed.setAccessible(true);
        suppressed.set(null, false);
        // TemporaryFolder deletes its files after each test, so a path left in this property by
        // the last test must not be seen; makeSongs and the photo test set it again.
        System.clearProperty("media.standin.dir");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Records each MediaPlayer as it is made; the video test swaps this listener and must keep
        // recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        StandInTv.disconnect();
    }

    /**
     * A renamed or removed field makes getDeclaredField throw, and then every test fails in setUp.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Two songs of SONG_MS by one artist, in the media library, and known to the media engine. */
    private void makeSongs() throws Exception {
        File album = new File(folder.getRoot(), "Music/Test Band/Long Songs");
        album.mkdirs();
        for (String title : new String[] {"First Song", "Second Song"}) {
            File song = new File(album, title + ".wav");
            // 10 frames a second keep a 20-second track to 200 bytes.
            AudioFormat format = new AudioFormat(10, 8, 1, true, false);
            // At 10 one-byte mono frames a second, 20000 / 100 = 200 frames play for 20 seconds,
            // matching the duration given to the engine.
            byte[] frames = new byte[SONG_MS / 100];
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(frames), format, frames.length),
                    AudioFileFormat.Type.WAVE, song);
            songs.put(title, DataSource.toDataSource(Uri.fromFile(song).toString()));
            // ShadowMediaPlayer reports this duration, not the file's; the 0 lets preparation
            // finish at once.
            ShadowMediaPlayer.addMediaInfo(songs.get(title), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        }
        System.setProperty("media.standin.dir", folder.getRoot().getPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the player's task thread and the main thread run what is due. */
    private static void settle() {
        // Five rounds, because work one thread posts can post more to the other; one round could
        // leave follow-ups waiting.
        for (int i = 0; i < 5; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // getLooper gives null for a thread that is no longer alive, so a quit player
                // thread is skipped.
                if (thread instanceof HandlerThread && "PlayerTaskHandler".equals(thread.getName())
                        && ((HandlerThread) thread).getLooper() != null) {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
            idle();
        }
    }

    /** Lets time pass on the phone, a tenth of a second at a time. */
    private static void play(long millis) {
        // Rounds up to whole tenths: play(250) advances 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms on the clock plus 10 ms of real sleep, about 5 seconds; the
        // sleep lets threads without a looper run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** Taps a view a little while after the last tap, as a user does. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // performClick gives false when no click listener ran, so a tap on a view that takes no
        // clicks fails here.
        assertTrue(view.performClick());
        settle();
    }

    private Fragment swipeSharePage(int position) {
        ViewPager pager = main.findViewById(R.id.swipe_share_pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private void openSwipeShareTab() {
        MediaStoreStandIn.register();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
    }

    /** Opens the player the main screen started, as the phone would. */
    private ActivityController<PlayerActivity> startedPlayer() {
        // This takes the start out of the record; a second call gives the next start, not this
        // one.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the same intent so the player sees what the main screen put in it.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static ViewPager pager(PlayerActivity player) {
        return player.findViewById(R.id.v_pager);
    }

    private static Fragment page(PlayerActivity player, int position) {
        ViewPager pager = pager(player);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Drags the pager from right to left over most of its width. */
    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts at 90 % of the width and ends at 10 % after ten moves of 8 % each, 220 ms in all,
        // well past half a page.
        float from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    from - i * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP,
                from - view.getWidth() * 0.8f, y, 0));
        // Time for the page to settle after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Opens the song list of the music tab and taps the song. */
    private ActivityController<PlayerActivity> playSong(String title) throws Exception {
        openSwipeShareTab();
        tap(viewWithText(main.findViewById(R.id.swipe_share_tabs), "Music"));
        // Page 1 of the swipe-share pager is the music page, page 0 the photo grid.
        AudioFoldersFragment music = (AudioFoldersFragment) swipeSharePage(1);
        tap(music.getView().findViewById(R.id.lnSongFolder));
        // The song list fills in later, so the title is waited for.
        waitUntil(() -> viewWithText(music.getView(), title) != null);
        // The row, the title's parent, takes the tap.
        tap((View) viewWithText(music.getView(), title).getParent());
        return startedPlayer();
    }

    /** Waits until the song plays, and a little longer: the player checks that it keeps playing. */
    private void waitUntilPlaying() throws InterruptedException {
        // The empty check comes first because lastPlayer throws on an empty list.
        waitUntil(() -> !players.isEmpty() && engineState() == ShadowMediaPlayer.State.STARTED);
        play(300);
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private ShadowMediaPlayer.State engineState() {
        return shadowOf(lastPlayer()).getState();
    }

    private boolean engineOpened(String title) {
        // Compares the data source the newest engine was given with the song's file URI.
        return songs.get(title).equals(shadowOf(lastPlayer()).getDataSource());
    }

    @Test
    public void tappingAPhotoOpensThePlayerOnItAndSwipingShowsTheNext() throws Exception {
        openSwipeShareTab();
        RecyclerView grid = swipeSharePage(0).getView().findViewById(R.id.recycler);
        waitUntil(() -> grid.getAdapter().getItemCount() > 1 && grid.getChildCount() > 2);
        // Rows: day, dog, cat, day, apple, ...: cat is the third row and the second photo.
        List<SwipeShareAdapter.MediaRow> rows = ((SwipeShareAdapter) grid.getAdapter()).getRows();
        assertTrue(rows.get(2).getMedia().getFileName().endsWith("cat.jpg"));
        tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_item));

        PlayerActivity player = startedPlayer().get();
        // The queue holds photos only, without the day rows, so grid row 2 is queue item 1.
        assertEquals(1, pager(player).getCurrentItem());
        assertTrue(page(player, 1) instanceof ImagePlayerFragment);
        assertTrue(PlayerActivity.PlaybackQueue.getInstance().getItems().get(1).getFileName().endsWith("cat.jpg"));

        swipeLeft(pager(player));
        assertEquals(2, pager(player).getCurrentItem());
        assertTrue(PlayerActivity.PlaybackQueue.getInstance().getItems().get(2).getFileName().endsWith("apple.jpg"));
    }

    /** The bitmap that the page of the photo shows in the player. */
    private static Bitmap shownPhoto(PlayerActivity player, String name) {
        List<MediaItem> queue = PlayerActivity.PlaybackQueue.getInstance().getItems();
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getFileName().endsWith(name)) {
                ImageView view = page(player, i).getView().findViewById(R.id.img_item);
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        // Null when no item in the queue has that name; the callers then fail on it.
        return null;
    }

    @Test
    public void thePlayerShowsAPhotoThatFitsTheScreenWholeAndABigOneShrunk() throws Exception {
        // The photo page is 320x470 px: "fits" is under twice that, "big" is 16 times as wide.
        File camera = new File(folder.getRoot(), "DCIM/Camera");
        camera.mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "fits.jpg"));
        ImageIO.write(new BufferedImage(5120, 2560, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "big.jpg"));
        System.setProperty("media.standin.dir", folder.getRoot().getPath());
        openSwipeShareTab();
        RecyclerView grid = swipeSharePage(0).getView().findViewById(R.id.recycler);
        waitUntil(() -> grid.getChildCount() > 2);
        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item));

        PlayerActivity player = startedPlayer().get();
        // Each page shows the pending picture until its photo is loaded.
        int pending = ((BitmapDrawable) player.getResources().getDrawable(R.drawable.pic_image_pending)).getBitmap().getWidth();
        // Both photos must have replaced the pending picture before their widths mean anything.
        waitUntil(() -> shownPhoto(player, "fits.jpg").getWidth() != pending && shownPhoto(player, "big.jpg").getWidth() != pending);
        // At 400 px it fits, so it is shown at full width.
        assertEquals(400, shownPhoto(player, "fits.jpg").getWidth());
        // Decoded at a quarter (1280x640), it takes more than half of the photo cache: 30 % of that.
        assertEquals(384, shownPhoto(player, "big.jpg").getWidth());
    }

    @Test
    public void tappingASongPlaysItAndTheControlPausesAndResumesIt() throws Exception {
        makeSongs();
        PlayerActivity player = playSong("First Song").get();
        waitUntilPlaying();
        assertTrue(engineOpened("First Song"));

        // The user pauses near the end (about 17 of 20 s) and stays away a while: the song waits there.
        play(13000);
        View control = page(player, 0).getView().findViewById(R.id.img_control);
        tap(control);
        assertEquals(ShadowMediaPlayer.State.PAUSED, engineState());
        // Six seconds is longer than the three left, so a song still running would have ended.
        play(6000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, engineState());
        tap(control);
        assertEquals(ShadowMediaPlayer.State.STARTED, engineState());
    }

    @Test
    public void afterAnEngineErrorTheSongGoesOnPastThePlaceItFailed() throws Exception {
        makeSongs();
        playSong("First Song");
        waitUntilPlaying();
        // About 3 s in the engine fails: the player opens the song again a second past that place.
        play(3000);
        MediaPlayer failed = lastPlayer();
        shadowOf(failed).invokeErrorListener(1, -1004);
        waitUntil(() -> lastPlayer() != failed && engineState() == ShadowMediaPlayer.State.STARTED);
        // The check is only that playing did not go back before the failure point.
        assertTrue("position " + lastPlayer().getCurrentPosition(), lastPlayer().getCurrentPosition() >= 3000);
    }

    @Test
    public void aSongThatFailsBeforeItStartsDoesNotStopTheNextOne() throws Exception {
        makeSongs();
        // The first song's engine never gets ready: it reports an error, which shows 2 s later.
        ShadowMediaPlayer.addMediaInfo(songs.get("First Song"), new ShadowMediaPlayer.MediaInfo(SONG_MS, -1));
        ActivityController<PlayerActivity> controller = playSong("First Song");
        waitUntil(() -> !players.isEmpty() && engineState() == ShadowMediaPlayer.State.PREPARING);
        // One second, less than the two after which the error shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(lastPlayer()).invokeErrorListener(1, -1004);
        settle();
        // Before that, the user goes back and opens the other song, which plays on.
        assertTrue(controller.get().findViewById(R.id.relative_back).performClick());
        // Robolectric does not run the lifecycle after finish, so it is driven here.
        controller.pause().stop().destroy();
        settle();
        assertTrue(((View) viewWithText(swipeSharePage(1).getView(), "Second Song").getParent()).performClick());
        settle();
        startedPlayer();
        waitUntilPlaying();
        // Carries past the moment the first song's error would show, so a late error must not stop
        // this song.
        play(2500);
        assertTrue(engineOpened("Second Song"));
        assertEquals(ShadowMediaPlayer.State.STARTED, engineState());
    }

    @Test
    public void theSeekBarMovesThePosition() throws Exception {
        makeSongs();
        PlayerActivity player = playSong("First Song").get();
        waitUntilPlaying();

        // The user drags the bar's thumb to three quarters (15 of 20 seconds).
        SeekBar bar = page(player, 0).getView().findViewById(R.id.seekbar);
        // The bar counts whole seconds: 20000 / 1000 = 20.
        assertEquals(SONG_MS / 1000, bar.getMax());
        long down = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float left = bar.getPaddingLeft();
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Positions are taken inside the padding, so 0.75 of the track width is 15 of 20 seconds.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, left + width * 0.5f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, left + width * 0.75f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, left + width * 0.75f, y, 0));
        settle();
        play(1000);

        assertEquals(ShadowMediaPlayer.State.STARTED, engineState());
        int position = lastPlayer().getCurrentPosition();
        // 15 s from the drag plus about a second of play; under 17 s leaves room for the settling.
        assertTrue("position " + position, position >= 15000 && position < 17000);
        assertTrue(bar.getProgress() >= 15);
    }

    @Test
    public void withAutoMusicTheEndOfASongMovesToTheNextPage() throws Exception {
        makeSongs();
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("KEY_SAVE_SETTING_AUTO_MUSIC", true);
        PlayerActivity player = playSong("First Song").get();
        waitUntilPlaying();

        // The next page joins the player's listeners while they hear of the end: that must not throw
        // (the end notice catches and prints what a listener throws).
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Autoflush, so all output is in the buffer when it is read.
        System.setErr(new PrintStream(err, true));
        try {
            play(SONG_MS + 1000);
        } finally {
            // Restored in finally so a failure does not leave stderr captured for later tests.
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("ConcurrentModificationException"));
        // Page 1 is the second song.
        assertEquals(1, pager(player).getCurrentItem());
        waitUntil(() -> engineState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(engineOpened("Second Song"));
    }

    @Test
    public void inTheBackgroundMusicPlaysOnUnderANotificationThatPausesIt() throws Exception {
        makeSongs();
        ActivityController<PlayerActivity> controller = playSong("First Song");
        waitUntilPlaying();

        // The user goes to the home screen.
        controller.pause().stop();
        settle();

        assertEquals(ShadowMediaPlayer.State.STARTED, engineState());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("First Song", shadowOf(shown.get(0)).getContentTitle().toString());

        // Its pause button reaches the player through the control service.
        Notification.Action pause = shown.get(0).actions[0];
        assertEquals(controller.get().getString(R.string.player_pause), pause.title.toString());
        pause.actionIntent.send();
        // Under Robolectric send only records the service start; the service is built and run by
        // hand, with start ids 1 and 2.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RenderControlService.class, started).create().startCommand(0, 1);
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, engineState());

        // Its stop button ends the player, which gives up the audio focus it took.
        shown.get(0).actions[1].actionIntent.send();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RenderControlService.class, started).create().startCommand(0, 2);
        settle();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, engineState());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The abandoned listener must be the one the focus was requested with.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void backStopsThePlayerAndReturnsToTheList() throws Exception {
        makeSongs();
        ActivityController<PlayerActivity> controller = playSong("First Song");
        waitUntilPlaying();

        tap(controller.get().findViewById(R.id.relative_back));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        settle();
        assertEquals(ShadowMediaPlayer.State.END, engineState());
        AudioFoldersFragment music = (AudioFoldersFragment) swipeSharePage(1);
        assertTrue(viewWithText(music.getView(), "First Song").isShown());
    }

    @Test
    public void tappingAVideoPlaysItOnTheVideoPageTheControlPausesItAndBackReturnsToTheGrid() throws Exception {
        // With a TV of NRC 2 or later (bedroom: NRC-3.00) the grid lists videos too.
        StandInTv.startStack();
        StandInTv.connect("bedroom");
        DataSource video = DataSource.toDataSource(
                Uri.fromFile(new File("stubs/media/files/Movies/Harbour Walk.mp4").getAbsoluteFile()).toString());
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // ShadowMediaPlayer decodes nothing: the frame size a decoder would report is given here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 180);
        });
        openSwipeShareTab();
        RecyclerView grid = swipeSharePage(0).getView().findViewById(R.id.recycler);
        List<SwipeShareAdapter.MediaRow> rows = ((SwipeShareAdapter) grid.getAdapter()).getRows();
        waitUntil(() -> rows.size() > 0 && rows.get(rows.size() - 1).getMedia() != null
                && rows.get(rows.size() - 1).getMedia().getFileName().endsWith("Harbour Walk.mp4"));
        // The video is the newest, in the last row: the user scrolls down to it.
        grid.scrollToPosition(rows.size() - 1);
        // The holder exists only after the scroll's layout.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(rows.size() - 1) != null);
        tap(grid.findViewHolderForAdapterPosition(rows.size() - 1).itemView);

        ActivityController<PlayerActivity> controller = startedPlayer();
        PlayerActivity player = controller.get();
        // dog, cat, apple, beach, eve, then the video
        assertEquals(5, pager(player).getCurrentItem());
        Fragment page = page(player, 5);
        assertTrue(page instanceof SwipeShareVideoPlayerFragment);
        // The phone's display makes the page's surface.
        SurfaceView surface = (SurfaceView) ((ViewGroup) page.getView().findViewById(R.id.player_area)).getChildAt(0);
        // Robolectric makes no surface itself, so the callbacks are called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitUntilPlaying();
        assertEquals(video, shadowOf(lastPlayer()).getDataSource());

        tap(page.getView().findViewById(R.id.img_control));
        assertEquals(ShadowMediaPlayer.State.PAUSED, engineState());

        tap(player.findViewById(R.id.relative_back));
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        settle();
        assertEquals(ShadowMediaPlayer.State.END, engineState());
        assertTrue(grid.isShown());
    }
}
