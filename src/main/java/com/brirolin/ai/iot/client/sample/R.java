package com.brirolin.ai.iot.client.sample;

public final class R {

    public static final class array {

        private array() {
        }

        public static int env_entries = 2130903040;

        public static int env_values = 2130903041;

        public static int markArray = 2130903042;

        public static int markArray2 = 2130903043;

        public static int markArray3 = 2130903044;

        public static int markArray4 = 2130903045;

        public static int markArray5 = 2130903046;

        public static int mode_entries = 2130903047;

        public static int mode_values = 2130903048;

        public static int negativeMarkArray = 2130903049;

        public static int push_entries = 2130903050;

        public static int wordsArray = 2130903053;
    }

    public static final class attr {

        private attr() {
        }

        public static int arc_cropDirection = 2130968629;

        public static int arc_width = 2130968630;

        public static int bgColor = 2130968667;

        public static int blurRadius = 2130968668;

        public static int bvp_auto_play = 2130968699;

        public static int bvp_can_loop = 2130968700;

        public static int bvp_indicator_checked_color = 2130968701;

        public static int bvp_indicator_gravity = 2130968702;

        public static int bvp_indicator_normal_color = 2130968703;

        public static int bvp_indicator_radius = 2130968704;

        public static int bvp_indicator_slide_mode = 2130968705;

        public static int bvp_indicator_style = 2130968706;

        public static int bvp_indicator_visibility = 2130968707;

        public static int bvp_interval = 2130968708;

        public static int bvp_page_margin = 2130968709;

        public static int bvp_page_style = 2130968710;

        public static int bvp_reveal_width = 2130968711;

        public static int bvp_round_corner = 2130968712;

        public static int bvp_scroll_duration = 2130968713;

        public static int checkbox_item_background = 2130968728;

        public static int checkbox_line_visibility = 2130968729;

        public static int checkbox_text_color = 2130968730;

        public static int checkbox_text_mark = 2130968731;

        public static int checkbox_text_mark_size = 2130968732;

        public static int checkbox_text_name = 2130968733;

        public static int checkbox_text_name_size = 2130968734;

        public static int circle_color = 2130968762;

        public static int circle_radius = 2130968763;

        public static int content_drawable_visibility = 2130968816;

        public static int displayCount = 2130968853;

        public static int dot_color = 2130968859;

        public static int dot_gravity = 2130968860;

        public static int dot_horizontal_padding = 2130968861;

        public static int dot_is_follow_text = 2130968862;

        public static int dot_is_show = 2130968863;

        public static int dot_margin_left = 2130968864;

        public static int dot_margin_top = 2130968865;

        public static int dot_tips_count = 2130968866;

        public static int downsampleFactor = 2130968867;

        public static int dragable = 2130968868;

        public static int ex_text_mark_color = 2130968911;

        public static int ex_text_mark_size = 2130968912;

        public static int gradationColor = 2130968965;

        public static int image_background = 2130968996;

        public static int indicatorLineColor = 2130968998;

        public static int inside_button_icon = 2130969005;

        public static int inside_button_icon_visible = 2130969006;

        public static int inside_button_shadow_visible = 2130969007;

        public static int inside_button_text = 2130969008;

        public static int interval = 2130969009;

        public static int isCentigrade = 2130969010;

        public static int isSwitch = 2130969014;

        public static int isTemperature = 2130969015;

        public static int isText = 2130969016;

        public static int itemContent = 2130969018;

        public static int itemNum = 2130969026;

        public static int itemSelBg = 2130969029;

        public static int itemText = 2130969040;

        public static int itemTextColorNormal = 2130969045;

        public static int itemTextColorPressed = 2130969046;

        public static int item_background = 2130969047;

        public static int item_content_background = 2130969048;

        public static int item_layout = 2130969049;

        public static int item_left_arrow = 2130969050;

        public static int item_right_alpha = 2130969051;

        public static int item_right_arrow = 2130969052;

        public static int item_text_mark = 2130969053;

        public static int item_text_name = 2130969054;

        public static int item_text_size = 2130969055;

        public static int landscapeGradationColor = 2130969062;

        public static int landscapeIndicatorLineColor = 2130969063;

        public static int layoutBackground = 2130969066;

        public static int layoutPaddingBottom = 2130969068;

        public static int layoutPaddingLeft = 2130969069;

        public static int layoutPaddingRight = 2130969070;

        public static int layoutPaddingTop = 2130969071;

        public static int layout_gravity = 2130969127;

        public static int left_arrow_size = 2130969134;

        public static int left_icon_visibility = 2130969135;

        public static int lineCheckColor = 2130969138;

        public static int lineDefaultColor = 2130969139;

        public static int lineH = 2130969140;

        public static int lineRadius = 2130969142;

        public static int lineW = 2130969144;

        public static int mark_text_size = 2130969162;

        public static int overlayColor = 2130969215;

        public static int radiobutton_check = 2130969297;

        public static int radiobutton_name = 2130969298;

        public static int radiobutton_num = 2130969299;

        public static int right_arrow_visibility = 2130969306;

        public static int right_margin_arrow = 2130969307;

        public static int rsb_gravity = 2130969309;

        public static int rsb_indicator_arrow_size = 2130969310;

        public static int rsb_indicator_background_color = 2130969311;

        public static int rsb_indicator_drawable = 2130969312;

        public static int rsb_indicator_height = 2130969313;

        public static int rsb_indicator_margin = 2130969314;

        public static int rsb_indicator_padding_bottom = 2130969315;

        public static int rsb_indicator_padding_left = 2130969316;

        public static int rsb_indicator_padding_right = 2130969317;

        public static int rsb_indicator_padding_top = 2130969318;

        public static int rsb_indicator_radius = 2130969319;

        public static int rsb_indicator_show_mode = 2130969320;

        public static int rsb_indicator_text_color = 2130969321;

        public static int rsb_indicator_text_orientation = 2130969322;

        public static int rsb_indicator_text_size = 2130969323;

        public static int rsb_indicator_width = 2130969324;

        public static int rsb_max = 2130969325;

        public static int rsb_min = 2130969326;

        public static int rsb_min_interval = 2130969327;

        public static int rsb_mode = 2130969328;

        public static int rsb_orientation = 2130969329;

        public static int rsb_progress_color = 2130969330;

        public static int rsb_progress_default_color = 2130969331;

        public static int rsb_progress_drawable = 2130969332;

        public static int rsb_progress_drawable_default = 2130969333;

        public static int rsb_progress_height = 2130969334;

        public static int rsb_progress_left_offset = 2130969335;

        public static int rsb_progress_radius = 2130969336;

        public static int rsb_step_auto_bonding = 2130969337;

        public static int rsb_step_color = 2130969338;

        public static int rsb_step_drawable = 2130969339;

        public static int rsb_step_height = 2130969340;

        public static int rsb_step_radius = 2130969341;

        public static int rsb_step_width = 2130969342;

        public static int rsb_steps = 2130969343;

        public static int rsb_thumb_drawable = 2130969344;

        public static int rsb_thumb_height = 2130969345;

        public static int rsb_thumb_inactivated_drawable = 2130969346;

        public static int rsb_thumb_scale_ratio = 2130969347;

        public static int rsb_thumb_width = 2130969348;

        public static int rsb_tick_mark_gravity = 2130969349;

        public static int rsb_tick_mark_in_range_text_color = 2130969350;

        public static int rsb_tick_mark_layout_gravity = 2130969351;

        public static int rsb_tick_mark_mode = 2130969352;

        public static int rsb_tick_mark_number = 2130969353;

        public static int rsb_tick_mark_orientation = 2130969354;

        public static int rsb_tick_mark_text_array = 2130969355;

        public static int rsb_tick_mark_text_color = 2130969356;

        public static int rsb_tick_mark_text_margin = 2130969357;

        public static int rsb_tick_mark_text_size = 2130969358;

        public static int rsb_ui_steps = 2130969359;

        public static int scaleStep = 2130969360;

        public static int service_controlLayout = 2130969395;

        public static int service_errorImage = 2130969396;

        public static int service_errorTextColor = 2130969397;

        public static int service_errorTextTipColor = 2130969398;

        public static int service_showErrorImage = 2130969399;

        public static int shadowColor = 2130969409;

        public static int shadowDx = 2130969410;

        public static int shadowDy = 2130969411;

        public static int shadowRadius = 2130969412;

        public static int shadowShape = 2130969413;

        public static int shadowSide = 2130969414;

        public static int sizeRatio = 2130969433;

        public static int sriv_border_color = 2130969448;

        public static int sriv_border_width = 2130969449;

