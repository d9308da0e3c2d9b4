/*
 * Runs a delayed background pass that keeps a saved queue of recommendation notifications (muzzik,
 * topic, music, web page) and shows at most one of them per pass. run waits 60 seconds and loads
 * the queue from config. It then merges fresh items from LocalNotiftyHelper through
 * UpdateNotifyData, which drops items that are incomplete, already shown or already queued. The
 * head goes to Notify and the rest is saved. Each check method posts a Message to
 * BackgroundService and records the shown item's key in config, where isNotRead and later passes
 * compare against it.
 */
package com.jallemex.Muzzik.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import config.cfg_Operate.OperateType;
import config.cfg_key;

import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.LocalNotiftyHelper;

public class RecommandMuzzikNotifier {
	/**
	 * Context used for every config read and write, and passed to CacheHelper.
	 */
	Context mContext;

	public RecommandMuzzikNotifier(Context context) {
		mContext = context;
	}

	/**
	 * Does nothing if BackgroundService.message_queue is null. Otherwise the work is posted with a
	 * 60 * 1000 ms = 60 second delay and then moved onto a new Thread, so the config and JSON work
	 * runs off the queue's thread. Each call schedules one pass.
	 */
	public void run() {
		if (BackgroundService.message_queue != null) {
			BackgroundService.message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					new Thread() {
						public void run() {
							try {
								JSONArray arr = null;
								JSONObject NeedNotifyData = null;
								String jsString = ConfigHelper.ReadConfig(
										mContext,
										cfg_key.kEY_LOCAL_NOTIFIES);
								// An empty stored value starts a new queue; otherwise the list
								// saved under KEY_NOTIFY_LST is resumed.
								if (!DataHelper.IsEmpty(jsString)) {
									NeedNotifyData = new JSONObject(jsString);
									arr = NeedNotifyData
											.optJSONArray(cfg_key.KEY_NOTIFY_LST);
								} else {
									NeedNotifyData = new JSONObject();
									arr = new JSONArray();
								}

								if (lg.isDebug()) {
									lg.i(lg.fromHere(),
											lg._FUNC_(),
											"old." + NeedNotifyData.toString());
								}

								// 展开之前所保存的， 读取最新的通知信息，更新到notifylst
								UpdateNotifyData(arr,
										LocalNotiftyHelper
												.GetNewMuzzikNotification());
								// 读取最新的专题信息，更新到notifylst
								UpdateNotifyData(arr,
										LocalNotiftyHelper
												.GetNewTopicNotification());

								// Sources are merged in a fixed order (muzzik, topic, music, web
								// page), and each accepted item is appended, so items queued
								// earlier are shown first.
								UpdateNotifyData(arr,
										LocalNotiftyHelper
												.GetNewMusicNotification());

								UpdateNotifyData(arr,
										LocalNotiftyHelper
												.GetNewWebPageNotification());

								// 弹出一条通知
								if (arr.length() > 0) {
									// Only the head is shown per pass, and the others wait for
									// later passes. Example: a queue of three gives one
									// notification now and saves two.
									JSONObject top = arr.optJSONObject(0);
									if (top != null) {
										Notify(top);
									}
								}

								// The head is dropped even when Notify declines it (for example,
								// because it was already shown), so a stale head cannot block the
								// queue.
								NeedNotifyData.put(cfg_key.KEY_NOTIFY_LST,
										RemoveArrayFirst(arr));

								if (lg.isDebug()) {
									lg.i(lg.fromHere(),
											lg._FUNC_(),
											"" + NeedNotifyData.toString());
								}
								// 保存通知信息到本地
								ConfigHelper.WriteConfig(mContext, cfg_key.kEY_LOCAL_NOTIFIES, NeedNotifyData.toString());

							} catch (Exception e) {
								// Any failure ends the pass before WriteConfig, so the previously
								// saved queue stays as it was.
								e.printStackTrace();
							}
						}
					}.start();
				}
			}, 60 * 1000);
		}
	}

	/**
	 * Builds a new array from indices 1 to len-1, keeping only JSONObject entries; the input array
	 * is not changed. An array of 0 or 1 items gives an empty array.
	 */
	public JSONArray RemoveArrayFirst(JSONArray arr) {
		JSONArray ret = new JSONArray();
		try {
			int len = arr.length();
			for (int i = 1; i < len; i++) {
				JSONObject item = arr.optJSONObject(i);
				if (item != null) {
					// Both branches append at the end; put(ret.length(), item) has the same effect
					// as put(item).
					if (ret.length()==0) {
						ret.put(item);
					}else {
						ret.put(ret.length(),item);
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Checks the keys each type needs: muzzik needs KEY_ID; topic needs KEY_TOPICID; music needs
	 * KEY_ID, KEY_NAME, KEY_ARTIST and KEY_KEY; web page needs KEY_URL. Types outside these four
	 * pass. These are the same keys the check methods test, so an item that passes here is not
	 * skipped by them for a missing key.
	 */
	public boolean isParamFull(JSONObject newData) {
		boolean isParamFull = true;
		try {
			String type = newData.getString(cfg_key.KEY_TYPE);
			if (cfg_key.kEY_LAST_RECOMMAND_MUZZIK.equals(type)) {
				if (!newData.has(cfg_key.KEY_ID)) {
					isParamFull = false;
				}
			} else if (cfg_key.kEY_LAST_RECOMMAND_TOPIC.equals(type)) {
				if (!newData.has(cfg_key.KEY_TOPICID)) {
					isParamFull = false;
				}
			} else if (cfg_key.kEY_LAST_RECOMMAND_MUSIC.equals(type)) {
				if (!newData.has(cfg_key.KEY_ID)
						|| !newData.has(cfg_key.KEY_NAME)
						|| !newData.has(cfg_key.KEY_ARTIST)
						|| !newData.has(cfg_key.KEY_KEY)) {
					isParamFull = false;
				}
			} else if (cfg_key.kEY_LAST_RECOMMAND_URL.equals(type)) {
				if (!newData.has(cfg_key.KEY_URL)) {
					isParamFull = false;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return isParamFull;
	}

	/**
	 * Compares the item's key with the last value the check methods recorded for its type: KEY_ID
	 * for muzzik, KEY_TOPICID for topic, KEY_KEY for music and KEY_URL for web page. Returns false
	 * only on an exact match with a non-empty stored value. A lookup error leaves the result true.
	 */
	public boolean isNotRead(JSONObject newData) {
		boolean isNotRead = true;
		try {
			String jsString = null;
			String type = newData.getString(cfg_key.KEY_TYPE);
			if (cfg_key.kEY_LAST_RECOMMAND_MUZZIK.equals(type)) {
				jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUZZIK);
				if (!DataHelper.IsEmpty(jsString)
						&& jsString.equals(newData.get(cfg_key.KEY_ID))) {
					isNotRead = false;
				}
			}
			if (cfg_key.kEY_LAST_RECOMMAND_TOPIC.equals(type)) {
				jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_TOPIC);
				if (!DataHelper.IsEmpty(jsString)
						&& jsString.equals(newData
								.get(cfg_key.KEY_TOPICID))) {
					isNotRead = false;
				}
			}

			if (cfg_key.kEY_LAST_RECOMMAND_MUSIC.equals(type)) {
				jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUSIC);
				if (!DataHelper.IsEmpty(jsString)
						&& jsString.equals(newData.get(cfg_key.KEY_KEY))) {
					isNotRead = false;
				}
			}

			if (cfg_key.kEY_LAST_RECOMMAND_URL.equals(type)) {
				jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_URL);
				if (!DataHelper.IsEmpty(jsString)
						&& jsString.equals(newData.get(cfg_key.KEY_URL))) {
					isNotRead = false;
				}
			}

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return isNotRead;
	}

	/**
	 * Appends newData to arr only when it is non-null, complete, not yet shown and not already
	 * queued; arr is changed in place. Example: a music item whose KEY_ID equals that of a queued
	 * music item is dropped, but a topic with the same id string is kept because the type differs.
	 */
	public void UpdateNotifyData(JSONArray arr, JSONObject newData) {
		if (newData == null) {
			return;
		}
		try {
			String type = newData.getString(cfg_key.KEY_TYPE);
			int len = arr.length();
			boolean valid = true;
			JSONObject obj = null;
			valid = isParamFull(newData);
			if (!valid) {
				return;
			}
			valid = isNotRead(newData);
			if (!valid) {
				return;
			}
			if (len == 0) {
				if (valid) {
					arr.put(newData);
				}
			} else {
				// skip entries already queued with the same type and key
				for (int i = 0; i < len; i++) {
					// Errors are caught per entry, so one malformed queued item does not stop the
					// scan; that entry then counts as no match.
					try {
						obj = arr.getJSONObject(i);
						String itemtype = obj.getString(cfg_key.KEY_TYPE);
						// Duplicates are judged only within the same type. Music uses KEY_ID here,
						// while isNotRead uses KEY_KEY.
						if (itemtype.equals(type)) {
							if (cfg_key.kEY_LAST_RECOMMAND_MUZZIK.equals(type)) {
								if (newData.get(cfg_key.KEY_ID).equals(
										obj.getString(cfg_key.KEY_ID))) {
									valid = false;
								}
							}
							if (cfg_key.kEY_LAST_RECOMMAND_TOPIC.equals(type)) {
								if (newData.get(cfg_key.KEY_TOPICID).equals(
										obj.getString(cfg_key.KEY_TOPICID))) {
									valid = false;
								}
							}
							if (cfg_key.kEY_LAST_RECOMMAND_MUSIC.equals(type)) {
								if (newData.get(cfg_key.KEY_ID).equals(
										obj.getString(cfg_key.KEY_ID))) {
									valid = false;
								}
							}
							if (cfg_key.kEY_LAST_RECOMMAND_URL.equals(type)) {
								if (newData.get(cfg_key.KEY_URL).equals(
										obj.getString(cfg_key.KEY_URL))) {
									valid = false;
								}
							}
						}

					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(),
							"valid " + valid + " " + newData.toString());
				}

				if (valid) {
					// Appending at the end keeps the queue first-in, first-out.
					arr.put(arr.length(), newData);
				}
			}
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(),
						"arr.size " + arr.length());
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on KEY_TYPE to the matching check method. Null items, items without a type and
	 * items of an unknown type are ignored, and the check methods' return values are not used
	 * here.
	 */
	public void Notify(JSONObject newNotify) {
		try {
			if (newNotify != null) {
				if (newNotify.has(cfg_key.KEY_TYPE)) {
					String type = newNotify.getString(cfg_key.KEY_TYPE);
					if (cfg_key.kEY_LAST_RECOMMAND_MUZZIK.equals(type)) {
						checkNewMuzzikNotification(newNotify);
					} else if (cfg_key.kEY_LAST_RECOMMAND_TOPIC.equals(type)) {
						checkNewTopicNotification(newNotify);
					} else if (cfg_key.kEY_LAST_RECOMMAND_MUSIC.equals(type)) {
						checkNewMusicNotification(newNotify);
					} else if (cfg_key.kEY_LAST_RECOMMAND_URL.equals(type)) {
						checkNewWebPageNotification(newNotify);
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a muzzik recommendation unless its KEY_ID equals the last recorded one. Returns true
	 * only when a message was posted and the id recorded.
	 */
	public boolean checkNewMuzzikNotification(JSONObject jsonObject) {
		boolean hasNewMuzzikNotification = false;
		try {
			if (jsonObject.has(cfg_key.KEY_ID)) {
				String msgid = jsonObject.optString(cfg_key.KEY_ID);

				String jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUZZIK);
				if (!DataHelper.IsEmpty(jsString) && jsString.equals(msgid)) {
					return hasNewMuzzikNotification;
				}

				// Built-in default text, replaced by the item's around and content values when
				// these are non-empty.
				String around = "快来看看小马妹推荐的Muzzik";
				String content = "快来看看小马妹推荐的Muzzik";

				if (jsonObject.has("around")) {
					String t = jsonObject.optString("around");
					if (!DataHelper.IsEmpty(t)) {
						around = t;
					}
				}
				if (jsonObject.has("content")) {
					String t = jsonObject.optString("content");
					if (!DataHelper.IsEmpty(t)) {
						content = t;
					}
				}

				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = OperateType.SHOW_RECOMMAND_MUZZIK_NOTIFICATION;

				bundle.putString("around", around);
				bundle.putString("content", content);

				bundle.putString(cfg_key.KEY_MSGID, msgid);
				msg.obj = bundle;
				// The Bundle travels in msg.obj, and the what code names the kind of notification
				// for BackgroundService.
				BackgroundService.PostMessage(msg);
				CacheHelper.checkTwCache(this.mContext, msgid);

				// Recorded after posting, so later checks and isNotRead skip this id.
				ConfigHelper.WriteConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUZZIK, msgid);
				hasNewMuzzikNotification = true;
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return hasNewMuzzikNotification;
	}

	/**
	 * Same flow as the muzzik check, but all four keys are needed, and the KEY_KEY value (hash) is
	 * what gets compared and recorded. The bundle carries the fields under KEY_MUSICNAME,
	 * KEY_MUSICARTIST and KEY_MUSICHASH.
	 */
	public boolean checkNewMusicNotification(JSONObject jsonObject) {
		boolean hasNewMusicNotification = false;
		try {

			if (jsonObject.has(cfg_key.KEY_NAME)
					&& jsonObject.has(cfg_key.KEY_ARTIST)
					&& jsonObject.has(cfg_key.KEY_KEY)
					&& jsonObject.has(cfg_key.KEY_ID)) {
				String musicid = jsonObject.optString(cfg_key.KEY_ID);
				String name = jsonObject.optString(cfg_key.KEY_NAME);
				String artist = jsonObject.optString(cfg_key.KEY_ARTIST);
				String hash = jsonObject.optString(cfg_key.KEY_KEY);

				String jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUSIC);
				if (!DataHelper.IsEmpty(jsString) && jsString.equals(hash)) {
					return hasNewMusicNotification;
				}

				String around = "快来听听小马妹推荐的音乐";
				String content = "快来听听小马妹推荐的音乐";

				if (jsonObject.has("around")) {
					String t = jsonObject.optString("around");
					if (!DataHelper.IsEmpty(t)) {
						around = t;
					}
				}
				if (jsonObject.has("content")) {
					String t = jsonObject.optString("content");
					if (!DataHelper.IsEmpty(t)) {
						content = t;
					}
				}

				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = OperateType.SHOW_RECOMMAND_MUSIC_NOTIFICATION;

				bundle.putString("around", around);
				bundle.putString("content", content);

				bundle.putString(cfg_key.KEY_ID, musicid);
				bundle.putString(cfg_key.KEY_MUSICNAME, name);
				bundle.putString(cfg_key.KEY_MUSICARTIST, artist);
				bundle.putString(cfg_key.KEY_MUSICHASH, hash);
				msg.obj = bundle;
				BackgroundService.PostMessage(msg);

				ConfigHelper.WriteConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_MUSIC, hash);

				hasNewMusicNotification = true;
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return hasNewMusicNotification;
	}

	/**
	 * Topic variant: compares and records KEY_TOPICID, and passes it on in the bundle.
	 */
	public boolean checkNewTopicNotification(JSONObject jsonObject) {
		boolean hasNewTopicNotification = false;
		try {
			if (jsonObject.has(cfg_key.KEY_TOPICID)) {
				String topicId = jsonObject.optString(cfg_key.KEY_TOPICID);

				String jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_TOPIC);
				if (!DataHelper.IsEmpty(jsString) && jsString.equals(topicId)) {
					return hasNewTopicNotification;
				}
				String around = "快来参与小马妹推荐的话题";
				String content = "快来参与小马妹推荐的话题";

				if (jsonObject.has("around")) {
					String t = jsonObject.optString("around");
					if (!DataHelper.IsEmpty(t)) {
						around = t;
					}
				}
				if (jsonObject.has("content")) {
					String t = jsonObject.optString("content");
					if (!DataHelper.IsEmpty(t)) {
						content = t;
					}
				}

				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = OperateType.SHOW_RECOMMAND_TOPIC_NOTIFICATION;

				bundle.putString("around", around);
				bundle.putString("content", content);

				bundle.putString(cfg_key.KEY_TOPICID, topicId);
				msg.obj = bundle;
				BackgroundService.PostMessage(msg);

				ConfigHelper.WriteConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_TOPIC, topicId);

				hasNewTopicNotification = true;
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return hasNewTopicNotification;
	}

	/**
	 * Web page variant: compares and records KEY_URL. around, title and message default to empty
	 * strings, and only content has built-in text; each is replaced by a non-empty item value.
	 */
	public boolean checkNewWebPageNotification(JSONObject jsonObject) {
		boolean hasNewWebPageNotification = false;
		try {
			if (jsonObject.has(cfg_key.KEY_URL)) {
				String url = jsonObject.optString(cfg_key.KEY_URL);

				String jsString = ConfigHelper.ReadConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_URL);
				if (!DataHelper.IsEmpty(jsString) && url.equals(jsString)) {
					return hasNewWebPageNotification;
				}
				String around = "";
				String content = "小马妹推荐你看一看";
				String title = "";
				String message = "";
				if (jsonObject.has("around")) {
					String t = jsonObject.optString("around");
					if (!DataHelper.IsEmpty(t)) {
						around = t;
					}
				}
				if (jsonObject.has("content")) {
					String t = jsonObject.optString("content");
					if (!DataHelper.IsEmpty(t)) {
						content = t;
					}
				}
				if (jsonObject.has("title")) {
					String t = jsonObject.optString("title");
					if (!DataHelper.IsEmpty(t)) {
						title = t;
					}
				}
				if (jsonObject.has("message")) {
					String t = jsonObject.optString("message");
					if (!DataHelper.IsEmpty(t)) {
						message = t;
					}
				}

				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = OperateType.SHOW_RECOMMAND_URL_NOTIFICATION;

				bundle.putString("around", around);
				bundle.putString("content", content);

				bundle.putString(cfg_key.KEY_TITLE, title);
				bundle.putString(cfg_key.KEY_MSG, message);
				// The URL goes out under KEY_WEBSITE_URL, not KEY_URL.
				bundle.putString(cfg_key.KEY_WEBSITE_URL, url);
				msg.obj = bundle;
				BackgroundService.PostMessage(msg);

				ConfigHelper.WriteConfig(mContext,
						cfg_key.kEY_LAST_RECOMMAND_URL, url);
				hasNewWebPageNotification = true;
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return hasNewWebPageNotification;
	}

}
