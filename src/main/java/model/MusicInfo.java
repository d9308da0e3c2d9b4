/*
 * Wraps one song's fields in a HashMap keyed by cfg_key constants; the constructor fills id, name,
 * artist, hash and duration, and the getters read them back by key with a cast.
 */
package model;

import config.cfg_key;

import java.util.HashMap;

public class MusicInfo {
	HashMap<String, Object> Data = null;
	
	
	public MusicInfo(String id_, String musicname_, String musicsinger_, String musichash_, int duration_) {
		if(Data == null)
			Data = new HashMap<String, Object>();
		Init(id_, musicname_, musicsinger_, musichash_, duration_);
	}
	
	private void Init(String id_, String musicname_, String musicsinger_, String musichash_, int duration_) {
		if(Data == null)
			Data = new HashMap<String, Object>();
		
		Data.put(cfg_key.KEY_ID, id_);
		Data.put(cfg_key.KEY_MUSICNAME, musicname_);
		Data.put(cfg_key.KEY_MUSICARTIST, musicsinger_);
		Data.put(cfg_key.KEY_MUSICHASH, musichash_);
		// The int duration is boxed to Integer, which is what getInt reads back.
		Data.put(cfg_key.KEY_MUSICDURATION, duration_);
	}
	
	/**
	 * Returns the live map, so changes made through it show in every getter.
	 */
	public HashMap<String, Object> getData() {
		return Data;
	}
	
	public String getId(){
		if(Data == null)
			Data = new HashMap<String, Object>();
		return (String)Data.get(cfg_key.KEY_ID);
	}
	
	public String getString(String key){
		if(Data == null)
			Data = new HashMap<String, Object>();
		return (String)Data.get(key);
	}
	
	public Integer getInt(String key){
		if(Data == null)
			Data = new HashMap<String, Object>();
		return (Integer)Data.get(key);
	}
	
	
	
}
