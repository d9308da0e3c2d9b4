package com.jallemex.Muzzik;

public final class R {

	public static final class layout {
		public static final int activity_activity_page = 0x7f030000;

		public static final int activity_at_list = 0x7f030001;

		public static final int activity_authorize = 0x7f030002;

		public static final int activity_baobao_users = 0x7f030003;

		public static final int activity_before_share = 0x7f030004;

		public static final int activity_cache = 0x7f030005;

		public static final int activity_chat = 0x7f030006;

		public static final int activity_chose_list = 0x7f030007;

		public static final int activity_chose_music = 0x7f030008;

		public static final int activity_chose_music_style = 0x7f030009;

		public static final int activity_comment = 0x7f03000a;

		public static final int activity_compose_step_four = 0x7f03000b;

		public static final int activity_compose_step_four_share_url = 0x7f03000c;

		public static final int activity_compose_step_one = 0x7f03000d;

		public static final int activity_compose_step_one_ex = 0x7f03000e;

		public static final int activity_compose_step_three = 0x7f03000f;

		public static final int activity_compose_step_two = 0x7f030010;

		public static final int activity_contacts_list = 0x7f030011;

		public static final int activity_cropimage = 0x7f030012;

		public static final int activity_dialogs = 0x7f030013;

		public static final int activity_download_app_remind = 0x7f030014;

		public static final int activity_draftbox = 0x7f030015;

		public static final int activity_edit_setting = 0x7f030016;

		public static final int activity_edit_userinfo = 0x7f030017;

		public static final int activity_empty = 0x7f030018;

		public static final int activity_facebook_invite = 0x7f030019;

		public static final int activity_feedback = 0x7f03001a;

		public static final int activity_following = 0x7f03001b;

		public static final int activity_followlist = 0x7f03001c;

		public static final int activity_forget_password_setp1 = 0x7f03001d;

		public static final int activity_forget_password_setp2 = 0x7f03001e;

		public static final int activity_grub = 0x7f03001f;

		public static final int activity_grub_360 = 0x7f030020;

		public static final int activity_grub_aliyun = 0x7f030021;

		public static final int activity_grub_baidu = 0x7f030022;

		public static final int activity_grub_huawei = 0x7f030023;

		public static final int activity_grub_lenovo = 0x7f030024;

		public static final int activity_grub_meizu = 0x7f030025;

		public static final int activity_grub_oppo = 0x7f030026;

		public static final int activity_grub_qq = 0x7f030027;

		public static final int activity_grub_sogou = 0x7f030028;

		public static final int activity_homepage = 0x7f030029;

		public static final int activity_homepage_not_auth = 0x7f03002a;

		public static final int activity_im_friends = 0x7f03002b;

		public static final int activity_image_selector = 0x7f03002c;

		public static final int activity_interest = 0x7f03002d;

		public static final int activity_introduce = 0x7f03002e;

		public static final int activity_invite = 0x7f03002f;

		public static final int activity_invite_friends_ex = 0x7f030030;

		public static final int activity_login = 0x7f030031;

		public static final int activity_mchose_music = 0x7f030032;

		public static final int activity_modefy_name = 0x7f030033;

		public static final int activity_muzzik_scaner = 0x7f030034;

		public static final int activity_muzzik_tv = 0x7f030035;

		public static final int activity_new_homepage = 0x7f030036;

		public static final int activity_new_udetail_other = 0x7f030037;

		public static final int activity_new_udetail_self = 0x7f030038;

		public static final int activity_notification = 0x7f030039;

		public static final int activity_notification_comments = 0x7f03003a;

		public static final int activity_notification_list = 0x7f03003b;

		public static final int activity_player = 0x7f03003c;

		public static final int activity_pushtw = 0x7f03003d;

		public static final int activity_recommand_muzzik = 0x7f03003e;

		public static final int activity_recommandation = 0x7f03003f;

		public static final int activity_register_create_avatar = 0x7f030040;

		public static final int activity_register_create_gender_birthday = 0x7f030041;

		public static final int activity_register_create_name = 0x7f030042;

		public static final int activity_register_setp1 = 0x7f030043;

		public static final int activity_register_setp2 = 0x7f030044;

		public static final int activity_same_music_muzzik = 0x7f030045;

		public static final int activity_search = 0x7f030046;

		public static final int activity_search_base = 0x7f030047;

		public static final int activity_search_for_at_list_from_local = 0x7f030048;

		public static final int activity_search_for_at_list_from_net = 0x7f030049;

