/*
 * Runs the bubble animation state: a fixed array of particles and at most one sprite are drawn on
 * each frame and steered toward a shared target point. During a drag moveTo shifts that point.
 * endDrag freezes it and, from the sprite's size and the image area, decides whether the bubble
 * counts as inside and where the sprite heads. The sprite's finish callback then reports that
 * result to the AutoPlayListener. startSprite has to run before setImageArea, draw or endDrag,
 * since each uses the sprite, and reset drops the sprite so the next startSprite builds a new one.
 */
package com.zennolor.ap.tv.view.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

class BubbleController implements BubbleSprite.OnFinishListener {
    private int viewWidth, viewHeight, imageWidth, imageHeight;
    private float targetX, targetY, offsetX, offsetY;
    private float bubbleSpeed, particleStep;
    private BubbleParticle[] particles;
    private BubbleSprite sprite;
    private AutoPlayListener listener;
    /**
     * inside is the result reported on finish; locked blocks moveTo and further target decisions
     * after endDrag; returning makes particles chase the sprite's centre instead of the touch
     * target.
     */
    private boolean inside, autoRelease, locked, returning;

    public BubbleController(int particleSize, int particleCount, int viewWidth, int viewHeight,
                            float targetX, float targetY,
                            float particleStep, float bubbleSpeed, int particleColor, int shadowRadius) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.particleStep = particleStep;
        this.bubbleSpeed = bubbleSpeed;
        this.locked = false;
        createParticles(particleSize, particleCount, particleColor, particleStep, shadowRadius);
    }

    void reset() {
        this.sprite = null;
        this.locked = false;
        this.inside = false;
        setParticlesActive(true);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawParticles(canvas);
        drawSprite(canvas);
        // Targets are refreshed after drawing so that, once returning is set, the next frame's
        // particles head for where the sprite is now.
        updateParticleTargets();
    }

    void endDrag(boolean checkBounds) {
        // Inactive particles no longer respawn at the view edges when they reach their target, so
        // they gather on the bubble.
        setParticlesActive(false);
        // updateTarget runs before locked is set, because its own moveTo call to the image centre
        // would be ignored once locked is true.
        updateTarget(checkBounds);
        locked = true;
    }

    void startSprite(Bitmap image, int width, int height, boolean immediate) {
        // Repeated calls are ignored while a sprite exists; the speed is truncated to an int.
        if (sprite == null) {
            sprite = new BubbleSprite(width, height, targetX, targetY,
                    image, (int) (bubbleSpeed), autoRelease, immediate);
            sprite.setListener(this);
        }
    }

    private void updateTarget(boolean checkBounds) {

        returning = checkBounds;
        // The sprite box overlaps the image area when its right half reaches past the left edge,
        // its left half starts before the right edge and its top is above the bottom edge; the
        // area's top edge is not tested. Example: targetX 300, sprite width 100, offsetX 250,
        // imageWidth 200 gives 350 > 250 and 250 < 450 on the x axis.
        boolean overlapsBounds = (targetX + sprite.getWidth() / 2) > offsetX &&
                (targetX - sprite.getWidth() / 2) < (imageWidth + offsetX) &&
                (targetY - sprite.getHeight() / 2) < (offsetY + imageHeight);

        if (!locked) {
            // Outside the area with no bounds check, the bubble is reported outside; otherwise it
            // counts as inside, the target moves to the image centre, and the sprite is told it is
            // returning only when it did not overlap.
            if (!(overlapsBounds || checkBounds)) {
                inside = false;
                sprite.setShrinking(true);
                sprite.setReturning(checkBounds);
            } else {
                inside = true;
                sprite.setShrinking(true);
                sprite.setReturning(!overlapsBounds);
                moveTo(offsetX + imageWidth / 2, offsetY + imageHeight / 2);
            }
        }


    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    void setImageArea(int width, int height, float offsetX, float offsetY) {
        this.imageWidth = width;
        this.imageHeight = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Forwards the area as the sprite's minimum size, so a sprite must already exist.
        sprite.setMinSize(imageWidth, imageHeight);
    }

    void setListener(AutoPlayListener listener) {
        this.listener = listener;
    }

    void moveTo(float x, float y) {
        // Once endDrag has locked the controller, touch moves no longer change the target.
        if (!locked) {
            targetX = x;
            targetY = y;
            updateParticleTargets();
            notifyMove();
        }
    }

    private void drawParticles(Canvas canvas) {
        for (BubbleParticle particle : particles) {
            particle.draw(canvas);
        }
    }

    private void drawSprite(Canvas canvas) {
        sprite.draw(canvas);
    }

    private void createParticles(int particleSize, int particleCount, int color, float step, int shadowRadius) {
        particles = new BubbleParticle[particleCount];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new BubbleParticle(
                    particleSize, color, shadowRadius,
                    viewWidth, viewHeight, step);
        }
    }

    private void setParticlesActive(boolean active) {
        for (BubbleParticle particle : particles) {
            particle.setActive(active);
        }
    }

    private void updateParticleTargets() {
        if (!returning) {
            for (BubbleParticle particle : particles) {
                particle.setTarget(targetX, targetY);
            }
        } else {
            for (BubbleParticle particle : particles) {
                particle.setTarget(sprite.getCenterX(), sprite.getCenterY());
            }
        }
    }

    private void notifyMove() {
        if (sprite != null) {
            sprite.setTarget(targetX, targetY);
        }
    }

    @Override
    public void onFinished() {
        // Reports the inside result decided by the last endDrag.
        listener.onBubbleEvent(inside);
    }

    interface AutoPlayListener {
        void onBubbleEvent(boolean inside);
    }
}
