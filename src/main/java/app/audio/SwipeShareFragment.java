package app.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.CustomTabView;
import com.zennolor.ap.tv.vieraremote3.MainActivity;

import app.media.adapter.ContentPagerAdapter;
import app.pin.ConnectionManager;
import prefs.SettingsStore;
import thumbnail.MenuBuilder;

/**
 * The swipe-share tab of the main screen: the pages MenuBuilder builds (photos and videos, music,
 * the TV's video services) in a pager under a CustomTabView strip of their titles, with an arrow
 * on each side while there are tabs beyond the strip. The page shown is kept under
 * KEY_SAVE_INDEX_SWIPE_SHARE and told to MainActivity (the board's search follows it).
 */
public class SwipeShareFragment extends Fragment {
    private static final String KEY_INDEX = "KEY_SAVE_INDEX_SWIPE_SHARE";

    private ViewPager pager;
    private CustomTabView tabView;
    private ContentPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_share, container, false);
        pager = view.findViewById(R.id.swipe_share_pager);
        tabView = view.findViewById(R.id.swipe_share_tabs);
        final View previous = view.findViewById(R.id.swipe_share_previous);
        final View next = view.findViewById(R.id.swipe_share_next);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabView.selectPreviousTab();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabView.selectNextTab();
            }
        });
        // The arrows are set INVISIBLE rather than GONE so they keep their space, and the strip
        // does not shift when they come and go.
        tabView.setOnCustomBarScrollListener(new CustomTabView.ScrollListener() {
            @Override
            public void onEdgeStateChanged(boolean canScrollLeft, boolean canScrollRight) {
                previous.setVisibility(canScrollLeft ? View.VISIBLE : View.INVISIBLE);
                next.setVisibility(canScrollRight ? View.VISIBLE : View.INVISIBLE);
            }
        });

        adapter = MenuBuilder.buildMenu(getContext(), getChildFragmentManager());
        pager.setAdapter(adapter);
        tabView.setWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is saved on every change, so the next onCreateView reopens it.
                SettingsStore.getInstance(getContext()).putInt(KEY_INDEX, position);
                ((MainActivity) getActivity()).onSwipeSharePageSelected(adapter.getItem(position));
            }
        });
        // A saved index can outlive pages that are gone, so it is capped at the last page. For
        // example, a saved 4 with 3 pages opens page 2.
        final int index = Math.min(SettingsStore.getInstance(getContext()).getInt(KEY_INDEX, 0), adapter.getCount() - 1);
        pager.setCurrentItem(index);
        tabView.setTextTab(adapter.getTitles().toArray(new String[0]));
        // The strip sizes its tabs in its first layout, so they are built after it.
        tabView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed at once, so the tabs are built after the first layout
                // only and not on every later one.
                tabView.removeOnLayoutChangeListener(this);
                // Posting the build lets it run after the layout pass finishes rather than inside
                // it.
                tabView.post(new Runnable() {
                    @Override
                    public void run() {
                        tabView.buildTabs(pager.getCurrentItem());
                        tabView.setCurrentTab(pager.getCurrentItem());
                    }
                });
            }
        });
        return view;
    }

    /**
     * Adds the tabs of the TV's video services that came since the pager was built.
     */
    public void refreshMenu() {
        adapter = MenuBuilder.refreshMenu(adapter, getContext(), getChildFragmentManager());
        adapter.notifyDataSetChanged();
        // The titles are set again and the tabs rebuilt around the current page, so the strip
        // covers the added pages.
        tabView.setTextTab(adapter.getTitles().toArray(new String[0]));
        tabView.buildTabs(pager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause. A TV that connects while
        // the tab is paused adds no tabs then.
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void onPause() {
        ConnectionManager.getInstance().removeListener(connectionListener);
        super.onPause();
    }

    /**
     * A TV that connects brings its video services (KindRepository): their tabs follow.
     */
    private final ConnectionManager.ConnectionStateListener connectionListener = new ConnectionManager.ConnectionStateListener() {
        @Override
        public void onConnectResult(boolean isSuccess) {
            // getView is null once the view is destroyed, and refreshMenu would then touch the
            // strip and pager of a view that is gone.
            if (isSuccess && getView() != null) {
                refreshMenu();
            }
        }

        @Override
        public void onDisconnectResult(boolean isSuccess) {
        }
    };

    @Override
    public void onDestroyView() {
        // The tabs go with the view, since onCreateView builds them anew.
        tabView.clearTabs();
        super.onDestroyView();
    }
}
