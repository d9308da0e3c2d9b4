/*
 * Defines the integer codes the program passes around as broadcast message types, operation codes,
 * notifier request codes, result request codes and IM codes, grouped into nested classes so call
 * sites read as Group.NAME. Every member except getMessageType is a static final int with a
 * literal initializer, so each is a compile-time constant that the Java compiler copies into the
 * code that uses it; a changed value reaches callers only after they are recompiled. Numbers
 * repeat across groups and sometimes within one, so a bare number does not identify its constant.
 * getMessageType maps some codes back to display names, and only while lg.isDebug() returns true.
 */
package config;

import util.data.lg;

/**
 * Has no fields and no instance methods, only constant groups and one static lookup. Every group
 * except IM is an inner (non-static) class; such a class can still hold these members because each
 * is a constant variable, but a non-constant static field or a static method added to one is
 * rejected unless the compiler's language level allows static members in inner classes.
 */
public class cfg_Operate {




	/**
	 * 广播消息码
	 * */
	public class OperateType{
		
		/**
		 * Broadcast codes sit in two bands, 8192 to 8327 and 12288 to 12360, and
		 * REQUEST_TW_LIST_ITEM_RESPONSE (7) is the only value outside them. Five values in this
		 * class are already used twice, so search the whole class before picking a new number.
		 */
		public static final int REQUEST_SPLASH = 8279;
		public static final int LOAD_PTW_FINISH = 8229;
		public static final int CHECK_STATU_BAR_IS_EXIST = 8224;
		public static final int BROCAST_KILL_PLAYER = 12328;
		public static final int BROCAST_KILL_TV = 12329;
		public static final int TURN_OFF_MUZZIK = 8262;

		/**
		 * 12289 is also BROCAST_DOWNLOAD_LYRIC_SUCCESS further down, so a receiver that switches
		 * on the number alone handles both the same way, and one switch cannot list both as case
		 * labels.
		 */
		public static final int DETAIL_OPERATION_BOX = 12289;
		/**
		 * The DATA_FINISH codes for square, topic, profile and notification data use 12290 to
		 * 12294, and their NEWEST forms use 12296 to 12299; 12293 and 12295 are not taken anywhere
		 * in this file.
		 */
		public static final int REQUEST_SQURE_DATA_FINISH = 12290;
		public static final int REQUEST_TOPIC_DATA_FINISH = 12291;
		public static final int REQUEST_PROFILE_DATA_FINISH = 12292;
		public static final int REQUEST_NOTIFICATION_DATA_FINISH = 12294;
		public static final int REQUEST_NEWEST_PROFILE_DATA_FINISH = 12298;
		public static final int REQUEST_NEWEST_NOTIFICATION_DATA_FINISH = 12299;
		public static final int REQUEST_NEWEST_SQURE_DATA_FINISH = 12296;
		public static final int REQUEST_NEWEST_TOPIC_DATA_FINISH = 12297;

		public static final int DOWNLOAD_LINK_IMAGE = 12317;
		public static final int READ_CACHE_LINK_IMAGE = 12316;
		public static final int REQUEST_DOWNLOAD_USER_PROFILE_BLUR_IMAGE = 12301;
		
		/**
		 * 歌词的加载相关
		 */
		public static final int DOWNLOAD_DEFAULT_LYRIC = 12325;
		/**
		 * Lyric codes are split: FETCH_DEFAULT and FETCH_GECIMI are 12323 and 12324, the matching
		 * DOWNLOAD codes are 12325 and 12326, the LUC pair is 12359 and 12360, and the success
		 * broadcast is 12289.
		 */
		public static final int DOWNLOAD_LUC_LYRIC = 12360;
		public static final int DOWNLOAD_GECIMI_LYRIC = 12326;
		public static final int FETCH_DEFAULT_LYRIC = 12323;
		public static final int FETCH_GECIMI_LYRIC = 12324;
		/**
		 * 12359 is also BROCAST_INIT_PRIVATE_CHAT_MESSAGE_CHAT_RECORD in the IM block, so the
		 * number alone does not tell a lyric result from a chat-record broadcast.
		 */
		public static final int FETCH_LUC_LYRIC_SUCCESS = 12359;
		/**
		 * Shares 12289 with DETAIL_OPERATION_BOX; see the note there.
		 */
		public static final int BROCAST_DOWNLOAD_LYRIC_SUCCESS = 12289;
		
		public static final int ENCODE_MUSIC_TO_USER_DIR = 12337;
		public static final int LOGO_ANIMITION_FINISH = 12341;
		/**
		 * One of the codes getMessageType names, so a debug trace of 12342 shows BROCAST_DESTORY
		 * rather than UnKnownType.
		 */
		public static final int BROCAST_DESTORY = 12342;
		
		public static final int IMAGE_SHARE_TO_MOMENT_RENDER_FINISH = 12336;
		public static final int BROCAST_SHARE_IMAGE_DRAW_SUCCESS = 12338;
		
		/***
		 * 私信相关
		 */
		public static final int CLEAR_NOTIFICATION_PRIVATE_CHAT = 12352;
		
		public static final int ADD_OPERATE_CONTENT_READ_RECORD = 12309;
		
		/**
		 * getMessageType names 8227 as BROCAST_PLAY_PAUSE. The value just above it, 8228, has no
		 * constant here but is named CHECK_TITLE by a literal case in that method.
		 */
		public static final int BROCAST_PLAY_PAUSE = 8227;
		public static final int BROCAST_REMUZZIK_STATE_UPDATE = 12315;
		public static final int CLEAR_RECOMMAND_MUZZIK_NOTIFICATION = 12346;
		public static final int CLEAR_RECOMMAND_MUZZIKS_NOTIFICATION = 12343;
		public static final int CLEAR_TOPIC_NOTIFICATION = 12340;
		public static final int CHECHK_PLAYER_STATE_INCASE_OF_DOWNLOAD_FAIL = 12327;
		
