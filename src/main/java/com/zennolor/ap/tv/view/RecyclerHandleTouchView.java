/*
 * RecyclerView whose touch handling can be switched off: while catchTouch is true, every event is
 * intercepted from its children and consumed without reaching RecyclerView's scrolling.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerHandleTouchView extends RecyclerView {

	private boolean catchTouch;

	public RecyclerHandleTouchView(Context context, AttributeSet attrs,
								   int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecyclerHandleTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (catchTouch) {
			return true;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (catchTouch) {
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Defaults to false, so the list behaves normally until this is called with true.
	 */
	public void setCatchOnTouch(boolean catchOnTouch) {
		this.catchTouch = catchOnTouch;
	}
}
