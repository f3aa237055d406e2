/*
 * ViewPager that tells a listener when its saved state has been restored. After the base class
 * applies the restored state, it calls an optional completion callback, so a caller can act only
 * once the page position is back in place.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import de.valvono.ui2.CompletionCallback;

public class ContentViewPager extends ViewPager {

    /**
     * Optional; when null, restoring state notifies nobody.
     */
    private CompletionCallback viewPagerListener;

    public ContentViewPager(Context context) {
        super(context);
    }

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompletionCallback getViewPagerListener() {
        return viewPagerListener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The base restore runs first, so the callback fires after the pager already holds its
        // restored state.
        super.onRestoreInstanceState(state);
        if (viewPagerListener != null) {
            viewPagerListener.onComplete();
        }
    }

    public void setViewPagerListener(CompletionCallback viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }
}