		/***
		 * 下载,缓存相关
		 */
		public static final int ADD_ACTIVE_CONFIG_RECORD = 8299;
		/**
		 * Codes in this block come from both bands: DOWNLOAD_SMALL_DETAIL_IMAGE is 8290 while
		 * DOWNLOAD_SMALL_DETAIL_IMAGE_FOR_DETAIL is 12312. Similar names therefore say nothing
		 * about how close the values are.
		 */
		public static final int DOWNLOAD_SMALL_DETAIL_IMAGE = 8290;
		public static final int DOWNLOAD_SMALL_DETAIL_IMAGE_FOR_DETAIL = 12312;
		public static final int RESET_PLAY_QUEUE = 12319;
		public static final int CLEAR_CACHE_FINISH = 8241;
		public static final int DOWNLOAD_NORMAL_AVATAR = 8273;
		public static final int DOWNLOAD_SMALL_DETAIL_IMAGE_ONLY = 8291;
		public static final int BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS = 12311;
		public static final int BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS = 8292;
		public static final int BROCAST_CACHE_UDETAIL_LOAD_SUCCESS = 12318;
		public static final int BROCAST_AVATAR_IMAGE_LOAD_SUCCESS = 8237;
		public static final int DOWNLOAD_LARGE_AVATAR = 8300;
		/**
		 * Each ACK_ code in this class is its request code plus one.
		 * REQUEST_UDETAIL_FOR_OPERATE_FOR_CACHE 12307 is answered by 12308, and
		 * REQUEST_UDETAIL_FOR_OPERATE 12305 by 12306.
		 */
		public static final int ACK_REQUEST_UDETAIL_FOR_OPERATE_FOR_CACHE = 12308;
		public static final int READ_CACHE_SMALL_DETAIL_IMAGE_ONLY = 8281;
		public static final int REQUEST_UDETAIL_FOR_OPERATE_FOR_CACHE = 12307;
		public static final int ACK_REQUEST_UDETAIL_FOR_OPERATE = 12306;
		public static final int DOWNLOAD_NORMAL_AVATAR_ONLY = 8274;
		/**
		 * The play-queue download request 8257 and its ack 8258 follow the same plus-one pairing,
		 * as do the retry codes 12321 and 12322.
		 */
		public static final int DOWNLOAD_NEXT_MUSIC_FOR_PLAY_QUEUE = 8257;
		public static final int ACK_DOWNLOAD_NEXT_MUSIC_FOR_PLAY_QUEUE = 8258;
		public static final int RETRY_DOWNLOAD_NEXT_MUSIC_FOR_PLAY_QUEUE = 12321;
		public static final int ACK_RETRY_DOWNLOAD_NEXT_MUSIC_FOR_PLAY_QUEUE = 12322;
		public static final int BROCAST_SWITCH_PLAY_LOOP_MODE = 8256;
		
		public static final int BROCAST_PLAY_STOP = 8222;
		public static final int BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE = 12348;
		public static final int BROCAST_SEND_PRIVATE_CHAT_MESSAGE = 12349;
		public static final int BROCAST_MOVE_STATE_UPDATE = 8234;
		public static final int FEED_BACK = 8250;
		public static final int BROCAST_CACHE_TW_LOAD_SUCCESS = 8238;
		
		/***
		 * IM相关
		 */
		public static final int BROCAST_INIT_PRIVATE_CHAT_MESSAGE_CHAT_RECORD = 12359;
		/**
		 * The connection-state broadcasts take 12353 to 12357 in the order connected,
		 * disconnected, connecting, network unavailable, kicked offline, which is not the order
		 * they are written in.
		 */
		public static final int BROCAST_RONGYUN_STATU_CONNECTED = 12353;
		public static final int BROCAST_RONGYUN_STATU_CONNECTING = 12355;
		public static final int BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE = 12356;
		public static final int BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT = 12357;
		public static final int BROCAST_RONGYUN_STATU_DISCONNECTED = 12354;
		public static final int REQUEST_RONG_YUN_TOKEN_FINISH = 12347;
		/**
		 * This constant and NOTIFICATION_PRIVATE_CHAT on the next line are both 12350, so a
		 * handler keyed on 12350 runs the same branch for either name.
		 */
		public static final int BROCAST_KILL_CHAT_WINDOW = 12350;
		public static final int NOTIFICATION_PRIVATE_CHAT = 12350;
		public static final int READ_CACHE_AVATAR_FOR_CHAT_SHARE_MUZZIK = 12358;
		/**
		 * Although listed in the IM block, this code is in the 8xxx band next to the other
		 * recommend-notification codes, 8301 to 8309.
		 */
		public static final int CLEAR_RECOMMAND_TOPIC_NOTIFICATION = 8307;
		
		public static final int BROCAST_PUSH_TW_SUCCESS_EX = 8252;
		public static final int REQUEST_NOT_READ_NOTIFICATION_COUNT = 8261;
		public static final int REQUEST_SUBMIT_USE_TIME_SEQUENCES = 12304;
		public static final int REQUEST_RENDER_MESSAGE_FINISH = 12303;
		/**
		 * Request 12302 and its finish code 12303 are one apart, and getMessageType names both.
		 */
		public static final int REQUEST_RENDER_MESSAGE = 12302;
		public static final int SERVICE_RESTART = 8209;
		public static final int REPOER_SHARE_EVENT = 12288;
		/**
		 * REQUEST_NEWEST_NOTIFICATION 8324 pairs with ACK 8325, and REQUEST_MORE_NOTIFICATION 8326
		 * with ACK 8327.
		 */
		public static final int REQUEST_MORE_NOTIFICATION = 8326;
		public static final int REQUEST_NEWEST_NOTIFICATION = 8324;
		public static final int ACK_REQUEST_MORE_NOTIFICATION = 8327;
		public static final int ACK_REQUEST_NEWEST_NOTIFICATION = 8325;
		
		public static final int BROCAST_NOTIFICATION_UPDATE = 8231;
		public static final int NOTIFICATION_TOPIC_MSG = 8296;
		
		/**
		 * 搜索相关
		 */
		public static final int ACK_REQUEST_SEARCH_TOPIC_BY_KEYWORD = 8294;
		public static final int REQUEST_SEARCH_TOPIC_BY_KEYWORD = 8293;
		
		public static final int REQUEST_MORE_TOPIC = 8322;
		public static final int ACK_REQUEST_RECOMMAND_USERS = 8315;
		public static final int ACK_REQUEST_RECOMMAND_MUZZIKS = 8317;
		/**
		 * 8313 is also REQUEST_EDIT_LINE_COUNT_UPDATE, so the recommend-topic ack and the
		 * edit-line update cannot be told apart by number.
		 */
		public static final int ACK_REQUEST_RECOMMAND_TOPIC = 8313;
		public static final int ACK_REQUEST_MORE_TOPIC = 8323;
		public static final int ACK_REQUEST_NEWEST_TOPIC = 8321;
		public static final int REQUEST_NEWEST_TOPIC = 8320;
		public static final int REQUEST_RECOMMAND_MUZZIKS = 8316;
		public static final int REQUEST_RECOMMAND_USERS = 8314;
		/**
		 * 8312 is also REQUEST_HIDE_EMOTION_TABLE. With the 8313 overlap above, both halves of the
		 * recommend-topic pair fall inside the keyboard, emotion and edit-line codes 8310 to 8313.
		 */
		public static final int REQUEST_RECOMMAND_TOPIC = 8312;
		
