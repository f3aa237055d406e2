/*
 * Provides named integer identifier constants, most of them assigned in the static block rather
 * than inline.
 */
package app.resources;

public final class MenuIds {

    public final static int ds_crop_menu;
    public final static int ds_document_info_cab;
    public final static int ds_document_menu;
    public final static int ds_image_edit_menu;
    public final static int ds_live_scan_menu;
    public final static int ds_my_contracts_menu = 2131492870;
    public final static int website_menu;

    static {
        // These blank finals are read at run time rather than inlined into callers, unlike
        // ds_my_contracts_menu.
        ds_crop_menu = 2131492865;
        ds_document_info_cab = 2131492866;
        ds_document_menu = 2131492867;
        ds_image_edit_menu = 2131492868;
        ds_live_scan_menu = 2131492869;
        website_menu = 2131492872;
    }

}
