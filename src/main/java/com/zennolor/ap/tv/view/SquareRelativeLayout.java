/*
 * RelativeLayout that passes its width measure spec for both dimensions, so height is measured
 * under the same constraint as width.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that always has the same width and height.
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For an exact 300 px width, both sides measure 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
