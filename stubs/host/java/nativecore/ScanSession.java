// A stand-in for the native core's scan session: the captured image and the image that the
// editor, the crop and createPage work on.
package nativecore;

import org.opencv.core.Mat;

/**
 * The one scan session of the process; every live-scan, crop and scanned-image provider works on
 * it.
 */
public final class ScanSession {

    private static Mat currentImage;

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
    }
}
