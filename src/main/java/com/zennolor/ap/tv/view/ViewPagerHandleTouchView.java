/*
 * A ViewPager whose paging can be switched off or made to swallow touches: both touch hooks check
 * catchOnTouch first, which consumes every event without paging, then allowSwipe, which either
 * runs the normal ViewPager handling or declines the event.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerHandleTouchView extends ViewPager {
    public ViewPagerHandleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean allowSwipe = true;
    private boolean catchOnTouch;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (catchOnTouch)
            return true;
        if(allowSwipe) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (catchOnTouch)
            return true;
        if(allowSwipe) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }

    }

    /**
     * Takes effect from the next touch event; by default swiping is allowed and catchOnTouch is
     * false.
     */
    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public void setCatchOnTouch(boolean flag) {
        this.catchOnTouch = flag;
    }
}
