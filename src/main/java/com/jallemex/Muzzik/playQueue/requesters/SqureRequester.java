/*
 * Loads the trending feed on a background thread, paging by an id cursor instead of a page number,
 * and appends each batch to PlayQueue with the cursor for the next one. requestData sends lastid
 * as the from parameter and asks for 30 entries only on Wi-Fi. AckData accepts two response
 * layouts: one marked by the LUC version key, which holds its own list and next id, and one
 * holding the muzzik list and a tail id. AckJsonArray parses entries of view type 1 or 8 through
 * TwListAckData.GetDataFromCache.
 */
package com.jallemex.Muzzik.playQueue.requesters;

import android.os.Message;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfgUrl;
import config.cfg_key;
import config.cfg_viewType;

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

public class SqureRequester {
	/**
	 * Cursor for the next request; while it is empty the from parameter is left out, so the first
	 * page is requested.
	 */
	String lastid = "";

	public void updateLastId(String lastid) {
		this.lastid = lastid;
	}


	public void requestData() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (!DataHelper.IsEmpty(lastid)) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM,
							lastid));
				}
				// When not on Wi-Fi, no limit parameter is sent.
				if (UserProfile.isWifi()){
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
							"30"));
				}
				Message msg = HttpHelper.Get(cfgUrl.trending(),
						36, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg)) {
					try {
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);
						AckData(jsonObject);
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
	 * Chooses list and cursor keys by whether the LUC version key is present; any exception, such
	 * as a missing list, means nothing is appended.
	 */
	public void AckData(JSONObject jsonObject){
		try {
			JSONArray jsonArray = null;
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			} else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			ArrayList<HashMap<String, Object>> data = AckJsonArray(jsonArray);				
			String lastMuzzikId = "";
			if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
				// In this layout the cursor is taken from the response as it stands, even when
				// empty.
				lastMuzzikId = jsonObject.optString(cfg_key.LUC.to);
				PlayQueue.appendSqureData(data, lastMuzzikId);
			} else {
				lastMuzzikId = jsonObject.optString(cfg_key.KEY_TAIL);
				// without a tail in the response, continue from the last received entry
				if (DataHelper.IsEmpty(lastMuzzikId)) {
					if (data.size() > 0) {
						// Example: with an empty tail and three parsed entries, the cursor becomes
						// the third entry's message id; with no entries it stays empty.
						lastMuzzikId = (String) data.get(data.size() - 1)
								.get(cfg_key.KEY_MSGID);
					}
				}
				PlayQueue.appendSqureData(data, lastMuzzikId);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts the entries added so a debug log can compare them with the array length; a failing
	 * item is logged with its index in debug mode and skipped.
	 */
	public ArrayList<HashMap<String, Object>> AckJsonArray(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		int len = jsonArray.length();
		int add = 0;
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = jsonArray.getJSONObject(i);

				int viewType = 1;

				if (item.has(cfg_key.KEY_TYPE)) {
					viewType = cfg_viewType.getViewType(item
							.optString(cfg_key.KEY_TYPE));
				}

				// only view types 1 and 8 carry playable muzzik entries
				switch (viewType) {
				case 1:
				case 8:
					TwListAckData Data = new TwListAckData();
					// A null result from GetDataFromCache drops the item; only accepted items
					// raise the add count.
					if (Data.GetDataFromCache(item) != null) {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(data,
								Data.GetMetaData());
						add ++;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(),
							"squre:len:" + len + ",error @ i=" + i
							);
				}
			}
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(),
					"squre:len:" + len
					+ ", add="+add				
					);
		}
		return data;
	}
}