		public static final int activity_search_result = 0x7f03004a;

		public static final int activity_share = 0x7f03004b;

		public static final int activity_share_has_image = 0x7f03004c;

		public static final int activity_share_muzzik_to_muzziker = 0x7f03004d;

		public static final int activity_show_users = 0x7f03004e;

		public static final int activity_sleep_time = 0x7f03004f;

		public static final int activity_song_list = 0x7f030050;

		public static final int activity_squrepage = 0x7f030051;

		public static final int activity_topics = 0x7f030052;

		public static final int activity_twdetail = 0x7f030053;

		public static final int activity_twdetails = 0x7f030054;

		public static final int activity_twlist = 0x7f030055;

		public static final int activity_userdetail = 0x7f030056;

		public static final int activity_userinfo_detail = 0x7f030057;

		public static final int activity_web = 0x7f030058;

		public static final int alert_apps = 0x7f030059;

		public static final int alert_apps_xiaomi = 0x7f03005a;

		public static final int alert_avatar = 0x7f03005b;

		public static final int alert_delete = 0x7f03005c;

		public static final int alert_edit_birth = 0x7f03005d;

		public static final int alert_hide_or_delete = 0x7f03005e;

		public static final int alert_modefy_motto = 0x7f03005f;

		public static final int alert_normal_comment = 0x7f030060;

		public static final int alert_phone = 0x7f030061;

		public static final int alert_pusher_normal_comment = 0x7f030062;

		public static final int alert_pusher_self_comment = 0x7f030063;

		public static final int alert_self_comment = 0x7f030064;

		public static final int alert_share = 0x7f030065;

		public static final int alert_sign_out = 0x7f030066;

		public static final int alert_statu_change = 0x7f030067;

		public static final int app_download_notification = 0x7f030068;

		public static final int apps_item = 0x7f030069;

		public static final int at_list_item = 0x7f03006a;

		public static final int avatarloading = 0x7f03006b;

		public static final int baobao_user_item = 0x7f03006c;

		public static final int base_user_item = 0x7f03006d;

		public static final int birth_item = 0x7f03006e;

		public static final int bounce_item = 0x7f03006f;

		public static final int card_request_more_footer = 0x7f030070;

		public static final int chat_input_box = 0x7f030071;

		public static final int chat_item_listen_together_record = 0x7f030072;

		public static final int chat_item_listen_together_recored_music_info = 0x7f030073;

		public static final int chat_item_music_info = 0x7f030074;

		public static final int chat_item_muzzik_other = 0x7f030075;

		public static final int chat_item_muzzik_self = 0x7f030076;

		public static final int chat_item_notice = 0x7f030077;

		public static final int chat_item_other = 0x7f030078;

		public static final int chat_item_self = 0x7f030079;

		public static final int chat_item_share_muzzik = 0x7f03007a;

		public static final int chat_item_time = 0x7f03007b;

		public static final int chose_music_item = 0x7f03007c;

		public static final int chose_music_item_listview = 0x7f03007d;

		public static final int chose_music_pull_down_header = 0x7f03007e;

		public static final int chose_music_title = 0x7f03007f;

		public static final int comment_item = 0x7f030080;

		public static final int comment_item_with_music = 0x7f030081;

		public static final int comment_load_finish = 0x7f030082;

		public static final int comment_notice_add_tag = 0x7f030083;

		public static final int comment_notice_chose_image = 0x7f030084;

		public static final int comment_notice_chose_music = 0x7f030085;

		public static final int compose_progress = 0x7f030086;

		public static final int compose_step_one_toolbar = 0x7f030087;

		public static final int compose_toolbar = 0x7f030088;

		public static final int contact_avatar = 0x7f030089;

		public static final int contact_chose_btn = 0x7f03008a;

		public static final int contact_sum = 0x7f03008b;

		public static final int contacts_list_item = 0x7f03008c;

		public static final int current_page_music_info = 0x7f03008d;

		public static final int detail_comment_widgt = 0x7f03008e;

		public static final int detail_context_item = 0x7f03008f;

		public static final int detail_delete_muzzik_option_dialog = 0x7f030090;

		public static final int detail_item = 0x7f030091;

		public static final int detail_item_self = 0x7f030092;

		public static final int detail_louzhu_muzzik_option_dialog = 0x7f030093;

		public static final int detail_normal_muzzik_option_dialog = 0x7f030094;

		public static final int detail_option_normal = 0x7f030095;

		public static final int detail_option_self = 0x7f030096;

