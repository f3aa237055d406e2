/*
 * Fills in gallery image sizes that were left at 0, using the screen size of the gallery activity,
 * and stores the results back into ImageGalleryService. It also holds two flags read by other
 * gallery code: sizingEnabled, and thumbnailMode, which starts true and is switched off by
 * ImageGalleryService.initialize.
 */
package de.valvono.ui.imagegallery.sizing;

import android.graphics.Point;
import android.view.Display;

import app.resources.DimenResources;

import org.slf4j.Logger;

import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

/**
 * Size logic to resize image sizes
 */
public class ImageGallerySizer {

    private static Logger log = DSLogUtils.getLogger(ImageGallerySizer.class);

    private boolean sizingEnabled = true;
    /**
     * Read by ImageGalleryService.getImageCount to choose between counting thumbnail names and
     * counting providers.
     */
    private boolean thumbnailMode = true;

    private static ImageGallerySizer instance = new ImageGallerySizer();

    private ImageGallerySizer() {
        setUp();
    }

    public static ImageGallerySizer getInstance() {
        return instance;
    }

    private void setUp() {
        // No setup needed.
    }

    /**
     * Calculates the startup sizes before the initial view layouting process
     */
    public void calculateSizes(GalleryActivity galleryActivity) {
        log.debug("Image Gallery startup calculations");

        Display display = galleryActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Thumbnail size is computed only if both width and height are 0, so a caller that sets
        // just one keeps the other at 0. The result is a square a third of the display width wide;
        // for example, a width of 1080 gives 360 by 360.
        if (ImageGalleryService.getInstance().getThumbnailWidth() == 0 && ImageGalleryService.getInstance().getThumbnailHeight() == 0) {
            ImageGalleryService.getInstance().setThumbnailWidth(width / 3);
            ImageGalleryService.getInstance().setThumbnailHeight(ImageGalleryService.getInstance().getThumbnailWidth());
            log.info("No thumbnail size is set using calculated size of: " + ImageGalleryService.getInstance().getThumbnailWidth() + "/" + ImageGalleryService.getInstance().getThumbnailHeight());
        }

        if (ImageGalleryService.getInstance().getLargeImageWidth() == 0 && ImageGalleryService.getInstance().getLargeImageHeight() == 0) {
            // The stored large height is 0 inside this branch, so the height becomes the display
            // height minus twice the margin; for example, 1920 with a 16 px margin gives 1888. The
            // width likewise loses two margins.
            ImageGalleryService.getInstance().setLargeImageHeight(
                    height - ImageGalleryService.getInstance().getLargeImageHeight() - 2 * galleryActivity.getResources().getDimensionPixelSize(DimenResources.image_gallery_large_image_margin));
            ImageGalleryService.getInstance().setLargeImageWidth(width - 2 * galleryActivity.getResources().getDimensionPixelSize(DimenResources.image_gallery_large_image_margin));
            log.info("No large image size is set using calculated size of: " + ImageGalleryService.getInstance().getLargeImageWidth() + "/" + ImageGalleryService.getInstance().getLargeImageHeight());
        }
    }

    public void setSizingEnabled(boolean sizingEnabled) {
        this.sizingEnabled = sizingEnabled;
    }

    public boolean isSizingEnabled() {
        return sizingEnabled;
    }

    public void setThumbnailMode(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
    }

    public boolean isThumbnailMode() {
        return thumbnailMode;
    }
}
