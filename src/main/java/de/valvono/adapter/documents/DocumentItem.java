/*
 * Wraps one list entry, either a card made from a type alone or a document paired with the upload
 * provider that reports its progress. Most getters pass straight through to the wrapped
 * DSDocument. The send and delete permissions are kept here instead. They default to true unless
 * the five-argument constructor sets them.
 */
package de.valvono.adapter.documents;

import android.widget.ImageView;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.services.DSDocumentService;

public class DocumentItem {

  private DocumentType type;
  private boolean deletable = true;
  private boolean sendAllowed = true;
  private DocumentServerProvider uploadProvider;
  private DSDocument document;

  /**
   * Leaves document and uploadProvider null, so the document-backed getters throw on items built
   * this way.
   */
  public DocumentItem(DocumentType type) {
    this.type = type;
  }

  public DocumentItem(DSDocument document, DocumentServerProvider uploadProvider, DocumentType type) {
    this.document = document;
    this.uploadProvider = uploadProvider;
    this.type = type;
  }

  public DocumentItem(DSDocument document, DocumentServerProvider uploadProvider, DocumentType type, boolean canBeSend,
                      boolean canBeDeleted) {
    this.document = document;
    this.uploadProvider = uploadProvider;
    this.type = type;
    this.sendAllowed = canBeSend;
    this.deletable = canBeDeleted;
  }

  /**
   * In seconds; the view holder multiplies by 1000 to build a Date.
   */
  long getDateCreated() {
    return document.getDateCreated();
  }

  void loadTitleImage(DSPage.PageImageType image, ImageView imageView) {
    DSDocumentService.loadTitleImageAsyncForImageViewWithSize(image, document, imageView);
  }

  DocumentServerProvider getUploadProvider() {
    return uploadProvider;
  }

  DocumentType getType() {
    return type;
  }

  public int getDocumentId() {
    return document.getId();
  }

  int getPagesCount() {
    return document.getPagesCount();
  }

  int getDisplayProgress() {
    // Shifts the zero-based step to a one-based display value, so step 0 is shown as 1.
    return document.getProgressStep() + 1;
  }

  String getRemark() {
    return document.getRemark1();
  }

  String getStatusText() {
    return document.getStatusText();
  }

  int getUnreadCount() {
    return document.getUnreadCount();
  }

  boolean isDeletable() {
    return deletable;
  }

  boolean isEditable() {
    return document.isEditable();
  }

  boolean isInDraftState() {
    return document.isInDraftState();
  }

  boolean isInErrorState() {
    return document.isInErrorState();
  }

  boolean isInSentState() {
    return document.isInSentState();
  }

  boolean isSendable() {
    return sendAllowed;
  }

}
