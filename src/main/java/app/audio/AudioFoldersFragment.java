/*
 * Hosts the audio browser: three tabs open artist, album or song lists as child fragments stacked
 * in one container, with a storage-permission prompt and a no-playable notice as alternative
 * screens. Lifecycle calls decide which screen shows: onResume and onActivityCreated check the
 * read permission, the permission result and a local broadcast refresh visibility, and onDestroy
 * saves the open list types. onActivityCreated rebuilds those saved lists in artist, album, song
 * order. Each list gets the same callbacks, which forward track taps, long presses and dismissal
 * to listeners the host activity sets. An artist pick opens albums and an album pick opens songs,
 * so lists pile up on the child back stack.
 */
package app.audio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import app.category.AudioCategory;
import app.log.Logger;
import app.media2.MediaItem;
import prefs.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class AudioFoldersFragment extends BaseFragment implements View.OnClickListener, AudioListFragment.FragmentCallback {
    private static final String TAG = AudioFoldersFragment.class.getSimpleName();

    private FrameLayout container;


    private RelativeLayout settingLayout;
    private RelativeLayout folderLayout;
    private View notSupportedView;

    private View rootView;

    private RelativeLayout noPlayableLayout;
    /**
     * Time in elapsedRealtime milliseconds of the last click seen by onClick, whether handled or
     * ignored; it starts at 0.
     */
    private long lastClickTime;

    private final String tabInstanceKey = "KEY_TAB_INSTANCE";
    /**
     * Last value given to applyVisibility; lists created later get it as their initial shuffle or
     * header setting.
     */
    private boolean pendingVisible;
    private OnPlaybackListener playbackListener;


    public interface OnPlaybackListener {
        void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y, ArrayList<MediaItem> items, int position);
        void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position);
    }


    public interface OnCloseListener {
        void onClose();
    }
    private void initViews(View view) {
        settingLayout = view.findViewById(R.id.rl_open_setting);
        folderLayout = view.findViewById(R.id.rl_music_folders);
        notSupportedView = view.findViewById(R.id.screen_not_support);
        view.findViewById(R.id.lnArtistFolder).setOnClickListener(this);
        view.findViewById(R.id.lnAlbumFolder).setOnClickListener(this);
        view.findViewById(R.id.lnSongFolder).setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // The listener returns true, so while the not-supported view is showing it takes every
        // touch and the lists beneath get none.
        notSupportedView.setOnTouchListener((v, event) -> true);
        ((TextView) view.findViewById(R.id.tv_open_setting)).setText(ElreliaRemoteApplication.isDebugBuild() ? R.string.AccessAllow : R.string.AccessAllow_GBL);
        noPlayableLayout = view.findViewById(R.id.no_playable);

    }
    /**
     * Access is refused only when the application reports both old firmware and a Japan device;
     * any other combination returns true.
     */
    private boolean hasAccess() {

        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        boolean isDiga = app.isOldFirmware();
        boolean isJapan = app.isJapanDevice();
        return !isDiga || !isJapan;
    }

    public static AudioFoldersFragment newInstance() {
        return new AudioFoldersFragment();
    }

    /**
     * Lists are rebuilt in a fixed order, artist, then album, then song, whatever order the types
     * were saved in. Because contains is used, a type saved twice still opens only one list. The
     * album list gets the cached artist name, and the song list gets the cached album id, or -1
     * when none was stored.
     */
    private void restoreFragments() {

        String artistName = SettingsStore.getInstance(context).getString("KEY_ARTIST_NAME_FROM_CACHE");
        String albumName  =   SettingsStore.getInstance(context).getString("KEY_ALBUM_NAME_FROM_CACHE");
        Long albumId = SettingsStore.getInstance(context).getLong("KEY_ALBUM_ID_FROM_CACHE",-1);
        List<Integer> typeList = SettingsStore.getInstance(context).getIntegerList("KEY_AUDIO_FRAGMENT_STACK");
        if (typeList.contains(AudioCategory.ARTIST.ordinal()))
        {
            showArtistFolder();
        }
        if (typeList.contains(AudioCategory.ALBUM.ordinal()))
        {
                showAlbumFolder(artistName);
        }
        if (typeList.contains(AudioCategory.SONG.ordinal()))
        {
            showSongFolder(albumId);
        }


    }
    /**
     * When permission is missing, the prompt and the request run only if the settings layout is
     * not already showing. This stops each later onResume from asking again while the prompt is on
     * screen. Request code 1002 is the code onRequestPermissionsResult accepts.
     */
    private void checkStoragePermission() {

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            updateVisibility();
        }
        else if(settingLayout.getVisibility() != View.VISIBLE) {
                settingLayout.setVisibility(View.VISIBLE);
                folderLayout.setVisibility(View.GONE);
                noPlayableLayout.setVisibility(View.GONE);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);

        }
    }
    /**
     * Removes the restore flag and every cached value restoreFragments reads, so a save starts
     * from nothing.
     */
    private void clearCache() {
        SettingsStore.getInstance(context).remove("KEY_SAVE_AUDIO_REINSTANCE");
        SettingsStore.getInstance(context).remove("KEY_ARTIST_NAME_FROM_CACHE");
        SettingsStore.getInstance(context).remove("KEY_ALBUM_NAME_FROM_CACHE");
        SettingsStore.getInstance(context).remove("KEY_ALBUM_ID_FROM_CACHE");
        SettingsStore.getInstance(context).remove("KEY_AUDIO_FRAGMENT_STACK");
    }
    /**
     * Runs only while attached, because it reads the child fragment manager. The old cache is
     * cleared first. Each AudioListFragment still in the child manager then sets the restore flag
     * and appends its own type. If no list is open, the flag stays cleared and onActivityCreated
     * restores nothing.
     */
    private void saveFragmentStack() {

        if (isAdded())
        {
            clearCache();
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            SettingsStore settingsStore = SettingsStore.getInstance(context);

            for (Fragment fragment : fragmentList) {
                if (fragment instanceof AudioListFragment) {
                    settingsStore.putBoolean("KEY_SAVE_AUDIO_REINSTANCE", true);
                    ((AudioListFragment) fragment).saveFragmentType();

                }
            }
        }
    }
    /**
     * Set in onAttach and cleared in onDetach; the show methods check it for null before adding a
     * list.
     */
    private Context context;

    private AlbumListFragment albumFragment;
    private Fragment currentFragment;
    private ArtistListFragment artistFragment;
    private SongListFragment songFragment;
    private OnCloseListener closeListener;
    /**
     * Builds an album list, passing the current shuffle setting and the artist name as an
     * argument. A null name comes from the album tab. Choosing an album opens a song list on top
     * of it. The context is cast to AppCompatActivity, so the host must be one, and nothing is
     * shown while it is finishing.
     */
    private void showAlbumFolder(String artistName) {
        currentFragment = new AlbumListFragment();
        AlbumListFragment albumListFragment = (AlbumListFragment) currentFragment;
        albumListFragment.setShuffleEnabled(pendingVisible);
        albumFragment = albumListFragment;
        albumListFragment.setCallback(this);
        albumListFragment.setTrackListener(new AudioListFragment.OnTrackListener() {
            @Override
            public void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y, ArrayList<MediaItem> items, int position) {
                if (playbackListener != null) {
                    playbackListener.onTracksLongPressed(card, art, width, height, x, y, items, position);
                }
            }

            @Override
            public void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position) {
                if (playbackListener != null) {
                    playbackListener.onTrackTapped(items, background, position);
                }
            }
        });
        albumListFragment.setDismissListener(new AudioListFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ARTIST_NAME", artistName);
        currentFragment.setArguments(bundle);
        albumListFragment.setOnAlbumSelectedListener(new AlbumListFragment.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(String albumName, String artistName, long albumId) {
                showSongFolder(albumId);
            }
        });
        // The list is created and stored in the fields even when this check fails; it is only not
        // added to the screen.
        if (context != null && !((AppCompatActivity) context).isFinishing()) {
            showFragment(albumListFragment, AlbumListFragment.class.getName());
        }
    }
    /**
     * Same wiring as showAlbumFolder. Picking an artist opens that artist's album list above the
     * artist list.
     */
    private void showArtistFolder() {
        currentFragment = new ArtistListFragment();
        ArtistListFragment artistListFragment = (ArtistListFragment) currentFragment;
        artistListFragment.setShuffleEnabled(pendingVisible);

        artistFragment = artistListFragment;
        artistListFragment.setCallback(this);
        artistListFragment.setTrackListener(new AudioListFragment.OnTrackListener() {
            @Override
            public void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y, ArrayList<MediaItem> items, int position) {
                if (playbackListener != null) {
                    playbackListener.onTracksLongPressed(card, art, width, height, x, y, items, position);
                }
            }

            @Override
            public void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position) {
                if (playbackListener != null) {
                    playbackListener.onTrackTapped(items, background, position);
                }
            }
        });
        artistListFragment.setDismissListener(new AudioListFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        artistListFragment.setOnArtistSelectedListener(new ArtistListFragment.OnArtistSelectedListener() {
            @Override
            public void onArtistSelected(String artistName) {
                 showAlbumFolder(artistName);
            }
        });
        if (context != null && !((AppCompatActivity) context).isFinishing()) {
            showFragment(artistListFragment, ArtistListFragment.class.getName());
        }
    }
    /**
     * Shows the no-playable notice when hasAccess is false, and the folder tabs otherwise. It does
     * not check the storage permission itself, so callers decide when it runs.
     */
    private void updateVisibility() {


        if (!hasAccess()) {
            noPlayableLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            folderLayout.setVisibility(View.GONE);
            return;
        }
        noPlayableLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        folderLayout.setVisibility(View.VISIBLE);

    }
    /**
     * Does nothing unless attached. It uses add, not replace, so lower lists stay in the container
     * under the new one. Each add goes on the back stack under its name, so one pop removes one
     * level. The enter animation plays on add and the pop-exit animation plays on back.
     */
    private void showFragment(AudioListFragment audioListFragment, String fragmentName) {

        if (!isAdded()) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_move_in_music_screen, 0, 0, R.anim.anim_move_out_music_screen);
        fragmentTransaction.add(R.id.fr_container, audioListFragment, fragmentName).addToBackStack(fragmentName).commit();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after the user comes back from the
        // system app settings.
        checkStoragePermission();
    }
    @Override
    public void onFragmentAttached(AudioListFragment fragment) {

    }
    @Override
    public void onFragmentDetached(AudioListFragment fragment) {

    }
    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }
    public void setPlaybackListener(OnPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }
    /**
     * Stores the value for lists created later and pushes it to the most recent list of each kind.
     * Artist and album lists take it as a shuffle setting, and the song list takes it as a header
     * mode.
     */
    public void applyVisibility(boolean visible) {
        pendingVisible = visible;
        if (artistFragment != null) artistFragment.applyShuffle(visible);
        if (albumFragment != null) albumFragment.applyShuffle(visible);
        if (songFragment != null) songFragment.applyHeaderMode(visible);
    }
    /**
     * Opens the system details screen for this app's package, where the user can grant storage
     * access by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another component sends this local broadcast when a storage-permission request finishes;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(storageReceiver, new IntentFilter( "Complete-Request-Permission-Storage" ));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission is checked again below because checkStoragePermission only changes
        // visibility and may start a request.
        checkStoragePermission();
        if (!hasAccess()) return;
        boolean accessGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean shouldRestore = SettingsStore.getInstance(context).getBoolean("KEY_SAVE_AUDIO_REINSTANCE");
        if (accessGranted && shouldRestore)
        {
            // When the fragment is re-created from saved state, the system has put the saved
            // lists back already, without their listeners: they are dropped, and built again here.
            if (savedInstanceState != null) {
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            restoreFragments();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_swipe_share_audio_content_list, container, false);
        this.container = rootView.findViewById(R.id.fr_container);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The stack is saved only when access is allowed, which matches the hasAccess check that
        // guards restoring in onActivityCreated.
        if (hasAccess()) {
            saveFragmentStack();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(storageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVisibility();

        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
    @Override
    public void onClick(View v) {

        // ignore clicks arriving within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.lnArtistFolder:
                showArtistFolder();
                break;
            case R.id.lnAlbumFolder:
                showAlbumFolder(null);
                break;
            case R.id.lnSongFolder:
                // The song tab passes -2 as the album id. An album selection passes a real id, and
                // restoring passes the cached id or -1.
                showSongFolder(-2);
                break;
                case R.id.rl_open_setting:
                    openAppSettings();
                    break;
            default:
        }
    }
    @Override
    public void showNotSupported(String msg) {
        notSupportedView.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideNotSupported() {
        notSupportedView.setVisibility(View.GONE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1002 from checkStoragePermission is handled here. The permission is
        // read again rather than taken from grantResults.
        if (requestCode != 1002) return;

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            updateVisibility();
        }
        else {
            settingLayout.setVisibility(View.VISIBLE);
            folderLayout.setVisibility(View.GONE);
            noPlayableLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a song list with the current header setting and the same forwarding listeners as the
     * other lists. The album id goes into the arguments under the "KEY_ARTIST_ID" key. Only the
     * latest song list is kept in songFragment for applyVisibility.
     */
    private void showSongFolder(long albumId) {
        songFragment = new SongListFragment();
        songFragment.setShowHeader(pendingVisible);
        songFragment.setCallback(this);
        songFragment.setTrackListener(new AudioListFragment.OnTrackListener() {
            @Override
            public void onTracksLongPressed(Bitmap card, Bitmap art, int width, int height, float x, float y, ArrayList<MediaItem> items, int position) {
                if (playbackListener != null) {
                    playbackListener.onTracksLongPressed(card, art, width, height, x, y, items, position);
                }
            }

            @Override
            public void onTrackTapped(ArrayList<MediaItem> items, Bitmap background, int position) {
                if (playbackListener != null) {
                    playbackListener.onTrackTapped(items, background, position);
                }
            }
        });
        songFragment.setDismissListener(new AudioListFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_ARTIST_ID", albumId);
        songFragment.setArguments(bundle);
        if (context != null && !((AppCompatActivity) context).isFinishing()) {
            showFragment(songFragment, SongListFragment.TAG);
        }
    }
}
