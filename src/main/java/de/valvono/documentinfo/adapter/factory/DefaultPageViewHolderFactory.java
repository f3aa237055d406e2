/*
 * Creates image-page holders from the shared page-cell layout and binds them. Binding casts the
 * holder to DefaultPageViewHolder, so it must only receive holders this factory created; the
 * adapter ensures this by keying both steps on the same view type. The listener is set again on
 * every bind, so a recycled holder reports to the listener passed on its latest bind.
 */
package de.valvono.documentinfo.adapter.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

import de.valvono.documentinfo.adapter.BaseViewHolder;
import de.valvono.documentinfo.adapter.DefaultPageViewHolder;
import de.valvono.documentinfo.adapter.DocumentInfoItem;
import de.valvono.documentinfo.adapter.DocumentInfoListener;

public class DefaultPageViewHolderFactory implements ViewHolderFactory {

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.ds_cell_document_page, parent, false);
        return new DefaultPageViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, DocumentInfoItem item, DocumentInfoListener listener) {
        DefaultPageViewHolder defaultPageViewHolder = (DefaultPageViewHolder) holder;
        defaultPageViewHolder.bind(item);
        defaultPageViewHolder.setListener(listener);
    }
}
