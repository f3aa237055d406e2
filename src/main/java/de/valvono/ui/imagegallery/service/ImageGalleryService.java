/*
 * Holds the image gallery's shared settings and data in one singleton, created when the class
 * loads, and launches GalleryActivity. Callers pass image providers to initialize, optionally
 * adjust sizes, colors, alignment and name lists, then call openImageGallery, which records the
 * start index and starts the activity from the current activity. Sizes left at 0 count as unset,
 * and ImageGallerySizer fills them in from the display. The thumbnail-mode flag kept in
 * ImageGallerySizer decides whether the image count comes from the thumbnail name list or from the
 * providers.
 */
package de.valvono.ui.imagegallery.service;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import app.resources.ColorResources;

import org.slf4j.Logger;

import de.valvono.AppContextUtils;
import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.ui.imagegallery.sizing.ImageGallerySizer;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionallity for the image gallery.
 */
public class ImageGalleryService {

    private static Logger log = DSLogUtils.getLogger(ImageGalleryService.class);

    /**
     * List of thumbnail image names.
     */
    private List<String> thumbnailNames;

    /**
     * List of large image names.
     */
    private List<String> largeImageNames;

    /**
     * List of image names.
     */
    private List<String> imageNames;

    /**
     * Set only by initialize; getImageCount and getImageNames read its size, and getImageProviders
     * replaces null with an empty list.
     */
    private List<? extends ImageProvider> imageProviders;

    /**
     * Background color of the gallery.
     */
    private int galleryBackground = 0;

    /**
     * Background color of thumbnail images.
     */
    private int thumbnailBackground = 0;

    /**
     * Desired image index to scroll to in the image gallery on load.
     */
    private int selectedImageIndex = 0;

    /**
     * Thumbnail width
     */
    private int thumbnailWidth;

    /**
     * Thumbnail height
     */
    private int thumbnailHeight;

    /**
     * Large image width
     */
    private int largeImageWidth;

    /**
     * Large image height
     */
    private int largeImageHeight;

    /**
     * Align thumbnail to bottom
     */
    private boolean alignThumbnailBottom = false;

    /**
     * Toolbar
     */
    private Toolbar toolbar = null;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same state.
     */
    private static ImageGalleryService instance = new ImageGalleryService();

    private ImageGalleryService() {
        log.debug("Image Gallery Service was created.");
    }

    public static ImageGalleryService getInstance() {
        return instance;
    }

    /**
     * Load the thumbnail background color from the resources.
     */
    private void loadThumbnailBackground() {
        // Requires a current activity, and the resource color overwrites whatever
        // setThumbnailBackground stored earlier.
        thumbnailBackground = AppContextUtils.getCurrentActivity().getResources().getColor(ColorResources.image_gallery_thumbnail_background);
    }

    public int getGalleryBackground() {
        return galleryBackground;
    }

    public void setLargeImageHeight(int largeImageHeight) {
        log.debug("LargeImage height is set to: " + largeImageHeight);
        this.largeImageHeight = largeImageHeight;
    }

    /**
     * Call this before setThumbnailBackground, or the custom color is lost, because this reloads
     * the color from resources. It also switches the sizer out of thumbnail mode so getImageCount
     * counts providers. The list must be non-null because its size is logged.
     */
    public void initialize(List<? extends ImageProvider> imageProviderList) {
        this.imageProviders = imageProviderList;
        ImageGallerySizer.getInstance().setThumbnailMode(false);
        loadThumbnailBackground();
        log.info("Image Gallery Service was initialized with imageProviderList of size: " + imageProviderList.size());
    }

    public void setAlignThumbnailBottom(boolean alignThumbnailBottom) {
        log.debug("set alignTumbnailBottom is set to: " + alignThumbnailBottom);
        this.alignThumbnailBottom = alignThumbnailBottom;
    }

    public List<String> getImageNames() {
        // Returns the names only if their count matches the thumbnail names or the providers. For
        // example, 4 names with 4 providers are returned, while 3 names with 4 providers and no
        // thumbnail names give null.
        if (imageNames != null && ((thumbnailNames != null && imageNames.size() == thumbnailNames.size()) || (imageProviders != null && imageProviders.size() == imageNames.size()))) {
            return imageNames;
        }
        return null;
    }

    public void setLargeImageWidth(int largeImageWidth) {
        log.debug("LargeImage width is set to: " + largeImageWidth);
        this.largeImageWidth = largeImageWidth;
    }

    public int getImageCount() {
        // After initialize, thumbnail mode is off, so this counts providers unless the mode is
        // switched back on.
        if (ImageGallerySizer.getInstance().isThumbnailMode()) {
            return thumbnailNames == null ? 0 : thumbnailNames.size();
        }
        return imageProviders == null ? 0 : imageProviders.size();
    }

    public void setThumbnailBackground(int thumbnailBackground) {
        log.debug("ThumbnailBackground color is set to: " + thumbnailBackground);
        this.thumbnailBackground = thumbnailBackground;
    }

    public List<? extends ImageProvider> getImageProviders() {
        if (imageProviders == null) {
            // Replaces a missing list with an empty one that is kept, so callers can iterate
            // without a null check.
            imageProviders = new ArrayList<>();
        }

        return imageProviders;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        log.debug("Thumbnail height is set to: " + thumbnailHeight);
        this.thumbnailHeight = thumbnailHeight;
    }

    public List<String> getThumbnailNames() {
        if (thumbnailNames == null) {
            // Returns the stored list itself, so adding to the result changes the service's
            // thumbnail names.
            thumbnailNames = new ArrayList<>();
        }
        return thumbnailNames;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        log.debug("Thumbnail width is set to: " + thumbnailWidth);
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getLargeImageHeight() {
        return largeImageHeight;
    }

    /**
     * Opens a given images by index in the image gallery.
     */
    public void openImageGallery(int selectedImageIndex) {
        log.info("Launch image gallery with selected image index: " + selectedImageIndex);
        // Stored before the launch so the gallery can read it back through getSelectedImageIndex.
        this.selectedImageIndex = selectedImageIndex;
        startGalleryActivity();
    }

    public int getLargeImageWidth() {
        return largeImageWidth;
    }

    public int getSelectedImageIndex() {
        return selectedImageIndex;
    }

    public int getThumbnailBackground() {
        return thumbnailBackground;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public List<String> getLargeImageNames() {
        // Falls back to the thumbnail names when large names are missing or their count differs.
        // For example, 5 thumbnails and 4 large names return the thumbnails. The result is null
        // only when thumbnail names are unset.
        if (largeImageNames == null || thumbnailNames == null || largeImageNames.size() != thumbnailNames.size()) {
            return thumbnailNames;
        }
        return largeImageNames;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isAlignThumbnailBottom() {
        return alignThumbnailBottom;
    }

    /**
     * Start the gallery activity
     */
    public void startGalleryActivity() {
        log.info("Launch image gallery");
        Intent intent = new Intent(AppContextUtils.getCurrentActivity(), GalleryActivity.class);
        // The new-task flag is added before starting from the current activity, which must be
        // non-null because it is fetched twice here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextUtils.getCurrentActivity().startActivity(intent);
    }
}
