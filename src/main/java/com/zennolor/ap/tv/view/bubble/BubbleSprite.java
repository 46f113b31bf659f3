/*
 * Animates one bitmap on a canvas frame by frame: each draw call resizes it, places or moves it,
 * optionally tilts it toward the canvas's horizontal centre, and fires a one-shot listener once an
 * end state is reached. Without returning, the bitmap stays centred on the target point while
 * growing toward its cap or, once shrinking is set, shrinking toward its minimum. With returning,
 * it eases toward the target and its size falls with the remaining distance. The setters only
 * change fields, which draw reads on the next frame.
 */
package com.zennolor.ap.tv.view.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

class BubbleSprite {

  private int width;
  private int height;
  private int minWidth;
  private int minHeight;
  private int maxWidth;
  private int maxHeight;

  private Bitmap bitmap;
  private Bitmap scaledBitmap;
  private float targetX;
  private float targetY;

  private float posX;
  private float posY;
  private float easeFactor;
  private float distance;
  private float totalDistance;
  private int threshold;

  private Paint paint;
  private int alpha;
  private int step;

  private boolean returning;
  private boolean shrinking;

  private boolean firstMove;
  private boolean rotate;
  private boolean arrived;

  private int initialSpeed;
  private OnFinishListener listener;

  /**
   * Speed sets both the per-frame size step and the starting snap threshold. For example, width
   * 300 with bouncy true gives minWidth 100 and maxWidth 400, while with bouncy false the bubble
   * never grows past 300.
   */
  BubbleSprite(int width, int height, float targetX, float targetY, Bitmap bitmap, int speed, boolean rotate, boolean bouncy) {
    this.width = width;
    this.height = height;

    // shrinks down to a third of the start size; a bouncy bubble may also grow 100px past it
    this.minWidth = width / 3;
    this.minHeight = height / 3;
    this.maxWidth = bouncy ? width + 100 : width;
    this.maxHeight = bouncy ? height + 100 : height;

    this.targetX = targetX;
    this.targetY = targetY;
    this.bitmap = bitmap;
    this.alpha = 255;
    this.shrinking = false;

    this.initialSpeed = speed;
    this.step = speed;
    this.threshold = speed;
    this.rotate = rotate;
    this.arrived = false;
    this.firstMove = true;

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAlpha(alpha);

    rescaleBitmap();
  }

  void draw(Canvas canvas) {
    if (scaledBitmap == null) return;
    // Resizing comes first because getTargetX and getTargetY subtract half the current size, so
    // the position computed below uses this frame's dimensions.
    animateSize();

    if (!returning) {
      posX = getTargetX();
      posY = getTargetY();
    } else {
      update();
    }

    // The finish check runs before drawing, so the frame that reaches the end state is still drawn
    // after onFinished returns.
    notifyFinished();

    Matrix matrix = new Matrix();
    if (rotate) {
      float original = computeRotation(canvas, scaledBitmap, posX, posY);
      float rotation = returning ? scaleAngle(original) : original;
      // setRotate replaces the whole matrix, so it has to come before postTranslate; the bitmap
      // turns about its own centre and is then moved to posX, posY.
      matrix.setRotate(rotation, scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2);
      matrix.postTranslate(posX, posY);
      canvas.drawBitmap(scaledBitmap, matrix, paint);
    } else {
      canvas.drawBitmap(scaledBitmap, posX, posY, paint);
    }
  }

  int getHeight() {
    return height;
  }

  int getCenterX() {
    return (int) (posX + width / 2);
  }

  int getCenterY() {
    return (int) (posY + height / 2);
  }

  private void update() {
    updateDistance();
    updateEase();
    updateX();
    updateY();
  }

  /**
   * Dividing the threshold by the remaining distance makes each frame move about threshold pixels
   * along the line to the target: threshold 20 at distance 500 gives 0.04, which covers 20 px.
   */
  private void updateEase() {
    easeFactor = threshold / distance;
  }

  private void updateX() {
    posX = posX + easeFactor * (getTargetX() - posX);
    // Once within threshold pixels, the position snaps exactly onto the target, which is what lets
    // updateDistance detect arrival through an equality test.
    if (Math.abs(posX - (targetX - width / 2)) < threshold) {
      posX = targetX - width / 2;
    }
  }

  private void updateY() {
    posY = posY - easeFactor * (posY - getTargetY());
    if (Math.abs(posY - (targetY - height / 2)) < threshold) {
      posY = targetY - height / 2;
    }
  }

