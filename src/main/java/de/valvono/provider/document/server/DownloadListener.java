/*
 * Callbacks for the outcome of fetching the document status list, with one success method and one
 * error method.
 */
package de.valvono.provider.document.server;

public interface DownloadListener {

    enum DownloadError {
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE
    }

    void onDownloadError(DownloadError error);
    void onDocumentStatusListDownloaded();
}