		/**
		 * Show and clear codes for recommend notifications: music is 8301 and 8305, topic is 8306
		 * and 8307, URL is 8308 and 8309. The muzzik and muzziks forms use 12343 to 12346 instead.
		 */
		public static final int CLEAR_RECOMMAND_MUSIC_NOTIFICATION = 8305;
		public static final int SHOW_RECOMMAND_MUSIC_NOTIFICATION = 8301;
		public static final int SHOW_RECOMMAND_URL_NOTIFICATION = 8308;
		public static final int SHOW_RECOMMAND_TOPIC_NOTIFICATION = 8306;
		public static final int CLEAR_RECOMMAND_URL_NOTIFICATION = 8309;
		
		/**
		 * The same-poster codes are request 8297, cancel 8298 and broadcast 8304; they do not
		 * follow the request-plus-one ack rule.
		 */
		public static final int BROCAST_REQUEST_SAME_POSTER = 8304;
		public static final int REQUEST_CANCEL_SAME_POSTER = 8298;
		public static final int REQUEST_SAME_POSTER = 8297;
		
		public static final int CHECK_IS_CACHA_SERVER_ALIVE = 8254;
		
		public static final int BROCAST_SHARE_STATE_UPDATE = 8235;
		public static final int LONG_CLICK_EVENT_MOVED_MUSIC = 8278;
		public static final int LONG_CLICK_EVENT_LOCAL_MUSIC = 8277;
		public static final int BROCAST_DOWNLOAD_APP_PROGRESS = 8295;
		/**
		 * Repeats 8312, the value of REQUEST_RECOMMAND_TOPIC; see the note at that constant.
		 */
		public static final int REQUEST_HIDE_EMOTION_TABLE = 8312;
		public static final int SHOW_MUSIC_ITEM_FINISH = 8246;
		public static final int START_SHOW_MUSIC_ITEM = 8247;
		public static final int READ_CACHE_ROUND_AVATAR_ONLY = 8272;
		public static final int READ_CACHE_ORGIN_AVATAR_ONLY = 8264;
		public static final int EMOTION_CHOSE = 8255;
		public static final int BROCAST_COMMENT = 8245;
		public static final int SWITCH_TITLE = 8226;
		public static final int LONG_CLICK_EVENT = 8276;
		/**
		 * REQUEST_MORE_FINISH 8208 and REQUEST_NEWEST_FINISH 8207 are both among the codes
		 * getMessageType names.
		 */
		public static final int REQUEST_MORE_FINISH = 8208;
		public static final int BROCAST_COMMENT_SUM_UPDATE = 8236;
		
		public static final int BROCAST_CHOSE_MUSIC_FINISH = 8219;
		public static final int BROCAST_FILE_UPLOAD_SUCCESS = 8233;
		public static final int BROCAST_FOLLOW_USER_SUCCESS = 12313;
		public static final int BROCAST_LOADING_MUISC = 8220;
		public static final int BROCAST_NOTICE_APP_UPGRADE = 8275;
		public static final int BROCAST_PLAYING_MUISC = 8221;
		public static final int BROCAST_PLAY_POSITION = 8230;
		public static final int BROCAST_PLAY_STOP_AT_ACTIVITY = 8260;
		public static final int BROCAST_PUSH_TW_SUCCESS = 8210;
		public static final int BROCAST_PUSH_TW_WITH_FILE = 8216;
		public static final int BROCAST_REPLY_TW_SUCCESS = 8211;
		public static final int BROCAST_REPLY_WITH_FILE = 8215;
		public static final int BROCAST_SIGN_OUT = 8232;
		public static final int BROCAST_UN_FOLLOW_USER_SUCCESS = 12314;
		public static final int BROCAST_UPDATE_PROFILE = 8253;
		public static final int BROCAST_UPDATE_UPLOAD_PROGRESS = 8214;
		public static final int CAL_CACHE_TATAL_FINISH = 8240;
		public static final int CHECK_NETWORK = 8205;
		public static final int CLEAR_NORMAL_NOTIFICATION = 12339;
		public static final int CONFIG_OPERATE = 8206;
		public static final int DATABASE_OPERATE = 8202;
		public static final int FILE_TRANSMIT = 8203;
		public static final int HTTP_POST_ERROR = 8204;
		public static final int LOAD_MORE = 8225;
		/**
		 * LOGIN 8193 and LOGOUT 8194 directly follow NOTIFICATION_MSG 8192, the lowest value in
		 * the 8192 band.
		 */
		public static final int LOGIN = 8193;
		public static final int LOGOUT = 8194;
		public static final int MODEFY_PROFILE = 8249;
		public static final int NET_WORK_ABILITY_CHANGE = 8217;
		public static final int NEW_NOTIFICATION = 8244;
		public static final int NOTIFICATION_MSG = 8192;
		public static final int PAGE_SWITCH = 8195;
		public static final int PLAY_MUSIC = 8200;
		public static final int READ_CACHE_ORGIN_AVATAR = 8263;
		public static final int READ_CACHE_ROUND_AVATAR = 8265;
		public static final int READ_CACHE_SMALL_DETAIL_IMAGE = 8280;
		public static final int READ_CACHE_SMALL_DETAIL_IMAGE_FOR_DETAIL = 12310;
		public static final int REGISTER_NOTIFICATION = 8242;
		public static final int RELEASE_FOOTER = 8213;
		public static final int REPORT_CRASH_LOG = 8218;
		public static final int REQUEST_APP_VERSION = 8251;
		public static final int REQUEST_EDIT_LINE_COUNT_UPDATE = 8313;
		public static final int REQUEST_NEWEST_FINISH = 8207;
		public static final int REQUEST_SHOW_EMOTION_TABLE = 8311;
		public static final int REQUEST_SHOW_KEYBOARD = 8310;
		/**
		 * 7 is not a case in getMessageType, so it is reported as UnKnownType. As a bare number it
		 * also equals NoticeMsg.PUSH_TW_ERROR.
		 */
		public static final int REQUEST_TW_LIST_ITEM_RESPONSE = 7;
		public static final int REQUEST_UDETAIL_FOR_OPERATE = 12305;
		public static final int SCAN_LOCAL_FILES = 8196;
		public static final int SHOW_RECOMMAND_MUZZIKS_NOTIFICATION = 12344;
		public static final int SHOW_RECOMMAND_MUZZIK_NOTIFICATION = 12345;
		public static final int SLIDE_MENU_ACTION = 8248;
		public static final int STOP_LOADING_MUSIC = 8239;
		public static final int TOAST_MSG = 8201;
		public static final int UNREGISTER_NOTIFICATION = 8243;
		
	}
	
	
	/**
	 * 
	 * 操作码
	 * 
	 */
	public class OperateCode{
		
		
		public class DataBaseOperate{
			/**
			 * Database op codes use 161 to 168, except REQUEST_NEWEST_MOVELIST_SUM at 5.
			 * REQUEST_MOVELIST 166 is answered by ACK 167.
			 */
			public static final int ACK_REQUEST_MOVELIST = 167;
			public static final int REQUEST_NEWEST_MOVELIST_SUM = 5;
			public static final int REQUEST_MOVELIST = 166;
			public static final int DELETE_RECORD = 164;
			public static final int UPDATE_RECORD = 163;
			public static final int ADD_RECORD = 162;
			public static final int INIT_DATABASE = 161;
			public static final int READ_MOVELIST = 168;
		}
		
		
		public class ConfigOpreate{
			/**
			 * Config op codes take 192 to 195: WRITE_CONFIG 192, WRITE_DRAFT 193, DELETE_DRAFT 194
			 * and BROCAST_DELETE_DRAFT 195.
			 */
			public static final int BROCAST_DELETE_DRAFT = 195;
			public static final int DELETE_DRAFT = 194;
			public static final int WRITE_DRAFT = 193;
			public static final int WRITE_CONFIG = 192;
		}
		
