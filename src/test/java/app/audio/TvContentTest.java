package app.audio;

import static com.zennolor.ap.tv.vieraremote3.StandInTv.idle;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.pairAndConnect;
import static com.zennolor.ap.tv.vieraremote3.StandInTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.StandInTv;
import com.zennolor.ap.tv.vieraremote3.jni.ShadowDLNAConnect;
import com.zennolor.ap.tv.vieraremote3.swipeshare.model.VodContentItem;
import com.zennolor.ap.tv.vieraremote3.swipeshare.widget.TvrSearchRecentSuggestionsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;

import app.media.adapter.VodContentAdapter;
import thumbnail.KindRepository;

/**
 * The TV's video-service tabs on the main screen's swipe-share tab, against the living-room TV
 * stand-in (stubs/tv/living-room: YouTube and AbemaTV, three YouTube videos).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvContentTest.ShadowSearchableSearchManager.class)
public class TvContentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Robolectric's SearchManager knows no searchable activity; the phone's reads the activity's
     * android.app.searchable meta-data, as this does.
     */
    @Implements(SearchManager.class)
    public static class ShadowSearchableSearchManager extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName componentName) {
            Context context = RuntimeEnvironment.getApplication();
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ReflectionHelpers.ClassParameter.from(Context.class, context),
                    ReflectionHelpers.ClassParameter.from(org.xmlpull.v1.XmlPullParser.class,
                            context.getResources().getXml(R.xml.searchable)),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, componentName));
        }
    }

    @Before
    public void setUp() {
        // App statics outlive a test: no TV's services are known before this one's TV connects.
        KindRepository.getInstance().clear();
        StandInTv.startStack();
    }

    @After
    public void disconnect() {
        // The main screen goes as on a phone: its pages stop listening to the connection.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInTv.disconnect();
    }

    @Test
    public void connectedTvBringsATabForEachOfItsServices() {
        openSwipeShareTabAndConnect();

        assertEquals(Arrays.asList("Image", "Music", "YouTube", "AbemaTV"), tabTitles());
        assertTrue(ShadowDLNAConnect.commands().contains("contents kinds"));

        // Connected again, the TV's services keep one tab each.
        StandInTv.disconnect();
        StandInTv.connect("living-room");
        assertEquals(Arrays.asList("Image", "Music", "YouTube", "AbemaTV"), tabTitles());
    }

    @Test
    public void serviceTabListsTheTvsContentsAndMoreShowsTheWholeDescription() {
        openSwipeShareTabAndConnect();
        View page = openYouTubePage();
        ListView list = page.findViewById(R.id.vod_list);

        assertEquals(Arrays.asList("Mountain Walk", "City Lights", "Mountain Rain"), titles(list));
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("A quiet walk up the mountain path\u2026", text(page, R.id.vod_detail_description));
        page.findViewById(R.id.vod_detail_more).performClick();
        waitFor(() -> text(page, R.id.vod_detail_description).endsWith("to the snow line."));
        assertTrue(ShadowDLNAConnect.commands().contains("contents detail mountain-walk"));
    }

    @Test
    public void sendLaunchesTheItemsProductQueryOnTheTv() {
        openSwipeShareTabAndConnect();
        View page = openYouTubePage();
        ListView list = page.findViewById(R.id.vod_list);
        list.performItemClick(null, 1, 1);
        idle();

        page.findViewById(R.id.vod_detail_send_button).performClick();
        idle();

        assertEquals("launch YouTube product_id=video.player&app_arg=v=city-lights -> 0",
                ShadowDLNAConnect.awaitCommand("launch", 5000));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.vod_detail).getVisibility());
    }

    @Test
    public void boardSearchButtonOpensTheSearchBoxWhoseWordsTheTvSearchesAndSuggestsAgain() {
        openSwipeShareTabAndConnect();
        View searchButton = activity.findViewById(R.id.btn_search);
        assertEquals(View.GONE, searchButton.getVisibility());
        View page = openYouTubePage();
        ListView list = page.findViewById(R.id.vod_list);
        TvrSearchRecentSuggestionsView box = page.findViewById(R.id.vod_search);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, searchButton.getVisibility());

        searchButton.performClick();
        idle();
        assertTrue(box.isShown());
        assertTrue(box.hasFocus());
        assertEquals(View.GONE, searchButton.getVisibility());

        box.setText("mountain");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Mountain Walk", "Mountain Rain"), titles(list));
        assertTrue(ShadowDLNAConnect.commands().contains("contents list YouTube 0 50 search mountain"));
        // the box closes with its search: the board's search button is back
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, searchButton.getVisibility());

        // the words are suggested again; the back key closes an open box, and the main screen stays
        searchButton.performClick();
        idle();
        box.setText("");
        box.setText("mou");
        waitFor(() -> box.getAdapter().getCount() == 1);
        Cursor suggestion = (Cursor) box.getAdapter().getItem(0);
        assertEquals("mountain", suggestion.getString(suggestion.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, searchButton.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** A list row's views are reused for other items: each shows its own item's view count, thumbnail and icon. */
    @Test
    public void aReusedRowShowsItsNewItemsViewCountThumbnailAndChannelIcon() {
        String art = new File("stubs/media/files/DCIM/Camera/dog.jpg").toURI().toString();
        VodContentAdapter adapter = new VodContentAdapter(RuntimeEnvironment.getApplication(), R.layout.item_vod_content_list,
                Arrays.asList(vod("YouTube", art, "120", ""), vod("YouTube", "", null, ""), vod("AbemaTV", "", "", art),
                        vod("AbemaTV", "", "", "")));
        View row = adapter.getView(0, null, null);
        ImageView thumbnail = row.findViewById(R.id.thumbnailImage);
        ImageView icon = row.findViewById(R.id.icon_image);
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        adapter.getView(0, adapter.getView(1, row, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_count).getVisibility());
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        adapter.getView(2, row, null);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        adapter.getView(2, adapter.getView(3, row, null), null);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    private static VodContentItem vod(String kind, String thumbnail, String viewCount, String icon) {
        return new VodContentItem(kind, "Video", thumbnail, "", "", "", viewCount, "", "", -1, -1, "", "", "", "", "", "", icon);
    }

    /** Opens the main screen on the swipe-share tab, then pairs with and connects to the living-room TV. */
    private void openSwipeShareTabAndConnect() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(MainActivity.TAB_SWIPE_SHARE).select();
        idle();
        assertEquals(Arrays.asList("Image", "Music"), tabTitles());

        pairAndConnect("living-room");
    }

    private List<String> tabTitles() {
        ViewPager pager = activity.findViewById(R.id.swipe_share_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** Selects the YouTube tab and waits for its list. */
    private View openYouTubePage() {
        ViewPager pager = activity.findViewById(R.id.swipe_share_pager);
        pager.setCurrentItem(2);
        idle();
        VodContentListFragment fragment = (VodContentListFragment) pager.getAdapter().instantiateItem(pager, 2);
        View page = fragment.getView();
        ListView list = page.findViewById(R.id.vod_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return page;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((VodContentItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
