/*
 * A ViewPager that stops paging when a zoomed GalleryImageView is under the drag, leaving that
 * drag to the image. All other children get the default scroll check.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {
	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
		// A zoomed image consumes horizontal drags instead of the pager
		if (view instanceof GalleryImageView) {
			return ((GalleryImageView) view).isZoomed();
		} else {
			return super.canScroll(view, checkV, dx, x, y);
		}
	}
}
