package jp.allania.android;

/** 自動生成リソース定義 */
public final class R {
	
	public static final class array {
		public static final int gender=0x7f060000;
		public static final int loginMethod=0x7f060001;
		public static final int member_menu_list1=0x7f060002;
		public static final int member_menu_list2=0x7f060003;
		public static final int member_menu_list3=0x7f060004;
		public static final int original_sound_extension=0x7f060005;
		public static final int prefectures=0x7f060006;
	}
	public static final class anim {
		public static final int dont_move=0x7f040000;
		public static final int move_in_down=0x7f040001;
		public static final int move_in_left=0x7f040002;
		public static final int move_in_right=0x7f040003;
		public static final int move_in_up=0x7f040004;
		public static final int move_out_down=0x7f040005;
		public static final int move_out_left=0x7f040006;
		public static final int move_out_right=0x7f040007;
		public static final int move_out_up=0x7f040008;
	}
	public static final class attr {
		public static final int cameraBearing=0x7f010002;
		public static final int cameraTargetLat=0x7f010003;
		public static final int cameraTargetLng=0x7f010004;
		public static final int cameraTilt=0x7f010005;
		public static final int cameraZoom=0x7f010006;
		public static final int confirm_logout=0x7f010010;
		public static final int done_button_background=0x7f01001a;
		public static final int done_button_text=0x7f010018;
		public static final int extra_fields=0x7f010015;
		public static final int fetch_user_info=0x7f010011;
		public static final int is_cropped=0x7f010020;
		public static final int login_text=0x7f010012;
		public static final int logout_text=0x7f010013;
		public static final int mapType=0x7f010001;
		public static final int multi_select=0x7f01000f;
		public static final int preset_size=0x7f01001f;
		public static final int radius_in_meters=0x7f01001b;
		public static final int results_limit=0x7f01001c;
		public static final int search_text=0x7f01001d;
		public static final int show_pictures=0x7f010014;
		public static final int show_search_box=0x7f01001e;
		public static final int show_title_bar=0x7f010016;
		public static final int spotId=0x7f010000;
		public static final int title_bar_background=0x7f010019;
		public static final int title_text=0x7f010017;
		public static final int uiCompass=0x7f010007;
		public static final int uiRotateGestures=0x7f010008;
		public static final int uiScrollGestures=0x7f010009;
		public static final int uiTiltGestures=0x7f01000a;
		public static final int uiZoomControls=0x7f01000b;
		public static final int uiZoomGestures=0x7f01000c;
		public static final int useViewLifecycle=0x7f01000d;
		public static final int zOrderOnTop=0x7f01000e;
	}
	public static final class color {
		public static final int background=0x7f070000;
		public static final int background_black=0x7f070001;
		public static final int background_board_thread_body=0x7f070002;
		public static final int background_board_thread_top=0x7f070003;
		public static final int background_clear=0x7f070004;
		public static final int background_dark=0x7f070005;
		public static final int background_darkgray=0x7f070006;
		public static final int background_group_info=0x7f070007;
		public static final int background_group_menu_top=0x7f070008;
		public static final int background_lightblack=0x7f070009;
		public static final int background_lightgray=0x7f07000a;
		public static final int background_list_header=0x7f07000b;
		public static final int background_list_member_item=0x7f07000c;
		public static final int background_loading=0x7f07000d;
		public static final int background_sound_button_tab=0x7f07000e;
		public static final int background_sound_confirm_text=0x7f07000f;
		public static final int background_title=0x7f070010;
		public static final int background_transparent_black=0x7f070011;
		public static final int background_white=0x7f070012;

		public static final int clear=0x7f070013;
		public static final int com_facebook_blue=0x7f070014;
		public static final int com_facebook_loginview_text_color=0x7f070015;
		public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f070016;
		
		/** FacebookAPI コネクテッドUIの表示(色の指定) */
		public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f070017;
		public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f070018;
		public static final int common_action_bar_splitter=0x7f070019;
		public static final int common_signin_btn_dark_text_default=0x7f07001a;
		public static final int common_signin_btn_dark_text_disabled=0x7f07001b;
		public static final int common_signin_btn_dark_text_focused=0x7f07001c;
		public static final int common_signin_btn_dark_text_pressed=0x7f07001d;
		public static final int common_signin_btn_default_background=0x7f07001e;
		public static final int common_signin_btn_light_text_default=0x7f07001f;
		public static final int common_signin_btn_light_text_disabled=0x7f070020;
		public static final int common_signin_btn_light_text_focused=0x7f070021;
		public static final int common_signin_btn_light_text_pressed=0x7f070022;
		public static final int common_signin_btn_text_dark=0x7f07003b;
		public static final int common_signin_btn_text_light=0x7f07003c;

		public static final int item_section_bg_bottom=0x7f070023;
		public static final int item_section_bg_top=0x7f070024;
		
		public static final int line_darkgreen=0x7f070025;
		public static final int navigationbar_bg_bottom=0x7f070026;
		public static final int navigationbar_bg_top=0x7f070027;
		public static final int navigationbar_button_bottom=0x7f070028;
		public static final int navigationbar_button_center=0x7f070029;
		public static final int navigationbar_button_selected_bottom=0x7f07002a;
		public static final int navigationbar_button_selected_center=0x7f07002b;
		public static final int navigationbar_button_selected_top=0x7f07002c;
		public static final int navigationbar_button_top=0x7f07002d;
		
		public static final int schedule_bar_bg_bottom=0x7f07002e;
		public static final int schedule_bar_bg_top=0x7f07002f;

		public static final int text=0x7f070030;
		public static final int text_black=0x7f070031;
		public static final int text_darkblue=0x7f070032;
		public static final int text_darkgreen=0x7f070033;
		public static final int text_gray=0x7f070034;
		public static final int text_green=0x7f070035;
		public static final int text_lightgray=0x7f070036;
		public static final int text_link_blue=0x7f070037;
		public static final int text_red=0x7f070038;

		public static final int toolbar_bg_bottom=0x7f070039;
		public static final int toolbar_bg_top=0x7f07003a;
	}
	public static final class dimen {
		public static final int bgm_list=0x7f090000;
		public static final int button_text=0x7f090001;
		public static final int com_facebook_loginview_height=0x7f090002;
		public static final int com_facebook_loginview_padding_bottom=0x7f090003;
		public static final int com_facebook_loginview_padding_left=0x7f090004;
		public static final int com_facebook_loginview_padding_right=0x7f090005;
		public static final int com_facebook_loginview_padding_top=0x7f090006;
		public static final int com_facebook_loginview_text_size=0x7f090007;
		public static final int com_facebook_loginview_width=0x7f090008;
		/** FacebookAPI ユーザー画像サイズの指定 */
		public static final int com_facebook_profilepictureview_preset_size_large=0x7f090009;
		public static final int com_facebook_profilepictureview_preset_size_normal=0x7f09000a;
		public static final int com_facebook_profilepictureview_preset_size_small=0x7f09000b;
		public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f09000c;
		public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f09000d;
		public static final int login_button_text=0x7f09000e;
		public static final int medium_text=0x7f09000f;
		/** ナビゲーションバーに関するパラメータ */
		public static final int navigationBarHeight=0x7f090010;

		public static final int normal_text=0x7f090011;
		public static final int record_timer_font_size=0x7f090012;
		public static final int record_timer_margin_top=0x7f090013;
		public static final int record_timer_padding_top=0x7f090014;
		public static final int record_volume_margin_bottom=0x7f090015;
		public static final int record_volume_min_height=0x7f090016;
		public static final int record_volume_min_width=0x7f090017;
		public static final int record_volume_padding_left=0x7f090018;

		public static final int small_text=0x7f090019;
		public static final int width_comment_attachment=0x7f09001a;
	}
	public static final class drawable {
		public static final int bar_button_darkgreen=0x7f020000;
		public static final int bar_button_reload=0x7f020001;
		public static final int bgm_list_view=0x7f020002;
		public static final int border_bottom_round_frame=0x7f020003;
		public static final int border_frame=0x7f020004;
		public static final int border_round_frame=0x7f020005;
		public static final int border_top_round_frame=0x7f020006;
		public static final int btn_check_buttonless_on=0x7f020007;
		
		public static final int btn_facebook=0x7f020008;
		public static final int btn_gm_bbs=0x7f020009;
		public static final int btn_gm_enquete=0x7f02000a;
		public static final int btn_gm_mbox=0x7f02000b;
		public static final int btn_gm_schedule=0x7f02000c;
		public static final int btn_gm_send=0x7f02000d;
		public static final int btn_gm_setting=0x7f02000e;
		public static final int btn_member=0x7f02000f;
		public static final int btn_twitter=0x7f020010;
		public static final int btn_txt_mail=0x7f020011;
		public static final int button_black=0x7f020012;
		public static final int button_bold_frame_green=0x7f020013;
		public static final int button_bold_frame_red=0x7f020014;
		public static final int button_facebook=0x7f020015;
		public static final int button_frame=0x7f020016;
		public static final int button_gray=0x7f020017;
		public static final int button_green=0x7f020018;
		public static final int button_green_corner_top=0x7f020019;
		public static final int button_group_menu_member=0x7f02001a;
		public static final int button_orange=0x7f02001b;
		public static final int button_receive_box=0x7f02001c;
		public static final int button_send_box=0x7f02001d;
		public static final int button_twitter=0x7f02001e;
		public static final int button_white=0x7f02001f;
		public static final int button_white_corner_bottom=0x7f020020;
		public static final int button_white_corner_mid=0x7f020021;
		public static final int button_white_corner_top=0x7f020022;
		public static final int button_yellow=0x7f020023;
		public static final int button_yellowgreen=0x7f020024;
		public static final int close_1x=0x7f020025;
		
