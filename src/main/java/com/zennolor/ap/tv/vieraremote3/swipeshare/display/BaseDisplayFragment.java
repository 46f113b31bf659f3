package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.bubble.BubbleView;

/**
 * A page of the player (photo, video or song). It owns the touches on the page: a tap shows or
 * hides the page's controls and tells the player, a long press hands the page's image to the
 * player's bubble, and the end of a touch lets the player drop the bubble.
 */
public abstract class BaseDisplayFragment extends Fragment {
    private static final String TAG = "BaseDisplayFragment";

    protected Context context;

    /**
     * The play/pause control of the page.
     */
    protected ImageView controlView;

    /**
     * The seek-bar row of the page.
     */
    protected View seekBarRow;

    /**
     * The page's position in the queue, handed on with a long press.
     */
    protected int queuePosition;

    /**
     * On the photo page: the slideshow setting, which is when its control shows.
     */
    protected boolean slideshowEnabled;

    protected DisplayListener listener;

    /**
     * The display type: 1019 photo, 1119 video, 1219 song.
     */
    private int mode;

    private Bitmap bitmap;

    /**
     * What the page tells the player.
     */
    public interface DisplayListener {
        void onControlsToggled(boolean visible);

        void onImageLongPressed(Bitmap bitmap, float x, float y, int position);

        void onStateChanged(boolean visible);

        void onTouchCancelled();

        void setPagingEnabled(boolean enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the gesture detector and the toast. It is null before attach, which
        // showCannotPlayError checks.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector see the later tap or long
                // press. With false, onTouch would report the down as unhandled and the view would
                // get no more events of that touch.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The page toggles its controls first, so the listener gets the visibility after
                // the tap.
                onContentTapped();
                if (listener != null) {
                    // A page without a control view reports false, the same as hidden.
                    listener.onControlsToggled(controlView != null && controlView.getVisibility() == View.VISIBLE);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Without a bitmap a long press does nothing.
                if (listener != null && bitmap != null) {
                    // Screen coordinates, with y moved up by BubbleView.touchOffset.
                    listener.onImageLongPressed(bitmap, e.getRawX(), e.getRawY() - BubbleView.touchOffset, queuePosition);
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = detector.onTouchEvent(event);
                int action = event.getActionMasked();
                // This runs at the end of every touch, a plain tap included, so the listener gets
                // it also when no bubble was started.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
                    listener.onTouchCancelled();
                }
                return handled;
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The image the bubble shows when the page is long-pressed.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(DisplayListener listener) {
        this.listener = listener;
    }

    public void hideControls() {
        if (controlView != null) {
            controlView.setVisibility(View.GONE);
        }
        if (seekBarRow != null) {
            seekBarRow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the page's controls; a photo's control only with the slideshow setting.
     */
    public void showControls() {
        if (controlView != null) {
            // Example: a photo page (1019) with the slideshow off keeps the control gone while its
            // seek-bar row shows. Video and song pages always show the control.
            controlView.setVisibility(mode != 1019 || slideshowEnabled ? View.VISIBLE : View.GONE);
        }
        if (seekBarRow != null) {
            seekBarRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the user the page's item cannot be played.
     */
    protected void showCannotPlayError() {
        // Before onAttach there is no context, and no toast is shown.
        if (context != null) {
            Toast.makeText(context, R.string.player_cannot_play, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap on the page: shows or hides its own controls.
     */
    abstract void onContentTapped();
}
