/*
 * Each constant copies one layout id from the generated R class under the same name. The id only
 * names a layout file; inflating it, as MainActivity does with a LayoutInflater, builds the views.
 * The ds_, fragment_ and smartinfo_ layouts all come from the one R class.
 */
package app.resources;

import com.ibm.de.ish.app.barmenia.prod.R;

/**
 * Layout ids, taken from the generated R class.
 */
public final class LayoutIds {

    /**
     * Renaming or deleting a layout file removes its R field, so the matching line here must
     * change with it or the class no longer compiles.
     */
    public static final int ds_activity_main = R.layout.ds_activity_main;
    public static final int ds_cell_add_document_card = R.layout.ds_cell_add_document_card;
    public static final int ds_cell_document_page = R.layout.ds_cell_document_page;
    public static final int ds_cell_document_status = R.layout.ds_cell_document_status;
    public static final int ds_cell_my_documents_card = R.layout.ds_cell_my_documents_card;
    public static final int ds_cell_selection_control = R.layout.ds_cell_selection_control;
    public static final int ds_fragment_contracts = R.layout.ds_fragment_contracts;
    public static final int ds_fragment_crop = R.layout.ds_fragment_crop;
    public static final int ds_fragment_dialog_spinner = R.layout.ds_fragment_dialog_spinner;
    public static final int ds_fragment_document_info = R.layout.ds_fragment_document_info;
    public static final int ds_fragment_document_info_add_page_card_content = R.layout.ds_fragment_document_info_add_page_card_content;
    public static final int ds_fragment_document_status = R.layout.ds_fragment_document_status;
    public static final int ds_fragment_image_edit = R.layout.ds_fragment_image_edit;
    public static final int ds_fragment_live_scan = R.layout.ds_fragment_live_scan;
    public static final int ds_fragment_live_scan_hint_container = R.layout.ds_fragment_live_scan_hint_container;
    public static final int ds_fragment_my_documents = R.layout.ds_fragment_my_documents;
    public static final int ds_image_gallery_gallery_activity = R.layout.ds_image_gallery_gallery_activity;
    public static final int ds_image_gallery_horizontal_cell = R.layout.ds_image_gallery_horizontal_cell;
    public static final int ds_image_gallery_image_fragment = R.layout.ds_image_gallery_image_fragment;
    public static final int ds_status_cell_layout = R.layout.ds_status_cell_layout;
    public static final int fragment_pdf_viewer = R.layout.fragment_pdf_viewer;
    public static final int fragment_web_view = R.layout.fragment_web_view;
    /**
     * The two smartinfo layouts share one id space with the ds_ layouts, so their ids never
     * collide with those above.
     */
    public static final int smartinfo_fragment_inbox_entry = R.layout.smartinfo_fragment_inbox_entry;
    public static final int smartinfo_fragment_inbox_entry_list = R.layout.smartinfo_fragment_inbox_entry_list;
}
