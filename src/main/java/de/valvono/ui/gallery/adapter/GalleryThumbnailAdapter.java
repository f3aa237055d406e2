/*
 * Builds the cells of a horizontal thumbnail strip from one of two sources: image URIs, which
 * Universal Image Loader loads asynchronously, or ImageProvider objects, whose thumbnail bitmap is
 * set directly. Each bind reads the cell sizes, margins and colours from the ImageGalleryService
 * singleton, so changes there take effect on the next getView call. A touch on a thumbnail fires
 * the cell's highlight background and the view's own click but does not consume the event, so the
 * enclosing strip can still react to it.
 */
package de.valvono.ui.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.GalleryImageView;

import java.util.List;

public class GalleryThumbnailAdapter extends BaseAdapter {
    private List<String> imageUris;
    private List<? extends ImageProvider> images;
    private Context context;
    private boolean useImageUris;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public GalleryThumbnailAdapter(List<String> imageUris, List<? extends ImageProvider> images, Context context) {
        this.imageUris = imageUris;
        this.images = images;
        this.context = context;
        // The mode is fixed when built: with a non-null image URI list the adapter reads
        // image URIs, otherwise providers.
        this.useImageUris = imageUris != null;
    }

    @Override
    public int getCount() {
        // In URI mode the list is non-null by construction, while in provider mode a null provider
        // list counts as empty.
        return useImageUris
                ? imageUris == null ? 0 : imageUris.size()
                : images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns a URI string or an ImageProvider, depending on the mode, without a bounds check,
        // so i must lie between 0 and getCount()-1.
        return useImageUris ? imageUris.get(i) : images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled cell skips inflation, and everything below is reapplied on each bind because
        // a reused cell still carries the previous item's state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.ds_image_gallery_horizontal_cell, null);
        }
        GalleryImageView imageView = convertView.findViewById(ViewIds.image_gallery_horizontalScrollView_cell_imageView);
        final View background = convertView.findViewById(ViewIds.image_gallery_horizontalScrollView_cell_background);
        RelativeLayout layout = convertView.findViewById(ViewIds.image_gallery_horizontalScrollView_cell_layout);

        // Horizontal margins use the thumbnail margin and vertical margins use the large-image
        // margin, so the image sits inside a box of the thumbnail size plus both margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ImageGalleryService.getInstance().getThumbnailWidth(), ImageGalleryService.getInstance().getThumbnailHeight());
        params.setMargins(context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_thumbnail_margin)
                , context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_large_image_margin)
                , context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_thumbnail_margin)
                , context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_large_image_margin));

        imageView.initLayout(ImageGalleryService.getInstance().getThumbnailWidth(), ImageGalleryService.getInstance().getThumbnailHeight());
        imageView.setLayoutParams(params);
        imageView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN clicks the highlight background and then the view itself.
                boolean touch = event.getAction() == MotionEvent.ACTION_DOWN;
                if (touch) {
                    background.callOnClick();
                    v.performClick();
                }

                // Not consumed, so the strip gets the tap and picks the thumbnail from its position
                return false;
            }
        });

        // The outer layout is the thumbnail plus one margin on each side of each axis; for
        // example, a width of 100 with a thumbnail margin of 8 gives 100 + 8*2 = 116.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ImageGalleryService.getInstance().getThumbnailWidth() + context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_thumbnail_margin) * 2
                , ImageGalleryService.getInstance().getThumbnailHeight() + context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_large_image_margin) * 2));
        // The highlight frame is the thumbnail plus the stroke on every side, centred, so it shows
        // as a border one stroke wide around the image; a 100 by 80 thumbnail with a stroke of 3
        // gives 106 by 86.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ImageGalleryService.getInstance().getThumbnailWidth() + context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_horizontal_scrollview_stroke) * 2,
                ImageGalleryService.getInstance().getThumbnailHeight() + context.getResources().getDimensionPixelOffset(DimenResources.image_gallery_horizontal_scrollview_stroke) * 2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        background.setLayoutParams(layoutParams);
        // A gallery background of 0 leaves the cell's layout-defined colours unchanged.
        if (ImageGalleryService.getInstance().getGalleryBackground() != 0) {
            imageView.setBackgroundColor(ImageGalleryService.getInstance().getGalleryBackground());
            convertView.setBackgroundColor(ImageGalleryService.getInstance().getGalleryBackground());
            background.setBackgroundColor(ImageGalleryService.getInstance().getGalleryBackground());
        }
        // The highlight is reset to unselected on every bind so a recycled cell does not keep the
        // highlight of the item it showed before.
        background.setBackground(context.getResources().getDrawable(DrawableIds.image_gallery_horizontal_highlight));
        background.setSelected(false);

        // URI mode queues the load; provider mode sets the thumbnail directly.
        if (useImageUris) {
            imageLoader.displayImage(imageUris.get(i),imageView.getImageView());
        } else {
            // The provider's thumbnail getter runs on the UI thread during binding.
            imageView.getImageView().setImageBitmap(this.images.get(i).ImageGalleryGetThumbnailImage());
        }

        return convertView;
    }
}
