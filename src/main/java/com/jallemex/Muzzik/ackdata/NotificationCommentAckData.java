/*
 * Turns a comment notification into Data using one of two layouts chosen by
 * cfgVersion.isLucVersion(). The default layout reads user, id, owner, type and an integer time,
 * and passes the muzzik on with a participate-topic flag. The LUC layout reads sender, receiver,
 * type and createAt under LUC key names, passes the feed to LucAckNotifyMuzzik and stores the
 * comment id as KEY_REPLY. Both return super.GetData even after a caught error.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfgVersion;
import config.cfg_key;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class NotificationCommentAckData extends AckData {

	@Override
	public HashMap<String, Object> GetData(JSONObject jo) {
		if (cfgVersion.isLucVersion()) {
			return LucGetData(jo);
		}
		try {
			JSONObject UserData = (JSONObject) jo.opt(cfg_key.KEY_USER);
			this.AckUser(UserData, true);

			String _id = jo.getString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_NOTIFYID, _id);

			String owner = jo.getString(cfg_key.KEY_OWNER);
			Data.put(cfg_key.KEY_OWNER, owner);

			String type = jo.getString(cfg_key.KEY_TYPE);
			Data.put(cfg_key.KEY_NOTIFYACTION, type);

			Integer time = jo.getInt(cfg_key.KEY_TIME);
			try {
				// shift the timestamp to local time
				Date date = new Date();
				// Minutes to seconds: in UTC+8, getTimezoneOffset is -480, so 28,800 s are added
				// before formatting.
				time -= date.getTimezoneOffset() * 60;
			} catch (Exception e1) {
				if (lg.isDebug())
					e1.printStackTrace();
			}
			String stime = DataHelper.getTimeFromTimeStampForNotification(
					time);

			Data.put(cfg_key.KEY_TIME, stime);

			this.AckNotificationMuzzik(
					(JSONObject) jo.opt(cfg_key.KEY_MUZZIK),
					Boolean.valueOf(type
							.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC)));

		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
		}
		return super.GetData(jo);
	}

	public HashMap<String, Object> LucGetData(JSONObject jo) {
		try {
			JSONObject UserData = (JSONObject) jo.opt(cfg_key.LUC.sender);
			this.AckUser(UserData, true);

			// The id is still read under KEY_ID in the LUC layout, and getString throws if it is
			// absent.
			String _id = jo.getString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_NOTIFYID, _id);

			String owner = jo.getString(cfg_key.LUC.reciver);
			Data.put(cfg_key.KEY_OWNER, owner);

			String type = jo.getString(cfg_key.LUC.type);
			Data.put(cfg_key.KEY_NOTIFYACTION, type);

			Object createAt = jo.opt(cfg_key.LUC.createAt);
			// KEY_TIME is preset to "" so a missing, non-string or empty createAt still leaves a
			// time entry.
			Data.put(cfg_key.KEY_TIME, "");
			if (createAt != null && (createAt instanceof String)
					&& !DataHelper.IsEmpty((String) createAt)) {
				String stime = DataHelper.getTimeFromTimeStamp((String) createAt);
				Data.put(cfg_key.KEY_TIME, stime);
			}

			// The feed is handled only when the key is present.
			if (jo.has(cfg_key.LUC.feed)) {
				JSONObject feed = jo.optJSONObject(cfg_key.LUC.feed);
				this.LucAckNotifyMuzzik(feed);
			}
			if (jo.has(cfg_key.LUC.commentId)) {
				String commentId = jo.optString(cfg_key.LUC.commentId);
				Data.put(cfg_key.KEY_REPLY, commentId);
			}
		} catch (Exception e) {
			if (lg.isDebug())
				e.printStackTrace();
			// In this layout DealWithError runs after the debug trace; the default layout does not
			// call it.
			this.DealWithError();
		}
		return super.GetData(jo);
	}
}
