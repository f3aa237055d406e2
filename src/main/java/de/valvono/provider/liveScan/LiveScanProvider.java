/*
 * Declares the scanning contract plus the view lifecycle callbacks inherited from
 * ViewLifecycleListener. FlashMode ties each mode to the int code used by the int-based flash
 * calls.
 */
package de.valvono.provider.liveScan;

import de.valvono.lifecycle.ViewLifecycleListener;

import org.opencv.core.Mat;

public interface LiveScanProvider extends ViewLifecycleListener {

    enum FlashMode {
        FLASH_ON(0), FLASH_OFF(1), FLASH_AUTO(2);

        private final int value;

        FlashMode(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches the three modes; a value outside 0 to 2 returns null, which nextFlashMode and
         * flashMode in DSLiveScanProviderImpl pass on.
         */
        public static FlashMode fromValue(int value) {
            for(FlashMode mode : FlashMode.values()) {
                if(value == mode.value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * In DSLiveScanProviderImpl this makes the provider the target of the static callbacks,
     * applies the builder's settings and returns the same provider.
     */
    LiveScanProvider initWithBuilder(LiveScanProviderBuilder builder);

    void startLiveScan();

    void stopLiveScan();

    void setCaptureDeviceFocalLength(double inFocalLength);

    void edgeDetectionForImage(Mat imageMat, float rotationAngle, float orientation, float orientationAngle, float zoomFactor);

    boolean acceptsNewImageForEdgeDetection();

    void doManualCapture();

    void processCapturedImage(Mat imageMat);

    void setFlashMode(FlashMode flashMode);

    FlashMode nextFlashMode();

    FlashMode flashMode();
}
