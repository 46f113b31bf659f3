package com.zennolor.ap.tv.vieraremote3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.audio.AudioFoldersFragment;
import app.audio.MediaGridFragment;
import app.audio.VodContentListFragment;
import app.media.RenderPlaybackController;
import app.controlboard.ControlBoardFragment;
import app.log.Logger;
import app.media.adapter.SwipeShareAdapter;
import app.media2.MediaItem;
import app.remote.AdvertisingIdRegistrar;
import app.remote.AdvertisingIdTask;
import app.remote.AdvertisingLicenseStore;
import app.remote.input.KeyboardFragment;
import app.remote.ui.SettingsFragment;
import app.timer.DelayScheduler;
import app.webbrowser.WebBrowserFragment;
import prefs.ModeManager;
import prefs.SettingsStore;
import remote.RemoteControlFragment;
import ui.applauncher.AppLauncherFragment;

import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.view.bubble.BubbleView;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerActivity;

import java.util.ArrayList;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

/**
 * The main screen. The page of the selected tab sits in R.id.main_content, the controller board
 * over it in R.id.controller_board_container, the tab bar below, the "guide" pages opened from the
 * side menu (settings, keyboard, app launcher) over everything in R.id.guide_container, and the
 * side menu in R.id.side_menu.
 */
public class MainActivity extends AppCompatActivity implements DelayScheduler,
        MediaGridFragment.OnImageSelectedListener, MediaGridFragment.OnPhotoClickListener, BubbleView.Callback,
        AudioFoldersFragment.OnPlaybackListener,
        RemoteControlFragment.Callback, AppLauncherFragment.CloseListener, ControlBoardFragment.SearchListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /** Tab positions, in the tab bar's order; createTabPage makes each tab's page. */
    public static final int TAB_SWIPE_SHARE = 0;
    public static final int TAB_REMOTE = 1;
    public static final int TAB_WEB_BROWSER = 2;

    /**
     * Indexed by tab position, so the order must match TAB_SWIPE_SHARE, TAB_REMOTE and
     * TAB_WEB_BROWSER.
     */
    private static final int[] TAB_TITLES = {
            R.string.tab_swipe_share, R.string.tab_remote, R.string.tab_web_browser};

    /** The side menu's rows, in order; openSideMenuRow opens each. */
    private static final int[] SIDE_MENU_ROWS = {
            R.string.sidemenu_category_deviceselect,
            R.string.sidemenu_category_function_settings,
            R.string.sidemenu_category_function_keyboard,
            R.string.sidemenu_category_function_app_launcher};

    /** Board touches closer together than this are dropped (isDebounceElapsed). */
    private static final long DEBOUNCE_MILLIS = 10;

    private DrawerLayout drawerLayout;
    private View mainLayout;
    private View tabBar;
    private TabLayout tabLayout;
    private View boardContainer;
    private View guideContainer;

    private ControlBoardFragment controlBoard;
    /** The swipe-share pager's shown page while it is a searchable video-service page. */
    private VodContentListFragment searchPage;
    private BubbleView bubbleView;
    // The grid's or the music list's media and the long-pressed one, while its bubble is up.
    private ArrayList<MediaItem> bubbleItems;
    private int bubbleIndex;
    // True while the TV's playback is left to its notification (onStop).
    private boolean renderInBackground;
    private int boardVisibilityBeforeGuide = View.VISIBLE;
    /**
     * Both times are SystemClock.elapsedRealtime values, so a change of the wall clock does not
     * shift them.
     */
    private long lastInteractionTime = 0;
    /** Board touches are dropped until this time too (the DelayScheduler calls set it). */
    private long interactionBlockedUntil = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        mainLayout = findViewById(R.id.main_layout);
        tabBar = findViewById(R.id.tab_bar);
        tabLayout = findViewById(R.id.tab_layout);
        boardContainer = findViewById(R.id.controller_board_container);
        guideContainer = findViewById(R.id.guide_container);

        for (int title : TAB_TITLES) {
            // Tabs are added unselected (false), so no page is made before the listener exists.
            // The first page comes from the select() at the end of onCreate.
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        String[] rows = new String[SIDE_MENU_ROWS.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getString(SIDE_MENU_ROWS[i]);
        }
        ListView sideMenu = findViewById(R.id.side_menu);
        sideMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        sideMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The adapter's rows come from the same array, so a list position maps straight to
                // its row.
                openSideMenuRow(SIDE_MENU_ROWS[position]);
            }
        });
        findViewById(R.id.btn_side_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // The board, collapsed, with the colour keys; it moves to its collapsed place once the
        // main layout has its height.
        controlBoard = new ControlBoardFragment();
        controlBoard.setUiTimer(this);
        controlBoard.setSearchListener(this);
        // commitNow attaches the board at once, before the calls below reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.controller_board_container, controlBoard).commitNow();
        controlBoard.setButtonsState(false, true);
        mainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The board moves only when the height really changed and the board is collapsed.
                // An expanded board keeps its place, and nothing happens before the board has a
                // view.
                if (bottom - top != oldBottom - oldTop && controlBoard.getView() != null && !controlBoard.isExpanded()) {
                    controlBoard.resetPosition();
                }
            }
        });

        // A tap in the swipe-share tab's photo grid comes here (onImageSelected), a long press in
        // the grid or the music lists too (onPhotoClick, onTracksLongPressed).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                // These callbacks are registered recursively (true), so grids and music lists
                // nested in the pages' child fragments get the listeners too. Each attach sets
                // them again.
                if (f instanceof MediaGridFragment) {
                    ((MediaGridFragment) f).setImageSelectedListener(MainActivity.this);
                    ((MediaGridFragment) f).setPhotoClickListener(MainActivity.this);
                } else if (f instanceof AudioFoldersFragment) {
                    ((AudioFoldersFragment) f).setPlaybackListener(MainActivity.this);
                }
            }
        }, true);

        // A long press in the grid shows this bubble; released on the TV, the TV plays the photo.
        bubbleView = findViewById(R.id.main_bubble_view);
        int tvWidth = getResources().getDimensionPixelSize(R.dimen.swipe_width_tv);
        int tvHeight = getResources().getDimensionPixelSize(R.dimen.swipe_height_tv);
        bubbleView.setBubbleImage(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tv),
                tvWidth, tvHeight, false), tvWidth, tvHeight);
        bubbleView.setListener(this, false);

        // Right after a TV was picked the remote opens; otherwise the tab the user left last.
        int tab = getIntent().getBooleanExtra("KEY_SELECT_DEVICE", false)
                ? TAB_REMOTE : ModeManager.getInstance().getIndexScreen(this, TAB_REMOTE);
        // The stored index must be a tab position from 0 to 2, since getTabAt gives null for
        // others. Selecting calls onTabSelected, which makes the first page.
        tabLayout.getTabAt(tab).select();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerAdvertisingId();
        // Back in sight: the main screen's bar controls the TV's playback again.
        if (renderInBackground) {
            renderInBackground = false;
            RenderPlaybackController.getInstance().setBackground(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Out of sight while the TV plays: its notification controls the playback.
        if (RenderPlaybackController.getInstance().isActive()) {
            // The flag records that this activity moved the playback to the background, so onStart
            // undoes only that.
            renderInBackground = true;
            RenderPlaybackController.getInstance().setBackground(true);
        }
    }

    /**
     * Makes the page of a tab. Each tab's page is returned here; null leaves the tab empty.
     */
    private Fragment createTabPage(int position) {
        switch (position) {
            case TAB_SWIPE_SHARE:
                return new app.audio.SwipeShareFragment();

            case TAB_REMOTE:
                RemoteControlFragment remote = new RemoteControlFragment();
                remote.setCallback(this);
                return remote;

            case TAB_WEB_BROWSER:
                WebBrowserFragment browser = WebBrowserFragment.newInstance();
                browser.setDelayScheduler(this);
                browser.setViews(findViewById(R.id.send_overlay), findViewById(R.id.send_progress));
                return browser;
        }
        return null;
    }

    /**
     * Opens a side-menu row: the TV list, or a guide page over the tabs (showGuideFragment).
     */
    private void openSideMenuRow(int row) {
        switch (row) {
            case R.string.sidemenu_category_deviceselect:
                openDeviceSelection();
                break;

            case R.string.sidemenu_category_function_settings:
                showGuideFragment(SettingsFragment.newInstance());
                break;

            case R.string.sidemenu_category_function_keyboard:
                showGuideFragment(new KeyboardFragment());
                break;

            case R.string.sidemenu_category_function_app_launcher:
                AppLauncherFragment launcher = new AppLauncherFragment();
                launcher.setCloseListener(this);
                showGuideFragment(launcher);
                break;
        }
    }

    /**
     * Opens the TV list the way the settings page does: it comes back here with its result.
     */
    private void openDeviceSelection() {
        SettingsStore.getInstance(this).putBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING", true);
        startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player's page was dragged to the TV (result 1001): the TV plays the player's items
        // from that page on.
        if (resultCode == 1001 && data != null) {
            // The player's queue is read here, after the player returned; its page number is the
            // start index, and 0 if the extra is missing.
            RenderPlaybackController.getInstance().setContentList(
                    PlayerActivity.PlaybackQueue.getInstance().getItems(), data.getIntExtra("KEY_PLAY_POSITION", 0));
            RenderPlaybackController.getInstance().startPlay();
        }
        // The TV list answers with DeviceListActivity.TAG when the TV changed: the settings page
        // closes and the tab's page is made again for the new TV.
        if (data != null && data.getBooleanExtra(DeviceListActivity.TAG, false)) {
            removeGuideFragment();
            // Same position, but showTab makes a new page for the new TV.
            showTab(getSelectedTabPosition());
        }
    }

    /**
     * Shows the page of a tab (a new one each time: the pages keep their state in SettingsStore)
     * and remembers the tab.
     */
    private void showTab(int position) {
        ModeManager.getInstance().setIndexScreen(this, position);
        // A new page: the board ends its search and shows the colour keys.
        controlBoard.resetSearch();
        controlBoard.setButtonsState(false, true);
        // The board shows on every tab whose page does not hide it, with the grip to expand it.
        boardContainer.setVisibility(View.VISIBLE);
        controlBoard.showCollapseButton();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = createTabPage(position);
        // Read before the transaction is committed. It is used only when the tab has no page, to
        // clear the old one.
        Fragment shown = fragmentManager.findFragmentById(R.id.main_content);
        if (page != null) {
            fragmentManager.beginTransaction().replace(R.id.main_content, page).commit();
        } else if (shown != null) {
            fragmentManager.beginTransaction().remove(shown).commit();
        }
    }

    /**
     * Shows a page over the tabs and the board until removeGuideFragment or the back key.
     */
    public void showGuideFragment(Fragment fragment) {
        // Only the first guide page records the board's visibility. A guide replacing another
        // keeps the value from before the first one.
        if (guideContainer.getVisibility() != View.VISIBLE) {
            boardVisibilityBeforeGuide = boardContainer.getVisibility();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_container, fragment).commit();
        guideContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the guide page and gives the board back the visibility it had before.
     */
    public void removeGuideFragment() {
        Fragment guide = getSupportFragmentManager().findFragmentById(R.id.guide_container);
        if (guide != null) {
            getSupportFragmentManager().beginTransaction().remove(guide).commit();
        }
        // Only while a guide was shown, so a second call does not overwrite the board's visibility
        // with the stored value again.
        if (guideContainer.getVisibility() == View.VISIBLE) {
            guideContainer.setVisibility(View.GONE);
            boardContainer.setVisibility(boardVisibilityBeforeGuide);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the side menu first, then the guide page, and only then leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (guideContainer.getVisibility() == View.VISIBLE) {
            removeGuideFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the controller board.
     */
    public void hideControllerBoard() {
        boardContainer.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the controller board, expanded or collapsed.
     */
    public void showControllerBoard(boolean expanded, boolean visible) {
        boardContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        setControllerShown(expanded);
    }

    /**
     * Expands (true) or collapses (false) the controller board.
     */
    public void setControllerShown(boolean shown) {
        if (controlBoard.getView() != null) {
            controlBoard.expandOrCollapse(shown);
        }
    }

    /**
     * True while the board is visible and expanded.
     */
    public boolean isControllerBoardShown() {
        return boardContainer.getVisibility() == View.VISIBLE && controlBoard.isExpanded();
    }

    /**
     * True while the board is visible and no guide page covers it.
     */
    public boolean isControllerEnabled() {
        return boardContainer.getVisibility() == View.VISIBLE && guideContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * The collapsed board's top: its grip shows just above the tab bar.
     */
    public float computeBoardOffset() {
        // Example: main layout 1600 px, tab bar 150 px and collapsed height 120 px give 1330. Both
        // heights are 0 before the first layout pass, which is why the layout listener in onCreate
        // places the board again.
        return getMainLayoutHeight() - getTabLayoutHeight()
                - getResources().getDimension(R.dimen.controller_board_collapsed_height);
    }

    /**
     * Height of the area that holds the pages, the board and the tab bar.
     */
    public int getMainLayoutHeight() {
        return mainLayout.getHeight();
    }

    public int getTabLayoutHeight() {
        return tabBar.getHeight();
    }

    public int getSelectedTabPosition() {
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Locks (false) or unlocks tab switching.
     */
    public void setTabsEnabled(boolean enabled) {
        // The TabLayout's first child is the strip holding the tab views. Disabling them stops
        // taps, but select() from code still works.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    public float dpToPx(int dp) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * True when DEBOUNCE_MILLIS have passed since updateLastInteraction and the delay of the last
     * DelayScheduler call is over.
     */
    public boolean isDebounceElapsed() {
        long now = SystemClock.elapsedRealtime();
        // Both conditions must hold. A blockInteraction(300) at 1000 ms blocks until 1300 ms, even
        // when the last touch was long ago.
        return now - lastInteractionTime >= DEBOUNCE_MILLIS && now >= interactionBlockedUntil;
    }

    public void updateLastInteraction() {
        lastInteractionTime = SystemClock.elapsedRealtime();
    }

    /**
     * The display's size in pixels.
     */
    public Point getScreenSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Shows how to share the phone's media to the TV.
     */
    public void showSwipeShareTip() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.swipe_share_tip)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Registers the phone's advertising id with the stored TV's device id and pairing application
     * id, unless that id was already sent for this TV; a sent id is marked in the licence store,
     * which the splash clears when the licence version rises.
     */
    private void registerAdvertisingId() {
        final ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        final ElreliaInformationData data = new ElreliaInformationData();
        application.getInfoLoader().load(data);
        final String uuid = data.getUuid();
        new AdvertisingIdTask(this, new AdvertisingIdTask.Callback() {
            @Override
            public void onResult(String advertisingId) {
                final AdvertisingLicenseStore store = application.getDebugLogger();
                // An id equal to the one marked for this TV's uuid is not sent again.
                if (store.getSentAdId(uuid).equals(advertisingId)) {
                    return;
                }
                new AdvertisingIdRegistrar(data.getMhcDevId(), advertisingId,
                        application.getPinStore().getAppId(uuid), new AdvertisingIdRegistrar.Callback() {
                    @Override
                    public void onFinished(String sentId, boolean success) {
                        if (success) {
                            // Marked only on success, so a failed send is tried again at the next
                            // onStart.
                            store.markAdIdSent(uuid, sentId);
                        }
                    }
                }).start();
            }
        }).execute();
    }

    /**
     * The board began to expand: its touches wait until the slide is under way.
     */
    @Override
    public void onExpand(int delay) {
        blockInteraction(delay);
    }

    /**
     * The board began to collapse: its touches wait so a quick second tap does not reopen it.
     */
    @Override
    public void onCollapse(int delay) {
        blockInteraction(delay);
    }

    /**
     * A page's overlay (the browser's bookmarks) opened.
     */
    @Override
    public void notifyOpened(int delay) {
        blockInteraction(delay);
    }

    /**
     * A page's overlay closed.
     */
    @Override
    public void notifyClosed(int delay) {
        blockInteraction(delay);
    }

    /**
     * A photo or video of the grid was tapped: the player opens on it, over the grid's photos and
     * videos without its date rows.
     */
    @Override
    public void onImageSelected(ArrayList<SwipeShareAdapter.MediaRow> rows, Bitmap bitmap, int position) {
        ArrayList<MediaItem> items = new ArrayList<>();
        // Java evaluates arguments left to right, so collectItems has filled items before start
        // receives the same list.
        PlayerActivity.start(this, items, collectItems(rows, position, items));
    }

    /**
     * Puts the grid's media into items (the date rows dropped) and returns where the row at
     * position landed.
     */
    private static int collectItems(ArrayList<SwipeShareAdapter.MediaRow> rows, int position, ArrayList<MediaItem> items) {
        // Example: rows [date, A, B, date, V] with position 2 give items [A, B, V] and return 1. A
        // date row's position gives the next media item's index, and a position past the end gives
        // 0.
        int start = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (i == position) {
                start = items.size();
            }
            if (rows.get(i).getMedia() != null) {
                items.add(rows.get(i).getMedia());
            }
        }
        return start;
    }

    @Override
    public void onPhotoClick(String imagePath, int imageResId, boolean isPhoto, float itemX, float itemY,
                             Point standardItemSize, ArrayList<SwipeShareAdapter.MediaRow> list, int mediaItemIndex) {
        bubbleItems = new ArrayList<>();
        bubbleIndex = collectItems(list, mediaItemIndex, bubbleItems);
        int size = getResources().getDimensionPixelSize(R.dimen.height_image_photo_video);
        // Videos, and files that do not decode, show the TV picture instead.
        Bitmap image = isPhoto ? BitmapFactory.decodeFile(imagePath) : null;
        bubbleView.setShowImage(image != null ? Bitmap.createScaledBitmap(image, size, size, false)
                : BitmapFactory.decodeResource(getResources(), R.drawable.tv), size, size);
        bubbleView.moveBubble(itemX, itemY);
        bubbleView.setBubbleVisible(true, true);
    }

    /**
     * A song, an album or an artist was long-pressed in the music lists: the bubble shows the
     * row's card at the press point, with the songs to send to the TV.
     */
    @Override
    public void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y,
                                 ArrayList<MediaItem> items, int position) {
        bubbleItems = items;
        bubbleIndex = position;
        bubbleView.setShowImage(card, width, height);
        bubbleView.moveBubble(x, y);
        bubbleView.setBubbleVisible(true, true);
    }

    /**
     * A song was tapped: the song list opens the player itself.
     */
    @Override
    public void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the bubble is up, the finger that long-pressed the photo drags the bubble.
        if (bubbleView != null && bubbleView.getVisibility() == View.VISIBLE) {
            // While the bubble is up, it takes every touch, and none reach the pages below.
            return bubbleView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onChargeState(boolean start) {
    }

    @Override
    public void onReleaseState(boolean inside) {
        // The bubble hides on every release. Only a release inside the TV starts playback.
        bubbleView.setBubbleVisible(false, false);
        // bubbleItems stays null until a first long press, so a release then plays nothing.
        if (inside && bubbleItems != null) {
            RenderPlaybackController.getInstance().setContentList(bubbleItems, bubbleIndex);
            RenderPlaybackController.getInstance().startPlay();
        }
    }

    /**
     * The swipe-share pager shows this page: the board offers search on a video-service page that
     * can be searched (searchEnabled), the colour keys on the others.
     */
    public void onSwipeSharePageSelected(Fragment page) {
        boolean searchable = page instanceof VodContentListFragment && ((VodContentListFragment) page).isSearchEnabled();
        // Only a searchable page is kept, so onSearchChanged does nothing on the other pages.
        searchPage = searchable ? (VodContentListFragment) page : null;
        // The board shows exactly one of search and the colour keys.
        controlBoard.setButtonsState(searchable, !searchable);
    }

    /**
     * The board's search button: the shown video-service page opens its search box.
     */
    @Override
    public void onSearchChanged(boolean activeState) {
        if (activeState && searchPage != null) {
            searchPage.openSearch();
        }
    }

    /**
     * The page's search box closed: the board shows its search button again.
     */
    public void resetSearch() {
        controlBoard.resetSearch();
    }

    private void blockInteraction(int delay) {
        // A later call replaces the earlier end time, even if it is sooner.
        interactionBlockedUntil = SystemClock.elapsedRealtime() + delay;
    }

    /**
     * Passes a rotation on to the remote page, which lays its two pages out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (page instanceof RemoteControlFragment) {
            ((RemoteControlFragment) page).onOrientationChanged(newConfig);
        }
    }

    /**
     * The remote's Apps key: shows the TV's apps (the app launcher).
     */
    @Override
    public void onDone() {
        // Goes through the side-menu path, so the launcher gets its close listener.
        openSideMenuRow(R.string.sidemenu_category_function_app_launcher);
    }

    /**
     * The app launcher closes: its close text, the back key or an app launched on the TV.
     */
    @Override
    public void onClose(AppLauncherFragment fragment) {
        removeGuideFragment();
    }
}