		public static final int com_facebook_button_check=0x7f020026;
		public static final int com_facebook_button_check_off=0x7f020027;
		public static final int com_facebook_button_check_on=0x7f020028;
		public static final int com_facebook_button_grey_focused=0x7f020029;
		public static final int com_facebook_button_grey_normal=0x7f02002a;
		public static final int com_facebook_button_grey_pressed=0x7f02002b;
		public static final int com_facebook_close=0x7f02002c;
		public static final int com_facebook_icon=0x7f02002d;
		public static final int com_facebook_list_divider=0x7f02002e;
		public static final int com_facebook_list_section_header_background=0x7f02002f;
		public static final int com_facebook_loginbutton_blue=0x7f020030;
		public static final int com_facebook_loginbutton_blue_focused=0x7f020031;
		public static final int com_facebook_loginbutton_blue_normal=0x7f020032;
		public static final int com_facebook_loginbutton_blue_pressed=0x7f020033;
		public static final int com_facebook_loginbutton_silver=0x7f020034;
		public static final int com_facebook_logo=0x7f020035;
		public static final int com_facebook_picker_item_background=0x7f020036;
		public static final int com_facebook_picker_list_focused=0x7f020037;
		public static final int com_facebook_picker_list_longpressed=0x7f020038;
		public static final int com_facebook_picker_list_pressed=0x7f020039;
		public static final int com_facebook_picker_list_selector=0x7f02003a;
		public static final int com_facebook_picker_list_selector_background_transition=0x7f02003b;
		public static final int com_facebook_picker_list_selector_disabled=0x7f02003c;
		public static final int com_facebook_picker_top_button=0x7f02003d;
		public static final int com_facebook_place_default_icon=0x7f02003e;
		public static final int com_facebook_profile_default_icon=0x7f02003f;
		public static final int com_facebook_profile_picture_blank_portrait=0x7f020040;
		public static final int com_facebook_profile_picture_blank_square=0x7f020041;
		public static final int com_facebook_top_background=0x7f020042;
		public static final int com_facebook_top_button=0x7f020043;
		public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020044;
		
		public static final int comment_frame=0x7f020045;
		public static final int common_signin_btn_icon_dark=0x7f020046;
		public static final int common_signin_btn_icon_disabled_dark=0x7f020047;
		public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020048;
		public static final int common_signin_btn_icon_disabled_focus_light=0x7f020049;
		public static final int common_signin_btn_icon_disabled_light=0x7f02004a;
		public static final int common_signin_btn_icon_focus_dark=0x7f02004b;
		public static final int common_signin_btn_icon_focus_light=0x7f02004c;
		public static final int common_signin_btn_icon_light=0x7f02004d;
		public static final int common_signin_btn_icon_normal_dark=0x7f02004e;
		public static final int common_signin_btn_icon_normal_light=0x7f02004f;
		public static final int common_signin_btn_icon_pressed_dark=0x7f020050;
		public static final int common_signin_btn_icon_pressed_light=0x7f020051;
		public static final int common_signin_btn_text_dark=0x7f020052;
		public static final int common_signin_btn_text_disabled_dark=0x7f020053;
		public static final int common_signin_btn_text_disabled_focus_dark=0x7f020054;
		public static final int common_signin_btn_text_disabled_focus_light=0x7f020055;
		public static final int common_signin_btn_text_disabled_light=0x7f020056;
		public static final int common_signin_btn_text_focus_dark=0x7f020057;
		public static final int common_signin_btn_text_focus_light=0x7f020058;
		public static final int common_signin_btn_text_light=0x7f020059;
		public static final int common_signin_btn_text_normal_dark=0x7f02005a;
		public static final int common_signin_btn_text_normal_light=0x7f02005b;
		public static final int common_signin_btn_text_pressed_dark=0x7f02005c;
		public static final int common_signin_btn_text_pressed_light=0x7f02005d;
		
		public static final int default_2x=0x7f02005e;
		public static final int default_icon_2x=0x7f02005f;
		public static final int group_empty_thumbnail=0x7f020060;
		public static final int grouptop_arrow_2x=0x7f020061;
		
		public static final int help_img_ge_cut1_1x=0x7f020062;
		public static final int help_img_ge_cut2_1x=0x7f020063;
		public static final int help_img_ge_cut3_1x=0x7f020064;
		public static final int help_img_ge_cut4_1x=0x7f020065;
		public static final int help_img_ge_cut5_1x=0x7f020066;
		public static final int help_img_ge_cut6_1x=0x7f020067;
		public static final int help_img_ge_cut7_1x=0x7f020068;
		public static final int help_img_ge_cut8_1x=0x7f020069;
		
		public static final int ic_menu_more=0x7f02006a;
		public static final int ic_menu_refresh=0x7f02006b;
		public static final int ic_spinner=0x7f02006c;
		public static final int ic_spinner1=0x7f02006d;
		public static final int ic_spinner2=0x7f02006e;
		public static final int ic_spinner3=0x7f02006f;
		public static final int ic_spinner4=0x7f020070;
		public static final int ic_spinner5=0x7f020071;
		public static final int ic_spinner6=0x7f020072;
		public static final int ic_spinner7=0x7f020073;
		public static final int ic_spinner8=0x7f020074;
		public static final int icon=0x7f020075;
		public static final int icon_2x=0x7f020076;
		
		public static final int icon_news=0x7f020077;
		public static final int icon_star=0x7f020078;
		public static final int item_member=0x7f020079;
		public static final int item_section=0x7f02007a;
		public static final int line_kyotsu_textarea_under=0x7f02007b;
		public static final int loading_background=0x7f02007c;
		public static final int login_round_corner=0x7f02007d;
		public static final int login_white=0x7f02007e;
		public static final int logo_2x=0x7f02007f;
		
