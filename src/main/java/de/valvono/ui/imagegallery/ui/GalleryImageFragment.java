/*
 * Shows one gallery image and its description on a pager page, and toggles the gallery chrome when
 * the page is tapped. onCreateView loads either a thumbnail URI through ImageLoader, in thumbnail
 * mode, or the provider's full-screen bitmap on an AsyncTask, then fills in the description. A tap
 * fades out the thumbnail strip, toolbar and description when the strip is visible, and fades them
 * in when the strip is gone. The animating flag blocks a second toggle until the running fade
 * ends. At fade start the shared ImageGallerySizer sizing flag is flipped and both neighbouring
 * pages refresh their labels through the pager adapter, so a swipe shows the same chrome state.
 */
package de.valvono.ui.imagegallery.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.gallery.adapter.GalleryPagerAdapter;
import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.sizing.ImageGallerySizer;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ImageUtils;

public class GalleryImageFragment extends Fragment implements View.OnClickListener
{
    static {
        // The logger lookup is made only for its effect when the class loads; the returned logger
        // is not stored.
        DSLogUtils.getLogger(GalleryImageFragment.class);
    }

    private GalleryImageView imageView;
    private MultiLineLabel descriptionLabel;
    private RelativeLayout imageLayout;
    /**
     * Index into every ImageGalleryService list; it must be set before onCreateView runs.
     */
    private int position;
    /**
     * True from a fade's start until its end; while true, taps are ignored.
     */
    private boolean animating;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A missing name list or a null entry yields an empty description, and any other name is
        // trimmed, so " Sunset " becomes "Sunset".
        String description = "";
        if (ImageGalleryService.getInstance().getImageNames() != null) {
            description = ImageGalleryService.getInstance().getImageNames().get(position);
        }
        if (description != null) {
            description = description.trim();
        } else {
            description = "";
        }
        final String descriptionText = description;

