/*
 * A RecyclerView subclass with no behavior of its own; each constructor passes its arguments
 * straight to RecyclerView.
 */
package de.valvono.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common base of the SDK's recycler views.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this two-argument constructor when the view is declared in XML.
     */
    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
