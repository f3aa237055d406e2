/*
 * Image-page holder whose taps report the row's layout position through the listener's item-click
 * callback.
 */
package de.valvono.documentinfo.adapter;

import android.view.View;

public class DefaultPageViewHolder extends DocumentPageViewHolder {

    public DefaultPageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        int position = getLayoutPosition();
        listener.onItemClick(position);
    }
}
