package profile;

import java.util.ArrayList;
import java.util.HashMap;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/**
 * Process-wide state of the private chat (IM) side: the listen-together relation, the users who
 * listen to or watch this user, what each chat partner last played, their online and device
 * records, cached chat scores and unread sums.
 */
public class IMProfile {

	private static String listenTargetId = "";
	private static String listenRootId = "";
	private static String lastOpenTargetId = "";
	private static String notificationTargetId = "";
	private static ConnectionStatus netWorkStatus = null;

	private static final ArrayList<String> listners = new ArrayList<String>();
	private static final ArrayList<String> watchers = new ArrayList<String>();
	private static final HashMap<String, String> targetRoots = new HashMap<String, String>();
	private static final HashMap<String, Object> targetPlayInfo = new HashMap<String, Object>();
	private static final HashMap<String, Object> targetPlayInfoShown = new HashMap<String, Object>();
	private static final HashMap<String, Long> onlineTargets = new HashMap<String, Long>();
	private static final HashMap<String, Long> pingTimes = new HashMap<String, Long>();
	private static final HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
	private static final HashMap<String, Float> cacheScores = new HashMap<String, Float>();
	private static final HashMap<String, Integer> unReadSums = new HashMap<String, Integer>();

	public static String GetListentargetId() {
		return listenTargetId;
	}

	public static void SetListentargetId(String targetId) {
		listenTargetId = targetId == null ? "" : targetId;
	}

	public static String GetListenRootId() {
		return listenRootId;
	}

	public static void SetListenRoot(String rootId) {
		listenRootId = rootId == null ? "" : rootId;
	}

	public static String GetLastOpenTargetId() {
		return lastOpenTargetId;
	}

	public static void SetLastOpenTargetId(String targetId) {
		lastOpenTargetId = targetId;
	}

	public static String getNotificationTargetId() {
		return notificationTargetId;
	}

	public static void setNotificationTargetId(String targetId) {
		notificationTargetId = targetId;
	}

	public static ConnectionStatus GetNetWorkStatus() {
		return netWorkStatus;
	}

	public static void UpdateStatuc(ConnectionStatus status) {
		netWorkStatus = status;
	}

	/** A copy, so callers may send messages (which can remove entries) while iterating. */
	public static synchronized ArrayList<String> GetListners() {
		return new ArrayList<String>(listners);
	}

	public static synchronized ArrayList<String> GetWatchers() {
		return new ArrayList<String>(watchers);
	}

	/** Each user is kept once. */
	public static synchronized void AddListner(String targetId) {
		if (!listners.contains(targetId))
			listners.add(targetId);
	}

	public static synchronized void AddWatcher(String targetId) {
		if (!watchers.contains(targetId))
			watchers.add(targetId);
	}

	public static synchronized void RemoveListner(String targetId) {
		listners.remove(targetId);
	}

	public static synchronized void RemoveWatcher(String targetId) {
		watchers.remove(targetId);
	}

	/** Root of the listen chain that the given user follows, or null when none is known. */
	public static synchronized String GetTargetRoot(String targetId) {
		return targetRoots.get(targetId);
	}

	public static synchronized void UpdateTargetRoot(String targetId, String rootId) {
		targetRoots.put(targetId, rootId);
	}

	public static synchronized Object GetTargetPlayInfo(String targetId) {
		return targetPlayInfo.get(targetId);
	}

	/** A null info forgets what the target played. */
	public static synchronized void UpdateTargetPlayInfo(String targetId, Object info) {
		if (info == null)
			targetPlayInfo.remove(targetId);
		else
			targetPlayInfo.put(targetId, info);
	}

	/** The play info last shown in the chat window for this target. */
	public static synchronized Object GetTargetPlayInfoLastShowStatu(String targetId) {
		return targetPlayInfoShown.get(targetId);
	}

	public static synchronized void UpdateTargetPlayInfoShowStatus(String targetId, Object info) {
		if (info == null)
			targetPlayInfoShown.remove(targetId);
		else
			targetPlayInfoShown.put(targetId, info);
	}

	/** uid to the time (seconds) of its last online status; a copy. */
	public static synchronized HashMap<String, Long> GetOnlineTargets() {
		return new HashMap<String, Long>(onlineTargets);
	}

	public static synchronized void UpdateLeastOnlineStatusTime(String uid, long time) {
		onlineTargets.put(uid, time);
	}

	/** 0 when no online status was ever recorded for the target. */
	public static synchronized long GetLeastOnlineStatusTime(String targetId) {
		Long time = onlineTargets.get(targetId);
		return time == null ? 0 : time;
	}

	public static synchronized void UpdateLeastPingTime(String targetId, long time) {
		pingTimes.put(targetId, time);
	}

	/** 0 when the target was never pinged. */
	public static synchronized long GetLeastPingTime(String targetId) {
		Long time = pingTimes.get(targetId);
		return time == null ? 0 : time;
	}

	public static synchronized void UpdateDeviceInfo(String uid, Object info) {
		deviceInfo.put(uid, info);
	}

	/** True once an online status from the Android client of the target was seen. */
	public static synchronized boolean isTargetUseAndroidDevice(String targetId) {
		return deviceInfo.containsKey(targetId);
	}

	public static synchronized void UpdateCacheChatRecord(String targetId, float score) {
		cacheScores.put(targetId, score);
	}

	/** The chat score last computed for the target, 0 when none was. */
	public static synchronized float GetCacheScore(String targetId) {
		Float score = cacheScores.get(targetId);
		return score == null ? 0 : score;
	}

	/** Sum of the unread private messages over all targets. */
	public static synchronized int getUnReadCount() {
		int sum = 0;
		for (Integer n : unReadSums.values())
			sum += n;
		return sum;
	}

	public static synchronized void AddUnReadSum(String targetId) {
		unReadSums.put(targetId, GetUnReadSum(targetId) + 1);
	}

	/** The unread private messages from one target, 0 when none. */
	public static synchronized int GetUnReadSum(String targetId) {
		Integer n = unReadSums.get(targetId);
		return n == null ? 0 : n;
	}

	public static synchronized void ReleaseUnReadSum(String targetId) {
		unReadSums.remove(targetId);
	}
}