		public class PlayServiceOpCode{
			/**
			 * Play-service codes span 9 to 39, with 20, 29 and 36 unused. Request and ack pairs
			 * are one apart: REQUEST_NEXT_MUSIC 22 and 23, REQUEST_NEXT_MUSIC_EX 24 and 25, and
			 * the song-list pair 34 and 35.
			 */
			public static final int DECODE_MUSIC_FINISHG = 38;
			public static final int CHECK_RECOMMAND_HOST_FOR_PLAY = 16;
			public static final int DOWNLOAD_SUCCESS = 19;
			public static final int DOWNLOAD_PROGRESS_UPDATE = 18;
			public static final int PLAY_NOTICE_CLICK = 17;
			public static final int SWITCH_PLAY_STATU = 11;
			public static final int ACK_REQUEST_NEXT_MUSIC_EX = 25;
			public static final int ACK_REQUEST_NEXT_MUSIC = 23;
			public static final int ACK_REQUEST_NEXT_MUSIC_IN_SONG_LIST = 35;
			public static final int REQUEST_NEXT_MUSIC_EX = 24;
			public static final int REQUEST_NEXT_MUSIC = 22;
			public static final int PLAY_DISPATCH = 15;
			public static final int PLAY_LOCAL_MUSIC = 10;
			public static final int PLAY_ERROR = 14;
			public static final int LIKE_PLAYING_MUSIC = 39;
			public static final int PLAY_BY_EXOPLAYER = 28;
			public static final int REQUEST_NEXT_MUSIC_IN_SONG_LIST = 34;
			public static final int PLAY_CLOSE_AT_ACTIVITY = 31;
			public static final int PLAY_CLOSE_AT_NOTIFICATION = 30;
			public static final int RETRY_DOWNLOAD_PROGRESS_UPDATE = 33;
			public static final int PLAY_NOTICE_HIDE_CONTROL = 27;
			public static final int PLAY_STOP = 13;
			public static final int PLAY_RETRY_DOWNLOAD = 32;
			/**
			 * 26 and 27 are the only play-service codes getMessageType names, so
			 * PageSwitch.TO_MSG_DETAIL_RETWEET_LIST (26) or TO_MSG_DETAIL_REPLY_PAGE (27) passed
			 * to it also print these play-notice names.
			 */
			public static final int PLAY_NOTICE_SHOW_CONTROL = 26;
			public static final int PLAY_START = 12;
			public static final int PLAY_NET_MUSIC = 9;
			public static final int PLAY_USE_PLAYING_TO_PUSH = 21;
			public static final int UPDATE_PLAY_PROGRESS = 37;
		}
		
		public class SearchOperate{
			
			/**
			 * Search request codes are odd (1, 3, 5), and each ACK is one higher (2, 4, 6).
			 */
			public static final int REQUEST_SEARCH_USER_INFO = 3;
			public static final int REQUEST_SEARCH_MUSIC_INFO = 1;
			public static final int REQUEST_SEARCH_TAG_INFO = 5;
			public static final int ACK_REQUEST_SEARCH_TAG_INFO = 6;
			public static final int ACK_REQUEST_SEARCH_USER_INFO = 4;
			public static final int ACK_REQUEST_SEARCH_MUSIC_INFO = 2;
			
			
		}
		
		public class RECOMMANDATION{
			
			
			/**
			 * FOLLOW_ALL is 1 and SKIP is 2, and no constant in this group uses 0.
			 */
			public static final int SKIP = 2;
			public static final int FOLLOW_ALL = 1;
			
			
			
		}
		
		public class ComposeStepThreeCode{
			
