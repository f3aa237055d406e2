/*
 * Holds a flat table of named int constants, grouped by name prefix such as abc_, accessibility_,
 * action_, document_, live_scan_, menu_item_ and title_. Every member is a public static final int
 * with a literal initializer, so each is a compile-time constant: javac copies the number into any
 * class that reads it, and such a read does not trigger this class's initialization. There are no
 * methods and no mutable state; other code only reads these numbers. Values rise from line to line
 * but leave gaps, so no member can be derived from another by adding an offset.
 */
package app.resources;

/**
 * Declared final, so no subclass can add or shadow members; since no constructor is declared, the
 * compiler supplies a public no-argument one, though an instance would carry nothing beyond the
 * static constants.
 */
public final class StringResources
{
  /**
   * The values through abc_toolbar_collapse_description run without a gap, from 2131623936 to
   * 2131623962, which is 27 consecutive numbers for 27 names. Because each is a constant variable,
   * a change here only reaches other classes once they are recompiled, since their copies of the
   * old number stay in their bytecode.
   */
  public static final int abc_action_bar_home_description = 2131623936;
  public static final int abc_action_bar_up_description = 2131623937;
  public static final int abc_action_menu_overflow_description = 2131623938;
  public static final int abc_action_mode_done = 2131623939;
  public static final int abc_activity_chooser_view_see_all = 2131623940;
  public static final int abc_activitychooserview_choose_application = 2131623941;
  /**
   * The pair abc_capital_off and abc_capital_on differ by exactly one, 2131623942 and 2131623943.
   * That is only a result of their neighbouring positions in the table, so code must not compute
   * one from the other.
   */
  public static final int abc_capital_off = 2131623942;
  public static final int abc_capital_on = 2131623943;
  public static final int abc_menu_alt_shortcut_label = 2131623944;
  public static final int abc_menu_ctrl_shortcut_label = 2131623945;
  public static final int abc_menu_delete_shortcut_label = 2131623946;
  public static final int abc_menu_enter_shortcut_label = 2131623947;
  public static final int abc_menu_function_shortcut_label = 2131623948;
  public static final int abc_menu_meta_shortcut_label = 2131623949;
  public static final int abc_menu_shift_shortcut_label = 2131623950;
  public static final int abc_menu_space_shortcut_label = 2131623951;
  public static final int abc_menu_sym_shortcut_label = 2131623952;
  /**
   * Each constant can appear as a case label in a switch over an int, because its initializer is a
   * literal. Duplicate labels would fail to compile, and the values here are all distinct since
   * every line's value is larger than the previous one.
   */
  public static final int abc_prepend_shortcut_label = 2131623953;
  public static final int abc_search_hint = 2131623954;
  public static final int abc_searchview_description_clear = 2131623955;
  public static final int abc_searchview_description_query = 2131623956;
  public static final int abc_searchview_description_search = 2131623957;
  public static final int abc_searchview_description_submit = 2131623958;
  public static final int abc_searchview_description_voice = 2131623959;
  public static final int abc_shareactionprovider_share_with = 2131623960;
  public static final int abc_shareactionprovider_share_with_application = 2131623961;
  public static final int abc_toolbar_collapse_description = 2131623962;
  /**
   * The accessibility_ run continues the unbroken sequence: 2131623963 through 2131623973 covers
   * eleven values for the eleven names on these lines.
   */
  public static final int accessibility_cell_my_documents_card_edit = 2131623963;
  public static final int accessibility_document_info_fragment_send_button = 2131623964;
  public static final int accessibility_document_page_adapter_document_page = 2131623965;
  public static final int accessibility_document_page_adapter_document_page_2 = 2131623966;
  public static final int accessibility_document_view_holder_date = 2131623967;
  public static final int accessibility_document_view_holder_progress = 2131623968;
  public static final int accessibility_fragment_live_scan_release_button = 2131623969;
  public static final int accessibility_image_edit_fragment_crop_button = 2131623970;
  public static final int accessibility_image_edit_fragment_redo_button = 2131623971;
  public static final int accessibility_image_edit_fragment_rotate_button = 2131623972;
  public static final int accessibility_image_edit_fragment_save_page = 2131623973;
  /**
   * The first gap in the table falls here: the previous value is 2131623973 and this one is
   * 2131623978, so the four numbers 2131623974 to 2131623977 belong to no name in this class.
   */
  public static final int accessibility_state_common_on = 2131623978;
  public static final int accessibility_state_text = 2131623979;
  /**
   * Another gap sits just before this line: 2131623979 is followed by 2131623982, which leaves
   * 2131623980 and 2131623981 unused. Any loop that walks ids by incrementing would therefore hit
   * numbers with no name.
   */
  public static final int action_add_page = 2131623982;
  public static final int action_cancel = 2131623983;
  public static final int action_crop = 2131623984;
  public static final int action_new_document = 2131623985;
  public static final int action_no = 2131623986;
  public static final int action_no_mail_client_found = 2131623987;
  public static final int action_ok = 2131623988;
  /**
   * The action_ group is not contiguous either. action_ok is 2131623988 and action_rotate is
   * 2131623992, so three values are skipped between them, and further single-value gaps follow
   * before action_save_document_short_text, action_send_document and action_send_mail.
   */
  public static final int action_rotate = 2131623992;
  public static final int action_save_document_short_text = 2131623994;
  public static final int action_send_document = 2131623996;
  public static final int action_send_mail = 2131623998;
  public static final int action_yes = 2131623999;
  /**
   * The numbering steps from 2131623999 to 2131624001 here. A decimal pattern that looks like a
   * boundary has no meaning in this table, because values are only compared and stored, never
   * split into digits.
   */
  public static final int add_new_document = 2131624001;
  public static final int add_new_document_description = 2131624002;
  public static final int alert_error_title = 2131624003;
  /**
   * The eight app_is_defect_handling_alert_ constants occupy 2131624005 to 2131624012 with no gap
   * between them, so the two alert groups, numbered 1 and 2, sit side by side in numeric order as
   * well as by name.
   */
  public static final int app_is_defect_handling_alert_1_cancel_title = 2131624005;
  public static final int app_is_defect_handling_alert_1_reset_title = 2131624006;
  public static final int app_is_defect_handling_alert_1_text = 2131624007;
  public static final int app_is_defect_handling_alert_1_title = 2131624008;
  public static final int app_is_defect_handling_alert_2_no_title = 2131624009;
  public static final int app_is_defect_handling_alert_2_text = 2131624010;
  public static final int app_is_defect_handling_alert_2_title = 2131624011;
  public static final int app_is_defect_handling_alert_2_yes_title = 2131624012;
  /**
   * app_name is isolated by gaps on both sides: 2131624012 comes before it and 2131624021 after,
   * so nothing nearby shares its range.
   */
  public static final int app_name = 2131624015;
  public static final int appbar_scrolling_view_behavior = 2131624021;
  public static final int bottom_sheet_behavior = 2131624022;
  public static final int cab_action_remove = 2131624023;
  /**
   * Names are used exactly as written; callers refer to them by identifier and never by number, so
   * renaming a field breaks every reference at compile time, while renumbering breaks nothing
   * until stale classes mix with new ones.
   */
  public static final int cab_selected_count = 2131624024;
  public static final int camera_permission_denied_message = 2131624025;
  public static final int camera_permission_request_message = 2131624026;
  public static final int capture_push_channel_description = 2131624027;
  public static final int capture_push_channel_name = 2131624028;
  public static final int cell_add_document_card_content_description = 2131624029;
  public static final int cell_document_page_image_view = 2131624030;
  public static final int cell_document_page_selected_content_description = 2131624031;
  public static final int cell_document_page_unselected_content_description = 2131624032;
  public static final int cell_selection_control_edit_button_content_description = 2131624033;
  public static final int cell_selection_control_next_button_content_description = 2131624034;
  public static final int character_counter_content_description = 2131624035;
  public static final int character_counter_pattern = 2131624036;
  public static final int common_cancel = 2131624037;
  public static final int common_delete = 2131624038;
  /**
   * A larger jump comes before this line: common_delete is 2131624038 and common_ok is 2131624054,
   * so fifteen values between them have no name here.
   */
  public static final int common_ok = 2131624054;
  public static final int common_retry = 2131624056;
  public static final int common_save = 2131624057;
  /**
   * The contracts_list_ group starts after a gap, 2131624057 to 2131624064, which skips six
   * values.
   */
  public static final int contracts_list_downloading_info = 2131624064;
  public static final int contracts_list_error_message = 2131624065;
  public static final int contracts_list_info_text = 2131624066;
  public static final int contracts_list_no_contracts_warning = 2131624067;
  public static final int contracts_list_timeout_warning = 2131624068;
  public static final int delete_contract_alert_message = 2131624071;
  public static final int delete_contract_alert_title = 2131624072;
  public static final int delete_contract_context_menu_description = 2131624073;
  public static final int delete_document = 2131624074;
  /**
   * The eleven divergent_depositor_ constants run from 2131624075 to 2131624085 without a break,
   * and the document_ block then resumes at 2131624087.
   */
  public static final int divergent_depositor_alert_depositor_error_message = 2131624075;
  public static final int divergent_depositor_alert_depositor_error_title = 2131624076;
  public static final int divergent_depositor_alert_iban_error_message = 2131624077;
  public static final int divergent_depositor_alert_iban_error_title = 2131624078;
  public static final int divergent_depositor_alert_info_message = 2131624079;
  public static final int divergent_depositor_alert_success_message = 2131624080;
  public static final int divergent_depositor_alert_success_title = 2131624081;
  public static final int divergent_depositor_common_error_message = 2131624082;
  public static final int divergent_depositor_placeholder_depositor = 2131624083;
  public static final int divergent_depositor_placeholder_iban = 2131624084;
  public static final int divergent_depositor_toast_error_message = 2131624085;
  public static final int document_alert_delete_title = 2131624087;
  public static final int document_alert_send_title = 2131624088;
  public static final int document_alert_single_delete_message = 2131624089;
  public static final int document_contract_info = 2131624091;
  public static final int document_creation_cancel_alert_message = 2131624092;
  public static final int document_creation_cancel_alert_message_multiple_pages = 2131624093;
  public static final int document_creation_cancel_alert_title = 2131624094;
  public static final int document_creation_redo_message = 2131624095;
  public static final int document_creation_redo_title = 2131624096;
  public static final int document_crop_in_progress = 2131624097;
  public static final int document_headline_date = 2131624098;
  public static final int document_info_label_category = 2131624099;
  public static final int document_info_label_comment = 2131624100;
  public static final int document_info_label_iban = 2131624101;
  public static final int document_info_label_pages = 2131624102;
  public static final int document_info_label_receiver = 2131624103;
  public static final int document_info_label_tag = 2131624104;
  public static final int document_note_save = 2131624105;
  public static final int document_page_alert_delete_message = 2131624108;
  public static final int document_page_alert_delete_title = 2131624109;
  public static final int document_page_alert_selected_delete_message = 2131624110;
  public static final int document_page_alert_send_message_category = 2131624111;
  public static final int document_page_alert_send_message_pages = 2131624112;
  public static final int document_page_alert_send_message_remark = 2131624113;
  /**
   * document_page_count is 2131624114 and the next value, on document_status_creation_date, is
   * 2131624120, so five numbers are unused at this point.
   */
  public static final int document_page_count = 2131624114;
  public static final int document_status_creation_date = 2131624120;
  public static final int document_status_headline = 2131624121;
  public static final int document_tabbar_item_info = 2131624122;
  public static final int document_tabbar_item_messages = 2131624123;
  public static final int document_tabbar_item_status = 2131624124;
  public static final int document_time = 2131624125;
  public static final int document_upload_blocked_alert_message = 2131624126;
  public static final int document_upload_blocked_alert_title = 2131624127;
  public static final int document_upload_error_cellular_message = 2131624128;
  public static final int document_upload_error_cellular_title = 2131624129;
  public static final int document_upload_error_conflict_message = 2131624130;
  public static final int document_upload_error_device_offline_message = 2131624131;
  public static final int document_upload_error_offline_message = 2131624132;
  public static final int document_upload_error_offline_title = 2131624133;
  public static final int document_upload_too_large_alert_message = 2131624134;
  public static final int document_upload_too_large_alert_title = 2131624135;
  public static final int documentinfo_account_results_hint_title = 2131624136;
  public static final int documentinfo_add_page_hint_subtitle = 2131624137;
  public static final int documentinfo_add_page_hint_title = 2131624138;
  public static final int documentinfo_no_category_selected_error_message = 2131624139;
  public static final int ds_fragment_info_add_page_hint = 2131624140;
  public static final int ds_fragment_info_add_page_hint_multiple_documents = 2131624141;
  public static final int edit_insurance_description_placeholder = 2131624142;
  public static final int edit_insurance_number_alert_error_message = 2131624143;
  public static final int edit_insurance_number_alert_info_message = 2131624144;
  public static final int edit_insurance_number_common_error_message = 2131624145;
  public static final int edit_insurance_number_placeholder = 2131624146;
  /**
   * These error_LOGIN_ names keep upper-case suffixes, unlike the rest of the table. They are
   * still ordinary constant fields, and the values 2131624147 to 2131624153 are consecutive.
   */
  public static final int error_LOGIN_ERROR_COMMON_ERROR = 2131624147;
  public static final int error_LOGIN_ERROR_NOT_ENOUGH_PERMISSIONS = 2131624148;
  public static final int error_LOGIN_ERROR_PASSWORD_EXPIRED = 2131624149;
  public static final int error_LOGIN_ERROR_SERVICE_UNAVAILABLE = 2131624150;
  public static final int error_LOGIN_ERROR_USER_LOCKED = 2131624151;
  public static final int error_LOGIN_ERROR_USER_NOT_FOUND = 2131624152;
  public static final int error_LOGIN_ERROR_WRONG_CREDENTIALS_NOT_LOGGED_IN = 2131624153;
  /**
   * After the error_LOGIN_ block the sequence jumps from 2131624153 to 2131624156, leaving two
   * unused numbers.
   */
  public static final int fab_transformation_scrim_behavior = 2131624156;
  public static final int fab_transformation_sheet_behavior = 2131624157;
  public static final int file_import_alert_category_missing_message = 2131624161;
  public static final int file_import_alert_category_missing_title = 2131624162;
  public static final int file_import_loading_existing_document_message = 2131624163;
  public static final int file_import_loading_new_document_message = 2131624164;
  public static final int file_import_login_dialog_message = 2131624165;
  public static final int file_import_login_dialog_title = 2131624166;
  public static final int file_import_overview_existing_document = 2131624167;
  public static final int file_import_overview_new_document = 2131624168;
  public static final int file_import_start_dialog_message = 2131624169;
  public static final int file_import_start_dialog_title = 2131624170;
  public static final int filter_title_scheme = 2131624171;
  /**
   * A seven-value gap sits before forgot_password_text: filter_title_scheme is 2131624171 and this
   * line is 2131624179.
   */
  public static final int forgot_password_text = 2131624179;
  public static final int fragment_crop_captured_image_view_content_description = 2131624180;
  public static final int fragment_document_messages = 2131624181;
  public static final int hide_bottom_view_on_scroll_behavior = 2131624188;
  public static final int iban_depositor_view_hint_text = 2131624189;
  public static final int iban_depositor_view_title = 2131624190;
  public static final int iban_depostior_delete_dialog_success_message = 2131624191;
  public static final int iban_depostior_delete_dialog_success_title = 2131624192;
  public static final int iban_dialog_title = 2131624193;
  public static final int image_edit_on_save_page_text = 2131624194;
  /**
   * The inbox_ group begins after a jump from 2131624194 to 2131624199, so four values are
   * skipped.
   */
  public static final int inbox_detail_account_results = 2131624199;
  public static final int inbox_detail_app_update = 2131624200;
  public static final int inbox_detail_info = 2131624201;
  public static final int inbox_detail_invoice = 2131624202;
  public static final int inbox_empty_message = 2131624203;
  public static final int inbox_pdf_download_failed_message = 2131624204;
  public static final int inbox_pdf_download_failed_title = 2131624205;
  public static final int inbox_pdf_download_progress_message = 2131624206;
  public static final int incompatible_server_warning_message = 2131624207;
  public static final int incompatible_server_warning_title = 2131624208;
  public static final int info_title = 2131624209;
  public static final int insurance_contracts_toolbar_title = 2131624210;
  /**
   * live_scan_ values mostly run in sequence, but 2131624223 has no name between
   * live_scan_on_capture_photo_text and live_scan_unsharp_alert_continue.
   */
  public static final int live_scan_camera_unavailable = 2131624213;
  public static final int live_scan_hint_do_not_move = 2131624214;
  public static final int live_scan_hint_move_closer = 2131624215;
  public static final int live_scan_hint_no_document = 2131624216;
  public static final int live_scan_hint_perspective_detected = 2131624217;
  public static final int live_scan_hint_too_dark = 2131624218;
  public static final int live_scan_hint_too_dark_flash_is_on = 2131624219;
  public static final int live_scan_hint_too_dark_no_flash = 2131624220;
  public static final int live_scan_hint_wrong_orientation = 2131624221;
  public static final int live_scan_on_capture_photo_text = 2131624222;
  public static final int live_scan_unsharp_alert_continue = 2131624224;
  public static final int live_scan_unsharp_alert_message = 2131624225;
  public static final int live_scan_unsharp_alert_okay = 2131624226;
  public static final int live_scan_unsharp_alert_title = 2131624227;
  public static final int lock_screen_app_logged_text = 2131624228;
  public static final int lock_screen_logout_text = 2131624229;
  public static final int lock_screen_not_you_text = 2131624230;
  public static final int lock_screen_username_prefix_text = 2131624231;
  public static final int login_error_default_message = 2131624233;
  public static final int login_in_progress = 2131624236;
  public static final int login_password_placeholder = 2131624237;
  public static final int login_register_text = 2131624238;
  public static final int login_text = 2131624243;
  public static final int login_username_placeholder = 2131624244;
  /**
   * The menu_ block opens after the widest gap so far in this part of the table:
   * login_username_placeholder is 2131624244 and this is 2131624257, which leaves twelve values
   * unused.
   */
  public static final int menu_action_preferences = 2131624257;
  public static final int menu_action_webview_back = 2131624258;
  public static final int menu_action_webview_cancel = 2131624259;
  public static final int menu_action_webview_forward = 2131624260;
  public static final int menu_action_webview_refresh = 2131624261;
  public static final int menu_item_add_note = 2131624262;
  public static final int menu_item_cancel_document_creation = 2131624263;
  public static final int menu_item_change_category = 2131624264;
  public static final int menu_item_crop_save = 2131624265;
  public static final int menu_item_crop_tutorial = 2131624266;
  public static final int menu_item_delete_document = 2131624267;
  public static final int menu_item_delete_note = 2131624268;
  public static final int menu_item_document_card_view = 2131624269;
  public static final int menu_item_document_delete = 2131624270;
  public static final int menu_item_document_edit = 2131624271;
  public static final int menu_item_document_end_edit = 2131624272;
  public static final int menu_item_document_status_info = 2131624274;
  /**
   * menu_item_document_status_info is 2131624274 and this is 2131624276, so 2131624275 has no
   * field here.
   */
  public static final int menu_item_lightning_auto = 2131624276;
  public static final int menu_item_lightning_off = 2131624277;
  public static final int menu_item_lightning_on = 2131624278;
  public static final int menu_item_registration_info = 2131624279;
  public static final int menu_item_show_account_result = 2131624280;
  public static final int menu_send_email = 2131624281;
  public static final int mtrl_chip_close_icon_content_description = 2131624282;
  public static final int navigation_drawer_close = 2131624283;
  public static final int navigation_drawer_open = 2131624284;
  public static final int password_toggle_content_description = 2131624287;
  public static final int path_password_eye = 2131624288;
  public static final int path_password_eye_mask_strike_through = 2131624289;
  public static final int path_password_eye_mask_visible = 2131624290;
  public static final int path_password_strike_through = 2131624291;
  /**
   * The path_ entries end at 2131624291 and this line is at 2131624312, so twenty numbers between
   * them are unused.
   */
  public static final int reset_app_error_common = 2131624312;
  public static final int reset_app_error_logged_out = 2131624313;
  public static final int revert_cropping = 2131624323;
  public static final int search_menu_title = 2131624324;
  /**
   * This is the largest gap in the table. search_menu_title is 2131624324 and this is 2131624367,
   * a step of 43, so 42 values in between have no name.
   */
  public static final int smartinfo_unread_indicator_info = 2131624367;
  public static final int status_bar_notification_info_overflow = 2131624368;
  /**
   * From here the title_ constants are consecutive up to title_password_change at 2131624390;
   * after that, single values are skipped before title_send_email, title_settings and title_terms.
   */
  public static final int title_about = 2131624370;
  public static final int title_contact = 2131624371;
  public static final int title_contracts = 2131624372;
  public static final int title_crop = 2131624373;
  public static final int title_data_privacy = 2131624374;
  public static final int title_document = 2131624375;
  public static final int title_faq = 2131624376;
  public static final int title_file_import_choose_existing_document = 2131624377;
  public static final int title_iban = 2131624378;
  public static final int title_iban_depositor_form = 2131624379;
  public static final int title_iban_depositor_form_delete = 2131624380;
  public static final int title_image_edit = 2131624381;
  public static final int title_imprint = 2131624382;
  public static final int title_inbox = 2131624383;
  public static final int title_inbox_for_document = 2131624384;
  public static final int title_live_scan = 2131624385;
  public static final int title_loading_spinner = 2131624386;
  public static final int title_logout = 2131624387;
  public static final int title_my_documents = 2131624388;
  public static final int title_my_profile = 2131624389;
  public static final int title_password_change = 2131624390;
  public static final int title_send_email = 2131624393;
  public static final int title_settings = 2131624395;
  public static final int title_terms = 2131624397;
  public static final int title_tutorial = 2131624398;
  /**
   * The last four names follow a jump from 2131624398 to 2131624409. Across the whole table the
   * values span 2131623936 to 2131624412, which is 477 possible numbers, and only 289 of them are
   * used by the 289 fields.
   */
  public static final int upload_in_progress_notification_message = 2131624409;
  public static final int upload_in_progress_notification_title = 2131624410;
  public static final int web_site_could_note_be_loaded_message = 2131624411;
  public static final int web_site_could_note_be_loaded_title = 2131624412;
}
