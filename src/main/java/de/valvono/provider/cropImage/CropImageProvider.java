/*
 * Crop-editing contract around an OpenCV Mat. Touch began, moved and ended calls feed pointer
 * coordinates, currentPoints reads back the corner points, and doCropCapturedImage starts the
 * crop.
 */
package de.valvono.provider.cropImage;

import de.valvono.lifecycle.ViewLifecycleListener;
import de.valvono.ui.objects.Point;

import org.opencv.core.Mat;

public interface CropImageProvider extends ViewLifecycleListener {
    CropImageProvider initWithBuilder(CropImageProviderBuilder builder);
    void doCropCapturedImage();
    Point[] currentPoints();
    Mat capturedImage();
    void setCropSize(float width, float height);
    void undoCropSelection();
    boolean doHandleTouchesBegan(float currentPointX, float currentPointY);
    void doHandleTouchesMoved(float currentPointX, float currentPointY);
    void doHandleTouchesEnded();
}
