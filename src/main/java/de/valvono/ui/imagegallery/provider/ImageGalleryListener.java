package de.valvono.ui.imagegallery.provider;

/**
 * Listen for changes of images in the image gallery
 */
public interface ImageGalleryListener {

    /**
     * Is called when image provider data has changed.
     */
    void onChanged();
}
