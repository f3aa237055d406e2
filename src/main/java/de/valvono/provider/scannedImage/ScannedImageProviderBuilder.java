package de.valvono.provider.scannedImage;

/**
 * Creates scanned image providers; there are no options to set.
 */
public class ScannedImageProviderBuilder {

    /**
     * Returns an instance of ScannedImageProvider.
     *
     * @return a ScannedImageProvider
     */
    public ScannedImageProvider build() {
        // Each call makes a new instance; the image state lives on the native side.
        return new DSScannedImageProviderImpl();
    }
}
