package de.valvono.ui.imagegallery.provider;

import android.graphics.Bitmap;

/**
 * Interface for image objects that need to be interacted with in the Image Gallery.
 */
public interface ImageProvider {

    /**
     * Bitmap shown for this item in the thumbnail grid.
     */
    Bitmap ImageGalleryGetThumbnailImage();

    /**
     * Bitmap shown for this item in the fullscreen view.
     */
    Bitmap ImageGalleryGetFullscreenImage();

}