		public static final int detail_save_image_dialog = 0x7f030097;

		public static final int detail_self_option_dialog = 0x7f030098;

		public static final int detail_title = 0x7f030099;

		public static final int detail_title_view = 0x7f03009a;

		public static final int download_font_progress = 0x7f03009b;

		public static final int draftbox_item = 0x7f03009c;

		public static final int edit_photo = 0x7f03009d;

		public static final int emotion_heart = 0x7f03009e;

		public static final int emotion_item = 0x7f03009f;

		public static final int emotion_item_first_line = 0x7f0300a0;

		public static final int emotion_item_last_line = 0x7f0300a1;

		public static final int emotion_table = 0x7f0300a2;

		public static final int empty_bottom_item = 0x7f0300a3;

		public static final int empty_follow_list_item = 0x7f0300a4;

		public static final int empty_for_activity = 0x7f0300a5;

		public static final int empty_item = 0x7f0300a6;

		public static final int empty_item_102dp = 0x7f0300a7;

		public static final int empty_item_10px = 0x7f0300a8;

		public static final int empty_item_2px = 0x7f0300a9;

		public static final int empty_item_45dp = 0x7f0300aa;

		public static final int empty_item_55dp = 0x7f0300ab;

		public static final int empty_post_chose_music_item = 0x7f0300ac;

		public static final int empty_profile_data_introduce = 0x7f0300ad;

		public static final int empty_topic_item = 0x7f0300ae;

		public static final int fast_reply_composer = 0x7f0300af;

		public static final int focus_notice = 0x7f0300b0;

		public static final int font_list_item = 0x7f0300b1;

		public static final int header_play_button = 0x7f0300b2;

		public static final int home_page_bar_not_auth = 0x7f0300b3;

		public static final int home_page_bottom_bar = 0x7f0300b4;

		public static final int home_page_bottom_bar_not_auth = 0x7f0300b5;

		public static final int home_page_feed_bar = 0x7f0300b6;

		public static final int home_page_normal_bar = 0x7f0300b7;

		public static final int home_page_player = 0x7f0300b8;

		public static final int home_page_title_view = 0x7f0300b9;

		public static final int homepage_auth_points = 0x7f0300ba;

		public static final int homepage_not_auth_points = 0x7f0300bb;

		public static final int hot_topic_list_item = 0x7f0300bc;

		public static final int hotest_topic_list_item = 0x7f0300bd;

		public static final int im_friends_list_header = 0x7f0300be;

		public static final int im_item_face = 0x7f0300bf;

		public static final int im_progress = 0x7f0300c0;

		public static final int image_selector_bucket_item = 0x7f0300c1;

		public static final int image_selector_select_image_item = 0x7f0300c2;

		public static final int increment_popup_dialog = 0x7f0300c3;

		public static final int invite_button = 0x7f0300c4;

		public static final int invite_button_ex = 0x7f0300c5;

		public static final int label_btn = 0x7f0300c6;

		public static final int list_pull_down_refresh_head = 0x7f0300c7;

		public static final int list_pull_down_refresh_headex = 0x7f0300c8;

		public static final int list_pull_down_refresh_search_header = 0x7f0300c9;

		public static final int main = 0x7f0300ca;

		public static final int mdetail_info_item = 0x7f0300cb;

		public static final int mdetail_info_item_has_image = 0x7f0300cc;

		public static final int mdetail_user_card = 0x7f0300cd;

		public static final int modefy_school_or_company = 0x7f0300ce;

		public static final int music_card = 0x7f0300cf;

		public static final int music_view = 0x7f0300d0;

		public static final int muzzik_menu = 0x7f0300d1;

		public static final int muzzik_menu_for_draft = 0x7f0300d2;

		public static final int navigator = 0x7f0300d3;

		public static final int new_auth_recommand_user = 0x7f0300d4;

		public static final int new_auth_recommand_user_item = 0x7f0300d5;

		public static final int new_home_page_bottom_bar = 0x7f0300d6;

		public static final int new_home_page_normal_bar = 0x7f0300d7;

		public static final int new_player = 0x7f0300d8;

		public static final int new_player_lyric_item = 0x7f0300d9;

		public static final int new_player_muzzik_item = 0x7f0300da;

		public static final int new_player_option = 0x7f0300db;

		public static final int new_player_songlist_item = 0x7f0300dc;

		public static final int new_player_ui = 0x7f0300dd;

		public static final int new_small_udetail_self = 0x7f0300de;

		public static final int new_squre_item = 0x7f0300df;

