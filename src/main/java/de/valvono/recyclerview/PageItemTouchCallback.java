package de.valvono.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lets the pages of a document be reordered by long-press drag in a grid. Only holders that are
 * ItemTouchViewHolders move or take a dropped page, so the add-page card stays where it is.
 * Pages are not swiped away.
 */
public class PageItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchDataSource dataSource;

    /**
     * Whether pages can be dragged; off until setSelected(true).
     */
    private boolean selected;

    /**
     * NO_POSITION while no page is being dragged; clearView reports a move only when this is set.
     */
    private int dragFromPosition = RecyclerView.NO_POSITION;
    /**
     * Latest target of the drag; equal to the start until the page moves.
     */
    private int dragToPosition = RecyclerView.NO_POSITION;

    public PageItemTouchCallback(ItemTouchDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Switches dragging of pages on or off.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return selected;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ItemTouchViewHolder)) {
            // No flags, so such holders are never picked up.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return target instanceof ItemTouchViewHolder;
    }

    /**
     * The data source moves the page and returns the shown list, which is reordered here the same
     * way before the adapter is told.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The shown list is reordered before notifyItemMoved, so the adapter binds the new order.
        moveItem(dataSource.onItemMove(fromPosition, toPosition), fromPosition, toPosition);
        recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        // onMove runs for each step, so a drag from 0 over 1 to 2 leaves 2 here.
        dragToPosition = toPosition;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe flags are given, so nothing is ever swiped.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            // If the position is NO_POSITION here, clearView reports no move for this drag.
            dragFromPosition = viewHolder.getAdapterPosition();
            dragToPosition = dragFromPosition;
            ((ItemTouchViewHolder) viewHolder).onDragStarted();
        }
    }

    /**
     * Called when the dragged page is dropped and its animation is over.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Also runs when the page is dropped where it started, with both positions equal.
        if (dragFromPosition != RecyclerView.NO_POSITION) {
            dataSource.onItemMoved(dragFromPosition, dragToPosition);
            dragFromPosition = RecyclerView.NO_POSITION;
            dragToPosition = RecyclerView.NO_POSITION;
        }
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onDragEnded();
        }
    }

    /**
     * Takes the item out at one position and puts it in at the other, as the page itself moves.
     */
    private static <T> void moveItem(List<T> items, int fromPosition, int toPosition) {
        // remove shifts later items first, so toPosition counts in the shorter list: [A, B, C]
        // from 0 to 2 gives [B, C, A].
        items.add(toPosition, items.remove(fromPosition));
    }
}
