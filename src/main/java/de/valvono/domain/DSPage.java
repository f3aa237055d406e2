/*
 * Java handle to a native document page that is either an image or a PDF, turned into Android
 * bitmaps for list cells and the image gallery. Image pages convert native Mats to bitmaps, and
 * PDF pages use bundled icon or placeholder drawables instead. loadThumbnailAsyncForImageView puts
 * a colored AsyncDrawable into the view, and an ImageLoaderTask later fills in the thumbnail.
 * Pages compare and hash by their native id.
 */
package de.valvono.domain;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import app.resources.DrawableIds;

import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.bitmaploader.AsyncDrawable;
import de.valvono.bitmaploader.BitmapTaskListener;
import de.valvono.bitmaploader.ImageLoaderTask;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

public class DSPage implements IdentifiableItem {

    public final long nativeObj;

    public DSPage() {
        nativeObj = createNativeObj();
    }

    public DSPage(long nativeObj) {
        if (nativeObj == 0L) {
            throw new UnsupportedOperationException("Native object " + DSPage.class.getName() + " address is NULL");
        }
        this.nativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }

    @Override
    public native int getId();

    private native int getFileType();

    public native int getSortOrder();

    public native byte[] getPdfFileContent();

    public native String getThumbnailImagePath();

    public native String getImagePath();

    public native String getOriginalCapturedImagePath();

    public native Mat getThumbnail();

    public native Mat getImage();

    private native long createNativeObj();

    private native void deleteNativeObj();

    public enum PageType {
        PAGE_TYPE_IMAGE(0),
        PAGE_TYPE_PDF(1);

        /**
         * The static block fills this map once from every constant, so fromValue is a single
         * lookup that returns null for an unknown int.
         */
        private static Map<Integer, PageType> typesByValue = new HashMap<>();

        static {
            for (PageType type : PageType.values()) {
                typesByValue.put(type.getValue(), type);
            }
        }

        private final int value;

        PageType(int value) {
            this.value = value;
        }

        public static PageType fromValue(int value) {
            return typesByValue.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    public enum PageImageType {
        PAGE_IMAGE_ORIGINAL(0),
        PAGE_IMAGE_THUMB_LARGE(1),
        PAGE_IMAGE_THUMB_SMALL(2),
        PAGE_IMAGE_THUMB_TABLE(3);

        PageImageType(int value) {}
    }

    /**
     * Returns null when the native file type is neither 0 nor 1.
     */
    public PageType getPageType() {
        return PageType.fromValue(getFileType());
    }

    /**
     * Any page that is not PAGE_TYPE_IMAGE, including one whose type is null, gets the PDF icon
     * instead of a converted thumbnail.
     */
    public Bitmap getThumbnailBitmap() {
        if (getPageType() == PageType.PAGE_TYPE_IMAGE) {
            return ImageUtils.matToBitmap(getThumbnail());
        } else {
            return getPdfIcon();
        }
    }

    /**
     * The result is always a 300 by 300 ARGB_8888 bitmap, with the drawable stretched over the
     * full canvas whatever its intrinsic size.
     */
    private Bitmap getBitmapFromVectorDrawable(VectorDrawableCompat drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        width = 300;
        height = 300;


        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return mutableBitmap;
    }

    private Bitmap getPdfIcon() {
        Bitmap bitmap = ResourceUtils.decodeBitmap(DrawableIds.ic_document_pdf);
        bitmap = ResourceUtils.decodeBitmap(DrawableIds.ic_document_pdf);

        return bitmap;
    }

    private Bitmap getPdfIconLarge() {
        AppContextUtils.getAppContext();
        Bitmap bitmap = ResourceUtils.decodeBitmap(DrawableIds.ic_document_pdf);
        return bitmap;
    }

    /**
     * The view's previous image is handled first. A load starts only when
     * ImageLoaderTask.shouldLoadInto returns true for this page id and view.
     */
    public void loadThumbnailAsyncForImageView(final ImageView imageView) {
        ImageUtils.recycleImage(imageView);

        // check if we have to load the bitmap
        if (ImageLoaderTask.shouldLoadInto(getId(), imageView)) {
            // The task holds the view only weakly, so a pending load does not keep a discarded
            // view alive. onBitmapLoaded skips the update once the view has been collected.
            final WeakReference<ImageView> imageRef = new WeakReference<>(imageView);

            // init ImageLoaderTask and start it
            ImageLoaderTask task = new ImageLoaderTask(new BitmapTaskListener() {
                @Override
                public Bitmap loadBitmap(Integer... customData) {
                    // The task calls this, not this method, so the native read and Mat conversion
                    // wait until the task runs.
                    return getThumbnailBitmap();
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                    if (bitmap != null && imageRef != null && imageRef.get() != null) {
                        imageRef.get().setImageBitmap(bitmap);
                    }
                }
            }, imageRef);
            // The AsyncDrawable shows the background color right away and holds this task. It is
            // installed before execute so the view has it before any result arrives.
            AsyncDrawable asyncDrawable = new AsyncDrawable(DSConfigurationUtils.newDocumentBackgroundColor(), task);
            imageView.setImageDrawable(asyncDrawable);
            // The page id goes in as the task's custom data; loadBitmap above ignores it and reads
            // this page directly.
            task.execute(getId());
        }
    }

    /**
     * These methods are here for the image gallery
     */
    @Override
    public Bitmap ImageGalleryGetFullscreenImage() {
        if (getPageType() == PageType.PAGE_TYPE_IMAGE) {
            return ImageUtils.matToBitmap(getImage());
        } else {
            return getPDFImageResized();
        }
    }

    /**
     * Picks the tablet or phone placeholder and passes screen width as both size arguments to
     * scaleBitmap. It then recycles the unscaled source and requests a GC before returning the
     * scaled copy.
     */
    private Bitmap getPDFImageResized() {
        int placeholderId;

        if (SystemInfo.isTablet())
            placeholderId = DrawableIds.pdf_placeholder_2048_2732;
        else
            placeholderId = DrawableIds.pdf_placeholder_1242_2208;

        Bitmap placeholder = ResourceUtils.decodeBitmap(placeholderId);
        Bitmap pdfScaled = ImageUtils.scaleBitmap(placeholder, SystemInfo.getScreenWidth(), SystemInfo.getScreenWidth(), true);

        placeholder.recycle();
        System.gc();
        return pdfScaled;
    }


    @Override
    public Bitmap ImageGalleryGetThumbnailImage() {
        return getThumbnailBitmap();
    }

    /**
     * Equality uses only the native id, so two wrappers of pages with the same id are equal even
     * at different addresses. hashCode returns that same id, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        boolean finalValue = false;
        if (obj instanceof DSPage) {
            if (getId() == ((DSPage) obj).getId()) {
                finalValue = true;
            }
        }
        return finalValue;
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
