/*
 * Caches message detail maps keyed by the KEY_MSGID value each map carries. addTwDetailInfo keeps
 * the first map stored for an id, while forceAddTwDetailInfo replaces it; both synchronize on
 * getLock(). Lookup, delete and clear use the lazily created map without taking that lock.
 */
package model;

import config.cfg_key;

import java.util.HashMap;

public class TwDetailPool {
	static HashMap<String, HashMap<String, Object>> TwDetailInfoPool_;
	public static Object lock = new Object();
	public static String cacheRecommandMuzziksJsonString = "";
	
	public static void deleteTwDetailInfo(String msgid){
		// Removing an id that is not present does nothing.
		if(getTwDetailInfoPool().containsKey(msgid)){
			getTwDetailInfoPool().remove(msgid);
		}
	}
	public static Object getLock(){
		if(lock == null){
			lock = new Object();
		}
		return lock;
	}
	
	public static void addTwDetailInfo(HashMap<String, Object> object){
		synchronized (getLock()) {
			// A map without KEY_MSGID is stored under the null key, which HashMap allows. A second
			// map with an id already present is ignored.
			if (!isContain((String) object.get(cfg_key.KEY_MSGID)))
				getTwDetailInfoPool().put((String) object.get(cfg_key.KEY_MSGID),
						object);
		}
	}
	
	public static void forceAddTwDetailInfo(HashMap<String, Object> object){
		synchronized (getLock()) {
				getTwDetailInfoPool().put((String) object.get(cfg_key.KEY_MSGID),
						object);
		}
	}
	
	
	/**
	 * 从详情池中获取指定详情
	 */
	public static HashMap<String, Object> getTwDetailInfo(String id){
		return !getTwDetailInfoPool().containsKey(id)?null : getTwDetailInfoPool().get(id);
	}
	/**
	 * 判断指定ID详情是否在详情池
	 */
	public static boolean isContain(String id){
		return getTwDetailInfoPool().containsKey(id);
	}
	
	public static HashMap<String, HashMap<String, Object>> getTwDetailInfoPool() {
		if(TwDetailInfoPool_ == null){
			TwDetailInfoPool_ = new HashMap<String, HashMap<String, Object>> ();
		}
		return TwDetailInfoPool_;
	}
	
	public static void clear(){
		getTwDetailInfoPool().clear();
	}
	
}
