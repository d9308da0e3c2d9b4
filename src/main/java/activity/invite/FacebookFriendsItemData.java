/*
 * Turns one friend JSON object into a string map under the name, id and img keys; optString gives
 * an empty string for a missing field instead of throwing.
 */
package activity.invite;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookFriendsItemData {
	public static final String keyName = "name";
	public static final String keyFbid = "id";
	public static final String keyImg = "img";
	
	public String name;
	public String fbid;
	public String img;
	
	public static HashMap<String, String> creatFacebookFriendsItemData(JSONObject obj) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(keyName, obj.optString("name"));
		data.put(keyFbid, obj.optString("id"));
		data.put(keyImg, obj.optString("img"));
		return data;
	}
}
