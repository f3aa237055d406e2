package de.valvono.documentinfo.adapter;

/**
 * Positions are layout positions of the clicked holder.
 */
public interface DocumentInfoListener {
    boolean onItemLongClick(int position);

    void onSelectionModeEntered();

    void onItemClick(int position);

    void onDragEnablingChanged();

    void onPdfItemClick(int position);
}
