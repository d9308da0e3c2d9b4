/*
 * Supplies the fixed strings the rest of the program uses as map and JSON keys, header names,
 * event and page labels, and message types. They sit as static fields on one outer class and six
 * static nested classes. No field carries behavior: a caller reads a field, such as
 * cfg_key.IM.MESSAGE_TYPE, and passes its value on, so fields that share a value cannot be told
 * apart once used. Only the five unknown-value fields at the top are final; every other field is a
 * plain static String that any code can reassign, and that change reaches every later reader. Each
 * nested class is initialized on its own first use.
 */
package config;

/**
 * Holds only static fields and declares no constructor, so the implicit public no-argument one
 * exists; an instance carries no state, and every value is read through the class name, as in
 * cfg_key.KEY_ID.
 */
public class cfg_key {

    //未知歌手
    public static final String UnKnownArtist = "unknown artist";

    /**
     * Differs from UnKnownArtist only in letter case, so equals treats the pair as distinct while
     * equalsIgnoreCase matches both; for example "UNKNOWN ARTIST".equalsIgnoreCase(UnKnownArtist2)
     * is true. Both are final with constant initializers, so they are compile-time constants and
     * may serve as switch case labels.
     */
    public static final String UnKnownArtist2 = "Unknown Artist";

    //未知歌曲
    public static final String UnKnownName = "unknown name";

    /**
     * Same case-only pairing as the artist fields: "UNKNOWN NAME" matches neither field by equals
     * but matches both by equalsIgnoreCase.
     */
    public static final String UnKnownName2 = "Unknown Name";

    //未知歌曲标签
    public static final String UnKnownTag = "<unknown>";

    /**
     * From here on no field is final. None is a constant expression, so none can label a switch
     * case. Compiled references read the field at run time instead of inlining its text, which is
     * why a reassignment anywhere is seen by later reads.
     */
    public static String KEY_MUZZIK_ID = "5332dfd72d595eb740fb1a7f";

    public static String KEY_XIAOMAMEI = "55314114b168c0cc78b3b577";

    public static String KEY_FEEDBACK_MUZZIK = "5635abb82c691c6b093f684f";

    public static String KEY_DEFAULT_HEAD = "Ficxs0iCEu0ZyOk-WmCIOSweZjLd";

    /**
     * KEY_DATATYPE is followed by four value strings. Three of them begin with "Cache", so
     * startsWith(KEY_DATATYPE_CACHE) is true for each of those three, and only a full equals
     * separates plain Cache from the two longer forms. Those two differ only by the "Not" before
     * "Recommand".
     */
    public static String KEY_DATATYPE = "DataType";
    public static String KEY_DATATYPE_SERVER = "Server";
    public static String KEY_DATATYPE_CACHE = "Cache";
    public static String KEY_DATATYPE_CACHE_BUT_POST_SUCCESS_NEED_NOT_RECOMMAND = "CacheButPostSuccessNeedNotRecommand";
    public static String KEY_DATATYPE_CACHE_BUT_POST_SUCCESS_NEED_RECOMMAND = "CacheButPostSuccessNeedRecommand";

    public static String KEY_NEED_RECOMMAND = "needRecommand";
    public static String KEY_ONLY_TXET = "onlyText";

    public static String KEY_SLIDE_VIEW = "slideView";
    /**
     * The value "hasslideView" contains "slideView", the value of KEY_SLIDE_VIEW, so a contains
     * test on KEY_SLIDE_VIEW also matches this one; compare with equals to keep them apart.
     */
    public static String KEY_HAS_SLIDE_VIEW = "hasslideView";
    public static String KEY_LASTPOST = "lastMuzzik";

    public static String KEY_MUSICDURATION = "musicduration";
    public static String KEY_MUSICNAME = "musicname";
    public static String KEY_MUSICARTIST = "musicartist";
    public static String KEY_MUSICHASH = "musichash";
    public static String KEY_MUSICCOLOR = "musiccolor";
    public static String KEY_MUSICID = "musicId";
    public static String KEY_MSG = "message";

    public static String KEY_MUZZIK = "muzzik";
    public static String KEY_DESCRIPTION = "description";

    public static String KEY_ANDROID = "android";
    public static String KEY_IOS = "ios";

    public static String KEY_KEY = "key";
    /**
     * The text "_id" is shared with KEY_CMTID and LUC._id. All three therefore name the same entry
     * in one map or JSON object, and a put through any of them replaces what the others wrote.
     */
    public static String KEY_ID = "_id";
    public static String KEY_IDS = "ids";
    /**
     * The text "name" is also the value of KEY_ANALYTICS_NAME and LUC.name, so these fields
     * address one entry wherever they are used on the same object.
     */
    public static String KEY_NAME = "name";
    public static String KEY_HASH = "hash";
    public static String KEY_ARTIST = "artist";
    public static String KEY_ARTISTS = "artists";
    public static String KEY_MATCH_ARTIST = "martists";
    public static String KEY_AVATAR = "avatar";
    public static String KEY_MUSIC = "music";
    public static String KEY_USER = "user";
    public static String KEY_USERS = "users";
    /**
     * The text "gender" is also held by KEY_UGENDER, KEY_FBGENDER and LUC.gender; all four reach
     * the same entry. KEY_MALE and KEY_FEMALE hold the one-letter values found next to it.
     */
    public static String KEY_GENDER = "gender";

    public static String KEY_ROOT = "root";
    /**
     * The text "reply" is repeated in KEY_PID and KEY_SOURCE_MSGID, so those three fields read and
     * write one and the same entry.
     */
    public static String KEY_REPLY = "reply";

    public static String KEY_SIZE = "size";
    public static String KEY_DURATION = "duration";
    public static String KEY_BITRATE = "bitrate";

    public static String KEY_PAGE = "page";
    public static String KEY_TOTAL = "total";
    public static String KEY_FROM = "from";
    public static String KEY_TO = "to";
    public static String KEY_TAIL = "tail";
    public static String KEY_LIMIT = "limit";
    public static String KEY_FULL = "full";
    public static String KEY_COLOR = "color";

    public static String KEY_LARGE = "large";
    public static String KEY_SEARCH = "search";

    public static String KEY_NOTIFICATION = "Notification";
    /**
     * KEY_RANDOM_PLAY_LOCAL begins with the full text of KEY_RANDOM_PLAY plus "_LOCAL". As a
     * result, startsWith(KEY_RANDOM_PLAY) is true for both values, and only equals distinguishes
     * them.
     */
    public static String KEY_RANDOM_PLAY = "RANDOM_PLAY";
    public static String KEY_RANDOM_PLAY_LOCAL = "RANDOM_PLAY_LOCAL";

    public static String KEY_TOPIC = "topic";
    public static String KEY_TOPICID = "topicId";
    public static String KEY_RANK = "rank";
    /**
     * The value text "initiator" does not echo the field name, so a text search for the field name
     * misses places that use the literal directly, and the reverse.
     */
    public static String KEY_CONFOUNDER = "initiator";
    public static String KEY_LAST_POSTER = "lastPoster";
    public static String KEY_LAST_RANK = "lastRank";
    public static String KEY_AMOUNT = "amount";
    public static String KEY_UPDATE_TIME = "updateTime";

