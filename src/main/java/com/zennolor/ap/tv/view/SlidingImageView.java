/*
 * Slideshow that pans large images across a horizontal scroll view. setListImage decodes the
 * resources scaled to the view height and replaces the single child container; addImageView then
 * stacks an ImageView for currentPosition, waits for its layout to compute maxScrollOffset, and
 * slideIn runs a one-second fade-in together with a 15-second pan. When a pan ends uncancelled,
 * addImageView runs again for the same position. Horizontal swipes call showNext or showPrevious,
 * which move currentPosition and stack the next image, cancelling the running slide. Past two
 * stacked views, the oldest is faded out and removed.
 */
package com.zennolor.ap.tv.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class SlidingImageView extends HorizontalScrollView {
	/**
	 * True until the first slideIn; the first image is added opaque, later ones start at alpha 0
	 * and fade in.
	 */
	private boolean firstImage;
	private List<Bitmap> bitmaps;

	/**
	 * Image measured width minus display width, recomputed when each new image lays out; it is the
	 * pan distance.
	 */
	private int maxScrollOffset;
	private int currentPosition;
	private int totalItems;
	private Context context;
	private boolean autoPlay;
	private boolean loopEnabled;
	private boolean touchPassThrough;
	private boolean loopEnabledInitial;
	private OnSlidingChangeListener slidingListener;
	private RelativeLayout container;
	private float currentX;
	private float downX;
	private float currentY;
	private float downY;
	private AnimatorSet slideAnimation;
	/**
	 * Count of slide sets started but not yet ended.
	 */
	private int activeAnimations;
	/**
	 * Set on each layout and used as the decode target height; against 0, the sampling loop runs
	 * until the sample size exceeds the image height.
	 */
	private int viewHeight;

	/**
	 * One instance of each is shared by every slide, so only the target and values change between
	 * slides.
	 */
	private ObjectAnimator translateAnimator;
	private ObjectAnimator resetAnimator;
	private ObjectAnimator fadeAnimator;

	public SlidingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SlidingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Copies the container's layout params and shows the bitmap at currentPosition. The layout
	 * listener removes itself on its first call, so each view computes maxScrollOffset and starts
	 * its slide once.
	 */
	private void addImageView() {
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(container.getLayoutParams());
		imageView.setAlpha(firstImage ? 1 : 0);
		imageView.setImageBitmap(bitmaps.get(currentPosition));
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						maxScrollOffset = imageView.getMeasuredWidth()
								- ((Activity) context).getWindowManager().getDefaultDisplay()
								.getWidth();
						slideIn(imageView);
					}
				});

		container.addView(imageView);

		// Fade out the oldest image once more than two are stacked
		if (container.getChildCount() > 2) {
			fadeOutAndRemove(container.getChildAt(0), 0);
		}
	}

	/**
	 * Fades view from its current alpha to 0 over one second, then removes the child found at
	 * index at that moment, if there is one.
	 */
	private void fadeOutAndRemove(final View view, final int index) {
		ObjectAnimator fadeOut = new ObjectAnimator();
		fadeOut.setDuration(1000);
		fadeOut.setTarget(view);
		fadeOut.setProperty(ImageView.ALPHA);
		fadeOut.setFloatValues(0.0f);
		fadeOut.setInterpolator(new LinearInterpolator());
		fadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (container.getChildAt(index) != null) {
					container.removeViewAt(index);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		fadeOut.start();
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			// With null attrs all three flags stay false.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SLIDING_IMAGE_VIEW);
			autoPlay = a.getBoolean(R.styleable.SLIDING_IMAGE_VIEW_slidePlayAuto, false);

			loopEnabled = a.getBoolean(R.styleable.SLIDING_IMAGE_VIEW_slideLoop, false);
			touchPassThrough = a.getBoolean(R.styleable.SLIDING_IMAGE_VIEW_slidePassTouch, false);

			a.recycle();

			loopEnabledInitial = loopEnabled;
		}

		setHorizontalScrollBarEnabled(false);
		firstImage = true;
		initAnimators();
	}

	/**
	 * The fade targets alpha 1 over one second and reports onSlideFinished with the position
	 * current when it ends. Both pans run 15 seconds: translateAnimator toward -maxScrollOffset,
	 * set per slide, and resetAnimator toward 0.
	 */
	private void initAnimators() {
		fadeAnimator = new ObjectAnimator();
		translateAnimator = new ObjectAnimator();
		resetAnimator = new ObjectAnimator();

		fadeAnimator.setProperty(ImageView.ALPHA);
		fadeAnimator.setFloatValues(1.0f);
		fadeAnimator.setDuration(1000);
		fadeAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (slidingListener != null) {
					slidingListener.onSlideFinished(currentPosition);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		translateAnimator.setProperty(ImageView.TRANSLATION_X);
		translateAnimator.setDuration(15000);

		resetAnimator.setProperty(ImageView.TRANSLATION_X);
		resetAnimator.setFloatValues(0.0f);
		resetAnimator.setDuration(15000);
	}

	/**
	 * Decodes each resource twice with one Options object, first bounds only, then pixels. The
	 * sample size is the smallest integer that brings the height to viewHeight or below: a 2400 px
	 * image with viewHeight 1000 gives 2400, 1200, then 800, so 3. RGB_565 uses 2 bytes per pixel.
	 */
	private void loadBitmaps(int... imageIds) {
		bitmaps = new ArrayList<Bitmap>();

		BitmapFactory.Options options = new BitmapFactory.Options();

		for (int i = 0; i < imageIds.length; i++) {
			// Reset on each pass because the previous image's pixel decode switched it off.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), imageIds[i], options);
			int sampleSize = 1;

			// Smallest subsampling that fits the view height
			while (options.outHeight / sampleSize > viewHeight) {
				sampleSize++;
			}

			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;

			bitmap = BitmapFactory.decodeResource(
					context.getResources(), imageIds[i], options);
			bitmaps.add(bitmap);
		}
	}

	private void createContainer() {
		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
		// A scroll view hosts one child, so a new list's container replaces the last one.
		removeAllViews();
		addView(container);

		// Starts with the bitmap at currentPosition, which is not reset here.
		showFirst();
	}

	/**
	 * Cancels a running slide first; its cancel callback sets cancelled, so its end callback does
	 * not stack another image.
	 */
	private void slideIn(final ImageView toSlide) {
		if (slideAnimation != null && slideAnimation.isRunning()) {
			slideAnimation.cancel();
			slideAnimation = null;
		}

		// The view id is its position.
		toSlide.setId(currentPosition);

		if (slidingListener != null)
			slidingListener.onImageShown(currentPosition, firstImage);

		// Even positions pan from left to right, odd ones from right to left
		toSlide.setX(currentPosition % 2 == 0 ? -maxScrollOffset : 0);

		// With a 3000 px image on a 1080 px display, maxScrollOffset is 1920: an even position
		// starts at x -1920 and resetAnimator pans it to 0, an odd one starts at 0 and
		// translateAnimator pans it to -1920.
		translateAnimator.setFloatValues(-maxScrollOffset);

		AnimatorSet translate = new AnimatorSet();

		translate.playTogether(fadeAnimator, currentPosition % 2 == 0 ? resetAnimator
				: translateAnimator);

		// The set's target is passed to the shared fade and pan animators.
		translate.setTarget(toSlide);
		translate.setInterpolator(new LinearInterpolator());

		translate.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Cleared on start so that this set's own natural end adds the next view.
				activeAnimations++;
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				activeAnimations--;

				// An uncancelled end re-adds the image at currentPosition, so the slideshow keeps
				// panning.
				if (!cancelled) {
					addImageView();

				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});

		translate.start();
		slideAnimation = translate;
		firstImage = false;
	}

	/**
	 * Shared by every slide set; showNext and showPrevious set it before stacking a new image.
	 */
	boolean cancelled;

	private void showFirst() {
		addImageView();
	}

	/**
	 * position = 0-index which increases as showNext or showPrevious are called
	 * 
	 * @return the position
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Number of items in list
	 * 
	 * @return the total number of items
	 */
	public int getTotalItem() {
		return totalItems;
	}

	public void showPrevious() {
		// At position 0 nothing happens.
		if (currentPosition > 0) {
			currentPosition--;
			if (currentPosition < 0)
				currentPosition = 0;

			if (slidingListener != null)
				slidingListener.onPositionChanged(currentPosition);

			// If the running set ends before the new view lays out, this keeps its end callback
			// from stacking another image.
			cancelled = true;
			addImageView();
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewHeight = getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With pass-through on, touches reach HorizontalScrollView and swipes change nothing.
		if (touchPassThrough)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				currentX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				Configuration config = getResources().getConfiguration();

				// A horizontal swipe longer than 100px changes the image
				if (currentX > downX) {
					if ((currentX - downX) > Math.abs(downY - currentY)
							&& (currentX - downX) > 100) {
						// Direction follows layout direction: a rightward swipe shows the previous
						// image in LTR and the next in RTL. Down at x 50 and up at 200 with 30 px
						// vertical change gives 150, above both 30 and 100, so LTR goes back.
						if (config.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR)
							showNext();
						else
							showPrevious();
					}
				} else if (downX > currentX) {
					if ((downX - currentX) > Math.abs(downY - currentY)
							&& (downX - currentX) > 100) {
						if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
							showNext();
						else
							showPrevious();
					}
				}

				// Up returns here, so currentY keeps its value from the last move.
				return true;
			case MotionEvent.ACTION_MOVE:
				// currentY is updated below only after down and move, so vertical travel runs from
				// the down point to the last move.
				currentX = ev.getX();
				break;
			default:
				// Other actions are consumed unchanged.
				return true;
		}

		currentY = ev.getY();

		return true;
	}

	public void showNext() {
		// At the last item nothing happens; there is no wrap to the start.
		if (currentPosition < totalItems - 1) {
			currentPosition++;
			if (currentPosition == totalItems) {
				currentPosition = totalItems - 1;
			}
			if (slidingListener != null)
				slidingListener.onPositionChanged(currentPosition);

			cancelled = true;
			addImageView();
		}
	}

	/**
	 * Bitmaps and totalItems must be set before createContainer, which shows bitmap
	 * currentPosition. Each call replaces the container.
	 */
	public void setListImage(int... ids) {
		loadBitmaps(ids);
		totalItems = ids.length;
		createContainer();
	}

	/**
	 * Sets a callback to listen for changing position.
	 *
	 */
	public void setOnSlidingChangeListener(
			OnSlidingChangeListener onSlidingChangeListener) {
		slidingListener = onSlidingChangeListener;
	}

	/**
	 * onImageShown fires as a slide starts, onSlideFinished when its fade ends, and
	 * onPositionChanged on each swipe-driven move.
	 */
	public interface OnSlidingChangeListener {
		void onImageShown(int position, boolean isFirstImage);

		void onSlideFinished(int position);

		void onPositionChanged(int position);
	}
}
