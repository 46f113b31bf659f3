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

import app.category.AudioCategory;
import app.media.adapter.ArtistAdapter;
import app.media2.MediaItem;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;
import thumbnail.DateTimeUtil;

import java.util.ArrayList;

/**
 * Artist tab. Lists artists. A long press collects every track by that artist by running a chain
 * of queries: the artist's albums first, then one track query per album.
 */
public class ArtistListFragment extends AudioListFragment {
    /**
     * The fields below take their names by index from these arrays, so keep the order fixed.
     */
    private String[] artistProjection = {MediaStore.MediaColumns._ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS};

    private String[] albumProjection = {MediaStore.MediaColumns._ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS};
    private final String artistIdColumn = artistProjection[0];
    private final String artistNameColumn = artistProjection[1];
    private final String trackCountColumn = artistProjection[2];
    private final String albumCountColumn = artistProjection[3];
    private final String albumRowIdColumn = albumProjection[0];
    private final String albumNameColumn = albumProjection[1];
    private final String albumArtistColumn = albumProjection[2];
    private Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    private Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    private ArtistAdapter artistAdapter;
    private OnArtistSelectedListener artistSelectedListener;
    private boolean shuffleEnabled;
    private Bitmap coverBitmap;
    private Bitmap backgroundBitmap;
    private int cardWidth;
    private int cardHeight;
    private float touchX;
    private float touchY;
    /**
     * Cursor into selectedItems during the per-album track chain. It returns to 0 when the chain
     * ends.
     */
    int albumPosition = 0;

