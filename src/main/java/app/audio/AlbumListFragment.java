package app.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.category.AudioCategory;
import app.media.adapter.AlbumAdapter;
import app.media2.MediaItem;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;
import thumbnail.DateTimeUtil;
import prefs.SettingsStore;

import java.util.ArrayList;

/**
 * Album tab of the audio browser. Lists albums, optionally narrowed to one artist, and on a long
 * press loads that album's tracks and hands them to trackListener.
 */
public class AlbumListFragment extends AudioListFragment {

    /**
     * Column order matters: the fields below take their names by index from this array, so
     * reordering it renames them.
     */
    private String[] albumProjection = {MediaStore.MediaColumns._ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS};
    final String albumRowIdColumn = albumProjection[0];
    final String albumNameColumn = albumProjection[1];
    final String albumArtistColumn = albumProjection[2];
    final String artColumn = albumProjection[3];
    /**
     * This reads index 4 of the inherited projectionColumns, not albumProjection.
     */
    final String numSongsColumn = projectionColumns[4];
    private Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    private String artistSelection;
    private String artistName;
    private OnAlbumSelectedListener albumSelectedListener;
    private AlbumAdapter albumAdapter;
    private boolean shuffleEnabled;
    private Bitmap coverBitmap;
    private Bitmap backgroundBitmap;
    private int cardWidth;
    private int cardHeight;
    private float touchX;
    private float touchY;
    private String[] artistSelectionArgs;

