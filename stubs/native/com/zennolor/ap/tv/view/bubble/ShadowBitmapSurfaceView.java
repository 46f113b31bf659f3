/*
 * STAND-IN for the phone's display surface, which Robolectric lacks: a Robolectric shadow of SurfaceView (for the tests
 * that ask for it) whose holder hands out a surface that is valid in both of Robolectric's graphics modes and draws
 * into a bitmap, so that BubbleView's render thread runs its frames as on a phone.
 */
package com.zennolor.ap.tv.view.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's display surface (see the file comment).
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private static class BitmapHolder extends FakeSurfaceHolder {
        /** Valid as a phone's shown surface is; frames are drawn by lockCanvas below, not through it. */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        /**
         * Fixed at 1080 by 1920 for every view; on Android the surface takes the view's size.
         */
        private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
    }
}
