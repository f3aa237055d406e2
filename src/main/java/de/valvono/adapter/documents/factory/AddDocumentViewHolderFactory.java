/*
 * Builds the list cell that offers adding a new document. Creation inflates the add-document card
 * into an AddNewItemViewHolder, and binding attaches only the navigation listener.
 */
package de.valvono.adapter.documents.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

import de.valvono.adapter.documents.AddNewItemViewHolder;
import de.valvono.adapter.documents.BaseDocumentViewHolder;
import de.valvono.adapter.documents.DocumentItem;
import de.valvono.ui2.NavigationListener;

public class AddDocumentViewHolderFactory implements ViewHolderFactory {

    @Override
    public BaseDocumentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params; the caller adds the
        // view.
        View view = inflater.inflate(LayoutIds.ds_cell_add_document_card, parent, false);
        return new AddNewItemViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseDocumentViewHolder holder, DocumentItem item, NavigationListener listener) {
        // The item argument is not read, so every bind sets only the listener.
        holder.setDocumentViewHolderListener(listener);
    }
}
