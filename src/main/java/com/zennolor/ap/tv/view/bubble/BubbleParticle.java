/*
 * Animates one glowing dot that spawns on or just past an edge of the view, moves toward a target
 * each time it is drawn, shrinks, reddens and fades in as it goes, and respawns on arrival while
 * active. draw is the only per-frame entry: it paints, then moves by a step proportional to the
 * remaining distance, then updates colour and alpha for the next frame.
 */
package com.zennolor.ap.tv.view.bubble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

class BubbleParticle {

    private boolean active;
    private float x, y, stepSize, minStep;
    private float targetX, targetY;
    private float distance;
    private int baseRadius, radius, baseColor, color;
    private int alpha;
    private Paint paint;
    private int areaWidth, areaHeight;
    private Random random = new Random();


    BubbleParticle(int radius, int color, int shadowRadius, int areaWidth, int areaHeight, float minStep) {
        this.radius = radius;
        this.baseRadius = radius;
        this.color = color;
        this.baseColor = color;
        this.alpha = 30;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.x = randomX();
        this.y = randomY();
        this.targetX = 0;
        this.targetY = 0;
        this.minStep = minStep;
        this.active = true;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setAlpha(alpha);
        this.paint.setShadowLayer(shadowRadius, 0, 0, color);
    }

    void draw(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
        // Shrinks by 3% per frame until the radius is at or below 60% of its base size, 45 for a
        // base of 75.
        if (radius > baseRadius * 0.6) {
            radius -= radius * 0.03f;
        }
        update();

        // Alpha rises by the minimum step each frame; with step 48 it goes 30, 78, 126, 174, and
        // the paint alpha is capped at 170.
        alpha += minStep;
        updateColor();
        // updateColor sets a colour built from the uncapped alpha, so the cap has to be applied
        // after it.
        updateAlpha();
    }

    private void updateAlpha() {
        if (alpha > 170) {
            paint.setAlpha(170);
        } else {
            paint.setAlpha(alpha);
        }
    }

    private void moveX() {
        x += (float) (stepSize * Math.cos(this.computeAngle()));
        // Snapping to the target once within one step lets the exact equality test in update
        // succeed instead of overshooting back and forth.
        if (Math.abs(x - targetX) < stepSize) {
            x = targetX;
        }
    }

    private void moveY() {
        // The angle is recomputed here after x has already moved.
        y += (float) (stepSize * Math.sin(this.computeAngle()));
        if (Math.abs(y - targetY) < stepSize) {
            y = targetY;
        }
    }

    private void updateStep() {
        // The step is a fifteenth of the remaining distance, floored at minStep: 300 px away gives
        // 20, while 30 px away gives 2, which is raised to minStep.
        stepSize = distance * 4 / 60;
        if (stepSize < minStep) {
            stepSize = minStep;
        }
    }

    private void updateColor() {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Red grows by 4.5% per frame, so 200 becomes 209; once it passes 255 the colour turns
        // white.
        red += (red * 0.045f);

        if (red <= 255 && green <= 255 && blue <= 255) {
            color = Color.argb(alpha, red, green, blue);
        } else {
            color = Color.argb(alpha, 255, 255, 255);
        }


        paint.setColor(color);
    }

    void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }

    private void update() {
        updateDistance();
        updateStep();
        moveX();
        moveY();
        // Inactive particles stay parked on the target; active ones respawn with base size, colour
        // and alpha.
        if (x == targetX && y == targetY && active) {
            reset();
        }
    }

    private void updateDistance() {
        distance = (float) Math.sqrt((targetX - x) * (targetX - x) + (y - targetY) * (y - targetY));
    }

    private float randomX() {
        int num = random.nextInt(3);
        if (num == 0) {
            return -random.nextInt(5);
        } else if (num == 1) {
            return areaWidth + random.nextInt(5);
        } else {
            return random.nextInt(areaWidth);
        }
    }

    private float randomY() {
        // If x lies strictly inside the width, the particle goes on the top or bottom edge;
        // otherwise x is on or beyond a side edge and y is picked within the height.
        if (x > 0 && x < areaWidth) {
            int num = random.nextInt(2);
            return (num == 0) ? -random.nextInt(5) : areaHeight + random.nextInt(5);
        }
        return random.nextInt(areaHeight);
    }

    private double computeAngle() {
        return Math.atan2(targetY - y, targetX - x);
    }

    private void reset() {
        x = randomX();
        y = randomY();
        alpha = 30;
        radius = baseRadius;
        color = baseColor;
    }

    void setActive(boolean active) {
        this.active = active;
    }

}