		public static final int menu_bg_repeat=0x7f020080;
		public static final int menu_logo=0x7f020081;
		public static final int menu_menubg_2x=0x7f020082;
		public static final int menu_officialgroup_2x=0x7f020083;
		public static final int messagebox_as_lead_2x=0x7f020084;
		public static final int messagebox_btn_recv_2x=0x7f020085;
		public static final int messagebox_btn_recv_selected_2x=0x7f020086;
		public static final int messagebox_btn_sent_2x=0x7f020087;
		public static final int messagebox_btn_sent_selected_2x=0x7f020088;
		public static final int messagebox_jyusin_2x=0x7f020089;
		public static final int messagebox_sousin_2x=0x7f02008a;
		public static final int msg_box_unread_count_background=0x7f02008b;
		public static final int my_progress_frame=0x7f02008c;
		public static final int my_progress_frame_old=0x7f02008d;
		public static final int navigation_next_item=0x7f02008e;
		public static final int navigationbar=0x7f02008f;
		public static final int navigationbar_header_logo_2x=0x7f020090;
		public static final int no_border_bottom_round_frame=0x7f020091;
		public static final int no_border_frame=0x7f020092;
		public static final int no_border_round_frame=0x7f020093;
		public static final int no_border_top_round_frame=0x7f020094;
		public static final int oisogivoice=0x7f020095;
		public static final int recording_confirm_square=0x7f020096;
		public static final int recording_timer_circle=0x7f020097;
		public static final int schedule_header_bar=0x7f020098;
		public static final int selector_member=0x7f020099;
		public static final int sound_msg=0x7f02009a;
		public static final int sound_recorder_round_corner=0x7f02009b;
		public static final int spinner_background=0x7f02009c;
		public static final int tab_background=0x7f02009d;
		public static final int tab_tab_1_r=0x7f02009e;
		public static final int tab_tab_1_s=0x7f02009f;
		public static final int tab_tab_2_r=0x7f0200a0;
		public static final int tab_tab_2_s=0x7f0200a1;
		public static final int tab_tab_3_r=0x7f0200a2;
		public static final int tab_tab_3_s=0x7f0200a3;
		public static final int tab_tab_4_r=0x7f0200a4;
		public static final int tab_tab_4_s=0x7f0200a5;
		public static final int tab_widget_1=0x7f0200a6;
		public static final int tab_widget_2=0x7f0200a7;
		public static final int tab_widget_3=0x7f0200a8;
		public static final int tab_widget_4=0x7f0200a9;
		public static final int text_msg=0x7f0200aa;
		public static final int textmessage_btn_txtmail_2x=0x7f0200ab;
		public static final int textmsg=0x7f0200ac;
		public static final int toolbar=0x7f0200ad;
		public static final int trashbox=0x7f0200ae;
		public static final int voice_msg=0x7f0200af;
		public static final int voice_play=0x7f0200b0;
		public static final int voice_stop=0x7f0200b1;
		public static final int voicecast=0x7f0200b2;
		public static final int voicemessage_button_rec_retry=0x7f0200b3;
		public static final int voicemessage_button_rec_start=0x7f0200b4;
		public static final int voicemessage_button_rec_stop=0x7f0200b5;
		public static final int voicemessage_button_se_left=0x7f0200b6;
		public static final int voicemessage_button_se_right=0x7f0200b7;
		public static final int voicemessage_icon_mic_white=0x7f0200b8;
		public static final int voicemessage_icon_sm_confirm_2x=0x7f0200b9;
		public static final int voicemessage_icon_sm_hinthiraku_1x=0x7f0200ba;
		public static final int voicemessage_icon_sound_2x=0x7f0200bb;
		public static final int web_progressbar=0x7f0200bc;
	}
	public static final class id {
		public static final int GroupDescriptionButton=0x7f080053;
		public static final int GroupNameButton=0x7f08004d;
		public static final int LinearLayout01=0x7f080114;
		public static final int LinearLayout1=0x7f080113;
		public static final int NameEditText=0x7f080069;
		public static final int ScrollView=0x7f0800ea;
		public static final int TextView01=0x7f0800af;
		public static final int TextView02=0x7f0800b0;
		public static final int TextView07=0x7f08006e;
		public static final int TextView08=0x7f080070;
		public static final int View1=0x7f0800ef;
		public static final int View2=0x7f080118;
		public static final int ableToMultipleSelectTextView=0x7f0800c7;
		public static final int adBannareLayout=0x7f080134;
		public static final int addChoiceButton=0x7f0800c5;
		public static final int allowMultipleSelectCheckedTextView=0x7f080046;
		public static final int answerCountTextView=0x7f0800df;
		public static final int answeredCountTextView=0x7f0800c8;
		public static final int attachmentImageView=0x7f080041;
		public static final int authorGroupNameTextView=0x7f08003e;
		public static final int authorTextView=0x7f08003d;
		public static final int bannerView=0x7f08000b;
		public static final int beginTimeTextView=0x7f0800e6;
		public static final int bgm_list=0x7f080117;
		public static final int birthYearButton=0x7f080075;
		public static final int birthYearSpinner=0x7f08007e;
		public static final int birthYearTextView=0x7f080076;
		public static final int boardButton=0x7f08008e;
		public static final int boardListHeader=0x7f080096;
		public static final int bodyButton=0x7f080045;
		public static final int bodyEditText=0x7f08003a;
		public static final int bodyTextView=0x7f080040;
		public static final int button_bgm=0x7f08010e;
		public static final int button_goto_origianl_bgm=0x7f080116;
		public static final int button_howto=0x7f0800eb;
		public static final int button_login=0x7f0800f0;
		public static final int button_record=0x7f08012a;
		public static final int button_recording_hint=0x7f080124;
		public static final int button_recording_hint_close=0x7f080129;
		public static final int button_regist_link=0x7f0800ee;
		public static final int button_se1=0x7f08010c;
		public static final int button_se2=0x7f08010d;
		public static final int button_se_01=0x7f08010f;
		public static final int button_se_02=0x7f080110;
		public static final int button_sound_confirm_play=0x7f080107;
		public static final int button_sound_confirm_revert=0x7f08010b;
		public static final int button_sound_confirm_send=0x7f080108;
		public static final int button_submit=0x7f080112;
		public static final int cancelButton=0x7f080023;
		public static final int catchCopyTextView=0x7f0800a2;
		public static final int categoryTextView=0x7f0800a6;
		public static final int close=0x7f0800d6;
		public static final int closeButton=0x7f080138;
		public static final int com_facebook_login_activity_progress_bar=0x7f08000e;
		public static final int com_facebook_picker_activity_circle=0x7f08000d;
		public static final int com_facebook_picker_checkbox=0x7f080010;
		public static final int com_facebook_picker_checkbox_stub=0x7f080014;
		public static final int com_facebook_picker_divider=0x7f080018;
		public static final int com_facebook_picker_done_button=0x7f080017;
		public static final int com_facebook_picker_image=0x7f080011;
		public static final int com_facebook_picker_list_section_header=0x7f080015;
		public static final int com_facebook_picker_list_view=0x7f08000c;
		public static final int com_facebook_picker_profile_pic_stub=0x7f080012;
		public static final int com_facebook_picker_row_activity_circle=0x7f08000f;
		public static final int com_facebook_picker_title=0x7f080013;
		public static final int com_facebook_picker_title_bar=0x7f08001a;
		public static final int com_facebook_picker_title_bar_stub=0x7f080019;
		public static final int com_facebook_picker_top_bar=0x7f080016;
		public static final int com_facebook_placepickerfragment_search_box_stub=0x7f08001b;
		public static final int com_facebook_usersettingsfragment_login_button=0x7f080020;
		public static final int com_facebook_usersettingsfragment_logo_image=0x7f08001e;
		public static final int com_facebook_usersettingsfragment_profile_name=0x7f08001f;
		public static final int commentEditText=0x7f0800a8;
		public static final int composeTextMessageLayout=0x7f080031;
		public static final int composeTextMessageScrollView=0x7f080032;
		public static final int confirmPasswordEditText=0x7f080071;
		public static final int content=0x7f080008;
		public static final int contentlayout4=0x7f080106;
		public static final int createGroupDescriptionHeader=0x7f08004b;
		public static final int createdTextView=0x7f0800c1;
		public static final int datePicker=0x7f080021;
		public static final int dateTextView=0x7f0800b3;
		public static final int deadlineTextView=0x7f0800c6;
		public static final int deleteButton=0x7f0800e0;
		public static final int descriptionTextView=0x7f0800a7;
		public static final int dialogWebView=0x7f080137;
		public static final int displayImageLayout=0x7f080025;
		public static final int doAnswerButton=0x7f08002d;
		public static final int editGroupDescriptionHeader=0x7f08005f;
		public static final int editText=0x7f080028;
		public static final int editText_mailaddress=0x7f08006a;
		public static final int editText_password=0x7f0800ab;
		public static final int edittext_title=0x7f080111;
		public static final int enablePushNotificationButton=0x7f080079;
		public static final int enablePushNotificationToggleButton=0x7f08007a;
		public static final int endTimeTextView=0x7f0800e7;
		public static final int enqueteButton=0x7f080090;
		public static final int enqueteImageView=0x7f080091;
		public static final int entry_music=0x7f080029;
		public static final int entry_music_title=0x7f08002b;
		public static final int facebookButton=0x7f0800ed;
		public static final int footer=0x7f080102;
		public static final int fromGroupNameTextView=0x7f0800c0;
		public static final int fromTextView=0x7f0800bf;
		public static final int genderButton=0x7f080072;
		public static final int genderSpinner=0x7f08007d;
		public static final int genderTextView=0x7f080073;
		public static final int gotoOfficialGroupListButton=0x7f08009e;
		public static final int groupCategoryButton=0x7f08004f;
		public static final int groupCategorySpinner=0x7f08004e;
		public static final int groupCategoryTextView=0x7f080088;
		public static final int groupCreateDateTextView=0x7f080081;
		public static final int groupInfoLayout=0x7f08007f;
		public static final int groupMemberCountTextView=0x7f080087;
		public static final int groupName=0x7f0800e3;
		public static final int groupOfficialGroupLayout=0x7f080086;
		public static final int groupPrefectureLayout=0x7f080083;
		public static final int groupPrefectureTextView=0x7f080084;
		public static final int groupProfileTextView=0x7f080095;
		public static final int groupSettingButton=0x7f080092;
		public static final int groupSubCategoryButton=0x7f080051;
		public static final int groupSubCategorySpinner=0x7f080050;
		public static final int groupThumbnailButton=0x7f080058;
		public static final int groupThumbnailImageView=0x7f08003b;
		public static final int groupTitleTextView=0x7f080080;
		public static final int group_name=0x7f080121;
		public static final int group_thumbnail=0x7f080122;
		public static final int hastyVoiceCastButton=0x7f0800bc;
		public static final int header=0x7f08012c;
		public static final int headerTextView=0x7f080049;
		public static final int help_img_ge_cut1=0x7f0800ce;
		public static final int help_img_ge_cut2=0x7f0800cf;
		public static final int help_img_ge_cut3=0x7f0800d0;
		public static final int help_img_ge_cut4=0x7f0800d1;
		public static final int help_img_ge_cut5=0x7f0800d2;
		public static final int help_img_ge_cut6=0x7f0800d3;
		public static final int help_img_ge_cut7=0x7f0800d4;
		public static final int help_img_ge_cut8=0x7f0800d5;
		public static final int howtoButton=0x7f0800b2;
		public static final int hybrid=0x7f080004;
		public static final int iconNewsImageView=0x7f0800e4;
		public static final int imageView=0x7f080026;
		public static final int imageView1=0x7f0800ae;
		public static final int imageView2=0x7f080082;
		public static final int joinGroupButton=0x7f0800a3;
		public static final int joinedGroupButton=0x7f0800a4;
		public static final int large=0x7f080006;
		public static final int lastRepliedTextView=0x7f08003f;
		public static final int layout_help_img=0x7f0800cc;
		public static final int layout_login=0x7f0800e8;
		public static final int layout_sound_confirm=0x7f0800ff;
		public static final int layout_sound_recorder=0x7f08011c;
		public static final int layout_tabs=0x7f08012f;
		public static final int layout_webview=0x7f080135;
		public static final int linearLayout=0x7f0800b7;
		public static final int linearLayout1=0x7f08012d;
		public static final int list1=0x7f08009b;
		public static final int list2=0x7f08009c;
		public static final int list3=0x7f08009d;
		public static final int listHeader=0x7f080097;
		public static final int loading_spinner=0x7f080009;
		public static final int loginMethodButton=0x7f08006b;
		public static final int loginMethodLayout=0x7f0800ac;
		public static final int loginMethodSpinner=0x7f08007c;
		public static final int loginMethodTextView=0x7f08006c;
		public static final int login_label=0x7f0800e9;
		public static final int login_reminder_link=0x7f0800f1;
		public static final int mainContainer=0x7f080068;
		public static final int main_toppage=0x7f0800f2;
		public static final int memberButton=0x7f08008a;
		public static final int memberOfTermsButton=0x7f0800a9;
		public static final int member_name=0x7f080123;
		public static final int messageBoxButton=0x7f08008c;
		public static final int messageListHeader=0x7f080098;
		public static final int messageTabViewHeader=0x7f0800ba;
		public static final int messageToolBar=0x7f0800c2;
		public static final int messageToolBox=0x7f0800f4;
		public static final int messageTypeImageView=0x7f0800e2;
		public static final int msgBoxImageView=0x7f08008d;
		public static final int myGroupListViewHeader=0x7f08009a;
		public static final int mygroupButton=0x7f0800b1;
		public static final int navigationBar=0x7f080007;
		public static final int navigationBar1=0x7f080067;
		public static final int navigationBarCenterImage=0x7f0800f8;
		public static final int navigationBarCenterTitleText=0x7f0800fd;
		public static final int navigationBarLeftButton=0x7f0800f9;
		public static final int navigationBarLeftReloadButton=0x7f0800fb;
		public static final int navigationBarRightButton=0x7f0800fa;
		public static final int navigationBarRightReloadButton=0x7f0800fc;
		public static final int none=0x7f080000;
		public static final int normal=0x7f080001;
		public static final int officialGroupImageView=0x7f0800a5;
		public static final int passwordEditText=0x7f08006f;
		public static final int passwordLayout=0x7f08006d;
		public static final int picker_subtitle=0x7f08001d;
		public static final int placeTextView=0x7f0800b8;
		public static final int playButton=0x7f08011b;
		public static final int prefectureButton=0x7f080055;
		public static final int prefectureSpinner=0x7f080054;
		public static final int prefectureTextView=0x7f080074;
		public static final int preview_bgm=0x7f08002a;
		public static final int progressBar=0x7f08011a;
		public static final int promoterLayout=0x7f080093;
		public static final int promoterTextView=0x7f080094;
		public static final int publicGroupButton=0x7f08005a;
		public static final int publicGroupToggleButton=0x7f08005b;
		public static final int pullDownButtonImage=0x7f080037;
		public static final int radio_bgm=0x7f08002c;
		public static final int readImageView=0x7f0800e1;
		public static final int receiveBoxButton=0x7f0800c9;
		public static final int receiveMailButton=0x7f080077;
		public static final int receiveMailToggleButton=0x7f080078;
		public static final int recipientInfoLayout=0x7f080033;
		public static final int recipientLayout=0x7f080034;
		public static final int recipientsFrameLayout=0x7f080035;
		public static final int recipientsTextView=0x7f080036;
		public static final int record_buttons=0x7f08010a;
		public static final int recorderContent=0x7f08011d;
		public static final int recording_confirm_square=0x7f080103;
		public static final int recordingLayout=0x7f080125;
		public static final int recording_hint=0x7f080128;
		public static final int registButton=0x7f08005e;
		public static final int registerFooter=0x7f08005c;
		public static final int registerMainContainer=0x7f08004a;
		public static final int replyAllButton=0x7f0800f5;
		public static final int replyDeadlineButton=0x7f080047;
		public static final int replyDeadlineTextView=0x7f080048;
		public static final int replySenderButton=0x7f0800f6;
		public static final int retryButton=0x7f080042;
		public static final int satellite=0x7f080002;
		public static final int scheduleAuthorTextView=0x7f0800b6;
		public static final int scheduleBeginDateButton=0x7f080062;
		public static final int scheduleBeginDateTextView=0x7f080063;
		public static final int scheduleBodyButton=0x7f080061;
		public static final int scheduleBodyTextView=0x7f0800b9;
		public static final int scheduleButton=0x7f08008f;
		public static final int scheduleEndDateButton=0x7f080064;
		public static final int scheduleEndDateTextView=0x7f080065;
		public static final int scheduleListHeader=0x7f080099;
		public static final int schedulePlaceButton=0x7f080066;
		public static final int scheduleTitleButton=0x7f080060;
		public static final int scheduleTitleTextView=0x7f0800b5;
		public static final int scrollView=0x7f08000a;
		public static final int scrollView1=0x7f0800ad;
		public static final int scroll_content=0x7f080101;
		public static final int search_box=0x7f08001c;
		public static final int sectionTitle=0x7f0800fe;
		public static final int selectMemberTextView=0x7f0800a1;
		public static final int selectPhotoButton=0x7f080039;
		public static final int selected_cut1=0x7f0800d7;
		public static final int selected_cut2=0x7f0800d8;
		public static final int selected_cut3=0x7f0800d9;
		public static final int selected_cut4=0x7f0800da;
		public static final int selected_cut5=0x7f0800db;
		public static final int selected_cut6=0x7f0800dc;
		public static final int selected_cut7=0x7f0800dd;
		public static final int selected_cut8=0x7f0800de;
		public static final int sendAllMemberList=0x7f0800a0;
		public static final int sendBoxButton=0x7f0800ca;
		public static final int sendMessageButton=0x7f08008b;
		public static final int showResultButton=0x7f08002e;
		public static final int slide_indicator=0x7f0800cb;
		public static final int small=0x7f080005;
		public static final int soundFormBGMNavigationBar=0x7f080115;
		public static final int soundRecorderHintView=0x7f080127;
		public static final int sound_confirm_recording_time=0x7f080104;
		public static final int sound_confirm_to_address=0x7f080105;
		public static final int sound_form_se_title=0x7f080119;
		public static final int sound_recording_bgm_bar=0x7f080109;
		public static final int sound_recording_header=0x7f080100;
		public static final int spinner=0x7f080136;
		public static final int subjectEditText=0x7f080038;
		public static final int subjectTextView=0x7f0800be;
		public static final int submitButton=0x7f080024;
		public static final int tabWidgetText=0x7f080131;
		public static final int tab_view=0x7f080130;
		public static final int terrain=0x7f080003;
		public static final int textMessageButton=0x7f0800bd;
		public static final int textView=0x7f080027;
		public static final int textView1=0x7f08002f;
		public static final int textView2=0x7f080085;
		public static final int textView3=0x7f08004c;
		public static final int textView4=0x7f080052;
		public static final int textView5=0x7f080089;
		public static final int textView6=0x7f08005d;
		public static final int textView7=0x7f080059;
		public static final int textView8=0x7f080056;
		public static final int textView9=0x7f080057;
		public static final int textView_record_minutes=0x7f080126;
		public static final int text_bgm_subject=0x7f08012e;
		public static final int text_start_recording=0x7f08011e;
		public static final int textview_BGM_NAME=0x7f08012b;
		public static final int textview_app_version=0x7f0800f3;
		public static final int thumbnailImageView=0x7f0800b4;
		public static final int timePicker=0x7f080022;
		public static final int titleButton=0x7f080044;
		public static final int titleEditText=0x7f080043;
		public static final int titleTextView=0x7f08003c;
		public static final int to_icon=0x7f080120;
		public static final int trashButton=0x7f0800f7;
		public static final int twitterButton=0x7f0800ec;
		public static final int unreadCountTextView=0x7f0800e5;
		public static final int useOfTermsButton=0x7f0800aa;
		public static final int view_flipper_help_img=0x7f0800cd;
		public static final int voiceCastButton=0x7f0800bb;
		public static final int voicePlayButton=0x7f0800c3;
		public static final int voicePlayImageView=0x7f0800c4;
		public static final int voicemessage_img=0x7f08011f;
		public static final int webViewFrameLayout=0x7f080133;
		public static final int webscreen=0x7f080132;
		public static final int whatIsOfficialGroupButton=0x7f08009f;
		public static final int withdrawButton=0x7f08007b;
		public static final int writeCommentButton=0x7f080030;
	}
	public static final class integer {
		public static final int progressbar_default_record_volume=0x7f0a0000;
		public static final int progressbar_max_record_volume=0x7f0a0001;
		public static final int recording_bit_rate=0x7f0a0002;
		public static final int recording_max_seconds=0x7f0a0003;
		public static final int recording_sampling_rate=0x7f0a0004;
		public static final int rel=0x7f0a0005;
		public static final int show_version=0x7f0a0006;
		public static final int url_scheme_switch=0x7f0a0007;
		public static final int wait_splash_sec=0x7f0a0008;	
	}
	public static final class layout {
		public static final int activity_edit_user_twitter=0x7f030000;
		public static final int activity_fragment_container=0x7f030001;
		public static final int activity_fragment_container_without_navigationbar=0x7f030002;
		public static final int activity_list_msgbox=0x7f030003;
		public static final int activity_list_schedule=0x7f030004;
		public static final int activity_menu=0x7f030005;
		public static final int activity_mygroup_list=0x7f030006;
		public static final int activity_register=0x7f030007;
		
