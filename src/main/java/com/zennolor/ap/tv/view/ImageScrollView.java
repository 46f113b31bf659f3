/*
 * Horizontal scroll view without a scrollbar that, after each layout, records how far its first
 * child, cast to ImageView, extends past the display width. The view's context must be an Activity
 * for that cast. Touch events are consumed without reaching HorizontalScrollView, so a finger
 * cannot drag it.
 */
package com.zennolor.ap.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ImageScrollView extends HorizontalScrollView {
    private ImageView imageView;

    /**
     * Image measured width minus display width; 0 before the first layout and negative when the
     * image is narrower than the display.
     */
    private int maxScroll = 0;
    private boolean scrollLocked = false;
    private Context context;

    public ImageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setHorizontalScrollBarEnabled(false);
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        imageView = (ImageView) getChildAt(0);
        // A 3000 px image on a 1080 px display gives 1920.
        maxScroll = imageView.getMeasuredWidth()
                - ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked)
            throw new NullPointerException();
        return true;
    }

    /**
     * Event listener to use with the {@link ImageScrollView} class.
     */
    public interface Listener {

    }

    public void setListener(Listener listener) {
    }

}
