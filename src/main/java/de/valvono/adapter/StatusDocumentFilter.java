/*
 * Keeps the documents whose status is initialized or created but not sent, in input order, and
 * drops all others.
 */
package de.valvono.adapter;

import de.valvono.domain.DSDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter documents by status.
 *
 */

public class StatusDocumentFilter implements DocumentFilter {

    @Override
    public List<DSDocument> filter(DSDocument[] list) {
        List<DSDocument> documents = new ArrayList<>();

        // An empty array gives an empty list, while a null array or a null entry throws a
        // NullPointerException.
        for (DSDocument doc : list) {
            int status = doc.getStatus();
            boolean isNew = (status == DSDocument.DocumentStatus.DSDocumentStatusInitialized.getValue());
            boolean isReadyForUpload = status == DSDocument.DocumentStatus.DSDocumentStatusCreatedNotSend.getValue();
            if (isNew || isReadyForUpload) {
                documents.add(doc);
            }
        }
        return documents;
    }
}
