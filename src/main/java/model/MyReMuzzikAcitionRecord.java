/*
 * Maps message ids to an associated id string, guarded by ActionRecordLock like
 * MyDeleteReMuzzikAcitionRecord. ReMuzzikTw records an id, optionally with its associated id, and
 * DeleteReMuzzikTw removes it. getReMuzzikId and isTwReMuzzik read it, and InitDeletePool clears
 * the whole map. Exceptions inside each call are printed, not rethrown.
 */
package model;

import java.util.HashMap;

import locks.ActionRecordLock;

public class MyReMuzzikAcitionRecord {

	private static HashMap<String, String> ReMuzzikTwPool = new HashMap<String, String>();

	public static void InitDeletePool() {
		try {
			synchronized (ActionRecordLock.getLock()) {

				ReMuzzikTwPool.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Records the id with an empty associated id. The nested overload takes the same lock again,
	 * which Java monitors allow because they are reentrant.
	 */
	public static void ReMuzzikTw(String msgid) {
		synchronized (ActionRecordLock.getLock()) {
			MyReMuzzikAcitionRecord.ReMuzzikTw(msgid, "");
		}
	}
	
	public static void ReMuzzikTw(String msgid, String reMuzzikId) {
		try {
			synchronized (ActionRecordLock.getLock()) {

				if (ReMuzzikTwPool == null) {
					ReMuzzikTwPool = new HashMap<String, String>();
				}

				ReMuzzikTwPool.put(msgid, reMuzzikId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void DeleteReMuzzikTw(String msgid) {
		try {
			synchronized (ActionRecordLock.getLock()) {

				if (ReMuzzikTwPool == null) {
					ReMuzzikTwPool = new HashMap<String, String>();
				}

				if (ReMuzzikTwPool.containsKey(msgid)) {
					ReMuzzikTwPool.remove(msgid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getReMuzzikId(String msgid) {
		String reMuzzikId = "";

		try {
			synchronized (ActionRecordLock.getLock()) {
				if (ReMuzzikTwPool == null) {
					ReMuzzikTwPool = new HashMap<String, String>();
				}

				// Gives null for an id never recorded and the empty string for one recorded by the
				// one-argument ReMuzzikTw, so callers must handle both.
				reMuzzikId = ReMuzzikTwPool.get(msgid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reMuzzikId;
	}
	
	public static boolean isTwReMuzzik(String msgid) {
		boolean isTwDeleted = false;

		try {
			synchronized (ActionRecordLock.getLock()) {
				if (ReMuzzikTwPool == null) {
					ReMuzzikTwPool = new HashMap<String, String>();
				}

				isTwDeleted = ReMuzzikTwPool.containsKey(msgid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTwDeleted;
	}
	
}