		public static final int com_facebook_friendpickerfragment=0x7f030008;
		public static final int com_facebook_login_activity_layout=0x7f030009;
		public static final int com_facebook_picker_activity_circle_row=0x7f03000a;
		public static final int com_facebook_picker_checkbox=0x7f03000b;
		public static final int com_facebook_picker_image=0x7f03000c;
		public static final int com_facebook_picker_list_row=0x7f03000d;
		public static final int com_facebook_picker_list_section_header=0x7f03000e;
		public static final int com_facebook_picker_search_box=0x7f03000f;
		public static final int com_facebook_picker_title_bar=0x7f030010;
		public static final int com_facebook_picker_title_bar_stub=0x7f030011;
		public static final int com_facebook_placepickerfragment=0x7f030012;
		public static final int com_facebook_placepickerfragment_list_row=0x7f030013;
		public static final int com_facebook_usersettingsfragment=0x7f030014;
		public static final int dialog_datetime_picker=0x7f030015;
		public static final int dialog_display_image=0x7f030016;
		public static final int dialog_edittext=0x7f030017;
		public static final int entry_music=0x7f030018;
		public static final int footer_enquete=0x7f030019;
		public static final int footer_mygroup_list=0x7f03001a;
		
		public static final int fragment_board_thread=0x7f03001b;
		public static final int fragment_compose_text_message=0x7f03001c;
		public static final int fragment_confirm_create_board=0x7f03001d;
		public static final int fragment_create_board=0x7f03001e;
		public static final int fragment_create_enquete=0x7f03001f;
		public static final int fragment_create_group=0x7f030020;
		public static final int fragment_create_schedule=0x7f030021;
		public static final int fragment_edit_schedule=0x7f030022;
		public static final int fragment_edituser=0x7f030023;
		public static final int fragment_enquete=0x7f030024;
		public static final int fragment_enquete_answerer=0x7f030025;
		public static final int fragment_group_menu=0x7f030026;
		public static final int fragment_group_page=0x7f030027;
		public static final int fragment_invite_official=0x7f030028;
		public static final int fragment_list_board=0x7f030029;
		public static final int fragment_list_enquete=0x7f03002a;
		public static final int fragment_list_message=0x7f03002b;
		public static final int fragment_list_schedule=0x7f03002c;
		public static final int fragment_member_list=0x7f03002d;
		public static final int fragment_menu_part_member_menu=0x7f03002e;
		public static final int fragment_menu_part_news=0x7f03002f;
		public static final int fragment_menu_part_officialgruop=0x7f030030;
		public static final int fragment_message_member_list=0x7f030031;
		public static final int fragment_message_mygroup_list=0x7f030032;
		public static final int fragment_mygroup_list=0x7f030033;
		public static final int fragment_official_group_list=0x7f030034;
		public static final int fragment_official_group_page=0x7f030035;
		public static final int fragment_post_comment=0x7f030036;
		public static final int fragment_register=0x7f030037;
		public static final int fragment_registered=0x7f030038;
		public static final int fragment_schedule=0x7f030039;
		public static final int fragment_schedule_mygroup_list=0x7f03003a;
		public static final int fragment_tab_message=0x7f03003b;
		public static final int fragment_text_message=0x7f03003c;
		public static final int fragment_voice_message=0x7f03003d;
		public static final int fragment_withdraw=0x7f03003e;
		
