/*
 * Common base for every row holder in the page list. Each holder registers itself as its view's
 * click and long-click handler, and a factory gives it its listener and item at bind time.
 */
package de.valvono.documentinfo.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

    DocumentInfoListener listener;

    BaseViewHolder(View itemView) {
        super(itemView);
        // Tagging the view with its holder lets code that holds only the view reach this holder.
        itemView.setTag(this);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void setListener(DocumentInfoListener listener) {
        this.listener = listener;
    }

    public abstract void bind(DocumentInfoItem item);
}