			/**
			 * Values 32 to 38 overlap PlayServiceOpCode (PLAY_RETRY_DOWNLOAD is 32,
			 * DECODE_MUSIC_FINISHG is 38) and RequestTwList (REQUEST_EVERYONE_TW_LIST_FIRST is
			 * 32). They only mean lyric-editor actions where the receiver already knows the source
			 * group.
			 */
			public static final int UPDATE_SWITCH_FONT_TYPE_PANNEL = 38;
			/**
			 * 35 is a case in getMessageType, so a logged CHOSE_LYRIC_UNDO shows
			 * ACK_REQUEST_EVERYONE_TW_LIST_NEWEST.
			 */
			public static final int CHOSE_LYRIC_UNDO = 35;
			public static final int CHOSE_LYRIC_SCALING_RELEASE = 37;
			public static final int CHOSE_LYRIC_SCALING_SELECT = 36;
			public static final int SWITCH_LYRIC_COLOC = 32;
			public static final int UPDATE_BACKGROUND = 34;
			public static final int UPDATE_IMAGE = 33;
			
			
			
		}
		
		
		public class RequestUserDetail{
			/**
			 * Requests pair with an ack one higher: 48/49, 50/51, 52/53, 55/56, 58/59 and 60/61.
			 * REQUEST_USER_DETAIL_FOR_MAP 57 and REQUEST_FOLLOW_USERS 62 have no ack constant in
			 * this group.
			 */
			public static final int ACK_REQUEST_UN_FOLLOW_USER = 53;
			public static final int ACK_REQUEST_MORE_SELF_MUZZIK = 59;
			public static final int ACK_REQUEST_FOLLOW_USER = 51;
			public static final int REQUEST_UN_FOLLOW_USER = 52;
			public static final int REQUEST_FOLLOW_USERS = 62;
			public static final int ACK_REQUEST_USER_IMAGE_MUZZIKS = 61;
			public static final int ACK_REQUEST_USER_DETAIL_BY_NAME = 56;
			public static final int REQUEST_USER_IMAGE_MUZZIKS = 60;
			public static final int REQUEST_USER_DETAIL_BY_NAME = 55;
			public static final int REQUEST_FOLLOW_USER = 50;
			public static final int REQUEST_MORE_SELF_MUZZIK = 58;
			public static final int ACK_REQUEST_USER_DETAIL = 49;
			public static final int REQUEST_USER_DETAIL = 48;
			public static final int REQUEST_USER_DETAIL_FOR_MAP = 57;
		}
		public class RequestFollowList{
			/**
			 * Answers REQUEST_USER_LIST (112) with the plus-one rule.
			 */
			public static final int ACK_REQUEST_USER_LIST = 113;
			public static final int REQUEST_USER_LIST = 112;
		}
		public class RequestTwList{
			/**
			 * Every REQUEST_ code in this group except the two HOT_MUZZIK_FINISH codes (306, 307)
			 * has an ACK one higher, for example 32/33, 304/305 and 10033/10034.
			 */
			public static final int REQUEST_OPERATE_CONTENT = 40;
			public static final int ACK_REQUEST_FEED_TW_LIST_NEWEST = 10034;
			public static final int REQUEST_MYSELF_TW_LIST = 38;
			public static final int ACK_REQUEST_MY_RECOMMAND_USERS = 305;
			public static final int ACK_REQUEST_OPERATE_CONTENT = 41;
			public static final int REQUEST_NORMAL_LIST_NEWEST = 310;
			public static final int ACK_REQUEST_MYSELF_TW_LIST = 39;
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_NEWEST = 35;
			public static final int REQUEST_FEED_TW_LIST_NEWEST = 10033;
			public static final int REQUEST_RECOMMAND_LIST_NEWEST = 320;
			public static final int REQUEST_EVERYONE_TW_LIST_NEWEST = 34;
			public static final int REQUEST_MY_RECOMMAND_USERS = 304;
			/**
			 * Each FROM_CACHE ack is its request code plus 1024: FIRST is 32 + 1024 = 1056, NEWEST
			 * is 34 + 1024 = 1058, and TAIL is 36 + 1024 = 1060.
			 */
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_TAIL_FROM_CACHE = 1060;
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_NEWEST_FROM_CACHE = 1058;
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_FIRST = 33;
			public static final int REQUEST_NORMAL_LIST = 308;
			public static final int ACK_REQUEST_NORMAL_LIST = 309;
			public static final int ACK_REQUEST_RECOMMAND_LIST_NEWEST = 321;
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_TAIL = 37;
			public static final int REQUEST_EVERYONE_TW_LIST_FIRST = 32;
			public static final int REQUEST_NEWEST_HOT_MUZZIK_FINISH = 306;
			public static final int REQUEST_MORE_HOT_MUZZIK_FINISH = 307;
			public static final int ACK_REQUEST_EVERYONE_TW_LIST_FIRST_FROM_CACHE = 1056;
			public static final int ACK_REQUEST_NORMAL_LIST_NEWEST = 311;
			public static final int REQUEST_EVERYONE_TW_LIST_TAIL = 36;
		}
		
		
		public class RequestNotificationList{
			/**
			 * FROM_CACHE acks here also add 1024 to the request code: 144 becomes 1168, 146
			 * becomes 1170, and 151 becomes 1175.
			 */
			public static final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST_FROM_CACHE = 1170;
			public static final int REQUEST_NOTIFICATION_LIST = 144;
			/**
			 * Unlike the other pairs, the tail request 151 is one above its ack 150, so adding one
			 * does not give the tail ack.
			 */
			public static final int REQUEST_NOTIFICATION_LIST_TAIL = 151;
			public static final int ACK_REQUEST_NOTIFICATION_LIST_TAIL = 150;
			public static final int ACK_REQUEST_NOTIFICATION_LIST = 145;
			public static final int REQUEST_NOTIFICATION_LIST_NEWEST = 146;
			/**
			 * 1034 is also StartForResult.REQUEST_PICK_PICTURE.
			 */
			public static final int NOTIFICATION_ITEM_CLICK = 1034;
			public static final int REQUEST_NOTIFICATION_LIST_NEWESTEX = 148;
			public static final int ACK_REQUEST_NOTIFICATION_LIST_FROM_CACHE = 1168;
			public static final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST = 147;
			public static final int ACK_REQUEST_NOTIFICATION_LIST_NEWESTEX = 149;
			public static final int ACK_REQUEST_NOTIFICATION_LIST_TAIL_FROM_CACHE = 1175;
		}
		
		
		
		public class RequestTwDetail{
			/**
			 * REQUEST_HIDDEN_REPLY and REQUEST_NEXT_IMAGE_MUZZIK are both 80, and their acks are
			 * both 81. Within this one group, the number alone does not tell the hidden-reply flow
			 * from the next-image flow.
			 */
			public static final int REQUEST_HIDDEN_REPLY = 80;
			public static final int ACK_REQUEST_HIDDEN_REPLY = 81;
			public static final int ACK_REQUEST_RE_TWEET = 67;
			public static final int REQUEST_SHARE_TW = 76;
			public static final int PTW_LOAD_FINISH = 10394;
			/**
			 * The un-moved pair 1069/1070 keeps the plus-one rule but sits far from the moved pair
			 * 68/69.
			 */
			public static final int REQUEST_UN_MOVED_TW = 1069;
			public static final int REQUEST_DELETE_TW = 72;
			public static final int REQUEST_NEXT_IMAGE_MUZZIK = 80;
			public static final int REQUEST_RE_TWEET = 66;
			public static final int REQUEST_DELETE_REPLY = 74;
			public static final int REQUEST_TW_DETAIL = 64;
			public static final int ACK_REQUEST_DELETE_REPLY = 75;
			public static final int REQUEST_MOVED_TW = 68;
			public static final int ACK_REQUEST_TW_DETAIL = 65;
			public static final int ACK_REQUEST_DELETE_TW = 73;
			public static final int ACK_REQUEST_UN_MOVED_TW = 1070;
			public static final int ACK_REQUEST_NEXT_IMAGE_MUZZIK = 81;
			/**
			 * Has the same name as PageSwitch.BACK_TO_TOP but a different value (79 here, 29
			 * there), so the two constants cannot be swapped for each other.
			 */
			public static final int BACK_TO_TOP = 79;
			public static final int ACK_REQUEST_MOVED_TW = 69;
			
			
		}
		
		public class RequestReplyList{
			/**
			 * The pairs are 128/129, 130/131 and 132/133. getMessageType names only
			 * ACK_REQUEST_REPLY_LIST (131) from this group by constant.
			 */
			public static final int REQUEST_NEWEST_REPLY_COMMENT = 132;
			public static final int ACK_REQUEST_NEWEST_REPLY_LIST = 129;
			public static final int ACK_REQUEST_NEWEST_REPLY_COMMENT = 133;
			public static final int REQUEST_NEWEST_REPLY_LIST = 128;
			public static final int ACK_REQUEST_REPLY_LIST = 131;
			public static final int REQUEST_REPLY_LIST = 130;
			
			
		}
		
		
		
