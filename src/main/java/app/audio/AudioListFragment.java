/*
 * Shared base for the audio lists that AudioFoldersFragment stacks. It inflates the layout set
 * through setLayoutId, shows a title and back button, and lets both the back key and that button
 * pop the host's child back stack. It holds the track, dismiss and attach listeners the host wires
 * in. It also defines the MediaStore columns and loader ids used to query device audio. Its loader
 * callbacks create nothing and its type is NONE. startLoader begins a query only once the read
 * permission is granted.
 */
package app.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.RecyclerHandleTouchView;

import app.category.AudioCategory;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;
import app.media2.MediaItem;
import prefs.SettingsStore;

import java.util.ArrayList;

public class AudioListFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    RecyclerHandleTouchView recyclerView;

    TextView emptyText;

    private ImageView backButton;

    private TextView titleText;
    private View rootView;
    protected String title;
    Context context;
    private int layoutId;

    /**
     * Must be called before onCreateView runs, because that method inflates this id.
     */
    void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public interface FragmentCallback {
        void onFragmentAttached(AudioListFragment fragment);

        void onFragmentDetached(AudioListFragment fragment);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
    public interface OnTrackListener {
        void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y, ArrayList<MediaItem> items, int position);

        void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position);
    }
    OnTrackListener trackListener;
    OnDismissListener dismissListener;
    FragmentCallback fragmentCallback;
    /**
     * Ids passed to startLoader; each kind of list gets its own loader in this fragment's
     * LoaderManager.
     */
    final int loaderIdArtist = 1;
    final int loaderIdAlbum = 2;
    final int loaderIdSong = 3;
    final int loaderIdGenre = 4;
    final int loaderIdPlaylist = 5;
    final int loaderIdFolder = 6;

    /**
     * The column fields below take their names from this array by index, so reordering it changes
     * what each field names.
     */
    final String[] projectionColumns = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,


    };

    final String idColumn = projectionColumns[0];
    final String albumColumn = projectionColumns[1];
    final String artistColumn = projectionColumns[2];
    final String dataColumn = projectionColumns[3];
    final String titleColumn = projectionColumns[4];
    final String sizeColumn = projectionColumns[5];
    final String mimeColumn = projectionColumns[6];
    final String durationColumn = projectionColumns[7];
    final String albumIdColumn = projectionColumns[8];
    final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    ArrayList<MediaItem> items;
    ArrayList<MediaItem> playlistItems;
    ArrayList<MediaItem> selectedItems;
    String selectionClause;
    String[] selectionArgs;

    /**
     * Uses the attached context, so it works only between onAttach and onDetach;
     * AudioFoldersFragment calls it while saving its stack.
     */
    public void saveFragmentType() {
        // Appends this list's type to the stack that AudioFoldersFragment reads back as an
        // integer list.
        SettingsStore.getInstance(context).appendInt("KEY_AUDIO_FRAGMENT_STACK", fragmentType().ordinal());
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here and cleared and set to null in onDetach, so they exist only
        // while the fragment is created and attached.
        items = new ArrayList<>();
        playlistItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId,container,false);
        rootView.setFocusableInTouchMode(true);
        // The back key is consumed only on key down and pops one entry from the back stack that
        // holds this list. Other keys and key-up events are passed on.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    getFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        rootView.requestFocus(); // Make sure the view is focused for key events
        recyclerView = rootView.findViewById(R.id.recycler);
        emptyText = rootView.findViewById(R.id.txt_no_content);
        backButton = rootView.findViewById(R.id.imgBackButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.txt_title);
        // The title must be set before the view is created. Changes made later do not reach the
        // text view.
        titleText.setText(title);
        return rootView;
    }
    void onViewReady(View rootView) {
    }
    public void setCallback(FragmentCallback callback) {
        this.fragmentCallback = callback;
    }
    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }
    public void setTrackListener(OnTrackListener listener) {
        this.trackListener = listener;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the loaded and playlist items and drops the context; selectedItems is left as it
        // is.
        if (items != null) {
            items.clear();
        }
        items = null;
        if (playlistItems != null) {
            playlistItems.clear();
        }
        playlistItems = null;
        context = null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackButton:
                // Removes this list in the same way as the back key, and the host's pop animation
                // plays.
                getFragmentManager().popBackStack();
                break;
        }
    }
    /**
     * AudioFoldersFragment restores only ARTIST, ALBUM and SONG, so a list that reports NONE is
     * saved but never rebuilt.
     */
    public AudioCategory fragmentType() {
        return AudioCategory.NONE;
    }
    /**
     * initLoader reuses an existing loader with the same id instead of starting a new one. Without
     * the permission, only request code 1002 is sent from this fragment, and nothing loads yet.
     */
    void startLoader(int loaderId) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(loaderId, null, this);
    }
    else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returning null means no query runs for any id through this class's own callbacks.
        return null;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
