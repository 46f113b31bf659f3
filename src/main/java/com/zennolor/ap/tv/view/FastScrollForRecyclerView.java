/*
 * Adds a draggable knob, a date bubble and year labels over a grid RecyclerView whose adapter is a
 * SwipeShareAdapter. setUpWithRecyclerView waits for the first global layout, then
 * buildSectionIndex splits the rows into sections, keeps each section's target position and a year
 * title where the year changes, and creates the labels, bubble and knob. Dragging the knob maps
 * its height on the track to a section and scrolls the list there, while scrolling the list moves
 * the knob in proportion to the visible items. Each knob move restarts a one-second Timer that
 * hides the knob and bubble on the UI thread; release stops it and nulls the context that several
 * methods check first.
 */
package com.zennolor.ap.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import app.log.Logger;

import app.media.adapter.SwipeShareAdapter;

import thumbnail.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
* FastScroll View
*/
public class FastScrollForRecyclerView extends RelativeLayout {

    /**
     * Fixed ids for the bubble and knob; section labels use their own y position as id instead.
     */
    private final int BUBBLE_ID = 122455;
    private final int KNOB_ID = 202455;

    /**
     * touchBoundary is the x coordinate, set in onLayout, past which a touch lands in the knob
     * strip.
     */
    private int touchBoundary, bubbleHeight, bubbleMinWidth, bubbleMarginRight, bubbleMarginLeft, knobMargin;
    private int knobCenterOffset, knobHeight, knobWidth;
    private int labelMarginEnd, bubbleTextSize, bubblePadding;
    private int bubbleTextColor;
    /**
     * y of the last drag event, read by onKnobDragged.
     */
    private float touchY;

    /**
     * True when knob and bubble sit at the right edge; set in onLayout from the configuration's
     * layout direction.
     */
    private boolean isAlignedEnd;
    /**
     * Set while the knob is dragged, and cleared on finger lift or when the hide timer fires.
     */
    private boolean isDragging;
    /**
     * True while the list is in a non-idle scroll state; it keeps the hide timer from hiding the
     * knob.
     */
    private boolean isUserScrolling;

    private Context mContext;
    private RelativeLayout.LayoutParams bubbleParams;
    private RelativeLayout.LayoutParams knobParams;
    private TextView bubbleView;
    private TextView labelView;
    private ImageView knobView;
    private Timer hideTimer;
    private TimerTask hideTask;
    private RecyclerView recyclerView;
    /**
     * sectionTitles maps a section index to a year title, only for sections where the year
     * changes.
     */
    private HashMap<Integer, String> sectionTitles;
    private HashMap<Integer, Integer> sectionPositions;
    private ArrayList<Integer> sectionLabelIds;
    /**
     * itemCount is the adapter count minus one, the last position; it scales list scrolling to the
     * track.
     */
    private int itemCount, sectionCount;
    private int viewWidth, viewHeight;