		public static final int new_squre_item_fade = 0x7f0300e0;

		public static final int new_squre_item_has_image = 0x7f0300e1;

		public static final int new_squre_item_has_image_fade = 0x7f0300e2;

		public static final int new_squre_play_button = 0x7f0300e3;

		public static final int new_udetail_context = 0x7f0300e4;

		public static final int new_udetail_info_self = 0x7f0300e5;

		public static final int new_udetail_music_item = 0x7f0300e6;

		public static final int new_udetail_muzzik = 0x7f0300e7;

		public static final int new_userdetail_other = 0x7f0300e8;

		public static final int new_userdetail_self = 0x7f0300e9;

		public static final int newest_muzzik = 0x7f0300ea;

		public static final int newhomepage_viewpager = 0x7f0300eb;

		public static final int normal_chat_item_others = 0x7f0300ec;

		public static final int normal_chat_item_self = 0x7f0300ed;

		public static final int normal_context_item = 0x7f0300ee;

		public static final int normal_music_item = 0x7f0300ef;

		public static final int normal_title = 0x7f0300f0;

		public static final int normal_title_view = 0x7f0300f1;

		public static final int notice_add_topic = 0x7f0300f2;

		public static final int notice_empty_base = 0x7f0300f3;

		public static final int notice_no_chat_record = 0x7f0300f4;

		public static final int notice_no_post = 0x7f0300f5;

		public static final int notice_start_search = 0x7f0300f6;

		public static final int notice_topic_not_found = 0x7f0300f7;

		public static final int notification = 0x7f0300f8;

		public static final int notification_class = 0x7f0300f9;

		public static final int notification_download = 0x7f0300fa;

		public static final int notification_item_private_chat = 0x7f0300fb;

		public static final int notification_list_item = 0x7f0300fc;

		public static final int notification_list_item_ex = 0x7f0300fd;

		public static final int notification_load_more = 0x7f0300fe;

		public static final int notification_normal = 0x7f0300ff;

		public static final int notification_playing = 0x7f030100;

		public static final int notification_playing_has_like = 0x7f030101;

		public static final int notification_playing_together = 0x7f030102;

		public static final int notification_private_chat = 0x7f030103;

		public static final int notify_pool_item = 0x7f030104;

		public static final int operate_context_item = 0x7f030105;

		public static final int operate_context_item_has_image = 0x7f030106;

		public static final int operate_music = 0x7f030107;

		public static final int operate_music_item = 0x7f030108;

		public static final int operate_muzzik = 0x7f030109;

		public static final int operate_muzzik_has_image = 0x7f03010a;

		public static final int operate_normal_web = 0x7f03010b;

		public static final int operate_single_topic = 0x7f03010c;

		public static final int operate_topic_list_item = 0x7f03010d;

		public static final int operate_topics = 0x7f03010e;

		public static final int operate_user = 0x7f03010f;

		public static final int operate_user_list = 0x7f030110;

		public static final int play_position = 0x7f030111;

		public static final int player_lyric_item = 0x7f030112;

		public static final int player_muzzik_msg = 0x7f030113;

		public static final int player_playlist = 0x7f030114;

		public static final int player_progress = 0x7f030115;

		public static final int player_song_list_item = 0x7f030116;

		public static final int player_ui = 0x7f030117;

		public static final int privatechat_title_view = 0x7f030118;

		public static final int pull_down_loading_header = 0x7f030119;

		public static final int recommand_muzzik = 0x7f03011a;

		public static final int recommand_muzzik_item = 0x7f03011b;

		public static final int recommand_muzziks = 0x7f03011c;

		public static final int recommand_muzziks_titles = 0x7f03011d;

		public static final int recommand_play_button = 0x7f03011e;

		public static final int recommand_topic = 0x7f03011f;

		public static final int recommand_topic_list_item = 0x7f030120;

		public static final int recommand_user = 0x7f030121;

		public static final int recommand_user_list = 0x7f030122;

		public static final int recommand_user_list_item = 0x7f030123;

		public static final int recommandation_user_item = 0x7f030124;

		public static final int recommands = 0x7f030125;

		public static final int request_more_footer = 0x7f030126;

		public static final int resumable = 0x7f030127;

		public static final int same_music = 0x7f030128;

		public static final int same_music_has_image = 0x7f030129;

		public static final int same_music_option = 0x7f03012a;

		public static final int scanning_progress_view = 0x7f03012b;

		public static final int scrollable_playlist_view = 0x7f03012c;

