/*
 * Row kinds of the page list; each constant's ordinal is used as the RecyclerView view type and as
 * the factory key.
 */
package de.valvono.documentinfo.adapter;

import de.valvono.domain.DSPage;

import java.util.HashMap;
import java.util.Map;

public enum PageViewType {
    DEFAULT_PAGE,
    PDF_PAGE,
    ADD_PAGE_CARD;

    public static PageViewType fromPageType(DSPage.PageType pageType) {
        // A new map is built on every call; any page type without an entry maps to null.
        Map<DSPage.PageType, PageViewType> map = new HashMap<>();
        map.put(DSPage.PageType.PAGE_TYPE_IMAGE, DEFAULT_PAGE);
        map.put(DSPage.PageType.PAGE_TYPE_PDF, PDF_PAGE);
        return map.get(pageType);
    }
}
