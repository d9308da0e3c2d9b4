/*
 * Holds the identity of one track to play and the queue it was started from. The setInfo overloads
 * map a numeric queue state or a page tag to one private setter. Each setter records PLAY_TYPE and
 * copies the needed fields out of the caller's HashMap. Fields the chosen setter does not touch
 * keep their previous values, so a reused task can carry stale ids. isSameTask compares a subset
 * of these fields to tell whether a new request repeats the current one.
 */
package com.jallemex.Muzzik.playQueue;

import config.cfg_key;
import config.cfg_key.PageUse;
import config.cfg_state.PlayQueueState;

import java.util.HashMap;

import profile.PlayerProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;
import util.data.lg;

public class PlayTask
{
	String  musicName          	= "";
	String  musicArtist        	= "";
	String  hashCode          	= "";
	String  filePath          	= "";
	String  uid = "";
	String  msgid = "";
	String  musicid = "";
	String  topicid = "";
	String  searchKeyWord = "";
	/**
	 * Filled only by setSingleLoopInfo when the map's message id is a Long; String ids go to msgid
	 * instead.
	 */
	long chatMsgid = 0;
	int 	page		= 0;

	/**
	 * Queue-state constant from PlayQueueState; -1 until one of the setters runs.
	 */
	private int PLAY_TYPE      	= -1;
	/**
	 * Default colour index 3 only survives if no setter runs; setBaseInfo(HashMap) falls back to 1
	 * and setLocalInfo computes one from the clock.
	 */
	int	playColor		= 3;
	
	/**
	 * Only ever set to true here; nothing in this class clears it.
	 */
	boolean isAtTail = false;
	
	/**
	 * Two tasks match when queue state, name, artist, hash, file path and msgid all match; uid,
	 * musicid, chatMsgid, topicid and colour are ignored. For example, two chat tasks that differ
	 * only in chatMsgid count as the same.
	 */
	public boolean isSameTask(PlayTask newTask)
	{
		if(newTask == null)
			return false;
		boolean isSameTask = true;
		try
		{
			if(this.getPlayQueueState() != newTask.getPlayQueueState())
				isSameTask = false;
			if(!this.musicName.equals(newTask.musicName))
				isSameTask = false;
			if(!this.musicArtist.equals(newTask.musicArtist))
				isSameTask = false;
			if(!this.hashCode.equals(newTask.hashCode))
				isSameTask = false;
			if(!this.filePath.equals(newTask.filePath))
				isSameTask = false;
			if(!this.msgid.equals(newTask.msgid))
				isSameTask = false;
		}
		catch(Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
		
		return isSameTask;
	}
	
	
	public void setIsAtTail()
	{
		this.isAtTail = true;
	}
		
	public int getPlayQueueState()
	{
		return PLAY_TYPE;
	}
	
	public void setPlayQueueState(int state)
	{
		this.PLAY_TYPE = state;
	}

	public String getPlayUid()
	{
		return uid;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public String getPlayMuzzikId()
	{
		return msgid;
	}
	public long getPlayChatMsgid()
	{
		return chatMsgid;
	}
	public String getPlayTopicId()
	{
		return topicid;
	}
	public String getSearchKeyWord()
	{
		return searchKeyWord;
	}
	public int getPlayColr()
	{
		return playColor;
	}
	
	public String getPlayMusicName()
	{
		return musicName;
	}
	public String getPlayMusicArtist()
	{
		return musicArtist;
	}
	public String getPlayMusicHashCode()
	{
		return hashCode;
	}
	public String getPlayMusicFilePath()
	{
		return filePath;
	}
	public String getPlayMusicId()
	{
		return musicid;
	}
	/**
	 * Overwrites all four values directly, unlike the map version, which keeps fields whose key is
	 * absent.
	 */
	public void setBaseInfo(String uid, String musicArtist, String musicName, int color)
	{
		this.uid = uid;
		this.musicArtist = musicArtist;
		this.musicName = musicName;
		this.playColor = color;
	}
	
	/**
	 * Each key is copied only if present, so missing keys leave older values in place, except
	 * colour, which resets to 1. Values must already be String, or Integer for colour, or the cast
	 * throws ClassCastException.
	 */
	public void setBaseInfo(HashMap<String, Object> data)
	{
		if(data.containsKey(cfg_key.KEY_UID))
			uid = (String) data.get(cfg_key.KEY_UID);
		if(data.containsKey(cfg_key.KEY_MUSICARTIST))
			musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		if(data.containsKey(cfg_key.KEY_MUSICNAME))
			musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		
		if(data.containsKey(cfg_key.KEY_MUSICCOLOR))
			playColor = Integer.valueOf((Integer)data.get(cfg_key.KEY_MUSICCOLOR));
		else playColor = 1;
		
		if(data.containsKey(cfg_key.KEY_MUSICID))
			musicid = (String) data.get(cfg_key.KEY_MUSICID);
		
		if(data.containsKey(cfg_key.KEY_MUSICHASH))
			hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
	}
	
	/**
	 * Local files always use the current user's id and ignore any uid in the map. The file path is
	 * read without a presence check, so it becomes null when the key is missing.
	 */
	public void setLocalInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_LOCAL);
		filePath = (String) data.get(cfg_key.KEY_FILEPATH);
		
		if(data.containsKey(cfg_key.KEY_MUSICNAME))
			musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		
		if(data.containsKey(cfg_key.KEY_MUSICARTIST))
			musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		
		if(data.containsKey(cfg_key.KEY_MUSICHASH))
			hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
		
		uid = UserProfile.getId();
		// The cast binds before %, so the truncated int timestamp is reduced mod 3. For example,
		// 1000 gives colour 1.
		playColor = (int) DataHelper.CgetCurrentTimeStamp() % 3;
	}
	
