/*
 * Holds the string identifiers the app's components share for events such as image loads, posting,
 * replies, playback, follows, chat connection state and notification kinds. Nearly all of them are
 * built at class initialization by joining the channel string from cfg_Device.Channel(), an
 * underscore and a fixed suffix, so their text differs per channel. The notification kinds at the
 * end and one external action are plain literals instead. No field is final, so any code can
 * reassign them at run time.
 */
package config;

public class cfg_Brocast {
	/**
	 * Computed once, when this class is first used. If cfg_Device.channel is still null at that
	 * moment, Channel() yields the text "null" and every prefixed constant starts with "null_".
	 * The channel therefore has to be resolved, for example through cfg_Device.Channel(Context),
	 * before any code reads a constant here. Reassigning this field later does not rebuild the
	 * constants below, which keep the old prefix.
	 */
	public static String BROCAST_HEAD											= cfg_Device.Channel()+"_";
	/**
	 * Each constant below is the head plus a suffix, so for a channel "abc" this one is
	 * "abc_PHONE_ACTION". Because none is final, none is a compile-time constant, so they cannot
	 * be used as switch case labels.
	 */
	public static String BROCAST_PHONE_ACTION									= BROCAST_HEAD + "PHONE_ACTION";
	public static String BROCAST_COMMENT										= BROCAST_HEAD + "COMMENT";
	
	//image load 
	public static String BROCAST_CACHE_TW_LOAD_SUCCESS							= BROCAST_HEAD + "BROCAST_CACHE_TW_LOAD_SUCCESS";
	public static String BROCAST_CACHE_UDETAIL_LOAD_SUCCESS						= BROCAST_HEAD + "BROCAST_CACHE_UDETAIL_LOAD_SUCCESS";
	public static String BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS				= BROCAST_HEAD + "BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS";
	public static String BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS		= BROCAST_HEAD + "BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS";
	/**
	 * The suffix here is shorter than the field name, as with several other entries, so matching
	 * must use the field and not text rebuilt from its name.
	 */
	public static String BROCAST_AVATAR_IMAGE_LOAD_SUCCESS						= BROCAST_HEAD + "AVATAR_LOAD_SUCCESS";

	// PUSH_TW
	public static String BROCAST_PUST_TW										= BROCAST_HEAD + "PUSH_TW";
	/**
	 * PUSH_TW, its success value and the _EX success value are three distinct strings, so code
	 * listening for one does not match the others.
	 */
	public static String BROCAST_PUST_TW_SUCCESS								= BROCAST_HEAD + "PUSH_TW_SUCCESS";
	public static String BROCAST_PUST_TW_SUCCESS_EX								= BROCAST_HEAD + "PUSH_TW_SUCCESS_EX";
	
	//delete draft success
	public static String BROCAST_DELETE_DRAFT									= BROCAST_HEAD + "DELETE_DRAFT";
	
	public static String BROCAST_MOVE_STATE_UPDATE								= BROCAST_HEAD + "MOVE_STATE_UPDATE";
	public static String BROCAST_MOVED_SUCCESS									= BROCAST_HEAD + "MOVED_SUCCESS";
	public static String BROCAST_UN_MOVED_SUCCESS								= BROCAST_HEAD + "UN_MOVED_SUCCESS";
	public static String BROCAST_UPDATE_FIRST_POST								= BROCAST_HEAD + "UPDATE_FIRST_POST";
	
	// BROCAST_REPLY_SUCCESS
	public static String BROCAST_REPLY_SUCCESS									= BROCAST_HEAD + "REPLY_SUCCESS";
	public static String BROCAST_REPLY_WITH_FILE								= BROCAST_HEAD + "REPLY_WITH_FILE ";
	public static String BROCAST_FILE_UPLOAD_SUCCESS							= BROCAST_HEAD + "BROCAST_FILE_UPLOAD_SUCCESS";
	public static String BROCAST_UPDATE_UPLOAD_PROGRESS							= BROCAST_HEAD + "UPDATE_UPLOAD_PROGRESS ";
	public static String BROCAST_CHOOSE_MUSIC_FINISH							= BROCAST_HEAD + "CHOOSE_MUSIC_FINISH ";
	
	// BROCAST_NOTICATION_UPDATE
	public static String BROCAST_NOTIFICATION_UPDATE							= BROCAST_HEAD + "BROCAST_NOTIFICATION_UPDATE";
	public static String BROCAST_NOTIFICATION_UPDATE_FROM_HOME_PAGE				= BROCAST_HEAD + "BROCAST_NOTIFICATION_UPDATE_FROM_HOME_PAGE";
	public static String BROCAST_SYNC_NOTIFICATION_STATE						= BROCAST_HEAD + "BROCAST_SYNC_NOTIFICATION_STATE";
	public static String BROCAST_SING_OUT										= BROCAST_HEAD + "BROCAST_SING_OUT";
	
