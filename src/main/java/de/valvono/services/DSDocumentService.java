package de.valvono.services;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.valvono.DSConfigurationUtils;
import de.valvono.bitmaploader.AsyncDrawable;
import de.valvono.bitmaploader.BitmapTaskListener;
import de.valvono.bitmaploader.ImageLoaderTask;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.utils.ImageUtils;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;

/**
 * Static bridge to the native document operations.
 */
public class DSDocumentService {

    /**
     * Returns the index of the last step of the document process. Steps count from 0, so there is
     * one step more than this value.
     *
     * @return The index of the last process step.
     */
    public static native int getMaxProcessStep();

    /**
     * Sets the free remark of the current document.
     *
     * @param remark The new remark.
     */
    public static native void setRemark1ForCurrentDocument(String remark);

    /**
     * Returns the title image of the document in the given image type, at the thumbnail size set on
     * the document provider. A document without pages gives an empty Mat.
     *
     * @param imageType The ordinal of a DSPage.PageImageType, which matches its declared value.
     */
    private static native Mat titleImageForDocumentWithType(int imageType, DSDocument document);

    /**
     * Loads the title image of the document in the background and shows it in the image view. The
     * view shows the new-document background color while it loads.
     *
     * @param imageType The image type of the title image.
     * @param document The document whose title image is shown.
     * @param imageView The view to show it in.
     */
    public static void loadTitleImageAsyncForImageViewWithSize(final DSPage.PageImageType imageType, final DSDocument document, ImageView imageView) {
        // Clears the previous bitmap before the view is used for another document.
        ImageUtils.recycleImage(imageView);

        // When false, no task starts and no placeholder is set here.
        if (ImageLoaderTask.shouldLoadInto(document.getId(), imageView)) {
            // Weak reference so a pending task does not keep a discarded view alive.
            final WeakReference<ImageView> imageRef = new WeakReference<>(imageView);

            // The listener captures imageType and document, so the task uses the values of this
            // call.
            ImageLoaderTask task = new ImageLoaderTask(new BitmapTaskListener() {
                @Override
                public Bitmap loadBitmap(Integer... customData) {
                    // The ordinal is sent as the type's value, so reordering the PageImageType
                    // constants changes what the native side receives.
                    return ImageUtils.matToBitmap(titleImageForDocumentWithType(imageType.ordinal(), document));
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The view may have been collected while loading; a null bitmap leaves the
                    // background color in place.
                    if (bitmap != null && imageRef.get() != null) {
                        imageRef.get().setImageBitmap(bitmap);
                    }
                }
            }, imageRef);
            // The placeholder drawable holds the task, so a later shouldLoadInto call sees what is
            // already loading into the view.
            AsyncDrawable asyncDrawable = new AsyncDrawable(DSConfigurationUtils.newDocumentBackgroundColor(), task);
            // Set before the task starts, so the view holds the task from the first moment.
            imageView.setImageDrawable(asyncDrawable);
            // The document id identifies the task.
            task.execute(document.getId());
        }
    }
}