        public static int sriv_left_bottom_corner_radius = 2130969450;

        public static int sriv_left_top_corner_radius = 2130969451;

        public static int sriv_oval = 2130969452;

        public static int sriv_right_bottom_corner_radius = 2130969453;

        public static int sriv_right_top_corner_radius = 2130969454;

        public static int switch_Background = 2130969494;

        public static int switch_delete_mode = 2130969495;

        public static int switch_image_1 = 2130969496;

        public static int switch_image_2 = 2130969497;

        public static int switch_image_3 = 2130969498;

        public static int switch_item_background = 2130969499;

        public static int switch_item_layout = 2130969500;

        public static int switch_left_image_visibility = 2130969501;

        public static int switch_line_visibility = 2130969502;

        public static int switch_text_color = 2130969503;

        public static int switch_text_drawableLeft = 2130969504;

        public static int switch_text_mark = 2130969505;

        public static int switch_text_mark_color = 2130969506;

        public static int switch_text_mark_size = 2130969507;

        public static int switch_text_name = 2130969508;

        public static int switch_text_name_size = 2130969509;

        public static int switch_text_name_style = 2130969510;

        public static int switch_width = 2130969511;

        public static int textCheckColor = 2130969561;

        public static int textDefaultColor = 2130969564;

        public static int text_content = 2130969570;

        public static int text_content_color = 2130969571;

        public static int text_content_style = 2130969572;

        public static int text_content_weight = 2130969573;

        public static int text_line_visibility = 2130969574;

        public static int text_mark = 2130969575;

        public static int text_mark_color = 2130969576;

        public static int text_name = 2130969577;

        public static int text_name_color = 2130969578;

        public static int text_name_size = 2130969579;

        public static int text_name_style = 2130969580;

        public static int text_name_weight = 2130969581;

        public static int trv_currentTime = 2130969625;

        public static int trv_gradationTextColor = 2130969626;

        public static int trv_gradationTextGap = 2130969627;

        public static int trv_gradationTextSize = 2130969628;

        public static int trv_gradationWidth = 2130969629;

        public static int trv_hourLen = 2130969630;

        public static int trv_indicatorTriangleSideLen = 2130969631;

        public static int trv_landscapeGradationTextColor = 2130969632;

        public static int trv_landscapePartColor = 2130969633;

        public static int trv_minuteLen = 2130969634;

        public static int trv_partBgColor = 2130969635;

        public static int trv_partColor = 2130969636;

        public static int trv_partHeight = 2130969637;

        public static int trv_partLeft = 2130969638;

        public static int trv_secondLen = 2130969639;

        public static int vertical_color = 2130969647;

        public static int vpi_orientation = 2130969650;

        public static int vpi_rtl = 2130969651;

        public static int vpi_slide_mode = 2130969652;

        public static int vpi_slider_checked_color = 2130969653;

        public static int vpi_slider_normal_color = 2130969654;

        public static int vpi_slider_radius = 2130969655;

        public static int vpi_style = 2130969656;

        public static int yc_bottomShow = 2130969668;

        public static int yc_cornerRadius = 2130969669;

        public static int yc_dx = 2130969670;

        public static int yc_dy = 2130969671;

        public static int yc_leftShow = 2130969672;

        public static int yc_rightShow = 2130969673;

        public static int yc_shadowColor = 2130969674;

        public static int yc_shadowLimit = 2130969675;

        public static int yc_topShow = 2130969676;
    }

    public static final class color {

        private color() {
        }

        public static int app_background = 2131099677;

        public static int basic_color_brand_0 = 2131099683;

        public static int basic_color_brand_negative_2 = 2131099684;

        public static int basic_color_brand_negative_4 = 2131099685;

        public static int basic_color_brand_negative_6 = 2131099686;

        public static int basic_color_brand_negative_8 = 2131099687;

        public static int basic_color_brand_negative_9 = 2131099688;

        public static int basic_color_brand_positive_2 = 2131099689;

        public static int basic_color_brand_positive_4 = 2131099690;

        public static int basic_color_brand_positive_6 = 2131099691;

        public static int basic_color_brand_positive_8 = 2131099692;

        public static int basic_color_brand_positive_9 = 2131099693;

        public static int basic_color_error_0 = 2131099694;

        public static int basic_color_error_negative_2 = 2131099695;

        public static int basic_color_error_negative_4 = 2131099696;

        public static int basic_color_error_negative_6 = 2131099697;

        public static int basic_color_error_negative_8 = 2131099698;

        public static int basic_color_error_negative_9 = 2131099699;

        public static int basic_color_error_positive_2 = 2131099700;

        public static int basic_color_error_positive_4 = 2131099701;

        public static int basic_color_error_positive_6 = 2131099702;

        public static int basic_color_error_positive_8 = 2131099703;

        public static int basic_color_error_positive_9 = 2131099704;

        public static int basic_color_link_0 = 2131099705;

        public static int basic_color_link_negative_2 = 2131099706;

        public static int basic_color_link_negative_4 = 2131099707;

        public static int basic_color_link_negative_6 = 2131099708;

        public static int basic_color_link_negative_8 = 2131099709;

        public static int basic_color_link_negative_9 = 2131099710;

        public static int basic_color_link_positive_2 = 2131099711;

        public static int basic_color_link_positive_4 = 2131099712;

        public static int basic_color_link_positive_6 = 2131099713;

        public static int basic_color_link_positive_8 = 2131099714;

        public static int basic_color_link_positive_9 = 2131099715;

        public static int basic_color_neutral_0 = 2131099716;

        public static int basic_color_neutral_1 = 2131099717;

        public static int basic_color_neutral_10 = 2131099718;

        public static int basic_color_neutral_2 = 2131099719;

        public static int basic_color_neutral_3 = 2131099720;

        public static int basic_color_neutral_4 = 2131099721;

        public static int basic_color_neutral_5 = 2131099722;

        public static int basic_color_neutral_6 = 2131099723;

        public static int basic_color_neutral_7 = 2131099724;

        public static int basic_color_neutral_8 = 2131099725;

        public static int basic_color_neutral_9 = 2131099726;

        public static int basic_color_neutral_9_5 = 2131099727;

        public static int basic_color_neutral_variant_0 = 2131099728;

        public static int basic_color_neutral_variant_negative_2 = 2131099729;

        public static int basic_color_neutral_variant_negative_4 = 2131099730;

        public static int basic_color_neutral_variant_negative_6 = 2131099731;

        public static int basic_color_neutral_variant_negative_8 = 2131099732;

        public static int basic_color_neutral_variant_negative_9 = 2131099733;

        public static int basic_color_neutral_variant_positive_2 = 2131099734;

        public static int basic_color_neutral_variant_positive_4 = 2131099735;

        public static int basic_color_neutral_variant_positive_6 = 2131099736;

        public static int basic_color_neutral_variant_positive_8 = 2131099737;

        public static int basic_color_neutral_variant_positive_9 = 2131099738;

        public static int basic_color_secondary_1 = 2131099739;

        public static int basic_color_secondary_2 = 2131099740;

        public static int basic_color_secondary_3 = 2131099741;

        public static int basic_color_success_0 = 2131099742;

        public static int basic_color_success_negative_2 = 2131099743;

        public static int basic_color_success_negative_4 = 2131099744;

        public static int basic_color_success_negative_6 = 2131099745;

        public static int basic_color_success_negative_8 = 2131099746;

        public static int basic_color_success_negative_9 = 2131099747;

        public static int basic_color_success_positive_2 = 2131099748;

        public static int basic_color_success_positive_4 = 2131099749;

        public static int basic_color_success_positive_6 = 2131099750;

        public static int basic_color_success_positive_8 = 2131099751;

        public static int basic_color_success_positive_9 = 2131099752;

        public static int black = 2131099753;

        public static int bottom_sheet_text_color = 2131099754;

        public static int custom_toast_background = 2131099771;

        public static int drive_btn_record_selected = 2131099815;

        public static int global_customize_car_color = 2131099823;

        public static int global_customize_fixed_color_black = 2131099824;

        public static int global_customize_fixed_color_dark_gray = 2131099825;

        public static int global_customize_fixed_color_gray = 2131099826;

        public static int global_customize_fixed_color_light_gray = 2131099827;

        public static int global_customize_fixed_color_light_gray2 = 2131099828;

        public static int global_customize_fixed_color_link = 2131099829;

        public static int global_customize_fixed_global_rounded_button_end_color = 2131099830;

        public static int global_customize_fixed_global_rounded_button_start_color = 2131099831;

        public static int global_customize_main_color = 2131099832;

        public static int gray = 2131099833;

        public static int green = 2131099834;