  int getWidth() {
    return width;
  }

  void setShrinking(boolean shrinking) {
    this.shrinking = shrinking;
  }

  void setReturning(boolean returning) {
    this.returning = returning;
  }

  void setListener(OnFinishListener listener) {
    this.listener = listener;
  }

  void setMinSize(int width, int height) {
    this.minWidth = width / 3;
    this.minHeight = height / 3;
  }

  void setTarget(float x, float y) {
    targetX = x;
    targetY = y;
  }

  private void animateSize() {
    if (!shrinking) {
      // While returning and not yet arrived, updateSize later in the same frame replaces whatever
      // this branch sets.
      width = (width + step);
      if (width > maxWidth) width = maxWidth;
      height = (height + step);
      if (height > maxHeight) height = maxHeight;
    } else if (!returning) {
      width = (width - step);
      if (width < minWidth) width = minWidth;
      height = (height - step);
      if (height < minHeight) height = minHeight;
    }

    rescaleBitmap();
  }

  private void rescaleBitmap() {
    if (bitmap != null) {
      // Scaling always starts from the original bitmap rather than from the previous scaledBitmap.
      // A size that updateSize sets is only drawn after the next frame's rescale.
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
  }

  private void updateSize() {
    width = computeWidth();
    height = computeHeight();
  }

  // tilt angle in degrees pointing towards the horizontal center of the canvas
  private float computeRotation(Canvas canvas, Bitmap bitmap, float posX, float posY) {
    float originX = canvas.getWidth() * 0.5f;
    float ballCenterX = posX + bitmap.getWidth() * 0.5f;
    float ballCenterY = posY + bitmap.getHeight() * 0.5f;

    // The angle is atan of the horizontal offset over the centre's y, in degrees. Example: on a
    // canvas 1000 wide, a centre at x 200, y 800 gives an offset of 300 and a tangent of 0.375,
    // about 20.6 degrees, which is returned as positive because the centre lies left of the middle
    // band.
    double driftTan = Math.abs(originX - ballCenterX) / ballCenterY;
    double driftRadians = Math.atan(Math.abs(driftTan));
    float driftDegrees = (float) ((driftRadians * 180.0f) / Math.PI);

    if (ballCenterX < canvas.getWidth() * 0.5 - minWidth * 0.5) {
      return driftDegrees;
    } else if (ballCenterX > canvas.getWidth() * 0.5 + minWidth * 0.5) {
      return -driftDegrees;
    } else {
      return 0.0f;
    }
  }

  private int computeWidth() {
    // Size falls linearly with the remaining distance: with min 100, max 400, total 800 and
    // distance 400, the result is 100 + 400 * 300 / 800 = 250.
    return (int) (minWidth + distance * (maxWidth - minWidth) / totalDistance);
  }

  private int computeHeight() {
    return (int) (minHeight + distance * (maxHeight - minHeight) / totalDistance);
  }

  private void updateDistance() {
    if (posX == getTargetX() && posY == getTargetY()) {
      arrived = true;
      return;
    }

    distance = (float) Math.sqrt((getTargetX() - posX) * (getTargetX() - posX)
            + (posY - getTargetY()) * (posY - getTargetY()));
    // The threshold only ever drops: speed 20 gives 10 below 400 px and 5 below 100 px, which
    // slows the final approach.
    if (distance < 400) threshold = initialSpeed / 2;
    if (distance < 100) threshold = initialSpeed / 4;

    // The first measured distance becomes totalDistance, the denominator used for both size and
    // angle scaling.
    if (firstMove) {
      totalDistance = distance;
      firstMove = false;
    }

    updateSize();
  }

  // angle shrinks in proportion to the remaining distance
  private float scaleAngle(float original) {
    // The result is truncated to whole degrees: 20.6 at half the total distance gives 10.
    return (int) ((distance * original) / totalDistance);
  }

  private float getTargetX() {
    return targetX - width / 2;
  }

  private float getTargetY() {
    return targetY - height / 2;
  }

  private void notifyFinished() {
    if (returning) {
      if (!arrived) return;
      if (listener == null) return;
    } else {
      // Without returning, the listener fires only when both dimensions sit exactly at their
      // minimum, a state the clamps in animateSize can reach while shrinking.
      if (!(width == minWidth && height == minHeight)) return;
      if (listener == null) return;
    }

    listener.onFinished();
    // Clearing the listener makes it fire at most once for each setListener call.
    listener = null;
  }

  interface OnFinishListener {
    void onFinished();
  }
}
