/*
 * Each constant copies one colour id from the generated R class under the same name, set once as
 * the class loads. The int is an id, not a colour, so it must be resolved before use, as
 * BusyDialogFragment does by passing status_error to ResourceUtils.getColorValue.
 */
package app.resources;

import com.ibm.de.ish.app.barmenia.prod.R;

/**
 * Colour resource ids, taken from the generated R class.
 */
public final class ColorResources {

    public static final int black = R.color.black;
    public static final int contextual_action_bar_background = R.color.contextual_action_bar_background;
    public static final int cpv_default_color = R.color.cpv_default_color;
    public static final int disabled_cell_color = R.color.disabled_cell_color;
    public static final int grey = R.color.grey;
    public static final int image_cell_background__state_read = R.color.image_cell_background__state_read;
    public static final int image_cell_background__state_unread = R.color.image_cell_background__state_unread;
    public static final int image_cell_content_background__state_read = R.color.image_cell_content_background__state_read;
    public static final int image_cell_content_background__state_unread = R.color.image_cell_content_background__state_unread;
    public static final int image_gallery_thumbnail_background = R.color.image_gallery_thumbnail_background;
    public static final int my_documents_status_color = R.color.my_documents_status_color;
    /**
     * Resolved this way, status_error tints the fingerprint prompt's error text, while hints and
     * success texts fall back to the view's own colours.
     */
    public static final int status_error = R.color.status_error;
    public static final int status_error_resolved = R.color.status_error_resolved;
    public static final int white = R.color.white;
}
