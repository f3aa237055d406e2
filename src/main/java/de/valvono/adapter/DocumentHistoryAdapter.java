/*
 * Lists the history entries of one document as status cells. The entries are copied from the
 * document once at construction, and getView builds a new StatusCellLayout for each row, marked
 * reached or unreached by its creation date. Observer registration is ignored, so the list does
 * not change after construction.
 */
package de.valvono.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.resources.LayoutIds;

import de.valvono.appstate.AppState;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.ui.StatusCellLayout;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DocumentHistoryAdapter implements ListAdapter {

    protected org.slf4j.Logger log = DSLogUtils.getLogger(DocumentHistoryAdapter.class);

    /**
     * Fixed at construction, and its histories are read only once.
     */
    private DSDocument document;
    private ArrayList<DSDocumentHistory> histories = new ArrayList<DSDocumentHistory>();

    public DocumentHistoryAdapter(DSDocument document) {
        this.document = document;
        this.loadHistories();
    }

    private void loadHistories() {
        DSDocumentHistory[] histories = document.documentHistories();

        this.histories.clear();
        Collections.addAll(this.histories, histories);
        log.debug("document histories list size is = " + this.histories.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return this.histories == null ? 0 : this.histories.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.histories == null || position < 0 || position >= this.histories.size())
            return null;
        return this.histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, since the ids are not stable.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Throws for an out-of-range position, unlike getItem, which returns null.
        DSDocumentHistory history = histories.get(position);

        // The cell is built from the context and this history entry before any layout is inflated
        // into it.
        StatusCellLayout statusCell = new StatusCellLayout(AppState.getInstance().getContext(), history);
        if (convertView == null) {
            // Inflating with statusCell as root attaches the cell layout to statusCell, and this
            // happens only when no recycled view was passed.
            convertView = AppState.getInstance().getHostActivity().getLayoutInflater().inflate(LayoutIds.ds_cell_document_status, statusCell);
        }

        // A creation date above zero counts as reached; zero or a negative date shows the entry as
        // not yet reached.
        if (history.getDateCreated() > 0) {
            statusCell.updateElementsForReachedState(history);
        } else {
            statusCell.updateElementsForUnreachedState();
        }

        statusCell.setAccessibility();

        // The newly filled cell is returned: a recycled convertView still shows its earlier state.
        return statusCell;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
