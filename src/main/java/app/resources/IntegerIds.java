package app.resources;

/**
 * Defines 12 compile-time int constants, 2130968576 through 2130968587, in name order, each
 * exactly one above the previous. Java inlines such constants into every class that reads them, so
 * a changed value here reaches callers only when those callers are recompiled.
 */
public final class IntegerIds {

    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_allow_stacked_button_bar = 2130968577;
    public static final int abc_config_actionMenuItemAllCaps = 2130968578;
    public static final int cpv_default_anim_autostart = 2130968579;
    public static final int cpv_default_is_indeterminate = 2130968580;
    public static final int default_circle_indicator_centered = 2130968581;
    public static final int default_circle_indicator_snap = 2130968582;
    public static final int default_line_indicator_centered = 2130968583;
    public static final int default_title_indicator_selected_bold = 2130968584;
    public static final int default_underline_indicator_fades = 2130968585;
    public static final int isTablet = 2130968586;
    public static final int mtrl_btn_textappearance_all_caps = 2130968587;

}
