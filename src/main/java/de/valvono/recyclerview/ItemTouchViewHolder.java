package de.valvono.recyclerview;

/**
 * A view holder that can be dragged; it is told when its drag starts and ends.
 */
public interface ItemTouchViewHolder {

    /**
     * PageItemTouchCallback calls onDragStarted at pick-up and onDragEnded after the drop.
     */
    void onDragStarted();

    void onDragEnded();
}
