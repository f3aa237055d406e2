/*
 * Java side of a document and page store whose storage, editing and permission checks are native
 * methods, with initialize() called when the class loads. initWithBuilder makes the new instance
 * the static current one, keeps or inherits a DocumentListener and may bind native state to a
 * document id. Deleting a document, a document list or a page list goes through private native
 * deletes, one id at a time. The static added* methods relay image-import outcomes to the current
 * listener through TaskRunner.runOnMainThread. The two per-page relays throw when there is no
 * instance or listener, while the two whole-document relays do nothing in that case.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.TaskRunner;

import org.opencv.core.Mat;

public class DSDocumentProviderImpl implements DocumentProvider {

    /**
     * Most recently initialized provider; every static added* relay reads it.
     */
    private static DSDocumentProviderImpl sInstance;

    private DocumentListener mListenerInterface;
    /**
     * Stays 0 unless initWithBuilder binds an explicit id.
     */
    private int _documentId;
    private boolean _useDocumentIdFromSession = false;

    protected DSDocumentProviderImpl() {
        super();
    }

    public DocumentProvider initWithBuilder(DocumentProviderBuilder builder) {

        DSDocumentProviderImpl lastInstance = sInstance;
        // Replaced before anything else, so relays go to the newest provider.
        sInstance = this;

        // There is no early return here. Without a builder or previous listener the field stays
        // null, but the id handling below still runs.
        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        } else if (lastInstance != null) {
            mListenerInterface = lastInstance.mListenerInterface;
        }

        _useDocumentIdFromSession = builder.isUseDocumentIdFromSession();
        // Example: id 7 with session off stores 7 and initializes native state with it. Id 0, a
        // negative id, or session on leaves _documentId at 0 and skips the native call.
        if (builder.getDocumentId() > 0 && !_useDocumentIdFromSession) {
            _documentId = builder.getDocumentId();
            initWithCurrentDocumentId(_documentId);
        }
        return this;
    }

    /**
     * NATIVE METHODS
     */

    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void setCurrentDocumentId(int documentId);

    public native void writeDocument(DSDocument doc);

    @Override
    public native DSDocument currentDocument();

    @Override
    public native DSDocument createDocument();

    @Override
    public native void createDocumentForFileImport();

    @Override
    public native DSDocument[] documentList();

    @Override
    public native DSDocument documentWithId(int documentId);

    public native void moveDocumentToTargetIndex(int documentId, long targetIndex);

    @Override
    public native DSPage[] pageListForDocumentWithId(int documentId);

    @Override
    public native byte[] getPdfPageContent(int pageNumber);

    @Override
    public native void setThumbnailSize(float width, float height);

    public native void setTableThumbnailSize(float width, float height);

    @Override
    public native void movePageWithIdToTargetIndex(int pageId, int targetIndex);

    @Override
    public native void saveDocument(DSDocument dsDocument);

    public native void startEditingForDocument(int documentId);

    public native void savePage(DSPage page);

    @Override
    public native void addFilesToSelectedDocumentForFileImport();

    @Override
    public native void cancelCurrentDocumentCreation();

    @Override
    public native void createPage();

    public native void addImageToPage(Mat mat, DSPage page);

    public native DSPage currentPage();

    public static native boolean isAllowedToSaveCurrentDocument();
    public static native boolean isAllowedToUploadCurrentDocumentToWebdav();

    public static native boolean isAllowedToSendCurrentDocumentToServer();
    public static native boolean isDocumentUploadTooLargeForDocument(int documentId);
    public static native boolean isDocumentUploadBlockedForDocument(int documentId);
    public static native boolean isAllowedToSendDocumentToServer(int documentId);

    @Override
    public native void refreshAndValidateDocumentsStatus();

    public native void deleteDocumentByGlobalId(String globalId);

    private native void deleteDocument(int documentId);

    private native void deletePageById(int pageId);

    public native Mat getImageForPath(String path);

    private native void initWithCurrentDocumentId(int documentId);

    /**
     * END OF NATIVE METHODS
     */

    @Override
    public void deleteDocument(DSDocument doc) {
        // Resolves to the private native int overload, and a null document throws
        // NullPointerException.
        this.deleteDocument(doc.getId());
    }

    public void deleteDocumentList(DSDocument[] docList) {
        // Deletes in array order, with one native call per document. An empty array does nothing,
        // and a null array or element throws.
        for (DSDocument doc : docList) {
            this.deleteDocument(doc.getId());
        }
    }

    @Override
    public void deletePageList(DSPage[] pageList) {
        // Same per-item pattern for pages, using the private native page delete.
        for (DSPage page : pageList) {
            this.deletePageById(page.getId());
        }
    }

    /**
     * CALLBACKS
     */

    public static void addedImageToPageSuccessfully(final int pageId) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    // The page reported is whatever sInstance.currentPage() returns when run()
                    // executes.
                    sInstance.mListenerInterface.onAddImageToPageSuccess(sInstance.currentPage());
                }
            });
        } else {
            // Thrown on the calling thread, not posted, when no provider or listener is
            // registered.
            throw new RuntimeException("addedImageToPageSuccessfully: Fatal error in DSDocumentProviderImpl: sInstance or sInstance.mListenerInterface is null. Dont know why. See: 113976");
        }
    }

    public static void addedImageToPageWithError(final int pageId) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    // Same currentPage() lookup as the success relay.
                    sInstance.mListenerInterface.onAddImageToPageError(sInstance.currentPage());
                }
            });
        } else {
            throw new RuntimeException("addedImageToPageWithError: Fatal error in DSDocumentProviderImpl: sInstance or sInstance.mListenerInterface is null. Dont know why. See: 113976");
        }
    }

    public static void addedAllImagesToDocumentWithSuccess() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    // Without a provider or listener this relay silently does nothing.
                    sInstance.mListenerInterface.onAddAllImagesSuccess();
                }
            });
        }
    }

    public static void addedAllImagesToDocumentWithErrorOccured() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onAddAllImagesError();
                }
            });
        }
    }

    /**
     * END CALLBACKS
     */

    private static native void initialize();

    static {
        // Static initializer, so the native initialize runs once before any instance is built.
        initialize();
    }
}