		public class NoticeMsg{
			
			
			/**
			 * Notice codes run from HTTP_ERROR 0 to NO_MD5 25 with only 9 unused, then jump to 42
			 * and 43 for the device and network errors.
			 */
			public static final int FOLLOW_ONESELF_ERROR = 19;
			public static final int DEVICE_NETWORK_ERROR = 42;
			public static final int USER_ID_EXISTED = 4;
			public static final int MSG_PRIVATE = 10;
			public static final int CONNECT_TIME_OUT = 16;
			public static final int NO_FACEOOK_TOKEN = 21;
			public static final int UN_FOLLOW_ONESELF_ERROR = 20;
			public static final int SIGN_IN_ERROR = 5;
			public static final int KILL_SELF = 12;
			public static final int NO_MD5 = 25;
			public static final int CONNECT_EXCEPTION = 15;
			public static final int UNKNOWN_HOST = 17;
			public static final int WRONG_TW_INFO = 6;
			/**
			 * 8 is also RequestCode.REPLY, which getMessageType names, so a token-expiry notice
			 * logged through it reads REPLY.
			 */
			public static final int TOKEN_EXPIRE = 8;
			public static final int REQUEST_ERROR = 1;
			public static final int HTTP_ERROR = 0;
			public static final int WRONG_USER_ID = 3;
			public static final int WRONG_CMT_INFO = 11;
			public static final int WRONG_FACEOOK_TOKEN = 22;
			public static final int WRONG_USERNAME_FORMAT = 23;
			public static final int WRONG_TW_ID = 2;
			public static final int CAL_FILE_HASHCODE = 13;
			public static final int WRITE_MEDIA_CONFIG = 14;
			public static final int WRONG_NAME_FORMAT = 24;
			public static final int RETWEET_ONESELF_ERROR = 18;
			public static final int PUSH_TW_ERROR = 7;
			public static final int NET_WORK_UNABLE = 43;
			
		}
		
		
		
		public class RequestLogin{
			
