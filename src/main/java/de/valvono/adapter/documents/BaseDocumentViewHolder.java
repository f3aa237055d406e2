/*
 * Base class for the document list's view holders. Each holder carries a navigation listener that
 * subclasses call from their click handlers.
 */
package de.valvono.adapter.documents;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.ui2.NavigationListener;

public abstract class BaseDocumentViewHolder extends RecyclerView.ViewHolder {

    NavigationListener mDocumentViewHolderListener;

    BaseDocumentViewHolder(View itemView) {
        super(itemView);
    }

    public void setDocumentViewHolderListener(NavigationListener documentViewHolderListener) {
        mDocumentViewHolderListener = documentViewHolderListener;
    }

}