    public static String KEY_UPGRADE = "upgrade";
    public static String KEY_SORT = "sort";

    //七牛云属性
    public static String KEY_QINNIU_DATA = "data";
    /**
     * The fields under the existing comment reuse values found elsewhere. "data" matches KEY_DATA,
     * "token" matches KEY_TOKEN and KEY_CFG_TOKEN, "method" matches KEY_METHOD, and "url" matches
     * KEY_URL. Any of them therefore addresses the same entry as its twin.
     */
    public static String KEY_QINNIU_TOKEN = "token";
    public static String KEY_QINNIU_METHOD = "method";
    public static String KEY_QINNIU_URL = "url";

    public static String KEY_TMP_TOKEN = "tmpToken";

    /**
     * These three values and KEY_APP_VERSION through KEY_OS_VERSION further down use X-prefixed
     * names in the form of HTTP header names. HTTP compares header names without regard to case,
     * whereas String.equals on these values is case-sensitive.
     */
    public static String KEY_AUTH_TOKEN = "X-Auth-Token";
    public static String KEY_DEVICEID = "X-Device-IMEI";
    public static String KEY_MACADDRESS = "X-Device-MAC";
    public static String KEY_CLIENTID = "clientid";

    public static String KEY_REMUZZIKER = "repostUser";
    public static String KEY_REMUZZIK_ID = "repostID";
    public static String KEY_UID = "uid";
    public static String KEY_UNAME = "uname";
    public static String KEY_UIMG = "uimg";
    public static String KEY_TOID = "toid";
    public static String KEY_TONAME = "toname";
    /**
     * The value "date" does not follow the field name. KEY_DAY and KEY_REPOST_TIME below are
     * likewise distinct strings, so none of the three can stand in for another.
     */
    public static String KEY_TIME = "date";
    public static String KEY_DAY = "day";
    public static String KEY_REPOST_TIME = "repostDate";
    public static String KEY_PID = "reply";
    public static String KEY_SOURCEID = "sourceid";

    public static String KEY_CMTMSGID = "cmtmsgid";
    public static String KEY_CMTID = "_id";

    public static String KEY_SOURCE_MSGID = "reply";
    public static String KEY_MSGID = "msgid";
    public static String KEY_TOMSGID = "tomsgid";

    public static String KEY_TOKEN = "token";
    public static String KEY_UGENDER = "gender";
    public static String KEY_FBGENDER = "gender";
    public static String KEY_FBID = "fbid";
    /**
     * The text "access_token" is also held by KEY_ACCESS_TOKEN, so both fields map to one entry.
     */
    public static String KEY_FBTOKEN = "access_token";

    public static String KEY_PROFILE_IMAGE = "profileImage";
    /**
     * The count values here use their own spellings, for example "followsCount" and "fansCount".
     * The LUC fields followingCount and followerCount hold different text, so an entry written
     * under one set is not found under the other.
     */
    public static String KEY_FOLLOWINGSUM = "followsCount";
    public static String KEY_MUSICTOTAL = "musicsTotal";
    public static String KEY_TOPICTOTAL = "topicsTotal";
    public static String KEY_FOLLOWERSUM = "fansCount";
    public static String KEY_MUZZIKTOTAL = "muzzikTotal";
    public static String KEY_MOVEDTOTAL = "movedTotal";
    public static String KEY_MOVEDSUM = "moveds";
    public static String KEY_CMTSUM = "comments";
    public static String KEY_RE_MUZZIK = "repost";
    public static String KEY_RE_MUZZIK_SUM = "reposts";
    public static String KEY_SHARE_SUM = "shares";

    public static String KEY_NOTIFYID = "notifyid";
    /**
     * The text "result" equals KEY_RESULT, and KEY_NOTIFYACTION's "type" equals KEY_TYPE and
     * LUC.type. These pairs collide when used on one object.
     */
    public static String KEY_NOTIFYSUM = "result";
    public static String KEY_NOTIFYACTION = "type";

    public static String KEY_FBEMAIL = "email";
    public static String KEY_ISMOVED = "ismoved";
    public static String KEY_IS_REPOST = "isReposted";
    /**
     * The value "isFollow" is a prefix of LUC.isFollowed, so a startsWith test on this value also
     * accepts the LUC value. KEY_IS_REPOST holds exactly the same text as LUC.isReposted.
     */
    public static String KEY_ISFOLLOW = "isFollow";
    public static String KEY_ISFANS = "isFans";

    public static String KEY_MLISTSUM = "mlistsum";
    public static String KEY_JSONSTR = "jsonstr";

    public static String KEY_ISREAD = "readed";
    public static String KEY_ISSAW = "saw";
    public static String KEY_MUZZIK_LST = "muzziks";
    public static String KEY_REQ_RESPONSE = "request_response";
    public static String KEY_TOPIC_LST = "topics";
    public static String KEY_USER_LST = "users";
    public static String KEY_USER_ID = "userId";
    public static String KEY_USER_IDS = "userIds";
    public static String KEY_NOTIFY_LST = "notifies";
    public static String KEY_LST = "lst";
    public static String KEY_LIST = "list";

    public static String KEY_RECOMMANDHOST = "recommandhost";
    public static String KEY_REASON = "reason";

    /**
     * Values of three letters like these say nothing about their meaning in stored data. When
     * adding one, check it against every value in this class: "pt", for instance, already appears
     * twice, in KEY_PUBLIC_TYPE and IM.PUSH_CONTENT.
     */
    public static String KEY_WRITE_TOKEN_TIME = "wtt";
    public static String KEY_NOTICE_POST_TIME = "npt";
    public static String KEY_NOTICE_FOLLOW_TIME = "nft";
    public static String KEY_NOTICE_BAOBAO_TIME = "nbt";
    public static String KEY_NOTICE_WATCH_STATU = "nws";
    public static String KEY_CHANGE_LOG = "changelog";
    public static String KEY_CHANNEL = "channel";
    public static String KEY_LABEL = "label";
    public static String KEY_PLATFORM = "platform";

    public static String KEY_IS_TO_COMMENT_LIST = "is2cmtlst";
    public static String KEY_IS_TO_DIALOG_LIST = "is2alglst";

    public static String KEY_OPENID = "openid";
    public static String KEY_ACCESS_TOKEN = "access_token";
    /**
     * The text "code" is also held by KEY_VERIFI_CODE and LUC.code, so those fields share one
     * entry.
     */
    public static String KEY_WECHAT_CODE = "code";

    public static String KEY_RESULT = "result";

    public static String KEY_JSON = "json";

