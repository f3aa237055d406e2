package de.valvono.recyclerview;

import java.util.List;

/**
 * Receives the drag and dismiss gestures of a list, so the data behind it can follow them.
 */
public interface ItemTouchDataSource {

    /**
     * Called for each step while an item is dragged from one position to another. Returns the
     * list shown by the adapter, which the caller then reorders the same way.
     */
    List<?> onItemMove(int fromPosition, int toPosition);

    /**
     * Called once the dragged item is dropped, with its start and end positions.
     */
    void onItemMoved(int fromPosition, int toPosition);

    /**
     * Called when an item starts being dismissed.
     */
    void onItemDismissStarted(int position);

    /**
     * Called when an item has been dismissed.
     */
    void onItemDismissed(int position);
}
