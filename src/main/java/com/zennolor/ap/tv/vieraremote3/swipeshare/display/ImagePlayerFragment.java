/*
 * Shows one image from the shared queue, loaded through ThumbnailCache at the view's measured
 * size. It also runs an optional slideshow that advances the parent PlayerFragment after ten
 * seconds. Loading starts on the first layout pass after the activity is created and repeats
 * whenever the cache reports that position finished. The slideshow timer is a delayed Handler
 * message. It starts only when the page is visible, the automatic-photo setting is on and no tick
 * is pending. Pause, detach, swipe-away or a tap on the control while it runs cancel it.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import app.log.Logger;
import app.media2.MediaItem;
import prefs.SettingsStore;
import thumbnail.ThumbnailCache;
import thumbnail.ThumbnailLoader;

import java.util.ArrayList;

public class ImagePlayerFragment
        extends BaseDisplayFragment
        implements ThumbnailCache.LoadCallback, View.OnClickListener {

  private static final String TAG = "SwipeShareImagePlayerFragment";

  private View rootView;

  private ImageView imageView;

  private ThumbnailCache imageCache;

  private ThumbnailLoader imageLoader;

  private int position;

  private boolean isSlideshowRunning = false;

  private boolean isResumePending = false;

  private boolean isVisibleToUser = false;

  private ArrayList<MediaItem> imageList;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    setMode(1019);
    // The cache is sized from the device's per-app memory class, in megabytes.
    ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    imageCache = new ThumbnailCache(this.context);
    imageCache.init(activityManager.getMemoryClass());
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    // Requires the KEY_PLAY_POSITION argument, and getArguments() must not return null.
    position = getArguments().getInt("KEY_PLAY_POSITION");
    queuePosition = position;
    Logger.logInfo(TAG, "onCreate : " + position);
    imageLoader = new ThumbnailLoader(context, 0, false);
    imageList = PlayerActivity.PlaybackQueue.getInstance().getItems();
    // Lets the first onStart try the slideshow; later onStart calls don't, because onStart clears
    // the flag.
    isResumePending = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Logger.logInfo(TAG, "onCreateView : " + position);
    rootView = inflater.inflate(R.layout.fragment_swipe_share_image_player, container, false);
    imageView = rootView.findViewById(R.id.img_item);
    controlView = rootView.findViewById(R.id.img_control);
    controlView.setOnClickListener(this);
    slideshowEnabled =
        SettingsStore.getInstance(context).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");
    // The control is shown only when the automatic-photo setting is on.
    controlView.setVisibility(slideshowEnabled ? View.VISIBLE : View.GONE);
    controlView.setBackground(isSlideshowRunning
        ? context.getResources().getDrawable(R.drawable.select_play_sharing)
        : context.getResources().getDrawable(R.drawable.select_pause_sharing));
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Waits for the first layout, so imageView has a real width and height for the cache to scale
    // to; the listener removes itself so it runs only once.
    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        showImage(position);
      }
    });
  }

  @Override
  public void onResume() {
    Logger.logInfo(TAG, "onResume : " + position);
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // startSlideshow still returns early unless the page is visible and the setting is on.
    if (isResumePending) {
      startSlideshow();
    }
    isResumePending = false;
  }

  @Override
  public void onPause() {
    Logger.logInfo(TAG, "onPause : " + position);
    super.onPause();
    // Pausing cancels the pending tick, and onResume does not restart it.
    stopSlideshow();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops this position's pending cache load and removes any timer message.
    imageCache.cancelLoad(position);
    stopSlideshow();
  }

  @Override
  public void onLoadFinished(int position) {
    // The cache calls back with a position; showImage runs again and reads that image's bitmap
    // from the cache.
    showImage(position);
  }

  private void showImage(int position) {
    // The callback is registered before the load, so a load the cache finishes later reports back
    // through onLoadFinished.
    imageCache.addCallback(this, position);
    Bitmap image = imageCache.load(imageList.get(position).getFileName(),
        imageView.getWidth(), imageView.getHeight(), position,
        imageList.get(position).getMimeType().contains("image/"), true);
    imageView.setImageBitmap(image);

    setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
  }

  /**
   * Any value other than VISIBLE hides the control; VISIBLE shows it only when the slideshow
   * setting is on.
   */
  public void setControlsVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      if (controlView != null) {
        controlView.setVisibility(slideshowEnabled ? View.VISIBLE : View.GONE);
      }
    }
    else {
      if (controlView != null) {
        controlView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Message 1 is the slideshow tick: it advances the parent pager, and stopSlideshow then clears
   * this page's running flag and resets its icon.
   */
  private Handler slideshowHandler = new Handler() {
    @Override
    public void handleMessage(Message m) {
      if (m.what == 1) {
        Fragment target = getParentFragment();
        if (target != null && (target instanceof PlayerFragment)) {
          ((PlayerFragment) target).transitToNext();
          stopSlideshow();
        }
      }
    }
  };

  @Override
  void onContentTapped() {
    if (slideshowEnabled) {
      // touch to show control functionality
      if (controlView != null) {
        controlView.setVisibility(controlView.getVisibility() == View.VISIBLE
            ? View.GONE
            : View.VISIBLE);
      }
    }
  }

  private void startSlideshow() {
    // These guards keep repeated calls harmless: no timer while hidden or disabled, and never a
    // second pending tick.
    if (!isVisibleToUser || !slideshowEnabled || isSlideshowRunning) {
      return;
    }

    Logger.logInfo(TAG, "startSlideShow : " + position);

    // start timer
    slideshowHandler.sendEmptyMessageDelayed(1, 10000);
    isSlideshowRunning = true;
    if (controlView != null) {
      controlView.setBackground(context.getResources().getDrawable(R.drawable.select_pause_sharing));
    }
  }

  private void stopSlideshow() {
    // Removing message 1 cancels a pending tick and has no effect on the handler when none is
    // pending.
    slideshowHandler.removeMessages(1);
    isSlideshowRunning = false;
    if (controlView != null) {
      controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.img_control) {
      // The running state is read before notifying the listener, and the toggle acts on that
      // snapshot.
      boolean isPlaying = isSlideshowRunning;
      if (listener != null) {
        listener.onControlsToggled(true);
      }

      if (isPlaying) {
        stopSlideshow();
      } else {
        startSlideshow();
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    Logger.logInfo(TAG, "setUserVisibleHint : position = " + position
        + ", isVisibleToUser = "
        + isVisibleToUser);
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      // The flag is set before startSlideshow, which does nothing while it is false.
      this.isVisibleToUser = isVisibleToUser;
      startSlideshow();
    } else {
      // Only a page that was visible stops its timer; the first hidden call on a fresh page
      // changes nothing.
      if (this.isVisibleToUser) {
        stopSlideshow();
      }
      this.isVisibleToUser = isVisibleToUser;
    }
  }
}
