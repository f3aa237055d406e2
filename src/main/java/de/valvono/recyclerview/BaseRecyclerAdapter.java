package de.valvono.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;

/**
 * Common base of the SDK's recycler adapters: it holds the drag data source and switches the
 * progress indicator of a shown row.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The source that drag gestures on this adapter's rows are reported to; null without drag.
     */
    protected ItemTouchDataSource dataSource;

    /**
     * The view this adapter is attached to, or null; it finds the holder bound to a position.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept only while attached; cleared on detach so the adapter does not hold the view after
        // it.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Shows the progress indicator of the row at the position. Rows that are not shown, and rows
     * without an indicator, are left alone.
     */
    public void showProgressIndicatorAt(int position) {
        // Nothing changes for a row that is not shown; the call is not kept for later.
        DSDocumentStateProviderListener holder = stateListenerAt(position);
        if (holder != null) {
            holder.showProgressIndicator();
        }
    }

    /**
     * Hides the progress indicator of the row at the position, like showProgressIndicatorAt.
     */
    public void hideProgressIndicatorAt(int position) {
        DSDocumentStateProviderListener holder = stateListenerAt(position);
        if (holder != null) {
            holder.hideProgressIndicator();
        }
    }

    /**
     * Returns null when the adapter is not attached or no row with a state view is bound to the
     * position.
     */
    private DSDocumentStateProviderListener stateListenerAt(int position) {
        if (recyclerView == null) {
            return null;
        }
        // Null when no laid-out row has this position, for example a row scrolled out of view.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // instanceof is false for null, so a missing holder needs no separate check.
        if (holder instanceof DSDocumentStateProviderListener) {
            return (DSDocumentStateProviderListener) holder;
        }
        return null;
    }
}