    /**
     * Several ACTION_ values equal KEY_ values: ACTION_UPGRADE equals KEY_UPGRADE, ACTION_REMUZZIK
     * equals KEY_RE_MUZZIK, and ACTION_MOVED equals KEY_IN_MOVED. A string on its own cannot show
     * which of each pair was meant.
     */
    public static String ACTION_AT = "at";
    public static String ACTION_COMMENT = "comment";
    public static String ACTION_MOVED = "moved";
    public static String ACTION_FOLLOW = "follow";
    public static String ACTION_FRIEND_IN = "friend_registered";
    public static String ACTION_FRIEND_AT = "friend_exists";
    public static String ACTION_UPGRADE = "upgrade";
    public static String ACTION_USER_PARTICIPATE_TOPIC = "participate_topic";
    public static String ACTION_REMUZZIK = "repost";
    public static String ACTION_SYSTEM_INFO = "sysinfo";

    public static String KEY_VERSIONNUM = "version";
    /**
     * The value "changeLog" differs from KEY_CHANGE_LOG's "changelog" only in the case of one
     * letter, so equals treats them as two separate keys.
     */
    public static String KEY_VERSIONINFO = "changeLog";
    public static String KEY_SPLASH = "splash";
    public static String KEY_SPLASHES = "splashes";
    public static String KEY_APPDOWNLOADPATH = "downloadUrl";

    public static String KEY_CFG_TOKEN = "token";
    public static String KEY_CFG_FBTOKEN = "fbtoken";
    /**
     * The value "table" is also IM.TABLE. KEY_CFG_KEY and KEY_CFG_VALUE repeat the text of KEY_KEY
     * and KEY_ANALYTICS_VALUE.
     */
    public static String KEY_CFG_NAME = "table";
    public static String KEY_CFG_KEY = "key";
    public static String KEY_CFG_VALUE = "value";

    public static String KEY_COUNT = "count";
    public static String KEY_POSITION = "position";
    public static String KEY_FILEPATH = "filePath";
    public static String KEY_FILENAME = "fileName";
    public static String KEY_PROGRESS = "progress";

    public static String KEY_LOGINTYPE = "loginType";
    public static String KEY_LOGINTYPE_SINA_WEIBO = "weibo";
    public static String KEY_LOGINTYPE_QQ = "qq";
    public static String KEY_LOGINTYPE_WECHAT = "wechat";
    /**
     * The value "phone" equals KEY_PHONE and LUC.phone. KEY_LOGINTYPE_WECHAT's "wechat" equals
     * KEY_SHARE_FOR_WECHAT.
     */
    public static String KEY_LOGINTYPE_PHONE = "phone";


    public static String KEY_ROOTDIR = "rootDir";
    public static String KEY_FILESIZE = "fileSize";
    /**
     * The text "addDate" is also held by KEY_ADD_DATE further down; the two fields are
     * interchangeable by value.
     */
    public static String KEY_ADDDATE = "addDate";
    public static String KEY_DIRNAME = "dirname";

    public static String KEY_REQURL = "request_url";
    public static String KEY_DATA = "data";

    public static String KEY_TITLE = "title";

    /**
     * This is a single lower-case letter and the comparison is case-sensitive:
     * "M".equals(KEY_MALE) is false. The same holds for KEY_FEMALE.
     */
    public static String KEY_MALE = "m";

    public static String KEY_FEMALE = "f";

    public static String KEY_OFFSET = "offset";

    public static String KEY_TX_AUTH_RESPONSE = "key_response";

    public static String KEY_NORMAL = "normal";

    public static String KEY_TYPE = "type";

    public static String KEY_OWNER = "owner";

    public static String KEY_METHOD = "method";

    public static String KEY_URL = "url";

    public static String KEY_WEBSITE_URL = "link";

    public static String KEY_IS_FROM_EDIT_PAGE = "ifep";

    public static String KEY_MUSIC_TYPE = "musictype";

    /**
     * The text "local" is repeated in KEY_LOCAL and KEY_PLAYBYLOCAL, so all three match the same
     * string.
     */
    public static String KEY_IN_LOCAL = "local";

    public static String KEY_IN_MOVED = "moved";

    public static String KEY_KEYWORD = "keyword";

    public static String KEY_UPLOAD_REASON = "upload_reason";

    public static String KEY_DOWNLOAD_FAIL = "download_fail";

    public static String KEY_RETRY_TIMES = "retryTimes";

    public static String KEY_LYRIC = "lyric";

    public static String KEY_CHOSE_HAS_EMOTION = "has_emotion";

    public static String KEY_CHOSE_MUSIC_REASON = "chose_music_reason";

    public static String KEY_CHOSE_TO_REPLY = "chose_to_reply";

    public static String KEY_CHOSE_TO_PUSH = "chose_to_push";

    public static String KEY_NOT_CHOSE_YET = "not_chose_yet";

    public static String KEY_HAS_SCROLL = "hasScroll";

    public static String KEY_IS_CHOSE = "ischose";

    public static String KEY_IS_TOUCH = "istouch";

    public static String KEY_REQUEST_TYPE = "RequestType";

    /**
     * These four values start with a capital letter, unlike most keys in this class. A lookup that
     * lower-cases its input, such as "statecode", will not find them.
     */
    public static String KEY_STATECODE = "StateCode";
    public static String KEY_OPERATECODE = "OperateCode";
    public static String KEY_OPERATETYPE = "OperateType";
    public static String KEY_NOTICECODE = "NoticeCode";

    public static String KEY_TICK = "tick";
    public static String KEY_TASK_ID = "taskid";
    public static String KEY_NOTIFYDATA = "notifydata";
    public static String KEY_LOCAL = "local";

    public static String KEY_PLAYTYPE = "playtype";
    /**
     * The value "id" has no underscore, so it differs from KEY_ID's "_id". KEY_PLAYBYKEY's "key"
     * matches KEY_KEY and KEY_CFG_KEY.
     */
    public static String KEY_PLAYBYID = "id";
    public static String KEY_PLAYBYKEY = "key";
    public static String KEY_PLAYBYLOCAL = "local";
    public static String KEY_PLAYBYCACHE = "cache";

    public static String KEY_LOADINGTYPE = "loadingtype";
    public static String KEY_PRELOADING= "preloading";

    public static String KEY_IMG_PATH = "imgpath";
    /**
     * This value ends with the full text of KEY_IMG_PATH after a dot. For example,
     * "lyric.imgpath".endsWith(KEY_IMG_PATH) is true, and the same holds for
     * KEY_SHARE_TO_WECHAT_IMG_PATH, so a suffix test matches all three values.
     */
    public static String KEY_LYRIC_IMG_PATH = "lyric.imgpath";
    public static String KEY_SHARE_TO_WECHAT_IMG_PATH = "wechat.imgpath";

    public static String KEY_IMAGE = "image";

    public static String KEY_IMAGES = "images";

    public static String KEY_TEXT_IMAGE = "textImage";

    public static String KEY_TEXT_IMAGE_EX = "textImageEX";

    public static String KEY_SLIDE_MENU_ACTION = "sma";

    public static String KEY_IS_PUBLIC = "ib";

    public static String KEY_IS_NOT_PUBLIC = "inb";

    public static String KEY_PUBLIC_TYPE = "pt";

    public static String KEY_PRIVATE = "private";

    public static String KEY_SHARE_FOR = "shareFor";

    public static String KEY_SHARE_FOR_WECHAT = "wechat";

    public static String KEY_SHARE_FOR_MOMENT = "moment";