        public static int lock_dell_no_call_color = 2131099879;

        public static int purple_200 = 2131099970;

        public static int purple_500 = 2131099971;

        public static int purple_700 = 2131099972;

        public static int tab_light_black = 2131099994;

        public static int teal_200 = 2131099995;

        public static int teal_700 = 2131099996;

        public static int white = 2131100002;
    }

    public static final class dimen {

        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165266;

        public static int activity_vertical_margin = 2131165267;

        public static int appbar_padding = 2131165268;

        public static int appbar_padding_top = 2131165269;

        public static int battery_add_title_size = 2131165285;

        public static int default_joystick_radius = 2131165297;

        public static int device_list_card_r30 = 2131165344;

        public static int device_list_r20 = 2131165345;

        public static int dp_10 = 2131165348;

        public static int dp_11 = 2131165349;

        public static int dp_12 = 2131165350;

        public static int dp_13 = 2131165351;

        public static int dp_14 = 2131165352;

        public static int dp_15 = 2131165353;

        public static int dp_16 = 2131165354;

        public static int dp_17 = 2131165355;

        public static int dp_2 = 2131165356;

        public static int dp_3 = 2131165357;

        public static int dp_4 = 2131165358;

        public static int dp_4_5 = 2131165359;

        public static int dp_5 = 2131165360;

        public static int dp_6 = 2131165361;

        public static int dp_7 = 2131165362;

        public static int dp_7_5 = 2131165363;

        public static int dp_8 = 2131165364;

        public static int dp_9 = 2131165365;

        public static int fab_margin = 2131165366;

        public static int global_customize_fixed_global_button_rounded_radius = 2131165370;

        public static int global_customize_fixed_global_button_shadow_dy = 2131165371;

        public static int global_customize_fixed_global_rounded_radius = 2131165372;

        public static int header_space = 2131165373;

        public static int playback_speed_item_width = 2131165583;

        public static int tab_img_container_padding = 2131165591;

        public static int tab_img_margin = 2131165592;

        public static int tab_img_size = 2131165593;

        public static int tab_view_text_size = 2131165594;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int add_by_ap = 2131230832;

        public static int add_by_lan = 2131230833;

        public static int add_direct_bind = 2131230834;

        public static int ap_lan_connection = 2131230835;

        public static int app_setting_item_bg = 2131230836;

        public static int assist_rounded_bg = 2131230837;

        public static int audio_lockbell_btn_background = 2131230856;

        public static int baseline_announcement_24 = 2131230871;

        public static int baseline_attach_money_24 = 2131230872;

        public static int baseline_battery_alert_24 = 2131230873;

        public static int baseline_battery_charging_full_24 = 2131230874;

        public static int baseline_battery_full_24 = 2131230875;

        public static int baseline_battery_low_bar_24 = 2131230876;

        public static int baseline_cameraswitch_24 = 2131230877;

        public static int baseline_card_giftcard_24 = 2131230878;

        public static int baseline_debugging_assistant_entry_24 = 2131230879;

        public static int baseline_edit_note_24 = 2131230880;

        public static int baseline_enhanced_encryption_24 = 2131230881;

        public static int baseline_fast_forward_24 = 2131230884;

        public static int baseline_fast_forward_24_enabled = 2131230885;

        public static int baseline_fast_forward_detail_disable = 2131230886;

        public static int baseline_fast_forward_detail_enabled = 2131230887;

        public static int baseline_fiber_manual_record_24 = 2131230888;

        public static int baseline_flip_camera_ios_24 = 2131230889;

        public static int baseline_hd_24 = 2131230890;

        public static int baseline_help_outline_24 = 2131230891;

        public static int baseline_lan_24 = 2131230892;

        public static int baseline_logo_dev_24 = 2131230893;

        public static int baseline_logout_24 = 2131230894;

        public static int baseline_mode_edit_24 = 2131230895;

        public static int baseline_pause_circle_filled_24 = 2131230896;

        public static int baseline_photo_camera_front_24 = 2131230897;

        public static int baseline_photo_camera_front_24_ing = 2131230898;

        public static int baseline_play_circle_filled_24 = 2131230899;

        public static int baseline_qr_code_scanner_24 = 2131230900;

        public static int baseline_search_24 = 2131230901;

        public static int baseline_settings_applications_24 = 2131230902;

        public static int baseline_settings_suggest_24 = 2131230903;

        public static int baseline_share_24 = 2131230904;

        public static int baseline_shopping_cart_24 = 2131230905;

        public static int baseline_shopping_cart_no = 2131230906;

        public static int baseline_video_chat_24 = 2131230908;

        public static int baseline_video_chat_ing = 2131230909;

        public static int baseline_videocam_off_24 = 2131230910;

        public static int battery_label_background = 2131230950;

        public static int brand_rounded_bg = 2131230951;

        public static int btn_background_white = 2131230952;

        public static int capture_rounded_bg = 2131230961;

        public static int card_rounded_bg = 2131230962;

        public static int circle_rounded_bg = 2131230963;

        public static int cursor_color = 2131230964;

        public static int custom_toast_background = 2131230965;

        public static int day_rounded_bg_not_selected = 2131230966;

        public static int day_rounded_bg_selected = 2131230967;

        public static int device_id_label_background = 2131230977;

        public static int dialog_background_white = 2131230978;

        public static int dialog_notification_blue = 2131230979;

        public static int diaptch_gray_rounded_bg = 2131230980;

        public static int dispatching_bottom_rounded_bg = 2131230981;

        public static int doorbell_message_background = 2131230982;

        public static int error_rounded_bg = 2131230983;

        public static int event_label_background = 2131230984;

        public static int full_record_label_background = 2131230985;

        public static int global_btn_background_blue_r25 = 2131230986;

        public static int global_rounded_btn_background = 2131230987;

        public static int global_rounded_btn_background_white = 2131230988;

        public static int gray_card_rounded_bg = 2131230989;

        public static int gray_rounded_bg = 2131230990;

        public static int home_bottom_rounded_bg = 2131230991;

        public static int home_red_rounded_bg = 2131230992;

        public static int home_top_op_bg = 2131230993;

        public static int home_white_rounded_bg = 2131230994;

        public static int ic_back_btn = 2131230996;

        public static int ic_baseline_add_24 = 2131230997;

        public static int ic_baseline_announcement_24 = 2131230998;

        public static int ic_baseline_announcement_24_notice = 2131230999;

        public static int ic_baseline_arrow_back_24 = 2131231000;

        public static int ic_baseline_arrow_back_dark_24 = 2131231001;

        public static int ic_baseline_arrow_circle_up_24 = 2131231002;

        public static int ic_baseline_arrow_circle_up_blue = 2131231003;

        public static int ic_baseline_arrow_drop_down_24 = 2131231004;

        public static int ic_baseline_arrow_drop_up_24 = 2131231005;

        public static int ic_baseline_arrow_left_24 = 2131231006;

        public static int ic_baseline_arrow_right_24 = 2131231007;

        public static int ic_baseline_bluetooth_searching_24 = 2131231008;

        public static int ic_baseline_camera_alt_24 = 2131231009;

        public static int ic_baseline_cloud_24 = 2131231010;

        public static int ic_baseline_cloud_24_live = 2131231011;

        public static int ic_baseline_cloud_24_white = 2131231012;

        public static int ic_baseline_exit_to_app_24 = 2131231013;

        public static int ic_baseline_full_ratio_24 = 2131231014;

        public static int ic_baseline_message_24 = 2131231015;

        public static int ic_baseline_message_black = 2131231016;

        public static int ic_baseline_message_brand = 2131231017;

        public static int ic_baseline_mic_24 = 2131231018;

        public static int ic_baseline_mic_off_24 = 2131231019;

        public static int ic_baseline_mic_on_24 = 2131231020;

        public static int ic_baseline_qr_code_24 = 2131231021;

        public static int ic_baseline_refresh_24 = 2131231022;

        public static int ic_baseline_screen_rotation_24 = 2131231023;

        public static int ic_baseline_sd_card_24 = 2131231024;

        public static int ic_baseline_sd_card_24_white = 2131231025;

        public static int ic_baseline_sd_card_disable_24 = 2131231026;

        public static int ic_baseline_sd_card_on_24 = 2131231027;

        public static int ic_baseline_settings_24 = 2131231028;

        public static int ic_baseline_settings_24_brand = 2131231029;

        public static int ic_baseline_settings_24_white = 2131231030;

        public static int ic_baseline_swap_vert_24 = 2131231031;

        public static int ic_baseline_upgrade_24 = 2131231032;

        public static int ic_baseline_videocam_24 = 2131231033;

