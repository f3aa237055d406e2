// A stand-in for the native crop behind de.valvono.provider.cropImage.DSCropImageProviderImpl: the
// crop corners on the captured photo, moved by touch, and the perspective crop into the scan
// session's current image.
package nativecore;

import de.valvono.provider.cropImage.DSCropImageProviderImpl;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The corners live in the scan session in the photo's pixels, so the screen's provider and the
 * crop view's own provider share them; the view works in the pixels of the view that shows the
 * whole photo (setCropSize).
 */
@Implements(value = DSCropImageProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSCropImageProviderImpl {

    /** A touch this close to a corner (view pixels) grabs it. */
    private static final double GRAB_RADIUS = 60;
    /** Without a document the corners sit this share of the photo inside its edges. */
    private static final double INSET = 0.05;

    @Implementation
    protected static void initialize() {
        // The crop state lives in ScanSession; the app's Mats need OpenCV's natives.
        OpenCvLoader.ensureLoaded();
    }

    @Implementation
    protected void viewLoaded() {
        ScanSession.grabbedCorner = -1;
        if (ScanSession.cropPoints == null) {
            ScanSession.cropPoints = initialPoints();
        }
    }

    @Implementation
    protected void viewAppeared() {
    }

    /**
     * Back to the document found in the photo, or to the photo inset a little.
     */
    @Implementation
    protected void undoCropSelection() {
        ScanSession.cropPoints = initialPoints();
        DSCropImageProviderImpl.cropImageProviderShouldShowCropPoints();
    }

    /**
     * The photo as taken; empty before a capture.
     */
    @Implementation
    protected Mat capturedImage() {
        return ScanSession.capturedImage == null ? new Mat() : ScanSession.capturedImage;
    }

    @Implementation
    protected void setCropSize(float width, float height) {
        ScanSession.cropWidth = width;
        ScanSession.cropHeight = height;
    }

    /**
     * The four corners in view pixels; none while the view's size or the photo is unknown.
     */
    @Implementation
    protected de.valvono.ui.objects.Point[] currentPoints() {
        Point[] corners = ScanSession.cropPoints;
        if (corners == null || ScanSession.capturedImage == null || ScanSession.cropWidth <= 0
                || ScanSession.cropHeight <= 0) {
            return new de.valvono.ui.objects.Point[0];
        }
        de.valvono.ui.objects.Point[] points = new de.valvono.ui.objects.Point[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new de.valvono.ui.objects.Point((float) (corners[i].x * scaleX()),
                    (float) (corners[i].y * scaleY()));
        }
        return points;
    }

    /**
     * Grabs the corner nearest to the touch if it is within reach.
     */
    @Implementation
    protected boolean doHandleTouchesBegan(float x, float y) {
        ScanSession.grabbedCorner = -1;
        de.valvono.ui.objects.Point[] points = currentPoints();
        double nearest = GRAB_RADIUS;
        for (int i = 0; i < points.length; i++) {
            double distance = Math.hypot(points[i].getX() - x, points[i].getY() - y);
            if (distance <= nearest) {
                nearest = distance;
                ScanSession.grabbedCorner = i;
            }
        }
        return ScanSession.grabbedCorner >= 0;
    }

    /**
     * The grabbed corner follows the touch, kept inside the view.
     */
    @Implementation
    protected void doHandleTouchesMoved(float x, float y) {
        int corner = ScanSession.grabbedCorner;
        if (corner < 0) {
            return;
        }
        double viewX = Math.max(0, Math.min(ScanSession.cropWidth, x));
        double viewY = Math.max(0, Math.min(ScanSession.cropHeight, y));
        ScanSession.cropPoints[corner] = new Point(viewX / scaleX(), viewY / scaleY());
        DSCropImageProviderImpl.cropImageProviderShouldShowCropPoints();
    }

    @Implementation
    protected void doHandleTouchesEnded() {
        ScanSession.grabbedCorner = -1;
    }

    /**
     * The photo within the corners, straightened and turned as the editor turned the image,
     * becomes the current image.
     */
    @Implementation
    protected void doCropCapturedImage() {
        Mat cropped = EdgeDetection.turn(EdgeDetection.warp(ScanSession.capturedImage, ScanSession.cropPoints),
                ScanSession.quarterTurns);
        ScanSession.setCurrentImage(cropped);
        DSCropImageProviderImpl.cropImageProviderDidCompleteCrop(cropped);
    }

    private static Point[] initialPoints() {
        Mat photo = ScanSession.capturedImage;
        if (photo == null) {
            return null;
        }
        if (ScanSession.detectedQuad != null) {
            return ScanSession.detectedQuad.clone();
        }
        double left = photo.cols() * INSET;
        double top = photo.rows() * INSET;
        double right = photo.cols() - left;
        double bottom = photo.rows() - top;
        return new Point[] {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
    }

    private static double scaleX() {
        return ScanSession.cropWidth / ScanSession.capturedImage.cols();
    }

    private static double scaleY() {
        return ScanSession.cropHeight / ScanSession.capturedImage.rows();
    }
}