    public static String KEY_CALL_FOR = "callFor";

    public static String KEY_CALL_FOR_LOGIN = "callForLogin";

    public static String KEY_SHARE_TYPE = "shareType";

    /**
     * The value "Muzzik" starts with a capital letter, so it differs from KEY_MUZZIK's "muzzik".
     * It equals OperateTitle.KEY_TITLE_MUZZIK. KEY_SHARE_TYPE_URL and KEY_SHARE_TYPE_IMAGE below
     * equal KEY_URL and KEY_IMAGE.
     */
    public static String KEY_SHARE_TYPE_MUZZIK = "Muzzik";

    public static String KEY_SHARE_TYPE_URL = "url";

    public static String KEY_SHARE_TYPE_IMAGE = "image";

    /**
     * These values begin with a dot. Concatenating one onto a string s, as in "abc" +
     * KEY_ROUND_AVATAR, gives "abc.round" with no extra separator. KEY_DETAIL_IMAGE in the middle
     * of the group has no leading dot.
     */
    public static String KEY_ROUND_AVATAR = ".round";

    public static String KEY_LARGE_AVATAR = ".large";

    public static String KEY_SHARE_MUZZIK_AVATAR = ".share";

    public static String  KEY_EDIT_AVATAR = ".avatar";

    public static String KEY_SMALL_DETAIL_IMAGE = ".small";

    public static String KEY_DETAIL_IMAGE = "detailImage";

    public static String KEY_BLUR = ".blur";

    public static String KEY_GAOSI = ".gaosi";

    public static String KEY_TAG = "tag";

    public static String KEY_ADD_DATE = "addDate";

    public static String KEY_MUSIC_INFO = "musicinfo";

    /**
     * This holds the text "-1", not a number. Compare it with equals against a String, or use
     * Integer.parseInt(KEY_PLAY_FINISH) to get the int -1; comparing an int with == against this
     * field does not compile.
     */
    public static String KEY_PLAY_FINISH = "-1";

    public static String KEY_NEED_RENAME = "needRename";

    public static String KEY_NEED_IM_NOTIFY = "needIMNotify";

    public static String KEY_NEED_NOTIFY = "needNotify";

    public static String KEY_NEED_SHAPE_NEXT_SONG = "needShape";

    public static String KEY_NEED_IMAGE_NOT_WIFI_STATE = "needImage";

    public static String KEY_IS_TURN_OFF = "is_turn_off";

    public static String KEY_HAS_NOTIFY_IMAGES = "hni";

    public static String KEY_START = "start";

    public static String KEY_END = "end";

    public static String KEY_APP_VERSION = "X-APP-Version";

    public static String KEY_APP_Channel = "X-APP-Channel";

    public static String KEY_APP_Label = "X-APP-Label";

    public static String KEY_OS_MODEL = "X-OS-Model";

    public static String KEY_OS_VERSION = "X-OS-Version";

    /**
     * All four analytics values reuse text held elsewhere: "name", "label", "value" and "data"
     * equal KEY_NAME, KEY_LABEL, KEY_CFG_VALUE and KEY_DATA.
     */
    public static String KEY_ANALYTICS_NAME = "name";

    public static String KEY_ANALYTICS_LABEL = "label";

    public static String KEY_ANALYTICS_VALUE = "value";

    public static String KEY_ANALYTICS_DATA = "data";

    public static String KEY_WEI_DU = "latitude";

    public static String KEY_JING_DU = "longitude";

    public static String KEY_SEQUENCES = "seqs";

    public static String KEY_TITLE_LIKES = "MuzzikLikers";

    /**
     * The value "MuzzikRemuzzikers" has a lower-case r, while PageUse.KEY_PAGE_MUZZIK_REMUZZIKERS
     * has a capital R. equals between them is false. By contrast, KEY_TITLE_LIKES and
     * KEY_TITLE_SHARES equal their PageUse counterparts exactly.
     */
    public static String KEY_TITLE_REMUZZIKERS = "MuzzikRemuzzikers";

    public static String KEY_TITLE_SHARES = "MuzzikSharers";

    public static String KEY_TITLE_FOLLOWING = "Following";

    /**
     * The value "Follower" equals PageUse.KEY_PAGE_FOLLOWER, and KEY_TITLE_FOLLOWING equals
     * KEY_PAGE_FOLLOWING. KEY_TITLE_RECOMMAND_USER below equals UserAction.KEY_UA_RECOMMAND_USER.
     */
    public static String KEY_TITLE_FANS = "Follower";

    public static String KEY_TITLE_SAME_POSTER = "CheckSameMusicPosters";

    public static String KEY_TITLE_RECOMMAND_USER = "CheckRecommandUsers";

    public static String KEY_TOPIC_CARD = "topicCard";

    public static String KEY_MUISC_CARD = "musicCard";

    public static String KEY_USER_CARD = "userCard";

    public static String KEY_MUZZIK_CARD = "muzzikCard";

    public static String KEY_LINK_CARD = "linkCard";

    public static String KEY_SCHOOL = "school";

    public static String  KEY_COMPANY = "company";

    public static String KEY_BIRTHDAY = "birthday";

    public static String KEY_CONSTELLATION = "astro";

    public static String KEY_MUSIC_STYLE = "genres";

    /**
     * The value "data" is the same text as KEY_DATA. It is not derived from KEY_MUSIC_STYLE's
     * "genres".
     */
    public static String KEY_MUSIC_STYLE_NAME = "data";

    public static String KEY_DEFAULT = "default";

    /**
     * These values spell the names of java.util.Calendar fields, but they are Strings.
     * Calendar.get takes the int constants, such as Calendar.MONTH, so these strings cannot be
     * passed to it directly.
     */
    public static String KEY_MONTH = "MONTH";

    public static String KEY_DAY_OF_MONTH = "DAY_OF_MONTH";

    public static String KEY_DAY_OF_WEEK = "DAY_OF_WEEK";

    public static String KEY_AUTHOR = "AUTHOR";

    public static String KEY_ACTION = "ACTION";

    public static String KEY_PHONE = "phone";

    public static String KEY_PHONE_NUMBER = "phoneNumber";

    public static String KEY_VERIFI_CODE = "code";

    public static String KEY_HASHED_PWD = "hashedPassword";

    /**
     * The value "Password" has a capital P, so it differs from LUC.password's "password" under
     * equals.
     */
    public static String KEY_PASSWORD = "Password";

    /**
     * The codes "pu", "ps" and "pb" here, "tvs", and the MEMO_ codes below are distinct from one
     * another. New short codes must avoid all of them and the other short values in this class.
     */
    public static String PLAYER_STR_UPPER = "pu";
    public static String PLAYER_STR_STORAGE = "ps";
    public static String PLAYER_STR_BACKGOUND = "pb";

    public static String TV_STR_STORAGE = "tvs";

    public static String MEMO_PLAYER_STR_UPPER_AVATAR = "pau";
    public static String MEMO_PLAYER_STR_STORAGE_AVATAR = "pas";
    public static String MEMO_PLAYER_STR_BACKGOUND_AVATAR = "pab";
    public static String MEMO_FRAME_TV = "ftv";
    public static String MEMO_SLOGEN = "slo";

