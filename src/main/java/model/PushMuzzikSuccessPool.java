/*
 * Tracks message ids whose push just succeeded, using a HashMap as a set with empty-string values.
 * Add, query and delete all synchronize on PushSuccessPoolLock.getLock(). A record stays until
 * deletePushSuccessRecord removes it, because nothing here expires entries. Exceptions are printed
 * and swallowed, so a failing query returns false.
 */
package model;

import java.util.HashMap;

import locks.PushSuccessPoolLock;

public class PushMuzzikSuccessPool {
	 // 存储刚推送成功的推
	private static HashMap<String, String> PushMuzzikSuccessPool = new HashMap<String, String>();
		// 记录这个推已推送成功
		public static void addPushSuccessRecord(String msgid){
			try {
				synchronized (PushSuccessPoolLock.getLock()) {
					if (PushMuzzikSuccessPool == null) {
						PushMuzzikSuccessPool = new HashMap<String, String>();
					}
					PushMuzzikSuccessPool.put(msgid, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 这个推是否刚推送成功
		// return true ， 刚推送成功
		// return false ，没有推送成功记录
		public static boolean isJustPushSuccess(String msgid){
			boolean isTwDeleted = false;
			try {
				synchronized (PushSuccessPoolLock.getLock()) {
					if (PushMuzzikSuccessPool == null) {
						PushMuzzikSuccessPool = new HashMap<String, String>();
					}
					// True for any msgid that was added and not yet deleted, however long ago it
					// was added.
					isTwDeleted =  PushMuzzikSuccessPool.containsKey(msgid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isTwDeleted;
		}
		// 删除这个推的推送成功记录
		public static void deletePushSuccessRecord(String msgid){
			try {
				synchronized (PushSuccessPoolLock.getLock()) {
					if (PushMuzzikSuccessPool == null) {
						PushMuzzikSuccessPool = new HashMap<String, String>();
					}
					if(PushMuzzikSuccessPool.containsKey(msgid)){
						PushMuzzikSuccessPool.remove(msgid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
