/*
 * Turns a like notification into Data in the same order as the default comment layout. The sender
 * goes to AckUser, then id, owner, type as action and shifted time are stored, and the muzzik is
 * passed to AckNotificationMuzzik. There is no LUC layout here. A missing required key stops
 * parsing at that point and the base result is still returned.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class NotificationLikeAckData extends AckData {

	@Override
	public HashMap<String, Object> GetData(JSONObject jo) {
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
				// In UTC+8 the offset is -480 minutes, so 28,800 s are added to the seconds
				// timestamp.
				time -= date.getTimezoneOffset() * 60;
			} catch (Exception e1) {
				if (lg.isDebug())
					e1.printStackTrace();
			}
			String stime = DataHelper.getTimeFromTimeStampForNotification(
					time);

			Data.put(cfg_key.KEY_TIME, stime);

			// The flag is true only when the type equals ACTION_USER_PARTICIPATE_TOPIC.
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
}
