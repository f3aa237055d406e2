/*
 * Shared behavior of image and PDF page rows. Binding loads the page thumbnail asynchronously and
 * draws the selection state. A long press asks the listener to start selection mode, and the drag
 * callbacks pad the thumbnail while a row is being dragged. Subclasses only decide what a tap
 * does.
 */
package de.valvono.documentinfo.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSPage;
import de.valvono.recyclerview.ItemTouchViewHolder;

abstract class DocumentPageViewHolder extends BaseViewHolder implements ItemTouchViewHolder {

    private ImageView imageView;
    private ImageView selectionIcon;
    private ImageView selectionIconBackground;

    DocumentPageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(ViewIds.document_page_image_view);
        selectionIcon = itemView.findViewById(ViewIds.document_page_selection_icon);
        selectionIconBackground = itemView.findViewById(ViewIds.document_page_selection_icon_background);
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getLayoutPosition();
        return listener.onItemLongClick(position);
    }


    @Override
    public void onDragStarted() {
        // Padding is in pixels: it shrinks the thumbnail by 10 on each side while dragging, and
        // onDragEnded sets it back to 0.
        imageView.setPadding(10, 10, 10, 10);
    }

    /**
     * The backing item must be a DSPage or the cast throws.
     */
    @Override
    public void bind(DocumentInfoItem item) {
        ((DSPage) item.getDocument()).loadThumbnailAsyncForImageView(imageView);
        applySelectionState(item.isSelected());
    }

    @Override
    public void onDragEnded() {
        imageView.setPadding(0, 0, 0, 0);
        // After a drag ends, the listener is asked to recompute whether dragging stays enabled.
        listener.onDragEnablingChanged();
    }

    private void applySelectionState(boolean isSelected) {
        //Coloring the selection icon
        if (isSelected) {
            // Black at alpha 100 of 255, applied with DARKEN, dims a selected page's thumbnail.
            // The icon is raised above it at full opacity and tinted with the configured main
            // color.
            int tintColor = Color.argb(100, 0, 0, 0);
            imageView.setColorFilter(tintColor, PorterDuff.Mode.DARKEN);
            int mainColor = DSConfigurationUtils.mainColor();
            selectionIconBackground.setVisibility(View.VISIBLE);
            selectionIcon.setVisibility(View.VISIBLE);
            selectionIcon.bringToFront();
            selectionIcon.setAlpha(1f);
            selectionIcon.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        } else {
            // The icon is never hidden on deselect, only faded to half opacity.
            imageView.setColorFilter(null);
            selectionIcon.setAlpha(0.5f);
            selectionIcon.setColorFilter(null);
            selectionIconBackground.setVisibility(View.INVISIBLE);
        }
    }
}
