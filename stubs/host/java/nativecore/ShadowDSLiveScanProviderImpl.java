// A stand-in for the native live scan behind de.valvono.provider.liveScan.DSLiveScanProviderImpl:
// the document's edges in each preview frame, the hints, the automatic and the manual capture, the
// flash mode, and the photo taken into the scan session.
package nativecore;

import android.os.SystemClock;

import de.valvono.provider.liveScan.DSLiveScanProviderImpl;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Frames come in on the main thread, one at a time, as BGR Mats; the photo as a BGRA Mat. The
 * answers go through DSLiveScanProviderImpl's static callbacks. A document is the largest
 * four-cornered outline in the frame; once it holds still for a second (and the automatic capture
 * is on) a photo is asked for. The photo's own document outline, straightened, becomes the current
 * image.
 */
@Implements(value = DSLiveScanProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSLiveScanProviderImpl {

    // The hint codes (DSLiveScanProviderImpl.HintType)
    private static final int HINT_WRONG_ORIENTATION = 0;
    private static final int HINT_PERSPECTIVE = 1;
    private static final int HINT_MOVE_CLOSER = 2;
    private static final int HINT_NO_DOCUMENT = 3;
    private static final int HINT_TOO_DARK_ENABLE_FLASH = 4;
    private static final int HINT_TOO_DARK_NO_FLASH = 5;
    private static final int HINT_DONT_MOVE = 6;
    private static final int HINT_TOO_DARK = 7;

    /** Frames with a lower mean brightness (0 to 255) are too dark. */
    private static final double MIN_BRIGHTNESS = 50;
    /** A document covering less of the view is too far away. */
    private static final double MIN_VIEW_SHARE = 0.25;
    /** Opposite sides shorter than this share of each other show a tilted camera. */
    private static final double MIN_SIDE_RATIO = 0.8;
    /** A corner moving more than this share of the frame's diagonal means the document moves. */
    private static final double MAX_MOVE = 0.03;
    /** How long the document holds still before the automatic capture. */
    private static final long HOLD_MILLIS = 1000;
    /** Photos below this sharpness (variance of the Laplacian) are refused. */
    private static final double MIN_SHARPNESS = 10;

    @Implementation
    protected static void initialize() {
        // The scan session lives in ScanSession; the app's frames need OpenCV's natives.
        OpenCvLoader.ensureLoaded();
    }

    @Implementation
    protected void setCaptureDeviceHasFlash(boolean hasFlash) {
        ScanSession.hasFlash = hasFlash;
    }

    /**
     * The focal length plays no part in finding the document here.
     */
    @Implementation
    protected void setCaptureDeviceFocalLength(double focalLength) {
    }

    @Implementation
    protected void viewLoaded() {
        ScanSession.captureRequested = false;
        forgetDocument();
    }

    @Implementation
    protected void viewAppeared() {
        ScanSession.viewVisible = true;
    }

    @Implementation
    protected void viewDisappeared() {
        ScanSession.viewVisible = false;
        forgetDocument();
    }

    @Implementation
    protected void startLiveScan() {
        ScanSession.scanning = true;
        ScanSession.captureRequested = false;
        forgetDocument();
    }

    @Implementation
    protected void stopLiveScan() {
        ScanSession.scanning = false;
    }

    @Implementation
    protected boolean acceptsNewImageForEdgeDetection() {
        return ScanSession.scanning && ScanSession.viewVisible && !ScanSession.captureRequested;
    }

    /**
     * The view size is in frame pixels; the corners go back in frame pixels too.
     */
    @Implementation
    protected void edgeDetectionForImage(Mat image, float rotationAngle, float orientation, float viewWidth,
            float viewHeight) {
        boolean dark = EdgeDetection.brightness(image) < MIN_BRIGHTNESS;
        Point[] document = EdgeDetection.findDocument(image);
        if (document == null) {
            forgetDocument();
            DSLiveScanProviderImpl.liveScanProviderShouldHideEdgeRectangle();
            showHint(dark ? darkHint() : HINT_NO_DOCUMENT);
            return;
        }
        Point[] previous = ScanSession.lastQuad;
        ScanSession.lastQuad = document;
        DSLiveScanProviderImpl.liveScanProviderShouldDrawEdgeRectangle(toViewPoints(document));

        int hint = dark ? darkHint() : problem(document, viewWidth, viewHeight);
        if (hint < 0 && previous != null && moved(previous, document, image)) {
            hint = HINT_DONT_MOVE;
        }
        if (hint >= 0) {
            ScanSession.stillSince = 0;
            showHint(hint);
            return;
        }
        DSLiveScanProviderImpl.liveScanProviderShouldResetHints();
        long now = SystemClock.uptimeMillis();
        if (ScanSession.stillSince == 0) {
            ScanSession.stillSince = now;
        } else if (CoreState.get().automaticCaptureEnabled && now - ScanSession.stillSince >= HOLD_MILLIS) {
            ScanSession.automaticCapture = true;
            DSLiveScanProviderImpl.liveScanProviderDidStartAutomaticCapture();
            requestPhoto();
        }
    }

    @Implementation
    protected void doManualCapture() {
        ScanSession.automaticCapture = false;
        requestPhoto();
    }

    /**
     * The photo is kept as taken (the crop starts from it); its document, straightened, becomes
     * the current image, or the whole photo when it shows none. A blurred photo is reported as an
     * error, and the current image is still set for a user who goes on with it.
     */
    @Implementation
    protected void processCapturedImage(Mat image) {
        Point[] document = EdgeDetection.findDocument(image);
        ScanSession.capturedImage = image;
        ScanSession.detectedQuad = document;
        ScanSession.cropPoints = null;
        ScanSession.quarterTurns = 0;
        ScanSession.setCurrentImage(document == null ? image : EdgeDetection.warp(image, document));
        boolean automatic = ScanSession.automaticCapture;
        ScanSession.automaticCapture = false;
        if (EdgeDetection.sharpness(image) < MIN_SHARPNESS) {
            DSLiveScanProviderImpl.liveScanProviderDidCapturePhotoWithError();
            return;
        }
        DSLiveScanProviderImpl.liveScanProviderDidCapturePhoto();
        if (automatic) {
            DSLiveScanProviderImpl.liveScanProviderDidFinishAutomaticCapture();
        }
    }

    /**
     * The new mode is applied to the camera through the listener.
     */
    @Implementation
    protected void setFlashMode(int flashMode) {
        ScanSession.flashMode = flashMode;
        DSLiveScanProviderImpl.liveScanProviderShouldSetFlashMode(flashMode);
    }

    /**
     * Off, on, auto, off again; always off without a flash.
     */
    @Implementation
    protected int getNextFlashMode() {
        if (!ScanSession.hasFlash) {
            return ScanSession.FLASH_OFF;
        }
        switch (ScanSession.flashMode) {
            case ScanSession.FLASH_OFF:
                return ScanSession.FLASH_ON;
            case ScanSession.FLASH_ON:
                return ScanSession.FLASH_AUTO;
            default:
                return ScanSession.FLASH_OFF;
        }
    }

    @Implementation
    protected int getFlashMode() {
        return ScanSession.flashMode;
    }

    private static void requestPhoto() {
        ScanSession.captureRequested = true;
        DSLiveScanProviderImpl.liveScanProviderShouldCapturePhoto();
    }

    private static void forgetDocument() {
        ScanSession.lastQuad = null;
        ScanSession.stillSince = 0;
    }

    private static void showHint(int code) {
        DSLiveScanProviderImpl.liveScanProviderShouldShowHintWithInfo(new int[] {code});
    }

    /**
     * Without a flash nothing helps; with the flash off it should be switched on; with it on or
     * automatic the scene is too dark even so.
     */
    private static int darkHint() {
        if (!ScanSession.hasFlash) {
            return HINT_TOO_DARK_NO_FLASH;
        }
        return ScanSession.flashMode == ScanSession.FLASH_OFF ? HINT_TOO_DARK_ENABLE_FLASH : HINT_TOO_DARK;
    }

    /**
     * What keeps the document from a good photo, or -1: too small in the view, seen at a slant,
     * or lying across a view that stands upright (or the other way round).
     */
    private static int problem(Point[] document, float viewWidth, float viewHeight) {
        if (EdgeDetection.area(document) < MIN_VIEW_SHARE * viewWidth * viewHeight) {
            return HINT_MOVE_CLOSER;
        }
        double top = EdgeDetection.distance(document[0], document[1]);
        double bottom = EdgeDetection.distance(document[3], document[2]);
        double left = EdgeDetection.distance(document[0], document[3]);
        double right = EdgeDetection.distance(document[1], document[2]);
        if (Math.min(top, bottom) < MIN_SIDE_RATIO * Math.max(top, bottom)
                || Math.min(left, right) < MIN_SIDE_RATIO * Math.max(left, right)) {
            return HINT_PERSPECTIVE;
        }
        if ((top + bottom > left + right) != (viewWidth > viewHeight)) {
            return HINT_WRONG_ORIENTATION;
        }
        return -1;
    }

    private static boolean moved(Point[] previous, Point[] document, Mat image) {
        double limit = MAX_MOVE * Math.hypot(image.cols(), image.rows());
        for (int i = 0; i < 4; i++) {
            if (EdgeDetection.distance(previous[i], document[i]) > limit) {
                return true;
            }
        }
        return false;
    }

    /** In the order the edge rectangle takes: top right, bottom left, bottom right, top left. */
    private static de.valvono.ui.objects.Point[] toViewPoints(Point[] corners) {
        int[] order = {1, 3, 2, 0};
        de.valvono.ui.objects.Point[] points = new de.valvono.ui.objects.Point[corners.length];
        for (int i = 0; i < corners.length; i++) {
            points[i] = new de.valvono.ui.objects.Point((float) corners[order[i]].x, (float) corners[order[i]].y);
        }
        return points;
    }
}
