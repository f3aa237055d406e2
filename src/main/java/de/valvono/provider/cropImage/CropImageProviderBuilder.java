package de.valvono.provider.cropImage;

import org.opencv.core.Mat;

/**
 * Collects options for a crop provider; build always creates a new current instance.
 */
public class CropImageProviderBuilder {
    private CropImageListener listener;
    private Mat image;

    /**
     * Returns an instance of CropImageProvider created from the specified parameters of this builder.
     *
     * @return an CropImageProvider
     */
    public CropImageProvider build() {
        // Creating a provider replaces the static current instance.
        CropImageProvider instance = new DSCropImageProviderImpl();
        instance.initWithBuilder(this);
        return instance;
    }

    /**
     * Sets a custom listener of the CropImageProvider class.
     *
     * @param listener listener of the CropImageProvider
     *
     * @return this builder used for chaining
     */
    public CropImageProviderBuilder setListener(CropImageListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No setter exists here, so this stays null and initWithBuilder skips setCurrentImage.
     */
    public Mat getImage() {
        return image;
    }

    protected CropImageListener getListener() {
        return listener;
    }
}
