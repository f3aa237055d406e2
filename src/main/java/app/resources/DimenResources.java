/*
 * Each constant copies one dimension id from the generated R class under the same name, so callers
 * can name these sizes without importing R. The values are ids, not sizes: a caller resolves them
 * through the current resources, which gives the size for the device's screen. Renaming a
 * dimension in the resources removes the R field, and the matching line here then no longer
 * compiles.
 */
package app.resources;

import com.ibm.de.ish.app.barmenia.prod.R;

/**
 * Dimension resource ids, taken from the generated R class.
 */
public final class DimenResources {

    public static final int cpv_default_thickness = R.dimen.cpv_default_thickness;
    /**
     * Normal and tall page counter text sizes are separate ids; this class does not choose between
     * them, the caller does.
     */
    public static final int document_card_page_counter_text_size_normal = R.dimen.document_card_page_counter_text_size_normal;
    public static final int document_card_page_counter_text_size_tall = R.dimen.document_card_page_counter_text_size_tall;
    public static final int document_cell_image_height = R.dimen.document_cell_image_height;
    public static final int document_info_font_size = R.dimen.document_info_font_size;
    public static final int document_status_font_size = R.dimen.document_status_font_size;
    public static final int document_status_sub_font_size = R.dimen.document_status_sub_font_size;
    /**
     * The vertical status bar keeps its own step and sub step sizes, apart from the
     * my_documents_progress_bar sizes below, so changing one bar leaves the other alone.
     */
    public static final int document_status_vertical_progress_bar_step_width = R.dimen.document_status_vertical_progress_bar_step_width;
    public static final int document_status_vertical_progress_bar_sub_step_height = R.dimen.document_status_vertical_progress_bar_sub_step_height;
    public static final int document_status_vertical_progress_bar_sub_step_width = R.dimen.document_status_vertical_progress_bar_sub_step_width;
    public static final int footer_button_drawable = R.dimen.footer_button_drawable;
    public static final int footer_button_height_no_text = R.dimen.footer_button_height_no_text;
    public static final int image_gallery_custom_thumbnail_size = R.dimen.image_gallery_custom_thumbnail_size;
    public static final int image_gallery_horizontal_scrollview_stroke = R.dimen.image_gallery_horizontal_scrollview_stroke;
    public static final int image_gallery_large_image_margin = R.dimen.image_gallery_large_image_margin;
    public static final int image_gallery_thumbnail_margin = R.dimen.image_gallery_thumbnail_margin;
    public static final int my_documents_headline_font_size = R.dimen.my_documents_headline_font_size;
    public static final int my_documents_progress_bar_divider_height = R.dimen.my_documents_progress_bar_divider_height;
    public static final int my_documents_progress_bar_divider_width = R.dimen.my_documents_progress_bar_divider_width;
    public static final int my_documents_progress_bar_step_height = R.dimen.my_documents_progress_bar_step_height;
    public static final int my_documents_progress_bar_step_width = R.dimen.my_documents_progress_bar_step_width;
    public static final int my_documents_status_font_size = R.dimen.my_documents_status_font_size;
}
