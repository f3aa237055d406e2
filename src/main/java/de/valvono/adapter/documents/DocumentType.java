/*
 * Card kinds in the document list; their ordinals serve as RecyclerView view-type keys.
 */
package de.valvono.adapter.documents;

public enum DocumentType {
  DEFAULT_DOCUMENT, ADD_DOCUMENT_CARD
}
