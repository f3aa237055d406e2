/*
 * Crop outcomes posted by DSCropImageProviderImpl through TaskRunner.runOnMainThread.
 */
package de.valvono.provider.cropImage;

import org.opencv.core.Mat;

public interface CropImageListener {

    void onCropCompleted(Mat croppedImage);

    void onShowCropPoints();
}
