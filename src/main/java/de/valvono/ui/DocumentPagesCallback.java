/*
 * Drives the contextual action bar used to select and delete pages through a DocumentInfoAdapter.
 * Creating the action mode turns on the adapter's selection overlay and inflates the delete menu,
 * and destroying it exits selection mode. The discard item opens one of two confirmation dialogs,
 * depending on whether the selection covers all pages but one. Each confirming path deletes
 * through the adapter and then finishes the mode, which leads to onDestroyActionMode.
 */
package de.valvono.ui;

import androidx.appcompat.view.ActionMode;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.documentinfo.adapter.DocumentInfoAdapter;
import de.valvono.appstate.ScanController;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

import java.util.List;

public class DocumentPagesCallback implements ActionMode.Callback {

    // Member variables
    private DocumentInfoAdapter adapter;

    /**
     * Inits a new instance of this object.
     *
     * @param adapter Used to start contextual actionbar.
     */
    public DocumentPagesCallback(DocumentInfoAdapter adapter) {
        this.adapter = adapter;
    }

    private int getLastPageIndex() {
        // Index of the last entry in the adapter's documents, e.g. 3 for 4 pages, or -1 for an
        // empty list.
        return this.adapter.getDocuments().size() - 1;
    }

    /**
     * Confirming deletes the whole document, shows the document list and clears the selection;
     * cancelling only clears the selection. Both paths finish the mode.
     */
    private void showDiscardDialog(final ActionMode mode) {
        DialogUtils.showDialog(
                ResourceUtils.getString(StringResources.document_page_alert_delete_title),
                ResourceUtils.getString(StringResources.document_page_alert_delete_message),
                null,
                null,
                ResourceUtils.getString(StringResources.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        adapter.clearSelection();
                        // Both dialog paths finish the action mode, which through onDestroyActionMode exits
                        // selection mode on the adapter.
                        mode.finish();
                    }
                },
                ResourceUtils.getString(StringResources.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        adapter.deleteDocument();
                        ScanController.getInstance().showDocumentsListed();

                        adapter.clearSelection();
                        mode.finish();
                    }
                });
    }

    /**
     * Choosing "no" does nothing, so the action mode and the selection stay as they were.
     */
    private void showDeleteSelectedDialog(final ActionMode mode) {
        String message = ResourceUtils.getString(StringResources.document_page_alert_selected_delete_message);
        DialogUtils.showDialog(
                ResourceUtils.getString(StringResources.document_page_alert_delete_title),
                message,
                null,
                null,
                ResourceUtils.getString(StringResources.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                },
                ResourceUtils.getString(StringResources.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<Integer> toRemove = adapter.getSelectedPositions();
                        // Deletes from the end of the selected positions backward, so with
                        // positions in ascending order each removal leaves the lower positions
                        // still to delete unshifted; e.g. for [1, 3], page 3 goes first, then page
                        // 1.
                        for (int idx = toRemove.size() - 1; idx >= 0; idx--) {
                            adapter.deletePage(toRemove.get(idx));
                        }

                        mode.finish();
                    }
                });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.adapter.showSelectionOverlay();

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(MenuIds.ds_document_info_cab, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;

        // Only the discard item is handled; any other item returns false and is left to the
        // framework.
        if (ViewIds.ds_document_info_cab_discard == item.getItemId()) {
            handled = true;
        }

        if (handled) {
            // When only one document page would remain, prompt user to discard whole document
            if (this.getLastPageIndex() == this.adapter.getSelectedCount()) {
                this.showDiscardDialog(mode);
            } else { // Otherwise delete the selected pages
                this.showDeleteSelectedDialog(mode);
            }
        }

        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.adapter.exitSelectionMode();
    }
}
