/*
 * Callbacks for an upload's start, per-page progress, success and failure, each keyed by document
 * id. The provider posts failures with a delay and the other events immediately.
 */
package de.valvono.provider.document.server;

public interface UploadListener {

    enum UploadError {
        DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT
    }

    void documentProviderDidStartUploadDocument(int documentId);
    void documentProviderDidUploadDocumentSuccessfully(int documentId);
    void documentProviderDidUploadDocumentWithIdAndError(int documentId, UploadError uploadError);
    void documentProviderDidUploadPageWithId(int documentId, int pageId, int uploadedPages, int totalPages);
}
