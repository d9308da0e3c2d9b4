/*
 * Converts post records into the inherited Data key/value map, from three kinds of source: server
 * JSON, JSON restored from a cache, and upload or reply tasks held by PutTask. The JSON builders
 * pick one of two field layouts with cfgVersion.isLucVersion(), parse an optional bracketed title
 * out of the message, and normalise time, colour, counters and flags. They also register side
 * data: topics in TopicPool, repost records, and the finished map in TwDetailPool. Each builder
 * catches its own exceptions, so a failure part-way leaves Data partly filled and the method still
 * returns.
 */
package com.jallemex.Muzzik.ackdata;

import static config.cfg_key.*;

import config.cfgVersion;

import java.util.Date;
import java.util.HashMap;

import model.MyReMuzzikAcitionRecord;
import model.OtherReMuzzikAcitionRecord;
import model.PutTask;
import model.PutTaskItem;
import model.TopicPool;
import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;

/**
 * Every builder writes into the inherited Data map, and none of the methods shown clears it first.
 * A key set by an earlier call on the same instance therefore survives unless a later call
 * overwrites it, which is why several paths first store an explicit default such as false or an
 * empty string.
 */
public class TwListAckData extends AckData {

	// 针对单曲的特殊模式
	public HashMap<String, Object> GetDataForSonglist(JSONObject songlist) {

		// The Luc layout is handled entirely by LucGetDataForSonglist; the rest of this method
		// reads the older layout.
		if (cfgVersion.isLucVersion()) {
			return LucGetDataForSonglist(songlist);
		} else {
			try {
				// The time is read and converted before GetData runs, because GetData stores its
				// own KEY_TIME. The songlist-formatted value is then written over it afterwards,
				// so that write must stay after the GetData call.
				String time = songlist.optString(KEY_TIME);
				if (!DataHelper.IsEmpty(time)) {
					// TODO 这个地方应该重复了
					time = DataHelper.getTimeFromTimeStampForSonglist(time);
				}
	
				GetData(songlist);
	
				Data.put(KEY_TIME, time);
	
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
	
			// This line runs even when the try block failed, because the exception is swallowed
			// above, so callers get a result whether or not Data was filled completely.
			return super.GetData(songlist);
		}
	}

	// 针对单曲的特殊模式
	public HashMap<String, Object> LucGetDataForSonglist(JSONObject singleMusic) {

		try {

			// The time is converted with the songlist formatter here but only stored at the very
			// end, after all other fields.
			String time = singleMusic.optString(KEY_TIME);
			if (!DataHelper.IsEmpty(time)) {
				// TODO 这个地方应该重复了
				time = DataHelper.getTimeFromTimeStampForSonglist(time);
			}

			// getString throws when _id is missing, which skips every later field. The three music
			// fields fall back to LUC.empty_string instead.
			Data.put(KEY_MUSICID, singleMusic.getString(LUC._id));
			Data.put(KEY_MUSICHASH, singleMusic.optString(LUC.key, LUC.empty_string));
			Data.put(KEY_MUSICARTIST, singleMusic.optString(LUC.artist, LUC.empty_string));
			Data.put(KEY_MUSICNAME, singleMusic.optString(LUC.name, LUC.empty_string));

			// Post metadata lives in the nested feed object. Its _id is taken first and then
			// replaced by rootId when present, so a repost resolves to the id of the post it
			// reposts.
			JSONObject meta = singleMusic.getJSONObject(LUC.feed);
			Data.put(KEY_MSGID, meta.getString(LUC._id));
			// Both the rootId check and the read use the feed object.
			if (meta.has(LUC.rootId)) {
				Data.put(KEY_MSGID, meta.getString(LUC.rootId));
			}

			// The author is recorded first, so that the uid it leaves in Data can be read just
			// below.
			LucAckUser(meta.getJSONObject(LUC.user), false);

			if (meta.has(LUC.rootUser)) {
				// The uid is captured before the second LucAckUser call, which writes the root
				// user's fields over the author's. The repost record and KEY_REMUZZIKER therefore
				// name the user who reposted, while the author fields end up describing the
				// original poster.
				String reMuzziker = (String) Data.get(KEY_UID);

				LucAckUser(meta.getJSONObject(LUC.rootUser), false);
				OtherReMuzzikAcitionRecord.ReMuzzikTw((String) Data.get(KEY_MSGID), UserInfoPool.getUserInfo(reMuzziker).getName());

				Data.put(KEY_REMUZZIKER, UserInfoPool.getUserInfo(reMuzziker).getName());
			}

			Data.put(KEY_MUSICCOLOR, meta.getInt(LUC.color));

			String msg = meta.getString(LUC.message);
			int left = msg.indexOf("[");
			int right = msg.indexOf("]");
			// A title is split off only when the message starts with '[' and the first ']' sits at
			// index 15 or lower, which allows at most 14 title characters. For example, "[Rock]hi"
			// gives right=5, title "Rock" and message "hi". "Rock]hi" gives left=-1, so the
			// message is left unchanged.
			if (left == 0 && right > left && right <= 15) {
				Data.put(KEY_TITLE, msg.subSequence(1, right));
				msg = msg.substring(right + 1, msg.length());
			}
			Data.put(KEY_MSG, msg);

			// Absent flags become false and absent counters become 0, so every key is always
			// present after a successful pass.
			Data.put(KEY_PRIVATE, meta.optBoolean(LUC.isPrivate, false));
			Data.put(KEY_IS_REPOST, meta.optBoolean(LUC.isReposted, false));
			Data.put(KEY_ISMOVED, meta.optBoolean(LUC.isLiked, false));
			Data.put(KEY_CMTSUM, meta.optInt(LUC.commentedCount, 0));
			Data.put(KEY_MOVEDSUM, meta.optInt(LUC.likedCount, 0));
			Data.put(KEY_SHARE_SUM, meta.optInt(LUC.sharedCount, 0));
			Data.put(KEY_RE_MUZZIK_SUM, meta.optInt(LUC.repostedCount, 0));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
			Data.put(KEY_TYPE, 1);

			// optJSONArray yields null when the feed has no images array, and that null is passed
			// on to LucAckImages as it is.
			LucAckImages(meta.optJSONArray(LUC.images));

			Data.put(KEY_TIME, time);

			// 放到缓存里面
			TwDetailPool.addTwDetailInfo(Data);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// The map is handed to super.GetData even after a caught exception, with whatever fields
		// were set before the failure.
		return super.GetData(singleMusic);
	}

	@Override
	public HashMap<String, Object> GetData(JSONObject in) {
		
		if (cfgVersion.isLucVersion()) {
			return LUC_GetData(in);
		} else {
			try {
	
				// optString returns "" for a missing message, so both indexOf calls give -1, no
				// title is split off, and an empty message is stored.
				String msg = in.optString(KEY_MSG);
				int left = msg.indexOf("[");
				int right = msg.indexOf("]");
				if (left == 0 && right > left && right <= 15) {
					Data.put(KEY_TITLE, msg.subSequence(1, right));
					msg = msg.substring(right + 1, msg.length());
				}
				Data.put(KEY_MSG, msg);
	
				String msgid = in.optString(KEY_ID);
				Data.put(KEY_MSGID, msgid);
	
				// The server may send the time as a String, Integer or Double. KEY_TIME is preset
				// to "", so a null value, an unknown type or a failed conversion leaves an empty
				// string rather than a value from an earlier call.
				Object time = in.opt(KEY_TIME);
				Data.put(KEY_TIME, "");
				if (time != null) {
					if (time instanceof String) {
						if (!DataHelper.IsEmpty((String) time)) {
							String timestring = DataHelper.getTimeFromTimeStamp((String) time);
							Data.put(KEY_TIME, timestring);
						}
					} else if (time instanceof Integer) {
						try {
							Date date = new Date();
							// Date.getTimezoneOffset returns minutes, positive west of UTC, so
							// multiplying by 60 converts it to seconds and shifts the stamp into
							// local time. Under UTC+8 the offset is -480, so 28800 seconds are
							// added.
							Integer mili = ((Integer) time) - date.getTimezoneOffset() * 60;
							String timestring = DataHelper.getTimeFromTimeStampForNotification(mili);
							Data.put(KEY_TIME, timestring);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					} else if (time instanceof Double) {
						try {
							Date date = new Date();
							// intValue truncates the fraction, so 1400000000.9 becomes 1400000000
							// before the same timezone shift is applied as in the Integer branch.
							Integer mili = ((Double) time).intValue() - date.getTimezoneOffset() * 60;
							String timestring = DataHelper.getTimeFromTimeStampForNotification(mili);
							Data.put(KEY_TIME, timestring);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					} else {
						if (lg.isDebug()) {
							lg.e(lg.fromHere(), "time", "UnKnown Type:" + time.getClass() + GetValuefromKey(KEY_TIME) + " " + in.opt(KEY_TIME));
						}
					}
				}
	
				// False is written first, so a record without this flag never inherits true from
				// an earlier call.
				Data.put(KEY_ISMOVED, false);
				if (in.has(KEY_ISMOVED)) {
					Data.put(KEY_ISMOVED, in.optBoolean(KEY_ISMOVED));
				}
	
				// getJSONObject throws when the music object is missing. The whole record then
				// drops to the outer catch and DealWithError.
				JSONObject music = in.getJSONObject(KEY_MUSIC);
				AckMusic(music);
	
				if (in.has(KEY_COLOR)) {
					Data.put(KEY_MUSICCOLOR, in.optInt(KEY_COLOR));
				} else {
					// Without a server colour, the current timestamp modulo 3 picks 0, 1 or 2 for
					// a non-negative stamp; a stamp of 1000 gives 1.
					Data.put(KEY_MUSICCOLOR, (int) (DataHelper.CgetCurrentTimeStamp() % 3l));
				}
	
				if (in.has(KEY_USER)) {
					// The user object is parsed in its own try, so a malformed user does not stop
					// the remaining fields from being read.
					try {
						JSONObject user = in.getJSONObject(KEY_USER);
						AckUser(user, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				if (in.has(KEY_REMUZZIKER)) {
					try {
						JSONObject reMuzziker = in.getJSONObject(KEY_REMUZZIKER);
						// AckReMuzziker receives the message id that was stored from KEY_ID above,
						// so that store must stay before this call.
						AckReMuzziker((String) Data.get(KEY_MSGID), reMuzziker);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
	
				Data.put(KEY_PRIVATE, false);
				if (in.has(KEY_PRIVATE)) {
					Data.put(KEY_PRIVATE, in.optBoolean(KEY_PRIVATE));
				}
	
				Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
				Data.put(KEY_TYPE, 1);
	
				// The type becomes 3 only when the image path is non-empty. Otherwise it stays 1,
				// even if the key exists.
				if (in.has(KEY_IMAGE)) {
					String path = in.optString(KEY_IMAGE);
					if (!DataHelper.IsEmpty(path)) {
						Data.put(KEY_IMAGE, path);
						Data.put(KEY_TYPE, 3);
					}
				}
	
				if (in.has(KEY_ONLY_TXET)) {
					Data.put(KEY_ONLY_TXET, in.optBoolean(KEY_ONLY_TXET));
				}
	
				if (in.has(KEY_ROOT)) {
					Data.put(KEY_ROOT, in.optString(KEY_ROOT));
				}
	
				if (in.has(KEY_PID)) {
					Data.put(KEY_PID, "" + in.optString(KEY_PID));
				}
	
				// An explicit title field replaces any title already parsed from the message
				// brackets.
				if (in.has(KEY_TITLE)) {
					Data.put(KEY_TITLE, "" + in.optString(KEY_TITLE));
				}
	
				if (in.has(KEY_TOPIC_LST)) {
					// Each topic is registered in its own try, so one malformed element is skipped
					// without losing the others. The whole array is stored as a string only after
					// the loop completes.
					JSONArray topics = in.optJSONArray(KEY_TOPIC_LST);
					if (topics != null && topics.length() > 0) {
						try {
							int len = topics.length();
							for (int i = 0; i < len; i++) {
								try {
									JSONObject topic = topics.getJSONObject(i);
									TopicPool.addTopic(topic.optString(KEY_ID), topic.optString(KEY_NAME));
								} catch (Exception e) {
									if (lg.isDebug()) {
										e.printStackTrace();
										lg.i(lg.fromHere(), "jsonArray", "" + topics);
									}
								}
							}
							Data.put(KEY_TOPIC_LST, topics.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
	
				Data.put(KEY_IS_REPOST, false);
				// The repost record is written whenever the key exists, including when its value
				// is false.
				if (in.has(KEY_IS_REPOST)) {
					Data.put(KEY_IS_REPOST, in.optBoolean(KEY_IS_REPOST));
					MyReMuzzikAcitionRecord.ReMuzzikTw(in.optString(KEY_ID), in.optString(KEY_REMUZZIK_ID));
				}
	
				// optInt returns 0 for missing counters.
				Data.put(KEY_MOVEDSUM, 0 + in.optInt(KEY_MOVEDSUM));
				Data.put(KEY_CMTSUM, 0 + in.optInt(KEY_CMTSUM));
				Data.put(KEY_RE_MUZZIK_SUM, 0 + in.optInt(KEY_RE_MUZZIK_SUM));
				Data.put(KEY_SHARE_SUM, 0 + in.optInt(KEY_SHARE_SUM));
	
				// 存储点赞的情况
				TwDetailPool.forceAddTwDetailInfo(Data);
			} catch (Exception e) {
	
				// After DealWithError the method still returns super.GetData with the partly
				// filled map.
				DealWithError();
				e.printStackTrace();
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "error", "GetDataError");
				}
			}
			return super.GetData(in);
		}
	}

	/**
	 * This method parses the same fields as GetData(JSONObject), with these differences: it passes
	 * true to AckUser, skips the reposter, repost record and explicit title handling, and presets
	 * no default for KEY_PRIVATE. It also registers the result with addTwDetailInfo rather than
	 * forceAddTwDetailInfo.
	 */
	public HashMap<String, Object> GetDataFromCache(JSONObject in) {
		
		if (cfgVersion.isLucVersion()) {
			return LUC_GetData(in);
		} else {
			
			try {
	
				String msg = in.optString(KEY_MSG);
				int left = msg.indexOf("[");
				int right = msg.indexOf("]");
				if (left == 0 && right > left && right <= 15) {
					Data.put(KEY_TITLE, msg.subSequence(1, right));
					msg = msg.substring(right + 1, msg.length());
				}
				Data.put(KEY_MSG, msg);
	
				String msgid = in.optString(KEY_ID);
				Data.put(KEY_MSGID, msgid);
	
				Object time = in.opt(KEY_TIME);
				Data.put(KEY_TIME, "");
				if (time != null) {
					if (time instanceof String) {
						if (!DataHelper.IsEmpty((String) time)) {
							String timestring = DataHelper.getTimeFromTimeStamp((String) time);
							Data.put(KEY_TIME, timestring);
						}
					} else if (time instanceof Integer) {
						try {
							Date date = new Date();
							Integer mili = ((Integer) time) - date.getTimezoneOffset() * 60;
							String timestring = DataHelper.getTimeFromTimeStampForNotification(mili);
							Data.put(KEY_TIME, timestring);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					} else if (time instanceof Double) {
						try {
							Date date = new Date();
							Integer mili = ((Double) time).intValue() - date.getTimezoneOffset() * 60;
							String timestring = DataHelper.getTimeFromTimeStampForNotification(mili);
							Data.put(KEY_TIME, timestring);
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					} else {
						if (lg.isDebug()) {
							lg.e(lg.fromHere(), "time", "UnKnown Type:" + time.getClass() + GetValuefromKey(KEY_TIME) + " " + in.opt(KEY_TIME));
						}
					}
				}
	
				// optBoolean already yields false when the flag is absent, so no separate default
				// step is needed here.
				Data.put(KEY_ISMOVED, in.optBoolean(KEY_ISMOVED));
	
				JSONObject music = in.getJSONObject(KEY_MUSIC);
				AckMusic(music);
	
				if (in.has(KEY_COLOR)) {
					Data.put(KEY_MUSICCOLOR, in.optInt(KEY_COLOR));
				} else {
					Data.put(KEY_MUSICCOLOR, (int) (DataHelper.CgetCurrentTimeStamp() % 3l));
				}
	
				if (in.has(KEY_USER)) {
					try {
						JSONObject user = in.getJSONObject(KEY_USER);
						AckUser(user, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				// With no preset default, an absent private flag leaves whatever KEY_PRIVATE value
				// Data already held.
				if (in.has(KEY_PRIVATE)) {
					Data.put(KEY_PRIVATE, in.optBoolean(KEY_PRIVATE));
				}
	
				Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
				Data.put(KEY_TYPE, 1);
	
				if (in.has(KEY_IMAGE)) {
					String path = in.optString(KEY_IMAGE);
					if (!DataHelper.IsEmpty(path)) {
						Data.put(KEY_IMAGE, path);
						Data.put(KEY_TYPE, 3);
					}
				}
	
				if (in.has(KEY_ONLY_TXET)) {
					Data.put(KEY_ONLY_TXET, in.optBoolean(KEY_ONLY_TXET));
				}
	
				if (in.has(KEY_ROOT)) {
					Data.put(KEY_ROOT, in.optString(KEY_ROOT));
				}
	
				if (in.has(KEY_PID)) {
					Data.put(KEY_PID, "" + in.optString(KEY_PID));
				}
	
				Data.put(KEY_MOVEDSUM, 0 + in.optInt(KEY_MOVEDSUM));
				Data.put(KEY_CMTSUM, 0 + in.optInt(KEY_CMTSUM));
				Data.put(KEY_RE_MUZZIK_SUM, 0 + in.optInt(KEY_RE_MUZZIK_SUM));
				Data.put(KEY_SHARE_SUM, 0 + in.optInt(KEY_SHARE_SUM));
	
				if (in.has(KEY_TOPIC_LST)) {
					JSONArray topics = in.optJSONArray(KEY_TOPIC_LST);
					if (topics != null && topics.length() > 0) {
						try {
							// Unlike GetData, the topic string is stored before the loop, so it is
							// kept even if registering a topic fails.
							Data.put(KEY_TOPIC_LST, topics.toString());
							int len = topics.length();
							for (int i = 0; i < len; i++) {
								try {
									JSONObject topic = topics.getJSONObject(i);
									TopicPool.addTopic(topic.optString(KEY_ID), topic.optString(KEY_NAME));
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
	
				// 存储点赞的情况
				TwDetailPool.addTwDetailInfo(Data);
	
			} catch (Exception e) {
	
				// Exceptions from required fields, such as the music object, end up here, and
				// super.GetData is still returned.
				DealWithError();
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "error", "GetDataError");
					e.printStackTrace();
				}
			}
			return super.GetData(in);
		}
	}

	/**
	 * Builds a reply entry from a finished PutTask. The server response supplies the id and
	 * optional flags, and the task params supply the text and music fields.
	 */
	public HashMap<String, Object> GetDataForReplyFadeData(int taskid) {
		try {
			PutTaskItem task = PutTask.getTask(taskid);

			// Replies always get colour 1 instead of a server or clock-derived colour.
			Data.put(KEY_MUSICCOLOR, 1);
			Data.put(KEY_UID, UserProfile.getId());
			// Missing response fields fall back to defaults: only-text true, private false, and
			// time LUC.justNow.
			if (task.response.has(KEY_ONLY_TXET)) {
				Data.put(KEY_ONLY_TXET, task.response.getBoolean(KEY_ONLY_TXET));
			} else {
				Data.put(KEY_ONLY_TXET, true);
			}
			if (task.response.has(KEY_PRIVATE)) {
				Data.put(KEY_PRIVATE, task.response.getBoolean(KEY_PRIVATE));
			} else {
				Data.put(KEY_PRIVATE, false);
			}
			if (task.response.has(KEY_TIME)) {
				Data.put(KEY_TIME, DataHelper.getTimeFromTimeStamp(task.response.getString(KEY_TIME)));
			} else {
				Data.put(KEY_TIME, LUC.justNow);
			}
			// getString throws when the response has no id, and the map built so far is then
			// returned after DealWithError.
			Data.put(KEY_MSGID, task.response.getString(KEY_ID));
			Data.put(KEY_MSG, (String) task.params.get(KEY_MSG));
			// Both parent and root are set to the replied-to post id taken from the params.
			Data.put(KEY_PID, (String) task.params.get(KEY_MSGID));
			Data.put(KEY_ROOT, (String) task.params.get(KEY_MSGID));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
			Data.put(KEY_TYPE, 2);

			if (task.params.containsKey(KEY_FILEPATH)) {
				Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
			}

			Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
			Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
			Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));

			// This overwrites the SERVER marker set a few lines earlier, so the entry ends up as
			// CACHE and isServerData reports false.
			Data.put(KEY_DATATYPE, KEY_DATATYPE_CACHE);
			// Progress is set to 100 here, whereas the upload builders below start at 0.
			Data.put(KEY_PROGRESS, 100);

			Data.put(KEY_IS_REPOST, false);
			Data.put(KEY_ISMOVED, false);
			Data.put(KEY_MOVEDSUM, 0);
			Data.put(KEY_CMTSUM, 0);
			Data.put(KEY_RE_MUZZIK_SUM, 0);
			Data.put(KEY_SHARE_SUM, 0);

			if (task.params.containsKey(KEY_FILEPATH)) {
				Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
			}

			// The type moves from 2 to 4 only for a non-empty image path.
			if (task.params.containsKey(KEY_IMAGE)) {
				String path = (String) task.params.get(KEY_IMAGE);
				if (!DataHelper.IsEmpty(path)) {
					Data.put(KEY_IMAGE, path);
					Data.put(KEY_TYPE, 4);
				}
			}
		} catch (Exception e) {
			DealWithError();
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// Data is returned directly, not passed through super.GetData or GetMetaData.
		return Data;
	}

	/**
	 * Builds a local timeline entry from an upload task's params alone, before any server response
	 * exists.
	 */
	public HashMap<String, Object> GetDataForTwListlUploadFadeData(int taskId) {
		try {
			PutTaskItem task = PutTask.getTask(taskId);

			Data.put(KEY_MUSICCOLOR, (int) (DataHelper.CgetCurrentTimeStamp() % 3l));
			Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
			Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
			Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
			Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
			// The duration must be an Integer. Any other type throws ClassCastException, which
			// leaves every later field unset.
			Data.put(KEY_MUSICDURATION, (Integer) task.params.get(KEY_MUSICDURATION));

			Data.put(KEY_UID, UserProfile.getId());
			Data.put(KEY_ONLY_TXET, false);
			Data.put(KEY_TIME, UserProfile.isChinese() ? "刚刚" : "Now");
			// The id is the current millisecond clock as text, so two entries built within the
			// same millisecond share an id.
			Data.put(KEY_MSGID, "" + System.currentTimeMillis()); // 很重要
																	// 占位
			Data.put(KEY_MSG, (String) task.params.get(KEY_MSG));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_CACHE);
			// Progress starts at 0 for a fresh upload.
			Data.put(KEY_PROGRESS, 0);

			Data.put(KEY_IS_REPOST, false);
			Data.put(KEY_ISMOVED, false);
			Data.put(KEY_MOVEDSUM, 0);
			Data.put(KEY_CMTSUM, 0);
			Data.put(KEY_RE_MUZZIK_SUM, 0);
			Data.put(KEY_SHARE_SUM, 0);
			if (task.params.containsKey(KEY_PRIVATE)) {
				Data.put(KEY_PRIVATE, (Boolean) task.params.get(KEY_PRIVATE));
			} else {
				Data.put(KEY_PRIVATE, false);
			}
			Data.put(KEY_TYPE, 2);

			if (task.params.containsKey(KEY_IMAGE)) {
				String path = (String) task.params.get(KEY_IMAGE);
				if (!DataHelper.IsEmpty(path)) {
					Data.put(KEY_IMAGE, path);
					Data.put(KEY_TYPE, 4);
				}
			}

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "info ", " " + Data.toString());
			}

		} catch (Exception e) {
			// This catch does not call DealWithError, unlike the reply and detail builders.
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "error", "GetDataError");
				e.printStackTrace();
			}
		}

		return Data;
	}

	public HashMap<String, Object> GetDataForDetailUploadFadeData(int taskId) {

		try {
			PutTaskItem task = PutTask.getTask(taskId);
			// The colour is the millisecond clock modulo 3, giving 0, 1 or 2.
			Data.put(KEY_MUSICCOLOR, (int) (System.currentTimeMillis() % 3));
			Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
			Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
			Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
			Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
			Data.put(KEY_MUSICDURATION, (Integer) task.params.get(KEY_MUSICDURATION));
			Data.put(KEY_UID, UserProfile.getId());
			Data.put(KEY_ONLY_TXET, false);
			Data.put(KEY_TIME, UserProfile.isChinese() ? "刚刚" : "Now");
			Data.put(KEY_MSGID, "" + System.currentTimeMillis()); // 很重要
																	// 占位
			Data.put(KEY_MSG, (String) task.params.get(KEY_MSG));
			// Parent and root both take the target post id from params KEY_MSGID, so this entry is
			// attached to that post.
			Data.put(KEY_PID, (String) task.params.get(KEY_MSGID));
			Data.put(KEY_ROOT, (String) task.params.get(KEY_MSGID));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_CACHE);
			Data.put(KEY_PROGRESS, 0);

			Data.put(KEY_IS_REPOST, false);
			Data.put(KEY_ISMOVED, false);
			Data.put(KEY_MOVEDSUM, 0);
			Data.put(KEY_CMTSUM, 0);
			Data.put(KEY_RE_MUZZIK_SUM, 0);
			Data.put(KEY_SHARE_SUM, 0);
			if (task.params.containsKey(KEY_PRIVATE)) {
				Data.put(KEY_PRIVATE, (Boolean) task.params.get(KEY_PRIVATE));
			} else {
				Data.put(KEY_PRIVATE, false);
			}
			Data.put(KEY_TYPE, 2);

			if (task.params.containsKey(KEY_IMAGE)) {
				String path = (String) task.params.get(KEY_IMAGE);
				if (!DataHelper.IsEmpty(path)) {
					Data.put(KEY_IMAGE, path);
					Data.put(KEY_TYPE, 4);
				}
			}

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), "info ", " " + Data.toString());
			}
		} catch (Exception e) {
			DealWithError();
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "error", "GetDataError");
				e.printStackTrace();
			}
		}
		return Data;
	}

	/**
	 * Builds a reply shown in a detail view from a finished task. Text comes from the params, ids
	 * and flags from the response, and music fields from the cached entry of the replied-to post.
	 */
	public HashMap<String, Object> GetDataForDetailFadeData(int taskId) {
		try {
			JSONObject orgin = PutTask.getTask(taskId).response;
			PutTaskItem task = PutTask.getTask(taskId);

			String time = orgin.optString(KEY_TIME);
			if (!DataHelper.IsEmpty(time)) {
				time = DataHelper.getTimeFromTimeStamp(time);
			}

			Data.put(KEY_TIME, time);
			Data.put(KEY_UID, UserProfile.getId());
			// The message is stored raw, without the bracketed-title parsing used elsewhere.
			Data.put(KEY_MSG, PutTask.getTask(taskId).params.get(KEY_MSG));
			Data.put(KEY_MSGID, orgin.optString(KEY_ID));
			Data.put(KEY_REPLY, orgin.optString(KEY_REPLY));
			Data.put(KEY_ONLY_TXET, orgin.optBoolean(KEY_ONLY_TXET));
			Data.put(KEY_PRIVATE, orgin.optBoolean(KEY_PRIVATE));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);

			if (orgin.has(KEY_COLOR)) {
				Data.put(KEY_MUSICCOLOR, orgin.optInt(KEY_COLOR));
			} else {
				// This fallback stores a long, while the branch above stores an int.
				Data.put(KEY_MUSICCOLOR, (System.currentTimeMillis() % 3));
			}

			Data.put(KEY_TYPE, 1);

			if (task.params.containsKey(KEY_IMAGE)) {
				String path = (String) task.params.get(KEY_IMAGE);
				if (!DataHelper.IsEmpty(path)) {
					Data.put(KEY_IMAGE, path);
					Data.put(KEY_TYPE, 3);
				}
			}

			// The time variable is reused to hold the replied-to id. The music fields are copied
			// from that post's TwDetailPool entry, which is looked up four times, so the post must
			// be cached before this runs.
			time = orgin.optString(KEY_REPLY);
			Data.put(KEY_MUSICHASH, TwDetailPool.getTwDetailInfo(time).get(KEY_MUSICHASH));
			Data.put(KEY_MUSICARTIST, TwDetailPool.getTwDetailInfo(time).get(KEY_MUSICARTIST));
			Data.put(KEY_MUSICNAME, TwDetailPool.getTwDetailInfo(time).get(KEY_MUSICNAME));
			Data.put(KEY_MUSICDURATION, TwDetailPool.getTwDetailInfo(time).get(KEY_MUSICDURATION));

			// optInt yields 0 for counters that are missing from the response.
			Data.put(KEY_MOVEDSUM, 0 + orgin.optInt(KEY_MOVEDSUM));
			Data.put(KEY_CMTSUM, 0 + orgin.optInt(KEY_CMTSUM));
			Data.put(KEY_RE_MUZZIK_SUM, 0 + orgin.optInt(KEY_RE_MUZZIK_SUM));
			Data.put(KEY_SHARE_SUM, 0 + orgin.optInt(KEY_SHARE_SUM));

		} catch (Exception e) {

			DealWithError();
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "error", "GetDataError");
				e.printStackTrace();
			}
		}
		return Data;
	}

	/**
	 * Builds the user's own post once its upload task has a server response.
	 */
	public HashMap<String, Object> GetData(int taskid) {
		
		if (cfgVersion.isLucVersion()) {
			return LucGetData(taskid);
		} else {
			try {
	
				PutTaskItem task = PutTask.getTask(taskid);
	
				// getInt, getString and getBoolean throw on a missing colour, time, id or private
				// flag. Any of these skips the rest and calls DealWithError, yet GetMetaData is
				// still returned.
				Data.put(KEY_MUSICCOLOR, task.response.getInt(KEY_COLOR));
				Data.put(KEY_UID, UserProfile.getId());
				if (task.response.has(KEY_ONLY_TXET)) {
					Data.put(KEY_ONLY_TXET, task.response.getBoolean(KEY_ONLY_TXET));
				}
				Data.put(KEY_TIME, DataHelper.getTimeFromTimeStamp(task.response.getString(KEY_TIME)));
				Data.put(KEY_MSGID, task.response.getString(KEY_ID));
				Data.put(KEY_PRIVATE, task.response.getBoolean(KEY_PRIVATE));
	
				// The message must be a String in the params. A null message throws at indexOf and
				// is caught below.
				String msg = (String) task.params.get(KEY_MSG);
				int left = msg.indexOf("[");
				int right = msg.indexOf("]");
				if (left == 0 && right > left && right <= 15) {
					Data.put(KEY_TITLE, msg.subSequence(1, right));
					msg = msg.substring(right + 1, msg.length());
				}
	
				Data.put(KEY_MSG, msg);
	
				Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
	
				if (task.params.containsKey(KEY_FILEPATH)) {
					Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
				}
	
				// Read with optBoolean, so a response without KEY_ONLY_TXET falls to the branch
				// that also copies the duration.
				if (task.response.optBoolean(KEY_ONLY_TXET) == true) {
					Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
					Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
					Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
				} else {
					Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
					Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
					Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
					Data.put(KEY_MUSICDURATION, task.params.get(KEY_MUSICDURATION));
	
					if (task.params.containsKey(KEY_FILEPATH)) {
						Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
					}
				}
	
				// Own posts use type 2, which becomes 4 when a non-empty image path exists.
				Data.put(KEY_TYPE, 2);
	
				if (task.params.containsKey(KEY_IMAGE)) {
					String path = (String) task.params.get(KEY_IMAGE);
					if (!DataHelper.IsEmpty(path)) {
						Data.put(KEY_IMAGE, path);
						Data.put(KEY_TYPE, 4);
					}
				}
	
				Data.put(KEY_ISMOVED, false);
				Data.put(KEY_IS_REPOST, false);
				Data.put(KEY_MOVEDSUM, 0);
				Data.put(KEY_CMTSUM, 0);
				Data.put(KEY_RE_MUZZIK_SUM, 0);
				Data.put(KEY_SHARE_SUM, 0);
	
				// The finished entry is stored in TwDetailPool so that later lookups by id, such
				// as GetDataForDetailFadeData, can find its music fields.
				TwDetailPool.addTwDetailInfo(Data);
	
			} catch (Exception e) {
				DealWithError();
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), "error", "GetDataError");
					e.printStackTrace();
				}
			}
			// This method returns GetMetaData rather than super.GetData.
			return GetMetaData();
		}
	}

	/**
	 * Luc variant of GetData(int). Its id comes from LUC._id, the time from LUC.createAt, and the
	 * message from params under LUC.message.
	 */
	public HashMap<String, Object> LucGetData(int taskid) {
		try {

			PutTaskItem task = PutTask.getTask(taskid);

			Data.put(KEY_MUSICCOLOR, task.response.getInt(KEY_COLOR));
			Data.put(KEY_UID, UserProfile.getId());
			if (task.response.has(KEY_ONLY_TXET)) {
				Data.put(KEY_ONLY_TXET, task.response.getBoolean(KEY_ONLY_TXET));
			}

			Data.put(KEY_TIME,"");
			Object time = task.response.opt(LUC.createAt);
			// Only a non-empty String time is converted. Any other type leaves "".
			if(time!=null && time instanceof String && !DataHelper.IsEmpty((String)time)){
				Data.put(KEY_TIME, DataHelper.getTimeFromTimeStamp((String)time));
			}
			Data.put(KEY_MSGID, task.response.getString(LUC._id));
			Data.put(KEY_PRIVATE, task.response.optBoolean(LUC.isPrivate));

			String msg = (String) task.params.get(LUC.message);
			int left = msg.indexOf("[");
			int right = msg.indexOf("]");
			if (left == 0 && right > left && right <= 15) {
				Data.put(KEY_TITLE, msg.subSequence(1, right));
				msg = msg.substring(right + 1, msg.length());
			}

			Data.put(KEY_MSG, msg);

			Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);

			if (task.params.containsKey(KEY_FILEPATH)) {
				Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
			}

			// has() is checked first, so a response without the flag takes the else branch, which
			// also copies the duration.
			if (task.response.has(KEY_ONLY_TXET) && task.response.getBoolean(KEY_ONLY_TXET) == true) {
				Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
				Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
				Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
			} else {
				Data.put(KEY_MUSICARTIST, (String) task.params.get(KEY_MUSICARTIST));
				Data.put(KEY_MUSICNAME, (String) task.params.get(KEY_MUSICNAME));
				Data.put(KEY_MUSICHASH, (String) task.params.get(KEY_MUSICHASH));
				Data.put(KEY_MUSICDURATION, task.params.get(KEY_MUSICDURATION));

				if (task.params.containsKey(KEY_FILEPATH)) {
					Data.put(KEY_FILEPATH, (String) task.params.get(KEY_FILEPATH));
				}
			}

			Data.put(KEY_TYPE, 2);

			if (task.params.containsKey(LUC.images)) {
				try {

					// The cast requires a JSONArray. Type 4 is set only after LucAckImages
					// returns, so a failure here keeps type 2 and the rest continues.
					LucAckImages((JSONArray) task.params.get(LUC.images));
					Data.put(KEY_TYPE, 4);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			Data.put(KEY_ISMOVED, false);
			Data.put(KEY_IS_REPOST, false);
			Data.put(KEY_MOVEDSUM, 0);
			Data.put(KEY_CMTSUM, 0);
			Data.put(KEY_RE_MUZZIK_SUM, 0);
			Data.put(KEY_SHARE_SUM, 0);

			TwDetailPool.addTwDetailInfo(Data);

		} catch (Exception e) {
			// Failures are only printed in debug builds; DealWithError is not called on this path.
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return GetMetaData();
	}

	/**
	 * Returns true only when the KEY_DATATYPE marker equals KEY_DATATYPE_SERVER. Entries from the
	 * upload builders and the reply builder carry CACHE and give false.
	 */
	public boolean isServerData() {
		if (Contains(KEY_DATATYPE) && (GetValuefromKey(KEY_DATATYPE).equals(KEY_DATATYPE_SERVER))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pairs the current message id with the raw JSON text, so the record can be rebuilt later with
	 * GetDataFromCache.
	 */
	public HashMap<String, Object> getMuzzikCacheData(String jsonString) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put(KEY_MSGID, GetValuefromKey(KEY_MSGID));
		ret.put(KEY_JSONSTR, jsonString);
		return ret;
	}

	/**
	 * Returns only the id and the already formatted time string of the current entry.
	 */
	public HashMap<String, Object> getTwlistCacheData() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put(KEY_MSGID, GetValuefromKey(KEY_MSGID));
		ret.put(KEY_TIME, GetValuefromKey(KEY_TIME));
		return ret;
	}

	/**
	 * Writes any key directly into Data, with no conversion or check.
	 */
	public void addData(String key, Object object) {
		Data.put(key, object);
	}

	/**
	 * Parses the Luc layout of a timeline item. Reposts resolve to their root id and root user,
	 * while comments keep their own id and their commenter as the author.
	 */
	public HashMap<String, Object> LUC_GetData(JSONObject muzzik) {
		
		try {
			Data.put(KEY_MSGID, muzzik.getString(LUC._id));
			// The rootId replaces the id unless the item's type is LUC.comment, so a comment stays
			// addressable by its own _id.
			if (muzzik.has(LUC.rootId) && !(muzzik.has(LUC.type) && LUC.comment.equals(muzzik.optString(LUC.type)))) {
				Data.put(KEY_MSGID, muzzik.getString(LUC.rootId));
			}

			LucAckUser(muzzik.getJSONObject(LUC.user), false);

			if (muzzik.has(LUC.rootUser)) {

				// The uid left by the first LucAckUser call is read here. The repost record and
				// reposter name are written before the root user replaces the author fields.
				String reMuzziker = (String) Data.get(KEY_UID);
				
				OtherReMuzzikAcitionRecord.ReMuzzikTw((String) Data.get(KEY_MSGID), UserInfoPool.getUserInfo(reMuzziker).getName());
				
				Data.put(KEY_REMUZZIKER, UserInfoPool.getUserInfo(reMuzziker).getName());
				
				LucAckUser(muzzik.getJSONObject(LUC.rootUser), false);

				// 评论时仍以评论者为准
				if (muzzik.has(LUC.type) && muzzik.getString(LUC.type).equals(LUC.comment)) {
					LucAckUser(muzzik.getJSONObject(LUC.user), false);
				}
			}

			// getJSONObject throws when the music object is missing, which aborts the record into
			// the catch below.
			LucAckMusic(muzzik.getJSONObject(LUC.music));

			Data.put(KEY_MUSICCOLOR, muzzik.getInt(LUC.color));

			String msg = muzzik.getString(LUC.message);
			int left = msg.indexOf("[");
			int right = msg.indexOf("]");
			if (left == 0 && right > left && right <= 15) {
				Data.put(KEY_TITLE, msg.subSequence(1, right));
				msg = msg.substring(right + 1, msg.length());
			}
			Data.put(KEY_MSG, msg);

			Data.put(KEY_PRIVATE, muzzik.optBoolean(LUC.isPrivate, false));
			Data.put(KEY_IS_REPOST, muzzik.optBoolean(LUC.isReposted, false));
			Data.put(KEY_ISMOVED, muzzik.optBoolean(LUC.isLiked, false));
			Data.put(KEY_CMTSUM, muzzik.optInt(LUC.commentedCount, 0));
			Data.put(KEY_MOVEDSUM, muzzik.optInt(LUC.likedCount, 0));
			Data.put(KEY_SHARE_SUM, muzzik.optInt(LUC.sharedCount, 0));
			Data.put(KEY_RE_MUZZIK_SUM, muzzik.optInt(LUC.repostedCount, 0));
			Data.put(KEY_DATATYPE, KEY_DATATYPE_SERVER);
			Data.put(KEY_TYPE, 1);

			LucAckImages(muzzik.optJSONArray(LUC.images));

			Object time = muzzik.opt(LUC.createAt);
			Data.put(KEY_TIME, "");
			// Only a non-empty String creation time is formatted. Otherwise KEY_TIME stays "".
			if (time != null && time instanceof String && !DataHelper.IsEmpty((String) time)) {
				String timestring = DataHelper.getTimeFromTimeStamp((String) time);
				Data.put(KEY_TIME, timestring);
			}

			// 放到topic 里面
			if (muzzik.has(LUC.atTopics)) {

				// Each topic is registered separately, so a bad element is skipped. The array text
				// is stored after the loop.
				JSONArray topics = muzzik.optJSONArray(LUC.atTopics);
				if (topics != null && topics.length() > 0) {
					try {
						int len = topics.length();
						for (int i = 0; i < len; i++) {
							try {
								JSONObject topic = topics.getJSONObject(i);
								TopicPool.addTopic(topic.optString(KEY_ID), topic.optString(KEY_NAME));
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
									lg.i(lg.fromHere(), "jsonArray", "" + topics);
								}
							}
						}
						Data.put(KEY_TOPIC_LST, topics.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// An explicit title field replaces any title parsed from the message brackets.
			if (muzzik.has(KEY_TITLE)) {
				Data.put(KEY_TITLE, "" + muzzik.optString(KEY_TITLE));
			}
			// 存储点赞的情况
			TwDetailPool.forceAddTwDetailInfo(Data);

		} catch (Exception e) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "get.data.error data:" + e.getMessage());
			}
			// DealWithError runs after the debug log, and super.GetData is still returned with the
			// partial map.
			DealWithError();
		}
		return super.GetData(muzzik);
	}
}
