/*
 * Records ids of users the current user chose not to follow, as keys of a HashMap with empty
 * values. UnFollowUser adds an id, FollowUser removes it, and isUnFollow answers from the login
 * state and the map. All map access is under ActionPoolLock.getLock(), and exceptions are printed
 * rather than thrown.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

import profile.UserProfile;

public class UnFollowPool {
	// 用户点击过“不关注”后，设置在这个池子里...
	private static HashMap<String, String> UnFollowPool = new HashMap<String, String>();

	public static void InitLikePool() {
		try {
			synchronized (ActionPoolLock.getLock()) {
				UnFollowPool.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void FollowUser(String uid) {
		try {
			synchronized (ActionPoolLock.getLock()) {
				if (UnFollowPool == null) {
					UnFollowPool = new HashMap<String, String>();
				}
				if (UnFollowPool.containsKey(uid)) {
					UnFollowPool.remove(uid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void UnFollowUser(String uid) {
		try {
			synchronized (ActionPoolLock.getLock()) {
				if (UnFollowPool == null) {
					UnFollowPool = new HashMap<String, String>();
				}
				UnFollowPool.put(uid, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isUnFollow(String uid) {
		boolean isUnFollowed = false;
		try {
			if(!UserProfile.isLogin()){//未登录情况下，屏蔽关注
				isUnFollowed = true;
			}else{
				if(!uid.equals(UserProfile.getId())){//排除登录的用户...
					// Here uid is another user's id: a null pool is recreated and false is
					// returned, otherwise membership decides. A null uid has already thrown on
					// equals above, and the catch turns that into false.
					synchronized (ActionPoolLock.getLock()) {
						if (UnFollowPool == null) {
							UnFollowPool = new HashMap<String, String>();
						} else {
							isUnFollowed =  UnFollowPool.containsKey(uid);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUnFollowed;
	}
}
