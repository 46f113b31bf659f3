/*
 * Plays one audio item from the shared swipe queue through the app-wide PlaybackController
 * singleton. It mirrors the player's state in a play/pause control, a seek bar with elapsed-time
 * text, and album art taken from the file's embedded picture. When the page becomes visible,
 * setupTrack binds the views, gives the controller the queue and index, registers this fragment as
 * its listener and starts playback; the controller's callbacks then drive the control icon and
 * seek position. Swiping away from a visible, playing page finishes the player and sets a
 * class-wide flag, so the next page to become visible waits on LocalPlaybackManager before it sets
 * up. The lifecycle callbacks suspend, pause, resume or finish the player depending on the
 * background-playback setting and on whether the activity is finishing.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import app.log.Logger;
import app.pin.ConnectionManager;
import app.media.PlaybackController;
import app.media2.MediaItem;
import prefs.SettingsStore;
import thumbnail.DateTimeUtil;

import java.io.IOException;
import java.util.ArrayList;

public class AudioPlayerFragment
        extends BaseDisplayFragment
        implements PlaybackController.PlaybackListener, View.OnClickListener {

  private static final String TAG = "SwipeShareAudioPlayerFragment";

  private PlaybackController player;

  private ArrayList<MediaItem> playlist;

  private ImageView albumArtView;

  private TextView currentTimeText;

  private TextView durationText;

  private SeekBar seekBar;

  private View rootView;

  private RelativeLayout contentLayout;

  /**
   * Index of this page's item in the shared queue, read from the arguments in onCreate; it selects
   * both the playlist entry and the controller's start position.
   */
  private int currentIndex;

  /**
   * True from onStarted until onPaused or onFinished; onClick uses it to choose pause over resume.
   */
  private boolean isPlaying;

  /**
   * Set by setupTrack and onFinished and cleared by onStarted; when not playing, it separates a
   * started-but-paused track (unpause) from one that must be started fresh.
   */
  private boolean isPlayerIdle;

  /**
   * Static, so every audio page shares it: a visible page sets it when it stops playback on
   * swipe-away, and any finished track clears it. While it is set, a page that becomes visible
   * waits instead of setting up at once.
   */
  private static boolean autoStartSuppressed;

  /**
   * Set while the user drags the seek bar, so progress updates from the controller don't move the
   * thumb under the finger.
   */
  private boolean isSeeking;

  /**
   * Still holds the previous visibility while setUserVisibleHint runs, which needs the old value
   * to tell a real swipe-away from the first hidden call.
   */
  private boolean isVisibleToUser = false;

  /**
   * Finishes the deferred path from setUserVisibleHint: when the wait ends, the track is set up
   * only if this page is still the visible one. Added in onAttach and removed in onDetach.
   */
  private LocalPlaybackManager.WaitingListener waitingListener =
      new LocalPlaybackManager.WaitingListener() {

        @Override
        public void onWaitingFinished() {
          Logger.logInfo(TAG, "notifyEndWaiting : " + AudioPlayerFragment.this.currentIndex);
          if (AudioPlayerFragment.this.isVisibleToUser) {
            AudioPlayerFragment.this.setupTrack();
          }
        }
      };

  /**
   * Returns the embedded picture downsampled near the requested size, or the bundled music
   * drawable when the retriever throws or the file has no picture.
   */
  private Bitmap loadAlbumArt(final String filePath, int width, int height) {
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    byte[] embeddedPicture;

    try {
      mediaMetadataRetriever.setDataSource(filePath);
      embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
    }
    catch (Exception e) {
      Logger.logDebug(TAG, "getAlbumArt Exception: " + e.getMessage());
      return BitmapFactory.decodeResource(getResources(), R.drawable.ss_full_music);
    }
    finally {
      // Runs on both the success and the exception path, so the retriever is always released
      // before returning.
      // release() declares IOException since API 29.
      try {
        mediaMetadataRetriever.release();
      }
      catch (IOException e) {
        Logger.logDebug(TAG, e.toString());
      }
    }

    if (embeddedPicture != null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the picture's dimensions and allocates no pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);

      int inWidth = options.outWidth;
      int inHeight = options.outHeight;
      int inSampleSize = 1;
      // Doubles the sample size until both decoded sides fall below half the target. For a
      // 1000x1000 picture and a 300 target (half is 150), the width goes 1000, 500, 250, 125, so
      // inSampleSize ends at 8.
      while ((inWidth / inSampleSize) >= (width / 2) || (inHeight / inSampleSize) >= (height / 2)) {
        inSampleSize *= 2;
      }

      options.inSampleSize = inSampleSize;
      options.inJustDecodeBounds = false;
      // RGB_565 uses two bytes per pixel instead of four, which halves the bitmap's memory;
      // dithering smooths the lower colour depth.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inDither = true;

      return BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
    }
    else {
      return ((BitmapDrawable) context.getResources()
          .getDrawable(R.drawable.ss_full_music))
          .getBitmap();
    }
  }

  /**
   * Runs when the page becomes visible, from onActivityCreated if it is already visible, or when
   * the wait ends. It needs the views from onCreateView and the context from onAttach.
   */
  private void setupTrack() {
    durationText.setText(playlist.get(currentIndex).getFilePath());
    currentTimeText.setText(DateTimeUtil.formatHms(0));

    // seek bar for player
    int duration = (int) playlist.get(currentIndex).getLastModified() / 1000;
    // The seek bar counts whole seconds and the controller counts milliseconds, hence the division
    // by 1000 here and the multiplication by 1000 when seeking.
    seekBar.setMax(duration);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          currentTimeText.setText(DateTimeUtil.formatHms(progress));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the control and seek bar are forced visible and the listener receives
        // false; it receives true again on release.
        isSeeking = true;
        controlView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        listener.onStateChanged(false);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        // The seek is applied once, on release, and only while the controller is active; the time
        // text already followed the drag through onProgressChanged.
        if (player != null && player.isActive()) {
          player.seekPlayer(seekBar.getProgress() * 1000);
        }
        listener.onStateChanged(true);
      }
    });

    // album art
    albumArtView.setImageBitmap(loadAlbumArt(playlist.get(currentIndex).getFileName(),
        context.getResources().getDimensionPixelSize(R.dimen.width_height_image_play_audio),
        context.getResources().getDimensionPixelSize(R.dimen.width_height_image_play_audio)));
    // Hands the bitmap just shown to the base class; the cast holds because setImageBitmap wraps
    // the bitmap in a BitmapDrawable.
    setBitmap(((BitmapDrawable) albumArtView.getDrawable()).getBitmap());
    // get player ready
    player = PlaybackController.getInstance(ElreliaRemoteApplication.getInstance());
    player.setContentList(playlist, currentIndex);
    player.addListener(this);

    // Stays idle until onStarted reports playback; togglePlayback(true) starts the player only if
    // it isn't already active.
    isPlayerIdle = true;
    togglePlayback(true);
  }

  private boolean isBackgroundPlaybackEnabled() {
    // Defaults to true when the setting has never been saved.
    return SettingsStore.getInstance(getContext())
        .getBoolean("KEY_SAVE_SETTING_BACKGROUND_MUSIC_PLAYBACK", true);
  }

  private void setSeekProgress(int position) {
    currentTimeText.setText(DateTimeUtil.formatHms(position));
    // The animated overload of setProgress exists only from API 24 (N).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      seekBar.setProgress(position, true);
    }
    else {
      seekBar.setProgress(position);
    }
  }

  @Override
  public void onContentListCreated(ArrayList<PlaybackController.ContentItem> items,
                                   int startIndex) {

  }

  @Override
  public void onConnecting(PlaybackController.ContentItem content) {

  }

  @Override
  public void onPreparing(PlaybackController.ContentItem content) {

  }

  @Override
  public void onStarted(PlaybackController.ContentItem content) {
    // Clears the seeking flag too, so progress updates move the bar again after a drag.
    controlView.setBackground(context.getResources().getDrawable(R.drawable.select_pause_sharing));
    isPlaying = true;
    isPlayerIdle = false;
    isSeeking = false;
  }

  @Override
  public void onContentChanged(PlaybackController.ContentItem content) {
    // update bar progress
    if (!isSeeking) {
      // positionMs 65500 gives progress 65, matching the seconds scale set in setupTrack.
      setSeekProgress(content.positionMs / 1000);
    }
  }

  @Override
  public void onWillContentChange(PlaybackController.ContentItem content) {

  }

  @Override
  public void onPaused(PlaybackController.ContentItem content) {
    controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
    isPlaying = false;
  }

  @Override
  public void onSuspended(PlaybackController.ContentItem content) {
  }

  @Override
  public void onConnected(PlaybackController.ContentItem content) {
  }

  @Override
  public void onFixPlayResult(PlaybackController.ContentItem content, int token) {
  }

  /**
   * With true, starts the player only when it is inactive; with false, finishes it only when it is
   * active and resets the icon to play. The other two combinations do nothing.
   */
  private void togglePlayback(boolean isUserInitiated) {
    if (isUserInitiated && !player.isActive()) {
      Logger.logInfo(TAG, "startPlayer : " + currentIndex);
      // start playback
      player.startPlayer();
    }
    else if (!isUserInitiated && player.isActive()) {
      Logger.logInfo(TAG, "finishPlayer : " + currentIndex);
      player.finishPlayer();
      controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Lifts the suppression that onPause sets when suspending for background playback, even before
    // any player exists.
    ConnectionManager.getInstance().setSuppressed(false);
    if (null == player) {
      return;
    }
    // Resumes only with background playback on, mirroring the suspend branch in onPause; a player
    // paused while the setting was off stays paused.
    if (isBackgroundPlaybackEnabled() && player.isActive()) {
      player.resumePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // When the activity is finishing, onStop finishes the player instead, so nothing is suspended
    // or paused here.
    if (((Activity) context).isFinishing()) {
      return;
    }
    if (player == null) {
      return;
    }

    // With background playback on, the player is suspended and the connection manager suppressed;
    // with it off, playback is paused.
    if (isBackgroundPlaybackEnabled()) {
      if (player.isActive()) {
        ConnectionManager.getInstance().setSuppressed(true);
        player.suspendPlayer();
      }
    }
    else {
      if (player.isActive()) {
        player.pausePlayer(true);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // Only a finishing activity ends playback and drops the listener; any other stop leaves the
    // shared player as onPause left it.
    if (((Activity) context).isFinishing()) {
      if (player != null) {
        if (player.isActive()) {
          player.finishPlayer();
        }

        player.removeListener(this);
      }
    }
  }

  @Override
  public void onFinished(PlaybackController.ContentItem content) {
    controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
    isPlaying = false;
    isPlayerIdle = true;
    // Clearing the class-wide flag lets the next page that becomes visible set up at once instead
    // of waiting.
    autoStartSuppressed = false;

    Fragment target = getParentFragment();
    // Auto-advance needs the parent PlayerFragment; without one, the state reset above is all that
    // happens.
    if (target == null || !(target instanceof PlayerFragment)) {
      return;
    }

    boolean isAutoMusicChecked =
        SettingsStore.getInstance(getContext()).getBoolean("KEY_SAVE_SETTING_AUTO_MUSIC");
    Logger.logInfo(TAG, "onFinish : position = " + currentIndex);
    if (isAutoMusicChecked) {
      // A pending wait means another page is deferring its start, so the wait is cancelled and
      // this finish does not advance the pager.
      if (LocalPlaybackManager.getInstance().isWaiting()) {
        Logger.logInfo(TAG, "cancelWaiting auto playback on");
        LocalPlaybackManager.getInstance().cancelWaiting();
        return;
      }

      // Check if content is correct
      Object currentMedia = content.content;
      MediaItem original =
          PlayerActivity.PlaybackQueue.getInstance().getItems().get(currentIndex);
      // Advances only if the finished content equals this page's queue item and the page is
      // visible, so a finish event for another item does not move the pager.
      if (isVisibleToUser && currentMedia.equals(original)) {
        ((PlayerFragment) target).transitToNext();
      }
    }
    else {
      // With auto-music off, a pending wait is still cancelled.
      if (LocalPlaybackManager.getInstance().isWaiting()) {
        Logger.logInfo(TAG, "cancelWaiting auto playback off");
        LocalPlaybackManager.getInstance().cancelWaiting();
      }
    }
  }

  @Override
  public void onError(String desc, ArrayList<String> data) {
    showCannotPlayError();
    controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // setupTrack, the lifecycle callbacks and every icon update read this context.
    this.context = context;
    LocalPlaybackManager.getInstance().addListener(waitingListener);
    setMode(1219);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the KEY_PLAY_POSITION argument, and getArguments() must not return null.
    currentIndex = getArguments().getInt("KEY_PLAY_POSITION");
    queuePosition = currentIndex;
    playlist = PlayerActivity.PlaybackQueue.getInstance().getItems();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Logger.logInfo(TAG, "onCreateView : " + currentIndex);
    rootView = inflater.inflate(R.layout.fragment_swipe_share_audio_player, container, false);
    albumArtView = rootView.findViewById(R.id.img_content);
    controlView = rootView.findViewById(R.id.img_control);

    // for seek bar layout
    seekBarRow = rootView.findViewById(R.id.relative_seekbar);
    currentTimeText = rootView.findViewById(R.id.txt_current_duration);
    durationText = rootView.findViewById(R.id.txt_duration);
    seekBar = rootView.findViewById(R.id.seekbar);
    contentLayout = rootView.findViewById(R.id.relative_contain);
    // Initial visibility follows the static PlayerFragment flag, so a newly created page matches
    // the pages already shown.
    if (PlayerFragment.controlsVisible) {
      controlView.setVisibility(View.VISIBLE);
      seekBarRow.setVisibility(View.VISIBLE);
    }
    else {
      controlView.setVisibility(View.GONE);
      seekBarRow.setVisibility(View.GONE);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.logInfo(TAG, "onDestroy : " + currentIndex);
    // Uses getInstance rather than the field because player stays null if setupTrack never ran.
    PlaybackController.getInstance(ElreliaRemoteApplication.getInstance()).removeListener(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LocalPlaybackManager.getInstance().removeListener(waitingListener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // click to listener
    controlView.setOnClickListener(this);
    // Covers a page that is already visible when its views are created, since setUserVisibleHint
    // skips setup while context is still null.
    if (getUserVisibleHint()) {
      setupTrack();
    }
  }

  @Override
  public void onClick(View v) {
    // There are three cases: playing pauses, started-but-paused unpauses, and idle starts through
    // togglePlayback. Nothing happens before setupTrack has created the player.
    if (v.getId() == R.id.img_control) {
      listener.onControlsToggled(true);
      if (player != null) {
        if (isPlaying) {
          player.pausePlayer(true);
        }
        else if (!isPlayerIdle) {
          player.unpausePlayer(true);
        } else {
          togglePlayback(true);
        }
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    Logger.logInfo(TAG, "setUserVisibleHint : position = " + currentIndex
        + ", isVisibleToUser = " +isVisibleToUser);
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      if (context == null) {
        // ignore
      }
      else if (!autoStartSuppressed) {
        // No page has stopped playback on swipe-away, so the track is set up and started now.
        setupTrack();
      }
      else {
        // Another page has just stopped its playback, so this page starts a wait and lets
        // waitingListener call setupTrack when it ends.
        LocalPlaybackManager.getInstance().reset();
        LocalPlaybackManager.getInstance().startWaiting();
      }
    }
    else if (player != null && this.isVisibleToUser && player.isActive()) {
      // Do not stop player on view initializing
      togglePlayback(false);
      // The flag makes a page that becomes visible afterwards wait instead of starting at once.
      autoStartSuppressed = true;
    }
    // Updated last so that the branches above compare against the previous visibility.
    this.isVisibleToUser = isVisibleToUser;
  }

  @Override
  void onContentTapped() {
    // Null-checked because taps can arrive before onCreateView; each view flips according to its
    // own current state.
    if (controlView != null) {
      controlView.setVisibility(controlView.getVisibility() == View.VISIBLE
          ? View.GONE
          : View.VISIBLE);
    }
    if (seekBarRow != null) {
      seekBarRow.setVisibility(seekBarRow.getVisibility() == View.VISIBLE
          ? View.GONE
          : View.VISIBLE);
    }
  }

  /**
   * Re-applies the shared PlayerFragment flag to both views; views not yet created are skipped.
   */
  public void updateControlsVisibility() {
    if (PlayerFragment.controlsVisible) {
      if (controlView != null) {
        controlView.setVisibility(View.VISIBLE);
      }
      if (seekBarRow != null) {
        seekBarRow.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (controlView != null) {
        controlView.setVisibility(View.GONE);
      }
      if (seekBarRow != null) {
        seekBarRow.setVisibility(View.GONE);
      }
    }
  }
}