			/**
			 * Login codes follow the request-plus-one ack rule: 80/81 login, 82/83 authorize,
			 * 84/85, 86/87 and 88/89 for the ID and third-party registrations, and 96/97.
			 */
			public static final int ACK_REQUEST_REGISTER_VIA_WECHAT = 97;
			public static final int REQUEST_REGISTER_VIA_WECHAT = 96;
			public static final int REQUEST_REGISTER_VIA_SINA_WEIBO = 84;
			public static final int REQUEST_REGISTER_VIA_QQ = 88;
			public static final int ACK_REQUEST_AUTHORIZE = 83;
			public static final int ACK_REQUEST_REGISTER_VIA_SINA_WEIBO = 85;
			public static final int REQUEST_AUTHORIZE = 82;
			public static final int ACK_REQUEST_ID_IS_EXIST = 87;
			public static final int REQUEST_LOGIN = 80;
			public static final int ACK_REQUEST_REGISTER_VIA_QQ = 89;
			public static final int REQUEST_ID_IS_EXIST = 86;
			public static final int ACK_REQUEST_LOGIN = 81;
			
			
		}
		
		
		public class PageSwitch{
			
			
			/**
			 * Page-switch targets use 16 to 113, plus TO_COMMENT_LIST at 34884. Two values are
			 * taken twice: 54 (TO_BACK and TO_ADD_IMAGE) and 40 (TO_DOWNLOAD_MUSIC_PAGE and
			 * TO_USER_DETAIL_BY_NAME). A dispatcher keyed on the number sends each pair to the
			 * same place.
			 */
			public static final int TO_AT = 100;
			public static final int BACK_TO_TOP = 29;
			public static final int TO_USER_DETAIL = 22;
			public static final int TO_POST_PAGE = 48;
			public static final int TO_RECOMMAND = 73;
			public static final int TO_PROFILE = 76;
			public static final int TO_TOPIC = 74;
			public static final int TO_SHOW_MENU = 55;
			public static final int TO_INFOLIST_PAGE_USER = 18;
			public static final int TO_REMUZZIK = 70;
			public static final int TO_RECOMMAND_MUZZIKS = 77;
			public static final int TO_HEROLIST_PAGE_FOLLOWING = 20;
			public static final int TO_PRIVATE_CHAT = 107;
			public static final int TO_INVITE = 84;
			public static final int TO_LOGOUT = 59;
			public static final int TO_NOTICE_WATCHONLINE = 112;
			public static final int TO_UPGRADE = 81;
			public static final int TO_DELETE_IMAGE = 64;
			public static final int TO_NOTIFY_COMMENT = 101;
			public static final int TO_SMS = 33;
			public static final int TO_TOPIC_DETAIL_PAGE = 52;
			public static final int TO_DELETE_CONVERSATION = 109;
			public static final int TO_MY_MUZZIK_LIST = 87;
			public static final int TO_NOTIFICATION = 75;
			public static final int TO_ADD_TOPIC = 51;
			public static final int TO_DELETE_CHOSE_MUSIC = 53;
			public static final int TO_SHOW_OR_HIDE_MUSIC_INFO = 110;
			public static final int TO_RECOMMAND_USERS = 86;
			public static final int TO_POST_THIS_TOPIC = 63;
			public static final int TO_COMMENT = 80;
			public static final int TO_AUTH = 35;
			public static final int TO_DELETE_MUSIC = 65;
			public static final int TO_NOTIFY_HEROLIST_PAGE_FANS = 104;
			public static final int TO_LIKE = 71;
			public static final int TO_DELETE = 82;
			public static final int TO_BACK = 54;
			public static final int TO_TELEPHONE = 32;
			public static final int TO_NOTIFY_REMUZZIK = 103;
			public static final int TO_USERINFO_DETAIL = 93;
			public static final int TO_ABOUT = 62;
			public static final int TO_DOWNLOAD_MUSIC_PAGE = 40;
			public static final int TO_SEARCH_MUSIC_RESULT_PAGE = 89;
			public static final int COMMENT_CLICK = 34;
			public static final int TO_ADD_MUSIC = 30;
			public static final int TO_COMMENT_LIST = 34884;
			public static final int TO_MY_MOVED_MSG = 24;
			public static final int TO_LIKE_LIST = 69;
			public static final int TO_Q_A = 95;
			public static final int TO_HEROLIST_PAGE_LIKED = 36;
			public static final int TO_INFOLIST_SINGLE_TW = 19;
			public static final int TO_EDIT_PROFILE = 39;
			public static final int TO_ADD_IMAGE = 54;
			public static final int TO_FEEDBACK = 60;
			public static final int TO_IMAGE_DETAIL = 38;
			public static final int TO_WEB_SITE = 90;
			public static final int TO_SHARE_WEBPAGE = 92;
			public static final int TO_USER_SONG_LIST = 49;
			public static final int TO_PLAYER = 106;
			public static final int TO_TW_DETAIL = 23;
			public static final int TO_HEROLIST_PAGE_FANS = 21;
			public static final int TO_SHARE_LIST = 67;
			public static final int TO_SEARCH_USER_ONLINE = 50;
			public static final int TO_REMUZZIK_LIST = 66;
			public static final int TO_SETTING = 57;
			public static final int TO_SCAN_CONVERSION = 98;
			public static final int TO_SAVE_DETAIL_IMAGE = 88;
			public static final int TO_MSG_DETAIL_REPLY_PAGE = 27;
			public static final int TO_DELETE_REMUZZIK = 96;
			public static final int TO_MSG_DETAIL_RETWEET_LIST = 26;
			public static final int TO_PRIVATE_CHAT_LIST = 113;
			public static final int TO_CACHE_MUSIC = 99;
			public static final int TO_SEARCH_PAGE = 41;
			public static final int TO_SQURE = 72;
			public static final int TO_MSG_DETAIL_MOVED_LIST = 25;
			public static final int TO_URL_IN_MUZZIK = 58;
			public static final int TO_COMMENT_DETAIL = 83;
			public static final int TO_DRAFT = 56;
			public static final int TO_OPEN_WITH_BROWSER = 91;
			public static final int TO_USER_CREATE_TOPICS = 97;
			public static final int TO_USER_DETAIL_BY_NAME = 40;
			public static final int TO_SHARE_DESTINATION = 78;
			public static final int TO_FEED = 94;
			public static final int TO_INFOLIST_PAGE_EVERYONE = 17;
			public static final int TO_SQURE_AREA = 105;
			public static final int TO_SHARE = 37;
			public static final int TO_LOGIN = 16;
			public static final int TO_NOTIFY_TOPIC = 102;
			public static final int TO_SAME_POSTERS = 85;
			public static final int TO_SUPPORT = 61;

		}
		
		
		public class FileTransmitOperate{
			/**
			 * Uploads are answered one higher: 178/179 for pushes and 180/181 for replies. 177 and
			 * 182/183 are the upgrade and download-task codes.
			 */
			public static final int ACK_UPLOAD_FOR_PUSH_TW = 179;
			public static final int ACK_UPLOAD_FOR_REPLY = 181;
			public static final int ADD_DOWNLOAD_TASK = 182;
			public static final int TASK_DOWNLOAD_SUCCESS = 183;
			public static final int UPGRADE_APP = 177;
			public static final int UPLOAD_FOR_PUSH_TW = 178;
			public static final int UPLOAD_FOR_REPLY = 180;
		}
		
		
		
		
	}
	/***
	 * 消息通知者对应的码码表
	 */
	public class RequestCode{
		/**
		 * Notifier request codes use 1 to 24, with 7 and 10 to 15 unused. getMessageType names 1
		 * to 6, 8, 9, 16 and 17; codes 18 to 24 come back as UnKnownType.
		 */
		public static final int REMUZZIK = 23;
		public static final int NORMAL_COMMENT = 5;
		public static final int ASK_HIDE_OR_DELETE = 21;
		public static final int DETAIL = 9;
		public static final int DELETE_TW = 1;
		public static final int PUSHER_NORMAL_COMMENT = 3;
		public static final int DELETE_COMMENT = 6;
		public static final int REPLY = 8;
		public static final int DELETE_REMUZZIK = 24;
		public static final int AT_USERS = 22;
		public static final int SAVE_DRAFT = 20;
		public static final int PUSHER_SELF_COMMENT = 2;
		public static final int CHANGE_NOT_PUBLIC = 19;
		public static final int SELF_COMMENT = 4;
		public static final int DELETE = 16;
		public static final int HIDDEN = 17;
		public static final int CHANGE_PUBLIC = 18;
	}
	/**
	 * 页面跳转返回结果的请求码
	 */
	public class StartForResult{
		/**
		 * Result request codes are 1100 to 1114, plus 1034, 1035 and 10086. REMUZZIK and
		 * MODEFY_SCHOOL below are both 1108, so code that tells results apart by this number alone
		 * handles them the same way.
		 */
		public static final int CHOSE_MUSIC_FOR_EDIT_PAGE = 1105;
		public static final int DELETE_CHOSE_LOCAL_MUSIC = 1103;
		public static final int REMUZZIK = 1108;
		public static final int MODEFY_INTEREST_MUSIC_STYLE = 1111;
		public static final int CHOSE_TOPIC = 1101;
		public static final int MODEFY_COMPANY = 1109;
		public static final int MODEFY_BIRTH = 1110;
		public static final int CANCEL_LISTEN_TOGETHER = 1113;
		public static final int WHIRL_PICTURE = 1100;
		/**
		 * REQUEST_PICK_PICTURE 1034 and REQUEST_CUT_PICTURE 1035 sit apart from the 1100 range.
		 */
		public static final int REQUEST_PICK_PICTURE = 1034;
		public static final int DELETE_MUSIC = 1107;
		public static final int REQUEST_CUT_PICTURE = 1035;
		public static final int MODEFY_SCHOOL = 1108;
		public static final int DELETE_IMAGE = 1106;
		public static final int REQUEST_FOR_CHANGE_SECERT_STATE = 10086;
		public static final int DELETE_REMUZZIK = 1112;
		public static final int DELETE_CHOSE_MOVED_MUSIC = 1104;
		public static final int DELETE_CONVERSATION = 1114;
		public static final int SHARE_TO_CHANNEL = 1102;
	}
	