    public static String MEMO_SPLASH = "spla";

    public static String KEY_TOP_MUZZIK = "tm";

    public static String KEY_LAST_SHOW_MUZZIK = "ltm";

    public static String  KEY_LAST_SHOW_SLPASH = "lss";

    /**
     * These six fields begin with a lower-case k, so a search for names starting with KEY_ misses
     * them. "lrrm" is a prefix of "lrrmu" and "lrrurl" is not, so a startsWith test on
     * kEY_LAST_RECOMMAND_MUZZIK also accepts kEY_LAST_RECOMMAND_MUSIC.
     */
    public static String kEY_LOCAL_NOTIFIES="kln";

    public static  String kEY_LAST_READ_RECOMMAND_DATE="lrrd";

    public static String  kEY_LAST_RECOMMAND_MUZZIK = "lrrm";

    public static  String  kEY_LAST_RECOMMAND_TOPIC ="lrrt";

    public static  String  kEY_LAST_RECOMMAND_MUSIC = "lrrmu";

    public static String  kEY_LAST_RECOMMAND_URL = "lrrurl";

    public static String KEY_RONG_YUN_TOKEN = "RongYT";

    /**
     * Each value is one capitalized word; the Muzzik entry equals cfg_key.KEY_SHARE_TYPE_MUZZIK.
     */
    public static class OperateTitle{
        public static String  KEY_TITLE_MUZZIK = "Muzzik";
        public static String  KEY_TITLE_MUSIC = "Music";
        public static String KEY_TITLE_TOPIC = "Topic";
        public static String  KEY_TITLE_USER = "User";
        public static String  KEY_TITLE_LINK = "Link";
    }

    public static class PageUse{
        public static String KEY_PAGE_AUTH = "Auth";
        public static String KEY_PAGE_BACK = "Back";
        public static String KEY_PAGE_CANCEL = "Cancel";
        public static String KEY_PAGE_USER_DETAIL = "UserDetail";
        public static String KEY_PAGE_MUZZIK_DETAIL = "MuzzikDetail";
        /**
         * This holds the same text as KEY_PAGE_SEARCH_TOPIC_RESULT below, so code that receives
         * "SearchTopicResult" cannot tell which of the two fields produced it.
         */
        public static String KEY_PAGE_TOPIC_DETAIL = "SearchTopicResult";
        /**
         * The value "Twit" equals UserAction.KEY_UA_ADD_MUSIC, so one string stands for both a
         * page and an action.
         */
        public static String KEY_PAGE_ADD_MUSIC = "Twit";
        public static String KEY_PAGE_SEARCH = "Search";
        public static String KEY_PAGE_SEARCH_TOPIC_RESULT = "SearchTopicResult";
        public static String KEY_PAGE_SEARCH_MUSIC_RESULT = "SearchMusicResult";
        public static String KEY_PAGE_EDIT_USERINFO = "EditUserInfo";
        public static String KEY_PAGE_SYS_SETTING = "EditSetting";
        public static String KEY_PAGE_SYS_DRAFT = "Draft";
        public static String KEY_PAGE_SYS_INVITE = "Invite";
        public static String KEY_PAGE_USERINFO_DETAIL = "UserInfoDetail";
        /**
         * This shares "SearchMusicResult" with KEY_PAGE_SEARCH_MUSIC_RESULT; by value the two are
         * the same.
         */
        public static String KEY_PAGE_MUISC_DETAIL = "SearchMusicResult";
        public static String KEY_PAGE_LINK_DETAIL = "LinkDetail";
        public static String KEY_PAGE_REPLY_MUZZIK = "ReplyMuzzik";
        public static String KEY_PAGE_REPLY_NOTIFY = "ReplyNotify";
        public static String KEY_PAGE_UPGRADE = "UpGrade";
        public static String KEY_PAGE_FOLLOWING = "Following";
        public static String KEY_PAGE_FOLLOWER = "Follower";
        public static String KEY_PAGE_MOVED_TWLIST = "MovedTwList";
        public static String KEY_PAGE_MY_MUZZIKS = "MyMuzziks";
        public static String KEY_PAGE_MY_COMMENTS = "MyComments";
        public static String KEY_PAGE_MY_TOPICS = "MyTopics";
        public static String KEY_PAGE_SONG_LIST = "Songlist";
        public static String KEY_PAGE_MUZZIK_LIKERS = "MuzzikLikers";
        public static String KEY_PAGE_MUZZIK_REMUZZIKERS = "MuzzikReMuzzikers";
        public static String KEY_PAGE_MUZZIK_SHARERS = "MuzzikSharers";
        public static String KEY_PAGE_MUZZIK_COMMENTS = "MuzzikComments";
        public static String KEY_PAGE_TOPICS = "Topics";
        public static String KEY_PAGE_RECOMMAND_MUZZIKS = "RecommandMuzziks";
        public static String KEY_PAGE_RECOMMAND_USERS = "RecommandUsers";
        public static String KEY_PAGE_SMAE_MUSIC_POSTERS = "SameMusicPosters";
        public static String KEY_PAGE_SHOW_MENU = "ShowMenu";
        public static String KEY_PAGE_ALERT_LARGE_AVATAR = "LargeAvatar";
        public static String KEY_PAGE_ALERT_SHARE_MUZZIK = "AlertShareReMuzzik";
        public static String KEY_PAGE_ALERT_REMUZZIK = "AlertReMuzzik";
        public static String KEY_PAGE_ALERT_DELETE_REMUZZIK = "AlertDeleteReMuzzik";
        public static String KEY_PAGE_ALERT_SAVE_IMAGE = "AlertSaveImage";
        public static String KEY_PAGE_ALERT_DELETE_DRAFT = "AlertDeleteDraft";
        public static String KEY_PAGE_ALERT_PLAYER = "AlertPlayer";
        public static String KEY_PAGE_PRIVATE_CHAT = "PrivateChat";
        public static String KEY_PAGE_SQURE = "Squre";
        public static String KEY_PAGE_FEED = "Feed";
        public static String KEY_PAGE_DIALOGS = "Dialogs";
        public static String KEY_PAGE_TWDETAIL = "TwDetail";
        public static String KEY_PAGE_LOCAL_MUSIC = "LocalMusic";
        public static String KEY_PAGE_LIKE_MUSIC = "LikeMusic";
        public static String KEY_PAGE_SERVER_MUSIC = "SearchMusic";
        public static String KEY_PAGE_CACHE_MUSIC = "CacheMusic";
        public static String KEY_PAGE_EMPTY_PAGE    = "EmptyProfileDataIntroduce";

        public static String KEY_PAGE_NEW_USER_DETAIL_OTHER = "NewUserDetailOther";

        public static String KEY_PAGE_BAOBAO_LST = "BaoBaoList";
    }

    /** 点击事件Key */
    public static class UserAction{

