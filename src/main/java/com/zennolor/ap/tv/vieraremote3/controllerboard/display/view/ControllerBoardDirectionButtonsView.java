/*
 * Turns touches on four arrow buttons and an OK button into command strings for a registered
 * DirectionListener, inside a layout that is always measured as a square. Pressing an arrow starts
 * a RepeatThread that sends that direction's on command, waits 100 ms, then resends it every 400
 * ms until the press ends, and finally sends the off command. The UI thread and the repeat thread
 * share the press state: the pointer id, the pressed direction and the repeating flag. The OK
 * button sends one command per click with vibration. Until setCallback is called, every command is
 * dropped.
 */
package com.zennolor.ap.tv.vieraremote3.controllerboard.display.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

/**
 * This layout groups the direction-arrows button and the ok-button together. Motion-events to
 * the arrows drive the views callback-interface.
 */
public class ControllerBoardDirectionButtonsView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Set through setCallback; while null, dispatchCommand silently discards every command.
     */
    DirectionListener listener = null;
    /**
     * Non-null exactly while a press is active, so a second ACTION_DOWN cannot start another
     * thread until stopPress clears it.
     */
    private RepeatThread repeatThread = null;
    /**
     * -1 means no press is active, which lets onTouch accept a pointer from any finger.
     */
    private int pressedPointerId = -1;
    /**
     * Maps each arrow view id to its Direction; startPress looks ids up here with NONE as the
     * fallback.
     */
    private SparseArray<Direction> directionMap = new SparseArray<Direction>();
    /**
     * Written by the repeat thread when it enters its loop and read afterwards to choose the
     * vibrate flag of the off command.
     */
    private boolean repeating = false;
    /**
     * Written on the UI thread in startPress, read by the repeat thread for every command, and
     * reset to NONE by that thread when it finishes.
     */
    private Direction pressedDirection = Direction.NONE;

    public ControllerBoardDirectionButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerBoardDirectionButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ControllerBoardDirectionButtonsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // attachToRoot is true, so the arrows and the OK button become children of this view
        // before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.view_controller_board_direction_buttons, this, true);
        directionMap.append(R.id.simple_arrow_up, Direction.UP);
        directionMap.append(R.id.simple_arrow_down, Direction.DOWN);
        directionMap.append(R.id.simple_arrow_left, Direction.LEFT);
        directionMap.append(R.id.simple_arrow_right, Direction.RIGHT);

        // The OK button gets only a click listener. The arrows get both listeners, but onClick
        // ignores them, so arrow commands come only from the touch path.
        findViewById(R.id.simple_ok).setOnClickListener(this);
        findViewById(R.id.simple_arrow_up).setOnClickListener(this);
        findViewById(R.id.simple_arrow_down).setOnClickListener(this);
        findViewById(R.id.simple_arrow_left).setOnClickListener(this);
        findViewById(R.id.simple_arrow_right).setOnClickListener(this);
        findViewById(R.id.simple_arrow_up).setOnTouchListener(this);
        findViewById(R.id.simple_arrow_down).setOnTouchListener(this);
        findViewById(R.id.simple_arrow_left).setOnTouchListener(this);
        findViewById(R.id.simple_arrow_right).setOnTouchListener(this);
    }


    /**
     * Tests only the first pointer of the event, in the touched view's own coordinates, against
     * that view's drawing rectangle.
     */
    private boolean isPointInside(View v, MotionEvent event) {
        Rect hitRect = new Rect();
        v.getDrawingRect(hitRect);
        return hitRect.contains((int) event.getX(0), (int) event.getY(0));
    }


    /**
     * Null or empty commands are dropped, so a press resolved to NONE, whose commands are null,
     * sends nothing. The repeat thread also calls this, so the listener can run off the UI thread.
     */
    private void dispatchCommand(String command, boolean vibrate) {
        if (command != null && !command.isEmpty() && listener != null) {
            listener.sendCommand(command, vibrate);
        }
    }

    /**
     * Ignored while a repeat thread exists. The state fields are set before start(), so the new
     * thread sees the new direction and a cleared repeating flag.
     */
    private void startPress(View v, MotionEvent event) {
        if (repeatThread == null) {
            repeating = false;
            pressedPointerId = event.getPointerId(0);
            pressedDirection = directionMap.get(v.getId(), Direction.NONE);
            repeatThread = new RepeatThread();
            repeatThread.start();
        }
    }

    /**
     * cancel stops the loop, and interrupt cuts short the current 100 or 400 ms sleep, so the off
     * command goes out right away instead of after the rest of that wait. Clearing the reference
     * lets the next ACTION_DOWN start a new thread.
     */
    private void stopPress() {
        if (repeatThread != null) {
            pressedPointerId = -1;
            repeatThread.cancel();
            repeatThread.interrupt();
            repeatThread = null;
        }
    }

    // -----------------------------------------------------------------------------
    // Android View callbacks
    // -----------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Only the OK id is handled; clicks on arrows fall through the switch and do nothing.
        int id = v.getId();
        switch (id) {
        case R.id.simple_ok:
            dispatchCommand("NRC_ENTER-ONOFF", true);
            break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller side: a 600 by 900 spec gives a 600 by 600 view.
        int squaredSize = calculatedWidth < calculatedHeight ? calculatedWidth : calculatedHeight;
        setMeasuredDimension(squaredSize, squaredSize);
        // Children are measured against the square size with the parent's original modes; super
        // also sets the measured dimension again from these specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(squaredSize, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(squaredSize, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the pointer that started the press, or any pointer while nothing is pressed, is
        // handled, so a second finger cannot restart or end the current press. The last lift or a
        // cancel ends the gesture, so it ends the press whichever pointer it carries.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (pressedPointerId < 0 || pressedPointerId == event.getPointerId(0)
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startPress(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopPress();
                break;
            // Sliding off the arrow ends the press. Sliding back on does not restart it, because
            // only ACTION_DOWN starts a press.
            case MotionEvent.ACTION_MOVE:
                if (!isPointInside(v, event)) {
                    stopPress();
                }
                break;
            default:
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the arrow's own touch handling still
        // runs, including its pressed state and click.
        return false;
    }


    /**
     * Each constant carries its on, off and combined command, in that constructor order. NONE
     * carries nulls, which dispatchCommand drops.
     */
    private enum Direction {
        NONE(null, null, null),
        UP("NRC_UP-ON", "NRC_UP-OFF", "NRC_UP-ONOFF"),
        RIGHT("NRC_RIGHT-ON", "NRC_RIGHT-OFF", "NRC_RIGHT-ONOFF"),
        DOWN("NRC_DOWN-ON", "NRC_DOWN-OFF", "NRC_DOWN-ONOFF"),
        LEFT("NRC_LEFT-ON", "NRC_LEFT-OFF", "NRC_LEFT-ONOFF");

        private String onOffCommand;
        private String offCommand;
        private String onCommand;

        Direction(String onCommand, String offCommand, String onOffCommand) {
            this.onCommand = onCommand;
            this.offCommand = offCommand;
            this.onOffCommand = onOffCommand;
        }

        public String getOffCommand() {
            return offCommand;
        }

        public String getOnCommand() {
            return onCommand;
        }
    }

    public void setCallback(DirectionListener listener) {
        this.listener = listener;
    }

    public interface DirectionListener {
        void sendCommand(String key, boolean vibrate);
    }

    /**
     * One instance exists per press. The running flag is cleared by cancel from the UI thread.
     */
    private class RepeatThread extends Thread {
        private boolean running = true;

        public void cancel() {
            running = false;
        }

        @Override
        public void run() {
            // The first on command goes out without vibration. The 100 ms pause lets a quick tap
            // end before any repeat starts.
            dispatchCommand(pressedDirection.getOnCommand(), false);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                // an interrupt only ends the wait early
            }
            // Each pass sends the on command with vibration, then waits 400 ms. A press held for
            // one second sends the first command plus repeats at about 100, 500 and 900 ms.
            while (running) {
                repeating = true;
                dispatchCommand(pressedDirection.getOnCommand(), true);
                try {
                    Thread.sleep(400);
                } catch (Exception ex) {
                    // an interrupt only ends the wait early
                }
            }
            // Vibration on release happens only when no repeat was sent, that is, for a tap
            // shorter than the first 100 ms wait.
            if (repeating) {
                dispatchCommand(pressedDirection.getOffCommand(), false);
            } else {
                dispatchCommand(pressedDirection.getOffCommand(), true);
            }
            pressedDirection = Direction.NONE;
        }
    }
}
