package de.valvono.provider.scannedImage;

import org.opencv.core.Mat;

/**
 * Java side of the native scanned image provider. The image is the current image of the scan
 * session, which the native side keeps; this class holds no state of its own.
 */
public class DSScannedImageProviderImpl implements ScannedImageProvider {

    /**
     * Not public, so apart from subclasses, code outside this package gets instances from
     * ScannedImageProviderBuilder.
     */
    protected DSScannedImageProviderImpl() {}

    /**
     * Returns the current image: the cropped capture with all rotations applied so far.
     */
    @Override
    public native Mat currentImage();

    /**
     * Rotates the current image clockwise by the angle in degrees; the editor passes 90.
     */
    @Override
    public native void doRotateCurrentImageAboutAngle(int angle);

    /**
     * The view lifecycle calls go straight to the native side.
     */
    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();
}