        /**
         * Several values here repeat PageUse values exactly: Auth, Cancel, Back, ShowMenu,
         * UserInfoDetail, Search and Twit. A handler that receives only the string cannot tell
         * page from action for these.
         */
        public static String KEY_UA_FOLLOW_ALL = "FollowAll";
        public static String KEY_UA_SKIP = "Skip";
        public static String KEY_UA_AUTH = "Auth";
        public static String KEY_UA_DONE = "Done";
        public static String KEY_UA_SELECT_USER = "SelectUser";
        public static String KEY_UA_CANCEL = "Cancel";
        public static String KEY_UA_BACK_TO_TOP = "BackToTop";
        public static String KEY_UA_PLAYER = "Player";
        /**
         * Four values in this class begin with "Player": KEY_UA_PLAYER, this one,
         * KEY_UA_PLAYER_LIKE and KEY_UA_PLAYER_UNLIKE. startsWith(KEY_UA_PLAYER) is true for all
         * four; KEY_UA_SHOW_PLAYER does not match because "Player" is not at its start.
         */
        public static String KEY_UA_MSGVIEW = "PlayerMsg";
        public static String KEY_UA_PULL_DOWN_REFRESH = "PullDownRefresh";
        public static String KEY_UA_ADD_MUSIC = "Twit";
        public static String KEY_UA_SEARCH = "Search";
        public static String KEY_UA_NOTIFY = "Notify";
        public static String KEY_UA_TOAST_NOTIFY = "ToastNotify";
        public static String KEY_UA_AVTAR = "Avatar";
        public static String KEY_UA_PLAY = "Play";
        public static String KEY_UA_LIKE = "Like";
        public static String KEY_UA_UN_LIKE = "UnLike";
        public static String KEY_UA_FOLLOW = "Follow";
        public static String KEY_UA_USER_INFO_DETAIL = "UserInfoDetail";
        public static String KEY_UA_PLAYER_LIKE = "PlayerLike";
        public static String KEY_UA_PLAYER_UNLIKE = "PlayerUnLike";
        public static String KEY_UA_LOOP = "Loop";
        public static String KEY_UA_UN_LOOP = "UnLoop";
        public static String KEY_UA_CLOSE = "Close";
        public static String KEY_UA_NEXT = "Next";
        public static String KEY_UA_CACHE_MUSIC = "DLMusic";
        public static String KEY_UA_SHOW_PLAYER = "ShowPlayer";
        public static String KEY_UA_HIDE_PLAYER = "HidePlayer";
        public static String KEY_UA_TO_LIKE_LIST = "ToLikeList";
        public static String KEY_UA_TO_RETWIT_LIST = "ToReTwitList";
        public static String KEY_UA_TO_SHARE_LIST = "ToShareList";
        public static String KEY_UA_TO_COMMENT_LIST = "ToCommentList";
        public static String KEY_UA_RETWIT = "ReTwit";
        public static String KEY_UA_UN_RETWIT = "UnReTwit";
        public static String KEY_UA_SHARE = "Share";
        public static String KEY_UA_COMMENT = "Comment";
        public static String KEY_UA_DELETE = "Delete";
        public static String KEY_UA_HEADER_NAME_CARD = "HeaderNameCard";
        public static String KEY_UA_TWIT_NAME_CARD = "TwitNameCard";
        public static String KEY_UA_DELETE_COMMENT = "DeleteComment";
        public static String KEY_UA_SAVE_IMAGE = "SaveImage";
        public static String KEY_UA_DELETE_LOCAL_MUSIC = "DeleteLocalMusic";
        public static String KEY_UA_DELETE_LIKE_MUSIC = "DeleteLikeMusic";
        public static String KEY_UA_DELETE_CACHE_MUSIC = "DeleteCacheMusic";
        public static String KEY_UA_TOPIC = "Topic";
        public static String KEY_UA_TOPIC_IN_TWIT = "TopicInTwit";
        public static String KEY_UA_USER_IN_TWIT = "UserInTwit";
        public static String KEY_UA_URL_IN_TWIT = "UrlInTwit";
        public static String KEY_UA_FAST_REPLY = "FastReply";
        public static String KEY_UA_BOTTOM_REPLY = "BottomReply";

        /**
         * These five use upper case with underscores, unlike the camel-case values around them.
         * Two of the field names lack the UA_ part, so a name search on KEY_UA_ finds only three
         * of the five.
         */
        public static String KEY_UA_OPERATE_MUZZIK_CLICK = "OPERATE_MUZZIK_CLICK";
        public static String KEY_UA_OPERATE_USER_CLICK = "OPERATE_USER_CLICK";
        public static String KEY_OPERATE_TOPIC_CLICK = "OPERATE_TOPIC_CLICK";
        public static String KEY_OPERATE_MUSIC_CLICK = "OPERATE_MUSIC_CLICK";
        public static String KEY_OPERATE_LINK_CLICK = "OPERATE_LINK_CLICK";

        public static String KEY_UA_BACK = "Back";
        public static String KEY_UA_SHOW_MENU = "ShowMenu";
        public static String KEY_UA_RECOMMAND_USER = "CheckRecommandUsers";
        public static String KEY_UA_RECOMMAND_MUZZIKS = "CheckRecommandMuzziks";
        public static String KEY_UA_CLOSE_NOTIFY = "CloseNotify";
        public static String KEY_UA_OPEN_NOTIFY = "OpenNotify";
        public static String KEY_UA_TO_ABOUT = "ToAbout";
        /**
         * This value contains an ampersand, which must be percent-encoded if it is ever placed in
         * a URL query string. Otherwise it splits the pair there.
         */
        public static String KEY_UA_TO_Q_A = "ToQ&A";
        public static String KEY_UA_TO_SUPPORT = "ToSupport";
        public static String KEY_UA_TO_FEED_BACK = "ToFeedBack";
        public static String KEY_UA_TO_LOGOUT = "Logout";
        public static String KEY_UA_CLEAR_CACHE = "ClearCache";
        public static String KEY_UA_CONCACT_LIST = "At";
        public static String KEY_UA_ADD_TOPIC = "AddTopic";
        public static String KEY_UA_EMOTION = "Emotion";
        public static String KEY_UA_SECRET = "ChangeSecretStatu";
        public static String KEY_UA_CHOSE_MUSIC = "ChoseMusic";
        public static String KEY_UA_ADD_IMAGE = "AddImage";
        public static String KEY_UA_CHANGE_IMAGE = "ChangeImage";
        public static String KEY_UA_AVTAR_OF_CREATE = "AvatarOfCreater";
        public static String KEY_UA_USE_TOPIC_ADD_POST = "UseTopicToPost";
        public static String KEY_UA_USE_MUSIC_ADD_POST = "UseMucicToPost";
        public static String KEY_UA_PLAY_SEARCH_MUSIC = "PlaySearchResultMusic";

        public static String KEY_UA_SHARE_TO_WECHAT = "SHARE_TO_WECHAT";
        public static String KEY_UA_SHARE_TO_MOMENT = "SHARE_TO_MOMENT";
        public static String KEY_UA_SHARE_TO_WEIBO = "SHARE_TO_WEIBO";
        public static String KEY_UA_SHARE_TO_QQ = "SHARE_TO_QQ";
        public static String KEY_UA_SHARE_TO_QZONE = "SHARE_TO_QZONE";
        public static String KEY_UA_SHARE_TO_MORE = "SHARE_TO_MORE";
        public static String KEY_UA_SHARE_TO_MUZZIK = "SHARE_TO_MUZZIK";

