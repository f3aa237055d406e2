/*
 * Contract that callers use to fetch the document status list, start uploads of a chosen type and
 * manage upload listeners. Because it extends ViewLifecycleListener, an implementation also
 * receives view lifecycle calls.
 */
package de.valvono.provider.document.server;

import de.valvono.domain.DSDocument;
import de.valvono.lifecycle.ViewLifecycleListener;

public interface DocumentServerProvider extends ViewLifecycleListener{

    enum UploadType {
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND(0),
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV(1);

        UploadType(int value) {}
    }

    void doFetchDocumentsStatusList();
    void doUploadDocumentWithUploadType(DSDocument document, UploadType uploadType);
    void registerUploadListener(UploadListener uploadListener);
    void unRegisterUploadListener(UploadListener uploadListener);
}
