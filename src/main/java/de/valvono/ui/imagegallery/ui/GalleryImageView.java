/*
 * Shows one image in an ImageView inside this RelativeLayout, with an optional progress spinner on
 * top, and handles pinch-zoom and drag by rewriting the ImageView's image matrix. The first touch
 * after construction or reset stores the current matrix as defaultMatrix, the rest state. A second
 * finger more than 5 px away starts a pinch and sets zoomed. While zoomed, one finger drags the
 * image. On release, an image that is smaller than its default springs back to it. zoom() and
 * rotate() change the matrix from code and store the result as the new default. GalleryViewPager
 * reads isZoomed so that a zoomed image takes horizontal drags instead of the pager.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.slf4j.Logger;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSLogUtils;

public class GalleryImageView extends RelativeLayout implements View.OnTouchListener {
	private static final Logger logger = DSLogUtils.getLogger(GalleryImageView.class);
	private ImageView imageView;
	private ProgressBar progressBar;
	private Bitmap bitmap;
	/**
	 * The rest matrix the image returns to. It is captured on the first touch after construction
	 * or reset, and replaced after each zoom() or rotate().
	 */
	private Matrix defaultMatrix = new Matrix();
	private boolean needsInitialMatrix = true;
	/**
	 * Set when a pinch starts and cleared by the spring-back or by setDefaultImagePosition. While
	 * it is set, one-finger moves drag the image.
	 */
	private boolean zoomed = false;
	/**
	 * Set by any move that changes the matrix, so that the following release is not taken as a
	 * click.
	 */
	private boolean moved = false;
	private long touchDownTime = 0;
	/**
	 * Sum of the angles passed to rotate(), kept within (-360, 360) by the modulo. For example,
	 * 270 plus 180 gives 450, which becomes 90.
	 */
	private int rotation = 0;
	private Context context;
	private Point savedSize = null;
	/**
	 * Matrix at the start of the current drag or pinch. Each move rebuilds the matrix from it
	 * rather than adding to the previous event's result.
	 */
	private Matrix touchDownMatrix = new Matrix();
	private OnClickListener clickListener = null;
	private TouchMode touchMode = TouchMode.NONE;
	private PointF touchDownPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger distance at the start of the pinch. The scale is the current distance divided by this
	 * one.
	 */
	private float startDistance = 1f;

	public GalleryImageView(final Context context) {
		super(context);
		this.context = context;

		setOnTouchListener(this);
		initLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public GalleryImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		setOnTouchListener(this);
		initLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public GalleryImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOnTouchListener(this);
		initLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Euclidean distance between the first two pointers, so the event must carry at least two.
	 */
	private float distance(final MotionEvent event) {
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculates the midpoint between the two fingers
	 *
	 * @param point
	 *            receives the midpoint
	 * @param event
	 *            the touch event with two pointers
	 */
	private void computeMidPoint(final PointF point, final MotionEvent event) {
		final float x = event.getX(0) + event.getX(1);
		final float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Called on release with the gesture's start matrix. It returns true when it has reset the
	 * image to defaultMatrix, which tells onTouch not to apply its own matrix. It returns false
	 * when the image is at least as large as the default, so the zoom stays.
	 */
	private boolean animateMatrix(final Matrix newMatrix) {
		final Matrix restoredMatrix = new Matrix(defaultMatrix);
		final Matrix currentMatrix = new Matrix(newMatrix);
		// The rotation is undone about the view centre on both copies so that index 0 holds a pure
		// scale. At 90 degrees, for instance, that entry would be about 0 for any zoom level, and
		// the comparison would mean nothing.
		if (rotation != 0) {
			restoredMatrix.postRotate(-rotation, getImageView().getWidth() / 2, imageView.getHeight() / 2);
			currentMatrix.postRotate(-rotation, getImageView().getWidth() / 2, imageView.getHeight() / 2);
		}
		if (isScaleSmaller(currentMatrix, restoredMatrix)) { // Only animate
			// when scale is
			// smaller
			logger.info("Should animate image");

			final float[] currentValues = getMatrixValues(currentMatrix);
			final float[] restoredValues = getMatrixValues(restoredMatrix);
			// The image snaps to the default first, and the animation then plays from the
			// zoomed-out look up to it.
			imageView.setImageMatrix(defaultMatrix);

			// A zero scale entry would make the ratio below a division by zero, so only the snap
			// happens in that case.
			if (isValidMatrixValues(currentValues) && isValidMatrixValues(restoredValues)) {
				final AnimationSet animationSet = new AnimationSet(true);
				animationSet.setDuration(100);
				// Animates from the current-to-default scale ratio up to 1. A current scale of 0.5
				// against a default of 1 grows from half size to full size.
				final ScaleAnimation scaleAnimation = new ScaleAnimation(
						currentValues[getScaleXPosition()] / restoredValues[getScaleXPosition()], 1, currentValues[getScaleYPosition()]
								/ restoredValues[getScaleYPosition()], 1);

				logger.info("Should animate scale from: " + currentValues[getScaleXPosition()] + "/" + currentValues[getScaleYPosition()] + " to "
						+ restoredValues[getScaleXPosition()] + "/" + restoredValues[getScaleYPosition()]);

				animationSet.addAnimation(scaleAnimation);

				for (int i = 0; i < currentValues.length; i++) {
					logger.info("Value: " + currentValues[i] + " at: " + i);
				}

				final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, currentValues[getTranslateXPosition()],
						Animation.ABSOLUTE, 1f, Animation.ABSOLUTE, currentValues[getTranslateYPosition()], Animation.ABSOLUTE, 1f);
				logger.info("Should animate translation from: " + currentValues[getTranslateXPosition()] + "/" + currentValues[getTranslateYPosition()]
						+ " to " + restoredValues[getTranslateXPosition()] + "/" + restoredValues[getTranslateYPosition()]);
				animationSet.addAnimation(translateAnimation);

				imageView.startAnimation(animationSet);
			}
			// Cleared whether or not the animation ran, because the image now shows the default
			// matrix.
			zoomed = false;
			return true;
		} else {
			logger.info("Did not animate image it is to big");
			return false;
		}
	}

	private boolean isScaleSmaller(final Matrix currentMatrix, final Matrix restoredMatrix) {
		final float[] currentValues = getMatrixValues(currentMatrix);
		final float[] restoredValues = getMatrixValues(restoredMatrix);
		// Only the absolute X scale is compared; the Y scale is not checked.
		if (currentValues.length > getScaleXPosition()
				&& restoredValues.length > getScaleXPosition()
				&& Math.abs(currentValues[getScaleXPosition()]) < Math.abs(restoredValues[getScaleXPosition()])) {
			return true;
		}
		return false;
	}

	private boolean isValidMatrixValues(final float[] values) {
		// Needs all nine matrix values and non-zero X and Y scales.
		return !(null == values || values.length <= 8 || values[getScaleXPosition()] == 0 || values[getScaleYPosition()] == 0);
	}

	private float[] getMatrixValues(final Matrix matrix) {
		final float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	private void saveCurrentMatrix() {
		defaultMatrix.set(imageView.getImageMatrix());
	}

	/**
	 * Android's Matrix stores its 3x3 values row by row, so entries 0 and 4 are the X and Y scales
	 * and entries 2 and 5 are the X and Y translations.
	 */
	private int getScaleXPosition() {
		return 0;
	}

	private int getScaleYPosition() {
		return 4;
	}

	private int getTranslateXPosition() {
		return 2;
	}

	private int getTranslateYPosition() {
		return 5;
	}

	/**
	 * Fits the drawable's intrinsic size into the view by the smaller of the two ratios, then
	 * returns min(height / fitted width, width / fitted height). For a 1000x500 view and a 500x500
	 * image, the fitted size is 500x500 and the result is min(1, 2) = 1. Needs a drawable to be
	 * set.
	 */
	public float getFitScale() {
		final float height = getImageView().getHeight();
		final float width = getImageView().getWidth();
		final float imageHeight = getImageView().getDrawable().getIntrinsicHeight();
		final float imageWidth = getImageView().getDrawable().getIntrinsicWidth();
		final float heightRatio = height / imageHeight;
		final float widthRatio = width / imageWidth;
		float newImageHeight;
		float newImageWidth;
		if (heightRatio <= widthRatio) {
			newImageWidth = imageWidth * heightRatio;
			newImageHeight = height;
		} else {
			newImageHeight = imageHeight * widthRatio;
			newImageWidth = width;
		}

		return Math.min(height / newImageWidth, width / newImageHeight);
	}

	public void rotate(final float angle) {
		// The MATRIX scale type is required for setImageMatrix to take effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		if (null == savedSize) {
			savedSize = new Point(getWidth(), getHeight());
		}
		rotation += angle;
		rotation = rotation % 360;
		final Matrix matrix = new Matrix(imageView.getImageMatrix());
		// Rotates about the centre of the measured size, and the result becomes the new default,
		// so a later spring-back keeps the rotation.
		matrix.postRotate(angle, imageView.getMeasuredWidth() / 2f, imageView.getMeasuredHeight() / 2f);
		imageView.setImageMatrix(matrix);
		saveCurrentMatrix();
	}

	/**
	 * Creates a new ImageView each time it is called, centred in this layout at the given size,
	 * and replaces the imageView reference with it.
	 */
	public void initLayout(final int width, final int height) {
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setGravity(RelativeLayout.CENTER_VERTICAL);

		imageView = new ImageView(context);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		removeView(imageView);
		addView(imageView);
	}

	public void setImage(final Bitmap bitmap) {
		this.bitmap = bitmap;
		// The spinner is hidden before the bitmap is shown.
		setLoading(false);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(this.bitmap);
	}

	/**
	 * Each true call replaces the progress bar with a new one; a false call before any true call
	 * has no bar to hide.
	 */
	public void setLoading(final boolean loading) {
		if (loading) {
			removeView(progressBar);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			// The spinner's drawable is tinted with the configured main colour using the MULTIPLY
			// mode.
			progressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.MULTIPLY);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(params);
			addView(progressBar);
		}
		if (progressBar != null) {
			progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Scales about the view centre; zoom(2) doubles the current size. The result becomes the new
	 * default, so a later spring-back returns to this zoom level. zoomed is not set here.
	 */
	public void zoom(final float scale) {
		final Matrix matrix = new Matrix(imageView.getImageMatrix());
		matrix.postScale(scale, scale, imageView.getMeasuredWidth() / 2f, imageView.getMeasuredHeight() / 2f);
		imageView.setImageMatrix(matrix);
		saveCurrentMatrix();
	}

	public boolean isZoomed() {
		return zoomed;
	}

	/**
	 * A fresh matrix is used, and the next touch recaptures the default from whatever the
	 * ImageView shows at that moment.
	 */
	public void reset() {
		defaultMatrix = new Matrix();
		needsInitialMatrix = true;
		zoomed = false;
	}

	public void showLoading() {
		setLoading(true);
		// Hidden rather than gone, so the view keeps its size while the spinner shows.
		imageView.setVisibility(View.INVISIBLE);
	}

	public ImageView getImageView() {
		return imageView;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		boolean shouldSetImageMatrix = true;
		// A copy, so the view's own matrix changes only when it is applied at the end of the
		// method.
		final Matrix matrix = new Matrix(imageView.getImageMatrix());
		if (needsInitialMatrix) {
			defaultMatrix.set(matrix);
			needsInitialMatrix = false;
		}
		// ACTION_MASK removes the pointer index bits, so the POINTER_DOWN and POINTER_UP cases
		// match whichever finger triggered them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownMatrix.set(matrix);
			touchDownPoint.set(event.getX(), event.getY());
			touchMode = TouchMode.DRAGGING;
			touchDownTime = System.currentTimeMillis();
			// The click listener itself is called on release, and only for a short tap without
			// movement.
			performClick();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Two fingers closer than 5 px do not start a pinch, which keeps the later division by
			// startDistance away from values near zero.
			if (startDistance > 5f) {
				zoomed = true;
				touchDownMatrix.set(matrix);
				computeMidPoint(midPoint, event);
				touchMode = TouchMode.ZOOMING;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (touchMode == TouchMode.ZOOMING) {
				touchDownMatrix.set(matrix);
				// After one finger lifts, dragging goes on from the finger that stays and the
				// current matrix, so the image does not jump.
				final int staying = event.getActionIndex() == 0 ? 1 : 0;
				touchDownPoint.set(event.getX(staying), event.getY(staying));
				touchMode = TouchMode.DRAGGING;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release counts as a click only if nothing moved, a listener is set and the touch
			// lasted under 500 ms.
			final long touchPeriod = System.currentTimeMillis() - touchDownTime;
			final boolean fastClick = (touchPeriod < 500);
			if (!moved && null != clickListener && fastClick) {
				clickListener.onClick(v);
			}
			moved = false;
			touchMode = TouchMode.NONE;
			if (zoomed) {
				// When the spring-back has already set the default matrix, the gesture matrix is
				// not applied over it.
				shouldSetImageMatrix = !animateMatrix(touchDownMatrix);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TouchMode.DRAGGING) {
				// An unzoomed image ignores one-finger moves, which leaves its matrix unchanged
				// while the pager pages.
				if (zoomed) {
					matrix.set(touchDownMatrix);
					matrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y);
					moved = true;
				}
			} else if (touchMode == TouchMode.ZOOMING) {
				final float newDistance = distance(event);
				if (newDistance > 5f) {
					matrix.set(touchDownMatrix);
					// A pinch that started 100 px apart and is now 150 px apart scales by 1.5
					// about the starting midpoint.
					float scale = newDistance / startDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					moved = true;
				}
			}
			break;
		}
		if (shouldSetImageMatrix) {
			logger.debug("Set new image matrix");
			imageView.setImageMatrix(matrix);
		}

		// Every event is consumed, so later move and release events keep arriving here.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private enum TouchMode {
		NONE, ZOOMING, DRAGGING
	}

	public void setDefaultImagePosition() {
		// Only a zoomed image is reset, and the reset applies without animation.
		if (zoomed) {
			zoomed = false;
			imageView.setImageMatrix(defaultMatrix);
		}
	}

	public void setMatchParent() {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		imageView.invalidate();
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		clickListener = l;
	}

}
