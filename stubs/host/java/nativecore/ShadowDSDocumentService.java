// A stand-in for the native document service behind de.valvono.services.DSDocumentService: the
// number of process steps, the remark of the current document and the documents' title images.
package nativecore;

import de.valvono.domain.DSDocument;
import de.valvono.services.DSDocumentService;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on the document store in CoreState.
 */
@Implements(value = DSDocumentService.class, isInAndroidSdk = false)
public class ShadowDSDocumentService {

    /** DSPage.PageImageType.PAGE_IMAGE_ORIGINAL; the other types are thumbnails. */
    private static final int PAGE_IMAGE_ORIGINAL = 0;

    @Implementation
    protected static int getMaxProcessStep() {
        return Documents.MAIN_STEPS.length - 1;
    }

    @Implementation
    protected static void setRemark1ForCurrentDocument(String remark) {
        CoreState.get().currentDocument().remark1 = remark;
    }

    /**
     * Runs on a worker thread. The first page's image or thumbnail; empty without pages or for a
     * PDF page.
     */
    @Implementation
    protected static Mat titleImageForDocumentWithType(int imageType, DSDocument document) {
        DocumentRecord record = CoreState.get().handles.get(document.nativeObj, DocumentRecord.class);
        List<PageRecord> pages = new ArrayList<>(record.pages);
        if (pages.isEmpty() || pages.get(0).fileType != PageRecord.TYPE_IMAGE) {
            return Documents.readImage(null);
        }
        PageRecord page = pages.get(0);
        return Documents.readImage(imageType == PAGE_IMAGE_ORIGINAL ? page.file : page.thumbnail);
    }
}
