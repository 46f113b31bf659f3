/*
 * Shows a draggable bubble on a transparent surface drawn above other views. While the bubble is
 * visible, a render thread repeatedly locks the surface and lets a BubbleController draw particles
 * and a sprite. Meanwhile, touch moves on the UI thread shift the controller's target and are
 * tracked to tell a quick upward flick or long upward drag from a plain release. The controller's
 * finish callback comes back through onBubbleEvent, which runs on the UI thread, may hide the view
 * and tells the Callback. setShowImage must precede setBubbleVisible(true); hiding clears the
 * volatile flag, waits for the thread, and drops the controller.
 */
package com.zennolor.ap.tv.view.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.log.Logger;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.Timer;
import java.util.TimerTask;

public class BubbleView extends SurfaceView implements Runnable, BubbleController.AutoPlayListener, SurfaceHolder.Callback2 {
    // offset between the raw screen Y and the view-relative touch Y, updated on each touch
    public static float touchOffset = 20;
    private int particleCount, particleColor, particleSize;
    private int bubbleImageWidth, bubbleImageHeight, showImageHeight, showImageWidth;
    private boolean caught, keepVisible;
    // written by the UI thread and read by the render thread, which stops once it is false
    private volatile boolean visible;
    private float particleStep, bubbleSpeed;
    private float imageX, imageY;
    private int castResId, chargeResId;
    private int shadowRadius;
    private SurfaceHolder surfaceHolder;
    private Thread renderThread;
    private Bitmap imageToShow, bubbleImage;
    private BubbleController controller;
    private Context context;
    private MediaPlayer castSound, chargeSound;

    /**
     * startTouchY is the first Y of a drag, with 0 meaning not set yet; prevTouchY is the last Y
     * seen; peakY is the last Y where the finger did not move up; minTouchY is the highest point
     * reached, that is the smallest Y.
     */
    private float startTouchY, prevTouchY;
    private float peakY, minTouchY;

    private Callback listener;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Counted up by the timer in 200 ms ticks while the finger keeps moving upward.
     */
    private int elapsedMillis;
    private long frameStartMillis, frameEndMillis;

