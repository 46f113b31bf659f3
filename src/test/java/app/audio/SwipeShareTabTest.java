/*
 * Robolectric tests that open MainActivity on its swipe-share tab and check the photo grid (pager
 * page 0) and the music folders (page 1) against the media library that MediaStoreStandIn
 * registers. Each test grants READ_EXTERNAL_STORAGE or leaves it out, opens the tab, and then
 * polls with waitFor, because the lists fill from queries that run off the main thread. setUp
 * registers the library before each test. Tests that need their own files call useMediaFolder,
 * which points "media.standin.dir" at the TemporaryFolder and registers again. tearDown destroys
 * the activity and clears that property, so no loader or property carries over into the next test.
 */
package app.audio;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.viewWithText;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.media.adapter.SwipeShareAdapter;
import mediastore.MediaStoreStandIn;
import prefs.SettingsStore;

/**
 * The main screen's swipe-share tab on the media of stubs/media/files: the photo grid by day, the
 * storage prompt, and the music folders.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeShareTabTest {
    /**
     * Stays null when a test never builds the screen, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, so files written
     * here never reach another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // SettingsStore keeps its preferences in a static field: point it at this test's app.
        new SettingsStore(RuntimeEnvironment.getApplication());
        // Registered before the test opens anything, so the screen's first query already sees the
        // library.
        MediaStoreStandIn.register();
    }

    /** Closes the screen, so that its loaders, thumbnail tasks and timers stop before the next test. */
    @After
    public void tearDown() {
        // Runs the activity lifecycle in the order a phone does; idle() then drains the work that
        // the teardown posted to the main looper.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        // Without this, the next test's setUp would register the library on this test's folder,
        // which is deleted by then.
        System.clearProperty("media.standin.dir");
    }

    /** The media library indexes the test's own folder, with the files the test put there. */
    private void useMediaFolder() {
        // The property has to be set before register, because the library reads the folder when it
        // is registered, as register below shows by picking up a deleted file.
        System.setProperty("media.standin.dir", folder.getRoot().getPath());
        MediaStoreStandIn.register();
    }

    /** Taps a view a little while after the last tap, as a user does (the lists drop taps closer than 1 s). */
    private static void tap(View view) {
        // Moves the main-looper clock 2 s forward, past the 1 s guard, and runs what is due. Two
        // taps in a row are therefore at least 2 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // performClick returns true only when the view has a click listener, so a tap on a view
        // that ignores clicks fails here instead of passing without effect.
        assertTrue(view.performClick());
        idle();
    }

    private void openSwipeShareTab() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // idle() runs the fragment transactions that selecting the tab starts.
        tabs.getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
    }

    private Fragment page(int position) {
        ViewPager pager = activity.findViewById(R.id.swipe_share_pager);
        // The tests call this only after the tab is open, so it reaches the fragment that the
        // adapter holds for the page.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The names in the rows of the music list on top. */
    private static List<String> topList(AudioFoldersFragment folders) {
        // Each deeper music level is added as one more child fragment, and Back removes it, so the
        // last fragment in the list is the one on top.
        List<Fragment> lists = folders.getChildFragmentManager().getFragments();
        RecyclerView recycler = lists.get(lists.size() - 1).getView().findViewById(R.id.recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Artist and album rows carry txt_name and song rows carry txt_song_name. A child with
            // neither is left out, and only the rows the RecyclerView has laid out are read.
            TextView name = recycler.getChildAt(i).findViewById(R.id.txt_name);
            if (name == null) {
                name = recycler.getChildAt(i).findViewById(R.id.txt_song_name);
            }
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row of the top music list that shows the name. */
    private static View row(AudioFoldersFragment folders, String name) {
        List<Fragment> lists = folders.getChildFragmentManager().getFragments();
        // viewWithText finds the TextView, and its parent is the row that takes the click.
        return (View) viewWithText(lists.get(lists.size() - 1).getView(), name).getParent();
    }

    private static long startOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including the hour, so the result is local midnight.
        // Calendar months count from 0, which is why month - 1 appears: startOfDay(2025, 3, 2) is
        // 2 March 2025 at 00:00.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void gridShowsThePhotosGroupedByDayInDateOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSwipeShareTab();
        RecyclerView grid = page(0).getView().findViewById(R.id.recycler);
        // More than one row means the grid has had at least one load.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);

        List<String> rows = new ArrayList<>();
        for (SwipeShareAdapter.MediaRow row : ((SwipeShareAdapter) grid.getAdapter()).getRows()) {
            // Type 3 rows are the day headers, recorded by their timestamp. Every other row is
            // recorded by the photo's file name.
            rows.add(row.getType() == 3 ? "day " + row.getTimestamp() : new java.io.File(row.getMedia().getFileName()).getName());
        }
        // dog and cat were taken on 2 March (dog first), apple on 9 March, beach and eve on 20 July;
        // the PNG screenshot is not a JPEG and stays out.
        assertEquals(Arrays.asList(
                "day " + startOfDay(2025, 3, 2), "dog.jpg", "cat.jpg",
                "day " + startOfDay(2025, 3, 9), "apple.jpg",
                "day " + startOfDay(2025, 7, 20), "beach.jpg", "eve.jpg"), rows);
    }

    @Test
    public void withoutStoragePermissionTheSettingsPromptShows() throws Exception {
        // No permission is granted here, so both pages show the prompt and the activity asks for
        // the permission.
        openSwipeShareTab();
        View gridPrompt = page(0).getView().findViewById(R.id.rl_open_setting);
        View musicPrompt = page(1).getView().findViewById(R.id.rl_open_setting);
        assertEquals(View.VISIBLE, gridPrompt.getVisibility());
        assertEquals(View.VISIBLE, musicPrompt.getVisibility());
        assertEquals(activity.getString(R.string.AccessAllow_GBL),
                ((TextView) gridPrompt.findViewById(R.id.tv_open_setting)).getText().toString());
        // The music folders stay hidden behind the prompt.
        assertEquals(View.GONE, page(1).getView().findViewById(R.id.rl_music_folders).getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The prompt opens the app's settings page.
        tap(gridPrompt);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void musicListsArtistsAlbumsAndSongsAndBackReturnsALevel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSwipeShareTab();
        // This "Music" tab belongs to the swipe-share page's own strip, not the main tab_layout.
        tap(viewWithText(activity.findViewById(R.id.swipe_share_tabs), "Music"));
        AudioFoldersFragment folders = (AudioFoldersFragment) page(1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.swipe_share_pager)).getCurrentItem());

        tap(folders.getView().findViewById(R.id.lnArtistFolder));
        // The artist list loads off the main thread.
        waitFor(() -> topList(folders).size() == 2);
        assertEquals(Arrays.asList("Aurora Lane", "Blue Fern"), topList(folders));

        tap(row(folders, "Aurora Lane"));
        // Waiting for the size alone is not enough, because the artist list on top also has two
        // rows. The wait checks for an album name too.
        waitFor(() -> topList(folders).size() == 2 && topList(folders).contains("Night Songs"));
        assertEquals(Arrays.asList("First Light", "Night Songs"), topList(folders));

        tap(row(folders, "First Light"));
        waitFor(() -> topList(folders).contains("Morning Road"));
        assertEquals(Arrays.asList("Morning Road", "Quiet Harbor"), topList(folders));

        List<Fragment> lists = folders.getChildFragmentManager().getFragments();
        // Back drops the song list, and the album list under it is already loaded, so no wait is
        // needed.
        tap(lists.get(lists.size() - 1).getView().findViewById(R.id.imgBackButton));
        assertEquals(Arrays.asList("First Light", "Night Songs"), topList(folders));
    }

    @Test
    public void theMusicListsOpenAgainWhenTheTabComesBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSwipeShareTab();
        tap(viewWithText(activity.findViewById(R.id.swipe_share_tabs), "Music"));
        AudioFoldersFragment folders = (AudioFoldersFragment) page(1);
        tap(folders.getView().findViewById(R.id.lnArtistFolder));
        waitFor(() -> topList(folders).contains("Blue Fern"));
        tap(row(folders, "Blue Fern"));
        waitFor(() -> topList(folders).contains("Greenhouse"));
        tap(row(folders, "Greenhouse"));
        waitFor(() -> topList(folders).contains("Glass Rain"));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The test leaves for the remote tab and comes back. The music page must then rebuild the
        // artist, album and song stack it had.
        tabs.getTabAt(MainActivity.TAB_REMOTE).select();
        idle();
        tabs.getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();

        // The music page is shown again with the artist, album and song lists it had.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.swipe_share_pager)).getCurrentItem());
        AudioFoldersFragment again = (AudioFoldersFragment) page(1);
        // Three child lists (artists, albums, songs), with the song list on top holding the
        // album's one song.
        waitFor(() -> again.getChildFragmentManager().getFragments().size() == 3 && topList(again).size() == 1);
        assertEquals(Arrays.asList("Glass Rain"), topList(again));
        List<Fragment> lists = again.getChildFragmentManager().getFragments();
        tap(lists.get(2).getView().findViewById(R.id.imgBackButton));
        assertEquals(Arrays.asList("Greenhouse"), topList(again));
    }

    @Test
    public void withNoPhotosTheGridStopsItsSpinner() throws Exception {
        // The test folder is empty, so the library has no photos at all.
        useMediaFolder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSwipeShareTab();
        View spinner = page(0).getView().findViewById(R.id.progress);
        // The spinner has to go even though the load finds nothing.
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void photosThatChangeWhileTheGridLoadsAreShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The grid's parse waits in this queue, so the library can change before it runs.
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask bodies go into this list instead of running, which keeps the grid's parse from
        // starting.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        // The first queued task is the grid's parse of its first cursor.
        waitFor(() -> queued.size() == 1);
        // A photo comes into the library, which tells its watchers: the grid gets a new cursor.
        activity.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        waitFor(() -> queued.size() == 2);
        // The normal executor comes back before the queued parses run, so any later task runs as
        // usual. The two parses then run on threads of their own, in no fixed order.
        ShadowPausedAsyncTask.overrideExecutor(null);
        queued.forEach(task -> new Thread(task).start());

        RecyclerView grid = page(0).getView().findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        assertEquals(View.GONE, page(0).getView().findViewById(R.id.progress).getVisibility());
    }

    /** Opens the music list, removes its only song once the row shows, then holds a finger on the row. */
    private void longPressAfterItsSongWasRemoved(int folderButton, String name) throws Exception {
        // One song file under Band/Album. The two tests below expect the library to list it under
        // artist "Band" and album "Album".
        File song = new File(folder.getRoot(), "Band/Album/Song.wav");
        song.getParentFile().mkdirs();
        song.createNewFile();
        useMediaFolder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSwipeShareTab();
        tap(viewWithText(activity.findViewById(R.id.swipe_share_tabs), "Music"));
        AudioFoldersFragment folders = (AudioFoldersFragment) page(1);
        tap(folders.getView().findViewById(folderButton));
        waitFor(() -> topList(folders).contains(name));

        // The song is deleted, and the library no longer lists it.
        song.delete();
        // Registering again indexes the folder anew, and the song is gone from it.
        MediaStoreStandIn.register();
        View row = row(folders, name);
        // The long press goes to the row's outer relative_contain view, not to the text inside it.
        while (row.getId() != R.id.relative_contain) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Twenty rounds of 100 ms sleep and idle give the background queries about 2 s, and let
        // their results be delivered on the main thread.
        for (int i = 0; i < 20; i++) {
            // the albums and then their songs are queried in turn, off the main thread
            Thread.sleep(100);
            idle();
        }
        // A long press on an entry that has no songs left must leave the list as it was.
        assertEquals(Arrays.asList(name), topList(folders));
    }

    @Test
    public void longPressOnAnAlbumWhoseSongsWereRemovedKeepsTheList() throws Exception {
        longPressAfterItsSongWasRemoved(R.id.lnAlbumFolder, "Album");
    }

    @Test
    public void longPressOnAnArtistWhoseSongsWereRemovedKeepsTheList() throws Exception {
        longPressAfterItsSongWasRemoved(R.id.lnArtistFolder, "Band");
    }
}