	public void setSongListInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_SONG_LIST);
		setBaseInfo(data);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
	}
	
	/**
	 * Dispatches on a numeric PlayQueueState value; an unknown value leaves the task unchanged.
	 * The from argument is not read.
	 */
	public void setInfo(String from, int tag, HashMap<String, Object> data)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "tag:"+tag);
			lg.i(lg.fromHere(), lg._FUNC_(), "data:"+data.toString());
		}
		// tag is the play queue type
		switch (tag)
		{
		case PlayQueueState.PLAY_IN_CACHE:
			setCache(data);
			break;
		case PlayQueueState.PLAY_IN_SQURE:
			setSqureInfo(data);
			break;
		case PlayQueueState.PLAY_IN_FEED:
			setFeedInfo(data);
			break;
		case PlayQueueState.PLAY_IN_USER_DETAIL:
			setUserInfo(data);
			break;

		case PlayQueueState.PLAY_IN_SONG_LIST:
			setSongListInfo(data);
			break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST:
			setMovedTwlist(data);
			break;
		case PlayQueueState.PLAY_IN_MY_LIKES:
			setMyLikes(data);
			break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT:
			setSearchResultInfo(data);
			break;
		case PlayQueueState.PLAY_IN_LOCAL:
			setLocalInfo(data);
			break;
		case PlayQueueState.PLAY_IN_RECOMMAND:
			setRecommandInfo(data);
			break;
		case PlayQueueState.PLAY_IN_SINGLE_LOOP:
			setSingleLoopInfo(data);
			break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT:
			setSearchTopicResult(data);
			break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK:
			setMyMuzzikInfo(data);
			break;
		case PlayQueueState.PLAY_IN_EMPTY_INTRODUCE:
			setEmptyPage(data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches on a page tag string, testing exact matches in order. The "Recommand" substring
	 * test comes late, so an exact tag earlier in the chain wins over it. Tags with no match
	 * change nothing except the loop setting. The tag must be non-null: the equals checks pass
	 * null through, but tag.contains then throws.
	 */
	public void setInfo(String tag,HashMap<String, Object> data)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "tag:"+tag);
			lg.i(lg.fromHere(), lg._FUNC_(), "data:"+data.toString());
			ToastHelper.SendToastMessage(
					BackgroundService.message_queue, 
					tag + " 's list");
		}
		// The loop mode is set before the dispatch, so it applies even when no tag matches.
		PlayerProfile.SetLoop();	
		if(PageUse.KEY_PAGE_MY_MUZZIKS.equals(tag))
			setMyMuzzikInfo(data);
		else if(PageUse.KEY_PAGE_SQURE.equals(tag)) 
			setSqureInfo(data);
		else if(PageUse.KEY_PAGE_FEED.equals(tag))	
			setFeedInfo(data);
		else if(PageUse.KEY_PAGE_NEW_USER_DETAIL_OTHER.equals(tag) || "TvUserDetailOther".equals(tag)) 	
			setUserInfo(data);
		else if(PageUse.KEY_PAGE_LOCAL_MUSIC.equals(tag))	
			setLocalInfo(data);
		else if(PageUse.KEY_PAGE_MOVED_TWLIST.equals(tag))
			setMovedTwlist(data);
		else if(PageUse.KEY_PAGE_LIKE_MUSIC.equals(tag))
			setMyLikes(data);
		else if(PageUse.KEY_PAGE_SONG_LIST.equals(tag))
			setSongListInfo(data);
		else if(PageUse.KEY_PAGE_SEARCH.equals(tag))	
			setSearchResultInfo(data);
		
		else if(
				PageUse.KEY_PAGE_TWDETAIL.equals(tag) || 
				"TvTwDetail".equals(tag) || 
				"PrivateChatActivity".equals(tag) || 
				cfg_key.IM.LISTEN_TOGETHER.equals(tag))
			setSingleLoopInfo(data);
		else if(
				PageUse.KEY_PAGE_SEARCH_MUSIC_RESULT.equals(tag) || 
				PageUse.KEY_PAGE_MY_COMMENTS.equals(tag) || 
				PageUse.KEY_PAGE_DIALOGS.equals(tag))	
			setSingleLoopInfo(data);
		else if(PageUse.KEY_PAGE_SEARCH_TOPIC_RESULT.equals(tag)||
				"TvSearchTopicResult".equals(tag))
			setSearchTopicResult(data);
		else if(PageUse.KEY_PAGE_CACHE_MUSIC.equals(tag))	
			setCache(data);
		else if(tag.contains("Recommand"))
			setRecommandInfo(data);
		else if(tag.equals(PageUse.KEY_PAGE_EMPTY_PAGE))
			setEmptyPage(data);
	}
	
	/**
	 * Only the moved-timeline tag is handled here; it also records the page number, and every
	 * other tag only sets the loop mode.
	 */
	public void setInfo(String tag,HashMap<String, Object> data, int page)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "tag:"+tag);
			lg.i(lg.fromHere(), lg._FUNC_(), "data:"+data.toString());
			ToastHelper.SendToastMessage(
					BackgroundService.message_queue, 
					tag + " 's list");
		}
		PlayerProfile.SetLoop();	
		if(PageUse.KEY_PAGE_MOVED_TWLIST.equals(tag))
		{
			setMovedTwlist(data);
			this.page = page;
		}
	}
	
	/**
	 * Setting msgid before or after setBaseInfo gives the same result, because setBaseInfo never
	 * touches msgid; the square, feed, recommendation, user, my-Muzzik and timeline setters differ
	 * only in the state they record.
	 */
	private void setSqureInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_SQURE);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		setBaseInfo(data);
	}
	private void setFeedInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_FEED);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		setBaseInfo(data);
	}
	
	private void setRecommandInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_RECOMMAND);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		setBaseInfo(data);
	}
	
	private void setEmptyPage(HashMap<String, Object> data)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "" + data);
		}
		this.setPlayQueueState(PlayQueueState.PLAY_IN_EMPTY_INTRODUCE);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		setBaseInfo(data);
	}
	
	private void setUserInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_USER_DETAIL);
		setBaseInfo(data);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
	}
	
	private void setMyMuzzikInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_MY_MUZZIK);
		setBaseInfo(data);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
	}
	
	private void setMovedTwlist(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_MOVED_TWLIST);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		setBaseInfo(data);
	}
	
	private void setSearchTopicResult(HashMap<String, Object> data)
	{
		if (lg.isDebug()) { lg.e(lg.fromHere(), lg._FUNC_(), "data:"+data.toString()); }
		this.setPlayQueueState(PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT);
		setBaseInfo(data);
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		// The topic id comes from PlayQueue's shared search state, not from the map.
		topicid = PlayQueue.getSearchTopicId();
	}
	
	/**
	 * Unlike setBaseInfo, these fields are assigned unconditionally, so a missing key stores null.
	 * The music id comes from KEY_ID, and the search keyword from PlayQueue's shared state.
	 */
	private void setMyLikes(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_MY_LIKES);
		uid = UserProfile.getId();
		musicid = (String) data.get(cfg_key.KEY_ID);
		musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
		searchKeyWord = PlayQueue.getSearchMusicKeyWord();
	}
	
	private void setSearchResultInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_SEARCH_RESULT);
		uid = UserProfile.getId();
		musicid = (String) data.get(cfg_key.KEY_ID);
		musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
		searchKeyWord = PlayQueue.getSearchMusicKeyWord();
	}

	/**
	 * Used for detail, chat and listen-together pages, which play a single item.
	 */
	private void setSingleLoopInfo(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_SINGLE_LOOP);
		
		// The message id may come as a String (a Muzzik) or a Long (a chat message); other types
		// are ignored.
		if(data.containsKey(cfg_key.KEY_MSGID))
		{
			Object msgid = data.get(cfg_key.KEY_MSGID);
			if(msgid instanceof String)
				this.msgid = (String)msgid;
			else if(msgid instanceof Long)
				this.chatMsgid = (Long)msgid;
		}
		if(data.containsKey(cfg_key.KEY_ID))
			musicid = (String) data.get(cfg_key.KEY_ID);
		if(data.containsKey(cfg_key.KEY_UID))
			uid = (String) data.get(cfg_key.KEY_UID);
		else uid = UserProfile.getId();
		// Checked after KEY_ID, so when both keys exist, KEY_MUSICID wins.
		if(data.containsKey(cfg_key.KEY_MUSICID))
			musicid = (String) data.get(cfg_key.KEY_MUSICID);
		
		// Name, artist and hash are assigned even when absent, which overwrites older values with
		// null.
		musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
	}
	
	/**
	 * Cached tracks get the current user's id and only name, artist and hash; msgid and musicid
	 * keep whatever they held before.
	 */
	private void setCache(HashMap<String, Object> data)
	{
		this.setPlayQueueState(PlayQueueState.PLAY_IN_CACHE);
		uid = UserProfile.getId();
		musicName = (String) data.get(cfg_key.KEY_MUSICNAME);
		musicArtist = (String) data.get(cfg_key.KEY_MUSICARTIST);
		hashCode = (String) data.get(cfg_key.KEY_MUSICHASH);
	}
}
