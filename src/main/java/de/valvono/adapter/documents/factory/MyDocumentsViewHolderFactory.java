/*
 * Builds and fills list cells for existing documents. createViewHolder inflates the my-documents
 * card into a DocumentViewHolder; bindViewHolder then fills that holder from a DocumentItem before
 * attaching the navigation listener.
 */
package de.valvono.adapter.documents.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

import de.valvono.adapter.documents.BaseDocumentViewHolder;
import de.valvono.adapter.documents.DocumentItem;
import de.valvono.adapter.documents.DocumentViewHolder;
import de.valvono.ui2.NavigationListener;

public class MyDocumentsViewHolderFactory implements ViewHolderFactory {

    @Override
    public BaseDocumentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.ds_cell_my_documents_card, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseDocumentViewHolder holder, DocumentItem item, NavigationListener listener) {
        // The cast works only for holders this factory created. Any other BaseDocumentViewHolder
        // subtype throws ClassCastException here.
        DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
        documentViewHolder.setupUi(item);
        holder.setDocumentViewHolderListener(listener);
    }
}
