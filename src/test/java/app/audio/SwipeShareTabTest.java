package app.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import app.media.adapter.SwipeShareAdapter;
import mediastore.MediaStoreStandIn;
import thumbnail.MenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class SwipeShareTabTest {
    private AppCompatActivity activity;
    private ViewPager pager;

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        MediaStoreStandIn.register();
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = c.get();
        pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(MenuBuilder.buildMenu(activity, activity.getSupportFragmentManager()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        MediaGridFragment grid = (MediaGridFragment) ((app.media.adapter.ContentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView rv = grid.getView().findViewById(R.id.recycler);
        waitUntil(() -> rv.getAdapter() != null && ((SwipeShareAdapter) rv.getAdapter()).getRows().size() > 0);
        for (SwipeShareAdapter.MediaRow r : ((SwipeShareAdapter) rv.getAdapter()).getRows()) {
            System.out.println(r.getType() + " " + new java.util.Date(r.getTimestamp()) + " " + (r.getMedia() == null ? "" : r.getMedia().getFileName()));
        }
    }

    private void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void music() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AudioFoldersFragment f = (AudioFoldersFragment) ((app.media.adapter.ContentPagerAdapter) pager.getAdapter()).getItem(1);
        System.out.println("folders: " + texts(f.getView()));
        tap(f.getView().findViewById(R.id.lnArtistFolder));
        waitUntil(() -> texts(f.getView()).contains("Blue Fern"));
        System.out.println("artists: " + texts(f.getView()));
        RecyclerView rv = f.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        tap(rv.getChildAt(0).findViewById(R.id.relative_contain));
        waitUntil(() -> texts(f.getView()).contains("Night Songs"));
        System.out.println("albums: " + texts(f.getView()));
    }
}
