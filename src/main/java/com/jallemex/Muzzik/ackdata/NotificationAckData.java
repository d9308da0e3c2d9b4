/*
 * Turns a generic notification record into a flat map and offers two related helpers. GetData
 * stores the notification id and action. For comment, at, like, participate-topic and remuzzik
 * actions it also takes the ids out of the nested muzzik, and then records user, time, read and
 * seen flags, tick and topic. MakeCacheData builds a separate map of string values for storage.
 * addTwDetailExtraInfo writes muzzik detail fields into Data, so calling it after GetData
 * overwrites the time, uid and message id set there.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_Brocast;
import config.cfg_key;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class NotificationAckData extends AckData {

	@Override
	public HashMap<String, Object> GetData(JSONObject jo) {

		try {
			// get id
			String id = jo.optString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_NOTIFYID, id);
			// get notify
			id = jo.optString(cfg_key.KEY_NOTIFYACTION) + "";
			Data.put(cfg_key.KEY_NOTIFYACTION, id);
			// only these actions carry a muzzik
			if (id.equals(cfg_Brocast.NOTIFY_ACTION_COMMENT)
					|| id.equals(cfg_Brocast.NOTIFY_ACTION_AT)
					|| id.equals(cfg_Brocast.NOTIFY_ACTION_LIKE)
					|| id.equals(cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC)
					|| id.equals(cfg_Brocast.NOTIFY_ACTION_REMUZZIK)) {
				// get muzzik
				JSONObject muzzik = jo.optJSONObject(cfg_key.KEY_MUZZIK);
				if (muzzik != null) {
					// get muzzik id
					id = muzzik.optString(cfg_key.KEY_ID) + "";
					Data.put(cfg_key.KEY_MSGID, id);

					// get muzzik to msg id
					id = muzzik.optString(cfg_key.KEY_REPLY) + "";
					// For like, at, participate-topic and remuzzik the reply id is dropped and the
					// muzzik's own id becomes the target, so only comment keeps KEY_REPLY as
					// KEY_TOMSGID; a like on muzzik "m1" gives KEY_MSGID = KEY_TOMSGID = "m1".
					if (Data.get(cfg_key.KEY_NOTIFYACTION).equals(
							cfg_Brocast.NOTIFY_ACTION_LIKE)
							|| Data.get(cfg_key.KEY_NOTIFYACTION).equals(
									cfg_Brocast.NOTIFY_ACTION_AT)
							|| Data.get(cfg_key.KEY_NOTIFYACTION).equals(
									cfg_Brocast.NOTIFY_ACTION_PARTICIPATE_TOPIC)
							|| Data.get(cfg_key.KEY_NOTIFYACTION).equals(
									cfg_Brocast.NOTIFY_ACTION_REMUZZIK)) {
						id = (String) Data.get(cfg_key.KEY_MSGID);
					}
					Data.put(cfg_key.KEY_TOMSGID, id);

					// get muzzik root id
					id = muzzik.optString(cfg_key.KEY_ROOT) + "";
					// Same substitution for the root id, but participate-topic is not in this
					// list, so it keeps the muzzik's own KEY_ROOT value, as comment does.
					if (Data.get(cfg_key.KEY_NOTIFYACTION).equals(
							cfg_Brocast.NOTIFY_ACTION_LIKE)
							|| Data.get(cfg_key.KEY_NOTIFYACTION).equals(
									cfg_Brocast.NOTIFY_ACTION_AT)
							|| Data.get(cfg_key.KEY_NOTIFYACTION).equals(
									cfg_Brocast.NOTIFY_ACTION_REMUZZIK)) {
						id = (String) Data.get(cfg_key.KEY_MSGID);
					}
					Data.put(cfg_key.KEY_ROOT, id);
				}
			}

			String uid = jo.optString(cfg_key.KEY_USER);
			Data.put(cfg_key.KEY_UID, uid);

			String time = jo.optString(cfg_key.KEY_TIME);
			time = DataHelper.getTimeFromTimeStamp(time);
			Data.put(cfg_key.KEY_TIME, time);

			// Absent read and seen flags default to true, so records lacking them count as already
			// read and seen.
			boolean isRead = jo.optBoolean(cfg_key.KEY_ISREAD, true);
			Data.put(cfg_key.KEY_ISREAD, isRead);

			boolean isSaw = jo.optBoolean(cfg_key.KEY_ISSAW, true);
			Data.put(cfg_key.KEY_ISSAW, isSaw);
			
			// Tick and topic are written only when present, so a missing key leaves no entry
			// instead of 0 or "".
			if(jo.has(cfg_key.KEY_TICK)){
				Data.put(cfg_key.KEY_TICK, jo.optLong(cfg_key.KEY_TICK));
			}
			if(jo.has(cfg_key.KEY_TOPIC)){
				Data.put(cfg_key.KEY_TOPICID, jo.optString(cfg_key.KEY_TOPIC));
			}
		} catch (Exception e) {
			// On failure DealWithError runs before the debug log, and the base result is still
			// returned below.
			this.DealWithError();
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "error", "Getdata error");
				e.printStackTrace();
			}
		}

		return super.GetData(jo);
	}

	/**
	 * Returns a new map and leaves Data untouched. Every put comes after the date parse, so an
	 * unparseable time prints the trace and yields an empty map.
	 */
	public HashMap<String, Object> MakeCacheData(JSONObject jo) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			boolean isRead = jo.optBoolean(cfg_key.KEY_ISREAD);
			String time = jo.optString(cfg_key.KEY_TIME);
			SimpleDateFormat sdf_all_withms = null;
			// A trailing Z is matched as a literal character, so SimpleDateFormat parses those
			// times in the JVM's default zone; other strings must carry a numeric offset such as
			// +0800 to match the Z pattern.
			if(time.endsWith("Z"))
				sdf_all_withms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			else
				sdf_all_withms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date date = sdf_all_withms.parse(time);
			// getTimezoneOffset is in minutes and negative east of UTC, so in UTC+8 it returns
			// -480 and 28,800,000 ms is added, shifting the instant by the local offset.
			time = date.getTime() - date.getTimezoneOffset() * 60 * 1000
					+ "";
			// The cast binds before the division, so this is integer division that truncates to
			// seconds: "1500000000123" becomes 1500000000.
			long timeLinux = (long) Double.parseDouble(time) / 1000;
			data.put(cfg_key.KEY_TIME, timeLinux + "");
			data.put(cfg_key.KEY_NOTIFYID, jo.optString(cfg_key.KEY_ID));
			// The read flag is stored as "1" or "0" and the raw JSON is kept whole under
			// KEY_JSONSTR.
			data.put(cfg_key.KEY_ISREAD, isRead ? "1" : "0");
			data.put(cfg_key.KEY_JSONSTR, jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Parses a JSON string of muzzik details and writes its fields into Data. Names, artist, title
	 * and message pass through DataHelper.UTF8ToString first. A parse failure calls DealWithError
	 * and leaves Data as it was before the failing step.
	 */
	public void addTwDetailExtraInfo(String jsonStr) {
		try {
			JSONObject json_data = new JSONObject(jsonStr);
			String muisc_name_u = json_data.optString(cfg_key.KEY_MUSICARTIST);
			String music_name = json_data.optString(cfg_key.KEY_MUSICNAME);
			String msg_u = json_data.optString(cfg_key.KEY_MSG);
			String uimg = json_data.optString(cfg_key.KEY_UIMG);
			String uid = json_data.optString(cfg_key.KEY_UID);
			String music_url = json_data.optString(cfg_key.KEY_MUSICHASH);
			String uname_u = json_data.optString(cfg_key.KEY_UNAME);
			String time = json_data.optString(cfg_key.KEY_TIME);
			String music_color = json_data.optString(cfg_key.KEY_MUSICCOLOR);
			String msg_id = json_data.optString(cfg_key.KEY_MSGID);
			String parent_id = json_data.optString(cfg_key.KEY_PID);
			String music_duration = json_data
					.optString(cfg_key.KEY_MUSICDURATION);

			String uname = DataHelper.UTF8ToString(uname_u);
			String music_artist = DataHelper.UTF8ToString(muisc_name_u);
			String music_title = DataHelper.UTF8ToString(music_name);
			String msg = DataHelper.UTF8ToString(msg_u);

			int movedSum = json_data.optInt(cfg_key.KEY_MOVEDSUM);
			int cmtSum = json_data.optInt(cfg_key.KEY_CMTSUM);
			// optBoolean defaults to false when the key is missing.
			Boolean isMoved = json_data.optBoolean(cfg_key.KEY_ISMOVED);

			Data.put(cfg_key.KEY_TIME, time);
			Data.put(cfg_key.KEY_UNAME, DataHelper.toNameString(uname));
			Data.put(cfg_key.KEY_MUSICARTIST, music_artist);
			Data.put(cfg_key.KEY_MUSICNAME, music_title);
			Data.put(cfg_key.KEY_UID, uid);
			Data.put(cfg_key.KEY_UIMG, uimg);
			Data.put(cfg_key.KEY_MSG, msg);
			Data.put(cfg_key.KEY_MUSICHASH, music_url);
			Data.put(cfg_key.KEY_ISMOVED, isMoved);
			// The counts are stored as strings, while KEY_ISMOVED stays a Boolean.
			Data.put(cfg_key.KEY_MOVEDSUM, movedSum + "");
			Data.put(cfg_key.KEY_CMTSUM, cmtSum + "");
			Data.put(cfg_key.KEY_MUSICCOLOR, music_color);
			Data.put(cfg_key.KEY_MSGID, msg_id);
			Data.put(cfg_key.KEY_MUSICDURATION, music_duration + "");
			// Parent id is written only when non-empty, so an earlier KEY_PID in Data is kept
			// otherwise.
			if (!DataHelper.IsEmpty(parent_id))
				Data.put(cfg_key.KEY_PID, parent_id);
			// KEY_TONAME is copied only together with a non-empty KEY_TOID.
			if (!DataHelper.IsEmpty(json_data.optString(cfg_key.KEY_TOID))) {
				Data.put(cfg_key.KEY_TOID, json_data.optString(cfg_key.KEY_TOID));
				Data.put(cfg_key.KEY_TONAME, json_data.optString(cfg_key.KEY_TONAME));
			}

		} catch (Exception e) {
			this.DealWithError();
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), lg._FUNC_(),
						"GetData Error");
				e.printStackTrace();
			}
		}

	}
}
