/*
 * Holds one music file's path, singer, hash, add date, name and duration as strings, all starting
 * empty. A record can be built from a JSON string and written back with toJsonString under the
 * same cfg_key keys. It can also be turned into a map under partly different keys, or filled in by
 * merging with another record of the same file.
 */
package datatype;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

/**
 * 音乐文件的信息
 * 包含文件在PC上的路径、音乐文件的hashcode、歌名、歌手、时长等信息
 *
 */
public class Musicfile {
	/**
	 * 音乐文件的路径
	 */
	private String filePath = "";
	/**
	 * 歌手
	 */
	private String  singer = "";
	/**
	 * 音乐文件的hashCode
	 */
	private String  hashCode = "";
	/**
	 * 文件的添加日期
	 */
	private String   addDate = "";
	/**
	 * 音乐名字
	 */
	private String name = "";
	/**
	 * 音乐时长
	 */
	private String duration = "";
	
	public Musicfile(){
	
	}
	/**
	 * @param JsonString	Json数据格式的音乐文件信息
	 */
	public Musicfile(String JsonString){
		
		try {
			// Any parse failure is caught, so the fields keep their empty defaults. optString
			// gives an empty string for keys that are absent.
			JSONObject jo = new JSONObject(JsonString);
			filePath	= jo.optString(cfg_key.KEY_FILEPATH);
			singer		= jo.optString(cfg_key.KEY_ARTIST);
			hashCode    = jo.optString(cfg_key.KEY_HASH);
			addDate		= jo.optString(cfg_key.KEY_ADDDATE);
			name		= jo.optString(cfg_key.KEY_NAME);
			duration    = jo.optString(cfg_key.KEY_DURATION);
			 
		} catch (Exception e) {
			if(lg.isDebug())
			e.printStackTrace();
		}
	}
	
	/**
	 * The name is not a parameter here, so it stays empty.
	 */
	public Musicfile(String filePath,String singer , String hashCode ,String addDate,String duration){
		setFilePath(filePath);
		setSinger(singer);
		setHashCode(hashCode);
		setAddDate(addDate);
		this.duration = duration;
	}
	
	/**
	 * 用Json格式 的字符串打包本类
	 * @return	Json格式的字符串
	 */
	public String toJsonString(){
		 
		String JsonString = "";
		// Values are written as quoted and escaped JSON strings.
		String string_0 = "\"" + cfg_key.KEY_FILEPATH + "\"" + ":" + JSONObject.quote(filePath);
		String string_1 = ",\""+ cfg_key.KEY_ARTIST + "\"" +":" + JSONObject.quote(singer);
		String string_2 = ",\""+cfg_key.KEY_HASH + "\"" +":" + JSONObject.quote(hashCode);
		String string_3 = ",\""+ cfg_key.KEY_ADDDATE +"\"" +":" + JSONObject.quote(addDate);
		String string_4 = ",\""+cfg_key.KEY_NAME + "\"" +":" + JSONObject.quote(name);
		String string_5 = ",\""+cfg_key.KEY_DURATION + "\"" +":" + JSONObject.quote(duration);
		// Builds the object by hand with the keys in a fixed order; quote adds the surrounding
		// quotes and escapes special characters in each value.
		JsonString = "{" + string_0 
				         + string_1
				         + string_2  
				         + string_3
				         + string_4
				         + string_5      
				         + "}";
		return JsonString;
    }
    public HashMap<String,Object> toHashMap(){
    	HashMap<String, Object> ret = new HashMap<String, Object>();
    	ret.put(cfg_key.KEY_FILEPATH,  filePath);
    	// Singer, hash, name and duration are stored under the KEY_MUSIC* keys, not under the keys
    	// used in the JSON form.
    	ret.put(cfg_key.KEY_MUSICARTIST, singer);
    	ret.put(cfg_key.KEY_MUSICHASH, hashCode);
    	ret.put(cfg_key.KEY_ADDDATE,  addDate);
    	ret.put(cfg_key.KEY_MUSICNAME,  name);
    	ret.put(cfg_key.KEY_MUSICDURATION, duration);
    	
    	return ret;
    }
    /**
     * 返回此音乐的时长
     * @return  音乐时长
     */
    public String getDuration(){
    	return duration;
    }
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String  singer) {
		this.singer = singer;
	}

	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addData) {
		this.addDate = addData;
	}
	public String getMusicName() {
		return name;
	}
	public void setMusicName(String name) {
		this.name = name;
	}
	/**
	 * Returns the same field as getDuration.
	 */
	public String getMusicDuration() {
		return duration;
	}
	public void setMusicDuration(String duration) {
		this.duration = duration;
	}
    /**
     * 用新的对象更新旧的对象
     * @param object	新的对象
     */
	public void merge(Musicfile object){
		// 用最后添加的时间更新旧的时间
		if( addDate.compareTo(object.addDate) < 0 ){
			// The dates are compared as text, so the larger string wins. That is the later date
			// only when both strings use the same fixed-width, most-significant-first layout.
			addDate = object.addDate;
		}
		// 更新空歌手名
		if( DataHelper.IsEmpty(singer)){
			// Only empty fields are filled from the other object, and non-empty values here are
			// kept. Path and hash are never taken from the other object.
			singer = object.getSinger();
		}
		
		// 更新歌名
		if( DataHelper.IsEmpty(name)){
			name = object.getMusicName();
		}
		// 更新时长
		if( DataHelper.IsEmpty(duration)){
			duration = object.getDuration();
		}
		
	}
}
