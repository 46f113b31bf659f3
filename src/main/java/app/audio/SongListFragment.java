/*
 * Lists audio tracks from a cursor query in a vertical list, using the fields and loader ids
 * inherited from AudioListFragment. onCreate narrows the query to one album when an id is given.
 * onActivityCreated starts the song loader, and onLoadFinished copies each row into a MediaItem,
 * destroys the loader, builds the adapter and applies the header mode. A tap is forwarded to
 * trackListener and opens PlayerActivity; long presses and drag cancels go to their listeners.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.PlayerActivity;

import app.media.adapter.SongListAdapter;
import app.media2.MediaItem;
import app.category.AudioCategory;
import prefs.SettingsStore;
import thumbnail.DateTimeUtil;

import java.util.ArrayList;

public class SongListFragment extends AudioListFragment {
    public static final String TAG = "g";
    private SongListAdapter songAdapter;
    /**
     * Read from the "KEY_ARTIST_ID" argument in onCreate and stored by saveFragmentType under
     * "KEY_ALBUM_ID_FROM_CACHE".
     */
    private long albumId;
    /**
     * Only recorded here. It takes effect when onLoadFinished calls applyHeaderMode after building
     * the list.
     */
    private boolean showHeader;

    /**
     * Creates a new adapter over the inherited items list each time a load finishes, then passes
     * the RecyclerView to onViewReady.
     */
    private void setupSongList() {

        songAdapter = new SongListAdapter(context, items);
        LinearLayoutManager manager = new LinearLayoutManager(context,
                DividerItemDecoration.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(songAdapter);

        songAdapter.setItemListener(new SongListAdapter.ItemActionListener() {
            @Override
            public void onItemLongPress(Bitmap card, Bitmap art, int width, int height, float x,
                                      float y, ArrayList<MediaItem> items, int position) {
                if (trackListener != null) {
                    trackListener.onTracksLongPressed(card, art, width, height, x, y, items, position);
                }

            }

            @Override
            public void onItemClick(ArrayList<MediaItem> items,
                                      Bitmap bitmap, int position) {
                // The listener is notified only if one is set, but the player opens on every tap.
                if (trackListener != null) {
                    trackListener.onTrackTapped(items, bitmap, position);
                }
                openPlayer(items, position);
            }
        });

        songAdapter.setDragCancelListener(new SongListAdapter.DragCancelListener() {
            @Override
            public void onDragCancel() {
                if(dismissListener != null)
                {
                    dismissListener.onDismiss();
                }
            }
        });
        onViewReady(recyclerView);
    }
    private void openPlayer(final ArrayList<MediaItem> items, final int position) {
        // The cast requires the attached context to be an Activity.
        PlayerActivity.start((Activity) context, items, position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void saveFragmentType() {
        super.saveFragmentType();
        // Stores the album id next to what the base class saves.
        SettingsStore.from(context).putLong("KEY_ALBUM_ID_FROM_CACHE", albumId);
    }

    public void setShowHeader(boolean isShow) {
        showHeader = isShow;
    }

    /**
     * Does nothing until setupSongList has created the adapter.
     */
    public void applyHeaderMode(boolean isShow) {
        if (songAdapter != null) {
            songAdapter.setFooterVisible(isShow);
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case loaderIdSong:
                // Titles are sorted case-insensitively.
                return new CursorLoader(context, contentUri, projectionColumns, selectionClause,
                        selectionArgs, titleColumn + " COLLATE NOCASE asc");
            default:
                return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLoader(loaderIdSong);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setLayoutId(R.layout.fragment_artist_list);
        title = context.getResources().getString(R.string.swipe_share_songs);
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getArguments().getLong("KEY_ARTIST_ID");
        // An argument of 42 gives the selection "albumIdColumn = ?" with args ["42"]. With -1, the
        // base class selection is kept. A missing key makes Bundle.getLong return 0, which still
        // filters on 0.
        if (-1L < albumId) {
            selectionClause = albumIdColumn + " = ?";
            selectionArgs = new String[]{String.valueOf(albumId)};
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentCallback != null) {
            fragmentCallback.onFragmentDetached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys the song loader on detach so it stops delivering cursors to this fragment.
        LoaderManager.getInstance(this).destroyLoader(loaderIdSong);
    }

    @Override
    public AudioCategory fragmentType() {
        return AudioCategory.SONG;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case loaderIdSong:
                // An empty cursor shows the empty text and returns early, leaving the loader in
                // place and the list unbuilt; rows that come later hide the text again.
                if (data.getCount() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                emptyText.setVisibility(View.GONE);
                int idIndex = data.getColumnIndex(idColumn);
                int titleIndex = data.getColumnIndex(titleColumn);
                int dataIndex = data.getColumnIndex(dataColumn);
                int sizeIndex = data.getColumnIndex(sizeColumn);
                int mimeIndex = data.getColumnIndex(mimeColumn);
                int durationIndex = data.getColumnIndex(durationColumn);
                int artistNameIndex = data.getColumnIndex(artistColumn);
                int albumNameIndex = data.getColumnIndex(albumColumn);

                // Clearing first keeps a repeated load from appending duplicates.
                items.clear();
                // The count check above guarantees at least one row, so moveToFirst lands on a
                // row.
                data.moveToFirst();
                do {
                    long id;
                    String title;
                    String path;
                    int size;
                    String mime;
                    long duration;
                    String formattedDuration;
                    String artistName;
                    String albumName;

                    id = data.getLong(idIndex);
                    title = data.getString(titleIndex);
                    path = data.getString(dataIndex);
                    size = data.getInt(sizeIndex);
                    mime = data.getString(mimeIndex);
                    duration = data.getInt(durationIndex);
                    artistName = data.getString(artistNameIndex);
                    albumName = data.getString(albumNameIndex);
                    // The duration is in milliseconds; 185000 becomes 185 seconds before formatHms
                    // formats it.
                    formattedDuration = DateTimeUtil.formatHms((int) (duration / 1000));
                    MediaItem item = new MediaItem(false, title, path, size, mime, formattedDuration, false);
                    item.setLastModified(duration);
                    item.setDuration(id);
                    item.setDisplayName(artistName != null ? artistName : "");
                    item.setTitle(albumName != null ? albumName : "");

                    items.add(item);
                }
                while (data.moveToNext());

                // Destroying the loader after the rows are copied means a later MediaStore change
                // does not rebuild the list.
                LoaderManager.getInstance(this).destroyLoader(loaderIdSong);
                setupSongList();
                applyHeaderMode(showHeader);
                break;
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only request code 1002 with a granted permission starts the song loader. A denial
        // changes nothing here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002: {
                int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                    LoaderManager.getInstance(this).initLoader(loaderIdSong, null, this);
                }
            }
        }
    }

}
