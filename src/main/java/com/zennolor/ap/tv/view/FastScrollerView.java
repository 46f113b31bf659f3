/*
 * Draws a vertical fast-scroll handle and a label bubble over a RecyclerView and keeps them in
 * step with it both ways. A drag runs through onTouchEvent: setPosition moves both children, then
 * setRecyclerViewPosition turns the same y into an adapter index, scrolls there and labels the
 * bubble with a relative date from that row's timestamp. When the list moves by other means,
 * ScrollListener turns the first visible adapter position back into a y for setPosition, unless
 * userTouching marks a drag in progress. The bubble appears through a 100 ms scale-and-fade and is
 * hidden by hideTask, posted one second after the finger lifts or the list goes idle.
 */
package com.zennolor.ap.tv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.adapter.SwipeShareAdapter;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import thumbnail.DateTimeUtil;

public class FastScrollerView extends RelativeLayout {
	private View bubbleView;
	private View handleView;
	private RecyclerView recyclerView;
	private int viewHeight;
	private boolean positionInitialized = false;
	private SwipeShareAdapter itemAdapter = null;
	private boolean userTouching;
	/**
	 * One shared instance, so removeCallbacks in onTouchEvent cancels whichever hide was posted,
	 * whether by a lift or by the scroll listener.
	 */
	private final HideTask hideTask = new HideTask();
	private final ScrollListener scrollListener = new ScrollListener();
	/**
	 * Set only while a hide animation runs and cleared by its listener, so a new touch can cancel
	 * a hide in progress.
	 */
	private AnimatorSet visibilityAnimator = null;

	public FastScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FastScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Limits value to the range min to max; clamp(0, 900, 950) gives 900 and clamp(0, 900, -20)
	 * gives 0. When max is below min, max wins.
	 */
	private int clamp(int min, int max, int value) {
		return Math.min(Math.max(min, value), max);
	}

