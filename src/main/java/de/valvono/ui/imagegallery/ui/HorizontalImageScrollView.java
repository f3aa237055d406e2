/*
 * A horizontal strip of thumbnails built from an Adapter. setAdapter creates a container, adds the
 * first view, waits for its first layout to learn its width, then adds the remaining views and
 * notifies the finished-loading listener. Every thumbnail is assumed to be as wide as the first
 * one, so an index and an x position convert through index * itemWidth. That conversion is used
 * for visibility checks, scrolling and mapping a tap to an index. Taps are recognised in
 * onTouchEvent by a short duration and little movement, and are reported to the item click
 * listener.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.resources.ViewIds;

import org.slf4j.Logger;

import de.valvono.ui.imagegallery.provider.ImageGalleryListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.SystemInfo;

import java.util.LinkedList;
import java.util.List;

public class HorizontalImageScrollView extends HorizontalScrollView {
	private static final Logger logger = DSLogUtils.getLogger(HorizontalImageScrollView.class);
	private LinearLayout container;
	private Adapter adapter;
	/**
	 * Zero until the first thumbnail has been laid out.
	 */
	private int itemWidth;
	/**
	 * Kept in adapter order, so a list index equals the adapter position.
	 */
	private List<View> thumbnails;
	private int loadedCount;
	private ImageGalleryListener didFinishLoadingListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private long touchDownTime = 0;
	private float touchDownX = 0;

	public HorizontalImageScrollView(final Context context) {
		super(context);
	}

	public HorizontalImageScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalImageScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	private int indexAtX(final float x) {
		logger.info("Touch position: " + x);
		// With scrollX 300, a tap at x 50 and itemWidth 100, the index is 3.
		return (int) ((getScrollX() + x) / itemWidth);
	}

	private void populate() {
		// Zero means no colour was configured.
		if (ImageGalleryService.getInstance().getGalleryBackground() != 0) {
			setBackgroundColor(ImageGalleryService.getInstance().getGalleryBackground());
		}
		setHorizontalScrollBarEnabled(false);
		thumbnails = new LinkedList<View>();
		container = new LinearLayout(getContext());
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		// The container is the scroll view's only child; a HorizontalScrollView hosts just one.
		addView(container);
		// An empty adapter adds no thumbnails, and the finished-loading listener is never called.
		if (adapter.isEmpty()) {
			return;
		}
		final View firstView = adapter.getView(0, null, container);
		container.addView(firstView);
		thumbnails.add(0, firstView);

		// The remaining thumbnails are added once the first one has been laid out and its width is known
		final ViewTreeObserver viewTreeObserver = firstView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener is removed at once, so that later layout passes do not add the
					// thumbnails again.
					firstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					itemWidth = firstView.getWidth();
					loadedCount = 0;
					// loadedCount runs from 1, so the loop adds positions 1 to count - 1. With a
					// count of 3 it adds 1 and 2, then stops when loadedCount reaches 3.
					for (int i = 0; i < adapter.getCount(); i++) {
						loadedCount++;
						if (adapter.getCount() <= loadedCount) {
							break;
						}
						final View nextView = adapter.getView(loadedCount, null, container);
						container.addView(nextView);
						thumbnails.add(nextView);
					}
					if (null != didFinishLoadingListener) {
						didFinishLoadingListener.onChanged();
					}
				}
			});
		}
	}

	private float positionOf(final int index) {
		return index * itemWidth;
	}

	public void clearAdapter() {
		// The thumbnail views themselves remain in the list.
		adapter = null;
		container = null;
	}

	public void setSelectedIndex(final int index) {
		// Indexes at or past the thumbnail count are ignored. The background view in each cell is
		// selected for the chosen index and deselected for all others.
		if ((thumbnails != null) && (thumbnails.size() > index)) {
			for (final View view : thumbnails) {
				view.findViewById(ViewIds.image_gallery_horizontalScrollView_cell_background).setSelected(false);
			}
			thumbnails.get(index).findViewById(ViewIds.image_gallery_horizontalScrollView_cell_background).setSelected(true);
		}
	}

	public boolean isIndexVisible(final int index) {
		final float xPoz = positionOf(index);
		// True when the thumbnail's left edge lies between scrollX and scrollX plus the screen
		// width. With scrollX 200 and a screen 1080 wide, an edge at 1000 is visible and one at
		// 1300 is not.
		return ((getScrollX() + SystemInfo.getScreenWidth()) >= xPoz) && (getScrollX() <= xPoz);
	}

	public void scrollToIndex(final int index) {
		logger.debug("Scroll to element with index: " + index);
		final float viewXPoz = index * itemWidth;
		float destination = viewXPoz;
		// Scrolling right puts the item at the right edge with a 5 px margin. For index 10,
		// itemWidth 120 and a screen 1080 wide: 1200 - (1080 - 120 + 5) = 235. Scrolling left puts
		// the item at the left edge.
		if (viewXPoz > getScrollX()) {
			destination = viewXPoz - (SystemInfo.getScreenWidth() - itemWidth + 5);
		}
		final float offset = destination;
		// Posted to run after any pending layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo((int) offset, 0);
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		logger.debug("HorizontalImageScrollView#onTouch");
		boolean consumed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			logger.debug("HorizontalImageScrollView#onTouch calculate start position");
			touchDownX = ev.getX();
			touchDownTime = System.currentTimeMillis();
			performClick();
			// Taking the down event is what sends the up event here.
			consumed = true;
			break;
		case MotionEvent.ACTION_UP:
			logger.debug("HorizontalImageScrollView#onTouch calculate item clicked position");
			// A short tap with little horizontal movement counts as a click on a thumbnail
			if ((null != itemClickListener) && ((System.currentTimeMillis() - touchDownTime) < 150) && (Math.abs(ev.getX() - touchDownX) < 25)) {
				final int clickedAtIndex = indexAtX(ev.getX());
				int index = clickedAtIndex;
				// A tap past the last thumbnail selects the last one, and a negative index becomes
				// 0.
				if (clickedAtIndex >= thumbnails.size()) {
					index = thumbnails.size() - 1;
				} else if (clickedAtIndex < 0) {
					index = 0;
				}
				// No AdapterView is passed, and the id is the index.
				itemClickListener.onItemClick(null, thumbnails.get(index), index, index);
				consumed = true;
			}
			break;
		}
		// The scroll view itself scrolls the strip by drag.
		return super.onTouchEvent(ev) || consumed;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setAdapter(final Adapter adapter) {
		this.adapter = adapter;
		populate();
	}

	public void setDidFinishLoadingListener(final ImageGalleryListener didFinishLoadingListener) {
		this.didFinishLoadingListener = didFinishLoadingListener;
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

}
