package com.zennolor.ap.tv.vieraremote3;

import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.log.Logger;
import app.remote.ui.SettingsFragment;
import app.webbrowser.WebBrowserFragment;
import prefs.ModeManager;
import prefs.SettingsStore;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

/**
 * The main screen. The page of the selected tab sits in R.id.main_content, the controller board
 * over it in R.id.controller_board_container, the tab bar below, the "guide" pages opened from the
 * side menu (settings, keyboard, app launcher) over everything in R.id.guide_container, and the
 * side menu in R.id.side_menu.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /** Tab positions, in the tab bar's order; createTabPage makes each tab's page. */
    public static final int TAB_SWIPE_SHARE = 0;
    public static final int TAB_REMOTE = 1;
    public static final int TAB_WEB_BROWSER = 2;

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

    private boolean controllerShown = false;
    private int boardVisibilityBeforeGuide = View.VISIBLE;
    private long lastInteractionTime = 0;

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
                openSideMenuRow(SIDE_MENU_ROWS[position]);
            }
        });
        findViewById(R.id.btn_side_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Right after a TV was picked the remote opens; otherwise the tab the user left last.
        int tab = getIntent().getBooleanExtra("KEY_SELECT_DEVICE", false)
                ? TAB_REMOTE : ModeManager.getInstance().getIndexScreen(this, TAB_REMOTE);
        tabLayout.getTabAt(tab).select();
    }

    /**
     * Makes the page of a tab. Each tab's page is returned here; null leaves the tab empty.
     */
    private Fragment createTabPage(int position) {
        switch (position) {
            case TAB_SWIPE_SHARE:
                return null;

            case TAB_REMOTE:
                return null;

            case TAB_WEB_BROWSER:
                WebBrowserFragment browser = WebBrowserFragment.newInstance();
                browser.setViews(findViewById(R.id.send_overlay), (ProgressBar) findViewById(R.id.send_progress));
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
                break;

            case R.string.sidemenu_category_function_app_launcher:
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
        // The TV list answers with DeviceListActivity.TAG when the TV changed: the settings page
        // closes and the tab's page is made again for the new TV.
        if (data != null && data.getBooleanExtra(DeviceListActivity.TAG, false)) {
            removeGuideFragment();
            showTab(getSelectedTabPosition());
        }
    }

    /**
     * Shows the page of a tab (a new one each time: the pages keep their state in SettingsStore)
     * and remembers the tab.
     */
    private void showTab(int position) {
        ModeManager.getInstance().setIndexScreen(this, position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = createTabPage(position);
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
        if (guideContainer.getVisibility() == View.VISIBLE) {
            guideContainer.setVisibility(View.GONE);
            boardContainer.setVisibility(boardVisibilityBeforeGuide);
        }
    }

    @Override
    public void onBackPressed() {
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
        controllerShown = shown;
    }

    /**
     * True while the board is visible and expanded.
     */
    public boolean isControllerBoardShown() {
        return boardContainer.getVisibility() == View.VISIBLE && controllerShown;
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
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    public float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * True when DEBOUNCE_MILLIS have passed since updateLastInteraction.
     */
    public boolean isDebounceElapsed() {
        return SystemClock.elapsedRealtime() - lastInteractionTime >= DEBOUNCE_MILLIS;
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
}