		public static final int header_board_thread=0x7f03003f; 
		public static final int header_create_enquete_choice=0x7f030040;
		public static final int header_enquete=0x7f030041;
		public static final int header_message_box=0x7f030042;
		public static final int howto=0x7f030043;
		public static final int item_board=0x7f030044;
		public static final int item_board_comment=0x7f030045;
		public static final int item_enquete=0x7f030046;
		public static final int item_enquete_choice=0x7f030047;
		public static final int item_enquete_choice_answer_count=0x7f030048;
		public static final int item_enquete_create_choice=0x7f030049;
		public static final int item_member=0x7f03004a;
		public static final int item_menu_list=0x7f03004b;
		public static final int item_message=0x7f03004c;
		public static final int item_mygroup_list=0x7f03004d;
		public static final int item_news_list=0x7f03004e;
		public static final int item_official_group=0x7f03004f;
		public static final int item_receive_message_box=0x7f030050;
		public static final int item_schedule=0x7f030051;
		public static final int item_select_member=0x7f030052;
		public static final int item_sent_message_box=0x7f030053;
		public static final int login=0x7f030054;
		public static final int main=0x7f030055;
		public static final int message_toolbar=0x7f030056;
		public static final int navigationbar=0x7f030057;
		public static final int section_header_mygroup_list=0x7f030058;
		public static final int sound_confirm=0x7f030059;
		public static final int sound_form=0x7f03005a;
		public static final int sound_form_bgm_select=0x7f03005b;
		public static final int sound_form_original_bgm_select=0x7f03005c;
		public static final int sound_form_se_select=0x7f03005d;
		public static final int sound_player_dialog=0x7f03005e;
		public static final int sound_recorder=0x7f03005f;
		public static final int sound_recording_bgm_bar=0x7f030060;
		public static final int sound_recording_header=0x7f030061;
		public static final int spinner_textview=0x7f030062;
		public static final int tabs=0x7f030063;
		public static final int tabwidget=0x7f030064;
		public static final int webscreen=0x7f030065;
		public static final int webview_dialog=0x7f030066;
	}
	public static final class raw {
		public static final int bgm_01_odayaka=0x7f050000;
		public static final int bgm_02_honwaka=0x7f050001;
		public static final int bgm_03_music_box=0x7f050002;
		public static final int bgm_04_rock=0x7f050003;
		public static final int bgm_05_kaigan=0x7f050004;
		public static final int bgm_06_city=0x7f050005;
		public static final int bgm_07_singing_voice=0x7f050006;
		public static final int bgm_08_orchestra=0x7f050007;
		public static final int bgm_09_pop=0x7f050008;
		public static final int bgm_10_techno=0x7f050009;
		
		public static final int error_page=0x7f05000a;
		
		public static final int list_bgm=0x7f05000b;
		public static final int list_bgm_extension=0x7f05000c;
		/** WebScreenキャッシュクリア対象 */
		public static final int list_clear_cache_uri=0x7f05000d;
		/** WebView キャッシュ無効表示対象 */
		public static final int list_ignore_webcache=0x7f05000e;
		public static final int list_soundeffect=0x7f05000f;
		/** Tabグループの定義 */
		public static final int list_tab=0x7f050010;

		/** 効果音 */
		public static final int se_01_dj_scrach=0x7f050011;
		public static final int se_02_gahn=0x7f050012;
		public static final int se_03_cymbal=0x7f050013;
		public static final int se_04_drum_roll=0x7f050014;
		public static final int se_05_comedy=0x7f050015;
		public static final int se_06_fanfare=0x7f050016;
		public static final int se_07_whistle=0x7f050017;
		public static final int se_08_naguru=0x7f050018;
		public static final int se_09_cheer=0x7f050019;
		public static final int se_10_shout=0x7f05001a;
		public static final int se_11_dog=0x7f05001b;
		public static final int se_12_cat=0x7f05001c;
		public static final int se_13_handclap=0x7f05001d;
		public static final int se_14_bomb=0x7f05001e;
		public static final int se_15_pub=0x7f05001f;
		public static final int se_16_bell=0x7f050020;
		public static final int se_16_thunder=0x7f050021;
		public static final int se_17_yay=0x7f050022;
	}
	public static final class string {
		public static final int VoiceCast=0x7f0b0000;
		public static final int adjust_host_url=0x7f0b0001;
		public static final int adjust_publisher_id=0x7f0b0002;
		public static final int adjust_site_alias=0x7f0b0003;
		public static final int allow_multiple_select=0x7f0b0004;
		public static final int api_encode=0x7f0b0005;
		/** APIアクセス：パス定義 */
		public static final int api_path_add_device=0x7f0b0006;
		public static final int api_path_banner=0x7f0b0007;
		public static final int api_path_banner_id=0x7f0b0008;
		public static final int api_path_banner_image=0x7f0b0009;
		public static final int api_path_board_attachment=0x7f0b000a;
		public static final int api_path_board_delete=0x7f0b000b;
		public static final int api_path_board_list=0x7f0b000c;
		public static final int api_path_board_new=0x7f0b000d;
		public static final int api_path_board_show=0x7f0b000e;
		public static final int api_path_category_list=0x7f0b000f;
		public static final int api_path_del_device=0x7f0b0010;
		public static final int api_path_enquete_answer=0x7f0b0011;
		public static final int api_path_enquete_delete=0x7f0b0012;
		public static final int api_path_enquete_list=0x7f0b0013;
		public static final int api_path_enquete_new=0x7f0b0014;
		public static final int api_path_enquete_show=0x7f0b0015;
		public static final int api_path_group_edit=0x7f0b0016;
		public static final int api_path_group_image=0x7f0b0017;
		public static final int api_path_group_list=0x7f0b0018;
		public static final int api_path_group_member_del=0x7f0b0019;
		public static final int api_path_group_message_list=0x7f0b001a;
		public static final int api_path_group_message_sent_list=0x7f0b001b;
		public static final int api_path_group_new=0x7f0b001c;
		public static final int api_path_group_show=0x7f0b001d;
		public static final int api_path_group_thumbnail=0x7f0b001e;
		public static final int api_path_invitation=0x7f0b001f;
		public static final int api_path_invitation_confirm=0x7f0b0020;
		public static final int api_path_invite=0x7f0b0021;
		public static final int api_path_is_login=0x7f0b0022;
		public static final int api_path_join_group=0x7f0b0023;
		public static final int api_path_login=0x7f0b0024;
		public static final int api_path_logout=0x7f0b0025;
		public static final int api_path_member_list=0x7f0b0026;
		public static final int api_path_message_attachment=0x7f0b0027;
		public static final int api_path_message_cancel=0x7f0b0028;
		public static final int api_path_message_del=0x7f0b0029;
		public static final int api_path_message_list=0x7f0b002a;
		public static final int api_path_message_new=0x7f0b002b;
		public static final int api_path_message_read=0x7f0b002c;
		public static final int api_path_message_send=0x7f0b002d;
		public static final int api_path_message_sent_del=0x7f0b002e;
		public static final int api_path_message_sent_list=0x7f0b002f;
		public static final int api_path_message_show=0x7f0b0030;
		public static final int api_path_message_voide=0x7f0b0031;
		public static final int api_path_schedule_delete=0x7f0b0032;
		public static final int api_path_schedule_edit=0x7f0b0033;
		public static final int api_path_schedule_list=0x7f0b0034;
		public static final int api_path_schedule_new=0x7f0b0035;
		public static final int api_path_schedule_show=0x7f0b0036;
		public static final int api_path_user_connect_facebook=0x7f0b0037;
		public static final int api_path_user_connect_twitter=0x7f0b0038;
		public static final int api_path_user_del=0x7f0b0039;
		public static final int api_path_user_del_confirm=0x7f0b003a;
		public static final int api_path_user_edit=0x7f0b003b;
		public static final int api_path_user_new=0x7f0b003c;
		public static final int api_path_user_show=0x7f0b003d;
		
		public static final int app_id=0x7f0b003e;
		public static final int app_name=0x7f0b003f;
		public static final int app_version=0x7f0b0040;
		
		public static final int auth_client_needs_enabling_title=0x7f0b0041;
		public static final int auth_client_needs_installation_title=0x7f0b0042;
		public static final int auth_client_needs_update_title=0x7f0b0043;
		public static final int auth_client_play_services_err_notification_msg=0x7f0b0044;
		public static final int auth_client_requested_by_msg=0x7f0b0045;
		public static final int auth_client_using_bad_version_title=0x7f0b0046;
		
		public static final int base_url_rel=0x7f0b0047;
		public static final int base_url_test=0x7f0b0048;
		public static final int begin_date=0x7f0b0049;
		public static final int bgm_name=0x7f0b004a;
		public static final int birthYear=0x7f0b004b;
		public static final int board=0x7f0b004c;
		public static final int boardListEmpty=0x7f0b004d;
		public static final int build_json=0x7f0b004e;
		public static final int button_1_name=0x7f0b004f;
		public static final int button_2_name=0x7f0b0050;
		public static final int button_login=0x7f0b0051;
		public static final int button_play_name=0x7f0b0052;
		public static final int button_play_off_name=0x7f0b0053;
		public static final int button_play_on_name=0x7f0b0054;
		public static final int button_record_name=0x7f0b0055;
		public static final int button_record_off_name=0x7f0b0056;
		public static final int button_record_on_name=0x7f0b0057;
		public static final int button_retry_name=0x7f0b0058;
		public static final int button_se_1_name=0x7f0b0059;
		public static final int button_se_2_name=0x7f0b005a;
		public static final int button_send_name=0x7f0b005b;
		public static final int button_sound_confirm_play=0x7f0b005c;
		public static final int button_sound_confirm_send=0x7f0b005d;
		public static final int button_submit=0x7f0b005e;
		public static final int category=0x7f0b005f;
		public static final int close=0x7f0b0060;
		public static final int close_on_tap=0x7f0b0061;
		public static final int closebuttonimage=0x7f0b0062;
		
