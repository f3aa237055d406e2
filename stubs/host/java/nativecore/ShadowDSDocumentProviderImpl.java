// A stand-in for the native document store behind de.valvono.provider.document.DSDocumentProviderImpl:
// documents, their pages from captured images and imported files, the current document and page,
// and the document in creation.
package nativecore;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DSDocumentProviderImpl;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Every provider instance works on the one store in CoreState. createPage and the file import run
 * on the caller's worker thread and answer through DSDocumentProviderImpl's static callbacks.
 */
@Implements(value = DSDocumentProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSDocumentProviderImpl {

    @Implementation
    protected static void initialize() {
        // The store lives in CoreState; there is nothing to start.
    }

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    /**
     * Opening a document shows the user its status changes.
     */
    @Implementation
    protected void setCurrentDocumentId(int documentId) {
        CoreState state = CoreState.get();
        state.currentDocumentId = documentId;
        DocumentRecord document = state.documents.get(documentId);
        if (document != null) {
            document.unreadCount = 0;
        }
    }

    @Implementation
    protected DSDocument currentDocument() {
        CoreState state = CoreState.get();
        return Documents.wrap(state, state.currentDocument());
    }

    /**
     * The new document stays the document in creation until it is saved; the caller makes it the
     * current one.
     */
    @Implementation
    protected DSDocument createDocument() {
        CoreState state = CoreState.get();
        DocumentRecord document = Documents.newDocument(state);
        state.documents.put(document.id, document);
        state.documentInCreationId = document.id;
        return Documents.wrap(state, document);
    }

    /**
     * Drops the document in creation unless it got pages meanwhile.
     */
    @Implementation
    protected void cancelCurrentDocumentCreation() {
        CoreState state = CoreState.get();
        DocumentRecord document = state.documents.get(state.documentInCreationId);
        if (document != null && document.pages.isEmpty()) {
            Documents.delete(state, document);
        }
        state.documentInCreationId = 0;
    }

    /**
     * Newest first.
     */
    @Implementation
    protected DSDocument[] documentList() {
        CoreState state = CoreState.get();
        List<DocumentRecord> documents = new ArrayList<>(state.documents.values());
        documents.sort((left, right) -> Integer.compare(right.id, left.id));
        DSDocument[] result = new DSDocument[documents.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Documents.wrap(state, documents.get(i));
        }
        return result;
    }

    @Implementation
    protected DSDocument documentWithId(int documentId) {
        CoreState state = CoreState.get();
        return Documents.wrap(state, state.documents.get(documentId));
    }

    /**
     * In the document's page order; none for an unknown document.
     */
    @Implementation
    protected DSPage[] pageListForDocumentWithId(int documentId) {
        CoreState state = CoreState.get();
        DocumentRecord document = state.documents.get(documentId);
        List<PageRecord> pages = document == null ? new ArrayList<>() : new ArrayList<>(document.pages);
        DSPage[] result = new DSPage[pages.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Documents.wrap(state, pages.get(i));
        }
        return result;
    }

    /**
     * PdfViewerActivity passes the page id. Null for an image page.
     */
    @Implementation
    protected byte[] getPdfPageContent(int pageId) {
        PageRecord page = Documents.findPage(CoreState.get(), pageId);
        return page == null || page.fileType != PageRecord.TYPE_PDF ? null : Documents.readBytes(page.file);
    }

    /**
     * The size the thumbnails of new pages fit into.
     */
    @Implementation
    protected void setThumbnailSize(float width, float height) {
        CoreState state = CoreState.get();
        state.thumbnailWidth = width;
        state.thumbnailHeight = height;
    }

    /**
     * The target is an adapter position; the add-page card after the pages counts as the last
     * page.
     */
    @Implementation
    protected void movePageWithIdToTargetIndex(int pageId, int targetIndex) {
        PageRecord page = Documents.findPage(CoreState.get(), pageId);
        DocumentRecord document = CoreState.get().documents.get(page.documentId);
        document.pages.remove(page);
        document.pages.add(Math.min(Math.max(targetIndex, 0), document.pages.size()), page);
    }

    /**
     * The document is no longer in creation; with pages it counts as created, and each save of a
     * created document is its last update.
     */
    @Implementation
    protected void saveDocument(DSDocument dsDocument) {
        CoreState state = CoreState.get();
        DocumentRecord document = state.handles.get(dsDocument.nativeObj, DocumentRecord.class);
        if (state.documentInCreationId == document.id) {
            state.documentInCreationId = 0;
        }
        if (document.status == Documents.INITIALIZED && !document.pages.isEmpty()) {
            document.status = Documents.CREATED_NOT_SEND;
        }
        if (document.status == Documents.CREATED_NOT_SEND) {
            document.histories.get(0).dateLastUpdated = Documents.now();
        }
    }

    /**
     * Called on a worker thread. The scan session's current image becomes the last page of the
     * current document and the current page.
     */
    @Implementation
    protected void createPage() {
        CoreState state = CoreState.get();
        DocumentRecord document = state.currentDocument();
        Mat image = ScanSession.currentImage();
        if (image == null || image.empty()) {
            DSDocumentProviderImpl.addedImageToPageWithError(state.currentPageId);
            return;
        }
        PageRecord page = Documents.addImagePage(state, document, image);
        state.currentPageId = page.id;
        DSDocumentProviderImpl.addedImageToPageSuccessfully(page.id);
    }

    @Implementation
    protected DSPage currentPage() {
        CoreState state = CoreState.get();
        return Documents.wrap(state, Documents.findPage(state, state.currentPageId));
    }

    /**
     * Called on a worker thread. A new current document gets the imported files as its pages.
     */
    @Implementation
    protected void createDocumentForFileImport() {
        CoreState state = CoreState.get();
        DocumentRecord document = Documents.newDocument(state);
        if (!Documents.importFiles(state, document)) {
            DSDocumentProviderImpl.addedAllImagesToDocumentWithErrorOccured();
            return;
        }
        state.documents.put(document.id, document);
        state.currentDocumentId = document.id;
        DSDocumentProviderImpl.addedAllImagesToDocumentWithSuccess();
    }

    /**
     * Called on a worker thread. The imported files become pages of the current document.
     */
    @Implementation
    protected void addFilesToSelectedDocumentForFileImport() {
        CoreState state = CoreState.get();
        DocumentRecord document = state.currentDocument();
        if (!Documents.importFiles(state, document)) {
            DSDocumentProviderImpl.addedAllImagesToDocumentWithErrorOccured();
            return;
        }
        DSDocumentProviderImpl.addedAllImagesToDocumentWithSuccess();
    }

    @Implementation
    protected static boolean isDocumentUploadTooLargeForDocument(int documentId) {
        DocumentRecord document = CoreState.get().documents.get(documentId);
        return document != null && document.uploadRefusal == Backend.Result.TOO_LARGE;
    }

    @Implementation
    protected static boolean isDocumentUploadBlockedForDocument(int documentId) {
        DocumentRecord document = CoreState.get().documents.get(documentId);
        return document != null && document.uploadRefusal == Backend.Result.BLOCKED;
    }

    /**
     * A document waiting to be sent with no upload queued for it could not be sent.
     */
    @Implementation
    protected void refreshAndValidateDocumentsStatus() {
        CoreState state = CoreState.get();
        for (DocumentRecord document : state.documents.values()) {
            if (document.status == Documents.CREATED_SHOULD_SEND && !state.uploadQueue.contains(document.id)) {
                Documents.enterStatus(document, Documents.CONNECTION_PROBLEMS, Documents.now());
            }
        }
    }

    /**
     * Its pages and histories go with it; inbox entries about it no longer find it.
     */
    @Implementation
    protected void deleteDocument(int documentId) {
        CoreState state = CoreState.get();
        DocumentRecord document = state.documents.get(documentId);
        if (document != null) {
            Documents.delete(state, document);
        }
    }

    @Implementation
    protected void deletePageById(int pageId) {
        CoreState state = CoreState.get();
        PageRecord page = Documents.findPage(state, pageId);
        state.documents.get(page.documentId).pages.remove(page);
        Documents.deleteFiles(page);
    }
}
