/*
 * Keeps a process-wide map from a message id to the operator who reposted it, so code can ask
 * whether a message was reposted and by whom. Every method synchronizes on
 * ActionRecordLock.getLock(), which SamePosterPool also locks on, and prints any exception instead
 * of throwing it.
 */
package model;

import java.util.HashMap;

import locks.ActionRecordLock;

public class OtherReMuzzikAcitionRecord {
	 // 存储已被转推过的推
	private static HashMap<String, String> ReMuzzikTwPool = new HashMap<String, String>();
	
	// 清空转推记录池
		public static void InitDeletePool() {
			try {
				synchronized (ActionRecordLock.getLock()) {
					ReMuzzikTwPool.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 记录别人的推已经被转推过
		public static void ReMuzzikTw(String msgid,String operater){
			try {
				synchronized (ActionRecordLock.getLock()) {
					if (ReMuzzikTwPool == null) {
						ReMuzzikTwPool = new HashMap<String, String>();
					}
					// A repeated msgid overwrites the stored operator, so the most recent call
					// wins.
					ReMuzzikTwPool.put(msgid, operater);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// 这个推是否被转推过
		// return true ， 已被转推
		// return false ，没被转推
		public static boolean isTwReMuzzik(String msgid){
			boolean isTwReMuzzik = false;
			try {
				synchronized (ActionRecordLock.getLock()) {
					if (ReMuzzikTwPool == null) {
						ReMuzzikTwPool = new HashMap<String, String>();
					}
					isTwReMuzzik =  ReMuzzikTwPool.containsKey(msgid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return isTwReMuzzik;
		}
		
		// 获取转推者的名字
		public static String getReMuzzikerName(String msgid){
			String reMuzziker = null;
			try {
				synchronized (ActionRecordLock.getLock()) {
					if (ReMuzzikTwPool == null) {
						ReMuzzikTwPool = new HashMap<String, String>();
					}else{
						// Returns null both when msgid was never recorded and when it was recorded
						// with a null operator; a null pool is recreated and also yields null.
						if(ReMuzzikTwPool.containsKey(msgid))
							reMuzziker =  ReMuzzikTwPool.get(msgid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reMuzziker;
		}
}