    @Override
    public void saveFragmentType() {
        super.saveFragmentType();
        SettingsStore mSettings = SettingsStore.getInstance(context);
        mSettings.putString("KEY_ARTIST_NAME_FROM_CACHE", artistName);
    }

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(String title, String artist, long id);
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.albumSelectedListener = listener;
    }

    public void setShuffleEnabled(boolean isEnabled) {
        shuffleEnabled = isEnabled;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        if (id == loaderIdAlbum) {
            // artistSelectionArgs is passed only when artistSelection is set, because onCreate
            // leaves it unassigned when no artist is given.
            cursorLoader = new CursorLoader(context, albumsUri, albumProjection, artistSelection, artistSelection != null ? artistSelectionArgs : null, albumNameColumn + " COLLATE NOCASE asc");
        } else if (id == 4) {
            // The selection arguments hold the album id.
            cursorLoader = new CursorLoader(context, contentUri, projectionColumns, selectionClause, selectionArgs, titleColumn + " COLLATE NOCASE asc");
        }

        return cursorLoader;
    }

    /**
     * Shows or hides the adapter footer, then redraws the list so the change is visible.
     */
    public void applyShuffle(boolean isShuffle) {
        albumAdapter.setFooterVisible(isShuffle);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter has to exist before loading starts, since onLoadFinished and applyShuffle
        // both use albumAdapter.
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
        checkPermissionAndLoad();
        applyShuffle(shuffleEnabled);
    }

    private void setupAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        albumAdapter = new AlbumAdapter(context, items);
        albumAdapter.setItemClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onItemClick(String title, String artist, long id) {
                if (albumSelectedListener != null) {
                    albumSelectedListener.onAlbumSelected(title, artist, id);
                }
            }

            @Override
            public void onItemLongClick(Bitmap cover, Bitmap bg, int width, int height, float x, float y,
                                        ArrayList<MediaItem> playlistItems, int pos) {

                // The card geometry and bitmaps are kept here because the track query finishes
                // later, in onLoadFinished, where they are passed on unchanged.
                AlbumListFragment.this.coverBitmap = cover;
                AlbumListFragment.this.backgroundBitmap = bg;
                AlbumListFragment.this.cardWidth = width;
                AlbumListFragment.this.cardHeight = height;
                AlbumListFragment.this.touchX = x;
                AlbumListFragment.this.touchY = y;

                //For finding the selected album's tracks by its id
                selectionClause = albumIdColumn + " = ?";
                // Album rows keep their id in the size field (see onLoadFinished id 2), so
                // getSize() gives the album id used for the query.
                selectionArgs = new String[]{String.valueOf(playlistItems.get(pos).getSize())};
                startLoader(4);
            }
        });
        albumAdapter.setTouchCancelListener(new AlbumAdapter.OnAlbumSwipeCancelListener() {
            @Override
            public void onSwipeCancel() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        recyclerView.setAdapter(albumAdapter);
        // The item count can change, so this only tells RecyclerView that item changes do not
        // resize the view itself.
        recyclerView.setHasFixedSize(true);
    }

    private void checkPermissionAndLoad() {
        int permissionCheck = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(loaderIdAlbum, null,
                    this);
        } else {
            // The result comes back in onRequestPermissionsResult under code 1002, and loader 2
            // starts from there.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the same layout as the artist list.
        setLayoutId(R.layout.fragment_artist_list);
        title = context.getResources().getString(R.string.swipe_share_albums);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null, so this fragment has to be created with an arguments
        // bundle. A null or empty artist name lists every album.
        artistName = getArguments().getString("KEY_ARTIST_NAME");
        if (artistName != null && !artistName.isEmpty()) {
            artistSelection = albumArtistColumn + " = ?";
            // Selection arguments are bound by the query, so no quote escaping is needed
            artistSelectionArgs = new String[]{artistName};
        } else {
            artistSelection = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragmentCallback != null) {
            fragmentCallback.onFragmentAttached(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public AudioCategory fragmentType() {
        return AudioCategory.ALBUM;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == loaderIdAlbum) {
            // Rebuilds the list only when the cursor has more rows than are already held. A cursor
            // that is the same size or smaller is ignored, so reloads do not duplicate or shrink
            // the list.
            if (data.getCount() > 0 && items.size() < data.getCount()) {
                int iid = data.getColumnIndex(albumRowIdColumn);
                int album = data.getColumnIndex(albumNameColumn);
                int artist = data.getColumnIndex(albumArtistColumn);
                int art = data.getColumnIndex(artColumn);

                items.clear();
                data.moveToFirst();
                do {
                    long id = data.getLong(iid);
                    String albumStr = data.getString(album);
                    String artistStr = data.getString(artist);
                    String artStr = data.getString(art);

                    MediaItem item = new MediaItem();
                    // MediaItem fields are reused with other meanings: size holds the album id,
                    // title the album, display name the artist, and artist the album-art path.
                    item.setSize(id);
                    item.setTitle(albumStr);
                    item.setDisplayName(artistStr);
                    item.setArtist(artStr);
                    items.add(item);
                } while (data.moveToNext());
                albumAdapter.notifyDataSetChanged();
                // Albums that come after an empty first result hide the empty text again.
                emptyText.setVisibility(View.GONE);
                onViewReady(recyclerView);
                // The loader is destroyed after one successful fill, so later media changes do not
                // refresh this list.
                LoaderManager.getInstance(this).destroyLoader(loaderIdAlbum);

            } else if (data.getCount() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (loader.getId() == 4) {
            // Track results: the column names come from the inherited track projection.
            int iid = data.getColumnIndex(idColumn);
            int titleIndex = data.getColumnIndex(titleColumn);
            int dataIndex = data.getColumnIndex(dataColumn);
            int sizeIndex = data.getColumnIndex(sizeColumn);
            int mimeIndex = data.getColumnIndex(mimeColumn);
            int durationIndex = data.getColumnIndex(durationColumn);
            int artistIndex = data.getColumnIndex(artistColumn);
            int albumIndex = data.getColumnIndex(albumColumn);
            playlistItems.clear();
            // An album whose tracks were removed after the list was filled gives no rows, and then
            // nothing is read and nothing is passed on.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                long iidStr = data.getLong(iid);
                String titleStr = data.getString(titleIndex);
                String dataStr = data.getString(dataIndex);
                int sizeStr = data.getInt(sizeIndex);
                String mimeStr = data.getString(mimeIndex);
                // durStr is in milliseconds. Dividing by 1000 gives seconds for formatHms, for
                // example 215000 ms becomes 215 s.
                long durStr = data.getInt(durationIndex);
                String artistStr = data.getString(artistIndex);
                String albumStr = data.getString(albumIndex);
                MediaItem item = new MediaItem(false, titleStr, dataStr, sizeStr, mimeStr,
                        DateTimeUtil.formatHms((int) (durStr / 1000L)), false);
                // As with the album rows, fields are reused: lastModified holds the duration,
                // duration holds the track id, title the album, and display name the artist.
                item.setLastModified(durStr);
                item.setDuration(iidStr);
                item.setDisplayName(artistStr != null ? artistStr : "");
                item.setTitle(albumStr != null ? albumStr : "");
                playlistItems.add(item);
            }
            // Destroying loader 4 means the next long press creates a fresh query with the new
            // album id.
            LoaderManager.getInstance(this).destroyLoader(4);

            // The whole list is passed on, starting at index 0.
            if (trackListener != null && playlistItems.size() > 0) {
                trackListener.onTrackUpdate(coverBitmap, backgroundBitmap, cardWidth, cardHeight,
                        touchX, touchY, playlistItems, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            // This checks the current permission state itself instead of reading grantResults.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LoaderManager.getInstance(this).initLoader(loaderIdAlbum, null, this);
            }
        }
    }
}
