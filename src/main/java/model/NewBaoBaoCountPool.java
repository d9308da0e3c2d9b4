/*
 * Holds a per-message count keyed by message id, guarded by ActionPoolLock. UpdateBaoBaoCount
 * overwrites the count, GetBaoBaoCount reads it, and InitDeletePool clears the pool; Init only
 * logs in debug mode.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

import util.DataHelper;
import util.data.lg;

public class NewBaoBaoCountPool {
	private static HashMap<String, Integer> NewBaoBaoPool = new HashMap<String, Integer>();

	public static void Init() {

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "BaoBaoPool", "Init");
		}
	}

	public static void InitDeletePool() {
		try {
			synchronized (ActionPoolLock.getLock()) {

				NewBaoBaoPool.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static int GetBaoBaoCount(String msgid) {
		int count = 0;
		try {
			synchronized (ActionPoolLock.getLock()) {

				if (NewBaoBaoPool == null) {
					NewBaoBaoPool = new HashMap<String, Integer>();
				}
				// Ids rejected by DataHelper.IsEmpty are never looked up; they, unknown ids and
				// any call whose body throws all read as 0.
				if(DataHelper.IsEmpty(msgid) == false) {
					if (NewBaoBaoPool.containsKey(msgid)) {
						count = NewBaoBaoPool.get(msgid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public static void UpdateBaoBaoCount(String msgid, int count) {

		try {
			synchronized (ActionPoolLock.getLock()) {

				if (NewBaoBaoPool == null) {
					NewBaoBaoPool = new HashMap<String, Integer>();
				}

				// Ids rejected by DataHelper.IsEmpty are silently ignored; a later update for the
				// same id replaces the earlier count.
				if (DataHelper.IsEmpty(msgid) == false) {
					NewBaoBaoPool.put(msgid, count);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
}
