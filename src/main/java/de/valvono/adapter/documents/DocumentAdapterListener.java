/*
 * Callbacks the adapter raises after it has turned a holder's position into the DocumentItem shown
 * there.
 */
package de.valvono.adapter.documents;

public interface DocumentAdapterListener {

  void onAddDocumentClicked();

  void onDocumentClicked(DocumentItem selectedItem);

  void onDeleteDocumentRequested(DocumentItem documentItem);

  void onSendDocumentRequested(int position, DocumentItem documentItem);

}
