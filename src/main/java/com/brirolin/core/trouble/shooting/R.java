package com.brirolin.core.trouble.shooting;

public final class R {

    public static final class string {
        private string() {
        }
        public static int permission_qr_code_title=0x7f110102;
        public static int permission_qr_code_agree=0x7f110100;
        public static int permission_qr_code_refuse=0x7f110101;

    }

    public static final class dimen {
        private dimen() {
        }
        public static int dp_16=0x7f0700aa;
        public static int dp_12=0x7f0700a6;
        public static int dp_4=0x7f0700ae;

    }

    public static final class drawable {
        private drawable() {
        }
        public static int background_core_assistant_item=0x7f08008f;
        public static int background_core_assistant_qrcode_permission=0x7f080091;
        public static int background_core_assistant_stop_capture=0x7f080092;
        public static int background_core_console_top=0x7f080094;
        public static int background_core_search_btn_item=0x7f080095;
        public static int background_message_bubble=0x7f080096;
        public static int ic_error_24=0x7f080144;

        public static int assistant_baseline_adb_24 = 0x7f080079;
        public static int assistant_baseline_adb_24_actived = 0x7f08007a;
        public static int assistant_baseline_add_circle_24  = 0x7f08007b;
        public static int assistant_baseline_close_24  = 0x7f08007c;
        public static int assistant_baseline_search_24 = 0x7f08007e;
        public static int assistant_basic_checked_button_style_switch = 0x7f08007f;
        public static int assistant_basic_checked_button_style_switch_off = 0x7f080080;
        public static int assistant_basic_checked_button_style_switch_on = 0x7f080081;
        public static int assistant_core_baseline_qr_code_24 = 0x7f080082;
        public static int assistant_http_search_background = 0x7f080083;
        public static int assistant_icon_focus_on_play_actived = 0x7f080084;
        public static int assistant_icon_focus_on_play_disabled = 0x7f080085;
        public static int assistant_background_core_qrcode_agree = 0x7f080077;
        public static int assistant_background_core_qrcode_reject = 0x7f080078;
        public static int assistant_background_console_op_bg = 0x7f080076;
        public static int assistant_baseline_remove_circle_24 = 0x7f08007d;
        public static int background_core_assistant_stop_capture_bg = 0x7f080093;
        public static int baseline_event_note_24_activated = 0x7f0800a3;
        public static int baseline_event_note_24 = 0x7f0800a2;
        public static int baseline_splitscreen_24 = 0x7f0800bb;
        public static int assistent_scroll_to_end_disabled = 0x7f080087;
        public static int assistent_scroll_to_end_activated = 0x7f080086;
        public static int background_core_assistant_buffering_threshold = 0x7f08008b;
        public static int background_core_assistant_http_detail = 0x7f08008d;
        public static int background_core_assistant_more_tools = 0x7f080090;
        public static int background_core_assistant_http_entry = 0x7f08008e;
        public static int background_core_assistant_card = 0x7f08008c;
        public static int ic_info_24 = 0x7f080145;
    }

    public static final class layout {
        public static int activity_debugging_http_list = 0x7f0c002f;
        public static int view_draggable_message_bubble = 0x7f0c00ff;
        private layout() {
        }
        public static int activity_debugging_http_detail=0x7f0c002e;
        public static int activity_debugging_qr_code_permission=0x7f0c0030;
        public static int view_assistant_console_item=0x7f0c00fc;
        public static int view_assistant_http_entry_item=0x7f0c00fd;
        public static int view_debugging_assistant=0x7f0c00fe;
        public static int activity_debugging_qr_code_show=0x7f0c0031;

    }

    public static final class color {
        public static int assistant_basic_checked_button_adaptive=0x7f06001e;


        private color() {
        }
    }

    public static final class id{
        private id() {
        }
        public static int agree=0x7f090050;
        public static int curl=0x7f0900c1;
        public static int debugging_tools_area=0x7f0900d2;
        public static int device_id_label=0x7f0900e1;
        public static int debugging_qrcode=0x7f0900d1;
        public static int qr_code=0x7f090216;
        public static int qr_code_iv=0x7f090217;
        public static int reject=0x7f090225;
        public static int title_text_view=0x7f090301;
        public static int window_position_view=0x7f090344;
        public static int search_layout=0x7f090269;
        public static int text_view=0x7f0902eb;
        public static int console_close_view=0x7f0900ab;
        public static int copy_token=0x7f0900bc;
        public static int device_logging=0x7f0900e5;
        public static int version=0x7f090322;
        public static int search=0x7f090261;
        public static int title=0x7f0902fa;
        public static int curl_layout=0x7f0900c2;
        public static int http_logging=0x7f090130;
        public static int qrcode_layout=0x7f09021a;
        public static int console_close=0x7f0900aa;
        public static int text_view_item=0x7f0902ec;
        public static int container=0x7f0900b7;
        public static int auto_test=0x7f090067;
        public static int search_edit=0x7f090266;
        public static int console_event=0x7f0900ad;
        public static int close=0x7f09009c;
        public static int window_position=0x7f090343;

        public static int push_diagnosis = 0x7f090213;
        public static int media_capture=0x7f090195;
        public static int console_view=0x7f0900b6;
        public static int message_bubble=0x7f09019d;
        public static int message_bubble_icon=0x7f09019e;
        public static int message_bubble_text=0x7f09019f;
        public static int stop_capture_media_tips=0x7f0902b0;
        public static int stop_capture_media_bg=0x7f0902af;
        public static int stop_capture_media=0x7f0902ae;
        public static int tips1=0x7f0902f9;
        public static int audio_noise_reduction_check_box=0x7f090063;
        public static int buffering_threshold_view=0x7f09007f;
        public static int console_scroll_to_end_view=0x7f0900b2;

        public static int capture_duration=0x7f090087;
        public static int console_focus_view=0x7f0900ae;
        public static int video_buffering_threshold=0x7f090326;
        public static int video_buffering_check_box=0x7f090325;
        public static int fixed_threshold_adjust_view=0x7f09010f;
        public static int decrease_buffering_threshold=0x7f0900d4;
        public static int console_focus_view_icon=0x7f0900af;
        public static int video_buffering_adaptive_check_box=0x7f090324;
        public static int force_aec_check_box=0x7f090114;
        public static int force_software_decoding_check_box=0x7f090115;
        public static int logging_upload=0x7f09018d;
        public static int console_stats_view_icon=0x7f0900b4;
        public static int buffer_off_on_start=0x7f09007e;
        public static int increase_buffering_threshold=0x7f09013c;
        public static int console_scroll_to_end=0x7f0900b1;
        public static int console_list_view=0x7f0900b0;
        public static int console_stats_view=0x7f0900b3;
        public static int video_record_30s_check_box=0x7f090331;
        public static int webview=0x7f09033c;

    }
}