        public static String KEY_UA_SHOW_BROSER_MENU = "ShowBrowserMenu";
        public static String KEY_UA_OPEN_WITH_BROWSER = "OpenWithBrowser";
        public static String KEY_UA_SHARE_URL = "ShareUrl";

        public static String KEY_UA_LOGIN = "Login";
        public static String KEY_UA_REGISTER = "Register";
        public static String KEY_UA_FORGET_PASSWORD = "ForgetPassword";

        public static String KEY_UA_LOGIN_TYPE_WECHAT = "LoginWeChat";
        public static String KEY_UA_LOGIN_TYPE_QQ = "LoginQQ";
        public static String KEY_UA_LOGIN_TYPE_WEIBO = "LoginWeibo";

        public static String KEY_UA_CLICK_LYRIC = "ClickLyric";
        public static String KEY_UA_CLICK_MOTTO = "ClickMotto";

        public static String KEY_UA_EDIT_WORDD = "EditWords";
        public static String KEY_UA_CHANGE_LYRIC = "ChangeLyric";

        public static String KEY_UA_UNDO = "Undo";

        public static String KEY_UA_CHANGE_COLOR = "ChangeColor";

        public static String KEY_UA_CHANGE_BACKGROUND = "ChangeBackground";

        public static String KEY_UA_SHOW_FONT_LIST="ShowFontList";

        public static String KEY_UA_DOWNLOAD_FONT="DownloadFont";

        public static String KEY_UA_CHANGE_FONT="ChangeFont";

        public static String KEY_UA_USE_FONT="UseFontTwit";

        public static String KEY_UA_UPDATE_SHARE_STATE = "UpdateShareState";

        public static String KEY_UA_TRY_TO_SHARE = "TryToShare";

        public static String KEY_SHARE_SPLASH = "ShareSplash";

        public static String KEY_UA_LOAD_MORE_NOTIFY = "LoadMoreNotifies";

        /**
         * The value "Upgrade" differs from cfg_key.KEY_UPGRADE and ACTION_UPGRADE only by its
         * capital U.
         */
        public static String KEY_UA_CHECK_NOTIFY_UPGRADE = "Upgrade";

        public static String KEY_UA_CHECK_NOTIFY_INSTALL = "Install";

        public static String KEY_UA_CHECK_NOTIFY_COMMENT = "CheckNotifyComment";

        public static String KEY_UA_CHECK_NOTIFY_AT = "CheckNotifyAt";

        public static String KEY_UA_CHECK_NOTIFY_FOLLOW = "CheckNotifyFollow";

        public static String KEY_UA_CHECK_NOTIFY_LIKE = "CheckNotifyLike";

        public static String KEY_UA_CHECK_NOTIFY_REMUZZIK = "CheckNotifyReMuzzik";

        public static String KEY_UA_CHECK_NOTIFY_TOPIC = "CheckNotifyTopic";

        /**
         * The value "listenTogether" is a prefix of KEY_UA_LISTEN_TOGETHER_TITLE's value, so
         * startsWith matches both, and only equals separates them.
         */
        public static String KEY_UA_LISTEN_TOGETHER = "listenTogether";

        public static String KEY_UA_LISTEN_TOGETHER_TITLE = "listenTogetherInTitle";

        public static String KEY_UA_FOCUS = "focus";

        public static String KEY_UA_INVITE_TO_WECHAT = "SEND_INVITE_TO_WECHAT";

        public static String KEY_UA_INVITE_TO_QQ = "SEND_INVITE_TO_QQ";

        public static String KEY_UA_INVITE_TO_WEIBO = "SEND_INVITE_TO_WEIBO";

        public static String KEY_UA_MORE = "MORE";


    }


    /** 额外事件Key */
    public static class AccumulateType{

        /**
         * KEY_CHANGE_IMAGE below holds the same "ChangeImage" text as
         * UserAction.KEY_UA_CHANGE_IMAGE, and VAL_COMMENT equals UserAction.KEY_UA_COMMENT. The
         * VAL_ prefix marks the two fields at that spot apart from the KEY_ ones in name only.
         */
        public static String KEY_MUSIC_SOURCE = "MusicSource";
        public static String KEY_IMAGE_SOURCE = "ImageSource";
        public static String  KEY_TOPIC_SOURCE = "AddTopicWhenEdit";
        public static String KEY_CHANGE_MUSIC = "ChangeMusic";
        public static String KEY_CHANGE_IMAGE = "ChangeImage";
        public static String KEY_EDIT_REASON = "EditReason";
        public static String KEY_EDIT_MOTION_REASON = "EditEmotionReason";
        public static String KEY_EDIT_AT_REASON = "EditAtReason";

        public static String VAL_POST_NEW_MUZZIK = "PostNewMuzzik";
        public static String VAL_COMMENT  = "Comment";

        public static String KEY_CONTINUOUS_PLAY = "ContinuousPlay";
        public static String KEY_PLAY_LAST_COUNT = "PlayLastCount";
        public static String KEY_CLOSE_PLAYER_AT_NOTIFICATION = "CloseAtNotification";
        public static String KEY_SHAPE_NEXT_MUSIC = "Shape";

        public static String KEY_ACC_UPDATE_SHARE_STATE_TO_MOMENT = "UpdateShareStateMoment";
        public static String KEY_ACC_UPDATE_SHARE_STATE_TO_WEIBO = "UpdateShareStateWeibo";
        public static String KEY_ACC_UPDATE_SHARE_STATE_TO_QZONE = "UpdateShareStateQZone";
        public static String KEY_ACC_SHARE_TO_MOMENT  = "ShareToMoment";
        public static String KEY_ACC_SHARE_TO_WEIBO = "ShareToWeibo";
        public static String KEY_ACC_SHARE_TO_QZONE = "ShareToQZone";

        public static String KEY_ACC_EMPTY_VIEW = "EmptyView";

        public static String KEY_ACC_UGC_WORD_FROM = "UGC_WORD_FROM";

        /**
         * This value uses lower case with an underscore, unlike the other values in this class.
         */
        public static String KEY_ACC_APP_INSTALL = "app_installed";

        public static String KEY_GET_MUSIC_URL_FAIL = "GET_URL_FAIL";
    }


    /**
     * The values here are short lower-case forms such as "tid" and "sid". PUSH_CONTENT's "pt"
     * equals cfg_key.KEY_PUBLIC_TYPE, and TABLE equals cfg_key.KEY_CFG_NAME.
     */
    public static class IM{

        public static String COPY_IMAGE = "CopyImage";

        public static String TABLE = "table";

        public static String  TARGET_ID = "tid";

        public static String TARGET_NAME ="tname";

        public static String SENDER_ID = "sid";

        public static String SENDER_NAME = "sname";

        public static String EXTRA="extra";

        public static String PUSH_CONTENT = "pt";