        public static int ic_baseline_videocam_off_24 = 2131231034;

        public static int ic_baseline_volume_off_24 = 2131231035;

        public static int ic_baseline_volume_off_disable_24 = 2131231036;

        public static int ic_baseline_volume_on_24 = 2131231037;

        public static int ic_launcher_background = 2131231047;

        public static int ic_launcher_foreground = 2131231048;

        public static int ic_brirolin_global_hibernate = 2131231054;

        public static int ic_brirolin_global_icon_call_hangup = 2131231055;

        public static int ic_brirolin_global_icon_radio_btn_no = 2131231056;

        public static int ic_brirolin_global_icon_radio_btn_yes = 2131231057;

        public static int ic_video_chat_off = 2131231058;

        public static int ic_video_chat_on = 2131231059;

        public static int ic_video_record_normal = 2131231060;

        public static int ic_video_record_on = 2131231061;

        public static int ic_video_record_stop = 2131231062;

        public static int icon_common_setting = 2131231063;

        public static int instruct_bg = 2131231064;

        public static int instruct_group_close = 2131231065;

        public static int instruct_group_opened = 2131231066;

        public static int item_ip_bg = 2131231067;

        public static int key_frame_rounded_bg = 2131231068;

        public static int launch_background = 2131231069;

        public static int light_gray2_rounded_bg = 2131231086;

        public static int light_gray2_rounded_bg_r25 = 2131231087;

        public static int light_gray_rounded_bg = 2131231088;

        public static int load_more_rounded_bg = 2131231089;

        public static int login_edit_text_bg = 2131231090;

        public static int offline_label_background = 2131231122;

        public static int outline_lan_connected_24 = 2131231123;

        public static int player_retry_rounded_bg = 2131231124;

        public static int real_ap_rounded_bg = 2131231128;

        public static int real_white_rounded_20_bg = 2131231129;

        public static int real_white_rounded_bg = 2131231130;

        public static int round_app_settings_alt_24 = 2131231131;

        public static int round_ios_share_24 = 2131231132;

        public static int selector_protocol_checkbox = 2131231151;

        public static int setting_list_divider = 2131231152;

        public static int settings_list_item_selector = 2131231153;

        public static int shape_cc00_r5 = 2131231154;

        public static int share_label_background = 2131231155;

        public static int share_normal_user = 2131231156;

        public static int share_request_user = 2131231157;
    }

    public static final class id {

        private id() {
        }

        public static int Fist_Text = 2131296261;

        public static int Four_Text = 2131296262;

        public static int Second_Text = 2131296266;

        public static int Third_Text = 2131296269;

        public static int accept = 2131296270;

        public static int account_type = 2131296304;

        public static int add = 2131296324;

        public static int add_by_ap_scan = 2131296325;

        public static int add_by_ap_scan_icon = 2131296326;

        public static int add_by_ap_scan_icon2 = 2131296327;

        public static int add_by_ap_scan_icon3 = 2131296328;

        public static int add_by_ap_scan_icon4 = 2131296329;

        public static int add_by_bluetooth = 2131296330;

        public static int add_by_bt_icon = 2131296331;

        public static int add_by_device_scan_qr_code = 2131296332;

        public static int add_by_directly_bind = 2131296333;

        public static int add_by_lan = 2131296334;

        public static int agree = 2131296336;

        public static int alwaysHide = 2131296340;

        public static int alwaysShow = 2131296341;

        public static int alwaysShowAfterTouch = 2131296342;

        public static int answered = 2131296345;

        public static int ap_list = 2131296346;

        public static int ap_name = 2131296347;

        public static int app_configure = 2131296348;

        public static int apply = 2131296349;

        public static int area_code = 2131296350;

        public static int arrow = 2131296351;

        public static int assist_tool = 2131296352;

        public static int audio = 2131296354;

        public static int auto_login = 2131296358;

        public static int available = 2131296360;

        public static int back = 2131296361;

        public static int back_toolbar = 2131296364;

        public static int battery_icon = 2131296366;

        public static int battery_info = 2131296367;

        public static int battery_level = 2131296368;

        public static int big_icon = 2131296370;

        public static int bitrate_label = 2131296372;

        public static int bottom = 2131296375;

        public static int bottom_btns = 2131296376;

        public static int bottom_layout = 2131296377;

        public static int btn_download = 2131296379;

        public static int btn_neg = 2131296380;

        public static int btn_pos = 2131296381;

        public static int buttons = 2131296385;

        public static int by_ap_scan = 2131296386;

        public static int by_specify = 2131296387;

        public static int calendar_container = 2131296388;

        public static int calendar_view = 2131296389;

        public static int card = 2131296392;

        public static int category_icon = 2131296393;

        public static int center = 2131296394;

        public static int center_vertical = 2131296396;

        public static int child_switch = 2131296400;

        public static int circle = 2131296407;

        public static int clipboard_token = 2131296411;

        public static int cloud = 2131296414;

        public static int cloud_playback = 2131296415;

        public static int code = 2131296416;

        public static int color = 2131296418;

        public static int config_text = 2131296419;

        public static int connect = 2131296421;

        public static int connect_token = 2131296424;

        public static int container = 2131296439;

        public static int cover = 2131296445;

        public static int create_share_code = 2131296446;

        public static int cropInside = 2131296447;

        public static int cropOutside = 2131296448;

        public static int current = 2131296451;

        public static int current_progress = 2131296452;

        public static int customData = 2131296454;

        public static int customize = 2131296456;

        public static int dash = 2131296458;

        public static int date = 2131296459;

        public static int date_filter = 2131296460;

        public static int date_picker = 2131296461;

        public static int date_selector_container = 2131296463;

        public static int debugging_assistant_btn = 2131296464;

        public static int debugging_qrcode = 2131296465;

        public static int deleteBtn = 2131296470;

        public static int delete_timne_range = 2131296471;

        public static int dev_tools = 2131296478;

        public static int device_id = 2131296479;

        public static int device_id_et = 2131296480;

        public static int device_id_shown = 2131296482;

        public static int device_ip = 2131296484;

        public static int device_name = 2131296486;

        public static int device_name_et = 2131296487;

        public static int device_title = 2131296489;

        public static int download = 2131296496;

        public static int download_stop = 2131296497;

        public static int egg_prod = 2131296502;

        public static int egg_test = 2131296503;

        public static int empty_view = 2131296504;

        public static int enable = 2131296505;

        public static int enable_video_decode_soft = 2131296507;

        public static int end = 2131296508;

        public static int end_time = 2131296509;

        public static int forgot = 2131296535;

        public static int frame_rate_label = 2131296537;

        public static int from_device_binding = 2131296538;

        public static int from_share_code = 2131296539;

        public static int full_screen = 2131296540;

        public static int global_layout = 2131296544;

        public static int global_switch = 2131296545;

        public static int gone = 2131296546;

        public static int group_name = 2131296549;

        public static int hangup = 2131296551;

        public static int help = 2131296553;

        public static int history_recycler_view = 2131296556;

        public static int horizontal = 2131296559;

        public static int imageButton2 = 2131296567;

        public static int important_tips = 2131296571;

        public static int instruct = 2131296576;

        public static int instruct_data = 2131296577;

        public static int instruct_id = 2131296578;

        public static int instruction = 2131296579;

        public static int invisible = 2131296580;

        public static int ip_address = 2131296581;

        public static int item_resolution = 2131296584;

        public static int jump_system_wifi_settings = 2131296589;

        public static int lLayout_bg = 2131296590;

        public static int label = 2131296591;

        public static int lan_connect = 2131296593;

        public static int left = 2131296639;

        public static int list = 2131296643;

        public static int ll_3 = 2131296646;

        public static int ll_camera_permission = 2131296647;

        public static int loading = 2131296649;

        public static int local_playback = 2131296651;

        public static int logging_upload = 2131296653;

        public static int login = 2131296654;

        public static int login_button = 2131296655;

        public static int logo_imageview = 2131296656;

        public static int logout = 2131296657;

        public static int message = 2131296668;

        public static int microphone = 2131296672;

        public static int more = 2131296681;

        public static int msg_category_label = 2131296682;

        public static int msg_category_name = 2131296683;

        public static int msg_detail = 2131296684;

        public static int msg_device_id = 2131296685;

        public static int msg_list = 2131296686;

        public static int msg_time = 2131296687;

        public static int multi_page = 2131296709;

        public static int multi_page_overlap = 2131296710;

        public static int multi_page_scale = 2131296711;

        public static int name = 2131296713;

        public static int new_pwd = 2131296721;

        public static int next = 2131296722;

