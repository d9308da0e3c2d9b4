/*
 * Supplies fixed app settings through static getters: a version string, a database version number,
 * sign-in app ids and scopes for WeChat, QQ and Weibo, and boolean flags.
 */
package config;

import util.data.lg;

public class cfgVersion {

    public static String Version() {
        return "0.442";
    }

    /**
     * Public and not final, so any caller can change it at run time.
     */
    public static int DataBaseVersion = 1;

    public static String WXappId() {
    	// Returns the debug id only when lg.isDebug() is true, otherwise the release id.
    	return lg.isDebug() ? "YOUR_WECHAT_DEBUG_APP_ID" : "YOUR_WECHAT_APP_ID";
    }
    public static String WeChatScope() {
        return "snsapi_userinfo";
    }
    public static String QQappId(){
        return "YOUR_QQ_APP_ID";
    }
    public static String WeiBoRedirectUrl(){
        return "http://app-site.example";
    }
    public static String WeiBoAppKey(){
        return "YOUR_WEIBO_APP_KEY";
    }
    public static String WeiBoScope() {
        // Concatenated into one comma-separated scope list with no spaces.
        return "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog"+",invitation_write";
    }

    public static boolean NeedHotMuzziks() {
        return true;
    }

    /**
     * This flag, like NeedHotMuzziks and isLucVersion, returns a constant, so callers get the same
     * answer on every call.
     */
    public static boolean isNewVersion() {
		return false;
    }
    
	public static boolean isLucVersion(){
		return true;
	}
}