	/**
	 * Shrinks the bubble toward its bottom-right corner while fading it over 100 ms. End and
	 * cancel both leave it INVISIBLE and clear the field, so a touch that cancels the hide finds
	 * it invisible and calls showBubble again.
	 */
	private void hideBubble() {
		visibilityAnimator = new AnimatorSet();
		bubbleView.setPivotX(bubbleView.getWidth());
		bubbleView.setPivotY(bubbleView.getHeight());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubbleView, "scaleX", 1.0f, 0.0f).setDuration(100);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubbleView, "scaleY", 1.0f, 0.0f).setDuration(100);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 1.0f, 0.0f).setDuration(100);
		visibilityAnimator.playTogether(scaleX, scaleY, alpha);
		visibilityAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				bubbleView.setVisibility(INVISIBLE);
				visibilityAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				bubbleView.setVisibility(INVISIBLE);
				visibilityAnimator = null;
			}
		});
		visibilityAnimator.start();
	}

	private void initViews(Context context) {
		// Turns off clipping of the children's drawing to their bounds, which leaves room for the
		// scaled bubble.
		setClipChildren(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_fast_scroller, this);
		bubbleView = findViewById(R.id.fastscroller_bubble);
		handleView = findViewById(R.id.fastscroller_handle);
	}

	private void showBubble() {
		AnimatorSet animatorSet = new AnimatorSet();
		bubbleView.setPivotX(bubbleView.getWidth());
		bubbleView.setPivotY(bubbleView.getHeight());
		bubbleView.setVisibility(VISIBLE);
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(bubbleView, "scaleX", 0.0f, 1.0f).setDuration(100),
				ObjectAnimator.ofFloat(bubbleView, "scaleY", 0.0f, 1.0f).setDuration(100),
				ObjectAnimator.ofFloat(bubbleView, "alpha", 0.0f, 1.0f).setDuration(100));
		animatorSet.start();
	}

	/**
	 * The adapter is looked up on first use and cached, so it must be a SwipeShareAdapter, and a
	 * later adapter swap on the list is not seen here.
	 */
	private void updateLabel(int pos) {
		if (itemAdapter == null)
			itemAdapter = (SwipeShareAdapter) recyclerView.getAdapter();
		((TextView) bubbleView).setText(DateTimeUtil.formatRelativeDate(getContext(),
				itemAdapter.getRow(pos).getTimestamp()));
	}

	/**
	 * Maps y to a fraction of the view height and places each child at that fraction of its own
	 * free travel. With viewHeight 1000 and y 500, a 100 px bubble goes to 450 and a 50 px handle
	 * to 475.
	 */
	private void setPosition(float y) {
		float position = y / viewHeight;
		int bubbleHeight = bubbleView.getHeight();
		bubbleView.setY(clamp(0, viewHeight - bubbleHeight, (int) ((viewHeight - bubbleHeight) * position)));
		int handleHeight = handleView.getHeight();
		handleView.setY(clamp(0, viewHeight - handleHeight, (int) ((viewHeight - handleHeight) * position)));
	}

	/**
	 * Turns y into an adapter index and scrolls there. onTouchEvent calls setPosition first, so
	 * the handle already sits where this touch put it.
	 */
	private void setRecyclerViewPosition(float y) {
		if (recyclerView != null) {
			int itemCount = recyclerView.getAdapter().getItemCount();
			float relPos = 0;
			// While the handle is at the very top relPos stays 0, giving the first item; a handle
			// bottom within 5 px of the view bottom gives the last.
			if (handleView.getY() != 0) {
				float handleBottom = (handleView.getY() + handleView.getHeight());
				// Snap to the last item when the handle reaches the bottom
				if (handleBottom >= viewHeight - 5) {
					relPos = 1f;
				} else {
					relPos = y / (float) viewHeight;
				}

			}
			// With 200 items, viewHeight 1000 and y 300, relPos is 0.3 and position 60; the clamp
			// turns relPos 1 into index itemCount - 1.
			int position = (int) (relPos * itemCount);
			int targetPos = clamp(0, itemCount - 1, position);
			recyclerView.scrollToPosition(targetPos);
			updateLabel(targetPos);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move are handled alike. The hide animation and any pending hideTask are stopped
		// before the visibility check, so a half-hidden bubble is cancelled to INVISIBLE and then
		// shown again.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			userTouching = true;
			setPosition(event.getY());
			if (visibilityAnimator != null) {
				visibilityAnimator.cancel();
			}
			getHandler().removeCallbacks(hideTask);
			if (bubbleView.getVisibility() == INVISIBLE) {
				showBubble();
			}
			setRecyclerViewPosition(event.getY());
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting schedules the hide one second later; other actions go to RelativeLayout.
			userTouching = false;
			getHandler().postDelayed(hideTask, 1000);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setCallback(Callback callback) {
	}

	/**
	 * Until this is called, drags move the handle but scroll nothing.
	 */
	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(scrollListener);
	}

	public interface Callback {
	}

	private class HideTask implements Runnable {
		@Override
		public void run() {
			hideBubble();
		}
	}

	private class ScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// getHandler returns null while the view is detached, so idle events then schedule no
			// hide.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && getHandler() != null) {
				getHandler().postDelayed(hideTask, 1000);
			}
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			// During a drag the finger sets the handle, so scroll callbacks the drag causes are
			// ignored.
			if (userTouching) {
				return;
			}

			// The first time the list scrolls by itself, the bubble is also labelled with item 0
			// and a hide is scheduled; later reappearances rely on the idle-state hide.
			if (bubbleView.getVisibility() == INVISIBLE) {
				showBubble();
				if (!positionInitialized) {
					getHandler().postDelayed(hideTask, 1000);
					updateLabel(0);
					positionInitialized = true;
				}
			}
			// The handle follows the first visible child's adapter position: with 200 items, the
			// first visible at 50 and viewHeight 1000, setPosition gets 250.
			View firstVisibleView = recyclerView.getChildAt(0);
			int firstVisiblePosition = recyclerView.getChildAdapterPosition(firstVisibleView);
			int visibleRange = recyclerView.getChildCount();
			int lastVisiblePosition = firstVisiblePosition + visibleRange;
			int itemCount = recyclerView.getAdapter().getItemCount();

			// Pin the handle to the top or bottom at the list edges
			int position;
			// Position stays the first visible index except when that index plus the child count
			// equals itemCount - 1, where it becomes the last index, giving proportion (itemCount
			// - 1) / itemCount.
			if (firstVisiblePosition == 0) {
				position = firstVisiblePosition;
			} else if (lastVisiblePosition == itemCount - 1) {
				position = itemCount - 1;
			} else {
				position = firstVisiblePosition;
			}

			float proportion;
			if (position == 0) {
				proportion = 0f;
			} else {
				proportion = (float) position / (float) itemCount;
			}
			setPosition(viewHeight * proportion);
		}
	}

}
