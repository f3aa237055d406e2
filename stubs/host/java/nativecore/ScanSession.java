// A stand-in for the native core's scan session: the captured image and the image that the
// editor, the crop and createPage work on, with the live scan's and the crop's state.
package nativecore;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * The one scan session of the process; every live-scan, crop and scanned-image provider works on
 * it.
 */
public final class ScanSession {

    /** LiveScanProvider.FlashMode values. */
    static final int FLASH_ON = 0;
    static final int FLASH_OFF = 1;
    static final int FLASH_AUTO = 2;

    private static Mat currentImage;

    // Live scan
    static boolean scanning;
    static boolean viewVisible;
    static boolean hasFlash;
    static int flashMode = FLASH_OFF;
    /** Set once a photo is asked for; no frames are taken until the scan starts again. */
    static boolean captureRequested;
    static boolean automaticCapture;
    /** The document found in the last frame, in frame pixels (TL, TR, BR, BL); null for none. */
    static Point[] lastQuad;
    /** SystemClock.uptimeMillis() since the found document holds still; 0 while it moves. */
    static long stillSince;

    // The captured photo and the crop
    /** The photo as taken, never cropped; the crop starts from it. */
    static Mat capturedImage;
    /** The document found in the photo, in its pixels (TL, TR, BR, BL); null for none. */
    static Point[] detectedQuad;
    /** The crop's corners in the photo's pixels, TL, TR, BR, BL. */
    static Point[] cropPoints;
    static float cropWidth;
    static float cropHeight;
    static int grabbedCorner = -1;
    /** Quarter turns clockwise that the editor applied to the current image. */
    static int quarterTurns;

    private ScanSession() {
    }

    /**
     * The cropped and rotated image that the editor shows and createPage stores; null before a
     * capture.
     */
    public static synchronized Mat currentImage() {
        return currentImage;
    }

    public static synchronized void setCurrentImage(Mat image) {
        currentImage = image;
    }

    static synchronized void reset() {
        currentImage = null;
        scanning = false;
        viewVisible = false;
        hasFlash = false;
        flashMode = FLASH_OFF;
        captureRequested = false;
        automaticCapture = false;
        lastQuad = null;
        stillSince = 0;
        capturedImage = null;
        detectedQuad = null;
        cropPoints = null;
        cropWidth = 0;
        cropHeight = 0;
        grabbedCorner = -1;
        quarterTurns = 0;
    }
}
