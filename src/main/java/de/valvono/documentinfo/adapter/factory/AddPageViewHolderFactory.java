/*
 * Creates add-page card holders from their own layout and binds them. Unlike the page factories,
 * it sets the listener before calling bind and needs no cast, since it only uses BaseViewHolder
 * methods.
 */
package de.valvono.documentinfo.adapter.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

import de.valvono.documentinfo.adapter.AddPageViewHolder;
import de.valvono.documentinfo.adapter.BaseViewHolder;
import de.valvono.documentinfo.adapter.DocumentInfoItem;
import de.valvono.documentinfo.adapter.DocumentInfoListener;

public class AddPageViewHolderFactory implements ViewHolderFactory {

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = inflater.inflate(LayoutIds.ds_fragment_document_info_add_page_card_content, parent, false);
        return new AddPageViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, DocumentInfoItem item, DocumentInfoListener listener) {
        holder.setListener(listener);
        holder.bind(item);
    }
}
