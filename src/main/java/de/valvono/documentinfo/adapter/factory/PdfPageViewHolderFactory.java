/*
 * Creates PDF-page holders from the same cell layout as image pages; only the holder class
 * differs, which changes what a tap does. Binding casts to PdfPageViewHolder, so it must receive
 * only holders this factory created, and it binds the item before setting the listener.
 */
package de.valvono.documentinfo.adapter.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

import de.valvono.documentinfo.adapter.BaseViewHolder;
import de.valvono.documentinfo.adapter.DocumentInfoItem;
import de.valvono.documentinfo.adapter.DocumentInfoListener;
import de.valvono.documentinfo.adapter.PdfPageViewHolder;

public class PdfPageViewHolderFactory implements ViewHolderFactory {
    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.ds_cell_document_page, parent, false);
        return new PdfPageViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, DocumentInfoItem item, DocumentInfoListener listener) {
        PdfPageViewHolder pdfPageViewHolder = (PdfPageViewHolder) holder;
        pdfPageViewHolder.bind(item);
        pdfPageViewHolder.setListener(listener);
    }
}
