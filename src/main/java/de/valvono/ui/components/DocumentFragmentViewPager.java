/*
 * ViewPager whose swiping can be switched off. When disabled, it neither intercepts its children's
 * touches nor pages on its own touch events. A down event is always consumed and reported as a
 * click without reaching the base class. refreshPages asks the adapter to rebuild its pages.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DocumentFragmentViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public DocumentFragmentViewPager(Context context) {
        super(context);
    }

    public DocumentFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        if(swipeEnabled) {
            // The base class decides interception only while swiping is on; otherwise children
            // always get the touches.
            handled = super.onInterceptTouchEvent(event);
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Down is handled here in every case and never reaches the base onTouchEvent, whatever
        // swipeEnabled holds.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
            handled = true;
        } else {
            if(swipeEnabled) {
                handled = super.onTouchEvent(event);
            }
        }

        return handled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Defaults to true and applies from the next touch event on.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Rebuilds the pages from the adapter after it was set or changed.
     */
    public void refreshPages() {
        // Does nothing when no adapter is set.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