        // Fade-out branch: taken only when the strip is visible and no fade is running.
        if (((GalleryActivity) getActivity()).getThumbnailLayout().getVisibility() == View.VISIBLE && !animating) {
            Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
            animationFadeOut.setDuration(1000);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Sizing is disabled before the neighbours refresh so that their
                    // updateDescription hides the labels, which matches the chrome being hidden
                    // here.
                    ImageGallerySizer.getInstance().setSizingEnabled(false);
                    animating = true;
                    // Each neighbour is refreshed only when its index lies within 0 to the image
                    // count minus 1, and only if the adapter still holds it; the adapter returns
                    // null for pages it has destroyed.
                    if (position-1>=0){
                        GalleryPagerAdapter adapter = (GalleryPagerAdapter) ((GalleryActivity) getActivity()).getViewPager().getAdapter();
                        GalleryImageFragment fragment = (GalleryImageFragment) adapter.getFragment(position - 1);
                        if (fragment != null) {
                            fragment.updateDescription();
                        }
                    }
                    if (position+1<ImageGalleryService.getInstance().getImageCount()){
                        GalleryPagerAdapter adapter = (GalleryPagerAdapter) ((GalleryActivity) getActivity()).getViewPager().getAdapter();
                        GalleryImageFragment fragment = (GalleryImageFragment) adapter.getFragment(position + 1);
                        if (fragment != null) {
                            fragment.updateDescription();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The label is hidden only if it was faded, which matches the condition used
                    // to start its animation.
                    if (ImageGalleryService.getInstance().getImageNames() != null && descriptionText != null && descriptionText.length() > 0) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    // The fragment may be detached by the time the one-second fade ends, so the
                    // activity is checked first.
                    if (getActivity() != null) {
                        ((GalleryActivity) getActivity()).getThumbnailLayout().setVisibility(View.GONE);
                    }
                    if (ImageGalleryService.getInstance().getToolbar() != null) {
                        ImageGalleryService.getInstance().getToolbar().setVisibility(View.GONE);
                    }
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // One Animation instance drives every faded view, so they share the listener and end
            // together.
            if (ImageGalleryService.getInstance().getImageNames() != null && descriptionText != null && descriptionText.length() > 0) {
                descriptionLabel.startAnimation(animationFadeOut);
            }
            ((GalleryActivity) getActivity()).getThumbnailLayout().startAnimation(animationFadeOut);
            if (ImageGalleryService.getInstance().getToolbar() != null) {
                ImageGalleryService.getInstance().getToolbar().startAnimation(animationFadeOut);
            }
        } else if (((GalleryActivity) getActivity()).getThumbnailLayout().getVisibility() == View.GONE && !animating) {
            ((GalleryActivity) getActivity()).getThumbnailLayout().setVisibility(View.VISIBLE);
            if (ImageGalleryService.getInstance().getToolbar() != null) {
                ImageGalleryService.getInstance().getToolbar().setVisibility(View.VISIBLE);
            }
            Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
            animationFadeIn.setDuration(1000);
            animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Sizing is re-enabled before the neighbours refresh so their labels can
                    // reappear when their description is non-empty.
                    ImageGallerySizer.getInstance().setSizingEnabled(true);
                    animating = true;
                    if (position-1>=0){
                        GalleryPagerAdapter adapter = (GalleryPagerAdapter) ((GalleryActivity) getActivity()).getViewPager().getAdapter();
                        GalleryImageFragment fragment = (GalleryImageFragment) adapter.getFragment(position - 1);
                        if (fragment != null) {
                            fragment.updateDescription();
                        }
                    }
                    if (position+1<ImageGalleryService.getInstance().getImageCount()){
                        GalleryPagerAdapter adapter = (GalleryPagerAdapter) ((GalleryActivity) getActivity()).getViewPager().getAdapter();
                        GalleryImageFragment fragment = (GalleryImageFragment) adapter.getFragment(position + 1);
                        if (fragment != null) {
                            fragment.updateDescription();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The label is shown only for a non-empty description, because updateDescription keeps
            // an empty label hidden.
            if (ImageGalleryService.getInstance().getImageNames() != null && descriptionText != null && descriptionText.length() > 0) {
                descriptionLabel.setVisibility(View.VISIBLE);
                descriptionLabel.startAnimation(animationFadeIn);
            }
            ((GalleryActivity) getActivity()).getThumbnailLayout().startAnimation(animationFadeIn);
            if (ImageGalleryService.getInstance().getToolbar() != null) {
                ImageGalleryService.getInstance().getToolbar().startAnimation(animationFadeIn);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(LayoutIds.ds_image_gallery_image_fragment, container, false);
        animating = false;
        imageView = rootView.findViewById(ViewIds.image_gallery_imageview);
        // The image view is given the large-image size, and full-parent layout params replace its
        // own params only when both dimensions are non-zero; setMatchParent is then applied in
        // every case.
        imageView.initLayout(ImageGalleryService.getInstance().getLargeImageWidth(), ImageGalleryService.getInstance().getLargeImageHeight());
        if (ImageGalleryService.getInstance().getLargeImageWidth() != 0 && ImageGalleryService.getInstance().getLargeImageHeight() != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
        }
        imageView.setMatchParent();

        // Thumbnail mode queues the thumbnail's load.
        if(ImageGallerySizer.getInstance().isThumbnailMode()) {
            // In thumbnail mode the thumbnail name at this position is passed to ImageLoader as
            // the image URI.
            imageLoader.displayImage(ImageGalleryService.getInstance().getThumbnailNames().get(position),imageView.getImageView());
        } else {
            // The task shows the loading state on the UI thread, fetches the bitmap in the
            // background and sets it back on the UI thread.
            FullImageLoadTask task = new FullImageLoadTask(imageView);
            ImageProvider provider = ImageGalleryService.getInstance().getImageProviders().get(position);
            task.execute(provider);
        }
        
        
        
        descriptionLabel = rootView.findViewById(ViewIds.image_gallery_imageFragment_textview);
        // Bottom alignment lifts the label above the strip by the thumbnail height plus two
        // large-image margins; for example, 120 + 10*2 = 140.
        if (ImageGalleryService.getInstance().isAlignThumbnailBottom()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descriptionLabel.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ImageGalleryService.getInstance().getThumbnailHeight() +
                    getResources().getDimensionPixelOffset(DimenResources.image_gallery_large_image_margin) * 2);
            descriptionLabel.setLayoutParams(layoutParams);
        }
        // This call must follow the label lookup because updateDescription dereferences
        // descriptionLabel.
        updateDescription();
        
        

        imageLayout = rootView.findViewById(ViewIds.image_gallery_imageFragment_layout);
        // Taps on the surrounding layout and on the image both go to onClick.
        imageLayout.setOnClickListener(this);
        imageView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the displayed bitmap when the fragment is destroyed.
        ImageUtils.recycleImage(imageView.getImageView());
        imageView = null;
    }

    /**
     * Called from onCreateView and by neighbouring fragments during a fade, so the label must
     * already exist; it shows the label only while sizing is enabled and the trimmed name is
     * non-empty.
     */
    public void updateDescription() {
        if (ImageGalleryService.getInstance().getImageNames() != null) {
            String description = ImageGalleryService.getInstance().getImageNames().get(position);
            // A page without a name shows none.
            description = description == null ? "" : description.trim();
            // The text is set even when the label ends up hidden, so a later fade-in shows the
            // current name.
            descriptionLabel.setHTMLText(description);

            if (ImageGallerySizer.getInstance().isSizingEnabled() && description.length() > 0) {
                descriptionLabel.setVisibility(View.VISIBLE);
            } else {
                descriptionLabel.setVisibility(View.GONE);
            }
        } else {
            descriptionLabel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Keeps the image view captured at creation and loads into it, even if the fragment's field is
     * later cleared.
     */
    private class FullImageLoadTask extends AsyncTask<ImageProvider, Void, Bitmap> {
        GalleryImageView imageView;
        
        public FullImageLoadTask(GalleryImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(ImageProvider... params) {
            ImageProvider provider;
            // Without a provider, null is passed on to setImage.
            if(params == null ||params.length <=0) {
                return null;
            } else {
                provider=params[0];
            }
            // The provider's full-screen getter runs on the background thread.
            return provider.ImageGalleryGetFullscreenImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImage(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView.showLoading();
        }
    }
}
