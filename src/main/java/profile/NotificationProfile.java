package profile;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import config.cfg_cache;
import config.cfg_key;

/**
 * Unread notification counts and the last notification received. The count of each kind is kept
 * in the cfg_cache.cacheUnreadCount store, so it survives a restart; the overall unread message
 * count and the last notification live for the process.
 */
public class NotificationProfile {

	private static int unReadMessageCount = 0;
	private static JSONObject lastNotification = null;
	private static int downloadProgress = 0;
	private static String newAppFilePath = "";

	private static SharedPreferences counts(Context context) {
		return context.getSharedPreferences(cfg_cache.cacheUnreadCount, Context.MODE_PRIVATE);
	}

	private static int getCount(Context context, String kind) {
		return counts(context).getInt(kind, 0);
	}

	/** A count never goes below 0. */
	private static synchronized void updateCount(Context context, String kind, int delta) {
		counts(context).edit().putInt(kind, Math.max(0, getCount(context, kind) + delta)).commit();
	}

	private static void clearCount(Context context, String kind) {
		counts(context).edit().remove(kind).commit();
	}

	public static void UnReadFollowCountUpdate(Context context, int delta) {
		updateCount(context, cfg_key.ACTION_FOLLOW, delta);
	}

	public static int GetUnReadFollowCount(Context context) {
		return getCount(context, cfg_key.ACTION_FOLLOW);
	}

	public static void ClearUnReadFollowCount(Context context) {
		clearCount(context, cfg_key.ACTION_FOLLOW);
	}

	/** from names the caller, for the log only. */
	public static void UnReadCommentCountUpdate(Context context, int delta, String from) {
		updateCount(context, cfg_key.ACTION_COMMENT, delta);
	}

	public static int GetUnReadCommentCount(Context context, String from) {
		return getCount(context, cfg_key.ACTION_COMMENT);
	}

	public static void ClearUnReadCommentCount(Context context) {
		clearCount(context, cfg_key.ACTION_COMMENT);
	}

	public static void UnReadLikeCountUpdate(Context context, int delta) {
		updateCount(context, cfg_key.ACTION_MOVED, delta);
	}

	public static int GetUnReadLikeCount(Context context) {
		return getCount(context, cfg_key.ACTION_MOVED);
	}

	public static void ClearUnReadLikeCount(Context context) {
		clearCount(context, cfg_key.ACTION_MOVED);
	}

	public static void UnReadReMuzzikCountUpdate(Context context, int delta) {
		updateCount(context, cfg_key.ACTION_REMUZZIK, delta);
	}

	public static int GetUnReadReMuzzikCount(Context context) {
		return getCount(context, cfg_key.ACTION_REMUZZIK);
	}

	public static void ClearUnReadReMuzzikCount(Context context) {
		clearCount(context, cfg_key.ACTION_REMUZZIK);
	}

	public static void UnReadAtCountUpdate(Context context, int delta) {
		updateCount(context, cfg_key.ACTION_AT, delta);
	}

	public static int GetUnReadAtCount(Context context) {
		return getCount(context, cfg_key.ACTION_AT);
	}

	public static void ClearUnReadAtCount(Context context) {
		clearCount(context, cfg_key.ACTION_AT);
	}

	public static void UnReadParticipateTopicCountUpdate(Context context, int delta) {
		updateCount(context, cfg_key.ACTION_USER_PARTICIPATE_TOPIC, delta);
	}

	public static int GetUnReadParticipateTopicCount(Context context) {
		return getCount(context, cfg_key.ACTION_USER_PARTICIPATE_TOPIC);
	}

	public static void ClearUnReadParticipateTopicCount(Context context) {
		clearCount(context, cfg_key.ACTION_USER_PARTICIPATE_TOPIC);
	}

	/** Forgets the unread private messages kept for one chat partner. */
	public static void ClearTargetUnReadRecordCount(Context context, String targetId) {
		clearCount(context, cfg_cache.TablePrivateChatRecord + ":" + targetId);
	}

	public static synchronized void UnReadMessageCountUpdate(int delta) {
		unReadMessageCount = Math.max(0, unReadMessageCount + delta);
	}

	public static synchronized int GetUnReadMessageCount() {
		return unReadMessageCount;
	}

	public static synchronized void ClearUnReadMessageCount() {
		unReadMessageCount = 0;
	}

	/** Keeps a copy of the notification, marked unread. */
	public static synchronized void updateLastNotification(JSONObject notification) {
		try {
			lastNotification = new JSONObject(notification.toString());
			lastNotification.put(cfg_key.KEY_ISREAD, false);
		} catch (Exception e) {
			lastNotification = null;
		}
	}

	public static synchronized JSONObject getLastNotification() {
		return lastNotification;
	}

	public static synchronized void markLastNotificationRead() {
		try {
			if (lastNotification != null)
				lastNotification.put(cfg_key.KEY_ISREAD, true);
		} catch (Exception e) {
		}
	}

	/** Marks the last notification read only when it is of the given type. */
	public static synchronized void markLastNotificationRead(String type) {
		if (lastNotification != null && type != null && type.equals(lastNotification.optString(cfg_key.KEY_TYPE)))
			markLastNotificationRead();
	}

	/**
	 * Marks the last notification read when it is a private message from targetId; type is the
	 * IM conversation type.
	 */
	public static synchronized void markPrivateChatRead(Object type, String targetId) {
		if (lastNotification != null && targetId != null && targetId.equals(lastNotification.optString(cfg_key.IM.SENDER_ID)))
			markLastNotificationRead();
	}

	public static void SetDownloadProgress(int progress) {
		downloadProgress = progress;
	}

	public static int GetDownloadProgress() {
		return downloadProgress;
	}

	public static void SetNewAppFilePath(String filePath) {
		newAppFilePath = filePath;
	}

	public static String GetNewAppFilePath() {
		return newAppFilePath;
	}
}
