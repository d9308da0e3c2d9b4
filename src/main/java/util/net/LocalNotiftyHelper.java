/*
 * Four static lookups for new local notifications of different kinds. Each returns null, so
 * callers must handle null.
 */
package util.net;

import org.json.JSONObject;

public class LocalNotiftyHelper {
	public static JSONObject GetNewMuzzikNotification(){
		return null;
	}
	public static JSONObject GetNewTopicNotification(){
		return null;
	}
	public static JSONObject GetNewMusicNotification(){
		return null;
	}
	public static JSONObject GetNewWebPageNotification(){
		return null;
	}
}