        public static int none = 2131296726;

        public static int normal = 2131296727;

        public static int number = 2131296731;

        public static int number_textview = 2131296732;

        public static int offline_tips = 2131296734;

        public static int old_pwd = 2131296735;

        public static int op_area = 2131296737;

        public static int op_buttons = 2131296738;

        public static int or = 2131296739;

        public static int order = 2131296740;

        public static int other = 2131296741;

        public static int other_login_texview = 2131296743;

        public static int password = 2131296752;

        public static int pause_resume = 2131296755;

        public static int ping_device = 2131296759;

        public static int pivacy = 2131296760;

        public static int plan = 2131296761;

        public static int play = 2131296762;

        public static int play_status = 2131296763;

        public static int play_timestamp = 2131296764;

        public static int play_timestamp_layout = 2131296765;

        public static int player_container = 2131296766;

        public static int player_container_0 = 2131296767;

        public static int player_container_1 = 2131296768;

        public static int player_container_2 = 2131296769;

        public static int player_container_3 = 2131296770;

        public static int player_container_4 = 2131296771;

        public static int player_container_out = 2131296772;

        public static int player_container_parent = 2131296773;

        public static int player_container_pip = 2131296774;

        public static int privacy_checkbox = 2131296779;

        public static int privacy_policy = 2131296780;

        public static int privacy_textview = 2131296781;

        public static int protocol_checkbox = 2131296785;

        public static int push_ali_channel = 2131296786;

        public static int push_phone_channel = 2131296788;

        public static int pushing_switch = 2131296789;

        public static int qr_code_iv = 2131296791;

        public static int qr_code_scan = 2131296792;

        public static int query_matching = 2131296795;

        public static int query_sin_card = 2131296796;

        public static int quit_share = 2131296797;

        public static int range = 2131296799;

        public static int real_layout = 2131296800;

        public static int recording_layout = 2131296801;

        public static int register = 2131296804;

        public static int reject = 2131296805;

        public static int rejectBtn = 2131296806;

        public static int rejected = 2131296807;

        public static int remove = 2131296808;

        public static int rename_device = 2131296809;

        public static int require_key_frame = 2131296812;

        public static int resolutions = 2131296813;

        public static int restore = 2131296814;

        public static int result = 2131296815;

        public static int result_mode = 2131296816;

        public static int retry = 2131296818;

        public static int right = 2131296819;

        public static int rl_bkg = 2131296822;

        public static int rl_confirm_settings = 2131296823;

        public static int rl_settings_area_alarm = 2131296824;

        public static int rl_settings_auto_tracking = 2131296825;

        public static int rl_settings_buzzer = 2131296826;

        public static int rl_settings_motion_detection = 2131296827;

        public static int rl_settings_notification_settings = 2131296828;

        public static int rl_video_mode = 2131296829;

        public static int round_rect = 2131296830;

        public static int rtl = 2131296833;

        public static int scale = 2131296836;

        public static int scan = 2131296837;

        public static int scan_qrcode = 2131296839;

        public static int scan_token = 2131296842;

        public static int screen_ability = 2131296855;

        public static int screen_record = 2131296856;

        public static int screen_recording_time_tv = 2131296857;

        public static int screen_shot = 2131296858;

        public static int sdk_version = 2131296864;

        public static int search = 2131296865;

        public static int searching_progress = 2131296879;

        public static int seekbar = 2131296880;

        public static int send = 2131296884;

        public static int service = 2131296885;

        public static int service_list = 2131296886;

        public static int setting = 2131296887;

        public static int settings = 2131296888;

        public static int settings_gateway = 2131296889;

        public static int settings_ip = 2131296890;

        public static int settings_item_mark = 2131296891;

        public static int settings_list_mode = 2131296892;

        public static int settings_mac_address = 2131296893;

        public static int settings_nds = 2131296894;

        public static int settings_network_info = 2131296895;

        public static int settings_spare_nds = 2131296896;

        public static int settings_subnet_mask = 2131296897;

        public static int share = 2131296899;

        public static int share_by_account = 2131296900;

        public static int share_code_edit_text = 2131296901;

        public static int share_label = 2131296902;

        public static int share_list = 2131296903;

        public static int showWhenTouch = 2131296908;

        public static int show_device_live = 2131296909;

        public static int sim_code_edit_text = 2131296910;

        public static int sim_info = 2131296911;

        public static int sim_query = 2131296912;

        public static int single = 2131296913;

        public static int slogan_textview = 2131296916;

        public static int smooth = 2131296918;

        public static int speed = 2131296925;

        public static int speed_play = 2131296926;

        public static int spinner_time = 2131296928;

        public static int start = 2131296937;

        public static int start_scan = 2131296938;

        public static int start_time = 2131296939;

        public static int submit = 2131296947;

        public static int sw_aliyun = 2131296950;

        public static int sw_phone = 2131296951;

        public static int swipe_refresh = 2131296952;

        public static int switch_camera_index = 2131296954;

        public static int switch_display_mode = 2131296955;

        public static int talk_back = 2131296971;

        public static int talk_back_btn = 2131296972;

        public static int textView = 2131296999;

        public static int text_mode = 2131297002;

        public static int time = 2131297011;

        public static int timeline_end = 2131297012;

        public static int timeline_seekbar = 2131297013;

        public static int timeline_start = 2131297014;

        public static int tips = 2131297016;

        public static int title = 2131297018;

        public static int toast_text = 2131297026;

        public static int toolbar = 2131297027;

        public static int toolbar_dev_tools = 2131297028;

        public static int top = 2131297029;

        public static int top_bar = 2131297031;

        public static int tv_auto_config = 2131297039;

        public static int tv_gateway = 2131297040;

        public static int tv_manu_config = 2131297041;

        public static int tv_subnet_mask = 2131297043;

        public static int tv_txt_nds = 2131297044;

        public static int tv_txt_spare_nds = 2131297045;

        public static int txt_msg = 2131297046;

        public static int txt_name = 2131297047;

        public static int txt_title = 2131297048;

        public static int upgrade = 2131297053;

        public static int user = 2131297055;

        public static int username = 2131297056;

        public static int using_account = 2131297057;

        public static int vertical = 2131297059;

        public static int video_chat = 2131297063;

        public static int video_chat_btn = 2131297064;

        public static int video_chat_camera = 2131297065;

        public static int video_chat_camera_btn = 2131297066;

        public static int video_chat_control = 2131297067;

        public static int video_chat_cover = 2131297068;

        public static int video_chat_preview_container = 2131297069;

        public static int video_delay_label = 2131297071;

        public static int visible = 2131297080;

        public static int webrtc_local = 2131297083;

        public static int webview = 2131297084;

        public static int wifi_empty_view = 2131297085;

        public static int wifi_list = 2131297086;

        public static int wifi_name = 2131297087;

        public static int wifi_pwd = 2131297089;

        public static int worm = 2131297095;

        public static int wrap_content = 2131297097;

        public static int xlui_toast_text = 2131297098;
    }

    public static final class integer {

        private integer() {
        }

        public static int swtich_name_size = 2131361815;

        public static int swtich_wark_size = 2131361816;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_add_ap_scan = 2131492892;

        public static int activity_add_type_choose = 2131492893;

        public static int activity_binding_directly = 2131492908;

        public static int activity_binding_qr_code = 2131492909;

        public static int activity_development_assistance = 2131492914;

        public static int activity_device_call = 2131492915;

        public static int activity_device_instruct_cutomize = 2131492916;

        public static int activity_device_instruct_standard = 2131492917;

        public static int activity_device_live = 2131492918;

        public static int activity_device_live_multi_channel = 2131492919;

        public static int activity_device_live_three_channel = 2131492920;

        public static int activity_device_playback = 2131492921;

        public static int activity_device_playback_multi_channel = 2131492922;

        public static int activity_device_playback_three_channel = 2131492923;

        public static int activity_device_share = 2131492924;

        public static int activity_device_water = 2131492925;

        public static int activity_firmware_upgrade = 2131492927;

        public static int activity_home = 2131492928;

        public static int activity_internal_account_forgot = 2131492929;

        public static int activity_internal_account_login = 2131492930;

        public static int activity_internal_account_modify = 2131492931;

        public static int activity_internal_account_register = 2131492932;

        public static int activity_internal_dispatcher = 2131492933;

        public static int activity_internal_qrcode_scan = 2131492934;

        public static int activity_lan_connect_configure = 2131492935;

        public static int activity_lan_connect_type_choose = 2131492936;

        public static int activity_login_prelogin = 2131492938;

        public static int activity_message_detail = 2131492939;

        public static int activity_message_gif = 2131492940;