	//获取操作码对应的名称(仅调试模式下有效)
	public static String getMessageType(int Code){
		// Start value and fallback: it is returned unchanged when the debug check fails or when
		// Code matches no case.
		String type = "UnKnownType";
		// When lg.isDebug() is false the switch is skipped, so every input, even a listed code
		// such as PAGE_SWITCH 8195, returns UnKnownType.
		if(lg.isDebug()){
			// Case labels come from several groups, and Java requires them to be distinct
			// constants, so adding a case whose value is already here, such as another code equal
			// to 8, stops compilation. Because groups share numbers, a value resolves to whichever
			// name is listed: getMessageType(8) gives REPLY.
			switch (Code) {
			case RequestCode.DELETE_TW:
				type = "DELETE_TW";
				break;
			case RequestCode.PUSHER_SELF_COMMENT:
				type = "PUSHER_SELF_COMMENT";
				break;
			case RequestCode.PUSHER_NORMAL_COMMENT:
				type = "PUSHER_NORMAL_COMMENT";
				break;
			case RequestCode.SELF_COMMENT:
				type = "SELF_COMMENT";
				break;
			case RequestCode.NORMAL_COMMENT:
				type = "NORMAL_COMMENT";
				break;
			case RequestCode.DELETE_COMMENT:
				type = "DELETE_COMMENT";
				break;
			case RequestCode.REPLY:
				type = "REPLY";
				break;
			case RequestCode.DETAIL:
				type = "DETAIL";
				break;
			case RequestCode.DELETE:
				type = "DELETE";
				break;
			case RequestCode.HIDDEN:
				type = "HIDDEN";
				break;
			// These are the only PlayServiceOpCode cases; getMessageType(26) returns
			// PLAY_NOTICE_SHOW_CONTROL whichever group the 26 came from.
			case OperateCode.PlayServiceOpCode.PLAY_NOTICE_SHOW_CONTROL:
				type = "PLAY_NOTICE_SHOW_CONTROL";
				break;
			case OperateCode.PlayServiceOpCode.PLAY_NOTICE_HIDE_CONTROL:
				type = "PLAY_NOTICE_HIDE_CONTROL";
				break;
			// 35 is also ACK_REQUEST_NEXT_MUSIC_IN_SONG_LIST and CHOSE_LYRIC_UNDO, and those
			// inputs get this name too.
			case OperateCode.RequestTwList.ACK_REQUEST_EVERYONE_TW_LIST_NEWEST:
				type = "ACK_REQUEST_EVERYONE_TW_LIST_NEWEST";
				break;
			case OperateCode.RequestTwDetail.ACK_REQUEST_TW_DETAIL:
				type = "ACK_REQUEST_TW_DETAIL";
				break;
			case OperateCode.RequestReplyList.ACK_REQUEST_REPLY_LIST:
				type = "ACK_REQUEST_REPLY_LIST";
				break;
			// 297 is matched as a bare literal, and no constant in this file holds 297, so this
			// label is tied only to that number.
			case 297:
				type = "ACK_REQUEST_NEWEST_REPLY_LIST";
				break;
			// From here on the cases are OperateType codes in the 8192 and 12288 bands, none of
			// which collide with the smaller values above.
			case OperateType.PAGE_SWITCH:
				type = "PAGE_SWITCH";
				break;
			case OperateType.REQUEST_NEWEST_FINISH:
				type = "REQUEST_NEWEST_FINISH";
				break;
			case OperateType.REQUEST_MORE_FINISH:
				type = "REQUEST_MORE_FINISH";
				break;
			case OperateType.BROCAST_PUSH_TW_SUCCESS:
				type = "BROCAST_PUSH_TW_SUCCESS";
				break;
			case OperateType.BROCAST_REPLY_TW_SUCCESS:
				type = "BROCAST_REPLY_TW_SUCCESS";
				break;
			case OperateType.BROCAST_UPDATE_UPLOAD_PROGRESS:
				type = "BROCAST_UPDATE_UPLOAD_PROGRESS";
				break;
			case OperateType.BROCAST_REPLY_WITH_FILE:
				type = "BROCAST_REPLY_WITH_FILE";
				break;
			case OperateType.BROCAST_PUSH_TW_WITH_FILE:
				type = "BROCAST_PUSH_TW_WITH_FILE";
				break;
			case OperateType.BROCAST_CHOSE_MUSIC_FINISH:
				type = "BROCAST_CHOSE_MUSIC_FINISH";
				break;
			case OperateType.BROCAST_LOADING_MUISC:
				type = "BROCAST_LOADING_MUISC";
				break;
			case OperateType.BROCAST_PLAYING_MUISC:
				type = "BROCAST_PLAYING_MUISC";
				break;
			case OperateType.BROCAST_PLAY_STOP:
				type = "BROCAST_PLAY_STOP";
				break;
			case OperateType.SWITCH_TITLE:
				type = "SWITCH_TITLE";
				break;
			case OperateType.BROCAST_PLAY_PAUSE:
				type = "BROCAST_PLAY_PAUSE";
				break;
			// 8228 is matched as a literal with no OperateType constant behind it; it lies between
			// BROCAST_PLAY_PAUSE 8227 and LOAD_PTW_FINISH 8229.
			case 8228:
				type = "CHECK_TITLE";
				break;
			case OperateType.BROCAST_PLAY_POSITION:
				type = "BROCAST_PLAY_POSITION";
				break;
			case OperateType.BROCAST_NOTIFICATION_UPDATE:
				type = "BROCAST_NOTIFICATION_UPDATE";
				break;
			case OperateType.BROCAST_MOVE_STATE_UPDATE:
				type = "BROCAST_MOVE_STATE_UPDATE";
				break;
			case OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS:
				type = "BROCAST_AVATAR_IMAGE_LOAD_SUCCESS";
				break;
			case OperateType.SHOW_MUSIC_ITEM_FINISH:
				type = "SHOW_MUSIC_ITEM_FINISH";
				break;
			case OperateType.START_SHOW_MUSIC_ITEM:
				type = "START_SHOW_MUSIC_ITEM";
				break;
			case OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS:
				type = "BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS";
				break;
			case OperateType.REQUEST_RENDER_MESSAGE:
				type = "REQUEST_RENDER_MESSAGE";
				break;
			case OperateType.REQUEST_RENDER_MESSAGE_FINISH:
				type = "REQUEST_RENDER_MESSAGE_FINISH";
				break;
			case OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS:
				type = "BROCAST_CACHE_UDETAIL_LOAD_SUCCESS";
				break;
			case OperateType.BROCAST_DESTORY:
				type = "BROCAST_DESTORY";
				break;
			// Unlisted codes leave type as UnKnownType, for example OperateType.LOGIN 8193.
			default:
				break;
			}
		}
		// The result is a display name only. Unmatched codes, and every code when the debug check
		// fails, give the same string, so it cannot be used to test whether a code exists.
		return type;
	}
	/**
	 * 
	 * 
	 *功能：做所有跟IM操作相关的码
	 *
	 */
	public static class IM{
		
		
		/**
		 * IM codes are 10 to 17, each used once; unlike the other groups, IM is a static nested
		 * class. The values overlap other groups: 10 is also NoticeMsg.MSG_PRIVATE and
		 * PlayServiceOpCode.PLAY_LOCAL_MUSIC.
		 */
		public static final int READ_CACHE_FINISH = 13;
		public static final int REQUEST_CODE_COPY_AND_PASTE = 12;
		public static final int SEND_MSG_SUCCESS = 11;
		public static final int SEND_MSG_FAIL = 10;
		public static final int CHAT_SCORE_CAL_FINISH = 15;
		public static final int CAN_LISTEN_TOGETHER = 17;
		public static final int RESEND = 14;
		
		
		/**
		 * 16 here equals RequestCode.DELETE, which getMessageType names, so a logged online-status
		 * update shows DELETE.
		 */
		public static final int USER_ONLINE_STATU_UPDATE = 16;
		
		
	}

	


}
