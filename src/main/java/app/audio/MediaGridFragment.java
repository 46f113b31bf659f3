/*
 * Shows the device's photos and videos from MediaStore in a four-column grid, grouped by day. Each
 * resume checks the storage permission. Once it is granted and the grid is empty, the code either
 * restores rows cached as JSON in SettingsStore or starts loader 1, whose cursor is sorted by date
 * taken. LoadMediaTask walks that cursor on a thread pool, splitting rows into one MediaGroup per
 * day and reading video metadata, then hands the groups to the adapter and scrolls to a saved
 * position. The rows are cached in onSaveInstanceState and the first visible position is stored in
 * onStop, so a recreated fragment can rebuild without a new query. Clicks, long clicks and swipe
 * cancels from the adapter are passed on to listeners that the host sets.
 */
package app.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.view.FastScrollForRecyclerView;
import com.zennolor.ap.tv.view.RecyclerHandleTouchView;

import app.log.Logger;
import app.media.adapter.SwipeShareAdapter;
import app.media2.MediaItem;
import app.media.group.MediaGroup;
import prefs.SettingsStore;
import thumbnail.DateTimeUtil;
import thumbnail.MetadataReader;
import thumbnail.ThumbnailLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MediaGridFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SwipeShareAdapter.OnMediaLongClickListener,
        SwipeShareAdapter.OnMediaClickListener,
        SwipeShareAdapter.OnSwipeCancelListener {
    // Key under which the adapter rows are kept as JSON in SettingsStore. cacheItems writes it,
    // restoreCachedItems reads it and then removes it, and onCreate removes it on a fresh start.
    private final String cacheKey = "KEY_CACHE_PHOTO_VIDEO";
    private final Uri contentUri = MediaStore.Files.getContentUri("external");
    // The column-name fields below take these entries by index, so reordering this array changes
    // which column each field names.
    private final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE
    };
    private final String idColumn = projection[0];
    private final String dataColumn = projection[1];
    private final String dateColumn = projection[2];
    private final String mediaTypeColumn = projection[3];
    private final String titleColumn = projection[4];
    private final String sizeColumn = projection[5];
    private final String mimeColumn = projection[6];
    private Context context;
    private RecyclerHandleTouchView recyclerView;
    private MetadataReader metadataReader;
    private LoadMediaTask loadTask;
    private OnPhotoClickListener photoClickListener;
    private OnImageSelectedListener imageSelectedListener;
    // The same list is passed to the adapter in setupRecyclerView, is appended to by LoadMediaTask
    // off the main thread, and is returned as that task's result.
    private ArrayList<MediaGroup> mediaGroups;
    private SwipeShareAdapter adapter;
    private OnRefreshListener refreshListener;
    private View notSupportedView;
    private RelativeLayout permissionPrompt;
    private ProgressBar progressBar;
    private FastScrollForRecyclerView fastScroller;
    private ThumbnailLoader thumbnailLoader;
    String selection = mediaTypeColumn + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + mediaTypeColumn +
            "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;


    // Builds the clause that matches JPEG images only, for example "(media_type=1 AND mime_type =
    // ? )" from R on, or the same clause with the quoted literal inlined on older versions.
    private String buildImageSelection() {
        StringBuilder querySelection = new StringBuilder();
        querySelection.append("(");
        querySelection.append(mediaTypeColumn);
        querySelection.append("=");
        querySelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        querySelection.append(" AND ");
        querySelection.append(mimeColumn);
        // onCreateLoader supplies exactly one selection argument under this same version test. The
        // two checks must stay in step, or the number of placeholders will not match the
        // arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            querySelection.append(" = ");
            querySelection.append(" ? ");
        } else {
            querySelection.append("=");
            querySelection.append("\"image/jpeg\"");
        }
        querySelection.append(")");

        return querySelection.toString();
    }

    // Images are always JPEG-only. Videos are added while the user goes on without a TV or when the reported
    // NRC version is at least 2.0. Otherwise the query returns images only.
    private String buildQuerySelection() {
        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        ElreliaInformationData elreliaInformationData = new ElreliaInformationData();
        // The info loader fills elreliaInformationData, and the NRC version check below reads from
        // it.
        application.getInfoLoader().load(elreliaInformationData);
        StringBuilder querySelection;
        if (application.isWithoutDevice()) {
            querySelection = new StringBuilder();
            // Gives "(image clause) OR media_type=3". The OR sits outside the parentheses, so
            // videos match whatever their MIME type is.
            querySelection.append(buildImageSelection());
            querySelection.append(" OR ");
            querySelection.append(mediaTypeColumn);
            querySelection.append("=");
            querySelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else {
            // With a TV, an NRC version below 2.0 leaves only the JPEG image
            // clause, so videos are not listed.
            if (elreliaInformationData.getNrcVersion() >= 2.0) {
                querySelection = new StringBuilder();
                querySelection.append(buildImageSelection());
                querySelection.append(" OR ");
                querySelection.append(mediaTypeColumn);
                querySelection.append("=");
                querySelection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                return buildImageSelection();
            }
        }
        return querySelection.toString();
    }

    // On grant, the prompt is hidden, and only an empty, already created list triggers a cache
    // restore or a fresh load. On denial, the prompt and spinner are shown and request 1002 goes
    // out. The visibility test keeps later resumes from asking again while the prompt is up.
    private void checkStoragePermission() {
        int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            permissionPrompt.setVisibility(View.GONE);
            // A non-empty list means a load has already filled the grid, so resuming does nothing
            // more.
            if (mediaGroups != null && mediaGroups.size() == 0) {
                // Look cache
                String itemsJson = SettingsStore.from(context).getString(cacheKey);
                // An empty cached string means there is nothing to restore, so loader 1 queries
                // MediaStore instead.
                if (itemsJson.equalsIgnoreCase("")) {
                    getLoaderManager(this).initLoader(1, null, this);
                } else {
                    restoreCachedItems();
                }
            }
        } else {
            if (permissionPrompt.getVisibility() != View.VISIBLE) {
                permissionPrompt.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1002);
            }
        }
    }

    private LoaderManager getLoaderManager(Fragment fragment) {
        return LoaderManager.getInstance(fragment);
    }

    // Needs recyclerView from onCreateView and context from onAttach. It also creates mediaGroups,
    // which checkStoragePermission and LoadMediaTask depend on.
    private void setupRecyclerView() {
        GridLayoutManager manager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        mediaGroups = new ArrayList<>();
        adapter = new SwipeShareAdapter(context, mediaGroups, thumbnailLoader);
        adapter.setMediaLongClickListener(this);
        adapter.setMediaClickListener(this);
        adapter.setSwipeCancelListener(this);
        // With 4 spans, an item of span size 4 fills a row alone, while items of span size 1 sit
        // four to a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // View types 0 and 3 take the full row
                return viewType == 0 || viewType == 3 ? 4 : 1;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    // Acts only when an adapter with non-null rows exists and a cached string is present. It ends
    // the same way onPostExecute does: scroll, hide the spinner, attach the fast scroller.
    private void restoreCachedItems() {
        if (adapter != null) {
            if (adapter.getRows() != null) {
                // Look cache
                final String itemsJson = SettingsStore.from(context).getString(cacheKey);
                if (!itemsJson.equalsIgnoreCase("")) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the element type MediaRow, which Gson
                    // needs to rebuild the list. A plain class literal would lose that type.
                    Type type = new TypeToken<ArrayList<SwipeShareAdapter.MediaRow>>() {
                    }.getType();
                    ArrayList<SwipeShareAdapter.MediaRow> rows = gson.fromJson(itemsJson, type);
                    // Removing the entry right after reading it makes each cache single-use.
                    SettingsStore.from(context).remove(cacheKey);
                    adapter.setRows(rows);
                    int currentPosition = SettingsStore.from(requireActivity()).getInt("KEY_SAVE_CURRENT_ITEM_POSITION", -1);
                    // A saved position of 37 scrolls to item 37. The default of -1 scrolls to the
                    // last item, which is the newest day because the query sorts oldest first.
                    recyclerView.scrollToPosition(currentPosition > -1 ? currentPosition : adapter.getItemCount() - 1);
                    progressBar.setVisibility(View.GONE);

                    // Init Fast scroll
                    fastScroller.setUpWithRecyclerView(recyclerView);
                }
            }
        }
    }

    // Writes only when there is at least one row, so an empty adapter leaves any earlier cache
    // entry untouched.
    private void cacheItems() {
        if (adapter != null) {
            if (adapter.getRows() != null && adapter.getRows().size() > 0) {
                Gson gson = new Gson();
                String itemsJson = gson.toJson(adapter.getRows());
                SettingsStore.from(context).putString(cacheKey, itemsJson);
            }
        }
    }

    // Opens the system details page for this package through a "package:" URI, where the user can
    // grant storage access by hand.
    private void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Caches before the state is saved. onCreate wipes the cache only when savedInstanceState
        // is null, so a recreated fragment can still find these rows.
        cacheItems();
        outState.putBoolean("need_resote_state", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // NO_POSITION (-1), returned for an empty grid, is skipped so the previously saved
        // position survives. restoreCachedItems and onPostExecute read the value back.
        int currentPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (currentPosition != RecyclerView.NO_POSITION) {
            SettingsStore.from(requireActivity()).putInt("KEY_SAVE_CURRENT_ITEM_POSITION", ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Fills the single "?" that buildImageSelection emits from R on. Both results of
        // buildQuerySelection contain exactly one image clause, so one argument always matches.
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            selectionArgs = new String[]{"image/jpeg"};
        }
        switch (id) {
            case 1:
                // Sorting by date taken ascending delivers the rows of each day together, which
                // LoadMediaTask's day grouping relies on. Only id 1 is handled; any other id gets
                // null.
                return new CursorLoader(requireActivity(),
                        contentUri,
                        projection,
                        buildQuerySelection(),
                        selectionArgs,
                        dateColumn + " asc");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A task still running on an older cursor is cancelled, and the days it had filed are
        // dropped, so the new cursor is parsed from the start.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            mediaGroups.clear();
        }
        // An AsyncTask runs only once, so each cursor gets a new task. THREAD_POOL_EXECUTOR lets
        // it run alongside other tasks instead of queuing on the serial default.
        loadTask = new LoadMediaTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    public void setImageSelectedListener(OnImageSelectedListener imageSelectedListener) {
        this.imageSelectedListener = imageSelectedListener;
    }

    public void setPhotoClickListener(OnPhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    // Shows or hides the adapter footer and redraws. Before setupRecyclerView has run, this does
    // nothing.
    public void setSelectMode(boolean enabled) {
        if (adapter != null) {
            adapter.setFooterVisible(enabled);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMediaClick(ArrayList<SwipeShareAdapter.MediaRow> list, Bitmap bitmap, int position) {
        // Called without a null check, so the host must call setImageSelectedListener before the
        // first click.
        imageSelectedListener.onImageSelected(list, bitmap, position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Building the grid here lets it use the views found in onCreateView.
        setupRecyclerView();
    }

    @Override
    public void onSwipeCancel() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach clears it. onCreate and the permission checks read it, so they must
        // run while the fragment is attached.
        this.context = context;
        setHasOptionsMenu(true);
    }

    @Override
    public void onMediaLongClick(String imagePath, int imageResId, boolean isPhoto, float itemX, float itemY,
                                 Point itemSize, ArrayList<SwipeShareAdapter.MediaRow> list, int position) {
        photoClickListener.onPhotoClick(imagePath, imageResId, isPhoto, itemX, itemY, itemSize, list, position);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app's memory class, in megabytes, becomes the thumbnail cache size.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int cacheSizeMegaBytes = am.getMemoryClass();
        thumbnailLoader = new ThumbnailLoader(context, cacheSizeMegaBytes, true);
        metadataReader = new MetadataReader(context);
        // A fresh start drops any cache left from an earlier session, so cached rows are only ever
        // restored on recreation.
        if (savedInstanceState == null) {
            SettingsStore.from(context).remove(cacheKey);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loader.reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_share_image_content_list, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        permissionPrompt = view.findViewById(R.id.rl_open_setting);
        progressBar = view.findViewById(R.id.progress);
        fastScroller = view.findViewById(R.id.fast_scroller_view);

        permissionPrompt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAppSettings();
            }
        });

        notSupportedView = view.findViewById(R.id.screen_not_support);
        // Returning true consumes every touch, so the grid underneath gets none while the overlay
        // is visible.
        notSupportedView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow all touches while the overlay is shown
                return true;
            }
        });

        TextView openSettingsText = view.findViewById(R.id.tv_open_setting);
        if (ElreliaRemoteApplication.isDebugBuild()) {
            openSettingsText.setText(R.string.AccessAllow);
        } else {
            openSettingsText.setText(R.string.AccessAllow_GBL);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops loading before the base class tears down: it destroys loader 1, cancels a running
        // task, releases the thumbnail loader and clears the list shared with the adapter.
        getLoaderManager(this).destroyLoader(1);

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
            thumbnailLoader.release();
        }
        mediaGroups.clear();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the RecyclerView before it is released.
        fastScroller.release();
        recyclerView.setAdapter(null);
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    @Override
    public void showNotSupported(String message) {
        notSupportedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNotSupported() {
        notSupportedView.setVisibility(View.GONE);
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(String imagePath, int imageResId, boolean isPhoto, float itemX,
                          float itemY, Point standardItemSize, ArrayList<SwipeShareAdapter.MediaRow> list, int mediaItemIndex);
    }

    // Gets the adapter's rows, the tapped item's bitmap and its position.
    public interface OnImageSelectedListener {
        void onImageSelected(ArrayList<SwipeShareAdapter.MediaRow> imageItems, Bitmap bitmap, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    // Rechecks the permission itself rather than reading grantResults. On grant, it starts loader
    // 1 and sends the local broadcast "Complete-Request-Permission-Storage". On denial, it keeps
    // the prompt visible and hides the spinner.
    @Override
    @SuppressWarnings("NullableProblems")
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002: {
                int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                    permissionPrompt.setVisibility(View.GONE);
                    getLoaderManager(this).initLoader(1, null, this);
                    // -> Broadcast
                    Intent broadcastIntent = new Intent("Complete-Request-Permission-Storage");
                    LocalBroadcastManager
                            .getInstance(getContext())
                            .sendBroadcast(broadcastIntent);
                } else {
                    permissionPrompt.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    // Turns the cursor into one MediaGroup per day, appending each finished group to mediaGroups.
    // It returns null on cancellation or on a failed read. onProgressUpdate adds nothing to the
    // base call, so groups appear only when onPostExecute hands over the full list.
    class LoadMediaTask extends AsyncTask<Cursor, MediaGroup, ArrayList<MediaGroup>> {
        @Override
        protected ArrayList<MediaGroup> doInBackground(Cursor... params) {

            final Cursor cursor = params[0];

            // Bails out early only when the cursor is both closed and the task is cancelled.
            if (cursor.isClosed() && isCancelled()) {
                return null;
            }
            ArrayList<MediaItem> items = new ArrayList<>();
            // A group timestamp of 0 is treated as no day yet, so the first row only stamps the
            // group and does not close it.
            MediaGroup mediaGroup = new MediaGroup();
            // With no photos or videos the empty list is the result, so the spinner still hides.
            if (!cursor.moveToFirst()) {
                return mediaGroups;
            }

            // Column indices are looked up once, before the loop.
            int idColumnIndex = cursor.getColumnIndex(idColumn);
            int dataColumnIndex = cursor.getColumnIndex(dataColumn);
            int dateColumnIndex = cursor.getColumnIndex(dateColumn);
            int mediaTypeColumnIndex = cursor.getColumnIndex(mediaTypeColumn);
            int sizeColumnIndex = cursor.getColumnIndex(sizeColumn);
            int mimeTypeColumnIndex = cursor.getColumnIndex(mimeColumn);
            do {
                long id;
                String path;
                long timestamp;
                int mediaType;
                int size;
                String mimeType;
                try {
                    id = cursor.getLong(idColumnIndex);
                    path = cursor.getString(dataColumnIndex);
                    timestamp = cursor.getLong(dateColumnIndex);
                    mediaType = cursor.getInt(mediaTypeColumnIndex);
                    size = cursor.getInt(sizeColumnIndex);
                    mimeType = cursor.getString(mimeTypeColumnIndex);

                } catch (Exception e) {
                    // Any failed read logs the exception, cancels the task and returns null.
                    // Groups appended before the failure stay in mediaGroups.
                    Logger.logDebug(getClass().getName(), e.toString());
                    cancel(true);
                    return null;
                }

                if (isCancelled()) {
                    return null;
                }

                // Rows at 09:00 and 21:00 on day A map to the same midnight and share a group. The
                // first row on day B closes A's group with its items, appends and publishes it,
                // and then opens a new group stamped with B.
                long timestampAtMidnight = DateTimeUtil.toStartOfDay(timestamp);
                if (mediaGroup.getTimestamp() != timestampAtMidnight) {
                    if (mediaGroup.getTimestamp() != 0) {
                        mediaGroup.setItems(items);
                        mediaGroups.add(mediaGroup);
                        publishProgress(mediaGroup);
                        items = new ArrayList<>();
                        mediaGroup = new MediaGroup();
                    }
                    mediaGroup.setTimestamp(timestampAtMidnight);
                }

                if (isCancelled()) {
                    return null;
                }

                String formattedDuration = null;

                // For videos, read the metadata
                MetadataReader.MediaInfo mediaInfo = new MetadataReader.MediaInfo();
                // Only videos have their file metadata read, for duration and rotation. Images keep a
                // default MediaInfo and a null duration.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    mediaInfo = metadataReader.readMetadata(path);
                    formattedDuration = DateTimeUtil.formatDuration(mediaInfo.durationSeconds);
                }

                // For images, formattedDuration is null, so the item carries no duration text.
                MediaItem item = new MediaItem(false, id, path, size, mimeType, formattedDuration, false);
                if (formattedDuration != null) {
                    // Videos store their duration in seconds through setLastModified.
                    item.setLastModified(mediaInfo.durationSeconds);
                }
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    // Videos store their rotation, read from file metadata, through setDisplayId.
                    item.setDisplayId(mediaInfo.rotation);
                }
                items.add(item);

            }
            while (!cursor.isClosed() && cursor.moveToNext() && !isCancelled());

            if (isCancelled()) {
                return null;
            }
            // The loop closes a group only when the day changes, so the last open group is
            // appended here.
            mediaGroup.setItems(items);
            mediaGroups.add(mediaGroup);
            publishProgress(mediaGroup);

            // Loader 1 is destroyed on the UI thread once parsing ends, so it delivers no further
            // cursors. The isAdded check skips this if the fragment has been removed in the
            // meantime.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = MediaGridFragment.this;
                    if (fragment.isAdded()) {
                        getLoaderManager(fragment).destroyLoader(1);
                    }
                }
            });

            return mediaGroups;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> mediaGroupList) {
            super.onPostExecute(mediaGroupList);
            if (mediaGroupList != null) {
                adapter.addMedia(mediaGroupList, null, true);
                int currentPosition = SettingsStore.from(requireActivity()).getInt("KEY_SAVE_CURRENT_ITEM_POSITION", -1);
                recyclerView.scrollToPosition(currentPosition > -1 ? currentPosition : adapter.getItemCount() - 1);

                progressBar.setVisibility(View.GONE);

                // Init Fast scroll
                fastScroller.setUpWithRecyclerView(recyclerView);
            }
        }

        @Override
        protected void onProgressUpdate(MediaGroup... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
