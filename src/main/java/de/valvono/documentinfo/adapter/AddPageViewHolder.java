/*
 * Holder for the add-page card: binding mirrors the item's enabled and focus flags onto the view.
 * Taps go to the listener's add-page callback. Long presses are not consumed.
 */
package de.valvono.documentinfo.adapter;

import android.view.View;

public class AddPageViewHolder extends BaseViewHolder {
    public AddPageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(DocumentInfoItem item) {
        boolean enabled = item.isEnabled();
        itemView.setEnabled(enabled);
        if (item.isFocusRequested()) {
            itemView.requestFocus();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        listener.onAddPageClicked();
    }
}
