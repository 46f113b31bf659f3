/*
 * Shows a swipeable pager of media pages from the playback queue. It adds a toolbar that hides
 * three seconds after being shown, a volume bar that mirrors the music stream and appears briefly
 * on system setting changes, and a bubble that follows a long-pressed image. onAttach stores the
 * context and audio manager, onCreate reads the start position and creates both timers,
 * onCreateView finds the views, and onActivityCreated wires the pager, volume bar and observer.
 * Each shown page gets a listener whose callbacks drive the toolbar timer, seek bar and bubble.
 * Releasing the bubble returns the pressed position as the activity result and finishes it.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.log.Logger;
import app.media.adapter.MediaPagerAdapter;
import app.media2.MediaItem;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.ViewPagerHandleTouchView;
import com.zennolor.ap.tv.view.bubble.BubbleView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment
    extends Fragment
    implements
        View.OnClickListener,
        BubbleView.Callback{
    /**
     * Static, so every instance shares one value; onAttach resets it to true, and the page
     * listener and toolbar hide task update it.
     */
    public static boolean controlsVisible;

    private MediaPagerAdapter pagerAdapter;

    private ViewPagerHandleTouchView viewPager;

    /**
     * The page last passed to showPage, or null when the adapter had no fragment for that
     * position; most toolbar and volume logic branches on its type.
     */
    private Fragment currentFragment;
    /**
     * Position from the arguments that the pager opens on, and that is shown again once the
     * adapter reports its pages ready.
     */
    private int startPosition;
    /**
     * Position sent back with the result when the bubble is released; it starts at the argument
     * position and is replaced by each long-pressed image's position.
     */
    private int currentPosition;

    private Context context;

    private RelativeLayout backLayout;
    private LinearLayout seekBarLayout;

    private SeekBar volumeSeekBar;
    private AudioManager audioManager;
    /**
     * A null timer means no countdown can be scheduled until a new Timer is assigned.
     */
    private Timer toolbarTimer;
    private TimerTask toolbarHideTask;
    private Timer seekBarTimer;
    private TimerTask seekBarHideTask;
    private VolumeObserver volumeObserver;

    private BubbleView bubbleView;
    private View rootView;

    private View toolbarView;

    /**
     * With true, restarts the three-second hide countdown, but only when toolbarTimer is non-null,
     * so callers wanting a countdown assign a fresh Timer first; with false, pushes the toolbar's
     * current visibility to the current page's controls.
     */
    private void updateToolbarTimer(boolean isAddingTask) {
        if (isAddingTask) {
            if (toolbarTimer != null) {
                toolbarTimer.cancel();
                toolbarTimer.purge();
                toolbarTimer = null;

                // A cancelled Timer cannot schedule again, so a new one replaces it.
                toolbarTimer = new Timer();
                toolbarHideTask = new TimerTask() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toolbarView.setVisibility(View.GONE);
                                controlsVisible = false;
                                // The task cancels and nulls its own timer, so it fires only once
                                // despite the repeating schedule.
                                if (toolbarTimer != null) {
                                    toolbarTimer.cancel();
                                    toolbarTimer.purge();
                                    toolbarTimer = null;
                                }
                                // A page shown before the adapter made its fragment has none yet.
                                if (currentFragment != null) {
                                    ((BaseDisplayFragment) currentFragment).hideControls();
                                }
                            }
                        });
                    }
                };
                // The first run comes after 3000 ms; that run cancels the timer, so the 3000 ms
                // period is never reached.
                toolbarTimer.schedule(toolbarHideTask, 3000, 3000);
            }
        } else {
            // GONE hides the page's own controls; VISIBLE or INVISIBLE shows them.
            if(toolbarView.getVisibility()==View.GONE){
                ((BaseDisplayFragment) currentFragment).hideControls();
            }else{
                ((BaseDisplayFragment) currentFragment).showControls();
            }
        }
    }

    /**
     * Restarts the three-second countdown that hides the volume bar; like the toolbar version, it
     * acts only when seekBarTimer is non-null.
     */
    private void scheduleSeekBarHide() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer.purge();
            seekBarTimer = null;

            seekBarTimer = new Timer();
            seekBarHideTask = new TimerTask() {
                @Override
                public void run() {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekBarLayout != null)
                                seekBarLayout.setVisibility(View.GONE);
                            // The timer is cancelled but left non-null, so the next volume change
                            // passes the null check and schedules a fresh countdown.
                            seekBarTimer.cancel();
                            seekBarTimer.purge();
                        }
                    });
                }
            };
            seekBarTimer.schedule(seekBarHideTask, 3000, 3000);
        }
    }

    private void registerVolumeObserver() {
        // The Handler is created on the calling thread, so onChange is delivered there; the
        // fragment calls this from onActivityCreated on the UI thread.
        volumeObserver = new VolumeObserver(new Handler());
        context.getApplicationContext().getContentResolver().registerContentObserver
            (Settings.System.CONTENT_URI, true, volumeObserver);
    }

    /**
     * Runs the same refresh as a settings change. It needs registerVolumeObserver to have run,
     * because volumeObserver is null before onActivityCreated.
     */
    public void notifyVolumeChanged() {
        volumeObserver.onChange(false);
    }

    private void initVolumeSeekBar() {
        // The range and start value come from the music stream; for example, a max of 15 and a
        // current level of 7 put the thumb at 7 of 15.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar only mirrors the system volume; user changes are reverted
                seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * showPage runs for the start page when the adapter reports it is ready, and again each time a
     * page is selected.
     */
    private void initViewPager() {
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(),
            PlayerActivity.PlaybackQueue.getInstance().getItems());
        pagerAdapter.setPageReadyListener(new MediaPagerAdapter.PageReadyListener() {
            @Override
            public void onPageReady(boolean ready) {
                if (ready) {
                    showPage(startPosition, true);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                showPage(position, true);
            }
        });

        // Every pager touch is also fed to the bubble view; returning false lets the pager still
        // use the event for swiping.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                bubbleView.dispatchTouchEvent(motionEvent);
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Decodes the tv drawable and scales it to swipe_width_tv by swipe_height_tv, then passes
        // the same size to the bubble.
        Bitmap tvBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv);
        bubbleView.setBubbleImage(Bitmap.createScaledBitmap(tvBitmap,
            getResources().getDimensionPixelSize(R.dimen.swipe_width_tv),
            getResources().getDimensionPixelSize(R.dimen.swipe_height_tv), false),
            getResources().getDimensionPixelSize(R.dimen.swipe_width_tv),
            getResources().getDimensionPixelSize(R.dimen.swipe_height_tv));
        bubbleView.setListener(this,false);
        // Runs after onCreateView, so the views exist; initVolumeSeekBar also relies on the audio
        // manager from onAttach, and registerVolumeObserver relies on the context.
        backLayout.setOnClickListener(this);
        // Init viewpager
        initViewPager();

        // init volume slider
        initVolumeSeekBar();

        // register volume observer
        registerVolumeObserver();

    }

    /**
     * Makes the page at position current, restarts the toolbar countdown and syncs that page's
     * controls, then installs a new listener on it. The callbacks read currentFragment when they
     * run, so they act on whichever page is current at that moment.
     */
    private void showPage(int position, boolean showControls) {
        currentFragment = pagerAdapter.getFragment(position);
        updateToolbar(showControls);
        if (currentFragment != null) {
            if (currentFragment instanceof SwipeShareVideoPlayerFragment) {
                ((SwipeShareVideoPlayerFragment) currentFragment).updateControlsVisibility();
            }
            if (currentFragment instanceof AudioPlayerFragment) {
                ((AudioPlayerFragment) currentFragment).updateControlsVisibility();
            }
            // Image pages take the toolbar's visibility directly, while video and audio pages
            // recompute their own.
            if(currentFragment instanceof ImagePlayerFragment){
                ((ImagePlayerFragment) currentFragment).setControlsVisibility(toolbarView.getVisibility());
            }
            ((BaseDisplayFragment) currentFragment)
                .setListener(new BaseDisplayFragment.DisplayListener() {

                    @Override
                    public void onControlsToggled(boolean visible) {
                        controlsVisible = visible;
                        // Image pages ignore the visible argument and flip the toolbar, and
                        // controlsVisible then follows the result; for example, a VISIBLE toolbar
                        // becomes GONE and controlsVisible becomes false.
                        if(currentFragment instanceof ImagePlayerFragment){
                            toolbarView.setVisibility(toolbarView.getVisibility() == View.VISIBLE ? View.GONE: View.VISIBLE);
                            controlsVisible =  toolbarView.getVisibility() == View.VISIBLE;
                        }else{
                            toolbarView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
                        }

                        // When a video or audio page hides its controls, the volume bar hides too
                        // and its countdown stops; the timer is left non-null, so a later volume
                        // change can still schedule.
                        if((currentFragment instanceof SwipeShareVideoPlayerFragment) ||( currentFragment instanceof AudioPlayerFragment)){
                            if (!controlsVisible) {
                                seekBarLayout.setVisibility(View.GONE);
                                if (seekBarTimer != null) {
                                    seekBarTimer.cancel();
                                    seekBarTimer.purge();
                                }
                            }
                        }
                        // The old countdown always stops, and a new Timer is made only when
                        // visible is true. That lets updateToolbarTimer(true) schedule, while
                        // updateToolbarTimer(false) only syncs the page controls. The choice
                        // follows the visible argument, not the toolbar's resulting state.
                        if (toolbarTimer != null) {
                            toolbarTimer.cancel();
                            toolbarTimer.purge();
                            toolbarTimer = null;
                        }
                        if (visible) {
                            toolbarTimer = new Timer();
                        }
                        updateToolbarTimer(visible);
                    }

                    @Override
                    public void onImageLongPressed(Bitmap bitmap, float x, float y, int position) {
                        // Records the pressed image's position for the release result and shows
                        // the bubble at the press point.
                        viewPager.setCatchOnTouch(true);
                        currentPosition = position ;
                        updateBubbleImage(bitmap, x, y);
                    }
                    @Override
                    public void onStateChanged(boolean visible) {
                        // controlsVisible is forced true here, so both arms of the conditional
                        // below give VISIBLE whatever the page type.
                        controlsVisible = true;
                        toolbarView.setVisibility((currentFragment instanceof ImagePlayerFragment) ?
                                                       (controlsVisible ? View.VISIBLE:View.GONE):
                                                       (controlsVisible ? View.VISIBLE: View.GONE));
                        if (toolbarTimer != null) {
                            toolbarTimer.cancel();
                            toolbarTimer.purge();
                            toolbarTimer = null;
                        }
                        if (visible) {
                            toolbarTimer = new Timer();
                        }
                        updateToolbarTimer(visible);
                    }

                    @Override
                    public void onTouchCancelled() {
                        // Waits 300 ms on the main thread, then hides the bubble and turns off the
                        // pager's catch flag, unless the fragment has detached or the bubble
                        // reports it is caught. Any exception in that step is swallowed.
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                if (PlayerFragment.this.isDetached() || bubbleView.isCaught())
                                    return;

                                viewPager.setCatchOnTouch(false);
                                bubbleView.setBubbleVisible(false, true);
                                }catch(Exception e){

                                }
                            }
                        };
                        mainHandler.postDelayed(myRunnable, 300);
                    }

                    @Override
                    public void setPagingEnabled(boolean enabled) {
                        viewPager.setAllowSwipe(enabled);
                    }
                });
        }
    }

    /**
     * Jumps to the next page without animation, and onPageSelected then shows it. It does nothing
     * when the queue is null or the last page is current; for example, with 5 items and page 4
     * current, 5 >= 5 returns.
     */
    public void transitToNext() {
        int nextPosition = viewPager.getCurrentItem() + 1;
        ArrayList<MediaItem> playList = PlayerActivity.PlaybackQueue.getInstance().getItems();
        if (playList == null) {
            return;
        }
        if (nextPosition >= playList.size()) {
            return;
        }
        Logger.logVerbose("PlayerFragment", "transitNextContent postion : " + nextPosition);
        viewPager.setCurrentItem(nextPosition, false);
    }

    private void updateToolbar(boolean showControls) {
        updateToolbarTimer(showControls);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bubbleView != null) {
            bubbleView.setBubbleVisible(false, false);
            viewPager.setCatchOnTouch(false);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Each attach resets the shared flag, so a new player starts with its controls shown.
        controlsVisible = true;
    }

    @Override
    public void onReleaseState(boolean released) {
        // The catch flag is cleared on every call. Only a release while the fragment is not being
        // removed returns result code 1001, with KEY_PLAY_POSITION set to currentPosition, and
        // finishes the host activity.
        viewPager.setCatchOnTouch(false);
        if (!this.isRemoving() && released) {
            Intent data = new Intent();
            data.putExtra("KEY_PLAY_POSITION", currentPosition);
            ((Activity)context).setResult(1001, data);
            ((Activity)context).finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both positions start from the KEY_PLAY_POSITION argument; getInt gives 0 if the key is
        // absent.
        startPosition = currentPosition = getArguments().getInt("KEY_PLAY_POSITION") ;

        LocalPlaybackManager.getInstance().reset();

        // Non-null timers let the first updateToolbarTimer(true) and scheduleSeekBarHide calls
        // pass their null checks.
        toolbarTimer = new Timer();
        seekBarTimer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player, container, false);

        viewPager = rootView.findViewById(R.id.v_pager);
        backLayout = rootView.findViewById(R.id.relative_back);
        seekBarLayout = rootView.findViewById(R.id.linear_seekbar);
        volumeSeekBar = rootView.findViewById(R.id.seekbar);
        toolbarView = rootView.findViewById(R.id.toolbar);
        bubbleView = rootView.findViewById(R.id.bubble_view);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timers are cancelled before context is cleared, because their tasks cast context to
        // post UI work.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer.purge();
        }
        seekBarTimer = null;
        if (toolbarTimer != null) {
            toolbarTimer.cancel();
            toolbarTimer.purge();
        }
        toolbarTimer = null;
        // Undoes the registration made in onActivityCreated, on the same application content
        // resolver.
        context.getApplicationContext().getContentResolver().unregisterContentObserver
            (volumeObserver);
        if (bubbleView != null)
            bubbleView.release();
        bubbleView = null;
        context = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relative_back) {
            ((Activity) context).finish();
        }
    }

    /**
     * Sets the image as a square of height_image_photo_video on each side; the bubble moves to the
     * press point and appears only when hasNoImage reports false.
     */
    private void updateBubbleImage(Bitmap showImage, float x, float y) {
        bubbleView.setShowImage(showImage,getResources().getDimensionPixelSize(R.dimen.height_image_photo_video), getResources().getDimensionPixelSize(R.dimen.height_image_photo_video));
        if (!bubbleView.hasNoImage()) {
            bubbleView.moveBubble(x, y);
            bubbleView.setBubbleVisible(true, true);
        }
    }

    @Override
    public void onChargeState(boolean chargingState) {}

    /**
     * As an inner class it reads the fragment's views and currentFragment. Its audio field is
     * taken from context when it is built, so it must be created after onAttach.
     */
    public class VolumeObserver
        extends ContentObserver {
        private AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Registered for all of Settings.System, descendants included, so any system setting
         * change lands here, not just volume. The bar is refreshed every time but shown only for
         * video, audio or image pages.
         */
        @Override
        public void onChange(boolean selfChange) {
            volumeSeekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            if ((currentFragment instanceof SwipeShareVideoPlayerFragment) || (currentFragment instanceof
                AudioPlayerFragment) || (currentFragment instanceof
                ImagePlayerFragment)) {
                seekBarLayout.setVisibility(View.VISIBLE);
                scheduleSeekBarHide();
            }
        }
    }
}
