package com.norvilix.angelplayer;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
        public static final int back_left = 2130968583;
        public static final int back_top = 2130968582;
        public static final int bluelight_right = 2130968581;
        public static final int bluelight_top = 2130968580;
        public static final int lock_right = 2130968579;
        public static final int lock_top = 2130968578;
        public static final int progressive_caption_padding_top = 2130968584;
    }

    public static final class drawable {
        public static final int angel_back = 2130837504;
        public static final int angel_back_bt_n = 2130837505;
        public static final int angel_back_bt_s = 2130837506;
        public static final int angel_bar = 2130837507;
        public static final int angel_bluelight_bt_n = 2130837508;
        public static final int angel_bluelight_bt_s = 2130837509;
        public static final int angel_ffwd = 2130837510;
        public static final int angel_intro_animation = 2130837511;
        public static final int angel_loading_01 = 2130837512;
        public static final int angel_loading_02 = 2130837513;
        public static final int angel_loading_03 = 2130837514;
        public static final int angel_loading_04 = 2130837515;
        public static final int angel_loading_05 = 2130837516;
        public static final int angel_loading_06 = 2130837517;
        public static final int angel_loading_logo = 2130837518;
        public static final int angel_loading_text = 2130837519;
        public static final int angel_lock = 2130837520;
        public static final int angel_lock_bt_ = 2130837521;
        public static final int angel_lock_bt_n = 2130837522;
        public static final int angel_lock_bt_s = 2130837523;
        public static final int angel_next = 2130837524;
        public static final int angel_pause = 2130837525;
        public static final int angel_play = 2130837526;
        public static final int angel_play_acroll = 2130837527;
        public static final int angel_play_acroll_1 = 2130837528;
        public static final int angel_play_back = 2130837529;
        public static final int angel_play_bar = 2130837530;
        public static final int angel_play_bar_move = 2130837531;
        public static final int angel_play_bar_move_1 = 2130837532;
        public static final int angel_play_button2_n = 2130837533;
        public static final int angel_play_button2_s = 2130837534;
        public static final int angel_play_button3_n = 2130837535;
        public static final int angel_play_button3_s = 2130837536;
        public static final int angel_play_button4_n = 2130837537;
        public static final int angel_play_button4_s = 2130837538;
        public static final int angel_play_button5_n = 2130837539;
        public static final int angel_play_button5_s = 2130837540;
        public static final int angel_play_button_n = 2130837541;
        public static final int angel_play_button_s = 2130837542;
        public static final int angel_prev = 2130837543;
        public static final int angel_rew = 2130837544;
        public static final int angel_seeclose_1 = 2130837545;
        public static final int angel_seeclose_bt = 2130837546;
        public static final int angel_seeclose_textbox = 2130837547;
        public static final int angel_seekbar_progress = 2130837548;
        public static final int angel_stop_button_n = 2130837549;
        public static final int angel_stop_button_s = 2130837550;
        public static final int angel_time_bar = 2130837551;
        public static final int angelplayer_preview = 2130837552;
        public static final int tomokids_logo = 2130837590;
    }

    public static final class id {
        public static final int angelplayer_loading_animation = 2131361821;
        public static final int angelplayer_loading_bottom = 2131361822;
        public static final int angelplayer_loading_top = 2131361820;
        public static final int bluelight = 2131361809;
        public static final int ffwd = 2131361817;
        public static final int ll_controll_top = 2131361810;
        public static final int mediacontroller_progress = 2131361819;
        public static final int next = 2131361818;
        public static final int pause = 2131361816;
        public static final int prev = 2131361814;
        public static final int progressiveloading = 2131361808;
        public static final int rew = 2131361815;
        public static final int rl_preview = 2131361805;
        public static final int sb_mediacontroller_progress = 2131361813;
        public static final int time = 2131361812;
        public static final int time_current = 2131361811;
        public static final int tv_preview = 2131361806;
        public static final int txtSubtitles = 2131361807;
        public static final int videoSurface = 2131361803;
        public static final int videoSurfaceContainer = 2131361804;
        public static final int video_container = 2131361802;
    }

    public static final class layout {
        public static final int angel_back = 2130903044;
        public static final int angel_bluelight = 2130903045;
        public static final int angel_lock = 2130903046;
        public static final int angelplayer = 2130903047;
        public static final int angelplayer_controller = 2130903048;
        public static final int angelplayer_controller_backup = 2130903049;
        public static final int angelplayer_progressiveloading = 2130903050;
    }

    public static final class string {
        public static final int action_settings = 2131034113;
        public static final int angel_network_common = 2131034129;
        public static final int angel_preview = 2131034128;
        public static final int app_name = 2131034112;
        public static final int back_exit = 2131034119;
        public static final int back_exit_english = 2131034120;
        public static final int control_defaulttime = 2131034118;
        public static final int description = 2131034115;
        public static final int dlg_alert = 2131034116;
        public static final int dlg_ok = 2131034117;
        public static final int drm_expired = 2131034123;
        public static final int drm_invalid = 2131034125;
        public static final int drm_not_acquired = 2131034126;
        public static final int drm_not_supported = 2131034127;
        public static final int error_message = 2131034114;
        public static final int not_enough_memory = 2131034124;
        public static final int protect_eyes_exit = 2131034121;
        public static final int protect_eyes_exit_english = 2131034122;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
