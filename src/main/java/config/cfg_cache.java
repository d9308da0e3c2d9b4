/*
 * Collects the string names used as cache and table keys, both as constants and as builders that
 * scope a key to one user id. The builders join a fixed prefix and the uid with a colon, so each
 * user gets a separate key. MemocachType adds integer type codes.
 */
package config;

public class cfg_cache {

	public static String DeviceProfile = "DPR";

	public static String UserConfig = "MuzzikData";
    /**
     * For uid "42" this yields "recentContact:42"; a null uid becomes "recentContact:null" through
     * string concatenation.
     */
    public static String recentContact(String uid) {
        return "recentContact:"+uid;
    }
    /**
     * Follows the same prefix-and-colon pattern, giving "friendlist:" + uid.
     */
    public static String FriendTable(String uid){
    	return "friendlist:"+uid;
    }
    public static String DoubleFollowFreinds(String uid){
    	return "dbfollows:"+uid;
    }
    
 
	/**
	 * Public static and not final, so these values can be reassigned at runtime, which changes the
	 * name every later reader sees.
	 */
	public static String TablePrivateChatRecord = "pcr";
	public static String TableScoreRecord = "sr";

	public static String TableEnterRecord = "enr";
	public static String TableUseTime = "utr";
	public static String cacheRecmdTopic = "retopic";
	public static String cacheRecmdMuzzik = "recms";
	public static String lastCacheRecmdMuzzikPos = "lrecmsp";
	public static String cacheRecmdUsers = "recus";
	public static String cacheTopics = "topics";
	public static String cacheTopicDetail = "topicd";
	public static String cacheNewEstTopics = "Newtopics";
	public static String cacheSearchTopicSult = "stopicr";
	public static String cacheSamePosters = "sampos";
	/**
	 * Shares its value with cfg_key.KEY_SPLASH, so both names refer to one key; the value is read
	 * when this class initializes.
	 */
	public static String cacheSplash = cfg_key.KEY_SPLASH;
	public static String cacheNewestTrending = "newtrending";
	public static String cacheTrending = "trending";	
	public static String cacheFeed = "feed";
	public static String cacheMuzzikDetail = "muzzik";
	public static String cacheUserDetail = "udetail";
	public static String mapNameToId = "mapname2id";
	public static String cacheUserOnlyMList = "uolymlist";
	public static String cacheUserMList = "umlist";
	public static String cacheUserCList = "uclist";
	public static String cacheUserCTopics = "ucclist";
	public static String cacheUserSongList = "uslist";
	public static String cacheUserMoveds = "umoveds";
	
	
	
	public static String cacheVersion = "version";

	public static String cacheCloundMusic = "cm";
	public static String cacheLyrics = "lyrics";
	public static String cacheMusicHash = "mhashs";
	public static String cacheMusicFiles = "mfiles";
	public static String cacheMuzzikComment = "comment";
	public static String cacheNotification = "notificationlist";
	public static String cacheDirChangeTime = "dct";
	public static String cacheLastHotMuzzik = "l.h.m";
	public static String cacheChildDirs = "cds";
	public static String cachePlayCount = "playCount";
	public static String hideLocal = "forbiddenLocal";
	public static String musicStyleList = "msl";
	public static String dialog = "dialog";
	public static String msgid_to_dialog="m2dialog";
	public static String cacheFirstPost = "firstPost";
	public static String cacheFirstPostDate = "firstPostDate";
	public static String cacheOperateContext = "copt";
	public static String cacheOperatereadhis="coptrh";
	public static String cacheuploadSuccess="uls";
	public static String cacheuploadFail="ulf";
	public static String ChoseMusic = "chosemusic";
	public static String followState = "followstate";
	public static String EditProfile = "editprofile";
	/**
	 * Draft and DraftDetail differ only by the trailing t, as ShareFailRecord and its detail
	 * differ by a d, so editing any of them must keep each pair distinct.
	 */
	public static String Draft = "draftlist";
	public static String DraftDetail = "draftlistt";
	public static String DraftType = "drafttype";
	public static String ShareFailRecord = "sfrlst";
	public static String ShareFailRecordDetail = "sfrlstd";
	public static String TO_WHIRL_PHOTO = "towhirlphoto";
	public static String ActiveRecord="ActiveRecord";
	public static String cacheUnreadCount ="unreadCnt";
	public static String recent_use_topics ="recent_use_topics";
	public static String empty_show_muzziks="empty_show_muzziks";
	
	public static String focus_status ="fst";
	public static String last_chat_history ="lch";
	
	/**
	 * The codes are 0 for avatars and 1 and 2 for the two detail-image kinds; each must stay
	 * distinct.
	 */
	public class MemocachType {
		public static final int TYPE_SMALL_DETAIL_IMAGE = 1;
		public static final int TYPE_DETAIL_IMAGE = 2;
		public static final int TYPE_AVATAR = 0;
	}

}
