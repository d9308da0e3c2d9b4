/*
 * Copies one hot-topic JSON object into the inherited Data map under shared cfg_key keys, then
 * returns what the base GetData yields for the same object. GetData chooses the field layout from
 * cfgVersion.isLucVersion(). The default layout reads id, update time, name, rank, amount, last
 * rank, color and an optional last poster. LucGetData reads the LUC.* key names and fills only id,
 * name, color, rank and last rank. Errors are caught and printed only in debug mode, so entries
 * written before a failure stay in Data.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfgVersion;
import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class HotTopicAckData extends AckData {

	@Override
	public HashMap<String, Object> GetData(JSONObject jo) {
		if(cfgVersion.isLucVersion()){
			return LucGetData(jo);
		}else{
		try {
			String _id = jo.optString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_TOPICID, _id);

			String updateTime = jo.optString(cfg_key.KEY_UPDATE_TIME);
			// optString returns "" when the key is absent, and the conversion is skipped in that
			// case, so KEY_TIME then holds the empty string.
			if (!DataHelper.IsEmpty(updateTime))
				updateTime = DataHelper.getTimeFromTimeStamp(updateTime);
			Data.put(cfg_key.KEY_TIME, updateTime);

			String topicName = jo.optString(cfg_key.KEY_NAME);
			Data.put(cfg_key.KEY_NAME, topicName);

			// optInt gives 0 for a missing or non-numeric value, so absent rank, amount, last rank
			// and color are all stored as 0.
			int rank = jo.optInt(cfg_key.KEY_RANK);
			Data.put(cfg_key.KEY_RANK, rank);

			int amount = jo.optInt(cfg_key.KEY_AMOUNT);
			Data.put(cfg_key.KEY_AMOUNT, amount);

			int lastrank = jo.optInt(cfg_key.KEY_LAST_RANK);
			Data.put(cfg_key.KEY_LAST_RANK, lastrank);

			int color = jo.optInt(cfg_key.KEY_COLOR);

			Data.put(cfg_key.KEY_COLOR, color);

			if (jo.has(cfg_key.KEY_LAST_POSTER)) {
				// The inner try keeps a last-poster value that is not an object from reaching the
				// outer handler; either way the method goes on to super.GetData.
				try {
					JSONObject u = jo.getJSONObject(cfg_key.KEY_LAST_POSTER);
					AckUser(u, true);
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		return super.GetData(jo);
		}
	}
	
	public HashMap<String, Object> LucGetData(JSONObject jo){
		try {
			// LucGetData passes explicit defaults, so missing fields store "" or 0 rather than
			// throwing.
			String _id = jo.optString(cfg_key.LUC._id, cfg_key.LUC.empty_string);
			Data.put(cfg_key.KEY_TOPICID, _id);
			String topicName = jo.optString(cfg_key.LUC.name, cfg_key.LUC.empty_string);
			Data.put(cfg_key.KEY_NAME, topicName);
			int color = jo.optInt(cfg_key.LUC.color, 0);
			Data.put(cfg_key.KEY_COLOR, color);
			int rank = jo.optInt(cfg_key.LUC.rank, 0);
			Data.put(cfg_key.KEY_RANK, rank);
			int lastrank = jo.optInt(cfg_key.LUC.lastrank, 0);
			Data.put(cfg_key.KEY_LAST_RANK, lastrank);
		}catch (Exception e){
			if (lg.isDebug())
				e.printStackTrace();
		}
		
		return super.GetData(jo);
	}

}
