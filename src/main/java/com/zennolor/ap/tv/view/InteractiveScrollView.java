/*
 * Scroll view that calls a registered listener whenever a scroll change leaves its last child's
 * bottom exactly at the bottom of the visible area.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    /**
     * Package-private; null means bottom arrivals are not reported.
     */
    OnScrollViewBottomReachedListener bottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollViewBottomReachedListener getOnBottomReachedListener() {
        return bottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The view needs at least one child here, since the last one is read on every scroll
        // change.
        View view = (View) getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        // Only exact equality counts: child bottom 2000, height 800 and scrollY 1200 give 0 and
        // fire; the listener runs again on each later change that lands there, before super is
        // called.
        if (diff == 0) {
            if (bottomReachedListener != null)
                bottomReachedListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollViewBottomReachedListener(
            OnScrollViewBottomReachedListener onBottomReachedListener) {
        this.bottomReachedListener = onBottomReachedListener;
    }

    public interface OnScrollViewBottomReachedListener {
        public void onBottomReached();
    }

}