        public static int activity_message_list = 2131492941;

        public static int activity_message_setting = 2131492942;

        public static int activity_network_settings = 2131492943;

        public static int activity_order_list = 2131492944;

        public static int activity_pip_device_live = 2131492945;

        public static int activity_plan_list = 2131492946;

        public static int activity_privacy = 2131492947;

        public static int activity_push_setting = 2131492948;

        public static int activity_query_sim = 2131492950;

        public static int activity_runtime_configure = 2131492951;

        public static int activity_service_list = 2131492952;

        public static int activity_third_party_account_login = 2131492953;

        public static int activity_video_chat = 2131492954;

        public static int activity_video_chat_request = 2131492955;

        public static int activity_web = 2131492956;

        public static int activity_webrtc_lan = 2131492957;

        public static int activity_wifi_configuration = 2131492958;

        public static int commonui_toast_view = 2131492968;

        public static int custom_toast_layout = 2131492970;

        public static int dialog_custom = 2131492988;

        public static int dialog_custom_4gdevice_list_bottom = 2131492989;

        public static int dialog_custom_4gdevice_longtime_bottom = 2131492990;

        public static int dialog_custom_device_list_bottom = 2131492991;

        public static int dialog_custom_device_list_notification_missed = 2131492992;

        public static int dialog_custom_double_hibernate = 2131492993;

        public static int dialog_custom_double_line = 2131492994;

        public static int dialog_custom_gy = 2131492995;

        public static int dialog_custom_lamp = 2131492996;

        public static int dialog_custom_style2 = 2131492997;

        public static int dialog_custom_style3 = 2131492998;

        public static int dialog_custom_style4 = 2131492999;

        public static int dialog_custom_style5 = 2131493000;

        public static int dialog_custom_style6 = 2131493001;

        public static int ip_text_layout = 2131493008;

        public static int item_app_config_history = 2131493009;

        public static int item_cloud_record_list = 2131493010;

        public static int item_device_list = 2131493013;

        public static int item_instruct_group = 2131493014;

        public static int item_message_list = 2131493016;

        public static int item_message_load_more = 2131493017;

        public static int item_message_switch = 2131493018;

        public static int item_scan_ap = 2131493019;

        public static int item_service_list = 2131493020;

        public static int item_share_list = 2131493021;

        public static int item_water_list = 2131493022;

        public static int layout_market_dialog = 2131493023;

        public static int settings_activity = 2131493099;

        public static int settings_item = 2131493100;
    }

    public static final class menu {

        private menu() {
        }

        public static int menu_add_device = 2131558400;

        public static int menu_device_more = 2131558401;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int default_cover = 2131623936;

        public static int dialog_lamp_tip = 2131623938;

        public static int home = 2131623939;

        public static int ic_launcher = 2131623941;

        public static int ic_launcher_round = 2131623942;

        public static int icon_notification_missed = 2131623944;

        public static int icon_notification_open = 2131623945;

        public static int launcher = 2131623946;

        public static int protocol_checkbox_normal = 2131623948;

        public static int protocol_checkbox_selected = 2131623949;
    }

    public static final class raw {

        private raw() {
        }

        public static int doorbell = 2131755010;

        public static int doorbell_5 = 2131755011;

        public static int ring = 2131755013;
    }

    public static final class string {

        private string() {
        }

        public static int account_toolbox = 2131820571;

        public static int agree = 2131820585;

        public static int alarm = 2131820586;

        public static int ali_push_app_key = 2131820587;

        public static int ali_push_app_secret = 2131820588;

        public static int app_mode = 2131820595;

        public static int app_name = 2131820596;

        public static int attachment_summary_off = 2131820598;

        public static int attachment_summary_on = 2131820599;

        public static int attachment_title = 2131820600;

        public static int bind_gy = 2131820602;

        public static int bind_other = 2131820603;

        public static int camera_permission_desc = 2131820612;

        public static int camera_permission_request = 2131820613;

        public static int choose_lan = 2131820618;

        public static int comment_desc = 2131820620;

        public static int comment_reject = 2131820621;

        public static int comment_submit = 2131820622;

        public static int comment_tips = 2131820623;

        public static int commonui_no_network_toast = 2131820624;

        public static int device_4g = 2131820628;

        public static int device_camera = 2131820629;

        public static int device_copy_iccid = 2131820630;

        public static int device_copy_iccid_success = 2131820631;

        public static int device_hibernating = 2131820632;

        public static int device_iccid = 2131820633;

        public static int device_operator = 2131820634;

        public static int dialog_delete_device_desc = 2131820637;

        public static int dialog_lamp_device_bottom_desc = 2131820638;

        public static int dialog_lamp_device_mid_desc = 2131820639;

        public static int hibernate_content = 2131820656;

        public static int location_permission_desc = 2131820742;

        public static int location_permission_request = 2131820743;

        public static int login_gy = 2131820744;

        public static int login_other = 2131820745;

        public static int message_delete_selected = 2131820748;

        public static int message_filter_submit = 2131820750;

        public static int messages_header = 2131820751;

        public static int new_notification = 2131820787;

        public static int offline_notification = 2131820792;

        public static int param_setting = 2131820794;

        public static int permission_request_reject = 2131820803;

        public static int please_input = 2131820807;

        public static int please_input_account = 2131820808;

        public static int please_wait = 2131820809;

        public static int preparation_before_add_lan_description = 2131820811;

        public static int privacy_policy = 2131820812;

        public static int producer = 2131820813;

        public static int protocol = 2131820814;

        public static int protocol_content = 2131820815;

        public static int refuse = 2131820818;

        public static int register_gy = 2131820819;

        public static int reply_title = 2131820820;

        public static int reset_pwd_gy = 2131820821;

        public static int service_agreement = 2131820836;

        public static int signature_title = 2131820838;

        public static int sim_activating_network = 2131820839;

        public static int sim_device_details = 2131820840;

        public static int sure = 2131820843;

        public static int sync_header = 2131820844;

        public static int sync_title = 2131820845;

        public static int brirolin_cancel = 2131820846;

        public static int text_mode_close = 2131820847;

        public static int title_activity_app_settings = 2131820857;

        public static int title_gy = 2131820858;

        public static int txt_auto_network_setting = 2131820862;

        public static int txt_delete_criuse = 2131820863;

        public static int txt_gateway = 2131820865;

        public static int txt_ip_address = 2131820867;

        public static int txt_mac_address = 2131820868;

        public static int txt_manual_network_setting = 2131820869;

        public static int txt_nds = 2131820870;

        public static int txt_network_setting = 2131820871;

        public static int txt_spare_nds = 2131820875;

        public static int txt_subnet_mask = 2131820876;

        public static int user_has_logged_out = 2131820880;

        public static int user_has_logged_out_tip = 2131820881;

        public static int user_login_protocol_text = 2131820882;

        public static int user_register_protocol_text = 2131820883;

        public static int verify_other = 2131820886;

        public static int wifi = 2131820887;

        public static int wifi_4g_device_add = 2131820888;

        public static int wifi_name = 2131820889;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_BrirolinAndroidFeature = 2131886576;

        public static int alert_dialog = 2131886808;
    }

    public static final class styleable {

        private styleable() {
        }

        public static int[] ArcDrawer = new int[]{2130968629, 2130968630};

        public static int ArcDrawer_arc_cropDirection = 0;

        public static int ArcDrawer_arc_width = 1;

        public static int[] BannerViewPager =
                new int[]{2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706
                        , 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713};

        public static int BannerViewPager_bvp_auto_play = 0;

        public static int BannerViewPager_bvp_can_loop = 1;

        public static int BannerViewPager_bvp_indicator_checked_color = 2;

        public static int BannerViewPager_bvp_indicator_gravity = 3;

        public static int BannerViewPager_bvp_indicator_normal_color = 4;

        public static int BannerViewPager_bvp_indicator_radius = 5;

        public static int BannerViewPager_bvp_indicator_slide_mode = 6;

        public static int BannerViewPager_bvp_indicator_style = 7;

        public static int BannerViewPager_bvp_indicator_visibility = 8;

        public static int BannerViewPager_bvp_interval = 9;

        public static int BannerViewPager_bvp_page_margin = 10;

        public static int BannerViewPager_bvp_page_style = 11;

        public static int BannerViewPager_bvp_reveal_width = 12;

        public static int BannerViewPager_bvp_round_corner = 13;

        public static int BannerViewPager_bvp_scroll_duration = 14;

        public static int[] CheckableView = new int[]{2130969297, 2130969298, 2130969299};

        public static int CheckableView_radiobutton_check = 0;

