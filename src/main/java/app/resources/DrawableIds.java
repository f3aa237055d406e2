/*
 * Defines 206 named int constants and no behaviour: the class has no methods and no mutable state,
 * so all use is by reading these values. Each is a compile-time constant, so Java copies its
 * number into every class that refers to it, and a changed value reaches such a class only once
 * that class is recompiled. Names appear in ascending character-code order, with underscore
 * sorting before letters, and values rise strictly with them. No two constants share a value, so
 * any set of them can serve as case labels in one switch.
 */
package app.resources;

public final class DrawableIds {

    /**
     * The opening run through abc_vector_test is contiguous: 86 constants valued 2131165190 to
     * 2131165275, each exactly one above the one before, so position gives the value only within
     * such a run.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * Counting continues without a break from 2131165276, so the first 100 constants, down to
     * closer, cover 2131165190 to 2131165289.
     */
    public static final int avd_hide_password = 2131165276;
    public static final int avd_show_password = 2131165277;
    public static final int badge_icon = 2131165278;
    public static final int btn_checkbox_checked_mtrl = 2131165279;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165280;
    public static final int btn_checkbox_unchecked_mtrl = 2131165281;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165282;
    public static final int btn_radio_off_mtrl = 2131165283;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165284;
    public static final int btn_radio_on_mtrl = 2131165285;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165286;
    public static final int cameradark = 2131165287;
    public static final int cameralight = 2131165288;
    public static final int closer = 2131165289;
    /**
     * The sequence jumps here from closer's 2131165289 to 2131165309, a step of 20, then climbs by
     * one through documentinfo_hint_arrow_right at 2131165320, so a value cannot be worked out by
     * counting declarations from the top.
     */
    public static final int default_scroll_handle_bottom = 2131165309;
    public static final int default_scroll_handle_left = 2131165310;
    public static final int default_scroll_handle_right = 2131165311;
    public static final int default_scroll_handle_top = 2131165312;
    public static final int design_bottom_navigation_item_background = 2131165313;
    public static final int design_fab_background = 2131165314;
    public static final int design_ic_visibility = 2131165315;
    public static final int design_ic_visibility_off = 2131165316;
    public static final int design_password_eye = 2131165317;
    public static final int design_snackbar_background = 2131165318;
    public static final int document_info_add_page = 2131165319;
    public static final int documentinfo_hint_arrow_right = 2131165320;
    /**
     * Another step of two, from 2131165320 to 2131165322.
     */
    public static final int error_icon = 2131165322;
    public static final int flash = 2131165323;
    public static final int founddocument = 2131165324;
    /**
     * hold sits three above founddocument, moving from 2131165324 to 2131165327, and the twenty
     * constants after it, through ic_error, rise by one to 2131165347.
     */
    public static final int hold = 2131165327;
    public static final int ic_action_cancel = 2131165328;
    public static final int ic_action_next_item = 2131165329;
    public static final int ic_action_replay = 2131165330;
    public static final int ic_action_web_back = 2131165331;
    public static final int ic_action_web_cancel = 2131165332;
    public static final int ic_action_web_forward = 2131165333;
    public static final int ic_action_web_refresh = 2131165334;
    public static final int ic_app_update = 2131165335;
    public static final int ic_bar_chart_black = 2131165336;
    public static final int ic_billing = 2131165337;
    public static final int ic_brightness_1_white_36dp = 2131165338;
    public static final int ic_camera_alt_black_24dp = 2131165339;
    public static final int ic_check_circle_white_36dp = 2131165340;
    public static final int ic_comment_24dp = 2131165341;
    public static final int ic_crop_white_36dp = 2131165342;
    public static final int ic_delete_white_36dp = 2131165343;
    public static final int ic_document_pdf = 2131165344;
    public static final int ic_done_24dp = 2131165345;
    public static final int ic_done_white_36dp = 2131165346;
    public static final int ic_error = 2131165347;
    /**
     * A step of four from ic_error's 2131165347, after which ic_flash_auto through
     * ic_mode_edit_white_36dp fill 2131165351 to 2131165360 one by one.
     */
    public static final int ic_flash_auto = 2131165351;
    public static final int ic_flash_auto_white_36dp = 2131165352;
    public static final int ic_flash_off_white_36dp = 2131165353;
    public static final int ic_flash_on_white_36dp = 2131165354;
    public static final int ic_info = 2131165355;
    public static final int ic_info_outline_white_36dp = 2131165356;
    public static final int ic_insert_chart_24dp = 2131165357;
    public static final int ic_mail_24dp = 2131165358;
    public static final int ic_mode_edit_done_white_36dp = 2131165359;
    public static final int ic_mode_edit_white_36dp = 2131165360;
    /**
     * Steps by two from 2131165360 to 2131165362, then runs by one to ic_undo_white_36dp at
     * 2131165372.
     */
    public static final int ic_mtrl_chip_checked_black = 2131165362;
    public static final int ic_mtrl_chip_checked_circle = 2131165363;
    public static final int ic_mtrl_chip_close_circle = 2131165364;
    public static final int ic_phone_in_talk_24dp = 2131165365;
    public static final int ic_reimbursement = 2131165366;
    public static final int ic_save_white_24dp = 2131165367;
    public static final int ic_send_white_36dp = 2131165368;
    public static final int ic_settings_rotate_right_white = 2131165369;
    public static final int ic_status_error = 2131165370;
    public static final int ic_subject_white_36dp = 2131165371;
    public static final int ic_undo_white_36dp = 2131165372;
    /**
     * Steps by three from 2131165372, and image_gallery_horizontal_highlight follows directly at
     * 2131165376.
     */
    public static final int ic_web_24dp = 2131165375;
    public static final int image_gallery_horizontal_highlight = 2131165376;
    /**
     * The widest step after the one at default_scroll_handle_bottom is eleven, from 2131165376 to
     * 2131165387. After it, 25 constants run by one through smartinfo_unread_indicator at
     * 2131165411.
     */
    public static final int mtrl_snackbar_background = 2131165387;
    public static final int mtrl_tabs_default_indicator = 2131165388;
    public static final int navigation_empty_icon = 2131165389;
    public static final int noflashanddark = 2131165390;
    public static final int notification_action_background = 2131165391;
    public static final int notification_bg = 2131165392;
    public static final int notification_bg_low = 2131165393;
    public static final int notification_bg_low_normal = 2131165394;
    public static final int notification_bg_low_pressed = 2131165395;
    public static final int notification_bg_normal = 2131165396;
    public static final int notification_bg_normal_pressed = 2131165397;
    public static final int notification_icon_background = 2131165398;
    public static final int notification_template_icon_bg = 2131165399;
    public static final int notification_template_icon_low_bg = 2131165400;
    public static final int notification_tile_bg = 2131165401;
    public static final int notify_panel_notification_icon_bg = 2131165402;
    public static final int pages_color = 2131165403;
    public static final int pages_white = 2131165404;
    /**
     * The digit groups in these two names, 1242_2208 and 2048_2732, are part of the identifiers
     * only, and nothing in this class reads or checks them.
     */
    public static final int pdf_placeholder_1242_2208 = 2131165405;
    public static final int pdf_placeholder_2048_2732 = 2131165406;
    public static final int perspective = 2131165407;
    public static final int rotate = 2131165408;
    public static final int rounded_button_background = 2131165409;
    public static final int sidemenu_inbox = 2131165410;
    public static final int smartinfo_unread_indicator = 2131165411;
    /**
     * A last step of two, from 2131165411 to 2131165413, after which the final 22 constants run by
     * one to 2131165434.
     */
    public static final int tooltip_frame_dark = 2131165413;
    public static final int tooltip_frame_light = 2131165414;
    public static final int tutorial_camera = 2131165415;
    public static final int tutorial_child = 2131165416;
    public static final int tutorial_crop = 2131165417;
    public static final int tutorial_doctor_crossed = 2131165418;
    public static final int tutorial_flat = 2131165419;
    public static final int tutorial_form = 2131165420;
    public static final int tutorial_inspect = 2131165421;
    public static final int tutorial_light = 2131165422;
    public static final int tutorial_page = 2131165423;
    public static final int tutorial_phone = 2131165424;
    public static final int tutorial_sun = 2131165425;
    public static final int tutorial_thermometer = 2131165426;
    public static final int tutorial_tooth_crossed = 2131165427;
    /**
     * The seven vpi__ constants, spelled with a double underscore, take 2131165428 to 2131165434
     * and close the class with its largest value.
     */
    public static final int vpi__tab_indicator = 2131165428;
    public static final int vpi__tab_selected_focused_holo = 2131165429;
    public static final int vpi__tab_selected_holo = 2131165430;
    public static final int vpi__tab_selected_pressed_holo = 2131165431;
    public static final int vpi__tab_unselected_focused_holo = 2131165432;
    public static final int vpi__tab_unselected_holo = 2131165433;
    public static final int vpi__tab_unselected_pressed_holo = 2131165434;

}
