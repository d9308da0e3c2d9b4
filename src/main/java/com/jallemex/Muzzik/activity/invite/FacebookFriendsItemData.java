/*
 * Turns one friend JSON object into a string map with name, id and img keys. The factory returns a
 * map and never fills this class's fields.
 */
package com.jallemex.Muzzik.activity.invite;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookFriendsItemData {

	public String name;
	public String img;
	public String fbid;

	public static final String keyName = "name";
	public static final String keyFbid = "id";
	public static final String keyImg = "img";

	/**
	 * optString gives an empty string for a missing key, so all three entries are always present.
	 */
	public static HashMap<String, String> creatFacebookFriendsItemData(
			JSONObject jsonData) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FacebookFriendsItemData.keyName, jsonData.optString("name"));
		map.put(FacebookFriendsItemData.keyFbid, jsonData.optString("id"));
		map.put(FacebookFriendsItemData.keyImg, jsonData.optString("img"));
		return map;
	}
}
