/*
 * Runs the real capture flow through CaptureFlow with native graphics on a fixed 360x640dp xhdpi
 * screen. A drawn sheet is therefore detected, and the crop screen opens with its corners on that
 * sheet. Tests drag corners with synthetic touch sequences and press undo or save through the
 * menu. They read the scanned image back through ScannedImageProviderBuilder to compare its size
 * before and after the crop.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ViewIds;
import de.valvono.provider.scannedImage.ScannedImageProviderBuilder;
import de.valvono.ui.objects.Point;

/** The crop: the corners sit on the document found, follow a drag, go back on undo, and the save crops to them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropImageFragmentTest {

    /**
     * Set by openCrop and closed after each test, so every test must call openCrop first.
     */
    private CaptureFlow flow;

    @After
    public void leaveTheApp() {
        flow.close();
    }

    @Test
    public void aDraggedCornerIsCroppedIntoTheEditorsPage() {
        CropImageFragment crop = openCrop();
        Point[] corners = crop.cropRectangleView.getPoints();
        // The sheet's corners in the view that shows the whole photo (its photo pixels scaled)
        float scale = crop.viewWidth / 600f;
        for (int i = 0; i < 4; i++) {
            assertEquals(CaptureFlow.SHEET_CORNERS[2 * i] * 1.25f * scale, corners[i].getX(), 12);
            assertEquals(CaptureFlow.SHEET_CORNERS[2 * i + 1] * 1.25f * scale, corners[i].getY(), 12);
        }
        // The image before cropping, kept for the size comparison after the save.
        Mat whole = new ScannedImageProviderBuilder().build().currentImage();

        // The bottom right corner dragged out onto the table: the page grows by the table's strip
        drag(crop.cropRectangleView, corners[2].getX() + 10, corners[2].getY() + 10, corners[2].getX() + 60,
                corners[2].getY() + 60);
        // The drag began 10 px beyond the corner but still caught it, and the corner ends where
        // the finger lifted.
        assertEquals(corners[2].getX() + 60, crop.cropRectangleView.getPoints()[2].getX(), 1);
        shadowOf(flow.main).clickMenuItem(ViewIds.navbar_save_image);
        flow.idle(200);

        assertTrue(flow.screen() instanceof ImageEditFragment);
        Mat cropped = new ScannedImageProviderBuilder().build().currentImage();
        // 60 view pixels divided by the scale gives photo pixels: at scale 1.2, the width grows by
        // about 50, within a tolerance of 10.
        assertEquals(whole.cols() + 60 / scale, cropped.cols(), 10);
        assertEquals(whole.rows() + 60 / scale, cropped.rows(), 10);
    }

    @Test
    public void undoPutsTheCornersBackAndATouchBesideThemMovesNone() {
        CropImageFragment crop = openCrop();
        // Plain copies of the detected corners, kept as the reference for the checks after each
        // move.
        Point[] found = copy(crop.cropRectangleView.getPoints());

        drag(crop.cropRectangleView, found[0].getX(), found[0].getY(), found[0].getX() + 80, found[0].getY() + 90);
        assertEquals(found[0].getX() + 80, crop.cropRectangleView.getPoints()[0].getX(), 1);
        shadowOf(flow.main).clickMenuItem(ViewIds.navbar_undo_action);
        flow.idle(50);
        // Undo restores the detected corners to within 1 px.
        assertSame(found, crop.cropRectangleView.getPoints());

        // A drag that starts between the corners moves nothing
        float middleX = (found[0].getX() + found[1].getX()) / 2;
        // Corners 0 and 3 are the top left and bottom left, so this y lies midway down the sheet
        // and away from every corner.
        float middleY = (found[0].getY() + found[3].getY()) / 2;
        drag(crop.cropRectangleView, middleX, middleY, middleX + 100, middleY + 100);
        // A drag that starts far from any corner leaves all four in place.
        assertSame(found, crop.cropRectangleView.getPoints());

        // Cleared, the view draws no corners
        crop.cropRectangleView.clearDrawing();
        // Drawing after clearDrawing must simply return without throwing; a small bitmap is enough
        // for that.
        crop.cropRectangleView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Follows the whole path with the camera allowed: documents list, new document, capture, then
     * the crop button in the editor.
     */
    private CropImageFragment openCrop() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        ImageEditFragment edit = flow.capture();
        edit.cropButton.performClick();
        flow.idle(200);
        return (CropImageFragment) flow.screen();
    }

    /**
     * DOWN, a MOVE to the midpoint, a MOVE to the end and then UP, 20 ms apart, all with the same
     * down time. Idling afterwards lets the view redraw.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        flow.idle(50);
    }

    private static Point[] copy(Point[] points) {
        Point[] copy = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new Point(points[i].getX(), points[i].getY());
        }
        return copy;
    }

    /**
     * Compares only the first four points, each coordinate to within 1 px.
     */
    private static void assertSame(Point[] expected, Point[] actual) {
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i].getX(), actual[i].getX(), 1);
            assertEquals(expected[i].getY(), actual[i].getY(), 1);
        }
    }
}
