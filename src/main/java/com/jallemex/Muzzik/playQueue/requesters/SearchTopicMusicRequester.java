/*
 * Pages through the music posted under one topic on a background thread and appends each parsed
 * page to PlayQueue. requestData sends the next page number (lastPage + 1), the topic id and a
 * limit of 30, reads the list from the response and stores the server's page number back into
 * lastPage. AckJsonArray keeps only entries whose view type is 1 or 8 and that TwListAckData can
 * parse.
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

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class SearchTopicMusicRequester {
	/**
	 * Last page loaded; after each successful request it takes the response's page value, and
	 * optInt gives 0 if that field is missing.
	 */
	int lastPage = 0;
	String topicId = "";

	public void updateLastPage(int lastPage) {
		this.lastPage = lastPage;
	}
	/**
	 * The "keyword" held here is the topic id, and it is sent as is, without UTF-8 conversion.
	 */
	public void setKeyWord(String topicId) {
		this.topicId = topicId;
	}
	public String getKeyWord() {
		return this.topicId;
	}

	public void requestData() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, ""
						+ (lastPage + 1)));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TOPICID,
						topicId));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT,
						"30"));
				Message msg = HttpHelper.Get(cfgUrl.searchTopicMuzzik(),
						0, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg)) {
					try {
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(msg);
						// A response without this list throws, the exception is caught below and
						// nothing is appended.
						JSONArray jsonArray = jsonObject
								.getJSONArray(cfg_key.KEY_MUZZIK_LST);
						ArrayList<HashMap<String, Object>> data = AckJsonArray(jsonArray);
						lastPage = jsonObject.optInt(cfg_key.KEY_PAGE);
						PlayQueue.appendSearchTopicMusicData(data, lastPage);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public ArrayList<HashMap<String, Object>> AckJsonArray(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				// An item with no type field counts as view type 1, so it is still parsed.
				int viewType = 1;
				if (item.has(cfg_key.KEY_TYPE)) {
					String type = item.optString(cfg_key.KEY_TYPE);
					viewType = cfg_viewType.getViewType(type);
				}

				// only view types 1 and 8 carry playable muzzik entries
				switch (viewType) {
				case 1:
				case 8:
					TwListAckData Data = new TwListAckData();
					// A null result from GetData drops the item; otherwise its metadata map is
					// added to the result.
					if (Data.GetData(item) != null) {
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(data,
								Data.GetMetaData());
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