    public FastScrollForRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FastScrollForRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Cancels any pending hide and schedules a new one 1000 ms out, so hiding happens only after a
     * second with no knob movement or finger lift.
     */
    private void restartHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so it hops to the UI thread through the
                // context, which must be an Activity.
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null) {
                                // The knob stays visible while the list is still scrolling; the
                                // bubble and its labels are hidden either way.
                                if (!isUserScrolling) {
                                    setKnobVisible(false, true);
                                }
                                setBubbleVisible(false, true);
                            }

                            isDragging = false;
                        }
                    });
                }
            }
        };
        hideTimer.schedule(hideTask, 1000);
    }

    private void onKnobDragged() {
        if (mContext != null) {
            restartHideTimer();
            setKnobVisible(true, true);
            setBubbleVisible(true, false);
            // Subtracting knobCenterOffset keeps the knob's centre under the finger.
            moveKnobTo(touchY - knobCenterOffset, true);
        }
    }

    /**
     *
     * @param y     Desired y
     */
    private boolean moveKnobTo(float y, boolean isTouched) {
        if (mContext == null) {
            return false;
        }

        restartHideTimer();

        // Clamps the knob's top to the track, between 0 and viewHeight - knobHeight.
        if (y < 0) {
            y = 0;
        } else if (y > viewHeight - knobHeight) {
            y = viewHeight - knobHeight;
        }

        if (knobView != null) {
            knobView.setY(y);
        }

        if (isTouched) {
            if (sectionPositions != null && recyclerView != null) {
                // With 10 sections and a 1000 px track, y 450 gives section 4. At the bottom y
                // equals the track length, so the index equals sectionCount.
                int currentSectionIndex = (int) (sectionCount * y / (viewHeight - knobHeight));
                try {
                    // A missing key unboxes null and throws; the catch logs it and the method
                    // returns false.
                    int desiredPosition = sectionPositions.get(currentSectionIndex);
                    recyclerView.scrollToPosition(desiredPosition);
                    updateBubble(y, desiredPosition);
                    layoutSectionLabels();
                    return true;
                } catch (Exception e) {
                    Logger.logDebug(getClass().getSimpleName(), e.toString());
                }
            }

        } else if (sectionPositions != null) {
            // List-driven moves only retitle the bubble, and indexes at or past sectionCount are
            // skipped.
            int currentSectionIndex = (int) (sectionCount * y / (viewHeight - knobHeight));
            if (currentSectionIndex < sectionCount) {
                int desiredPosition = sectionPositions.get(currentSectionIndex);
                updateBubble(y, desiredPosition);
            }
        }
        return false;
    }

    private void buildSectionIndex() {
        itemCount = recyclerView.getAdapter().getItemCount() - 1;

        int rowsInSection = 0;
        String lastYear = "";
        sectionTitles = new LinkedHashMap<>();
        sectionPositions = new LinkedHashMap<>();

        ArrayList<SwipeShareAdapter.MediaRow> rows = ((SwipeShareAdapter) recyclerView.getAdapter()).getRows();
        int lastPosition = 0;
        for (int i = 0; i < rows.size(); i++) {
            // With a type 3 row at 0, other rows at 1 to 4 and a type 3 row at 5, sections map 0
            // to 0, 1 to 3 and 2 to 5. The fourth plain row closes a section at the previous plain
            // row, and a type 3 row first closes any partly filled section.
            if (rows.get(i).getType() == 3) {
                if (rowsInSection != 0) {
                    sectionPositions.put(sectionCount, lastPosition);
                    sectionCount++;
                }

                String year = DateTimeUtil.formatYear(rows.get(i).getTimestamp());
                // A title is stored only at the first section of each new year, so sectionTitles
                // has gaps.
                if (!year.equals(lastYear)) {
                    sectionTitles.put(sectionCount, DateTimeUtil.formatYear(rows.get(i).getTimestamp()));
                    lastYear = year;
                }

                sectionPositions.put(sectionCount, i);
                sectionCount++;
                rowsInSection = 0;
            } else {
                rowsInSection++;

                if (rowsInSection == 4) {
                    sectionPositions.put(sectionCount, lastPosition);
                    sectionCount++;
                    rowsInSection = 0;
                }

                lastPosition = i;
            }
        }

        // Leftover rows get an entry one past the last counted section without raising
        // sectionCount; the knob at the very bottom reaches this entry.
        if (rowsInSection != 0) {
            sectionPositions.put(sectionCount, lastPosition);
        }

        // Labels are added before the bubble and knob, so those two are drawn above them.
        createSectionLabels();
        createViews();
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.FastScrollForRecyclerView);

            bubbleMinWidth = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubbleMinWidth, 0);
            bubbleHeight = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubbleHeight, 0);
            knobWidth = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_knobWidth, 0);
            knobHeight = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_knobHeight, 0);
            bubbleTextColor = a.getColor(R.styleable.FastScrollForRecyclerView_bubbleTextColor, mContext.getResources().getColor(R.color.colorBlack));
            // Text size falls back to 12 px; the other sizes fall back to 0.
            bubbleTextSize = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubbleTextSize, 12);
            bubblePadding = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubblePadding, 0);
            labelMarginEnd = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_labelMarginEnd, 0);

            bubbleMarginRight = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubbleMargin, 0); //handle rtl
            // Both margins read the same bubbleMargin attribute; createBubble uses one of them
            // depending on the side.
            bubbleMarginLeft = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_bubbleMargin, 0); //handle rtl
            knobMargin = a.getDimensionPixelSize(R.styleable.FastScrollForRecyclerView_knobMargin, 0);
            a.recycle();
        }

        sectionLabelIds = new ArrayList<>();

        // Always lay out left to right
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    private void createKnob() {
        knobParams = new RelativeLayout.LayoutParams(knobWidth, knobHeight);
        // The knob takes the same side as the bubble and starts hidden at the top.
        knobParams.addRule(isAlignedEnd ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        knobView = new ImageView(mContext);
        knobView.setId(KNOB_ID);
        knobView.setImageDrawable(mContext.getResources().getDrawable( R.drawable.slide_knob));
        knobView.setAdjustViewBounds(true);
        knobView.setLayoutParams(knobParams);
        knobView.setY(0);
        knobView.setVisibility(View.INVISIBLE);
        addView(knobView);
    }

    private void createSectionLabels() {
        bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, bubbleHeight);
        bubbleParams.addRule(isAlignedEnd ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        bubbleParams.setMargins(0, 0, labelMarginEnd, 0);

        for (int i : sectionTitles.keySet()) {
            labelView = new TextView(mContext);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bubbleTextSize);
            labelView.setMinWidth(bubbleMinWidth);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(bubbleTextColor);
            // Centres the label on the knob's centre at section i, in int arithmetic. With a 1000
            // px track, 10 sections, i = 3, a 100 px knob and a 40 px bubble, y = 300 + 50 - 20 =
            // 330.
            labelView.setY((viewHeight - knobHeight) * i / sectionCount + knobCenterOffset - bubbleHeight / 2);
            labelView.setText(sectionTitles.get(i));
            labelView.setPadding(bubblePadding, 0, bubblePadding, 0);
            labelView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_textview_title_fastscroll));
            labelView.setLayoutParams(bubbleParams);
            labelView.setVisibility(View.GONE);
            // The id is the label's integer y, and the same value goes into sectionLabelIds so the
            // label can be found again with findViewById.
            labelView.setId((int) labelView.getY());
            addView(labelView);
            sectionLabelIds.add((int) labelView.getY());
        }
    }

    private void createBubble() {
        bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, bubbleHeight);
        // The margin goes on the same side as the edge the bubble is aligned to.
        if (isAlignedEnd) {
            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bubbleParams.setMargins(0, 0, bubbleMarginRight, 0);
        } else {
            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bubbleParams.setMargins(bubbleMarginLeft, 0, 0, 0);
        }

        bubbleView = new TextView(mContext);
        bubbleView.setId(BUBBLE_ID);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bubbleTextSize);
        bubbleView.setMinWidth(bubbleMinWidth);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setTextColor(bubbleTextColor);
        bubbleView.setPadding(bubblePadding, 0, bubblePadding, 0);
        bubbleView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_textview_title_fastscroll));
        bubbleView.setLayoutParams(bubbleParams);
        bubbleView.setVisibility(View.INVISIBLE);

        addView(bubbleView);
    }

    private void createViews() {
        createBubble();
        createKnob();
    }

    private void updateBubble(float y, int desiredPosition) {
        if (bubbleView != null) {
            // Centres the bubble on the knob's centre and shows the year and month of the row's
            // timestamp.
            bubbleView.setY(y - bubbleHeight / 2 + knobCenterOffset);
            bubbleView.setText(DateTimeUtil.formatYearMonth(
                    ((SwipeShareAdapter) recyclerView.getAdapter()).getRow(desiredPosition).getTimestamp()));
        }
    }

    private void setKnobVisible(boolean visible, boolean animate) {
        if (mContext == null) {
            return;
        }

        if (animate) {
            // Animates the visibility change that follows in this layout's children.
            TransitionManager.beginDelayedTransition(this);
        }

        if (knobView != null) {
            knobView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setBubbleVisible(boolean visible, boolean animate) {
        if (mContext == null) {
            return;
        }

        if (animate) {
            TransitionManager.beginDelayedTransition(this);
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // Hiding the bubble also hides every section label a drag has shown.
        if (!visible && sectionLabelIds != null) {
            for (Integer id : sectionLabelIds) {
                labelView = findViewById(id);
                if (labelView != null) {
                    if (labelView.getVisibility() == View.VISIBLE) {
                        labelView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void layoutSectionLabels() {
        int lastLabelBottom = 0;
        for (Integer id : sectionLabelIds) {
            labelView = findViewById(id);
            if (labelView != null) {
                // Labels are walked in creation order, top to bottom, and one shows only if its
                // top is at or below the bottom of the last shown one. After a 40 px label at y
                // 100, one at 130 stays hidden and one at 150 shows.
                if (lastLabelBottom <= labelView.getY()) {
                    labelView.setVisibility(View.VISIBLE);
                    lastLabelBottom = (int) labelView.getY() + labelView.getMeasuredHeight();
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth();
        viewHeight = getHeight();
        knobCenterOffset = knobHeight / 2;

        boolean rightEdge;
        // In left to right the strip is one knob width at the right edge: 1080 px wide with a 60
        // px knob takes x above 1020. Otherwise it is one knob width at the left edge.
        if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            touchBoundary = viewWidth - knobWidth;
            rightEdge = true;
        } else {
            touchBoundary = knobWidth;
            rightEdge = false;
        }

        isAlignedEnd = rightEdge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean inKnobStrip;
        if (isAlignedEnd) {
            inKnobStrip = motionEvent.getX() > touchBoundary;
        } else {
            inKnobStrip = motionEvent.getX() < touchBoundary;
        }
        // A drag starts with a down in the strip, but every move event is examined, inside the
        // strip or not.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN && inKnobStrip) ||
                motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // A touch within the visible knob's height starts or continues the drag; outside it, a
            // drag already under way still follows the finger.
            if (knobView.getY() < motionEvent.getY() &&
                    motionEvent.getY() < knobView.getY() + knobHeight &&
                    knobView.getVisibility() == View.VISIBLE) {

                setKnobVisible(true, false);
                setBubbleVisible(true, false);
                moveKnobTo(motionEvent.getY() - knobCenterOffset, true);
                isDragging = true;
                return true;
            } else if (isDragging) {
                touchY = motionEvent.getY();
                onKnobDragged();
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger ends the drag, and the hide timer counts from now.
            isDragging = false;
            restartHideTimer();
        }
        return super.onTouchEvent(motionEvent);
    }

    public void release() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }

        if (recyclerView != null) {
            // Removes every scroll listener on the list, not only the one added here.
            recyclerView.clearOnScrollListeners();
        }

        if (sectionTitles != null) {
            sectionTitles.clear();
        }

        if (sectionPositions != null) {
            sectionPositions.clear();
        }

        if (sectionLabelIds != null) {
            sectionLabelIds.clear();
        }

        // With the context null, the hide task, moveKnobTo and both visibility methods do nothing.
        mContext = null;
    }

    public void setUpWithRecyclerView(final RecyclerView mRecyclerView) {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so binding is tried once, at the first
                        // layout. The list is bound only if none is bound yet and its adapter is
                        // already set.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (recyclerView == null && mRecyclerView.getAdapter() != null) {
                            recyclerView = mRecyclerView;
                            buildSectionIndex();
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    // Any non-idle state shows the knob, and the bubble is hidden
                                    // unless the knob itself is being dragged.
                                    if (newState > 0) {
                                        isUserScrolling = true;
                                        setKnobVisible(true, true);
                                        if (!isDragging) {
                                            setBubbleVisible(false, true);
                                        }
                                    } else {
                                        // Once the list is idle, the hide timer starts.
                                        isUserScrolling = false;
                                        restartHideTimer();
                                    }
                                }

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    float lastVisibleItem;
                                    float firstVisibleItem;
                                    lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                    firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    // In the first half of the list the first visible position is
                                    // used, so the knob reaches the top at the start and the
                                    // bottom at the end. With itemCount 199 and a 1000 px track,
                                    // first 0 and last 20 give y 0, and last 199 gives y 1000.
                                    if (lastVisibleItem < itemCount / 2) {
                                        lastVisibleItem = firstVisibleItem;
                                    }
                                    // Skipped during a knob drag so the knob keeps following the
                                    // finger.
                                    if (!isDragging) {
                                        float y = lastVisibleItem * (viewHeight - knobHeight) / itemCount;
                                        moveKnobTo(y, false);
                                    }
                                }
                            });
                        }
                    }
                });
    }
}