		public static final int com_facebook_choose_friends=0x7f0b0063;
		public static final int com_facebook_dialogloginactivity_ok_button=0x7f0b0064;
		public static final int com_facebook_internet_permission_error_message=0x7f0b0065;
		public static final int com_facebook_internet_permission_error_title=0x7f0b0066;
		public static final int com_facebook_loading=0x7f0b0067;
		public static final int com_facebook_loginview_cancel_action=0x7f0b0068;
		public static final int com_facebook_loginview_log_in_button=0x7f0b0069;
		public static final int com_facebook_loginview_log_out_action=0x7f0b006a;
		public static final int com_facebook_loginview_log_out_button=0x7f0b006b;
		public static final int com_facebook_loginview_logged_in_as=0x7f0b006c;
		public static final int com_facebook_loginview_logged_in_using_facebook=0x7f0b006d;
		public static final int com_facebook_logo_content_description=0x7f0b006e;
		public static final int com_facebook_nearby=0x7f0b006f;
		public static final int com_facebook_picker_done_button_text=0x7f0b0070;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f0b0071;
		public static final int com_facebook_placepicker_subtitle_format=0x7f0b0072;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f0b0073;
		public static final int com_facebook_requesterror_password_changed=0x7f0b0074;
		public static final int com_facebook_requesterror_permissions=0x7f0b0075;
		public static final int com_facebook_requesterror_reconnect=0x7f0b0076;
		public static final int com_facebook_requesterror_relogin=0x7f0b0077;
		public static final int com_facebook_requesterror_web_login=0x7f0b0078;
		public static final int com_facebook_usersettingsfragment_log_in_button=0x7f0b0079;
		public static final int com_facebook_usersettingsfragment_logged_in=0x7f0b007a;
		public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f0b007b;
		
		public static final int common_google_play_services_enable_button=0x7f0b007c;
		public static final int common_google_play_services_enable_text=0x7f0b007d;
		public static final int common_google_play_services_enable_title=0x7f0b007e;
		public static final int common_google_play_services_install_button=0x7f0b007f;
		public static final int common_google_play_services_install_text_phone=0x7f0b0080;
		public static final int common_google_play_services_install_text_tablet=0x7f0b0081;
		public static final int common_google_play_services_install_title=0x7f0b0082;
		public static final int common_google_play_services_unknown_issue=0x7f0b0083;
		public static final int common_google_play_services_unsupported_text=0x7f0b0084;
		public static final int common_google_play_services_unsupported_title=0x7f0b0085;
		public static final int common_google_play_services_update_button=0x7f0b0086;
		public static final int common_google_play_services_update_text=0x7f0b0087;
		public static final int common_google_play_services_update_title=0x7f0b0088;
		public static final int common_signin_button_text=0x7f0b0089;
		public static final int common_signin_button_text_long=0x7f0b008a;
		public static final int complete_withdraw=0x7f0b008b;
		public static final int composeMessageBody=0x7f0b008c;
		public static final int composeMessageSubject=0x7f0b008d;
		public static final int confirm_password=0x7f0b008e;
		public static final int content_description_ic_spinner=0x7f0b008f;
		public static final int copied_to_clipboard=0x7f0b0090;
		public static final int create_board_input_body=0x7f0b0091;
		public static final int create_board_input_title=0x7f0b0092;
		public static final int create_enquete_footer_text=0x7f0b0093;
		public static final int create_group=0x7f0b0094;
		public static final int create_group_active_area=0x7f0b0095;
		public static final int create_group_category=0x7f0b0096;
		public static final int create_group_description=0x7f0b0097;
		public static final int create_group_description2=0x7f0b0098;
		public static final int create_group_description3=0x7f0b0099;
		public static final int create_group_input_description=0x7f0b009a;
		public static final int create_group_input_group_name=0x7f0b009b;
		public static final int create_group_name=0x7f0b009c;
		public static final int create_group_public_group=0x7f0b009d;
		public static final int create_group_select_category=0x7f0b009e;
		public static final int create_group_thumbnail=0x7f0b009f;
		public static final int create_message=0x7f0b00a0;
		public static final int create_schedule_footer_text=0x7f0b00a1;
		public static final int created_enquete=0x7f0b00a2;
		public static final int created_schedule=0x7f0b00a3;
		public static final int creation_date=0x7f0b00a4;
		public static final int crypt_seed=0x7f0b00a5;
		public static final int dateformat=0x7f0b00a6;
		public static final int description_create_group=0x7f0b00a7;
		public static final int description_preview_bgm=0x7f0b00a8;
		public static final int dialog_edit_group_description=0x7f0b00a9;
		public static final int dialog_edit_group_name=0x7f0b00aa;
		public static final int dialog_input_begin_date=0x7f0b00ab;
		public static final int dialog_input_body=0x7f0b00ac;
		public static final int dialog_input_choice=0x7f0b00ad;
		public static final int dialog_input_end_date=0x7f0b00ae;
		public static final int dialog_input_place=0x7f0b00af;
		public static final int dialog_input_reply_deadline=0x7f0b00b0;
		public static final int dialog_input_title=0x7f0b00b1;
		public static final int dialog_original_bgm_folder=0x7f0b00b2;
		public static final int do_smaller_speaker_volume=0x7f0b00b3;
		public static final int edit=0x7f0b00b4;
		public static final int edit_user=0x7f0b00b5;
		public static final int edituser_withdraw_description=0x7f0b00b6;
		public static final int enablePushNotification=0x7f0b00b7;
		public static final int end_date=0x7f0b00b8;
		public static final int enquete=0x7f0b00b9;
		public static final int error_empty_body=0x7f0b00ba;
		public static final int error_empty_mail=0x7f0b00bb;
		public static final int error_empty_password=0x7f0b00bc;
		public static final int error_empty_title=0x7f0b00bd;
		public static final int error_enquete_input_past_date=0x7f0b00be;
		public static final int error_fetch_information=0x7f0b00bf;
		public static final int error_file_not_found=0x7f0b00c0;
		public static final int error_insufficient_choice=0x7f0b00c1;
		public static final int error_invalid_input=0x7f0b00c2;
		public static final int error_message_other=0x7f0b00c3;
		public static final int error_need_authentication=0x7f0b00c4;
		public static final int error_network_connectivity=0x7f0b00c5;
		public static final int error_not_equal_password=0x7f0b00c6;
		public static final int error_schedule_end_time_earler_than_begin_time=0x7f0b00c7;
		public static final int error_schedule_equal_time=0x7f0b00c8;
		public static final int error_unknown=0x7f0b00c9;
		public static final int facebook=0x7f0b00ca;
		public static final int faq=0x7f0b00cb;
		public static final int file_list_dont_get_list=0x7f0b00cc;
		public static final int file_list_empty=0x7f0b00cd;
		public static final int file_list_select_here=0x7f0b00ce;
		public static final int folder_app_cacahe=0x7f0b00cf;
		public static final int folder_database=0x7f0b00d0;
		public static final int format_voice_before_play=0x7f0b00d1;
		public static final int format_voice_playing=0x7f0b00d2;
		public static final int gcm_sender_id=0x7f0b00d3;
		public static final int gender=0x7f0b00d4;
		public static final int go_withdraw=0x7f0b00d5;
		public static final int goto_mygroup=0x7f0b00d6;
		public static final int groupArea=0x7f0b00d7;
		public static final int group_created=0x7f0b00d8;
		public static final int group_edited=0x7f0b00d9;
		public static final int group_member_count=0x7f0b00da;
		public static final int group_member_invite_button_text=0x7f0b00db;
		public static final int group_name=0x7f0b00dc;
		public static final int group_public=0x7f0b00dd;
		public static final int group_setting=0x7f0b00de;
		public static final int allania_service_text=0x7f0b00df;
		public static final int half_width_8_16chars=0x7f0b00e0;
		public static final int hint_subject=0x7f0b00e1;
		public static final int how_to_use=0x7f0b00e2;
		public static final int howto_allania=0x7f0b00e3;
		public static final int hyphen=0x7f0b00e4;

		public static final int if_edit_password=0x7f0b00e5;
		public static final int img_navigationbar_header_logo=0x7f0b00e6;
		public static final int input_body=0x7f0b00e7;
		public static final int input_place=0x7f0b00e8;
		public static final int input_title=0x7f0b00e9;
		public static final int intent_goto_url=0x7f0b00ea;
		public static final int invite=0x7f0b00eb;
		public static final int invite_by_sns=0x7f0b00ec;
		public static final int invite_by_sns_message=0x7f0b00ed;
		public static final int invite_official_description1=0x7f0b00ee;
		public static final int invite_official_description2=0x7f0b00ef;
		public static final int invite_official_description3=0x7f0b00f0;
		public static final int invite_subject=0x7f0b00f1;
		
		public static final int loginMethod=0x7f0b00f2;
		public static final int login_label=0x7f0b00f3;
		public static final int login_method=0x7f0b00f4;
		public static final int login_register_link=0x7f0b00f5;
		public static final int login_reminder_link=0x7f0b00f6;
		public static final int login_with_facebook=0x7f0b00f7;
		public static final int login_with_twitter=0x7f0b00f8;
		public static final int logout=0x7f0b00f9;
		
		public static final int memberOfTerms=0x7f0b00fa;
		public static final int member_count=0x7f0b00fb;
		public static final int member_menu=0x7f0b00fc;
		public static final int member_name=0x7f0b00fd;
		public static final int menu=0x7f0b00fe;
		public static final int menu_sound=0x7f0b00ff;
		public static final int menu_web=0x7f0b0100;
		public static final int messageListEmpty=0x7f0b0101;
		public static final int messageListHeaderText=0x7f0b0102;
		public static final int messageSendAdmin=0x7f0b0103;
		public static final int messageSendAll=0x7f0b0104;
		public static final int message_box=0x7f0b0105;
		public static final int message_select_recipient=0x7f0b0106;
		public static final int news=0x7f0b0107;
		public static final int nickname_description=0x7f0b0108;
		public static final int not_found_mail_application=0x7f0b0109;
		public static final int notification_mailaddress=0x7f0b010a;
		public static final int officialGroup=0x7f0b010b;
		public static final int official_group=0x7f0b010c;
		public static final int original_bgm_folder=0x7f0b010d;
		public static final int password=0x7f0b010e;
		public static final int password_confirm=0x7f0b010f;
		public static final int place=0x7f0b0110;
		public static final int prefecture=0x7f0b0111;
		public static final int profile=0x7f0b0112;
		public static final int promoter=0x7f0b0113;
		public static final int receiveNotificationMail=0x7f0b0114;
		public static final int receive_message=0x7f0b0115;
		public static final int recording_bgm=0x7f0b0116;
		public static final int recording_hint=0x7f0b0117;
		public static final int recording_max_seconds=0x7f0b0118;

