/*
 * Image view whose measured height always follows its measured width at a 16:9 ratio, whatever
 * height the parent offers.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.display.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自動的に幅に合わせて高さ(16:9)を調整するImageView
 */
public class AutoAdjustByWidthImageView extends ImageView {

    public AutoAdjustByWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoAdjustByWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division rounds down, so a width of 1080 gives 1080 * 9 / 16 = 607 rather than
        // 607.5.
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
