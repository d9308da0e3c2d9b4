/*
 * Turns one post-detail JSON object into the inherited Data map and stores that map in
 * TwDetailPool. GetData handles a fresh response and force-adds the result. GetDataFromCaChe
 * handles cached JSON: it writes fewer defaults, skips AckUser and uses the plain add. When
 * cfgVersion reports the Luc version, both methods hand off to LucGetData, which reuses
 * TwListAckData's parsing. Every path ends by returning super.GetData(data).
 */
package com.jallemex.Muzzik.ackdata;

import config.cfgVersion;
import config.cfg_key;

import java.util.Date;
import java.util.HashMap;

import model.TopicPool;
import model.TwDetailPool;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class TwDetailAckData extends AckData {
	public TwDetailAckData() {

	}

	@Override
	public HashMap<String, Object> GetData(JSONObject data) {
		// In the Luc version none of the parsing below runs, and the result comes entirely from
		// LucGetData.
		if (cfgVersion.isLucVersion()) {
			HashMap<String, Object> out = LucGetData(data);
			return out;

		}
		try {
			// getJSONObject throws when the key is missing or is not an object, so a post without
			// music goes straight to the catch block and DealWithError.
			JSONObject obj1 = data.getJSONObject(cfg_key.KEY_MUSIC);
			if (obj1 != null) {
				AckMusic(obj1);
			}
			JSONObject obj2 = data.getJSONObject(cfg_key.KEY_USER);
			AckUser(obj2, false);
			String msg = data.optString(cfg_key.KEY_MSG);

			// A leading bracketed tag becomes the title when its first closing bracket sits at
			// index 15 or earlier. For example, "[Hi]there" gives idl 0 and idr 3, so the title is
			// "Hi" and the message is "there".
			int idl = msg.indexOf("[");
			int idr = msg.indexOf("]");

			if (idl == 0 && idr > idl && idr <= 15) {
				Data.put(cfg_key.KEY_TITLE, msg.subSequence(1, idr));
				msg = msg.substring(idr + 1, msg.length());
			}
			Data.put(cfg_key.KEY_MSG, msg);
			Object timeObject = data.opt(cfg_key.KEY_TIME);
			// An empty time is written first, so the key exists even when the value is absent, of
			// another type, or fails to format.
			Data.put(cfg_key.KEY_TIME, "");
			if (timeObject != null) {

				if (timeObject instanceof String) {

					if (!DataHelper.IsEmpty((String) timeObject)) {
						String date = DataHelper
								.getTimeFromTimeStamp((String) timeObject);
						Data.put(cfg_key.KEY_TIME, date);
					}
				} else if (timeObject instanceof Integer) {
					try {
						java.util.Date now=new java.util.Date();
						// getTimezoneOffset returns UTC minus local time in minutes, and times 60
						// turns that into seconds, so the value is read as seconds and shifted to
						// local time. For example, at UTC+8 the offset is -480, so 28800 is added.
						Integer tempTime=(Integer) timeObject-now.getTimezoneOffset()*60;
						
						String date = DataHelper.getTimeFromTimeStampForNotification(tempTime);
						Data.put(cfg_key.KEY_TIME, date);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				} else if (timeObject instanceof Double) {
					try {
						java.util.Date nowDouble=new java.util.Date();
						// A Double is cut to its integer part before the same timezone shift.
						Integer tempTime=( (Double) timeObject).intValue()-nowDouble.getTimezoneOffset()*60;
						
						String date = DataHelper.getTimeFromTimeStampForNotification(tempTime);
						Data.put(cfg_key.KEY_TIME, date);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}

				}
			}

			// msg is reused here to hold the post id.
			msg = data.optString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_MSGID, msg);
			Data.put(cfg_key.KEY_ISMOVED,
					data.optBoolean(cfg_key.KEY_ISMOVED));
			if (data.has(cfg_key.KEY_COLOR)) {
				Data.put(cfg_key.KEY_MUSICCOLOR,
						data.optInt(cfg_key.KEY_COLOR));
			} else {
				// Without a server color, the current timestamp modulo 3 picks 0, 1 or 2. For
				// example, a timestamp ending in ...7 mod 3 gives 1.
				Long temp = DataHelper.CgetCurrentTimeStamp();
				int myColor = (int) (temp % 3);
				Data.put(cfg_key.KEY_MUSICCOLOR, myColor);
			}
			// The 0 + optInt form stores an Integer, and it is 0 when the key is missing.
			Data.put(cfg_key.KEY_MOVEDSUM,
					0 + data.optInt(cfg_key.KEY_MOVEDSUM));
			Data.put(cfg_key.KEY_CMTSUM, 0 + data.optInt(cfg_key.KEY_CMTSUM));
			if (data.has(cfg_key.KEY_IMAGE)) {
				String imgurl = data.optString(cfg_key.KEY_IMAGE);
				// An empty image URL is left out, so the key stays absent rather than empty.
				if (!DataHelper.IsEmpty(imgurl)) {
					Data.put(cfg_key.KEY_IMAGE, imgurl);
				}
			}
			if (data.has(cfg_key.KEY_PID)) {
				Data.put(cfg_key.KEY_PID, data.optString(cfg_key.KEY_PID));
			}
			if (data.has(cfg_key.KEY_ROOT)) {
				Data.put(cfg_key.KEY_ROOT, data.optString(cfg_key.KEY_ROOT));
			}
			if (data.has(cfg_key.KEY_ONLY_TXET)) {
				Data.put(cfg_key.KEY_ONLY_TXET,
						data.optBoolean(cfg_key.KEY_ONLY_TXET));
			} else {
				// A missing flag counts as a text-only post.
				Data.put(cfg_key.KEY_ONLY_TXET, true);
			}
			
			// Private defaults to false, and the server value overrides it only when present.
			Data.put(cfg_key.KEY_PRIVATE, false);
			if(data.has(cfg_key.KEY_PRIVATE)){
				Data.put(cfg_key.KEY_PRIVATE, data.optBoolean(cfg_key.KEY_PRIVATE));
			}
			//topic
			if(data.has(cfg_key.KEY_TOPIC_LST)){
				// Each topic is registered in TopicPool, and a bad entry is skipped without
				// stopping the loop. The whole array is then stored as a JSON string.
				JSONArray topic_rows = data.optJSONArray(cfg_key.KEY_TOPIC_LST);
				if(topic_rows!=null&&topic_rows.length()>0){
					try {
						for (int i = 0, size = topic_rows.length(); i < size; i++) {
							try {
								org.json.JSONObject jsontopic = topic_rows
										.getJSONObject(i);
								model.TopicPool.addTopic(
										jsontopic
												.optString(cfg_key.KEY_ID),
												jsontopic
														.optString(cfg_key.KEY_NAME));
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
						Data.put(cfg_key.KEY_TOPIC_LST,topic_rows.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Data.put(cfg_key.KEY_IS_REPOST,false);
			
			if(data.has(cfg_key.KEY_IS_REPOST)){
				Data.put(cfg_key.KEY_IS_REPOST,data.optBoolean(cfg_key.KEY_IS_REPOST));
			}

			Data.put(cfg_key.KEY_MOVEDSUM,
					0 + data.optInt(cfg_key.KEY_MOVEDSUM));
			Data.put(cfg_key.KEY_CMTSUM, 0 + data.optInt(cfg_key.KEY_CMTSUM));
			// Re-post and share counts also default to 0 when missing.
			Data.put(cfg_key.KEY_RE_MUZZIK_SUM,
					0 + data.optInt(cfg_key.KEY_RE_MUZZIK_SUM));
			Data.put(cfg_key.KEY_SHARE_SUM, 0 + data.optInt(cfg_key.KEY_SHARE_SUM));
			// The forced add is used here, while the cache path uses the plain add.
			TwDetailPool.forceAddTwDetailInfo(Data);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
				lg.e(lg.fromHere(), "jsonObject", ""
						+ data.toString());
				lg.e(lg.fromHere(), "", "GetData Error");
			}
			// Entries put into Data before the failing step remain in the map.
			DealWithError();
		}
		return super.GetData(data);
	}

	public HashMap<String, Object> GetDataFromCaChe(JSONObject data) {
		if (cfgVersion.isLucVersion()) {
			HashMap<String, Object> out = LucGetData(data);
			return out;

		}
		try {
			JSONObject obj1 = data.getJSONObject(cfg_key.KEY_MUSIC);
			// Unlike GetData, there is no null check, and a missing music object throws just the
			// same.
			AckMusic(obj1);
			// The user object is only fetched, so a cached record without one fails, but AckUser
			// is not called.
			data.getJSONObject(cfg_key.KEY_USER);
			String msg = data.optString(cfg_key.KEY_MSG);

			int idl = msg.indexOf("[");
			int idr = msg.indexOf("]");

			if (idl == 0 && idr > idl && idr <= 15) {
				Data.put(cfg_key.KEY_TITLE, msg.subSequence(1, idr));
				msg = msg.substring(idr + 1, msg.length());
			}
			Data.put(cfg_key.KEY_MSG, msg);

			Object timeObject = data.opt(cfg_key.KEY_TIME);
			Data.put(cfg_key.KEY_TIME, "");

			if (timeObject != null) {

				if (timeObject instanceof String) {

					if (!DataHelper.IsEmpty((String) timeObject)) {
						msg = DataHelper
								.getTimeFromTimeStamp((String) timeObject);
						Data.put(cfg_key.KEY_TIME, msg);
					}
					
				} else if (timeObject instanceof Integer) {
					try {
						
						java.util.Date now=new java.util.Date();
						Integer temp=(Integer) timeObject-now.getTimezoneOffset()*60;
						
						msg = DataHelper
								.getTimeFromTimeStampForNotification(temp);
						Data.put(cfg_key.KEY_TIME, msg);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				} else if (timeObject instanceof Double) {
					try {
						
						java.util.Date now=new java.util.Date();
						Integer temp=((Double) timeObject).intValue()-now.getTimezoneOffset()*60;
						
						
						msg = DataHelper
								.getTimeFromTimeStampForNotification(temp);
						Data.put(cfg_key.KEY_TIME, msg);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// At this point msg holds the formatted date, or the stripped message when no time was
			// set.
			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "", "date:" + msg);
			}
			msg = data.optString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_MSGID, msg);
			Data.put(cfg_key.KEY_ISMOVED,
					data.optBoolean(cfg_key.KEY_ISMOVED));
			if (data.has(cfg_key.KEY_COLOR)) {
				Data.put(cfg_key.KEY_MUSICCOLOR,
						data.optInt(cfg_key.KEY_COLOR));
			} else {
				Long temp = DataHelper.CgetCurrentTimeStamp();
				int myColor = (int) (temp % 3);
				Data.put(cfg_key.KEY_MUSICCOLOR, myColor);
			}
			Data.put(cfg_key.KEY_MOVEDSUM,
					0 + data.optInt(cfg_key.KEY_MOVEDSUM));
			Data.put(cfg_key.KEY_CMTSUM, 0 + data.optInt(cfg_key.KEY_CMTSUM));
			if (data.has(cfg_key.KEY_IMAGE)) {
				String imgurl = data.optString(cfg_key.KEY_IMAGE);
				if (!DataHelper.IsEmpty(imgurl)) {
					Data.put(cfg_key.KEY_IMAGE, imgurl);
				}
			}
			if (data.has(cfg_key.KEY_PID)) {
				Data.put(cfg_key.KEY_PID, data.optString(cfg_key.KEY_PID));
			}
			if (data.has(cfg_key.KEY_ROOT)) {
				Data.put(cfg_key.KEY_ROOT, data.optString(cfg_key.KEY_ROOT));
			}
			// Unlike GetData, no default is written when the only-text or private flags are
			// absent.
			if (data.has(cfg_key.KEY_ONLY_TXET)) {
				Data.put(cfg_key.KEY_ONLY_TXET,
						data.optBoolean(cfg_key.KEY_ONLY_TXET));
			}
			if(data.has(cfg_key.KEY_PRIVATE)){
				Data.put(cfg_key.KEY_PRIVATE, data.optBoolean(cfg_key.KEY_PRIVATE));
			}
			Data.put(cfg_key.KEY_IS_REPOST,false);
			
			if(data.has(cfg_key.KEY_IS_REPOST)){
				Data.put(cfg_key.KEY_IS_REPOST,data.optBoolean(cfg_key.KEY_IS_REPOST));
			}
//topic
			if(data.has(cfg_key.KEY_TOPIC_LST)){
				JSONArray topic_rows = data.optJSONArray(cfg_key.KEY_TOPIC_LST);
				if(topic_rows!=null&&topic_rows.length()>0){
					// Here the topic string is stored before the topics are registered.
					Data.put(cfg_key.KEY_TOPIC_LST,topic_rows.toString());
					try {
						for (int i = 0, size = topic_rows.length(); i < size; i++) {
							try {
								org.json.JSONObject jsontopic = topic_rows
										.getJSONObject(i);
								model.TopicPool.addTopic(
										jsontopic
												.optString(cfg_key.KEY_ID),
												jsontopic
														.optString(cfg_key.KEY_NAME));
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// The non-forced add is used for cached data.
			TwDetailPool.addTwDetailInfo(Data);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
				lg.e(lg.fromHere(), "jsonObject", ""
						+ data.toString());
				lg.e(lg.fromHere(), "", "GetData Error");
			}
			DealWithError();
		}
		return super.GetData(data);

	}

	/**
	 * True only when the key exists and its value is non-empty.
	 */
	public boolean hasPid() {
		return Contains(cfg_key.KEY_PID)
				&& !DataHelper.IsEmpty(GetValuefromKey(cfg_key.KEY_PID));
	}
	/**
	 * Parsing is done by TwListAckData. When its result is non-null, Data is replaced by that
	 * instance's metadata map. The pool gets a shallow clone, so the type entry added afterwards
	 * is not in the pooled copy. Errors are only logged and do not call DealWithError.
	 */
	public HashMap<String, Object> LucGetData(JSONObject data) {
		try {
			TwListAckData twList = new TwListAckData();
			if (twList.GetData(data) != null) {
				Data = twList.GetMetaData();
				TwDetailPool.forceAddTwDetailInfo((HashMap<String,Object>)Data.clone());
				if (data.has(cfg_key.LUC.type)) {
					Data.put(cfg_key.KEY_TYPE,
							data.optString(cfg_key.LUC.type));
				}
			}

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return super.GetData(data);
	}
}