        public static String ACTIVITY_NAME = "an";

        /**
         * This holds three space characters. isEmpty() on it is false while trim().isEmpty() is
         * true, so the two tests disagree on it.
         */
        public static String addtion_empty = "   ";

        public static String SHARE_MUZZIK_TO_CHAT = "smtc";

        public static String SHARE_URL_TO_CHAT = "sltc";

        public static String IS_PUSH_FAIL = "isPushFail";

        public static String LISTEN_TOGETHER = "listento";

        public static String SYN_PLAY_INFO = "synplayin";

        public static String SYN_DOWNLOAD_INFO = "syndlin";

        /**
         * MESSAGE_TYPE_STAY_INFO below is initialized from this field. Static initializers run in
         * textual order, so it copies "watch" at class initialization. Reassigning this field
         * later does not change it, and moving that declaration above this one is an illegal
         * forward reference.
         */
        public static String SYN_STAY_IN_CHAT_WINDOW = "watch";

        public static String IS_SUPPORT_CHAT = "isSupportChat";

        public static String IS_ACK = "isAck";

        public static String IS_FOCUS = "isFocus";

        public static String IS_LISTEN_TOGETHER = "isListenTo";

        public static String IS_FIRST_TIME = "isFirstTime";

        public static String  MESSAGE_TYPE_UNKNOWN_TYPE = "unknown";

        public static String MESSAGE_TYPE_TEXT = "txtmsg";

        public static String MESSAGE_TYPE_MUZZIK = "Muzzikmsg";

        public static String MESSAGE_TYPE_PING  = "ping";

        public static String MESSAGE_TYPE_TYPING = "typing";

        public static String MESSAGE_TYPE_FOCUS = "focustomsg";

        /**
         * contains(LISTEN_TOGETHER) is true for this value, for MESSAGE_TYPE_LISTENTOGETHER and
         * for MESSAGE_TYPE_CANCEL_LISTENTO. startsWith(LISTEN_TOGETHER) is true only for the first
         * two, since the cancel value begins with "cancel".
         */
        public static String MESSAGE_TYPE_LISTENTO = "listentomsg";

        public static String MESSAGE_TYPE_LISTENTOGETHER = "listentorecord";

        public static String MESSAGE_TYPE_CANCEL_LISTENTO = "cancellistentomsg";

        public static String  MESSAGE_TYPE_URL = "urlmsg";

        public static String MESSAGE_TYPE_SCAN = "scanmsg";

        public static String MESSAGE_TYPE_PLAY_MUZZIK = "playmsg";

        public static String MESSAGE_TYPE_PLAY_INFO = "playInfo";

        public static String MESSAGE_TYPE_NOT_SUPPORT_IM = "notSupportIm";

        public static String MESSAGE_TYPE_STAY_INFO = SYN_STAY_IN_CHAT_WINDOW;

        public static String MESSAGE_TYPE = "msgType";

        /**
         * The values "hok" and "hot" differ only in the last letter, so a typo swaps one for the
         * other without any error.
         */
        public static String HEIGHT_OF_KEYBOARD = "hok";

        public static String HEIGHT_OF_TITLEBAR = "hot";

        public static String CHAT_SCORE = "cs";
    }

    /**
     * Most field names here equal their values. The exceptions are isLucVersion ("isLuc"),
     * lyricAddress ("lyricAddr"), orginalAddress ("originalAddr"), keyWord ("keyword") and
     * lastrank ("lastRank"), so do not infer a value from its name.
     */
    public static class LUC{

        public static String isLucVersion = "isLuc";

        public static String success = "success";

        public static String code = "code";

        public static String clientId = "clientId";

        public static String device = "device";

        public static String android = "android";

        public static String accessToken = "accessToken";

        public static String openId = "openId";

        public static String phone = "phone";

        public static String password = "password";

        public static String empty_string = "";

        public static String list = "list";

        public static String feeds = "feeds";

        public static String _id = "_id";

        public static String rootId = "rootId";

        public static String isPrivate = "isPrivate";

        public static String isReposted = "isReposted";

        public static String isLiked = "isLiked";

        public static String commentedCount = "commentedCount";

        public static String likedCount = "likedCount";

        public static String sharedCount = "sharedCount";

        public static String playedCount = "playedCount";

        public static String repostedCount = "repostedCount";

        public static String images = "images";

        public static String message = "message";

        public static String createAt = "createAt";

        public static String updateAt = "updateAt";

        public static String music = "music";

        public static String color = "color";

        public static String type = "type";

        public static String user = "user";

        public static String topic = "topic";

        public static String rootUser = "rootUser";

        public static String visiableUsers = "visiableUsers";

        public static String atUsers = "atUsers";

        public static String atTopics = "atTopics";

        public static String title = "title";

        public static String from  = "from";

        public static String to = "to";

        public static String name = "name";

        public static String gender = "gender";

        public static String avatar = "avatar";

        public static String key = "key";

        public static String artist = "artist";

        public static String children = "children";

        public static String parentCommentId = "parentCommentId";

        public static String feedId = "feedId";

        public static String content = "content";

        public static String anonymity = "anonymity";

        public static String atUserIds = "atUserIds";

        public static String followerCount = "followerCount";

        public static String followingCount = "followingCount";

        public static String topicCount = "topicCount";

        public static String musicCount = "musicCount";

        public static String repostCount = "repostCount";

        public static String shareCount = "shareCount";

        public static String loveCount = "loveCount";

        public static String feedCount = "feedCount";

        public static String company = "company";

        public static String school = "school";

        public static String followerId = "followerId";

        public static String followerIds = "followerIds";

        public static String comment = "comment";

        public static String at = "at";

        public static String feedReposted = "feedReposted";

        public static String feedLiked = "feedLiked";

        public static String follow = "follow";

        public static String participateTopic = "participateTopic";

        public static String lyrics = "lyrics";

        public static String lyricAddress = "lyricAddr";

        public static String orginalAddress = "originalAddr";

        public static String sender = "sender";

        public static String reciver = "reciver";

        public static String feed = "feed";

        public static String commentId = "commentId";

        public static String owner = "owner";

        public static String page ="page";

        /**
         * The value "keyword" equals cfg_key.KEY_KEYWORD. Likewise lastrank below equals
         * cfg_key.KEY_LAST_RANK, and topicId equals cfg_key.KEY_TOPICID.
         */
        public static String keyWord = "keyword";

        public static String rank = "rank";

        public static String lastrank = "lastRank";

        public static String updateLogs = "updateLogs";

        public static String topicId = "topicId";

        /**
         * Unlike the identifier-style values around it, this one is written in Chinese script. It
         * is the only value in this nested class outside plain ASCII.
         */
        public static String  justNow = "刚刚";

        public static String feedCard = "feedCard";

        public static String normal = "normal";

        public static String isFollowed = "isFollowed";

        /**
         * The value "isFan" is a prefix of cfg_key.KEY_ISFANS's "isFans".
         * "isFans".startsWith(isFan) is true, so only equals keeps the two apart.
         */
        public static String isFan = "isFan";

        public static String isRecommend = "isRecommend";
    }

}
