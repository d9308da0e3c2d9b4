/*
 * Keeps a set of message ids, stored as map keys with empty-string values, that DeleteReMuzzikTw
 * adds, cancelDeleteReMuzzikTw removes, isDeleteTwReMuzzik tests and InitDeletePool clears. Every
 * operation runs under ActionRecordLock, the lock MyReMuzzikAcitionRecord also uses, and prints
 * rather than throws any exception.
 */
package model;

import java.util.HashMap;

import locks.ActionRecordLock;

public class MyDeleteReMuzzikAcitionRecord {
	private static HashMap<String, String> DeleteReMuzzikTwPool = new HashMap<String, String>();

	public static void InitDeletePool() {
		try {
			synchronized (ActionRecordLock.getLock()) {

				DeleteReMuzzikTwPool.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void DeleteReMuzzikTw(String msgid) {
		try {
			synchronized (ActionRecordLock.getLock()) {

				if (DeleteReMuzzikTwPool == null) {
					DeleteReMuzzikTwPool = new HashMap<String, String>();
				}

				// Adding an id twice keeps a single entry; a null id is a valid HashMap key.
				DeleteReMuzzikTwPool.put(msgid, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelDeleteReMuzzikTw(String msgid) {
		try {
			synchronized (ActionRecordLock.getLock()) {

				if (DeleteReMuzzikTwPool == null) {
					DeleteReMuzzikTwPool = new HashMap<String, String>();
				}

				if (DeleteReMuzzikTwPool.containsKey(msgid)) {
					DeleteReMuzzikTwPool.remove(msgid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDeleteTwReMuzzik(String msgid) {
		boolean isTwDeleted = false;

		try {
			synchronized (ActionRecordLock.getLock()) {
				if (DeleteReMuzzikTwPool == null) {
					DeleteReMuzzikTwPool = new HashMap<String, String>();
				}

				// False for an id never added or since cancelled.
				isTwDeleted = DeleteReMuzzikTwPool.containsKey(msgid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTwDeleted;
	}


}