		public static final int recording_subject=0x7f0b0119;
		public static final int recording_title=0x7f0b011a;
		public static final int regist=0x7f0b011b;
		public static final int register_description1=0x7f0b011c;
		public static final int register_description2=0x7f0b011d;
		public static final int register_description3=0x7f0b011e;
		public static final int replyAdmin=0x7f0b011f;
		public static final int replyAll=0x7f0b0120;
		public static final int replyPrefix=0x7f0b0121;
		public static final int replySender=0x7f0b0122;
		public static final int reply_deadline=0x7f0b0123;
		public static final int schedule=0x7f0b0124;
		public static final int scheduleListEmpty=0x7f0b0125;
		public static final int se01_name=0x7f0b0126;
		public static final int se02_name=0x7f0b0127;
		public static final int selectBirthYear=0x7f0b0128;
		public static final int selectGender=0x7f0b0129;
		public static final int selectGroupCategory=0x7f0b012a;
		public static final int selectLoginMethod=0x7f0b012b;
		public static final int selectPhoto_Option=0x7f0b012c;
		public static final int selectPrefecture=0x7f0b012d;
		public static final int send_message=0x7f0b012e;
		public static final int sent_message=0x7f0b012f;
		public static final int set_bgm_se=0x7f0b0130;
		public static final int show_message=0x7f0b0131;
		public static final int sound_confirm_bgm=0x7f0b0132;
		public static final int sound_confirm_recording_time=0x7f0b0133;
		public static final int sound_confirm_to_address=0x7f0b0134;
		public static final int sound_form_bgm_title=0x7f0b0135;
		public static final int sound_form_dst=0x7f0b0136;
		public static final int sound_form_hint_origianl_bgm=0x7f0b0137;
		public static final int sound_form_original_bgm_title=0x7f0b0138;
		public static final int sound_form_se_list_title=0x7f0b0139;
		public static final int sound_form_se_title=0x7f0b013a;
		public static final int sound_recorder_reader=0x7f0b013b;
		public static final int sound_tmp_file=0x7f0b013c;
		public static final int str_able_to_multiple_select=0x7f0b013d;
		public static final int str_active_enquete_empty=0x7f0b013e;
		public static final int str_active_enquete_list=0x7f0b013f;
		public static final int str_add_choice=0x7f0b0140;
		public static final int str_admin=0x7f0b0141;
		public static final int str_all_member=0x7f0b0142;
		public static final int str_all_message=0x7f0b0143;
		public static final int str_all_schedule=0x7f0b0144;
		public static final int str_all_schedule_list_desc=0x7f0b0145;
		public static final int str_answer_deadline=0x7f0b0146;
		public static final int str_answer_enquete_desc=0x7f0b0147;
		public static final int str_answered_count=0x7f0b0148;
		public static final int str_answerer_list=0x7f0b0149;
		public static final int str_are_you_sure_answer_enquete=0x7f0b014a;
		public static final int str_attach_photo_file=0x7f0b014b;
		public static final int str_back=0x7f0b014c;
		public static final int str_board_list_header=0x7f0b014d;
		public static final int str_body=0x7f0b014e;
		public static final int str_body_required=0x7f0b014f;
		public static final int str_choice1=0x7f0b0150;
		public static final int str_choice2=0x7f0b0151;
		public static final int str_comment_required=0x7f0b0152;
		public static final int str_create=0x7f0b0153;
		public static final int str_create_board_footer1=0x7f0b0154;
		public static final int str_create_board_footer2=0x7f0b0155;
		public static final int str_create_board_header=0x7f0b0156;
		public static final int str_create_enquete_header=0x7f0b0157;
		public static final int str_create_schedule_header=0x7f0b0158;
		public static final int str_created_board=0x7f0b0159;
		public static final int str_creater=0x7f0b015a;
		public static final int str_date=0x7f0b015b;
		public static final int str_delete=0x7f0b015c;
		public static final int str_delete_enquete_title=0x7f0b015d;
		public static final int str_delete_message=0x7f0b015e;
		public static final int str_delete_message_dialog_title=0x7f0b015f;
		public static final int str_delete_thread=0x7f0b0160;
		public static final int str_delete_thread_title=0x7f0b0161;
		public static final int str_do_answer=0x7f0b0162;
		public static final int str_do_edit=0x7f0b0163;
		public static final int str_do_public=0x7f0b0164;
		public static final int str_do_publish=0x7f0b0165;
		public static final int str_do_submit=0x7f0b0166;
		public static final int str_edit_group_header=0x7f0b0167;
		public static final int str_edit_schedule_header=0x7f0b0168;
		public static final int str_enquete_list_header=0x7f0b0169;
		public static final int str_expired_enquete_empty=0x7f0b016a;
		public static final int str_expired_enquete_list=0x7f0b016b;
		public static final int str_goto_confirm=0x7f0b016c;
		public static final int str_group_leave=0x7f0b016d;
		public static final int str_join_this_group=0x7f0b016e;
		public static final int str_joined_group=0x7f0b016f;
		public static final int str_joined_this_group=0x7f0b0170;
		public static final int str_label_author=0x7f0b0171;
		public static final int str_label_deadline=0x7f0b0172;
		public static final int str_label_update_date=0x7f0b0173;
		public static final int str_loading=0x7f0b0174;
		public static final int str_member_list_header=0x7f0b0175;
		public static final int str_message_member_list_header=0x7f0b0176;
		public static final int str_message_mygroup_list_header=0x7f0b0177;
		public static final int str_message_tab_header=0x7f0b0178;
		public static final int str_msg_delete_board=0x7f0b0179;
		public static final int str_msg_delete_enquete=0x7f0b017a;
		public static final int str_msg_delete_schedule=0x7f0b017b;
		public static final int str_msg_group_leave=0x7f0b017c;
		public static final int str_msg_official_group_leave=0x7f0b017d;
		public static final int str_mygroup_list_footer=0x7f0b017e;
		public static final int str_mygroup_list_header=0x7f0b017f;
		public static final int str_new_message=0x7f0b0180;
		public static final int str_official_group_list_header=0x7f0b0181;
		public static final int str_place=0x7f0b0182;
		public static final int str_preview_sound=0x7f0b0183;
		public static final int str_realy_remove_from_group=0x7f0b0184;
		public static final int str_recieve_box=0x7f0b0185;
		public static final int str_register=0x7f0b0186;
		public static final int str_register_by_mail=0x7f0b0187;
		public static final int str_register_by_social=0x7f0b0188;
		public static final int str_retry_input=0x7f0b0189;
		public static final int str_save=0x7f0b018a;
		public static final int str_schedule_list_desc=0x7f0b018b;
		public static final int str_schedule_mygroup_list_header=0x7f0b018c;
		public static final int str_select_bgm=0x7f0b018d;
		public static final int str_select_group=0x7f0b018e;
		public static final int str_select_photo=0x7f0b018f;
		public static final int str_select_se1=0x7f0b0190;
		public static final int str_select_se2=0x7f0b0191;
		public static final int str_send=0x7f0b0192;
		public static final int str_send_message=0x7f0b0193;
		public static final int str_sending=0x7f0b0194;
		public static final int str_sent_box=0x7f0b0195;
		public static final int str_show_result=0x7f0b0196;
		public static final int str_stop=0x7f0b0197;
		public static final int str_title=0x7f0b0198;
		public static final int str_title_required=0x7f0b0199;
		public static final int str_update=0x7f0b019a;
		public static final int str_write_comment=0x7f0b019b;
		public static final int str_wrote_comment=0x7f0b019c;
		public static final int subject=0x7f0b019d;
		public static final int success_edit_user=0x7f0b019e;
		public static final int tabspec_label_group=0x7f0b019f;
		public static final int tabspec_label_schedule=0x7f0b01a0;
		public static final int tabspec_label_setting=0x7f0b01a1;
		public static final int tabspec_label_sound=0x7f0b01a2;
		public static final int title_registered=0x7f0b01a3;
		public static final int title_withdraw=0x7f0b01a4;
		public static final int tmp_folder=0x7f0b01a5;
		public static final int twitter=0x7f0b01a6;
		public static final int twitter_callback_connect=0x7f0b01a7;
		public static final int twitter_callback_register=0x7f0b01a8;
		public static final int twitter_consumer_key=0x7f0b01a9;
		public static final int twitter_consumer_key_test=0x7f0b01aa;
		public static final int twitter_consumer_secret=0x7f0b01ab;
		public static final int twitter_consumer_secret_test=0x7f0b01ac;
		public static final int updated_schedule=0x7f0b01ad;
		public static final int uri_how_to_use=0x7f0b01ae;
		public static final int uri_news=0x7f0b01af;
		public static final int uri_official_group_list=0x7f0b01b0;
		public static final int uri_path_faq=0x7f0b01b1;
		public static final int uri_path_group_board_list=0x7f0b01b2;
		public static final int uri_path_group_enquete_list=0x7f0b01b3;
		public static final int uri_path_group_list=0x7f0b01b4;
		public static final int uri_path_group_member=0x7f0b01b5;
		public static final int uri_path_group_message_list=0x7f0b01b6;
		public static final int uri_path_group_new=0x7f0b01b7;
		public static final int uri_path_group_schedule_edit=0x7f0b01b8;
		public static final int uri_path_group_schedule_list=0x7f0b01b9;
		public static final int uri_path_group_schedule_show=0x7f0b01ba;
		public static final int uri_path_group_top=0x7f0b01bb;
		public static final int uri_path_inquiry=0x7f0b01bc;
		public static final int uri_path_official_list=0x7f0b01bd;
		public static final int uri_path_regist=0x7f0b01be;
		public static final int uri_path_reminder=0x7f0b01bf;
		public static final int uri_path_schedule_list=0x7f0b01c0;
		public static final int uri_path_schedule_new=0x7f0b01c1;
		public static final int uri_path_term_of_member=0x7f0b01c2;
		public static final int uri_path_term_of_use=0x7f0b01c3;
		public static final int uri_path_what_is_official=0x7f0b01c4;
		public static final int url_update=0x7f0b01c5;
		
