/*
 * Draws an editable crop outline: four corner points joined into a closed dashed polygon, a filled
 * and outlined circle on each corner, and a smaller circle at the middle of each edge. Callers
 * pass corners through setPoints and read them back through getPoints, and the view stores and
 * returns that same array. Touches go to a crop provider: a down asks it whether a corner was hit,
 * moves are forwarded only while one was, and an up ends the gesture. onTouchEvent itself neither
 * changes points nor invalidates; redraws come from setPoints, setFrame and clearDrawing.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.provider.cropImage.CropImageProvider;
import de.valvono.provider.cropImage.CropImageProviderBuilder;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSLogUtils;

public class CropRectangleView extends View {
    protected org.slf4j.Logger logger = DSLogUtils.getLogger(CropRectangleView.class);
    /**
     * Receives the begin, move and end of each touch gesture; one is built per view in the
     * constructor.
     */
    private CropImageProvider touchHandler;
    /**
     * Corners in drawing order, with edges 0-1, 1-2, 2-3 and back to 0. drawMiddlePoints reads
     * indices 0 to 3, so a drawn array needs at least four non-null points.
     */
    private Point[] cornerPoints;
    /**
     * Recomputed from the corners on every draw.
     */
    private Point[] middlePoints;
    /**
     * Set on ACTION_DOWN to whether the provider reported a corner hit, and cleared on ACTION_UP;
     * it gates the forwarding of moves.
     */
    private boolean cornerTouched = false;
    private Path linePath = new Path();
    private Paint linePaint = new Paint();
    private Paint pointPaint = new Paint();
    private Paint pointOutlinePaint = new Paint();

    public CropRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHandler = new CropImageProviderBuilder().build();
        this.resetPoints();
        setFocusable(true);
        setFocusableInTouchMode(true);
        initLinePaint();
        initPointPaint();
        initPointOutlinePaint();
        this.setDrawingCacheEnabled(true);
    }

    /**
     * Adds half the difference to the first endpoint. For example, (0,0) and (100,40) give
     * (50,20). The division is in float, so odd distances keep their half pixel.
     */
    private Point midpoint(Point firstEndpoint, Point secondEndpoint) {
        Point midpoint = new Point(firstEndpoint.getX() + ((secondEndpoint.getX() - firstEndpoint.getX()) / 2.0F),
                firstEndpoint.getY() + ((secondEndpoint.getY() - firstEndpoint.getY()) / 2.0F));
        logger.debug("middle point x=" + midpoint.getX() + ", y="
                + midpoint.getY());
        return midpoint;
    }

    private void drawCornerPoints(Canvas canvas) {
        logger.info("drawing CornerPoints");
        // Fill of radius 25 first, then a 5-pixel stroke centred on radius 26. The stroke covers
        // radii 23.5 to 28.5, so it overlaps the fill's edge.
        for (Point point : cornerPoints) {
            canvas.drawCircle(point.getX(), point.getY(), 25, pointPaint);
            canvas.drawCircle(point.getX(), point.getY(), 26, pointOutlinePaint);
        }
    }

    private void resetPoints() {
        // After a reset every slot is null, and nothing is drawn until setPoints.
        cornerPoints = new Point[4];
        middlePoints = new Point[4];
    }

    private void drawLines(Canvas canvas) {
        logger.info("drawing Lines");
        Point firstPoint=null;
        // Reset so each draw builds a fresh path instead of appending to the previous one.
        linePath.reset();
        // Corner 0 starts the path, and each following corner adds a straight segment from the one
        // before.
        for (int i = 0; i < cornerPoints.length; i++) {
            Point point = cornerPoints[i];
            if (i == 0) {
                firstPoint=point;
                linePath.moveTo(point.getX(), point.getY());
            } else {
                linePath.lineTo(point.getX(), point.getY());
            }
        }
        // close the polygon back to the first corner
        if(firstPoint != null) {
            linePath.lineTo(firstPoint.getX(), firstPoint.getY());
        }
        canvas.drawPath(linePath, linePaint);
    }

    private void initPointOutlinePaint() {
        pointOutlinePaint.reset();
        pointOutlinePaint.setAntiAlias(true);
        pointOutlinePaint.setStyle(Paint.Style.STROKE);
        pointOutlinePaint.setStrokeWidth(5f);
        pointOutlinePaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
    }

    private void drawMiddlePoints(Canvas canvas) {
        logger.info("drawing Middlepoints");
        // middlepoints
        middlePoints[0] = midpoint(cornerPoints[0], cornerPoints[1]);
        middlePoints[1] = midpoint(cornerPoints[1], cornerPoints[2]);
        middlePoints[2] = midpoint(cornerPoints[3], cornerPoints[2]);
        middlePoints[3] = midpoint(cornerPoints[3], cornerPoints[0]);
        for (Point currentMiddlePoint : middlePoints) {
            // Radius 20 and no outline, so middle points look smaller than corners.
            canvas.drawCircle(currentMiddlePoint.getX(), currentMiddlePoint.getY(), 20, pointPaint);
        }
    }

    private void initPointPaint() {
        pointPaint.reset();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(DSConfigurationUtils.liveEdgeLineWidth());
        pointPaint.setColor(DSConfigurationUtils.cropOverlayFillColor());
    }

    private void initLinePaint() {
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5f);
        linePaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
        // Dash pattern of 10 pixels drawn, 20 pixels gap, starting at phase 0.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * Empties the path and replaces both arrays with null-filled ones, so the next onDraw returns
     * early and the view shows nothing.
     */
    public void clearDrawing() {
        if (linePath != null) {
            linePath.reset();
        }
        resetPoints();
        invalidate();
        // Drops the bitmap cache enabled in the constructor so no stale outline remains cached.
        this.destroyDrawingCache();
    }

    /**
     * Returns the field itself, so edits by the caller show only on the next redraw.
     */
    public Point[] getPoints() {
        logger.info("returning current points, length is=" + cornerPoints.length);
        return cornerPoints;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without corners, as after a reset, there is nothing to draw.
        if (cornerPoints.length == 0 || cornerPoints[0] == null) {
            return;
        }
        // Lines are drawn first so the corner and middle circles paint over the line ends.
        drawLines(canvas);
        drawCornerPoints(canvas);
        drawMiddlePoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels before reaching the provider.
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean res = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                logger.info("began touching points");
                // The down is consumed whether or not a corner was hit, so the following moves and
                // the up still arrive here.
                cornerTouched = touchHandler.doHandleTouchesBegan(x, y);
                res = true;
                // Reports the down as a click so the view's click handling and accessibility
                // events run.
                performClick();
                break;
            case MotionEvent.ACTION_UP:
                // The gesture is always ended on the provider, but the up itself returns false.
                cornerTouched = false;
                logger.info("ended touching points");
                touchHandler.doHandleTouchesEnded();
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("ACTION_MOVE");
                // Without a corner hit, moves are not forwarded and false is returned.
                if (cornerTouched) {
                    logger.info("moving cornerpoint");
                    res = true;
                    touchHandler.doHandleTouchesMoved(x, y);
                }
                break;
        }
        return res;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Replaces any existing layout params with FrameLayout ones of width by height, centred in the
     * parent.
     */
    public void setFrame(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        invalidate();
    }

    /**
     * The array is stored as given without a length or null check. onDraw tests only slot 0, and
     * drawing reads slots 0 to 3.
     */
    public void setPoints(Point[] newPoints) {
        logger.info("new points will be set, length is=" + newPoints.length);
        cornerPoints = newPoints;
        invalidate();
    }

}