    public BubbleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);

    }

    public BubbleView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {

        this.context = context;

        if (attributeSet != null) {
            // Only read when attributes are given; otherwise every size, step and colour and the
            // particle count stay zero.
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.bubbleView);

            // bubbleRadius is read for both shadowRadius and particleSize, so one attribute
            // drives both, with different defaults.
            shadowRadius = a.getDimensionPixelOffset(R.styleable.bubbleView_bubbleRadius, 30);
            particleSize = a.getDimensionPixelOffset(R.styleable.bubbleView_bubbleRadius, 75);
            particleStep = a.getDimensionPixelOffset(R.styleable.bubbleView_bubbleStep, 48);
            bubbleSpeed = a.getDimensionPixelOffset(R.styleable.bubbleView_bubbleVelocity, 48);
            particleColor = a.getColor(R.styleable.bubbleView_bubbleColor, context.getResources().getColor(R.color.colorBubble));
            particleCount = 6;
            a.recycle();
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Placing the surface above the window with a transparent format lets the cleared parts
        // show the views underneath.
        setZOrderOnTop(true);
        // SurfaceView skips onDraw by default; this enables it so the frame image is drawn on the
        // view itself.
        setWillNotDraw(false);

        // hidden until the bubble is shown
        setVisibility(View.INVISIBLE);

        // sound resource
        chargeResId = getResources().getIdentifier("charge", "raw", this.context.getPackageName());
        castResId = getResources().getIdentifier("cast", "raw", this.context.getPackageName());

    }

    /**
     * Builds the controller from the current width and height, so the particle spawn area matches
     * the laid-out size, which is zero before layout; startTouchY returns to its unset value with
     * each new controller.
     */
    private void ensureController() {
        if (controller == null) {
            controller = new BubbleController(particleSize, particleCount, getWidth(),
                    getHeight(), 0, 0, particleStep, bubbleSpeed, particleColor, shadowRadius);
            controller.setAutoRelease(true);
            controller.setListener(this);
            startTouchY = 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // intentionally empty
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // intentionally empty
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // intentionally empty
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        // intentionally empty
    }

    /**
     * Releases any earlier players before creating new ones, so each show gets fresh players; the
     * charge sound loops until updateSounds stops it.
     */
    private void loadSounds() {
        releaseSounds();
        chargeSound = MediaPlayer.create(context, chargeResId);
        chargeSound.setLooping(true);
        castSound = MediaPlayer.create(context, castResId);
    }

    /**
     * Always stops the looping charge sound; the cast sound plays only for a release that passed
     * the flick or long-drag test.
     */
    private void updateSounds(boolean isPlayCastSound) {
        if (chargeSound != null && chargeSound.isPlaying()) {
            chargeSound.stop();
        }

        if (isPlayCastSound) {
            if (castSound != null) {
                castSound.start();
            }
        }
    }

    private void playChargeSound() {
        loadSounds();
        chargeSound.start();
    }


    private void releaseSounds() {
        if (chargeSound != null) {
            chargeSound.release();
        }
        if (castSound != null) {
            castSound.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ensureController();
        // Redraws the frame image after layout only while the bubble is shown and its position has
        // been computed once.
        if (imageX != 0 && visible)
            invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the frame image horizontally, a tenth of its height below the top, and hands
        // that area to the controller. Example: view width 1080 and a 400 by 400 image give imageX
        // 340 and imageY 40.
        if (imageX == 0 || visible) {
            imageX = getWidth() / 2 - bubbleImageWidth / 2;
            imageY = bubbleImageHeight / 10;
            controller.setImageArea(bubbleImageWidth, bubbleImageHeight, imageX, imageY);
            canvas.drawBitmap(bubbleImage, imageX, imageY, null);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hide from outside while the bubble is shown stops it; setBubbleVisible(false) clears
        // the flag, so the listener then hears onReleaseState(false).
        if (visibility != View.VISIBLE && visible) {
            Log.e("test", "no phai vao day");
            setBubbleVisible(false, false);
            if (listener != null && !visible) {
                listener.onReleaseState(false);
            }
        } else {

            // setBubbleVisible(true) sets the flag before making the view visible, so that call
            // reaches this branch and reports onChargeState(false).
            if (listener != null && visible) {
                listener.onChargeState(false);
            }

            // Clears the surface to transparent so a frame from an earlier show is not displayed.
            if (surfaceHolder != null) {
                Canvas c = surfaceHolder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    private void toggleTimer(boolean startTimer) {
        if (startTimer) {
            if (timer == null) {
                timer = new Timer();
                // Only one timer runs at a time; its first tick fires at once, so elapsedMillis
                // reads 200 right after start.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        elapsedMillis += 200;
                    }
                };
                timer.schedule(timerTask, 0, 200);
            }
        } else {
            // Stopping also resets the elapsed count and the last Y, so the next upward run is
            // measured from zero.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
                elapsedMillis = 0;
                prevTouchY = 0f;
            }
        }
    }

    private void renderLoop() {
        // all drawing happens in this thread
        while (visible && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
            // A null canvas ends the loop, as do a hidden bubble and an invalid surface.
            Canvas c = surfaceHolder.lockCanvas();
            if (c == null) {
                break;
            }
            frameStartMillis = System.currentTimeMillis();
            controller.draw(c);
            surfaceHolder.unlockCanvasAndPost(c);

            // Each frame gets a 17 ms budget, about 60 frames per second; a frame that took 5 ms
            // sleeps 12, and a slower one does not sleep.
            long sleepTime = 17 - ((frameEndMillis = System.currentTimeMillis()) - frameStartMillis);
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Logger.logDebug(BubbleView.class.getSimpleName(), "startFactory: " + e.toString());
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // compute the location of the touch point
        int offsetLeft = getLeft();
        int offsetTop = getTop();

        // Coordinates are shifted into the parent's space by the view's left and top. Example:
        // rawY 900, top 100 and getY 500 give actualTouchY 600 and touchOffset 200.
        float actualTouchX = ev.getX() + offsetLeft;
        float actualTouchY = ev.getY() + offsetTop;

        // offset between the raw screen Y and the view-relative touch Y
        touchOffset = ev.getRawY() - offsetTop - actualTouchY;

        if (visible) {
            caught = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (visible) {
                    // && binds tighter than ||, so either a quick flick passes (an upward run of
                    // at most 400 ms that rose more than 100 px from its peak) or a long drag does
                    // (more than 300 px above the start, ending within 150 px of the highest
                    // point). Example: start 1500, highest 1000, last 1100 gives 400 and 100,
                    // which passes.
                    if (elapsedMillis <= 400 && elapsedMillis > 0 && (peakY - prevTouchY) > 100
                            || (startTouchY - prevTouchY) > 300 && (prevTouchY - minTouchY) <= 150) {
                        // A passing release asks the controller to check bounds and plays the cast
                        // sound; both paths stop the charge sound.
                        controller.endDrag(true);
                        updateSounds(true);
                    } else {
                        controller.endDrag(false);
                        updateSounds(false);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (visible) {
                    controller.moveTo(actualTouchX, actualTouchY);
                    // The first move after the controller was built records the start and the
                    // highest point.
                    if (startTouchY == 0f) {
                        startTouchY = minTouchY = actualTouchY;
                    }

                    // A smaller Y than before means the finger moved up, which starts or keeps the
                    // timer; a move down or level marks a new peak and stops the timer, so
                    // elapsedMillis only covers the current upward run.
                    if (prevTouchY > actualTouchY) {
                        toggleTimer(true);
                    } else {
                        peakY = actualTouchY;
                        toggleTimer(false);
                    }

                    prevTouchY = actualTouchY;

                    if (minTouchY > actualTouchY) {
                        minTouchY = actualTouchY;
                    }
                }

                break;
            default:
                break;
        }
        // Consuming every event, including the unhandled down event, keeps the following moves and
        // the release coming to this view.
        return true;
    }

    // move the bubble to the touch position
    public void moveBubble(float touchX, float touchY) {
        // Takes coordinates in the parent's space and makes them view-relative, building a
        // controller first if none exists.
        ensureController();
        controller.moveTo(touchX - getLeft(), touchY - getTop());
    }

    /**
     * Drops references to the bitmaps, listener, sound players, controller and context; the
     * controller's listener is cleared first so it no longer points back here.
     */
    public void release() {

        bubbleImage = null;
        imageToShow = null;

        listener = null;
        if (chargeSound != null) {
            chargeSound = null;

        }
        if (castSound != null) {
            castSound = null;
        }

        if (controller != null) {
            controller.setListener(null);
            controller = null;
        }
        context = null;
    }

    /**
     * Busy-waits until the surface becomes valid, the bubble is hidden or the holder is gone, then
     * renders until hidden.
     */
    @Override
    public void run() {
        // loop until there is a valid surface, or the bubble is invisible
        while (surfaceHolder != null && !surfaceHolder.getSurface().isValid() && visible)
            ;

        try {
            renderLoop();
        } finally {
            // Clearing the thread lets a later setBubbleVisible(true) start a new one, also when a
            // frame failed because the bubble was torn down while it was drawn.
            renderThread = null;
            visible = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hiding here ends the render loop and stops sounds and the timer when the view leaves the
        // window.
        setBubbleVisible(false, false);
    }

    /**
     * The context must be an Activity so the result can be handled on the UI thread.
     */
    @Override
    public void onBubbleEvent(final boolean inside) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bubble stays visible only when it landed inside and keepVisible is false; in
                // every other case it is hidden before the listener hears the result.
                if (keepVisible || !inside) {
                    setBubbleVisible(false, false);
                }
                listener.onReleaseState(inside);
            }
        });
    }

    // the bitmap shown inside the bubble
    public Bitmap getImageToShow() {
        return imageToShow;
    }

    // returns true if this bubble has been grabbed
    public boolean isCaught() {
        return caught;
    }

    // returns true if this bubble has no image assigned to it yet
    public boolean hasNoImage() {
        return imageToShow == null;
    }

    // toggles whether the bubble is visible or not
    public void setBubbleVisible(boolean visible, boolean immediate) {
        // The flag is written first so a running render loop sees a hide on its next check.
        this.visible = visible;
        if (visible) {
            // A show needs an image and starts only when no render thread exists, so repeated
            // shows return early; a show with no image falls through to the stop steps below while
            // the flag keeps the value passed.
            if (imageToShow != null) {
                if (renderThread == null) {
                    // Needs a controller, which onLayout or moveBubble creates.
                    controller.startSprite(imageToShow, showImageWidth, showImageHeight, immediate);
                    renderThread = new Thread(this);
                    renderThread.start();
                    setVisibility(View.VISIBLE);
                    playChargeSound();
                    vibrate();
                }
                return;
            }
        }
        updateSounds(false);
        caught = false;
        toggleTimer(false);

        setVisibility(View.INVISIBLE);
        // A hide waits for the render thread to end its frame, so the controller is not reset
        // while it draws.
        Thread drawing = renderThread;
        if (drawing != null && !visible) {
            try {
                drawing.join();
            } catch (InterruptedException e) {
                Logger.logDebug(BubbleView.class.getSimpleName(), "setBubbleVisible: " + e.toString());
            }
        }
        if (controller != null) {
            controller.reset();
        }
        // Dropping the controller and zeroing imageX make the next layout or moveBubble build a
        // fresh controller and make onDraw recompute the image position.
        controller = null;
        imageX = 0;

    }

    private void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and later use VibrationEffect, older versions the plain duration call, 500 ms in
        // both cases.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }

    }

    /**
     * Frame image drawn by onDraw; its size also becomes the controller's image area, which
     * decides inside or outside.
     */
    public void setBubbleImage(Bitmap bitmap, int w, int h) {
        bubbleImage = bitmap;
        bubbleImageWidth = w;
        bubbleImageHeight = h;
    }

    // set the image that is shown inside the bubble
    public void setShowImage(Bitmap bitmap, int w, int h) {
        // Image for the sprite; it must be set before setBubbleVisible(true) will show anything.
        imageToShow = bitmap;
        showImageWidth = w;
        showImageHeight = h;
    }

    /**
     * With keepVisible true, every bubble result hides the view, an inside landing included.
     */
    public void setListener(Callback listener, boolean keepVisible) {
        this.listener = listener;
        this.keepVisible = keepVisible;
    }

    /**
     * onChargeState is called with false when the view becomes visible during a show;
     * onReleaseState carries the inside result, or false when the view was hidden from outside.
     */
    public interface Callback {
        void onChargeState(boolean start);

        void onReleaseState(boolean inside);
    }

}
