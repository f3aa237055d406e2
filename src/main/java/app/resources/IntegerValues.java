/*
 * Provides named integer identifier constants that other code reads by field name; there are no
 * methods, and the only state is these fixed values, set either inline or in the static block.
 */
package app.resources;

public final class IntegerValues {

    /**
     * Fields with an inline literal are compile-time constants, so their values are copied into
     * callers at compile time, and changing one means recompiling every class that uses it.
     */
    public final static int abc_config_activityDefaultDur = 2131296256;
    public final static int abc_config_activityShortDur = 2131296257;
    public final static int app_bar_elevation_anim_duration = 2131296258;
    public final static int bottom_sheet_slide_duration = 2131296259;
    public final static int cancel_button_image_alpha = 2131296260;
    public final static int config_tooltipAnimTime = 2131296261;
    /**
     * Declared without an initializer, these blank finals are not constant variables: reads go
     * through the field at run time, and they cannot serve as switch case labels or annotation
     * values.
     */
    public final static int cpv_default_anim_duration;
    public final static int cpv_default_anim_steps;
    public final static int cpv_default_anim_swoop_duration;
    public final static int cpv_default_anim_sync_duration;
    public final static int cpv_default_max_progress;
    public final static int cpv_default_progress;
    public final static int default_circle_indicator_orientation = 2131296268;
    public final static int default_title_indicator_footer_indicator_style = 2131296269;
    public final static int default_title_indicator_line_position = 2131296270;
    public final static int default_underline_indicator_fade_delay = 2131296271;
    public final static int default_underline_indicator_fade_length = 2131296272;
    public final static int design_snackbar_text_max_lines = 2131296273;
    public final static int design_tab_indicator_anim_duration_ms = 2131296274;
    public final static int hide_password_duration = 2131296276;
    public final static int mtrl_btn_anim_delay_ms = 2131296277;
    public final static int mtrl_btn_anim_duration_ms = 2131296278;
    public final static int mtrl_chip_anim_duration = 2131296279;
    public final static int mtrl_tab_indicator_anim_duration_ms = 2131296280;
    public final static int show_password_duration = 2131296281;
    public final static int status_bar_notification_info_maxnum = 2131296282;

    static {
        // Material Progress Circle View
        cpv_default_anim_duration = 2131296262;
        // Each blank final must be assigned exactly once here, or compilation fails; the values
        // 2131296262 to 2131296267 fill the run between config_tooltipAnimTime and
        // default_circle_indicator_orientation.
        cpv_default_anim_steps = 2131296263;
        cpv_default_anim_swoop_duration = 2131296264;
        cpv_default_anim_sync_duration = 2131296265;
        cpv_default_max_progress = 2131296266;
        cpv_default_progress = 2131296267;
    }

}
