/*
 * Wraps a Musicfile with a position string and an id so that one entry can be built in a single
 * call, from loose fields or from a string map. Singer, name, hash and duration are read and
 * written through the wrapped Musicfile, while time and id are kept here.
 */
package datatype;

import java.util.HashMap;

/**
 * 用于快速构建的音乐条目类
 *
 */
public class MovedMusic {
	public Musicfile file = new Musicfile();	// 音乐文件类
	public  String time;						// 排序之后的位置
	public  String id;							// id
	public MovedMusic(){}
	public MovedMusic(String id ,String musicid,String singer,String musicname,String time,String duration){
		init(id, musicid, singer, musicname, time,duration);
	}
	/**
	 * 快速生成类
	 * @param In			K-V形式的音乐文件信息 
	 */
	public MovedMusic(HashMap<String,String> In){
		// A key missing from the map gives null, which replaces the Musicfile's empty-string
		// defaults. Duration is not read from the map and stays empty.
		time = In.get("time");
		id   = In.get("id");
		file.setHashCode(In.get("musicid"));
		file.setSinger(In.get("singer"));
		file.setMusicName(In.get("musicname"));
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMusicid() {
		return file.getHashCode();
	}
	public void setMusicid(String musicid) {
		file.setHashCode(musicid);
	}
	public String getSinger() {
		return file.getSinger();
	}
	public void setSinger(String singer) {
		file.setSinger(singer);
	}
	public String getMusicname() {
		return file.getMusicName();
	}
	/***
	 *
	 * @return  音乐时长
	 */
	public String getDuration()
	{
		return file.getDuration();
	}
	public void setMusicname(String musicname) {
		file.setMusicName(musicname);
	}
	public String getTime() {
		return time;
	}
	public void init(String id,String musicid,String singer,String musicname,String time,String duration){
		this.time = time;
		this.id = id ;
		file.setHashCode(musicid);
		file.setSinger(singer);
		file.setMusicName(musicname);
		file.setMusicDuration(duration);
	}
	@Override
	public String toString() {
		String Result;
		// Joins singer and name with one space; a null part appears as the text null.
		Result = getSinger() + " " + getMusicname();
		
		return Result;
	}


}
