/*
 * Plays one video page of a swipeable viewer by attaching the shared PlaybackController instance
 * to a SurfaceView that this fragment creates in its player area. initVideo is reached from
 * onActivityCreated, setUserVisibleHint or the waiting callback. The surface callback then hands
 * the surface to the player and registers the fragment as listener, and the PlaybackListener
 * methods update the play button, seek bar and video size. The static sRequestsFinished flag is
 * shared by every page and decides whether a newly visible page starts at once or first waits
 * through LocalPlaybackManager. Pausing detaches surface and listener, and onStart rebuilds the
 * surface while the player is still active.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import app.log.Logger;
import app.media.PlaybackController;
import app.media.PlaybackController.ContentItem;
import app.media.PlaybackController.PlaybackListener;
import prefs.SettingsStore;
import thumbnail.DateTimeUtil;
import thumbnail.ThumbnailCache;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipeShareVideoPlayerFragment extends BaseDisplayFragment
		implements View.OnClickListener, PlaybackListener {

	private static final String TAG = "SwipeShareVideoPlayerFragment";
	private static final String KEY_PLAY_POSITION = "KEY_PLAY_POSITION";
	/**
	 * Static, so one page's swipe-away sets it and the next visible page reads it; onFinished
	 * clears it.
	 */
	private static boolean sRequestsFinished = false;

	/**
	 * Index into the PlaybackQueue items and the key for mVideoSizes.
	 */
	private int mPosition;

	private View mRootView;
	private FrameLayout mPlayerArea;
	private SeekBar mSeekBar;
	private TextView mCurrentDurationTxt;
	private TextView mDurationTxt;
	/**
	 * Kept as a field so the same reference is added to and removed from the shared controller.
	 */
	private PlaybackListener mPlayerListener = this;

	/**
	 * mIsPlaying and mIsFinished together pick the action in onClick; mIsSeekTap blocks progress
	 * updates while the user drags the seek bar.
	 */
	private boolean mIsPlaying;
	private boolean mIsFinished;
	private boolean mIsSeekTap;

	private SurfaceHolder.Callback mSurfaceCallback;

	private PlaybackController mPlayer;
	private SurfaceView mPlayerView;

	/**
	 * Holds the previous visibility hint until the end of setUserVisibleHint, so the checks inside
	 * that method see the old value.
	 */
	private boolean mVisible = false;

	private HashMap<Integer, Point> mVideoSizes;

	private ThumbnailCache mLoader;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered here and removed in onDetach, so waiting notifications reach only an attached
		// page.
		LocalPlaybackManager.getInstance().addListener(mWaitingCallback);
		setMode(1119);
		mLoader = new ThumbnailCache(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The page index comes from the fragment arguments under KEY_PLAY_POSITION and also seeds
		// queuePosition.
		queuePosition = mPosition = getArguments().getInt(KEY_PLAY_POSITION);

		mVideoSizes = new HashMap<>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {

		Logger.logVerbose(TAG, "onCreateView : " + mPosition);

		mRootView = inflater.inflate(R.layout.fragment_swipe_share_video_player,
				container, false);
		mPlayerArea = mRootView.findViewById(R.id.player_area);
		controlView = mRootView.findViewById(R.id.img_control);
		seekBarRow = mRootView.findViewById(R.id.relative_seekbar);
		mSeekBar = mRootView.findViewById(R.id.seekbar);
		mCurrentDurationTxt = mRootView.findViewById(R.id.txt_current_duration);
		mDurationTxt = mRootView.findViewById(R.id.txt_duration);

		// Follows the parent's shared flag so a newly created page matches the controls shown on
		// the other pages.
		if(PlayerFragment.controlsVisible) {
			controlView.setVisibility(View.VISIBLE);
			seekBarRow.setVisibility(View.VISIBLE);
		} else {
			controlView.setVisibility(View.GONE);
			seekBarRow.setVisibility(View.GONE);
		}

		return mRootView;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		controlView.setOnClickListener(this);
		// Playback starts here only if getUserVisibleHint() holds; otherwise it is triggered later
		// through setUserVisibleHint or the waiting callback.
		if(getUserVisibleHint()) {
			initVideo();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds only when the player is still active; the new surface's surfaceCreated
		// reattaches it and the listener without restarting, because isActive is true.
		if(mVisible && mPlayer != null && mPlayer.isActive()) {
			mPlayerView = new SurfaceView(context);
			mPlayerArea.addView(mPlayerView);
			mSurfaceCallback = new SurfaceCallback(0);
			Logger.logVerbose(TAG, "onResume addCallback : " + mPosition);
			mPlayerView.getHolder().addCallback(mSurfaceCallback);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The context is cast to Activity, so a non-Activity context would throw here.
		boolean isFinishing = ((Activity) context).isFinishing();

		// Activity is finishing: release the player from this fragment's surface
		if (isFinishing && mPlayer != null) {

			if (mPlayer.isActive()) {
				mPlayer.finishPlayer();
			}

			// mPlayerView is null when an earlier pause removed it and it was not rebuilt since.
			if (mPlayerView != null)
				mPlayerView.getHolder().removeCallback(mSurfaceCallback);

			// The surface and listener are cleared before returning, so the shared controller
			// keeps no reference to this page's view.
			mPlayer.setSurfaceView(null);
			mPlayer.removeListener(mPlayerListener);
			return;
		}

		// Pause the player first and then remove the surface
		if(mVisible && mPlayer != null && mPlayer.isActive()) {
			mPlayer.pausePlayer(true);
			// Clears the surface only if it is still this page's view, so a surface set by another
			// page is left in place.
			if(mPlayer.getSurfaceView() == mPlayerView )
				mPlayer.setSurfaceView(null);
			mPlayer.removeListener(mPlayerListener);
			// Remove the player view
			if (mPlayerView != null) {
				Logger.logVerbose(TAG, "removeCallback : " + mPosition);
				mPlayerView.getHolder().removeCallback(mSurfaceCallback);
				mPlayerArea.removeView(mPlayerView);
				mPlayerView = null;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.logVerbose(TAG, "onStop : " + mPosition);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalPlaybackManager.getInstance().removeListener(mWaitingCallback);
	}
	
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		Logger.logVerbose(TAG, "setUserVisibleHint : position = "
				+ mPosition + ", isVisibleToUser = " + visible);
		if (visible) {
			// When swiping comes, start to play video
			if (context != null) {
				if (!sRequestsFinished) {
					Logger.logVerbose(TAG, "!sRequestsFinish : " + mPosition);
					initVideo();
				} else {
					LocalPlaybackManager.getInstance().reset();
					LocalPlaybackManager.getInstance().startWaiting();
				}
			}
		} else { 
			if (mPlayer != null) {
				// Only a page that was visible with an active player finishes it, and that marks
				// sRequestsFinished so the next visible page goes through the waiting path.
				if (mVisible && mPlayer.isActive()) {
					Logger.logVerbose(TAG, "finishPlayer : " + mPosition);

					mPlayer.finishPlayer();

					sRequestsFinished = true;
				}
				controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
			}
		}
		mVisible = visible;
	}

	// Shows or hides the controls according to the parent's setting
	public void updateControlsVisibility() {
		int visibility = PlayerFragment.controlsVisible ? View.VISIBLE : View.GONE;
		if(controlView != null)
			controlView.setVisibility(visibility);
		if(seekBarRow != null)
			seekBarRow.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Three cases: playing pauses, paused but not finished resumes, and finished restarts from
		// startPlayer.
		if(v.getId() == R.id.img_control && mPlayer != null) {
			listener.onControlsToggled(true);
			if(mIsPlaying)
				mPlayer.pausePlayer(true);
			else if(!mIsFinished)
				mPlayer.unpausePlayer(true);
			else
				mPlayer.startPlayer();
		}
	}
	
	@Override
	public void onStarted(ContentItem item) {

		Logger.logVerbose(TAG, "onStart : " + mPosition);
		mIsFinished = false;
		mIsPlaying = true;
		mIsSeekTap = false;
		
		controlView.setBackground(context.getResources().getDrawable(R.drawable.select_pause_sharing));
		// Removes the white background that initVideo gave the view, so the video frames show.
		mPlayerView.setBackground(null);

		// Sizing runs only once per position, because initVideo restores a cached size before
		// playback starts.
		if(mVideoSizes.get(mPosition) == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			mPlayerView.setLayoutParams(params);

			int videoWidth = mPlayer.getTargetWidth();
			int videoHeight = mPlayer.getTargetHeight();

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int screenWidth;
			int screenHeight;
			Point point = new Point();
			display.getSize(point);
			screenWidth = point.x;
			screenHeight = point.y;

			ViewGroup.LayoutParams lp = mPlayerView.getLayoutParams();

			// Fits the video inside the screen while keeping its aspect ratio by comparing cross
			// products. For example, a 1920x1080 screen and a 640x480 video give 921600 > 691200,
			// so the width is 640*1080/480 = 1440 and the height is 1080.
			if(screenWidth * videoHeight > screenHeight * videoWidth) {
				lp.width = (int) ((float)videoWidth * (float)screenHeight / videoHeight);
				lp.height = screenHeight;
			} else {
				// Example: a 1080x1920 screen and a 1920x1080 video fail the test, so the width is
				// 1080 and the height is 1080*1080/1920 = 607 after truncation.
				lp.width = screenWidth;
				lp.height = (int) ((float)videoHeight * (float)screenWidth / (float)videoWidth);
			}
			mPlayerView.setLayoutParams(lp);
			// The computed size is cached per page position so initVideo can restore it without
			// waiting for onStarted again; onStarted skips the layout pass while an entry exists,
			// and onDestroy drops it.
			mVideoSizes.put(mPosition, new Point(lp.width, lp.height));
		} 
	}
	
	@Override
	void onContentTapped() {
		// Each row is flipped on its own, so if only one of them was showing, the two swap states.
		if(controlView != null)
			controlView.setVisibility(controlView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		if(seekBarRow != null)
			seekBarRow.setVisibility(seekBarRow.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFinished(PlaybackController.ContentItem item) {
		mIsFinished = true;
		mIsPlaying = false;
		// Cleared so the next page that becomes visible plays immediately instead of waiting.
		sRequestsFinished = false;

		controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
		
		Fragment parent = getParentFragment();
		if(parent != null && parent instanceof PlayerFragment) {
			boolean isAutoPlay = SettingsStore.getInstance(getActivity()).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO");
			Logger.logVerbose(TAG, "onFinish : position = " + mPosition);
			if(isAutoPlay){
				// A pending wait is cancelled instead of advancing. Otherwise the parent moves to
				// the next page only if this page is visible and the finished content is this
				// page's queue item.
				if (LocalPlaybackManager.getInstance().isWaiting()) {
					Logger.logVerbose(TAG, "cancelWaiting auto playback on");
					LocalPlaybackManager.getInstance().cancelWaiting();
				} else
					if(mVisible && item.content.equals(PlayerActivity.PlaybackQueue.getInstance().getItems().get(mPosition))) {
						((PlayerFragment)parent).transitToNext();		
					}
			} else {
				// With auto-advance off, only a pending wait is cancelled, and the page stays put.
				if(LocalPlaybackManager.getInstance().isWaiting()) {
					Logger.logVerbose(TAG, "cancelWaiting auto playback off");
					LocalPlaybackManager.getInstance().cancelWaiting();
				}	
			}
		}
	}

	@Override
	public void onError(String errorType, ArrayList<String> uris) {
		
		showCannotPlayError();
	}

	@Override
	public void onContentListCreated(ArrayList<ContentItem> list, int position) {
	}

	@Override
	public void onPreparing(ContentItem item) {
	}

	@Override
	public void onConnecting(ContentItem item) {
	}
	
	@Override
	public void onConnected(ContentItem item) {
		// The seek bar works in whole seconds, with its maximum set to the item's duration.
		setupSeekBar(item.durationSec);
	}

	@Override
	public void onContentChanged(ContentItem item) {
		// update seekbar
		if (!mIsSeekTap) {
			// Milliseconds are truncated to seconds, so 65400 becomes 65.
			updateProgress(item.positionMs / 1000);
		}
	}
	
	@Override
	public void onWillContentChange(ContentItem item) {
		// nothing to do
	}

	@Override
	public void onPaused(ContentItem item) {
		mIsPlaying = false;
		controlView.setBackground(context.getResources().getDrawable(R.drawable.select_play_sharing));
	}

	@Override
	public void onFixPlayResult(ContentItem item, int result) {
		@SuppressWarnings("unused")
		boolean success = (item.started == true);
	}

	@Override
	public void onSuspended(PlaybackController.ContentItem item) {
	}
	
	/**
	 * The first call creates a white SurfaceView, gets the controller and sets the queue, and
	 * playback then starts from surfaceCreated. Later calls reuse the view, restore the cached
	 * size and start directly, relying on mPlayer set by an earlier call.
	 */
	private void initVideo() {
		Logger.logVerbose(TAG, "initVideo : " + mPosition);

		PlayerActivity.PlaybackQueue contentsList = PlayerActivity.PlaybackQueue.getInstance();

		if (mPlayerView == null) {
			mPlayerView = new SurfaceView(context);
			mPlayerView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
			mPlayerArea.addView(mPlayerView);
			mPlayer = PlaybackController.getInstance(ElreliaRemoteApplication.getInstance());
			mPlayer.setContentList(contentsList.getItems(), mPosition);
			mSurfaceCallback = new SurfaceCallback(0);
			mPlayerView.getHolder().addCallback(mSurfaceCallback);
		} else {
			if(mVideoSizes.get(mPosition) != null) {
				ViewGroup.LayoutParams lp = mPlayerView.getLayoutParams();
				lp.width = mVideoSizes.get(mPosition).x;
				lp.height = mVideoSizes.get(mPosition).y;
				mPlayerView.setLayoutParams(lp);
			}
			mPlayer.setContentList(contentsList.getItems(), mPosition);
			mPlayer.setSurfaceView(mPlayerView);
			mPlayer.startPlayer();
		}

		setBitmap(mLoader.loadVideoFrame(contentsList.getItems().get(mPosition).getFileName()));
		mDurationTxt.setText(contentsList.getItems().get(mPosition).getFilePath());
	}
	
	/**
	 * Resets text and progress to zero and installs a new change listener each time content
	 * connects.
	 */
	private void setupSeekBar(int max) {
		mCurrentDurationTxt.setText(DateTimeUtil.formatHms(0));
		mDurationTxt.setText(DateTimeUtil.formatHms(max));
		mSeekBar.setMax(max);
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the time text here; progress reported by the player goes
				// through updateProgress.
				if (fromUser) {
					mCurrentDurationTxt.setText(DateTimeUtil.formatHms(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Paging is disabled while dragging so the drag moves the seek bar rather than
				// swiping to another page.
				mIsSeekTap = true;
				listener.setPagingEnabled(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsSeekTap = false;
				if(mPlayer != null && mPlayer.isActive()) {
					// Progress in seconds becomes milliseconds, so 65 seeks to 65000; an inactive
					// player ignores the drag.
					mPlayer.seekPlayer(seekBar.getProgress() * 1000);
				}
				listener.setPagingEnabled(true);
			}
			
		});
	}
	
	private void updateProgress(int pos) {

		mCurrentDurationTxt.setText(DateTimeUtil.formatHms(pos));

		// The animated setProgress overload exists only from API 24 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mSeekBar.setProgress(pos, true);
		} else {
			mSeekBar.setProgress(pos);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.logVerbose(TAG, "onDestroy : " + mPosition);

		// Unregisters from the shared controller and drops this position's cached size, so a
		// recreated page sizes its video again.
		if(mPlayerView != null)
			mPlayerView.getHolder().removeCallback(mSurfaceCallback);
		PlaybackController.getInstance(ElreliaRemoteApplication.getInstance()).removeListener(mPlayerListener);

		mVideoSizes.remove(mPosition);
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {

		int index;

		public SurfaceCallback(int index) {
			this.index = index;
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {   }

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Logger.logVerbose(TAG, "surfaceCreated : " + mPosition);
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mPlayer.setSurfaceView(mPlayerView);
			mPlayer.addListener(mPlayerListener);
			// Starts only an inactive player, so a surface rebuilt in onStart does not restart
			// playback.
			if (!mPlayer.isActive()) {
				Logger.logVerbose(TAG, "startPlayer : " + mPosition);
				mPlayer.startPlayer();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			Logger.logVerbose(TAG, "surfaceDestroyed : " + mPosition);
			// Only the listener is removed on surface loss; the player keeps whatever surface it
			// was last given until onPause or initVideo changes it.
			mPlayer.removeListener(mPlayerListener);
		}
	}

	private LocalPlaybackManager.WaitingListener mWaitingCallback = new LocalPlaybackManager.WaitingListener() {

		@Override
		public void onWaitingFinished() {
			// Playback starts only on the page that is currently visible; pages that are not
			// visible ignore the notification.
			Logger.logVerbose(TAG, "notifyEndWaiting : " + mPosition);
			if(mVisible) {
				initVideo();
			}
		}
	};

}
