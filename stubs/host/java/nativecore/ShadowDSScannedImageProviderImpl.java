// A stand-in for the native scanned image behind de.valvono.provider.scannedImage.DSScannedImageProviderImpl:
// the scan session's current image for the editor, and its quarter turns.
package nativecore;

import de.valvono.provider.scannedImage.DSScannedImageProviderImpl;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The image is the scan session's; a crop afterwards keeps the turns made so far.
 */
@Implements(value = DSScannedImageProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSScannedImageProviderImpl {

    /**
     * Empty before a capture.
     */
    @Implementation
    protected Mat currentImage() {
        OpenCvLoader.ensureLoaded();
        Mat image = ScanSession.currentImage();
        return image == null ? new Mat() : image;
    }

    /**
     * Turns the current image clockwise; the editor passes 90.
     */
    @Implementation
    protected void doRotateCurrentImageAboutAngle(int angle) {
        Mat image = ScanSession.currentImage();
        if (image == null) {
            return;
        }
        ScanSession.quarterTurns += angle / 90;
        ScanSession.setCurrentImage(EdgeDetection.turn(image, angle / 90));
    }

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }
}