    private void setupAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        artistAdapter = new ArtistAdapter(context, items);
        artistAdapter.setItemClickListener(new ArtistAdapter.OnArtistClickListener() {

            @Override
            public void onItemClick(String artistName) {
                if (artistSelectedListener != null) {
                    artistSelectedListener.onArtistSelected(artistName);
                }
            }

            @Override
            public void onItemLongClick(Bitmap cover, Bitmap bg, int width, int height, float x,
                                        float y, ArrayList<MediaItem> playlistItems, int pos) {
                // Clears the previous run's tracks, because loader 5 only appends.
                if (ArtistListFragment.this.playlistItems != null) {
                    ArtistListFragment.this.playlistItems.clear();
                }

                ArtistListFragment.this.coverBitmap = cover;
                ArtistListFragment.this.backgroundBitmap = bg;

                ArtistListFragment.this.cardWidth = width;
                ArtistListFragment.this.cardHeight = height;
                ArtistListFragment.this.touchX = x;
                ArtistListFragment.this.touchY = y;

                selectionClause = artistNameColumn + " = ?";
                // Selection arguments are bound by the query, so no quote escaping is needed
                selectionArgs = new String[]{playlistItems.get(pos).getDisplayName()};
                // Loader 2 fetches this artist's albums, and its completion starts the track
                // chain.
                startLoader(loaderIdAlbum);
            }
        });
        artistAdapter.setTouchCancelListener(new ArtistAdapter.OnArtistSwipeCancelListener() {
            @Override
            public void onSwipeCancel() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        recyclerView.setAdapter(artistAdapter);
        recyclerView.setHasFixedSize(true);
    }

    private void checkPermissionAndLoad() {
        int permissionCheck = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(loaderIdArtist, null,
                    this);
        } else {
            // Resumes in onRequestPermissionsResult under code 1002 by starting the artist loader.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    public interface OnArtistSelectedListener {
        void onArtistSelected(String artist);
    }

    public void setOnArtistSelectedListener(OnArtistSelectedListener listener) {
        this.artistSelectedListener = listener;
    }

    public void setShuffleEnabled(boolean isEnabled) {
        shuffleEnabled = isEnabled;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        if (id == loaderIdArtist) {
            cursorLoader = new CursorLoader(context, artistsUri, artistProjection,
                    null, null, artistNameColumn + " COLLATE NOCASE asc");
        } else if (id == 5) {
            cursorLoader = new CursorLoader(context, contentUri, projectionColumns,
                    selectionClause, selectionArgs, titleColumn + " COLLATE NOCASE asc");
        } else if (id == loaderIdAlbum) {
            cursorLoader = new CursorLoader(context, albumsUri, albumProjection,
                    selectionClause, selectionArgs, albumNameColumn + " COLLATE NOCASE asc");
        }
        return cursorLoader;
    }

    public void applyShuffle(boolean isShuffle) {
        artistAdapter.setFooterVisible(isShuffle);
        artistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
        checkPermissionAndLoad();
        applyShuffle(shuffleEnabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setLayoutId(R.layout.fragment_artist_list);
        title = context.getResources().getString(R.string.swipe_share_artists);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        return AudioCategory.ARTIST;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == loaderIdArtist) {
            // Refills only when the cursor has more rows than the list, which avoids duplicating
            // rows on a reload.
            if (data.getCount() > 0 && items.size() < data.getCount()) {
                int iid = data.getColumnIndex(artistIdColumn);
                int artist = data.getColumnIndex(artistNameColumn);

                items.clear();
                data.moveToFirst();
                do {
                    long id = data.getLong(iid);
                    String artistStr = data.getString(artist);

                    MediaItem item = new MediaItem();
                    // The artist id is kept in the size field, and the name in display name.
                    item.setSize(id);
                    item.setDisplayName(artistStr);
                    items.add(item);
                } while (data.moveToNext());
                artistAdapter.notifyDataSetChanged();
                onViewReady(recyclerView);
            }
            // This is destroyed whether or not the list was filled.
            LoaderManager.getInstance(this).destroyLoader(loaderIdArtist);

        } else if (loader.getId() == loaderIdAlbum) {
            int iid = data.getColumnIndex(albumRowIdColumn);
            int albumName = data.getColumnIndex(albumNameColumn);
            int albumArtist = data.getColumnIndex(albumArtistColumn);

            // selectedItems is rebuilt on each long press. Each entry holds one album id in its
            // duration field.
            selectedItems.clear();
            data.moveToFirst();
            if (data.getCount() > 0) {
                do {
                    long id = data.getLong(iid);
                    String albumStr = data.getString(albumName);
                    String artistStr = data.getString(albumArtist);

                    MediaItem item = new MediaItem();
                    item.setDuration(id);
                    item.setTitle(albumStr);
                    item.setDisplayName(artistStr);
                    selectedItems.add(item);
                } while (data.moveToNext());

                selectionClause = albumIdColumn + " = ?";
                // albumPosition is 0 at this point, so the chain starts with the first album.
                selectionArgs = new String[]{String.valueOf(selectedItems.get(albumPosition).
                        getDuration())};
            }

            // Loader 5 is started even when there are no albums. In that case it runs with
            // whatever selectionClause and selectionArgs are left, which is the artist filter.
            startLoader(5);
            LoaderManager.getInstance(this).destroyLoader(loaderIdAlbum);
        } else if (loader.getId() == 5) {
            // Increments before reading, so once loader 5 finishes, albumPosition counts the albums
            // already processed.
            albumPosition++;
            int iid = data.getColumnIndex(idColumn);
            int titleIndex = data.getColumnIndex(titleColumn);
            int dataIndex = data.getColumnIndex(dataColumn);
            int sizeIndex = data.getColumnIndex(sizeColumn);
            int mimeIndex = data.getColumnIndex(mimeColumn);
            int durationIndex = data.getColumnIndex(durationColumn);
            int artistNameIndex = data.getColumnIndex(artistColumn);
            int albumIndex = data.getColumnIndex(albumColumn);

            // An album whose tracks were removed after the list was filled gives no rows, and then
            // nothing is read from it.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                long iidStr = data.getLong(iid);
                String titleStr = data.getString(titleIndex);
                String dataStr = data.getString(dataIndex);
                int sizeStr = data.getInt(sizeIndex);
                String mimeStr = data.getString(mimeIndex);
                // Milliseconds. For example, 61000 ms is 61 s after dividing by 1000.
                long durStr = data.getInt(durationIndex);
                String artistStr = data.getString(artistNameIndex);
                String albumStr = data.getString(albumIndex);
                MediaItem item = new MediaItem(false, titleStr, dataStr, sizeStr, mimeStr,
                        DateTimeUtil.formatHms((int) (durStr / 1000L)), false);
                // Same field reuse as the album tab: lastModified holds the duration, duration
                // holds the track id.
                item.setLastModified(durStr);
                item.setDuration(iidStr);
                item.setDisplayName(artistStr != null ? artistStr : "");
                item.setTitle(albumStr != null ? albumStr : "");
                playlistItems.add(item);
            }
            // Destroying loader 5 lets the next startLoader(5) run the query again with the next
            // album id, instead of returning the cached result.
            LoaderManager.getInstance(this).destroyLoader(5);

            // For example, with 3 albums this runs loader 5 three times, with albumPosition going
            // 1, 2, 3, and then finishes.
            if (albumPosition < selectedItems.size()) {

                //For finding the selectedItem id number
                selectionClause = albumIdColumn + " = ?";
                selectionArgs = new String[]{String.valueOf(selectedItems.get(albumPosition).getDuration())};
                startLoader(5);
            } else {

                //Done collecting all items
                albumPosition = 0;
                if (trackListener != null && playlistItems.size() > 0) {
                    trackListener.onTrackUpdate(coverBitmap, backgroundBitmap, cardWidth, cardHeight,
                            touchX, touchY, playlistItems, 0);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LoaderManager.getInstance(this).initLoader(loaderIdArtist, null, this);
            }
        }
    }
}
