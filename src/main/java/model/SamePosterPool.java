/*
 * Caches lists of strings under a string id in a lazily created static map; add, get and contains
 * each lock on ActionRecordLock.getLock().
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;

import locks.ActionRecordLock;

public class SamePosterPool {
	static HashMap<String, ArrayList<String>> SamePosterPool_;
	public static void addSamePoster(String key,ArrayList<String> object){
		synchronized (ActionRecordLock.getLock()) {
			// An existing key is replaced with the new list.
			getSamePosterPool().put(key, object);
		}
	}
	
	public static ArrayList<String> getSamePoster(String id){
		ArrayList<String> ret = null;
		synchronized (ActionRecordLock.getLock()) {
			if(getSamePosterPool().containsKey(id))
				ret =  getSamePosterPool().get(id);
		}
		return ret;
	}
	
	public static boolean isContain(String id){
		boolean isContain = false;
		synchronized (ActionRecordLock.getLock()) {
			 isContain =  getSamePosterPool().containsKey(id);
		}
		return isContain;
	}
	
	
	/**
	 * Creates the map on first call and returns the live map, not a copy.
	 */
	public static HashMap<String, ArrayList<String>> getSamePosterPool() {
		if(SamePosterPool_ == null){
			SamePosterPool_ = new HashMap<String, ArrayList<String>> ();
		}
		return SamePosterPool_;
	}
}
