/*
 * Contract for one kind of document list cell: createViewHolder builds a holder with its view, and
 * bindViewHolder fills a holder with an item and a navigation listener.
 */
package de.valvono.adapter.documents.factory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.valvono.adapter.documents.BaseDocumentViewHolder;
import de.valvono.adapter.documents.DocumentItem;
import de.valvono.ui2.NavigationListener;

public interface ViewHolderFactory {

    BaseDocumentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(BaseDocumentViewHolder holder, DocumentItem item, NavigationListener listener);

}
