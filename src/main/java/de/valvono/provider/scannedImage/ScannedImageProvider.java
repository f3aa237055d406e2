package de.valvono.provider.scannedImage;

import de.valvono.lifecycle.ViewLifecycleListener;

import org.opencv.core.Mat;

/**
 * The scanned image of the current capture, as the image editor shows and rotates it, backed by
 * native code.
 */
public interface ScannedImageProvider extends ViewLifecycleListener {
    Mat currentImage();
    /**
     * Angle in degrees, clockwise; the next currentImage call returns the rotated image.
     */
    void doRotateCurrentImageAboutAngle(int angle);
}
