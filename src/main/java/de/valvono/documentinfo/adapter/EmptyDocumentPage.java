/*
 * Placeholder IdentifiableItem with no backing page: its id is always 0 and it supplies no
 * thumbnail or fullscreen image.
 */
package de.valvono.documentinfo.adapter;

import android.graphics.Bitmap;

import de.valvono.domain.IdentifiableItem;

public class EmptyDocumentPage implements IdentifiableItem {

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Bitmap ImageGalleryGetThumbnailImage() {
        return null;
    }

    @Override
    public Bitmap ImageGalleryGetFullscreenImage() {
        return null;
    }
}
