package de.valvono.ui;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager that dynamically calculates the number of columns based on
 * the column width specified in DP. This ensures that items maintain a consistent
 * width on different screen sizes, adapting the layout based on available space.
 */
public class AdaptiveGridLayoutManager extends GridLayoutManager {

    /**
     * Width in dp; must be positive, otherwise the span division can divide by zero.
     */
    private int itemWidth;

    private Context context;

    /**
     * Constructor
     *
     * @param context   Context
     * @param itemWidth Fixed item width in DPs
     */
    public AdaptiveGridLayoutManager(Context context, int itemWidth) {
        // Initial span count is set to 1, will be dynamically updated
        super(context, 1);
        this.itemWidth = itemWidth;
        this.context = context;
    }

    /**
     * Calculates the number of columns based on the itemWidth (in dp)
     */
    private int calculateSpanCount() {
        // Convert the fixed item width from dp to pixels
        int itemWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                itemWidth, context.getResources().getDisplayMetrics());

        // Calculate the available width for items (layout width minus horizontal padding)
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Ensure at least one column is displayed, even on small screens
        return Math.max(1, availableWidth / itemWidthInPx);
    }

    /**
     * Updates the number of columns before laying out the children based on the available width.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Dynamically calculate the span count before laying out the grid
        setSpanCount(calculateSpanCount());
        super.onLayoutChildren(recycler, state);
    }
}