        public static int CheckableView_radiobutton_name = 1;

        public static int CheckableView_radiobutton_num = 2;

        public static int[] DotTextView = new int[]{2130968862};

        public static int DotTextView_dot_is_follow_text = 0;

        public static int[] DotView = new int[]{2130968859, 2130968860, 2130968861, 2130968863, 2130968864,
                2130968865, 2130968866};

        public static int DotView_dot_color = 0;

        public static int DotView_dot_gravity = 1;

        public static int DotView_dot_horizontal_padding = 2;

        public static int DotView_dot_is_show = 3;

        public static int DotView_dot_margin_left = 4;

        public static int DotView_dot_margin_top = 5;

        public static int DotView_dot_tips_count = 6;

        public static int[] IndicatorView = new int[]{2130969650, 2130969651, 2130969652, 2130969653, 2130969654
                , 2130969655, 2130969656};

        public static int IndicatorView_vpi_orientation = 0;

        public static int IndicatorView_vpi_rtl = 1;

        public static int IndicatorView_vpi_slide_mode = 2;

        public static int IndicatorView_vpi_slider_checked_color = 3;

        public static int IndicatorView_vpi_slider_normal_color = 4;

        public static int IndicatorView_vpi_slider_radius = 5;

        public static int IndicatorView_vpi_style = 6;

        public static int[] PxBlurringView = new int[]{2130968668, 2130968867, 2130969215};

        public static int PxBlurringView_blurRadius = 0;

        public static int PxBlurringView_downsampleFactor = 1;

        public static int PxBlurringView_overlayColor = 2;

        public static int[] RangeSeekBar = new int[]{2130969309, 2130969310, 2130969311, 2130969312, 2130969313
                , 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
                2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969330, 2130969331,
                2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
                2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347,
                2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969355, 2130969356,
                2130969357, 2130969358, 2130969359};

        public static int RangeSeekBar_rsb_gravity = 0;

        public static int RangeSeekBar_rsb_indicator_arrow_size = 1;

        public static int RangeSeekBar_rsb_indicator_background_color = 2;

        public static int RangeSeekBar_rsb_indicator_drawable = 3;

        public static int RangeSeekBar_rsb_indicator_height = 4;

        public static int RangeSeekBar_rsb_indicator_margin = 5;

        public static int RangeSeekBar_rsb_indicator_padding_bottom = 6;

        public static int RangeSeekBar_rsb_indicator_padding_left = 7;

        public static int RangeSeekBar_rsb_indicator_padding_right = 8;

        public static int RangeSeekBar_rsb_indicator_padding_top = 9;

        public static int RangeSeekBar_rsb_indicator_radius = 10;

        public static int RangeSeekBar_rsb_indicator_show_mode = 11;

        public static int RangeSeekBar_rsb_indicator_text_color = 12;

        public static int RangeSeekBar_rsb_indicator_text_size = 13;

        public static int RangeSeekBar_rsb_indicator_width = 14;

        public static int RangeSeekBar_rsb_max = 15;

        public static int RangeSeekBar_rsb_min = 16;

        public static int RangeSeekBar_rsb_min_interval = 17;

        public static int RangeSeekBar_rsb_mode = 18;

        public static int RangeSeekBar_rsb_progress_color = 19;

        public static int RangeSeekBar_rsb_progress_default_color = 20;

        public static int RangeSeekBar_rsb_progress_drawable = 21;

        public static int RangeSeekBar_rsb_progress_drawable_default = 22;

        public static int RangeSeekBar_rsb_progress_height = 23;

        public static int RangeSeekBar_rsb_progress_left_offset = 24;

        public static int RangeSeekBar_rsb_progress_radius = 25;

        public static int RangeSeekBar_rsb_step_auto_bonding = 26;

        public static int RangeSeekBar_rsb_step_color = 27;

        public static int RangeSeekBar_rsb_step_drawable = 28;

        public static int RangeSeekBar_rsb_step_height = 29;

        public static int RangeSeekBar_rsb_step_radius = 30;

        public static int RangeSeekBar_rsb_step_width = 31;

        public static int RangeSeekBar_rsb_steps = 32;

        public static int RangeSeekBar_rsb_thumb_drawable = 33;

        public static int RangeSeekBar_rsb_thumb_height = 34;

        public static int RangeSeekBar_rsb_thumb_inactivated_drawable = 35;

        public static int RangeSeekBar_rsb_thumb_scale_ratio = 36;

        public static int RangeSeekBar_rsb_thumb_width = 37;

        public static int RangeSeekBar_rsb_tick_mark_gravity = 38;

        public static int RangeSeekBar_rsb_tick_mark_in_range_text_color = 39;

        public static int RangeSeekBar_rsb_tick_mark_layout_gravity = 40;

        public static int RangeSeekBar_rsb_tick_mark_mode = 41;

        public static int RangeSeekBar_rsb_tick_mark_number = 42;

        public static int RangeSeekBar_rsb_tick_mark_text_array = 43;

        public static int RangeSeekBar_rsb_tick_mark_text_color = 44;

        public static int RangeSeekBar_rsb_tick_mark_text_margin = 45;

        public static int RangeSeekBar_rsb_tick_mark_text_size = 46;

        public static int RangeSeekBar_rsb_ui_steps = 47;

        public static int[] SelectableRoundedImageView =
                new int[]{16843037, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454}
                ;

        public static int SelectableRoundedImageView_android_scaleType = 0;

        public static int SelectableRoundedImageView_sriv_border_color = 1;

        public static int SelectableRoundedImageView_sriv_border_width = 2;

        public static int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;

        public static int SelectableRoundedImageView_sriv_left_top_corner_radius = 4;

        public static int SelectableRoundedImageView_sriv_oval = 5;

        public static int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 6;

        public static int SelectableRoundedImageView_sriv_right_top_corner_radius = 7;

        public static int[] SettingItemCheckBoxView =
                new int[]{2130968728, 2130968729, 2130968730, 2130968733, 2130968734};

        public static int SettingItemCheckBoxViewEx_checkbox_text_mark = 0;

        public static int SettingItemCheckBoxViewEx_checkbox_text_mark_size = 1;

        public static int[] SettingItemCheckBoxViewEx = new int[]{2130968731, 2130968732};

        public static int SettingItemCheckBoxView_checkbox_item_background = 0;

        public static int SettingItemCheckBoxView_checkbox_line_visibility = 1;

        public static int SettingItemCheckBoxView_checkbox_text_color = 2;

        public static int SettingItemCheckBoxView_checkbox_text_name = 3;

        public static int SettingItemCheckBoxView_checkbox_text_name_size = 4;

        public static int[] SettingItemSwitchView = new int[]{2130969499, 2130969500, 2130969502, 2130969503,
                2130969504, 2130969508, 2130969509, 2130969510};

        public static int SettingItemSwitchViewEx_switch_delete_mode = 0;

        public static int[] SettingItemSwitchViewEx = new int[]{2130969495, 2130969501, 2130969505, 2130969506,
                2130969507};

        public static int SettingItemSwitchView_switch_item_background = 0;

        public static int SettingItemSwitchViewEx_switch_left_image_visibility = 1;

        public static int SettingItemSwitchViewEx_switch_text_mark = 2;

        public static int SettingItemSwitchViewEx_switch_text_mark_color = 3;

        public static int SettingItemSwitchViewEx_switch_text_mark_size = 4;

        public static int SettingItemSwitchView_switch_item_layout = 1;

        public static int SettingItemSwitchView_switch_line_visibility = 2;

        public static int SettingItemSwitchView_switch_text_color = 3;

        public static int SettingItemSwitchView_switch_text_drawableLeft = 4;

        public static int SettingItemSwitchView_switch_text_name = 5;

        public static int SettingItemSwitchView_switch_text_name_size = 6;

        public static int SettingItemSwitchView_switch_text_name_style = 7;

        public static int[] SettingItemTextView = new int[]{2130968816, 2130969047, 2130969048, 2130969049,
                2130969051, 2130969052, 2130969306, 2130969307, 2130969570, 2130969571, 2130969572, 2130969573
                , 2130969574, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581};

        public static int SettingItemTextViewEx_ex_text_mark_color = 0;

        public static int[] SettingItemTextViewEx = new int[]{2130968911, 2130968912, 2130969050, 2130969134,
                2130969135, 2130969575};

        public static int SettingItemTextView_content_drawable_visibility = 0;

        public static int SettingItemTextView_item_background = 1;

        public static int SettingItemTextViewEx_ex_text_mark_size = 1;

        public static int SettingItemTextView_item_content_background = 2;

        public static int SettingItemTextView_item_layout = 3;

