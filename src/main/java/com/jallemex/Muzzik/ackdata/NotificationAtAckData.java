/*
 * Turns an at-mention notification into Data. It passes the sender to AckUser, stores id, shifted
 * time, owner and type as the action, then hands the nested muzzik to AckNotificationMuzzik. The
 * flag it passes is true only for the participate-topic type. getString and getInt throw on
 * missing keys, which ends parsing at that field, keeps earlier entries, and still returns
 * super.GetData.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class NotificationAtAckData extends AckData {

	@Override
	public HashMap<String, Object> GetData(JSONObject jo) {
		try {

			JSONObject UserData = (JSONObject) jo.opt(cfg_key.KEY_USER);
			this.AckUser(UserData, true);

			String _id = jo.getString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_NOTIFYID, _id);

			String stime = jo.getString(cfg_key.KEY_TIME);
			// getInt also accepts a numeric string; the value is treated as seconds.
			Integer time = jo.getInt(cfg_key.KEY_TIME);
			try {
				// shift the timestamp to local time
				Date date = new Date();
				// The offset is in minutes, so multiplying by 60 gives seconds; in UTC+8 the
				// offset is -480 and 28,800 s are added to the timestamp.
				time -= date.getTimezoneOffset() * 60;
			} catch (Exception e1) {
				if (lg.isDebug())
					e1.printStackTrace();
			}
			stime = DataHelper.getTimeFromTimeStampForNotification(time);
			Data.put(cfg_key.KEY_TIME, stime);

			String owner = jo.getString(cfg_key.KEY_OWNER);
			Data.put(cfg_key.KEY_OWNER, owner);

			String type = jo.getString(cfg_key.KEY_TYPE);
			Data.put(cfg_key.KEY_NOTIFYACTION, type);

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