		public static final int search_empty_item_500dp = 0x7f03012d;

		public static final int search_music_list_item = 0x7f03012e;

		public static final int search_topic_item = 0x7f03012f;

		public static final int search_topic_list_item = 0x7f030130;

		public static final int search_user_list_item = 0x7f030131;

		public static final int secret_view = 0x7f030132;

		public static final int setting_item = 0x7f030133;

		public static final int share_moment_image_muzzik = 0x7f030134;

		public static final int slide_out_notification = 0x7f030135;

		public static final int slide_view_merge = 0x7f030136;

		public static final int slide_view_merge_large_normal = 0x7f030137;

		public static final int slide_view_merge_large_self = 0x7f030138;

		public static final int small_udetail_birth = 0x7f030139;

		public static final int song_list_item = 0x7f03013a;

		public static final int songlist_play_button = 0x7f03013b;

		public static final int super_title = 0x7f03013c;

		public static final int super_title_not_auth = 0x7f03013d;

		public static final int text_title = 0x7f03013e;

		public static final int text_title_view = 0x7f03013f;

		public static final int timeline_avatar = 0x7f030140;

		public static final int timeline_item = 0x7f030141;

		public static final int timeline_item_fade = 0x7f030142;

		public static final int timeline_item_has_image = 0x7f030143;

		public static final int timeline_item_has_image_fade = 0x7f030144;

		public static final int timeline_option_item = 0x7f030145;

		public static final int tv_comment_item = 0x7f030146;

		public static final int tv_comment_item_with_music = 0x7f030147;

		public static final int tv_detail_context_item = 0x7f030148;

		public static final int tv_detail_item = 0x7f030149;

		public static final int tv_detail_option_normal = 0x7f03014a;

		public static final int tv_normal_music_item = 0x7f03014b;

		public static final int tv_search_topic_result = 0x7f03014c;

		public static final int tv_tw_detail_comment_title = 0x7f03014d;

		public static final int tv_twdetail = 0x7f03014e;

		public static final int tv_udetail_option_normal = 0x7f03014f;

		public static final int tv_userdetail = 0x7f030150;

		public static final int tv_userlist = 0x7f030151;

		public static final int tv_webpage = 0x7f030152;

		public static final int twdetail_footer = 0x7f030153;

		public static final int udetail_birth = 0x7f030154;

		public static final int udetail_follow_button = 0x7f030155;

		public static final int udetail_option_normal = 0x7f030156;

		public static final int udetail_option_pannel = 0x7f030157;

		public static final int udetail_option_pannel_item = 0x7f030158;

		public static final int udetail_option_self = 0x7f030159;

		public static final int ugc_chose_lyric = 0x7f03015a;

		public static final int ugc_edit_lyric = 0x7f03015b;

		public static final int ugc_lyric_item = 0x7f03015c;

		public static final int ugc_sync_area = 0x7f03015d;

		public static final int user_list_item = 0x7f03015e;

		public static final int userlist_follow_button = 0x7f03015f;

		public static final int userlist_footer_view = 0x7f030160;

		public static final int website_menu = 0x7f030161;

		public static final int with_playlist_music_view = 0x7f030162;

		public static final int xchose_play_button = 0x7f030163;

		public static final int xcomment_item = 0x7f030164;

		public static final int xcomment_item_fade = 0x7f030165;

		public static final int xicon_button = 0x7f030166;

		public static final int xmoved_button = 0x7f030167;

		public static final int xmuzzik_loading = 0x7f030168;

		public static final int xmuzzik_progress = 0x7f030169;

		public static final int xnotice_follow_more = 0x7f03016a;

		public static final int xnotice_more_follower = 0x7f03016b;

		public static final int xplay_button = 0x7f03016c;

		public static final int xsearch_icon = 0x7f03016d;

		public static final int xsetting_avatar = 0x7f03016e;

		public static final int xtwlist_context_item_has_image = 0x7f03016f;

		public static final int xtwlist_item_fade = 0x7f030170;

		public static final int xtwlist_item_fade_has_image = 0x7f030171;

		public static final int xudetail_info_others = 0x7f030172;

		public static final int xudetail_info_self = 0x7f030173;
	}

	public static final class string {

		public static final int app_name = 0x7f070008;

		public static final int app_name_resumable = 0x7f070009;

		public static final int com_sina_weibo_sdk_login = 0x7f070006;

		public static final int com_sina_weibo_sdk_login_with_weibo_account = 0x7f070005;

