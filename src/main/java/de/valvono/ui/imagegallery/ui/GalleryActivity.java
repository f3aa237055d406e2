/*
 * Shows a full-screen pager of images above or below a horizontal thumbnail strip, with everything
 * configured from the ImageGalleryService singleton: background colour, an optional toolbar, image
 * names and providers, the selected index and where the strip sits. onCreate links the pager and
 * the strip in both directions. Swiping to a page highlights its thumbnail and scrolls the strip
 * to it, and tapping a thumbnail moves the pager. The selectedByClick flag, shared by the two
 * listeners, tells onPageSelected which way the change came. When the strip has finished adding
 * its thumbnails, it scrolls to the service's selected index. onDestroy clears the strip's adapter
 * and drops the view references.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import org.slf4j.Logger;

import de.valvono.ui.gallery.adapter.GalleryPagerAdapter;
import de.valvono.ui.gallery.adapter.GalleryThumbnailAdapter;
import de.valvono.ui.imagegallery.provider.ImageGalleryListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.sizing.ImageGallerySizer;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.SystemInfo;

public class GalleryActivity extends AppCompatActivity {
	private static Logger logger = DSLogUtils.getLogger(GalleryActivity.class);
	private HorizontalImageScrollView thumbnailScrollView;
	private LinearLayout thumbnailLayout;
	private RelativeLayout galleryLayout;
	private GalleryViewPager viewPager;
	/**
	 * Set by the thumbnail click listener just before it changes the page, then read and cleared
	 * in onPageSelected. A page change that comes from a tap therefore leaves the strip's scroll
	 * position alone.
	 */
	private boolean selectedByClick = false;
	private GalleryPagerAdapter imageAdapter;

	public LinearLayout getThumbnailLayout() {
		return thumbnailLayout;
	}

	public GalleryViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait, and tablets keep whatever orientation the system gives
		// them.
		if (!SystemInfo.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Sizes are computed from this activity before the layout and the adapters are created.
		ImageGallerySizer.getInstance().calculateSizes(this);
		setContentView(LayoutIds.ds_image_gallery_gallery_activity);
		// Each pager page is a fragment held by the support fragment manager.
		imageAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(ViewIds.image_gallery_viewpager);
		viewPager.setAdapter(imageAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keep the thumbnail strip in sync when the page was changed by swiping
				if (!selectedByClick) {
					// Only scrolls when the thumbnail is off screen, so the strip does not move
					// for a thumbnail the user can already see.
					if (!thumbnailScrollView.isIndexVisible(position)) {
						thumbnailScrollView.scrollToIndex(position);
					}
				}
				// Cleared on every selection, so only the first page change after a tap counts as
				// tap-driven.
				selectedByClick = false;
				thumbnailScrollView.setSelectedIndex(position);
				logger.debug("Page Selected: " + position);
			}
		});

		galleryLayout = findViewById(ViewIds.image_gallery_layout);
		// A value of zero means no colour was configured, and the layout keeps its own background.
		if (ImageGalleryService.getInstance().getGalleryBackground() != 0) {
			galleryLayout.setBackgroundColor(ImageGalleryService.getInstance().getGalleryBackground());
		}
		if (ImageGalleryService.getInstance().getToolbar() != null) {
			Toolbar toolbar = ImageGalleryService.getInstance().getToolbar();
			toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The toolbar is added to the gallery layout, so it is first detached from any parent
			// it still has, such as an earlier gallery's layout.
			if (toolbar.getParent() != null) {
				((ViewGroup) toolbar.getParent()).removeView(toolbar);
			}
			galleryLayout.addView(toolbar);
			// The toolbar becomes the action bar and its title is blanked.
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null)
				getSupportActionBar().setTitle("");
		}
		thumbnailScrollView = findViewById(ViewIds.image_gallery_gridview);
		thumbnailScrollView.setAdapter(new GalleryThumbnailAdapter(ImageGalleryService.getInstance().getLargeImageNames(), ImageGalleryService.getInstance()
				.getImageProviders(), this));
		thumbnailScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps at or past the service's image count are ignored, so the pager is never
				// asked for a page it does not have.
				if (position >= ImageGalleryService.getInstance().getImageCount()) {
					return;
				}
				selectedByClick = true;
				viewPager.setCurrentItem(position);
				thumbnailScrollView.setSelectedIndex(position);

				logger.info("Show image: " + position);
			}

		});
		thumbnailScrollView.setDidFinishLoadingListener(new ImageGalleryListener() {
			@Override
			public void onChanged() {
				// This runs only after every thumbnail has been added and the item width is known,
				// so the scroll offset for the selected index is correct.
				thumbnailScrollView.scrollToIndex(ImageGalleryService.getInstance().getSelectedImageIndex());
				thumbnailScrollView.setSelectedIndex(ImageGalleryService.getInstance().getSelectedImageIndex());
			}
		});
		thumbnailLayout = findViewById(ViewIds.image_gallery_thumbnail_layout);
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();
		// The strip is placed at the bottom of the parent, or else below the toolbar, or else at
		// the top when there is no toolbar.
		if (ImageGalleryService.getInstance().isAlignThumbnailBottom()) {
			parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			if (ImageGalleryService.getInstance().getToolbar() != null) {
				parms.addRule(RelativeLayout.BELOW, ImageGalleryService.getInstance().getToolbar().getId());
			} else {
				parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}
		thumbnailLayout.setLayoutParams(parms);
		thumbnailLayout.setBackgroundColor(ImageGalleryService.getInstance().getThumbnailBackground());
		// An out-of-range selected index leaves the pager on its first page.
		if (ImageGalleryService.getInstance().getSelectedImageIndex() < ImageGalleryService.getInstance().getImageCount()) {
			viewPager.setCurrentItem(ImageGalleryService.getInstance().getSelectedImageIndex());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown; no items are added here.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the strip's adapter and container, then the view references, once the activity is
		// gone.
		thumbnailScrollView.clearAdapter();
		thumbnailScrollView = null;
		thumbnailLayout = null;
		galleryLayout = null;
		viewPager = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