		public static final int useOfTerms=0x7f0b01c6;
		public static final int use_basic_auth_message=0x7f0b01c7;
		public static final int user_id_mail_address=0x7f0b01c8;
		public static final int user_registered_text1=0x7f0b01c9;
		public static final int user_registered_text2=0x7f0b01ca;
		public static final int user_registered_text3=0x7f0b01cb;
		public static final int useragent_application=0x7f0b01cc;
		
		public static final int utility_attention=0x7f0b01cd;
		public static final int utility_please_download=0x7f0b01ce;
		public static final int what_is_official_group=0x7f0b01cf;
		public static final int withdraw=0x7f0b01d0;
		public static final int withdraw_description=0x7f0b01d1;
		public static final int withdraw_warn_header=0x7f0b01d2;
		public static final int word_cancel=0x7f0b01d3;
		public static final int word_category=0x7f0b01d4;
		public static final int word_decide=0x7f0b01d5;
		public static final int word_description=0x7f0b01d6;
		public static final int word_friday=0x7f0b01d7;
		public static final int word_monday=0x7f0b01d8;
		public static final int word_no=0x7f0b01d9;
		public static final int word_password=0x7f0b01da;
		public static final int word_picture=0x7f0b01db;
		public static final int word_place=0x7f0b01dc;
		public static final int word_play=0x7f0b01dd;
		public static final int word_promoter=0x7f0b01de;
		public static final int word_recipient=0x7f0b01df;
		public static final int word_saturday=0x7f0b01e0;
		public static final int word_subject=0x7f0b01e1;
		public static final int word_sunday=0x7f0b01e2;
		public static final int word_suspense=0x7f0b01e3;
		public static final int word_suspense_leader=0x7f0b01e4;
		public static final int word_thursday=0x7f0b01e5;
		public static final int word_tuesday=0x7f0b01e6;
		public static final int word_wednesday=0x7f0b01e7;
		public static final int word_write=0x7f0b01e8;
		public static final int word_yes=0x7f0b01e9;
		
		public static final int yourId=0x7f0b01ea;
		public static final int yourName=0x7f0b01eb;
	}
	public static final class style {
		public static final int Animation=0x7f0c0000;
		public static final int Animation_Activity=0x7f0c0001;
		public static final int Animation_ModalActivity=0x7f0c0002;
		public static final int Animation_SlideActivity=0x7f0c0003;
		public static final int AppModalTheme=0x7f0c0004;
		public static final int AppSlideTheme=0x7f0c0005;
		public static final int AppTheme=0x7f0c0006;
		public static final int DisplayImageDialog=0x7f0c0007;
		public static final int DisplayImageDialogAnimation=0x7f0c0008;
		public static final int FormEditText=0x7f0c0009;
		public static final int AllaniaBaseTheme=0x7f0c000a;
		public static final int MessageBoxUnreadCount=0x7f0c000b;
		public static final int MyProgressTheme=0x7f0c000c;
		public static final int NavigationBarStyle=0x7f0c000d;
		public static final int NoFrameDialog=0x7f0c000e;
		public static final int TabBackground=0x7f0c000f;
		public static final int Theme_NolineDialog=0x7f0c0010;
		public static final int Translucent=0x7f0c0011;
		public static final int bar_button_style_darkgreen=0x7f0c0012;
		public static final int bar_button_style_reload=0x7f0c0013;
		public static final int button_style=0x7f0c0014;
		public static final int button_style_green=0x7f0c0015;
		public static final int button_style_join_official_group=0x7f0c0016;
		public static final int button_style_joined_official_group=0x7f0c0017;
		public static final int button_style_transparent=0x7f0c0018;
		public static final int button_style_transparent_no_padding=0x7f0c0019;
		public static final int button_style_yellowgreen=0x7f0c001a;
		public static final int com_facebook_loginview_default_style=0x7f0c001b;
		public static final int com_facebook_loginview_silver_style=0x7f0c001c;
		public static final int groupers=0x7f0c001d;
	}
	public static final class styleable {
		// 標準 API Map側に必要なレイアウト・パラメータ情報
		public static final int[] MapAttrs={0x7f010001,0x7f010002,0x7f010003,0x7f010004,0x7f010005,0x7f010006,0x7f010007,0x7f010008,0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#cameraBearing}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:cameraBearing
		 */
		public static final int MapAttrs_cameraBearing=1;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#cameraTargetLat}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:cameraTargetLat
		 */
		public static final int MapAttrs_cameraTargetLat=2;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#cameraTargetLng}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:cameraTargetLng
		 */
		public static final int MapAttrs_cameraTargetLng=3;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#cameraTilt}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:cameraTilt
		 */
		public static final int MapAttrs_cameraTilt=4;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#cameraZoom}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:cameraZoom
		 */
		public static final int MapAttrs_cameraZoom=5;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#mapType}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:mapType
		 */
		public static final int MapAttrs_mapType=0;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiCompass}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiCompass
		 */
		public static final int MapAttrs_uiCompass=6;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiRotateGestures}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiRotateGestures
		 */
		public static final int MapAttrs_uiRotateGestures=7;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiScrollGestures}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiScrollGestures
		 */
		public static final int MapAttrs_uiScrollGestures=8;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiTiltGestures}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiTiltGestures
		 */
		public static final int MapAttrs_uiTiltGestures=9;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiZoomControls}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiZoomControls
		 */
		public static final int MapAttrs_uiZoomControls=10;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#uiZoomGestures}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:uiZoomGestures
		 */
		public static final int MapAttrs_uiZoomGestures=11;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#useViewLifecycle}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:useViewLifecycle
		 */
		public static final int MapAttrs_useViewLifecycle=12;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#zOrderOnTop}</code>
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 * 
		 * @attr name jp.allania.android:zOrderOnTop
		 */
		public static final int MapAttrs_zOrderOnTop=13;
		public static final int[] AllaniaBannerView={0x7f010000};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#spotId}</code>
		 * attribute's value can be found in the {@link #AllaniaBannerView} array.
		 * <p>スポットID
		 * 
		 * @attr name jp.allania.android:spotId
		 */
		public static final int AllaniaBannerView_spotId=0;// 0x00000000
		public static final int[] com_facebook_friend_picker_fragment={0x7f01000f};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#multi_select}</code>
		 * attribute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:multi_select
		 */
		public static final int com_facebook_friend_picker_fragment_multi_select=0;
		public static final int[] com_facebook_login_view={0x7f010010,0x7f010011,0x7f010012,0x7f010013};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#confirm_logout}</code>
		 * attribute's value can be found in the {@link #com_facebook_login_view} array.
		 * 
		 * @attr name jp.allania.android:confirm_logout
		 */
		public static final int com_facebook_login_view_confirm_logout=0;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#fetch_user_info}</code>
		 * attribute's value can be found in the {@link #com_facebook_login_view} array.
		 * 
		 * @attr name jp.allania.android:fetch_user_info
		 */
		public static final int com_facebook_login_view_fetch_user_info=1;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#login_text}</code>
		 * attribute's value can be found in the {@link #com_facebook_login_view} array.
		 * 
		 * @attr name jp.allania.android:login_text
		 */
		public static final int com_facebook_login_view_login_text=2;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#logout_text}</code>
		 * attribute's value can be found in the {@link #com_facebook_login_view} array.
		 * 
		 * @attr name jp.allania.android:logout_text
		 */
		public static final int com_facebook_login_view_logout_text=3;
		public static final int[] com_facebook_picker_fragment={0x7f010014,0x7f010015,0x7f010016,0x7f010017,0x7f010018,0x7f010019,0x7f01001a};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#done_button_background}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:done_button_background
		 */
		public static final int com_facebook_picker_fragment_done_button_background=6;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#done_button_text}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:done_button_text
		 */
		public static final int com_facebook_picker_fragment_done_button_text=4;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#extra_fields}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:extra_fields
		 */
		public static final int com_facebook_picker_fragment_extra_fields=1;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#show_pictures}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:show_pictures
		 */
		public static final int com_facebook_picker_fragment_show_pictures=0;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#show_title_bar}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:show_title_bar
		 */
		public static final int com_facebook_picker_fragment_show_title_bar=2;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#title_bar_background}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:title_bar_background
		 */
		public static final int com_facebook_picker_fragment_title_bar_background=5;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#title_text}</code>
		 * attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:title_text
		 */
		public static final int com_facebook_picker_fragment_title_text=3;
		public static final int[] com_facebook_place_picker_fragment={0x7f01001b,0x7f01001c,0x7f01001d,0x7f01001e};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#radius_in_meters}</code>
		 * attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:radius_in_meters
		 */
		public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#results_limit}</code>
		 * attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:results_limit
		 */
		public static final int com_facebook_place_picker_fragment_results_limit=1;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#search_text}</code>
		 * attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:search_text
		 */
		public static final int com_facebook_place_picker_fragment_search_text=2;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#show_search_box}</code>
		 * attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
		 * 
		 * @attr name jp.allania.android:show_search_box
		 */
		public static final int com_facebook_place_picker_fragment_show_search_box=3;
		/** Attributes that can be used with a ProfilePictureView. */
		public static final int[] com_facebook_profile_picture_view={0x7f01001f,0x7f010020};
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#is_cropped}</code>
		 * attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
		 * 
		 * @attr name jp.allania.android:is_cropped
		 */
		public static final int com_facebook_profile_picture_view_is_cropped=1;
		/**
		 * <p>This symbol is the offset where the <code>{@link jp.allania.android.R.attr#preset_size}</code>
		 * attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
		 * 
		 * @attr name jp.allania.android:preset_size
		 */
		public static final int com_facebook_profile_picture_view_preset_size=0;
	}
}
