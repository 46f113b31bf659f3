/*
 * Fills a pager adapter with content tabs: an image grid and an audio folder list first, then one
 * list page per media kind that is visible for the current build and has a matching entry from the
 * kind repository. buildMenu makes a fresh adapter. refreshMenu keeps an existing adapter, cuts it
 * back to the two fixed pages and reruns the kind step, so the default pages must stay at indices
 * 0 and 1. Pages and titles are appended in step, one title per page.
 */
package thumbnail;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.swipeshare.model.KindItem;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioFoldersFragment;
import app.audio.BaseFragment;
import app.audio.MediaGridFragment;
import app.audio.VodContentListFragment;
import app.media.adapter.ContentPagerAdapter;
import app.kind.MediaKind;

public class MenuBuilder {

    private static void addDefaultItems(ContentPagerAdapter pagerAdapter, Context context) {
        // Starts a new title list, so this must run before addKindItems, which appends to whatever
        // list the adapter already holds.
        List<String> titles = new ArrayList<>();
        pagerAdapter.addPage(createImageItem());
        titles.add(context.getResources().getString(R.string.text_remote_play_class_image));

        pagerAdapter.addPage(createAudioItem());
        titles.add(context.getResources().getString(R.string.swipe_share_folder_audio));

        pagerAdapter.setTitles(titles);
    }

    private static void addKindItems(ContentPagerAdapter pagerAdapter, Context context) {
        // Titles are appended to the adapter's own list and set back after the pages are
        // reordered.
        List<String> titles = pagerAdapter.getTitles();

        List<KindItem> kindItems = KindRepository.getInstance().getKindItems();

        // The JP and global flavours use separate visibility flags. A kind with no matching
        // KindItem gets no page.
        for (MediaKind kind : MediaKind.values()) {
            // Kinds are tried in MediaKind declaration order. The tab title is the kind id, not
            // the KindItem name.
            boolean isVisible = ElreliaRemoteApplication.isDebugBuild() ? kind.isJpVisible() : kind.isGlobalVisible();
            if (isVisible) {
                BaseFragment fragment = createKindItem(kindItems, kind);
                if (fragment != null) {
                    pagerAdapter.addPage(fragment);
                    titles.add(kind.getKindId());
                }
            }
        }

        pagerAdapter.reverseForRtl();
        pagerAdapter.setTitles(titles);
    }

    private static BaseFragment createAudioItem() {
        return AudioFoldersFragment.newInstance();
    }

    private static BaseFragment createImageItem() {
        return new MediaGridFragment();
    }

    public static ContentPagerAdapter buildMenu(Context context, FragmentManager fragmentManager) {
        ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(context, fragmentManager);

        addDefaultItems(pagerAdapter, context);
        addKindItems(pagerAdapter, context);

        return pagerAdapter;
    }

    private static BaseFragment createKindItem(List<KindItem> kindItems, MediaKind kind) {
        KindItem kindItem = findKindItem(kindItems, kind);

        if (kindItem != null) {
            VodContentListFragment fragment = VodContentListFragment.newInstance(kindItem.getName(), kindItem.getKindId());
            fragment.setEnabled(true);

            // Search is on only when both the kind's own flag and the item's flag allow it.
            boolean searchable = kind.isSearchable() && kindItem.isSearchEnable();

            fragment.setSearchEnabled(searchable);
            return fragment;
        }

        return null;
    }

    private static KindItem findKindItem(List<KindItem> kindItems, MediaKind kind) {
        String id = kind.getKindId();
        // Ids match case-insensitively and the first match wins, so a later entry with a duplicate
        // id is never used.
        for (KindItem kindItem : kindItems) {
            if (kindItem.getKindId().equalsIgnoreCase(id)) {
                return kindItem;
            }
        }
        return null;
    }

    public static ContentPagerAdapter refreshMenu(ContentPagerAdapter currentAdapter, Context context, FragmentManager fragmentManager) {
        // With no adapter yet, this is the same as buildMenu.
        if (currentAdapter == null) {
            return buildMenu(context, fragmentManager);
        } else {
            // Reverses before appending, then addKindItems reverses again. The kind pages of the
            // last build go first, so each kind keeps one tab.
            currentAdapter.reverseForRtl();
            List<BaseFragment> pages = currentAdapter.getPages();
            // Everything from index 2 on is dropped, which leaves the image and audio pages.
            // subList().clear() removes the elements from the returned list itself.
            pages.subList(2, pages.size()).clear();
            List<String> titles = currentAdapter.getTitles();
            titles.subList(2, titles.size()).clear();

            addKindItems(currentAdapter, context);
            return currentAdapter;
        }
    }

}
