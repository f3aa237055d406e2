/*
 * Callbacks from row holders, given the row's layout position where one applies.
 */
package de.valvono.documentinfo.adapter;

public interface DocumentInfoListener {
    boolean onItemLongClick(int position);

    void onAddPageClicked();

    void onItemClick(int position);

    void onDragEnablingChanged();

    void onPdfItemClick(int position);
}
