package com.ralvitra.ttslib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int lang_list_preference=0x7f050004;
        public static final int lang_list_value=0x7f050005;
        public static final int lib_female_preference=0x7f050003;
        public static final int lib_male_preference=0x7f050002;
        public static final int ringtone_list_preference=0x7f050008;
        public static final int ringtone_list_value=0x7f050009;
        public static final int speaker_list_preference=0x7f050000;
        public static final int speaker_list_value=0x7f050001;
        public static final int vibrate_list_preference=0x7f050006;
        public static final int vibrate_list_value=0x7f050007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int menu_settings=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060064;
        public static final int c_pref_category=0x7f06002b;
        public static final int c_pref_flashled_color_custom_key=0x7f060028;
        public static final int c_pref_flashled_color_key=0x7f060027;
        public static final int c_pref_flashled_key=0x7f060026;
        public static final int c_pref_flashled_pattern_custom_key=0x7f06002a;
        public static final int c_pref_flashled_pattern_key=0x7f060029;
        public static final int c_pref_notif_enabled_key=0x7f06001f;
        public static final int c_pref_notif_sound_key=0x7f060022;
        public static final int c_pref_notif_test_key=0x7f060021;
        public static final int c_pref_popup_enabled_key=0x7f060020;
        public static final int c_pref_vibrate_key=0x7f060023;
        public static final int c_pref_vibrate_pattern_custom_key=0x7f060025;
        public static final int c_pref_vibrate_pattern_key=0x7f060024;
        public static final int contacts_key=0x7f06001e;
        public static final int hello_world=0x7f060065;
        public static final int main_settings_title=0x7f060068;
        public static final int menu_settings=0x7f060066;
        public static final int pref_about_key=0x7f06004f;
        public static final int pref_about_title=0x7f06007f;
        public static final int pref_autorotate_key=0x7f060039;
        public static final int pref_button1_key=0x7f06002f;
        public static final int pref_button2_key=0x7f060030;
        public static final int pref_button3_key=0x7f060031;
        public static final int pref_choose_speaker_title=0x7f06006f;
        public static final int pref_custom_val=0x7f06003d;
        public static final int pref_custommed_action_summary=0x7f060082;
        public static final int pref_custommed_action_title=0x7f060081;
        public static final int pref_custommedaction_key=0x7f06004b;
        public static final int pref_delivery_report_key=0x7f060037;
        public static final int pref_developer_key=0x7f060049;
        public static final int pref_developer_title=0x7f060080;
        public static final int pref_dimscreen_key=0x7f060004;
        public static final int pref_diyplay_key=0x7f060044;
        public static final int pref_diyplay_summary=0x7f06006e;
        public static final int pref_diyplay_title=0x7f06006d;
        public static final int pref_docked_key=0x7f06003b;
        public static final int pref_donate_key=0x7f060032;
        public static final int pref_donated_key=0x7f060033;
        public static final int pref_enabled_key=0x7f060001;
        public static final int pref_faq_key=0x7f060002;
        public static final int pref_female_lib_key=0x7f060052;
        public static final int pref_flashled_color_custom_key=0x7f060017;
        public static final int pref_flashled_color_key=0x7f060016;
        public static final int pref_flashled_key=0x7f060015;
        public static final int pref_flashled_pattern_custom_key=0x7f060019;
        public static final int pref_flashled_pattern_key=0x7f060018;
        public static final int pref_flip_action_key=0x7f06004c;
        public static final int pref_lang_key=0x7f060047;
        public static final int pref_lang_summary=0x7f060073;
        public static final int pref_lang_title=0x7f060072;
        public static final int pref_lib_cate_key=0x7f060050;
        public static final int pref_male_lib_key=0x7f060051;
        public static final int pref_markread_key=0x7f060008;
        public static final int pref_message_filterwords_title=0x7f06003c;
        public static final int pref_notif_enabled_key=0x7f06000c;
        public static final int pref_notif_help_key=0x7f06002c;
        public static final int pref_notif_icon_key=0x7f060011;
        public static final int pref_notif_repeat_interval_key=0x7f06001b;
        public static final int pref_notif_repeat_key=0x7f06001a;
        public static final int pref_notif_repeat_screen_on_key=0x7f06001d;
        public static final int pref_notif_repeat_times_key=0x7f06001c;
        public static final int pref_notif_signature_key=0x7f060036;
        public static final int pref_notif_sound_key=0x7f06000f;
        public static final int pref_notif_test_key=0x7f06000e;
        public static final int pref_notifyOnCall_key=0x7f060010;
        public static final int pref_onlyShowOnKeyguard_key=0x7f060009;
        public static final int pref_other_key=0x7f060000;
        public static final int pref_others_key=0x7f06004a;
        public static final int pref_others_title=0x7f06007e;
        public static final int pref_perfect_para_toast=0x7f06006a;
        public static final int pref_phone_read_enable_key=0x7f06003e;
        public static final int pref_pitch_key=0x7f060041;
        public static final int pref_pitch_summary=0x7f060078;
        public static final int pref_pitch_title=0x7f060077;
        public static final int pref_play_key=0x7f060043;
        public static final int pref_play_summary=0x7f06006c;
        public static final int pref_play_title=0x7f06006b;
        public static final int pref_popup_enabled_key=0x7f06000d;
        public static final int pref_privacy_always_key=0x7f060007;
        public static final int pref_privacy_key=0x7f060005;
        public static final int pref_privacy_sender_key=0x7f060006;
        public static final int pref_quickreply_cat_key=0x7f060035;
        public static final int pref_quickreply_key=0x7f060034;
        public static final int pref_register_broadcast_key=0x7f060062;
        public static final int pref_reply_to_thread_key=0x7f06002e;
        public static final int pref_reset_key=0x7f060045;
        public static final int pref_reset_summary=0x7f06007c;
        public static final int pref_reset_title=0x7f06007b;
        public static final int pref_screen_key=0x7f06003f;
        public static final int pref_screen_on_key=0x7f06003a;
        public static final int pref_select_para_title=0x7f060074;
        public static final int pref_set_para_toast=0x7f060069;
        public static final int pref_set_title=0x7f06007d;
        public static final int pref_settings_key=0x7f060040;
        public static final int pref_shake_action_key=0x7f06004d;
        public static final int pref_shake_sensitivity_key=0x7f06004e;
        public static final int pref_show_buttons_key=0x7f06000b;
        public static final int pref_sms_contact_key=0x7f060054;
        public static final int pref_sms_content_key=0x7f060055;
        public static final int pref_sms_filtercontact_key=0x7f060057;
        public static final int pref_sms_filterwords_key=0x7f060056;
        public static final int pref_sms_interception_key=0x7f06005b;
        public static final int pref_sms_lightscreen_key=0x7f06005d;
        public static final int pref_sms_notif_enable_key=0x7f06005a;
        public static final int pref_sms_popup_enable_key=0x7f060058;
        public static final int pref_sms_presets_key=0x7f060059;
        public static final int pref_sms_read_enable_key=0x7f060053;
        public static final int pref_sms_ringtone_file_key=0x7f06005e;
        public static final int pref_sms_ringtone_key=0x7f06005f;
        public static final int pref_sms_show_only_prompt_key=0x7f06005c;
        public static final int pref_sms_sound_default_key=0x7f060060;
        public static final int pref_sms_vibrate_key=0x7f060061;
        public static final int pref_speaker_key=0x7f060048;
        public static final int pref_speaker_summary=0x7f060071;
        public static final int pref_speaker_title=0x7f060070;
        public static final int pref_speed_key=0x7f060042;
        public static final int pref_speed_summary=0x7f060076;
        public static final int pref_speed_title=0x7f060075;
        public static final int pref_split_message_key=0x7f060038;
        public static final int pref_timeout_key=0x7f060003;
        public static final int pref_useUnlockButton_key=0x7f06000a;
        public static final int pref_vibrate_key=0x7f060012;
        public static final int pref_vibrate_pattern_custom_key=0x7f060014;
        public static final int pref_vibrate_pattern_key=0x7f060013;
        public static final int pref_volume_key=0x7f060046;
        public static final int pref_volume_summary=0x7f06007a;
        public static final int pref_volume_title=0x7f060079;
        public static final int quickmessages_key=0x7f06002d;
        public static final int sample_text=0x7f060067;
        public static final int shortcut_key=0x7f060063;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
