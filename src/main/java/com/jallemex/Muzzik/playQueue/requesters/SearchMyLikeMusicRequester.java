/*
 * Loads pages of the user's liked music, optionally filtered by a keyword, on a background thread
 * and hands each parsed page to PlayQueue. requestData sends the user id, the keyword, the next
 * page number (lastPage + 1) and a limit of 30, then turns the response's music array into maps
 * through AckJsonArray. The page number the server returns replaces lastPage, so the next call
 * asks for the page after it. Values set through setKeyWord and updateLastPage before requestData
 * are the ones its thread reads, and that thread also writes lastPage.
 */
package com.jallemex.Muzzik.playQueue.requesters;

import android.os.Message;

import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfgUrl;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class SearchMyLikeMusicRequester {
	/**
	 * Number of the last page loaded; 0 makes the first request ask for page 1.
	 */
	int lastPage = 0;
	String keyWord = "";

	public void updateLastPage(int lastPage) {
		this.lastPage = lastPage;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getKeyWord() {
		return this.keyWord;
	}

	/**
	 * Returns at once while the request runs on a new thread; if the request fails, nothing is
	 * appended and lastPage keeps its value.
	 */
	public void requestData() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, ""
						+ UserProfile.getId()));
				// An empty keyword is still sent, with an empty value, so the parameter is present
				// on every request.
				if (DataHelper.IsEmpty(keyWord)) {
					nameValuePairs
							.add(new BasicNameValuePair(
									cfg_key.LUC.keyWord,
									""));
				} else {
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.LUC.keyWord, ""
									+ DataHelper.StringToUTF8(keyWord)));
				}
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""
						+ (lastPage + 1)));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
						"30"));
				Message msg = HttpHelper.Get(cfgUrl.umovedmusic(),
						0, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg)) {
					try {
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);
						JSONArray jsonArray = jsonObject
								.getJSONArray(cfg_key.KEY_MUSIC);
						ArrayList<HashMap<String, Object>> data = AckJsonArray(jsonArray);
						// optInt yields 0 when the page field is absent, so the following request
						// would ask for page 1 again.
						lastPage = jsonObject.optInt(cfg_key.KEY_PAGE);
						PlayQueue.appendSearchMyLikeMusicData(data, lastPage);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Builds one map per item, storing the key field under KEY_MUSICHASH and UTF-8-decoded artist
	 * and name; a malformed item is skipped with a stack trace and the loop continues.
	 */
	public ArrayList<HashMap<String, Object>> AckJsonArray(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put(cfg_key.KEY_ID, item.optString(cfg_key.KEY_ID));
				map.put(cfg_key.KEY_MUSICHASH, item.optString(cfg_key.KEY_KEY));
				map.put(cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_ARTIST)));
				map.put(cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_NAME)));
				map.put(cfg_key.KEY_MUSICDURATION,
						item.optString(cfg_key.KEY_DURATION));
				
				// The emptiness test uses the raw artist and name strings, not the decoded ones,
				// and an item lacking either is dropped.
				if (!DataHelper.IsEmpty(item.optString(cfg_key.KEY_ARTIST))
						&& !DataHelper.IsEmpty(item.optString(cfg_key.KEY_NAME))
						) {
					data.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