	public static String BROCAST_PLAY_STOP_AT_ACTIVITY							= BROCAST_HEAD + "BROCAST_PLAY_STOP_AT_ACTIVITY";

	
	// BROCAST_PLAY_PREPARE_MUSIC
	public static String BROCAST_PRE_LOADING_MUSIC								= BROCAST_HEAD + "BROCAST_PRE_LOADING_MUSIC";
	public static String BROCAST_LOADING_MUSIC									= BROCAST_HEAD + "LODING_MUSIC";
	public static String BROCAST_PLAYING_MUSIC									= BROCAST_HEAD + "PLAYING_MUSIC";
	public static String BROCAST_SWITCH_MUSIC									= BROCAST_HEAD + "BROCAST_SWITCH_MUSIC";
	
	public static String BROCAST_PLAY_STOP										= BROCAST_HEAD + "PLAY_STOP";
	public static String BROCAST_PLAY_PAUSE										= BROCAST_HEAD + "PLAY_PAUSE";
	public static String BROCAST_PLAY_POSITION									= BROCAST_HEAD + "PLAY_POSITION";
	
	// BROCAST_UPDATE_PROFILE
	public static String BROCAST_UPDATE_PROFILE									= BROCAST_HEAD + "UPDATE_PROFILE";
	
	public static String BROCAST_NOTICE_APP_UPGRADE								= BROCAST_HEAD + "NOTICE_APP_UPGRADE";
	public static String BROCAST_SMAE_POSTER_RECOMMAND                          = BROCAST_HEAD + "SMAE_POSTER_RECOMMAND";
	
	
	
	public static String BROCAST_DOWNLOAD_LYRIC_SUCCESS							= BROCAST_HEAD + "DOWNLOAD_LYRIC_SUCCESS";
	
	// FOLLOW_SECCUSS
	public static String BROCAST_FOLLOW_SUCCESS									= BROCAST_HEAD + "FOLLOW_SUCCESS";
	public static String BROCAST_UN_FOLLOW_SUCCESS								= BROCAST_HEAD + "UN_FOLLOW_SUCCESS";
	
	// UPDATE_REMUZZIK_STATE
	public static String BROCAST_REMUZZIK_STATE_UPDATE							= BROCAST_HEAD + "REMUZZIK_STATE_UPDATE";

	// UPDATE_SHARE_STATE
	public static String BROCAST_SHARE_STATE_UPDATE								= BROCAST_HEAD + "SHARE_STATE_UPDATE";
	
	// UPDATE_COMMENT_STATE
	public static String BROCAST_COMMENT_SUM_UPDATE								= BROCAST_HEAD + "COMMENT_SUM_UPDATE";
	
	// BROCAST_SHARE_IMAGE_DRAW_SUCCESS
	public static String BROCAST_SHARE_IMAGE_DRAW_SUCCESS						= BROCAST_HEAD + "SHARE_IMAGE_DRAW_SUCCESS";;
	
	// BROCAST_DOWNLOAD_APP_PROGRESS
	public static String BROCAST_DOWNLOAD_APP_PROGRESS							= BROCAST_HEAD + "DOWNLOAD_APP_PROGRESS";;
	
	// BROCAST_KILL_PLAYER
	public static String BROCAST_KILL_PLAYER									= BROCAST_HEAD + "KILL_PLAYER";
	
	public static String BROCAST_KILL_TV										= BROCAST_HEAD + "KILL_TV";
	public static String BROCAST_KILL_CHAT_WINDOW								= BROCAST_HEAD + "KILL_CHAT_WINDOW";
	public static String BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE					= BROCAST_HEAD + "REC_PRIVATE_CHAT_MESSAGE";
	public static String BROCAST_SEND_PRIVATE_CHAT_MESSAGE						= BROCAST_HEAD + "SEND_PRIVATE_CHAT_MESSAGE";
	
	//Rongyun
	public static String BROCAST_RONGYUN_STATU_CONNECTED						= BROCAST_HEAD + "BROCAST_RONGYUN_STATU_CONNECTED";
	public static String BROCAST_RONGYUN_STATU_DISCONNECTED						= BROCAST_HEAD + "BROCAST_RONGYUN_STATU_DISCONNECTED";
	public static String BROCAST_RONGYUN_STATU_CONNECTING						= BROCAST_HEAD + "BROCAST_RONGYUN_STATU_CONNECTING";
	public static String BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE				= BROCAST_HEAD + "BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE";
	public static String BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT	= BROCAST_HEAD + "BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT";
	
	/**
	 * Unlike the entries above, this value has no channel prefix, so it is the same text on every
	 * channel.
	 */
	public static String BROCAST_PLAY_GETUI										= "com.igexin.sdk.action.GETUI_APP_ID";
	
	
	/**
	 * These notification kinds are bare words with no prefix, and names and values differ in
	 * places: LIKE is "moved" and REMUZZIK is "repost". Incoming kinds should be compared with the
	 * fields, not with the field names.
	 */
	public static String NOTIFY_ACTION_FOLLOW = "follow";
	public static String NOTIFY_ACTION_COMMENT = "comment";
	public static String NOTIFY_ACTION_AT = "at";
	public static String NOTIFY_ACTION_LIKE = "moved";
	public static String NOTIFY_ACTION_PROFILE_UPDATED = "profileUpdated";

	public static String NOTIFY_ACTION_PARTICIPATE_TOPIC = "participate_topic";
	public static String NOTIFY_ACTION_REMUZZIK = "repost";
	public static String NOTIFY_ACTION_UPGRADE = "upgrade";
	public static String NOTIFY_ACTION_UNREAD = "unread";
}
