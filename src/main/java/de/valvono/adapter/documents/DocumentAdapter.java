/*
 * Feeds a RecyclerView from a list of document items. For each item it picks a holder factory,
 * keyed by the ordinal of the item's DocumentType, which creates and binds the holder. Holders
 * report taps back to this adapter, acting as their NavigationListener, with the adapter position.
 * The adapter turns that position into the DocumentItem and forwards it to the
 * DocumentAdapterListener given through setListener. The shown items live in a private list that
 * is refilled on each setDocuments call.
 */
package de.valvono.adapter.documents;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.valvono.adapter.documents.factory.AddDocumentViewHolderFactory;
import de.valvono.adapter.documents.factory.MyDocumentsViewHolderFactory;
import de.valvono.adapter.documents.factory.ViewHolderFactory;
import de.valvono.recyclerview.BaseRecyclerAdapter;
import de.valvono.ui2.NavigationListener;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends BaseRecyclerAdapter<BaseDocumentViewHolder> implements NavigationListener {

    private List<DocumentItem> items = new ArrayList<>();

    /**
     * Keyed by the same enum ordinals that getItemViewType returns. A view type without an entry
     * gets null here, and the create or bind call on it fails.
     */
    private SparseArray<ViewHolderFactory> holderFactories = new SparseArray<>();

    private DocumentAdapterListener listener;

    public DocumentAdapter(List<DocumentItem> documents) {
        registerViewTypes();
        replaceItems(documents);
    }

    /**
     * Copies the entries into the owned list, so later changes to the caller's list are not seen
     * until setDocuments is called again.
     */
    private void replaceItems(List<DocumentItem> documents) {
        items.clear();
        items.addAll(documents);
    }

    private void registerViewTypes() {
        int documentDataType = DocumentType.DEFAULT_DOCUMENT.ordinal();
        int addNewItemType = DocumentType.ADD_DOCUMENT_CARD.ordinal();

        holderFactories.put(documentDataType, new MyDocumentsViewHolderFactory());
        holderFactories.put(addNewItemType, new AddDocumentViewHolderFactory());
    }

    @Override
    public void onAddCardClicked() {
        // listener starts as null, so setListener must run before any holder reports a tap.
        listener.onAddDocumentClicked();
    }

    @Override
    public void onBindViewHolder(BaseDocumentViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Looks up the factory for the position's view type and hands it the item together with
        // this adapter.
        holderFactories.get(type).bindViewHolder(holder, items.get(position), this);
    }

    @Override
    public BaseDocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return holderFactories.get(viewType).createViewHolder(inflater, parent);
    }

    @Override
    public void onCardClicked(int position) {
        DocumentItem documentItem = items.get(position);
        listener.onDocumentClicked(documentItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDeleteClicked(int position) {
        DocumentItem documentItem = items.get(position);
        listener.onDeleteDocumentRequested(documentItem);
    }

    public void setDocuments(List<DocumentItem> items) {
        replaceItems(items);
        // A full refresh, because replacing the list gives no per-item change information.
        notifyDataSetChanged();
    }

    public void showProgressIndicators() {
        for (int i = 0; i < items.size(); i++) {
            // Runs through every position, add card included, using the base class's per-position
            // call.
            showProgressIndicatorAt(i);
        }
    }

    public void hideProgressIndicators() {
        for (int i = 0; i < items.size(); i++) {
            hideProgressIndicatorAt(i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an ADD_DOCUMENT_CARD item yields 1, its index in the enum, which selects
        // the AddDocumentViewHolderFactory registered above.
        return items.get(position).getType().ordinal();
    }

    @Override
    public void onSendClicked(int position) {
        DocumentItem documentItem = items.get(position);
        // Unlike the click and delete forwards, this one also passes the position on to the
        // listener.
        listener.onSendDocumentRequested(position, documentItem);
    }

    public void setListener(DocumentAdapterListener listener) {
        this.listener = listener;
    }
}
