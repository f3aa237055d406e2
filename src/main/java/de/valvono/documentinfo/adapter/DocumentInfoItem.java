/*
 * Mutable per-row state for the page list: the view type, the backing item, and the selection,
 * enabled and focus flags that holders read when they bind.
 */
package de.valvono.documentinfo.adapter;

import de.valvono.domain.IdentifiableItem;

public class DocumentInfoItem {
    private PageViewType type;
    private IdentifiableItem document;
    private boolean selected = false;
    /**
     * Enabled starts true and can only be cleared. Focus can only be requested, never withdrawn,
     * through this class.
     */
    private boolean enabled = true;
    private boolean focusRequested = false;

    public DocumentInfoItem(PageViewType type, IdentifiableItem document) {
        this.type = type;
        this.document = document;
    }

    public IdentifiableItem getDocument() {
        return document;
    }

    public PageViewType getType() {
        return type;
    }

    public int getId() {
        // Delegates to the backing item; an EmptyDocumentPage yields 0.
        return document.getId();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isFocusRequested() {
        return focusRequested;
    }

    public void requestFocus() {
        focusRequested = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
