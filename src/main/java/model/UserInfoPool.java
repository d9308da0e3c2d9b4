/*
 * Caches UserInfo objects by id and keeps a second map from user name to id, which name lookups
 * fill lazily. Both maps are created on first use. addUserInfo, getUserInfo and the contains
 * checks synchronize on Cache_lock.
 */
package model;

import datatype.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import util.DataHelper;

public class UserInfoPool {
	static HashMap<String, UserInfo> UserInfoPool_;
	static HashMap<String, String> name_to_id;
	private static Object Cache_lock = new Object();

	private static Object getCachelock() {
		if (Cache_lock == null) {
			Cache_lock = new Object();
		}
		return Cache_lock;
	}

	public static void addUserInfo(UserInfo object) {
		synchronized (getCachelock()) {
			// A second UserInfo with the same id replaces the first.
			getUserInfoPool().put(object.getId(), object);
		}
	}

	public static UserInfo getUserInfo(String id) {
		UserInfo ret;
		synchronized (getCachelock()) {
			ret = getUserInfoPool().get(id);
		}
		return ret;
	}

	public static boolean isContainUser(String id) {
		boolean ret;
		synchronized (getCachelock()) {
			ret = 	getUserInfoPool().containsKey(id);
		}
		return ret;
	}

	public static boolean isContainUserByName(String name) {
		boolean _isContainUserByName = false;
		synchronized (getCachelock()) {
			// A name found before is answered from name_to_id without a scan.
			if (getTable().containsKey(name)) {
				return true;
			}
			// Otherwise every cached user is scanned, and the first with a non-empty equal name is
			// recorded in name_to_id so the next lookup skips the scan. Returning early inside the
			// synchronized block still releases the lock.
			Set<String> keySet = getUserInfoPool().keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String uname = getUserInfoPool().get(key).getName();
				if (!DataHelper.IsEmpty(uname) && uname.equals(name)) {
					_isContainUserByName = true;
					getTable().put(name, getUserInfoPool().get(key).getId());
					break;
				}
			}
		}
		return _isContainUserByName;
	}

	public static HashMap<String, UserInfo> getUserInfoPool() {
		if (UserInfoPool_ == null) {
			UserInfoPool_ = new HashMap<String, UserInfo>();
		}
		return UserInfoPool_;
	}

	public static HashMap<String, String> getTable() {
		if (name_to_id == null) {
			name_to_id = new HashMap<String, String>();
		}
		return name_to_id;
	}

	public static void clear() {
		// Clearing both maps keeps name_to_id from answering for users no longer cached.
		getUserInfoPool().clear();
		getTable().clear();
	}

}
