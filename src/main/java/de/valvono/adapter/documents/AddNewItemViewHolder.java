/*
 * Builds the holder for the add-document card. It colours the card's label and sends any tap on
 * the whole item to the listener's onAddCardClicked.
 */
package de.valvono.adapter.documents;

import android.view.View;

import app.resources.ColorResources;
import app.resources.ViewIds;

import de.valvono.ui.components.MultiLineLabel;
import de.valvono.utils.ResourceUtils;

public class AddNewItemViewHolder extends BaseDocumentViewHolder {

    public AddNewItemViewHolder(View itemView) {
        super(itemView);

        MultiLineLabel addNewItemView = itemView.findViewById(ViewIds.add_new_item_view_text);
        addNewItemView.setTextColor(ResourceUtils.getColorValue(ColorResources.my_documents_status_color));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDocumentViewHolderListener is read when the tap happens, so it must be set
                // before the first tap.
                mDocumentViewHolderListener.onAddCardClicked();
            }
        });
    }
}