		public static final int com_sina_weibo_sdk_logout = 0x7f070007;

		public static final int rc_init_failed = 0x7f070001;

		public static final int rc_notification_new_msg = 0x7f070003;

		public static final int rc_notification_new_plural_msg = 0x7f070004;

		public static final int rc_notification_ticker_text = 0x7f070002;

		public static final int rc_quit_custom_service = 0x7f070000;

		public static final int title_app = 0x7f07000a;
	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f090000;

		public static final int AppTheme = 0x7f090001;

		public static final int AvatarAnim = 0x7f090004;

		public static final int CustomDialog = 0x7f090009;

		public static final int EditMusicStyle = 0x7f090012;

		public static final int EditMusicStyleLayout = 0x7f090011;

		public static final int MenuAnim = 0x7f090008;

		public static final int MusicStyle = 0x7f090010;

		public static final int MusicStyleLayout = 0x7f09000f;

		public static final int NewTheme = 0x7f090013;

		public static final int TimelineOptionImageBtn = 0x7f09000e;

		public static final int TimelineOptionItem = 0x7f09000d;

		public static final int activityAnimation = 0x7f090014;

		public static final int com_sina_weibo_sdk_loginview_default_style = 0x7f090002;

		public static final int com_sina_weibo_sdk_loginview_silver_style = 0x7f090003;

		public static final int firstPostAnim = 0x7f09000b;

		public static final int mottoDialog = 0x7f090006;

		public static final int muzzikDialog = 0x7f090005;

		public static final int muzzikMenu = 0x7f090007;

		public static final int shareAnim = 0x7f09000a;

		public static final int shareDialog = 0x7f09000c;
	}

	public static final class styleable {

		public static final int BounceBackViewPager_overscroll_animation_duration = 0x00000001;

		public static final int BounceBackViewPager_overscroll_translation = 0x00000000;

		public static final int RippleView_rv_alpha = 0x00000000;

		public static final int RippleView_rv_centered = 0x00000005;

		public static final int RippleView_rv_color = 0x00000004;

		public static final int RippleView_rv_framerate = 0x00000001;

		public static final int RippleView_rv_rippleDuration = 0x00000002;

		public static final int RippleView_rv_ripplePadding = 0x00000007;

		public static final int RippleView_rv_type = 0x00000006;

		public static final int RippleView_rv_zoom = 0x00000008;

		public static final int RippleView_rv_zoomDuration = 0x00000003;

		public static final int RippleView_rv_zoomScale = 0x00000009;

		public static final int RoundProgressBar_max = 0x00000005;

		public static final int RoundProgressBar_roundColor = 0x00000000;

		public static final int RoundProgressBar_roundProgressColor = 0x00000001;

		public static final int RoundProgressBar_roundWidth = 0x00000002;

		public static final int RoundProgressBar_style = 0x00000007;

		public static final int RoundProgressBar_textColor = 0x00000003;

		public static final int RoundProgressBar_textIsDisplayable = 0x00000006;

		public static final int RoundProgressBar_textSize = 0x00000004;

		public static final int[] BounceBackViewPager = {
			0x7f010012, 0x7f010013
		};

		/**
		 * Attributes that can be used with a RippleView.
		 * <p>
		 * Includes the following attributes:
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_alpha com.jallemex.Muzzik:rv_alpha}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_centered com.jallemex.Muzzik:rv_centered}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_color com.jallemex.Muzzik:rv_color}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_framerate com.jallemex.Muzzik:rv_framerate}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_rippleDuration com.jallemex.Muzzik:rv_rippleDuration}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_ripplePadding com.jallemex.Muzzik:rv_ripplePadding}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_type com.jallemex.Muzzik:rv_type}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_zoom com.jallemex.Muzzik:rv_zoom}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_zoomDuration com.jallemex.Muzzik:rv_zoomDuration}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RippleView_rv_zoomScale com.jallemex.Muzzik:rv_zoomScale}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #RippleView_rv_alpha
		 * @see #RippleView_rv_centered
		 * @see #RippleView_rv_color
		 * @see #RippleView_rv_framerate
		 * @see #RippleView_rv_rippleDuration
		 * @see #RippleView_rv_ripplePadding
		 * @see #RippleView_rv_type
		 * @see #RippleView_rv_zoom
		 * @see #RippleView_rv_zoomDuration
		 * @see #RippleView_rv_zoomScale
		 */
		public static final int[] RippleView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
		};

		public static final int[] RoundProgressBar = {
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010, 0x7f010011
		};
	}
}
