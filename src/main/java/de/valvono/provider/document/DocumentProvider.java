/*
 * Document and page store contract. It covers looking up, creating, saving and deleting documents,
 * listing and reordering their pages, fetching PDF page bytes and sizing thumbnails, plus the
 * inherited view lifecycle hooks.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.lifecycle.ViewLifecycleListener;

public interface DocumentProvider extends ViewLifecycleListener {

    void setCurrentDocumentId(int documentId);

    DSDocument currentDocument();

    DSDocument createDocument();

    void createDocumentForFileImport();

    DSDocument[] documentList();

    DSDocument documentWithId(int documentId);

    DSPage[] pageListForDocumentWithId(int documentId);

    byte[] getPdfPageContent(int pageNumber);

    void setThumbnailSize(float width, float height);

    void movePageWithIdToTargetIndex(int pageId, int targetIndex);

    void saveDocument(DSDocument dsDocument);

    void addFilesToSelectedDocumentForFileImport();

    void cancelCurrentDocumentCreation();

    void createPage();

    void deleteDocument(DSDocument doc);

    void deletePageList(DSPage[] pageList);

    void refreshAndValidateDocumentsStatus();
}