        public static int SettingItemTextView_item_right_alpha = 4;

        public static int SettingItemTextView_item_right_arrow = 5;

        public static int SettingItemTextView_right_arrow_visibility = 6;

        public static int SettingItemTextView_right_margin_arrow = 7;

        public static int[] SettingItemView = new int[]{2130969053, 2130969054, 2130969055, 2130969162,
                2130969576};

        public static int SettingItemTextView_text_content = 8;

        public static int SettingItemTextView_text_content_color = 9;

        public static int SettingItemTextView_text_content_style = 10;

        public static int SettingItemTextView_text_content_weight = 11;

        public static int SettingItemTextView_text_line_visibility = 12;

        public static int SettingItemTextView_text_name = 13;

        public static int SettingItemTextView_text_name_color = 14;

        public static int SettingItemTextView_text_name_size = 15;

        public static int SettingItemTextView_text_name_style = 16;

        public static int SettingItemTextView_text_name_weight = 17;

        public static int[] ShadowLayout = new int[]{2130969409, 2130969410, 2130969411, 2130969412, 2130969413
                , 2130969414};

        public static int SettingItemTextViewEx_item_left_arrow = 2;

        public static int SettingItemTextViewEx_left_arrow_size = 3;

        public static int SettingItemTextViewEx_left_icon_visibility = 4;

        public static int SettingItemTextViewEx_text_mark = 5;

        public static int SettingItemView_item_text_mark = 0;

        public static int SettingItemView_item_text_name = 1;

        public static int SettingItemView_item_text_size = 2;

        public static int SettingItemView_mark_text_size = 3;

        public static int SettingItemView_text_mark_color = 4;

        public static int ShadowLayout_shadowColor = 0;

        public static int ShadowLayout_shadowDx = 1;

        public static int ShadowLayout_shadowDy = 2;

        public static int ShadowLayout_shadowRadius = 3;

        public static int ShadowLayout_shadowShape = 4;

        public static int ShadowLayout_shadowSide = 5;

        public static int[] ShadowView_Layout = new int[]{2130969127};

        public static int ShadowView_Layout_layout_gravity = 0;

        public static int[] TGButton = new int[]{2130969005, 2130969006, 2130969007, 2130969008};

        public static int TGButton_inside_button_icon = 0;

        public static int TGButton_inside_button_icon_visible = 1;

        public static int TGButton_inside_button_shadow_visible = 2;

        public static int TGButton_inside_button_text = 3;

        public static int[] TGServiceShowErrorView = new int[]{2130969395, 2130969396, 2130969397, 2130969398,
                2130969399};

        public static int TGServiceShowErrorView_service_controlLayout = 0;

        public static int TGServiceShowErrorView_service_errorImage = 1;

        public static int TGServiceShowErrorView_service_errorTextColor = 2;

        public static int TGServiceShowErrorView_service_errorTextTipColor = 3;

        public static int TGServiceShowErrorView_service_showErrorImage = 4;

        public static int[] TGTabSwitchView = new int[]{2130969016, 2130969026, 2130969029, 2130969040,
                2130969045, 2130969046, 2130969066, 2130969068, 2130969069, 2130969070, 2130969071, 2130969494
                , 2130969496, 2130969497, 2130969498, 2130969511};

        public static int TGTabSwitchView_isText = 0;

        public static int TGTabSwitchView_itemNum = 1;

        public static int TGTabSwitchView_itemSelBg = 2;

        public static int TGTabSwitchView_itemText = 3;

        public static int TGTabSwitchView_itemTextColorNormal = 4;

        public static int TGTabSwitchView_itemTextColorPressed = 5;

        public static int TGTabSwitchView_layoutBackground = 6;

        public static int TGTabSwitchView_layoutPaddingBottom = 7;

        public static int TGTabSwitchView_layoutPaddingLeft = 8;

        public static int TGTabSwitchView_layoutPaddingRight = 9;

        public static int TGTabSwitchView_layoutPaddingTop = 10;

        public static int TGTabSwitchView_switch_Background = 11;

        public static int TGTabSwitchView_switch_image_1 = 12;

        public static int TGTabSwitchView_switch_image_2 = 13;

        public static int TGTabSwitchView_switch_image_3 = 14;

        public static int TGTabSwitchView_switch_width = 15;

        public static int[] TemperatureHumidityView =
                new int[]{2130969010, 2130969014, 2130969015, 2130969018};

        public static int TemperatureHumidityView_isCentigrade = 0;

        public static int TemperatureHumidityView_isSwitch = 1;

        public static int TemperatureHumidityView_isTemperature = 2;

        public static int TemperatureHumidityView_itemContent = 3;

        public static int[] TimeRuleView = new int[]{2130968667, 2130968965, 2130968998, 2130969062, 2130969063
                , 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632,
                2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639};

        public static int TimeRuleView_bgColor = 0;

        public static int TimeRuleView_gradationColor = 1;

        public static int TimeRuleView_indicatorLineColor = 2;

        public static int TimeRuleView_landscapeGradationColor = 3;

        public static int TimeRuleView_landscapeIndicatorLineColor = 4;

        public static int TimeRuleView_trv_currentTime = 5;

        public static int TimeRuleView_trv_gradationTextColor = 6;

        public static int TimeRuleView_trv_gradationTextGap = 7;

        public static int TimeRuleView_trv_gradationTextSize = 8;

        public static int TimeRuleView_trv_gradationWidth = 9;

        public static int TimeRuleView_trv_hourLen = 10;

        public static int TimeRuleView_trv_indicatorTriangleSideLen = 11;

        public static int TimeRuleView_trv_landscapeGradationTextColor = 12;

        public static int TimeRuleView_trv_landscapePartColor = 13;

        public static int TimeRuleView_trv_minuteLen = 14;

        public static int TimeRuleView_trv_partBgColor = 15;

        public static int TimeRuleView_trv_partColor = 16;

        public static int TimeRuleView_trv_partHeight = 17;

        public static int TimeRuleView_trv_partLeft = 18;

        public static int TimeRuleView_trv_secondLen = 19;

        public static int[] UnderLineRadioBtn = new int[]{2130969138, 2130969139, 2130969140, 2130969142,
                2130969144, 2130969561, 2130969564};

        public static int UnderLineRadioBtn_lineCheckColor = 0;

        public static int UnderLineRadioBtn_lineDefaultColor = 1;

        public static int UnderLineRadioBtn_lineH = 2;

        public static int UnderLineRadioBtn_lineRadius = 3;

        public static int UnderLineRadioBtn_lineW = 4;

        public static int UnderLineRadioBtn_textCheckColor = 5;

        public static int UnderLineRadioBtn_textDefaultColor = 6;

        public static int[] VerticalRangeSeekBar = new int[]{2130969322, 2130969329, 2130969354};

        public static int VerticalRangeSeekBar_rsb_indicator_text_orientation = 0;

        public static int VerticalRangeSeekBar_rsb_orientation = 1;

        public static int VerticalRangeSeekBar_rsb_tick_mark_orientation = 2;

        public static int[] VerticalSeekBar =
                new int[]{2130968762, 2130968763, 2130968868, 2130968996, 2130969647};

        public static int VerticalSeekBar_circle_color = 0;

        public static int VerticalSeekBar_circle_radius = 1;

        public static int VerticalSeekBar_dragable = 2;

        public static int VerticalSeekBar_image_background = 3;

        public static int VerticalSeekBar_vertical_color = 4;

        public static int[] ycCardView = new int[]{2130968853, 2130969009, 2130969360, 2130969433};

        public static int ycCardView_displayCount = 0;

        public static int ycCardView_interval = 1;

        public static int ycCardView_scaleStep = 2;

        public static int ycCardView_sizeRatio = 3;

        public static int[] ycShadowLayout = new int[]{2130969668, 2130969669, 2130969670, 2130969671, 2130969672
                , 2130969673, 2130969674, 2130969675, 2130969676};

        public static int ycShadowLayout_yc_bottomShow = 0;

        public static int ycShadowLayout_yc_cornerRadius = 1;

        public static int ycShadowLayout_yc_dx = 2;

        public static int ycShadowLayout_yc_dy = 3;

        public static int ycShadowLayout_yc_leftShow = 4;

        public static int ycShadowLayout_yc_rightShow = 5;

        public static int ycShadowLayout_yc_shadowColor = 6;

        public static int ycShadowLayout_yc_shadowLimit = 7;

        public static int ycShadowLayout_yc_topShow = 8;
    }

    public static final class xml {

        private xml() {
        }

        public static int network_security_config = 2132017153;

        public static int root_preferences = 2132017154;
    }
}
