package com.zennolor.ap.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The type FastScroll indicator view.
 */
public class FastIndicatorView extends SurfaceView implements Runnable  {
    /**
     * Instantiates a new FastScroll indicator view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public FastIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new FastScroll indicator view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public FastIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void run() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
