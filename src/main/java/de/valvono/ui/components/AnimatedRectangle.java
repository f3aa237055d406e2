/*
 * Draws a four-cornered outline with a translucent fill over the live camera view and animates it
 * from the last corner set to each new one. setPointList receives corners: the first list becomes
 * the drawn list directly, and later ones start a 300 ms animation that writes interpolated
 * coordinates into that same list and invalidates on each step. onDraw copies the corners, scales
 * the copy by LiveScanFragment.cameraPreview's scaling factor, then strokes and fills one closed
 * path. Lists that arrive while an animation runs are dropped.
 */
package de.valvono.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.LiveScanFragment;
import de.valvono.ui.objects.Point;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimatedRectangle extends View {

    /**
     * Reused for every frame; onDraw resets it before rebuilding, or the outlines of earlier
     * frames would pile up in one path.
     */
    private Path path = new Path();
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * The list that is drawn, indexed 0 top-right, 1 bottom-left, 2 bottom-right, 3 top-left; it
     * is the caller's first list itself, and the animator writes into its Point objects.
     */
    private List<Point> points;
    private List<Point> startPoints;
    private List<Point> endPoints;
    /**
     * Shared by both paints; a new value shows only after init reapplies the paints, which the
     * invalidate override does.
     */
    private int strokeColor = DSConfigurationUtils.liveEdgeDetectionLineColor();
    private boolean animating;


    public AnimatedRectangle(Context context) {
        super(context);
        init();
    }

    public AnimatedRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void configurePaint(Paint paint, Paint.Style style, Integer alpha) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(style);
        // The configured width is cut to whole dp before conversion, so 2.7 becomes 2 dp.
        paint.setStrokeWidth(CameraUtils.dpToPx((int) DSConfigurationUtils.liveEdgeLineWidth(), getContext()));
        paint.setColor(strokeColor);
        // Alpha is set after the color because setColor also replaces alpha; stroke gets 255 and
        // fill 130, so the fill is the same color at about half opacity.
        paint.setAlpha(alpha);
    }

    private void animateToNewPoints() {
        ValueAnimator va = new ValueAnimator();
        // Property names follow the corner indices (3 top-left, 0 top-right, 1 bottom-left, 2
        // bottom-right); start and end floats are read here, so later changes to these lists don't
        // alter this run.
        va.setValues(
                PropertyValuesHolder.ofFloat("top_left_x", startPoints.get(3).getX(), endPoints.get(3).getX()),
                PropertyValuesHolder.ofFloat("top_left_y", startPoints.get(3).getY(), endPoints.get(3).getY()),
                PropertyValuesHolder.ofFloat("top_right_x", startPoints.get(0).getX(), endPoints.get(0).getX()),
                PropertyValuesHolder.ofFloat("top_right_y", startPoints.get(0).getY(), endPoints.get(0).getY()),
                PropertyValuesHolder.ofFloat("bottom_left_x", startPoints.get(1).getX(), endPoints.get(1).getX()),
                PropertyValuesHolder.ofFloat("bottom_left_y", startPoints.get(1).getY(), endPoints.get(1).getY()),
                PropertyValuesHolder.ofFloat("bottom_right_x", startPoints.get(2).getX(), endPoints.get(2).getX()),
                PropertyValuesHolder.ofFloat("bottom_right_y", startPoints.get(2).getY(), endPoints.get(2).getY())
        );
        va.setDuration(300);
        va.setStartDelay(0);
        // With the default factor the fraction is t squared, so at 150 ms a coordinate going from
        // 100 to 200 stands at 125.
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float topLeftX = (float) updatedAnimation.getAnimatedValue("top_left_x");
                float topLeftY = (float) updatedAnimation.getAnimatedValue("top_left_y");
                float topRightX = (float) updatedAnimation.getAnimatedValue("top_right_x");
                float topRightY = (float) updatedAnimation.getAnimatedValue("top_right_y");
                float bottomLeftX = (float) updatedAnimation.getAnimatedValue("bottom_left_x");
                float bottomLeftY = (float) updatedAnimation.getAnimatedValue("bottom_left_y");
                float bottomRightX = (float) updatedAnimation.getAnimatedValue("bottom_right_x");
                float bottomRightY = (float) updatedAnimation.getAnimatedValue("bottom_right_y");

                points.get(0).setX(topRightX);
                points.get(0).setY(topRightY);
                points.get(1).setX(bottomLeftX);
                points.get(1).setY(bottomLeftY);
                points.get(2).setX(bottomRightX);
                points.get(2).setY(bottomRightY);
                points.get(3).setX(topLeftX);
                points.get(3).setY(topLeftY);
                // Goes through the overridden invalidate, which also reapplies the paints before
                // the next draw.
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        va.start();
    }

    private void init() {
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
        configurePaint(strokePaint, Paint.Style.STROKE, 255);
        configurePaint(fillPaint, Paint.Style.FILL, 130);
    }

    private void buildPath() {
        // Works on copies so that scaling never changes the stored corners the animator
        // interpolates.
        List<Point> scaledPoints = new ArrayList<>();
        for (Point point : points) {
            scaledPoints.add(new Point(point.getX(), point.getY()));
        }

        ImageUtils.scalePoints(scaledPoints, LiveScanFragment.cameraPreview.getScalingFactor());

        // Around the sheet: top-right, bottom-right, bottom-left, top-left.
        int[] outline = {0, 2, 1, 3};
        for (int i = 0; i < outline.length; i++) {
            Point point = scaledPoints.get(outline[i]);
            float x = point.getX();
            float y = point.getY();
            // The first corner in outline order starts the figure, the rest add edges, and close
            // draws the edge back to top-right.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        path.close();
    }

    public boolean isAnimating() {
        return animating;
    }

    public List<Point> getPointList() {
        return points;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Reapplies both paints on every invalidate, so a color given to setRectangleColor is used
        // from the next redraw on.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a camera preview exists and a first corner list has arrived.
        if (LiveScanFragment.cameraPreview != null && points != null) {
            path.reset();
            buildPath();
            canvas.drawPath(path, strokePaint);
            canvas.drawPath(path, fillPaint);
        }
    }

    public void setPointList(List<Point> pointList) {
        // First list: shown at once with no animation.
        if (points == null) {
            endPoints = new ArrayList<Point>();
            endPoints.addAll(pointList);
            this.points = pointList;
        }
        else if(!isAnimating()) {
            startPoints = endPoints;
            endPoints = new ArrayList<Point>();
            endPoints.addAll(pointList);
            animateToNewPoints();
            animating = true;
        }
    }

    public void setRectangleColor(int color) {
        // Does not redraw by itself; the paints pick this up at the next invalidate.
        strokeColor = color;
    }


}
