/*
 * Adapts the document's page rows for a RecyclerView and handles their touches and selection. Each
 * row's PageViewType ordinal serves as both the view type and the key into a factory table, so a
 * row is always created and bound by the same factory. The adapter is the listener passed to all
 * holders and is also its own item-touch data source. Page moves and deletions are forwarded to
 * the DocumentProvider taken from the activity-scoped ViewStateViewModel. A non-null action mode
 * marks selection mode: a long press starts it, taps then add or remove rows, and
 * exitSelectionMode tears it down.
 */
package de.valvono.documentinfo.adapter;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.resources.StringResources;

import de.valvono.documentinfo.adapter.factory.AddPageViewHolderFactory;
import de.valvono.documentinfo.adapter.factory.DefaultPageViewHolderFactory;
import de.valvono.documentinfo.adapter.factory.PdfPageViewHolderFactory;
import de.valvono.documentinfo.adapter.factory.ViewHolderFactory;
import de.valvono.domain.DSPage;
import de.valvono.domain.IdentifiableItem;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.recyclerview.BaseRecyclerAdapter;
import de.valvono.recyclerview.ItemTouchDataSource;
import de.valvono.ui.DocumentEditState;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.DocumentPagesCallback;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.appstate.AppState;
import de.valvono.viewmodel.ViewStateViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentInfoAdapter extends BaseRecyclerAdapter<BaseViewHolder> implements ItemTouchDataSource, DocumentInfoListener {

    protected final static org.slf4j.Logger LOG = DSLogUtils.getLogger(DocumentInfoAdapter.class);
    /**
     * The adapter's own copy of the rows; indexes into this list are the positions used by every
     * method below.
     */
    private List<DocumentInfoItem> items = new ArrayList<>();
    @Nullable
    private androidx.appcompat.view.ActionMode actionMode;
    private DocumentInfoFragment fragment;
    private ViewStateViewModel viewModel;
    private DocumentProvider documentProvider;
    /**
     * Keyed by PageViewType ordinal, which is also the RecyclerView view type. A type with no
     * entry here makes SparseArray.get return null, and creating or binding that row then fails.
     */
    private SparseArray<ViewHolderFactory> factories = new SparseArray<>();

    public DocumentInfoAdapter(final DocumentInfoFragment fragment, List<DocumentInfoItem> items) {
        registerViewTypeFactories();
        // The view model is scoped to the fragment's activity; requireNonNull throws if the
        // fragment is not attached.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(fragment.getActivity())).get(ViewStateViewModel.class);
        // Registers this adapter as the item-touch data source field inherited from the base
        // adapter.
        dataSource = this;
        documentProvider = viewModel.viewState.getDocumentProvider();
        this.fragment = fragment;
        // The given rows are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the display.
        this.items.addAll(items);
    }

    private void registerViewTypeFactories() {
        factories.put(PageViewType.DEFAULT_PAGE.ordinal(), new DefaultPageViewHolderFactory());
        factories.put(PageViewType.PDF_PAGE.ordinal(), new PdfPageViewHolderFactory());
        factories.put(PageViewType.ADD_PAGE_CARD.ordinal(), new AddPageViewHolderFactory());
    }

    private void clearActionMode() {
        actionMode = null;
    }

    private void startActionMode(int position) {
        // The action mode runs on the host activity from AppState. The toggle that follows selects
        // the long-pressed row and sets the first title.
        actionMode = AppState.getInstance().getHostActivity().startSupportActionMode(new DocumentPagesCallback(this));
        toggleItemSelection(position);
    }

    /**
     * Flips one row's selection and rebinds it, then either titles the action mode with the new
     * count or finishes it when nothing is left selected. Example: with rows 1 and 3 selected,
     * toggling row 3 leaves a count of 1 and the title shows 1; toggling row 1 next drops the
     * count to 0 and the mode finishes. actionMode must be set before this runs.
     */
    @SuppressLint("StringFormatInvalid")
    private void toggleItemSelection(int position) {
        DocumentInfoItem item = items.get(position);
        boolean selected = !item.isSelected();
        item.setSelected(selected);
        notifyItemChanged(position);
        int selectedCount = getSelectedCount();
        if (selectedCount > 0) {
            String title = AppState.getInstance().getHostActivity().getString(StringResources.cab_selected_count, selectedCount);
            actionMode.setTitle(title);
        } else {
            actionMode.finish();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DocumentInfoItem item = items.get(position);
        int ordinal = item.getType().ordinal();
        // The item's type ordinal picks the same factory that created this holder in
        // onCreateViewHolder, so that factory's cast of the holder matches.
        factories.get(ordinal).bindViewHolder(holder, item, this);
    }

    /**
     * Replaces the rows in place; no change notification is sent from here.
     */
    public void setItems(List<DocumentInfoItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Selection mode starts only when none is active and the current document is neither sent
        // nor in an error state. Returning true consumes the long press; false leaves it
        // unhandled.
        if (actionMode == null && !documentProvider.currentDocument().isInSentState() && !documentProvider.currentDocument().isInErrorState()) {
            startActionMode(position);
            return true;
        }
        return false;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the ordinal returned by getItemViewType.
        return factories.get(viewType).createViewHolder(inflater, parent);
    }

    @Override
    public List<?> onItemMove(int fromPosition, int toPosition) {
        LOG.debug("willMoveItemFromDatasource from " + fromPosition + "to" + toPosition);
        // Out-of-range positions are ignored. The move is forwarded to the provider by page id
        // rather than by index, and the local list is returned without being reordered here.
        if (items != null && items.size() > toPosition && items.size() > fromPosition) {
            DocumentInfoItem itemAtFromPosition = items.get(fromPosition);
            int id = itemAtFromPosition.getId();
            documentProvider.movePageWithIdToTargetIndex(id, toPosition);
        }
        return items;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        LOG.debug("didMoveItemFromDatasource from " + fromPosition + "to" + toPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemDismissStarted(int position) {
        LOG.debug("willDismissItemFromDatasource from position: " + position);
    }

    @Override
    public void onItemDismissed(int position) {
        LOG.debug("didDismissItemFromDatasource from position: " + position);
        // Only the local row is removed; the provider is not told about the dismissal here.
        items.remove(position);
    }

    public void deleteDocument() {
        // Deletes the provider's whole current document, not individual pages.
        documentProvider.deleteDocument(documentProvider.currentDocument());
    }

    /**
     * Returns a new list holding each row's backing item in display order, including any non-page
     * row.
     */
    public List<IdentifiableItem> getDocuments() {
        List<IdentifiableItem> items = new ArrayList<>();
        for (DocumentInfoItem item : this.items) {
            items.add(item.getDocument());
        }
        return items;
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        for (DocumentInfoItem item : items) {
            if (item.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    /**
     * Indexes of the selected rows, in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedPositions.add(i);
            }
        }
        return selectedPositions;
    }

    /**
     * Ends selection mode in this order: drop the action mode reference, have the fragment
     * recompute drag enabling, deselect and rebind all rows, restore the fragment's elements, and
     * remove its selection overlay.
     */
    public void exitSelectionMode() {
        clearActionMode();
        fragment.recalculateDragEnabling();
        clearSelection();
        fragment.resetElementsAfterActionMode();
        fragment.removeSelectionOverlayFromItems();
    }

    public void clearSelection() {
        for (DocumentInfoItem item : items) {
            item.setSelected(false);
        }
        // Rebinding every row lets each holder redraw itself in the deselected state.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void showSelectionOverlay() {
        fragment.addSelectionOverlayToItems();
        fragment.setupElementsForActionMode();
    }

    public void deletePage(int adapterPosition) {
        // The row's item is cast to DSPage for the provider call, so the row must hold a page or
        // the cast throws. The row leaves the local list before the provider deletes the page and
        // the view is told about the removal at the same position.
        DSPage[] pagesToDelete = new DSPage[]{(DSPage) items.get(adapterPosition).getDocument()};
        items.remove(adapterPosition);
        documentProvider.deletePageList(pagesToDelete);
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public void onAddPageClicked() {
        // Hides the soft keyboard first, then validates the account on the shared edit state
        // before requesting a new page.
        ImageUtils.hideKeyboardFromView(fragment.getView(), fragment.getActivity());
        DocumentEditState state = viewModel.viewState;
        state.validateAccount();
        state.requestAddPage();
    }

    @Override
    public void onItemClick(int position) {
        // Outside selection mode, a tap opens the image gallery at that position; inside it, the
        // tap toggles that row's selection.
        if (actionMode == null) {
            fragment.initializeAndStartImageGallery(position);
        } else {
            toggleItemSelection(position);
        }
    }

    @Override
    public void onDragEnablingChanged() {
        fragment.recalculateDragEnabling();
    }

    @Override
    public void onPdfItemClick(int position) {
        // Same split as onItemClick, except that a tap outside selection mode opens the PDF
        // activity.
        if (actionMode == null) {
            fragment.initializeAndStartPDFActivity(position);
        } else {
            toggleItemSelection(position);
        }
    }
}
