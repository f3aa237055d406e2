// A stand-in for the native page object behind de.valvono.domain.DSPage.
package nativecore;

import de.valvono.domain.DSPage;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A page handle resolves to its PageRecord; the images are decoded from the page files as 8-bit
 * BGR Mats.
 */
@Implements(value = DSPage.class, isInAndroidSdk = false)
public class ShadowDSPage {

    @RealObject
    private DSPage realPage;

    @Implementation
    protected int getId() {
        return record().id;
    }

    /**
     * 0 for an image, 1 for a PDF.
     */
    @Implementation
    protected int getFileType() {
        return record().fileType;
    }

    /**
     * Empty for a PDF page, which shows an icon instead.
     */
    @Implementation
    protected Mat getThumbnail() {
        return Documents.readImage(record().thumbnail);
    }

    @Implementation
    protected Mat getImage() {
        PageRecord page = record();
        return Documents.readImage(page.fileType == PageRecord.TYPE_IMAGE ? page.file : null);
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realPage.nativeObj);
        }
    }

    private PageRecord record() {
        return CoreState.get().handles.get(realPage.nativeObj, PageRecord.class);
    }
}
