/*
 * Caches MusicInfo objects by id in a static map, taking MusicInfoPoolLock around each add,
 * lookup, removal and clear.
 */
package model;

import java.util.HashMap;

import locks.MusicInfoPoolLock;

public class MusicInfoPool {

	static HashMap<String, MusicInfo> MusicInfoPool_;
	
	public static void deleteTwDetailInfo(String msgid){
		synchronized (MusicInfoPoolLock.getLock()) {
            if(getMusicInfoPool().containsKey(msgid))
                getMusicInfoPool().remove(msgid);
		}
	}
	
	public static void addMusiclInfo(MusicInfo object){
		synchronized (MusicInfoPoolLock.getLock()) {
			// Keyed by the object's own id, so adding a second one with the same id replaces the
			// first; a null object throws NullPointerException.
			getMusicInfoPool().put(object.getId(), object);
		}
	}
	
	public static MusicInfo getMusiclInfo(String id){
		MusicInfo ret = null;
		synchronized (MusicInfoPoolLock.getLock()) {
			if(getMusicInfoPool().containsKey(id))
				ret = getMusicInfoPool().get(id);
		}
		return ret;
	}
	
	public static boolean isContain(String id){
		boolean ret;
		synchronized (MusicInfoPoolLock.getLock()) {
			ret = getMusicInfoPool().containsKey(id);
		}
		return ret;
	}
	
	/**
	 * Creates the map lazily and hands out the live map without taking the lock itself.
	 */
	public static HashMap<String, MusicInfo> getMusicInfoPool(){
		if(MusicInfoPool_ == null)
			MusicInfoPool_ = new HashMap<String, MusicInfo>();
		return MusicInfoPool_;
	}
	
	public static void clear(){
		synchronized (MusicInfoPoolLock.getLock()) {
			getMusicInfoPool().clear();
		}
	}
}
