/*
 * Reduces a document array to the list of documents a filter keeps.
 */
package de.valvono.adapter;

import de.valvono.domain.DSDocument;

import java.util.List;

/**
 * Filter document list
 */

public interface DocumentFilter {

    List<DSDocument> filter(DSDocument[] list);
}
