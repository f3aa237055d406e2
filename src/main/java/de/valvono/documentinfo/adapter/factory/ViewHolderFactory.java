/*
 * One implementation per row kind: createViewHolder inflates a row and wraps it in a holder, and
 * bindViewHolder fills that holder with an item and a listener.
 */
package de.valvono.documentinfo.adapter.factory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.valvono.documentinfo.adapter.BaseViewHolder;
import de.valvono.documentinfo.adapter.DocumentInfoItem;
import de.valvono.documentinfo.adapter.DocumentInfoListener;

public interface ViewHolderFactory {
    BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(BaseViewHolder holder, DocumentInfoItem item, DocumentInfoListener listener);
}
