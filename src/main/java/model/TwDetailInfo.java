/*
 * Value object for one message's details (ids, poster, text, music fields and color), packed into
 * an Android Bundle by getBundle. Both constructors fill the eight shared fields through Init, and
 * the nine-argument form sets pid first.
 */
package model;

import android.os.Bundle;

import config.cfg_key;

import util.DataHelper;

public class TwDetailInfo {
	/**
	 * All fields start as empty strings rather than null. sourceid changes only through its
	 * setter, and pid only through its setter or the nine-argument constructor.
	 */
	String sourceid="",pid="",msgid = "", userid = "", username = "", msg = "", musicid = "", musicname = "", musicsinger = "",color= "";
	public TwDetailInfo(String msgid_,String userid_,String username_,String msg_,String musicid_,String musicname_,String musicsinger_,String color_) {
		// Init sets every field from the arguments, msg included.
		Init(msgid_,userid_,username_,msg_,musicid_,musicname_,musicsinger_,color_);
	}
	public TwDetailInfo(String pid_,String msgid_,String userid_,String username_,String msg_,String musicid_,String musicname_,String musicsinger_,String color_) {
		// pid is set before Init, and Init does not touch pid, so the value survives.
		setPid(pid_);
		Init(msgid_,userid_,username_,msg_,musicid_,musicname_,musicsinger_,color_);
	}
	
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_UID, userid);
		bundle.putString(cfg_key.KEY_UNAME, username);
		bundle.putString(cfg_key.KEY_MSG, msg);
		bundle.putString(cfg_key.KEY_MUSICNAME, musicname);
		bundle.putString(cfg_key.KEY_MUSICARTIST, musicsinger);
		// musicid travels under KEY_MUSICHASH and musicsinger under KEY_MUSICARTIST, so readers
		// must use those keys.
		bundle.putString(cfg_key.KEY_MUSICHASH, musicid);
		bundle.putString(cfg_key.KEY_MUSICCOLOR, color);
		// sourceid is never written, and KEY_PID only when DataHelper.IsEmpty(pid) is false, so
		// receivers must treat KEY_PID as optional.
		if(!DataHelper.IsEmpty(pid))
			bundle.putString(cfg_key.KEY_PID, pid);
		return bundle;
	}
	/**
	 * Covers the eight fields other than pid and sourceid; those two keep their current values.
	 */
	private void Init(String msgid_,String userid_,String username_,String msg_,String musicid_,String musicname_,String musicsinger_,String color_) {
		setMsgid(msgid_);
		setUserid(userid_);
		this.setUserName(username_);
		setMsg(msg_);
		setMusicid(musicid_);
		setMusicname(musicname_);
		setMusicsinger(musicsinger_);
		setColor(color_);
	}

	public String getSourceid() {
		return sourceid;
	}
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUserName(String username) {
		this.username = username;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMusicid() {
		return musicid;
	}
	public void setMusicid(String musicid) {
		this.musicid = musicid;
	}
	public String getMusicname() {
		return musicname;
	}
	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}
	public String getMusicsinger() {
		return musicsinger;
	}
	public void setMusicsinger(String musicsinger) {
		this.musicsinger = musicsinger;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	
}
