/*
 * Image-import outcomes that DSDocumentProviderImpl relays through TaskRunner.runOnMainThread, per
 * page and per document.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSPage;

public interface DocumentListener {

    void onAddImageToPageSuccess(DSPage page);

    void onAddImageToPageError(DSPage page);

    void onAddAllImagesSuccess();

    void onAddAllImagesError();

}
