/*
 * A ViewPager that adds only the XML-inflation constructor; its intercept override defers straight
 * to ViewPager, so paging and child touch handling behave as in the base class.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerIgnoreScrollView extends ViewPager {

    public ViewPagerIgnoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
