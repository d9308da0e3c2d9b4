/*
 * Keeps the app's single, process-wide play queue as static state: the current task, the task
 * current before it, the last non-home task, six cached song lists, and requesters that page more
 * items from the server. Pages hand in lists through the reSetData overloads and the append
 * methods, which write under PlayQueueLock and store the new lastId or lastPage in the matching
 * requester. Skip, shake, download-failure and prefetch calls read CurrentTask's play state, pick
 * that state's list and pass it with CurrentTask to NextMusicHelper. When the helper needs more
 * items it calls onNeedMore, which RequestMorePlayContent routes to the requester for the state
 * current at that moment. Playback itself is started by posting a PLAY_MUSIC message to
 * BackgroundService.
 */
package com.jallemex.Muzzik.playQueue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.jallemex.Muzzik.playQueue.requesters.FeedRequester;
import com.jallemex.Muzzik.playQueue.requesters.MovedTwListRequester;
import com.jallemex.Muzzik.playQueue.requesters.MyUserDetailRequester;
import com.jallemex.Muzzik.playQueue.requesters.OtherUserDetailRequester;
import com.jallemex.Muzzik.playQueue.requesters.OtherUserSonglistRequester;
import com.jallemex.Muzzik.playQueue.requesters.SearchMusicRequester;
import com.jallemex.Muzzik.playQueue.requesters.SearchMyLikeMusicRequester;
import com.jallemex.Muzzik.playQueue.requesters.SearchTopicMusicRequester;
import com.jallemex.Muzzik.playQueue.requesters.SqureRequester;

import config.cfg_Operate.OperateType;
import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_state.PlayQueueState;

import java.util.ArrayList;
import java.util.HashMap;

import locks.PlayQueueLock;

import model.TopicPool;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.LyricHelper;

/** 播放队列
 * app使用一个播放队列，指示当前APP播放的内容
 */
public class PlayQueue
{
	/**
	 * Log tag for this class; the reSetData overloads take a parameter also named Tag, which hides
	 * this field inside them.
	 */
	static String Tag = "PlayQueue";
	//首页数据
	static ArrayList<HashMap<String,Object>> squreData;
	/**
	 * Home-page lists, each created by its getter on first access, replaced by reSetData or grown
	 * by the append methods; myLikeData backs the moved-list state (PLAY_IN_MOVED_TWLIST), while
	 * liked-music search results live in tmpData.
	 */
	static ArrayList<HashMap<String,Object>> feedData;
	static ArrayList<HashMap<String,Object>> myMuzzikData;
	static ArrayList<HashMap<String,Object>> recommandData;
	static ArrayList<HashMap<String,Object>> myLikeData;

	//数据源
	static ArrayList<HashMap<String,Object>> tmpData;
	
	/**
	 * The task whose play state drives every dispatch switch here; it is null until setCurrentTask
	 * first accepts a task and again after ReleaseTask, and then getCurrentPlayState yields -1.
	 */
	static PlayTask CurrentTask;
	static PlayTask TmpTask; //最近一个非首页列表的任务，而不是简单的上一个任务
	static PlayTask LastTask; //上一个任务
	
	/**
	 * One requester per remote source, each created on first use by its private getter and then
	 * kept; the reSet and append methods write lastId or lastPage into them, so each requester
	 * holds the paging position reported with the latest data.
	 */
	static SqureRequester squreRequester;
	static FeedRequester feedRequester;
	static MyUserDetailRequester myUserDetailRequester;
	static OtherUserDetailRequester otherUserDetailRequester;
	static OtherUserSonglistRequester otherUserSonglistRequester;
	static SearchMyLikeMusicRequester searchMyLikeMusicRequester;
	static MovedTwListRequester movedTwListRequester;
	static SearchMusicRequester searchMusicRequester;
	static SearchTopicMusicRequester searchTopicMusicRequester;
	/**
	 * Time of the last shake-triggered skip, in DataHelper.CgetCurrentTimeStamp units; starting at
	 * 0 means the first shake is held back only if the timestamp itself is 5 or less.
	 */
	static long lastShapeTimeStamp = 0;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//关闭相关接口
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void ReleaseTask()
	{
		
		// Only the current task is dropped; LastTask and TmpTask are kept, so
		// switchPlayListToTmpList can still resume the last non-home list, while the current-task
		// getters fall back to their empty defaults.
		CurrentTask = null;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//任务变更相关接口
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 设置当前播放任务，并记录上一个任务
	 * @param newTask
	 */
	public static void setCurrentTask(PlayTask newTask)
	{
		// A null task is ignored entirely, so LastTask, TmpTask and the lyric check stay as they
		// were; switchPlayListToTmpList depends on this when TmpTask is null.
		if(newTask != null)
		{
				// Shifting before replacing makes LastTask the task that was current before this
				// call; the user-detail and topic-search paths later read the uid or topic id back
				// from it.
				LastTask = CurrentTask;
				CurrentTask = newTask;

				// TmpTask tracks only the non-home sources listed here; square, feed, moved list,
				// recommend and my-muzzik tasks leave it unchanged, so after leaving a home list
				// the last detail or search list can be resumed.
				switch(getCurrentPlayState())
				{
				case PlayQueueState.PLAY_IN_CACHE:
				case PlayQueueState.PLAY_IN_USER_DETAIL:
				case PlayQueueState.PLAY_IN_SONG_LIST:
				case PlayQueueState.PLAY_IN_MY_LIKES:
				case PlayQueueState.PLAY_IN_SEARCH_RESULT:
				case PlayQueueState.PLAY_IN_LOCAL:
				case PlayQueueState.PLAY_IN_SINGLE_LOOP:
				case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT:
				case PlayQueueState.PLAY_IN_EMPTY_INTRODUCE:
					TmpTask = CurrentTask;
					break;
				}
			
			// Lets LyricHelper check its cache for each accepted task; getCurrentLyricCacheState
			// later asks LyricHelper about the same CurrentTask.
			LyricHelper.checkCache(CurrentTask);
		}

	}
	
	/**
	 * True when there is no previous task or when CurrentTask.isSameTask reports a match with
	 * LastTask; CurrentTask must be non-null when LastTask is set.
	 */
	public static boolean isSameTaskToLast() {
		boolean isSame = false;
		if(LastTask == null || CurrentTask.isSameTask(LastTask)) {
			isSame = true;
		}
		return isSame;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//PlayList的切换
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void switchPlayListToTmpList() {
		// Re-promotes TmpTask to current, which in turn makes the task that was current the new
		// LastTask; with a null TmpTask nothing changes and no message is posted.
		setCurrentTask(TmpTask);
		if(TmpTask != null) {
			// With a muzzik id the service plays by id, carrying the id in the file-path slot;
			// without one it plays by key, and the music hash fills both the file-path and the
			// hash slots.
			if(!DataHelper.IsEmpty(TmpTask.getPlayMuzzikId())) {
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
				bundle.putString(cfg_key.KEY_FILEPATH, TmpTask.getPlayMuzzikId()); 
				bundle.putString(cfg_key.KEY_MUSICHASH, TmpTask.getPlayMusicHashCode());
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
			}else {
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
				bundle.putString(cfg_key.KEY_FILEPATH, TmpTask.getPlayMusicHashCode());
				bundle.putString(cfg_key.KEY_MUSICHASH, TmpTask.getPlayMusicHashCode());
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
			}
		}
	}
	
	/**
	 * Each switch method starts a home list from its first entry; the page tag goes to
	 * PlayTask.setInfo with that entry, and the moved-list switch reads myLikeData.
	 */
	public static void switchPlayListToSqure() {
		baseSwitchPlayList(getSqureData(), cfg_key.PageUse.KEY_PAGE_SQURE);
	}
	
	public static void switchPlayListToFeed() {
		baseSwitchPlayList(getFeedData(), cfg_key.PageUse.KEY_PAGE_FEED);
	}
	
	public static void switchPlayListToMyMovedTwlist() {
		baseSwitchPlayList(getMyLikeData(), cfg_key.PageUse.KEY_PAGE_MOVED_TWLIST);
	}
	
	public static void switchPlayListToMyMuzzikList() {
		baseSwitchPlayList(getMyMuzzikData(), cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS);
	}
	
	public static void switchPlayListToRecommand() {
		baseSwitchPlayList(getRecommandData(), cfg_key.PageUse.KEY_PAGE_RECOMMAND_MUZZIKS);
	}
	
	/**
	 * Builds a task from the list's first entry, makes it current and asks BackgroundService to
	 * play it by its msgid.
	 */
	public static void baseSwitchPlayList(ArrayList<HashMap<String,Object>> datalist, String page_tag) {
		try {
			// An empty list throws IndexOutOfBoundsException here and a null list
			// NullPointerException; both are caught below, so nothing changes and nothing plays.
			HashMap<String,Object> data = datalist.get(0);
			PlayTask mTask = new PlayTask();
			mTask.setInfo(page_tag, data);
			setCurrentTask(mTask);
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
			// The String casts run after setCurrentTask, so an entry with a non-String msgid or
			// hash leaves the new task current without a play message.
			bundle.putString(cfg_key.KEY_FILEPATH, (String)data.get(cfg_key.KEY_MSGID)); 
			bundle.putString(cfg_key.KEY_MUSICHASH, (String)data.get(cfg_key.KEY_MUSICHASH));
			BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	
	//涉及到循环播放
	public static void Repeat()
	{
		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//播放下一首相关接口
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static void nextTask()
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayStateToString());
		}
			
			// Every skip, including shake skips from onSensorChanged, goes through the force
			// dispatch; nextTask adds only its own debug log.
			forceNextTask();
	}
	
	/**
	 * 播放音乐缓存
	 */
	private static void PlayNextMusicInCache()
	{
		// The lock covers only the lazy creation of tmpData; the list itself is read by
		// NextMusicHelper after the lock is released. The cache helper takes no onNeedMore
		// callback, so cache play never pages from the server.
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		NextMusicHelper.playNextMusicInCache(getTmpData(), CurrentTask);
	}
	
	/**
	 * The PlayNextMusicIn* methods mirror the forcePlay ones but call NextMusicHelper's non-force
	 * playNext methods with the same list for each state.
	 */
	private static void PlayNextMusicInMyMuzzik()
	{
		synchronized(PlayQueueLock.getLock()){
			getMyMuzzikData();
		}
		BasePlayNextMusicInMuzzik(getMyMuzzikData());
	}
	
	private static void PlayNextMusicInSqure()
	{
		synchronized(PlayQueueLock.getLock()){
			getSqureData();
		}
		BasePlayNextMusicInMuzzik(getSqureData());
	}
	
	private static void PlayNextMusicInFeed()
	{
		synchronized(PlayQueueLock.getLock()){
			getFeedData();
		}
		BasePlayNextMusicInMuzzik(getFeedData());
	}
	
	private static void PlayNextMusicInUserDetail()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMuzzik(getTmpData());
		// Runs after the helper returns, copying the uid of LastTask, the task current before the
		// latest setCurrentTask, onto CurrentTask; LastTask must be non-null here.
		setCurrentPlayUid(LastTask.getPlayUid());
	}
	
	private static void PlayNextMusicInMyMovedTwlist()
	{
		synchronized(PlayQueueLock.getLock()){
			getMyLikeData();
		}
		BasePlayNextMusicInMuzzik(getMyLikeData());
	}
	
	private static void PlayNextMusicInSonglist()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMuzzik(getTmpData());
	}
	
	private static void PlayNextMusicInEmptyPage()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMuzzik(getTmpData());
	}
	
	private static void PlayNextMusicInRecommand()
	{
		synchronized(PlayQueueLock.getLock()){
			getRecommandData();
		}
		BasePlayNextMusicInMuzzik(getRecommandData());
	}
	
	private static void PlayNextMusicInSearchTopicResult()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMuzzik(getTmpData());
		//沿用上一个任务的TopicId
		setCurrentPlayTopicId(LastTask.getPlayTopicId());
	}
	
	private static void PlayNextMusicInMyLikeMusic()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMusicList(getTmpData());
	}
	
	private static void PlayNextMusicInSearchMusicResult()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BasePlayNextMusicInMusicList(getTmpData());
	}
	
	private static void PlayNextMusicInLocal()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		// Local files use their own helper method with no callback, matching RequestNextMusic and
		// RequestNearestMusic, which do nothing in the local state.
		NextMusicHelper.playNextMusicInLocal(getTmpData(), CurrentTask);
	}
	
	private static void BasePlayNextMusicInMuzzik(ArrayList<HashMap<String,Object>> data)
	{
		// The callback starts a fetch for whatever state is current when onNeedMore fires, not the
		// state at the time of this call.
		NextMusicHelper.playNextMusicInMuzzik(data, CurrentTask, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	private static void BasePlayNextMusicInMusicList(ArrayList<HashMap<String,Object>> data)
	{
		NextMusicHelper.playNextMusicInMusicList(data, CurrentTask, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	/**
	 * 播放下一首
	 */
	public static void forceNextTask()
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayStateToString());
		}
		
		// States without a case, such as single loop or no task at all, make this a no-op; cache,
		// local and empty-page use the non-force helpers, every other list a forcePlayNextMusicIn*
		// method.
		switch(getCurrentPlayState())
		{
		case PlayQueueState.PLAY_IN_CACHE: PlayNextMusicInCache(); break;
		case PlayQueueState.PLAY_IN_SQURE: forcePlayNextMusicInSqure(); break;
		case PlayQueueState.PLAY_IN_FEED: forcePlayNextMusicInFeed(); break;
		case PlayQueueState.PLAY_IN_USER_DETAIL: forcePlayNextMusicInUserDetail(); break;
		case PlayQueueState.PLAY_IN_SONG_LIST: forcePlayNextMusicInSonglist(); break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST: forcePlayNextMusicInMyMovedTwlist(); break;
		case PlayQueueState.PLAY_IN_MY_LIKES: forcePlayNextMusicInMyLikeMusic(); break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT: forcePlayNextMusicInSearchMusicResult(); break;
		case PlayQueueState.PLAY_IN_LOCAL: PlayNextMusicInLocal(); break;
		case PlayQueueState.PLAY_IN_RECOMMAND: forcePlayNextMusicInRecommand(); break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT: forcePlayNextMusicInSearchTopicResult(); break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK: forcePlayNextMusicInMyMuzzik(); break;
		case PlayQueueState.PLAY_IN_EMPTY_INTRODUCE: PlayNextMusicInEmptyPage(); break;
		}
	}
	
	
	/**
	 * Each forcePlay method picks the same list for its state as RequestNextMusic and
	 * AckWithDownloadFail: moved list reads myLikeData, while user detail, song list, topic, likes
	 * and search results read tmpData.
	 */
	private static void forcePlayNextMusicInMyMuzzik() {
		synchronized(PlayQueueLock.getLock()) {
			getMyMuzzikData();
		}
		BaseForcePlayNextMusicInMuzzik(getMyMuzzikData());
	}
	
	private static void forcePlayNextMusicInSqure()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getSqureData();
		}
		BaseForcePlayNextMusicInMuzzik(getSqureData());
	}
	
	private static void forcePlayNextMusicInFeed()
	{
		synchronized(PlayQueueLock.getLock()){
			getFeedData();
		}
		BaseForcePlayNextMusicInMuzzik(getFeedData());
	}
	
	private static void forcePlayNextMusicInUserDetail()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		BaseForcePlayNextMusicInMuzzik(getTmpData());
		// As in PlayNextMusicInUserDetail, the uid is copied from LastTask after the helper has
		// run; LastTask must be set.
		setCurrentPlayUid(LastTask.getPlayUid());
	}
	
	private static void forcePlayNextMusicInMyMovedTwlist()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getMyLikeData();
		}
		BaseForcePlayNextMusicInMuzzik(getMyLikeData());
	}
	
	private static void forcePlayNextMusicInSonglist()
	{
		synchronized(PlayQueueLock.getLock()){
			getTmpData();
		}
		try{
			// The uid is read before the helper runs and written back afterwards, so the task now
			// current keeps the song-list owner's uid; an empty uid is not written, and any
			// exception, such as from a null CurrentTask, is swallowed.
			String uid = CurrentTask.getPlayUid();
			BaseForcePlayNextMusicInMuzzik(getTmpData());
			//保留原播放源的uid
			if(!DataHelper.IsEmpty(uid)) {
				CurrentTask.setUid(uid);
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	private static void forcePlayNextMusicInRecommand()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getRecommandData();
		}
		BaseForcePlayNextMusicInMuzzik(getRecommandData());
	}
	
	private static void forcePlayNextMusicInSearchTopicResult()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseForcePlayNextMusicInMuzzik(getTmpData());
		//沿用上一个任务的TopicId
		setCurrentPlayTopicId(LastTask.getPlayTopicId());
	}
	
	private static void forcePlayNextMusicInMyLikeMusic()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		// Liked music and search results are plain music lists, so they use the music-list helper
		// rather than the muzzik one.
		BaseForcePlayNextMusicInMusicList(getTmpData());
	}
	
	private static void forcePlayNextMusicInSearchMusicResult()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseForcePlayNextMusicInMusicList(getTmpData());
	}

	private static void BaseForcePlayNextMusicInMuzzik(ArrayList<HashMap<String,Object>> data)
	{
		// Same callback as the non-force path; only the NextMusicHelper entry point differs.
		NextMusicHelper.forcePlayNextMusicInMuzzik(data, CurrentTask, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	private static void BaseForcePlayNextMusicInMusicList(ArrayList<HashMap<String,Object>> data)
	{
		NextMusicHelper.forcePlayNextMusicInMusicList(data, CurrentTask, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//请求下一首歌
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 请求下一首歌，本地播放模式直接掠过
	 */
	public static void RequestNextMusic()
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayStateToString());
		}
		// Local is skipped explicitly; cache, single loop and empty-introduce have no case either,
		// so no prefetch runs for them. Song list shares the user-detail path because both keep
		// their items in tmpData.
		switch(getCurrentPlayState())
		{
		case PlayQueueState.PLAY_IN_LOCAL: break;
		case PlayQueueState.PLAY_IN_SQURE: RequestNextMusicInSqure(); break;
		case PlayQueueState.PLAY_IN_FEED: RequestNextMusicInFeed(); break;
		case PlayQueueState.PLAY_IN_USER_DETAIL: RequestNextMusicInUserDetail(); break;
		case PlayQueueState.PLAY_IN_SONG_LIST: RequestNextMusicInUserDetail(); break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST: RequestNextMusicInMyMovedTwlist(); break;
		case PlayQueueState.PLAY_IN_MY_LIKES: RequestNextMusicInMyLikeMusicList(); break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT: RequestNextMusicInSearchMusicList(); break;
		case PlayQueueState.PLAY_IN_RECOMMAND: RequestNextMusicInRecommand(); break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT: RequestNextMusicInSearchTopicResult(); break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK: RequestNextMusicInMyMuzzik(); break;
		}
	}
	
	/**
	 * Same state-to-list mapping as RequestNextMusic, but each branch ends in NextMusicHelper's
	 * requestNearest methods instead of requestNext.
	 */
	public static void RequestNearestMusic() {
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+":PlayState():"+getCurrentPlayStateToString());
		}
		switch(getCurrentPlayState())
		{
		case PlayQueueState.PLAY_IN_LOCAL: break;
		case PlayQueueState.PLAY_IN_SQURE: RequestNearestMusicInSqure(); break;
		case PlayQueueState.PLAY_IN_FEED: RequestNearestMusicInFeed(); break;
		case PlayQueueState.PLAY_IN_USER_DETAIL: RequestNearestMusicInUserDetail(); break;
		case PlayQueueState.PLAY_IN_SONG_LIST: RequestNearestMusicInUserDetail(); break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST: RequestNearestMusicInMyMovedTwlist(); break;
		case PlayQueueState.PLAY_IN_MY_LIKES: RequestNearestMusicInMyLikeMusicList(); break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT: RequestNearestMusicInSearchMusicList(); break;
		case PlayQueueState.PLAY_IN_RECOMMAND: RequestNearestMusicInRecommand(); break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT: RequestNearestMusicInSearchTopicResult(); break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK: RequestNearestMusicInMyMuzzik(); break;
		}
	}
	
	/**
	 * 当前音乐下载失败时，跳过该音乐请求下一首
	 * @param failHashCode
	 */
	public static void AckWithDownloadFail(String failHashCode)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayStateToString()+":"+failHashCode);
		}
		
		// Passes the failed hash down so the helper can skip that song; a failed download in the
		// local, cache, single-loop or empty-introduce state matches no case and requests nothing
		// here.
		switch(getCurrentPlayState())
		{
		case PlayQueueState.PLAY_IN_SQURE: RequestNextMusicInMuzzikIngnoreThisHash(getSqureData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_FEED: RequestNextMusicInMuzzikIngnoreThisHash(getFeedData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_USER_DETAIL: RequestNextMusicInMuzzikIngnoreThisHash(getTmpData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_SONG_LIST: RequestNextMusicInMuzzikIngnoreThisHash(getTmpData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST: RequestNextMusicInMuzzikIngnoreThisHash(getMyLikeData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_MY_LIKES: RequestNextMusicInMusicListIngnoreThisHash(getTmpData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT: RequestNextMusicInMusicListIngnoreThisHash(getTmpData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_RECOMMAND: RequestNextMusicInMuzzikIngnoreThisHash(getRecommandData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT: RequestNextMusicInMuzzikIngnoreThisHash(getTmpData(), failHashCode); break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK: RequestNextMusicInMuzzikIngnoreThisHash(getMyMuzzikData(), failHashCode); break;
		}
	}
	
	private static void RequestNextMusicInMyMuzzik() {
		synchronized(PlayQueueLock.getLock())
		{
			getMyMuzzikData();
		}
		// An empty string is passed as the fail hash when nothing failed; AckWithDownloadFail
		// fills the same argument with a real hash.
		BaseRequestNextMusic(getMyMuzzikData(),"");
	}
	
	private static void RequestNextMusicInSqure()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getSqureData();
		}
		BaseRequestNextMusic(getSqureData(),"");
	}
	
	private static void RequestNextMusicInRecommand()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getRecommandData();
		}
		BaseRequestNextMusic(getRecommandData(),"");
	}
	
	private static void RequestNextMusicInSearchTopicResult()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNextMusic(getTmpData(),"");
	}
	
	private static void RequestNextMusicInFeed()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getFeedData();
		}
		BaseRequestNextMusic(getFeedData(),"");
	}
	
	private static void RequestNextMusicInUserDetail()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNextMusic(getTmpData(),"");
	}
	
	private static void RequestNextMusicInMyMovedTwlist()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getMyLikeData();
		}
		BaseRequestNextMusic(getMyLikeData(),"");
	}
	
	private static void RequestNextMusicInMyLikeMusicList()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNextMusicInMusicList(getTmpData(),"");
	}
	
	private static void RequestNextMusicInSearchMusicList()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNextMusicInMusicList(getTmpData(),"");
	}
	
	private static void RequestNearestMusicInMyMuzzik() {
		synchronized(PlayQueueLock.getLock())
		{
			getMyMuzzikData();
		}
		BaseRequestNearestMusic(getMyMuzzikData(),"");
	}
	
	private static void RequestNearestMusicInSqure()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getSqureData();
		}
		BaseRequestNearestMusic(getSqureData(),"");
	}
	
	private static void RequestNearestMusicInRecommand()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getRecommandData();
		}
		BaseRequestNearestMusic(getRecommandData(),"");
	}
	
	private static void RequestNearestMusicInSearchTopicResult()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNearestMusic(getTmpData(),"");
	}
	
	private static void RequestNearestMusicInFeed()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getFeedData();
		}
		BaseRequestNearestMusic(getFeedData(),"");
	}
	
	private static void RequestNearestMusicInUserDetail()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNearestMusic(getTmpData(),"");
	}
	
	private static void RequestNearestMusicInMyMovedTwlist()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getMyLikeData();
		}
		BaseRequestNearestMusic(getMyLikeData(),"");
	}
	
	private static void RequestNearestMusicInMyLikeMusicList()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNearestMusicInMusicList(getTmpData(),"");
	}
	
	private static void RequestNearestMusicInSearchMusicList()
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
		}
		BaseRequestNearestMusicInMusicList(getTmpData(),"");
	}
	
	/**
	 * Thin wrapper: the only difference from the plain request path is the non-empty hash it
	 * forwards.
	 */
	private static void RequestNextMusicInMuzzikIngnoreThisHash(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		BaseRequestNextMusic(data, FailhashCode);
	}
	
	private static void BaseRequestNextMusic(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "CurrentTask.msgid:"+CurrentTask.msgid);
		}
		
		// NextMusicHelper gets the list, the current task and the hash to skip; if it runs short
		// it calls onNeedMore, which pages the source for the state current at that moment.
		NextMusicHelper.requestNextMusicInMuzzik(data, CurrentTask, FailhashCode, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	private static void BaseRequestNearestMusic(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "CurrentTask.msgid:"+CurrentTask.msgid);
		}
		
		NextMusicHelper.requestNearestMusicInMuzzik(data, CurrentTask, FailhashCode, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	private static void RequestNextMusicInMusicListIngnoreThisHash(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		BaseRequestNextMusicInMusicList(data, FailhashCode);
	}
	
	/**
	 * Music-list variant of BaseRequestNextMusic; its debug log reads CurrentTask.musicid where
	 * the muzzik variants read msgid.
	 */
	private static void BaseRequestNextMusicInMusicList(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "CurrentTask.musicid:"+CurrentTask.musicid);
		}
		
		NextMusicHelper.requestNextMusicInMusicList(data, CurrentTask, FailhashCode, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	
	private static void BaseRequestNearestMusicInMusicList(ArrayList<HashMap<String,Object>> data, String FailhashCode)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "CurrentTask.musicid:"+CurrentTask.musicid);
		}
		
		NextMusicHelper.requestNearestMusicInMusicList(data, CurrentTask, FailhashCode, new PlayQueueRequestNextCallback() {
			
			@Override
			public void onNeedMore() {
				RequestMorePlayContent();//有可能究竟也没有了
			}
		});
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//判断当前歌单中的下一首音乐是否已经准备好
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 始终视为已准备好
	 * @return
	 */
	public static boolean isNextTaskReady()
	{
		// Returns true whatever the state; the state is read only for the debug log.
		boolean isReady = true;
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayStateToString());
		}
	
		return isReady;
	}
	
	/**
	 * Each readiness check pairs a state's list with CurrentTask and asks NextMusicHelper; muzzik
	 * lists use isNextMusicInMuzzikReady, and liked music and search use
	 * isNextMusicInMusicListReady.
	 */
	private static boolean isNextMyMuzzikMusicReady() {
		synchronized (PlayQueueLock.getLock()) {
			getMyMuzzikData();
		}
		return baseIsNextMusicInMuzzikReady(getMyMuzzikData());
	}
	
	private static boolean isNextSqureMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getSqureData();
		}
		return baseIsNextMusicInMuzzikReady(getSqureData());
	}
	
	private static boolean isNextMusicInSearchTopicMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMuzzikReady(getTmpData());
	}
	
	private static boolean isNextMusicInEmptyPageReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMuzzikReady(getTmpData());
	}
	
	private static boolean isNextFeedMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getFeedData();
		}
		return baseIsNextMusicInMuzzikReady(getFeedData());
	}
	
	private static boolean isNextUserDetailMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMuzzikReady(getTmpData());
	}
	
	private static boolean isNextSonglistMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMuzzikReady(getTmpData());
	}
	
	private static boolean isNextMovedListMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getMyLikeData();
		}
		return baseIsNextMusicInMuzzikReady(getMyLikeData());
	}
	
	private static boolean isNextRecommandMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getRecommandData();
		}
		return baseIsNextMusicInMuzzikReady(getRecommandData());
	}
	
	private static boolean baseIsNextMusicInMuzzikReady(ArrayList<HashMap<String,Object>> data)
	{
		// Only the helper's answer is returned; the log records it in debug builds.
		boolean baseIsNextMusicReady = NextMusicHelper.isNextMusicInMuzzikReady(data, CurrentTask);
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "baseIsNextMusicReady:"+baseIsNextMusicReady);
		}
		
		return baseIsNextMusicReady;
	}
	
	private static boolean isNextMusicInMyLikeMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMusicList(getTmpData());
	}
	
	private static boolean isNextMusicInSearchMusicReady()
	{
		synchronized (PlayQueueLock.getLock()) {
			getTmpData();
		}
		return baseIsNextMusicInMusicList(getTmpData());
	}
	
	private static boolean baseIsNextMusicInMusicList(ArrayList<HashMap<String,Object>> data)
	{
		boolean baseIsNextMusicReady = NextMusicHelper.isNextMusicInMusicListReady(data, CurrentTask);
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "baseIsNextMusicReady:"+baseIsNextMusicReady);
		}
		
		return baseIsNextMusicReady;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//从服务器那边拉取更多歌曲
	//////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 请求下一页的数据
	 */
	private static void RequestMorePlayContent()
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, lg._FUNC_()+"PlayState():"+getCurrentPlayState());
		}
		
		// Recommend, cache, local, single loop and empty-introduce have no case, so running out of
		// items there fetches nothing; likes and search go to their keyword requesters, topic
		// results to the topic requester.
		switch(getCurrentPlayState())
		{
		case PlayQueueState.PLAY_IN_SQURE:RequestMoreSqureContent(); break;
		case PlayQueueState.PLAY_IN_FEED:RequestMoreFeedContent(); break;
		case PlayQueueState.PLAY_IN_USER_DETAIL:RequestMoreUserDetailContent(); break;
		case PlayQueueState.PLAY_IN_SONG_LIST:RequestMoreUserSonglistContent(); break;
		case PlayQueueState.PLAY_IN_MOVED_TWLIST:RequestMoreMyMovedMuzziks(); break;
		case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT:RequestMoreTopicMuzziks(); break;
		case PlayQueueState.PLAY_IN_MY_LIKES:RequestMyLikeMusic(); break;
		case PlayQueueState.PLAY_IN_SEARCH_RESULT:RequestSearchMusic(); break;
		case PlayQueueState.PLAY_IN_MY_MUZZIK:RequestMoreMyMuzzikContent(); break;
		}
	}
	
	public static void initSqureContent(Context mContext) {
		try {
			// The cache entry is stored under the signed-in user's id, so each account starts from
			// its own trending snapshot.
			String content = ConfigHelper.ReadConfig(cfg_cache.cacheTrending, mContext, UserProfile.getId());
			// A cached JSON is handed to AckData as if it had just arrived; only an empty cache
			// triggers a network request. Malformed JSON throws JSONException, which is caught, so
			// neither path runs further.
			if(!DataHelper.IsEmpty(content)) {
				getSqureRequester();
				squreRequester.AckData(new JSONObject(content));
			}else {
				RequestMoreSqureContent();
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RequestMoreSqureContent()
	{
		getSqureRequester();
		squreRequester.requestData();
	}
	
	public static void initFeedContent(Context mContext) {
		try {
			// Same cache-then-network pattern as initSqureContent, using the feed cache key.
			String content = ConfigHelper.ReadConfig(cfg_cache.cacheFeed, mContext, UserProfile.getId());
			if(!DataHelper.IsEmpty(content)) {
				getFeedRequester();
				feedRequester.AckData(new JSONObject(content));
			}else {
				RequestMoreFeedContent();
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RequestMoreFeedContent()
	{
		getFeedRequester();
		feedRequester.requestData();
	}
	
	public static void initMyMuzzikContent(Context mContext) {
		try {
			String content = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId());
			if(!DataHelper.IsEmpty(content)) {
				getMyUserDetailRequester();
				// The uid is set before AckData as well as before requestData, so both the cached
				// and the network path address the signed-in user.
				myUserDetailRequester.setUid(UserProfile.getId());
				myUserDetailRequester.AckData(new JSONObject(content));
			}else {
				RequestMoreMyMuzzikContent();
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RequestMoreMyMuzzikContent()
	{
		getMyUserDetailRequester();
		// Set on every call because the requester is kept across calls while the signed-in id is
		// read fresh from UserProfile.
		myUserDetailRequester.setUid(UserProfile.getId());
		myUserDetailRequester.requestData();
	}
	
	public static void initMyMovedMuzzikContent(Context mContext) {
		try {
			// Same cache-then-network pattern, using the moved-list cache key.
			String content = ConfigHelper.ReadConfig(cfg_cache.cacheUserMoveds, mContext, UserProfile.getId());
			if(!DataHelper.IsEmpty(content)) {
				getMovedTwListRequester();
				movedTwListRequester.AckData(new JSONObject(content));
			}else {
				RequestMoreMyMovedMuzziks();
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RequestMoreMyMovedMuzziks()
	{
		getMovedTwListRequester();
		movedTwListRequester.requestData();
	}
	
	private static void RequestMoreUserDetailContent()
	{
		getOtherUserDetailRequester();
		// No uid is set here; the requester uses the uid stored by the latest reSetUserDetailData
		// call.
		otherUserDetailRequester.requestData();
	}
	
	private static void RequestMoreUserSonglistContent()
	{
		getOtherUserSonglistRequester();
		otherUserSonglistRequester.requestData();
	}
	
	private static void RequestMoreTopicMuzziks()
	{
		getSearchTopicMusicRequester();
		searchTopicMusicRequester.requestData();
	}
	
	private static void RequestSearchMusic()
	{
		getSearchMusicRequester();
		searchMusicRequester.requestData();
	}
	
	private static void RequestMyLikeMusic()
	{
		getSearchMyLikeMusicRequester();
		searchMyLikeMusicRequester.requestData();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//Requester重新设置数据
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static void reSetData(String Tag, ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "Tag:"+Tag);
		}
		
		try {
			// Only square and feed use this overload, with a string lastId; any other tag is
			// ignored.
			if(cfg_key.PageUse.KEY_PAGE_SQURE.equals(Tag)) {
				reSetSqureData(newData, lastId);
			} else if(cfg_key.PageUse.KEY_PAGE_FEED.equals(Tag)) {
				reSetFeedData(newData, lastId);
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 除了广场，首页别的数据都是指定ID或者Keyword
	 * @param uid 如果uid不同了，那我就不替换了
	 */
	public static void reSetData(String Tag, String uid, ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "Tag:"+Tag);
		}
		
		try {
			// The literal "TvUserDetailOther" tag is accepted alongside the page key; the uid lets
			// the user-detail and song-list reset drop data for a user other than the one playing,
			// while my-muzzik ignores it.
			if(cfg_key.PageUse.KEY_PAGE_NEW_USER_DETAIL_OTHER.equals(Tag) || "TvUserDetailOther".equals(Tag)){
				reSetUserDetailData(uid, newData, lastId);
			} else if(cfg_key.PageUse.KEY_PAGE_SONG_LIST.equals(Tag)) {
				reSetSonglistData(uid, newData, lastId);
			} else if(cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS.equals(Tag)) {
				reSetMyMuzzikData(newData, lastId);
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public static void reSetData(String Tag, ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		try {
			// Tags are tested in order and the last branch matches any tag containing "Recommand",
			// so a tag equal to an earlier key never reaches it.
			if(cfg_key.PageUse.KEY_PAGE_LOCAL_MUSIC.equals(Tag)) {
				reSetLocalMusicData(newData);
			} else if(cfg_key.PageUse.KEY_PAGE_MOVED_TWLIST.equals(Tag)) {
				reSetMovedTwListData(newData, lastPage);
			} else if(cfg_key.PageUse.KEY_PAGE_CACHE_MUSIC.equals(Tag)){
				reSetCacheMusiData(newData);
			} else if(cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE.equals(Tag)) {
				// Unlike the local and cache branches, the empty-page branch replaces tmpData
				// whatever the current state is; clearing first also empties the old list object
				// for anyone still holding it.
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String, Object>>) newData.clone();
			} else if(Tag.contains("Recommand")) {
				reSetRecommandData(newData);
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 除了广场，首页别的数据都是指定ID或者Keyword
	 * @param keyWord 如果keyword不同了，那我就不替换了
	 */
	public static void reSetData(String Tag, String keyWord, ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		try {
			// The second argument is a search keyword for likes and search but a topic id for
			// topic results; each reset compares it with the current task before replacing. The
			// size log runs even when no tag matched.
			if(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC.equals(Tag)) {
				reSetMyLikeMusicData(newData, keyWord, lastPage);
			} else if(cfg_key.PageUse.KEY_PAGE_SEARCH.equals(Tag)){
				reSetSearchMusicData(newData, keyWord, lastPage);
			} else if(cfg_key.PageUse.KEY_PAGE_SEARCH_TOPIC_RESULT.equals(Tag) || "TvSearchTopicResult".equals(Tag)) {
				reSetSearchTopicResultData(newData, keyWord, lastPage);
			}
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "len:"+newData.size());
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	private static void reSetMyMuzzikData(ArrayList<HashMap<String,Object>> newData, String lastId) {
		synchronized(PlayQueueLock.getLock())
		{
			// No play-state check: a my-muzzik refresh replaces the list even while another list
			// is playing.
			getMyMuzzikData().clear();
			myMuzzikData = (ArrayList<HashMap<String,Object>>)newData.clone();
			getMyUserDetailRequester();
			myUserDetailRequester.updateLastId(lastId);
		}
	}
	
	private static void reSetSqureData(ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			// Refreshes only while square is playing, so reloading the square page during other
			// playback leaves squreData and the requester's lastId as they were.
			if(PlayQueueState.PLAY_IN_SQURE == getCurrentPlayState())
			{
				getSqureData().clear();
				// ArrayList.clone is shallow: the new list is separate from the caller's, but its
				// maps are the same objects the caller holds.
				squreData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getSqureRequester();
				squreRequester.updateLastId(lastId);
			}
		}
	}
	
	private static void reSetFeedData(ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			if(PlayQueueState.PLAY_IN_FEED == getCurrentPlayState())
			{
				getFeedData().clear();
				feedData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getFeedRequester();
				feedRequester.updateLastId(lastId);
			}
		}
	}
	
	private static void reSetLocalMusicData(ArrayList<HashMap<String,Object>> newData)
	{
		synchronized(PlayQueueLock.getLock())
		{
			if(PlayQueueState.PLAY_IN_LOCAL == getCurrentPlayState())
			{
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
			}
		}
	}
	
	
	private static void reSetMovedTwListData(ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			if(PlayQueueState.PLAY_IN_MOVED_TWLIST == getCurrentPlayState())
			{
				getMyLikeData().clear();
				myLikeData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getMovedTwListRequester();
				movedTwListRequester.updateLastPage(lastPage);
			}
		}
	}
	
	private static void reSetMyLikeMusicData(ArrayList<HashMap<String,Object>> newData, String keyWord, int lastPage)
	{

		synchronized(PlayQueueLock.getLock())
		{
			// Both state and keyword must match, so a result for an earlier search that arrives
			// after the user searched again is dropped; a null keyword on CurrentTask throws, and
			// reSetData catches it.
			if(PlayQueueState.PLAY_IN_MY_LIKES == getCurrentPlayState() && CurrentTask.getSearchKeyWord().equals(keyWord))
			{
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getSearchMyLikeMusicRequester();
				searchMyLikeMusicRequester.setKeyWord(keyWord);
				searchMyLikeMusicRequester.updateLastPage(lastPage);
			}
		}
	}
	
	private static void reSetSearchMusicData(ArrayList<HashMap<String,Object>> newData, String keyWord, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			if(PlayQueueState.PLAY_IN_SEARCH_RESULT == getCurrentPlayState() && CurrentTask.getSearchKeyWord().equals(keyWord))
			{
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getSearchMusicRequester();
				searchMusicRequester.setKeyWord(keyWord);
				searchMusicRequester.updateLastPage(lastPage);
			}
		}
	}
	
	private static void reSetUserDetailData(String uid, ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			// Matching the uid keeps a page refresh for a different user from overwriting the
			// playing user's list; the requester's uid set here is what
			// RequestMoreUserDetailContent later pages with.
			if(PlayQueueState.PLAY_IN_USER_DETAIL == getCurrentPlayState() && CurrentTask.getPlayUid().equals(uid))
			{
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getOtherUserDetailRequester();
				otherUserDetailRequester.setUid(uid);
				otherUserDetailRequester.updateLastId(lastId);
			}
		}
	}
	
	private static void reSetSonglistData(String uid, ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			// Same uid match as the user-detail reset, applied to the song-list requester.
			if(PlayQueueState.PLAY_IN_SONG_LIST == getCurrentPlayState() && CurrentTask.getPlayUid().equals(uid))
			{
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getOtherUserSonglistRequester();
				otherUserSonglistRequester.setUid(uid);
				otherUserSonglistRequester.updateLastId(lastId);
			}
		}
	}
	
	private static void reSetCacheMusiData(ArrayList<HashMap<String,Object>> newData)
	{
		if(getCurrentPlayState() == PlayQueueState.PLAY_IN_CACHE) {
			getTmpData().clear();
			tmpData = (ArrayList<HashMap<String, Object>>) newData.clone();
		}
	}
	
	private static void reSetRecommandData(ArrayList<HashMap<String,Object>> newData)
	{
		synchronized(PlayQueueLock.getLock())
		{
				// No state check: the recommend list is replaced on every call.
				getRecommandData().clear();
				recommandData = (ArrayList<HashMap<String,Object>>)newData.clone();
		}
	}
	
	private static void reSetSearchTopicResultData(ArrayList<HashMap<String, Object>> newData, String topicId, int lastPage) {
		synchronized(PlayQueueLock.getLock()) {
			if(PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT == getCurrentPlayState() && CurrentTask.getPlayTopicId().equals(topicId)) {
				getTmpData().clear();
				tmpData = (ArrayList<HashMap<String,Object>>)newData.clone();
				getSearchTopicMusicRequester();
				// The topic id is stored as the requester's keyword, which getSearchTopicId and
				// getSearchTopicName read back.
				searchTopicMusicRequester.setKeyWord(topicId);
				searchTopicMusicRequester.updateLastPage(lastPage);
			}
		}
	}
	
	//旧数据含有msgid时，按msgid去重追加，否则全部追加
	private static void baseAppendData(ArrayList<HashMap<String,Object>> oldData, ArrayList<HashMap<String,Object>> newData)
	{
		// First pass collects every msgid in oldData; the flag records whether any old entry had
		// one. Example: old [a, b], new [b, c, c] leaves old as [a, b, c], since appear also
		// catches repeats within newData. Empty or msgid-less old data takes every new entry,
		// duplicates included.
		int len = oldData.size();
		HashMap<String, Object> appear = new HashMap<String, Object>();
		boolean isOldDataHashMuzzikId = false;
		try {
			for(int i = 0; i < len; ++ i) {
				try{
					if(oldData.get(i).containsKey(cfg_key.KEY_MSGID)) {
						appear.put((String)oldData.get(i).get(cfg_key.KEY_MSGID), 0);
						isOldDataHashMuzzikId = true;
					}
				}catch(Exception e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}catch(OutOfMemoryError e) {
			
		}
		// A failure in the second pass stops the appending silently; entries added before it stay.
		try{
			len = newData.size();
			if(len>0) {
				for(int i = 0; i <len; ++ i) {
					if(isOldDataHashMuzzikId) {
						try{
							// An entry without a msgid yields null, which HashMap accepts as a
							// key: the first such entry is appended and later ones are skipped.
							String msgid = (String)newData.get(i).get(cfg_key.KEY_MSGID);
							if(!appear.containsKey(msgid)) {
								appear.put(msgid, 0);
								oldData.add(newData.get(i));
							}
						}catch(Exception e) {
							if(lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}else {
						oldData.add(newData.get(i));
					}
				}
			}
		}catch(Exception e) {
			
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	//将新的数据追加到播放列表中
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void appendSqureData(ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			// Calling the getter first makes squreData non-null before the field is passed on; the
			// lastId update happens under the same lock as the append.
			getSqureData();
			baseAppendData(squreData, newData);
			getSqureRequester();
			squreRequester.updateLastId(lastId);
		}
	}

	public static void appendFeedData(ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getFeedData();
			baseAppendData(feedData, newData);
			getFeedRequester();
			feedRequester.updateLastId(lastId);
		}
	}
	
	public static void appendMovedTwlistData(ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getMyLikeData();
			baseAppendData(myLikeData, newData);
			getMovedTwListRequester();
			movedTwListRequester.updateLastPage(lastPage);
		}
	}
	
	public static void appendOtherUserDetailData(ArrayList<HashMap<String,Object>> newData, String lastId)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
			// Unlike reSetUserDetailData, there is no state or uid check before appending to
			// tmpData.
			baseAppendData(tmpData, newData);
			getOtherUserDetailRequester();
			otherUserDetailRequester.updateLastId(lastId);
		}
	}
	
	public static void appendMyUserDetailData(ArrayList<HashMap<String,Object>> newData, String lastId) {
		synchronized(PlayQueueLock.getLock())
		{
			getMyMuzzikData();
			baseAppendData(myMuzzikData, newData);
			getMyUserDetailRequester();
			myUserDetailRequester.updateLastId(lastId);
		}
		
	}
	
	public static void appendSearchTopicMusicData(ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
			baseAppendData(tmpData, newData);
			getSearchTopicMusicRequester();
			searchTopicMusicRequester.updateLastPage(lastPage);
		}
	}

	public static void appendSearchMyLikeMusicData(ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
			// Search pages are appended without msgid de-duplication and without the state or
			// keyword check that the matching reset applies.
			int len = newData.size();
			if(len>0)
			{
				for(int i = 0; i <len; ++ i)
				{
					tmpData.add(newData.get(i));
				}
			}

			getSearchMyLikeMusicRequester();
			searchMyLikeMusicRequester.updateLastPage(lastPage);
		}
	}
	
	public static void appendSearchMusicData(ArrayList<HashMap<String,Object>> newData, int lastPage)
	{
		synchronized(PlayQueueLock.getLock())
		{
			getTmpData();
			int len = newData.size();
			if(len>0)
			{
				for(int i = 0; i <len; ++ i)
				{
					tmpData.add(newData.get(i));
				}
			}

			getSearchMusicRequester();
			searchMusicRequester.updateLastPage(lastPage);
		}
	
	}
	
	public static ArrayList<HashMap<String,Object>> getSqureData()
	{
		// Each list getter creates its list on first access and returns the live object, not a
		// copy, so changes by callers change the queue.
		if(squreData == null)
			squreData = new ArrayList<HashMap<String,Object>>();
		return squreData;
	}
	
	public static ArrayList<HashMap<String,Object>> getFeedData()
	{
		if(feedData == null)
			feedData = new ArrayList<HashMap<String,Object>>();
		return feedData;
	}
	
	
	public static ArrayList<HashMap<String,Object>> getMyLikeData()
	{
		if(myLikeData == null)
			myLikeData = new ArrayList<HashMap<String,Object>>();

		return myLikeData;
	}
	
	
	
	public static ArrayList<HashMap<String,Object>> getRecommandData()
	{
		if(recommandData == null)
			recommandData = new ArrayList<HashMap<String,Object>>();

		return recommandData;
	}
	
	
	
	public static ArrayList<HashMap<String,Object>> getTmpData()
	{
		if(tmpData == null)
			tmpData = new ArrayList<HashMap<String,Object>>();

		return tmpData;
	}
	
	public static ArrayList<HashMap<String,Object>> getMyMuzzikData() {
		if(myMuzzikData == null) {
			myMuzzikData = new ArrayList<HashMap<String,Object>>();
		}
		return myMuzzikData;
	}
	
	private static SqureRequester getSqureRequester()
	{
		// Requesters are created on first use and then kept; callers use the static field right
		// after calling the getter instead of its return value.
		if(squreRequester == null)
			squreRequester = new SqureRequester();
		
		return squreRequester;
	}
	
	private static FeedRequester getFeedRequester()
	{
		if(feedRequester == null)
			feedRequester = new FeedRequester();
		
		return feedRequester;
	}
	
	
	private static MovedTwListRequester getMovedTwListRequester()
	{
		if(movedTwListRequester == null)
			movedTwListRequester = new MovedTwListRequester();
		
		return movedTwListRequester;
	}
	
	
	private static SearchTopicMusicRequester getSearchTopicMusicRequester()
	{
		if(searchTopicMusicRequester == null)
			searchTopicMusicRequester = new SearchTopicMusicRequester();
		
		return searchTopicMusicRequester;
	}

	
	private static SearchMyLikeMusicRequester getSearchMyLikeMusicRequester()
	{
		if(searchMyLikeMusicRequester == null)
			searchMyLikeMusicRequester = new SearchMyLikeMusicRequester();

		return searchMyLikeMusicRequester;
	}
	
	private static SearchMusicRequester getSearchMusicRequester()
	{
		if(searchMusicRequester == null)
			searchMusicRequester = new SearchMusicRequester();

		return searchMusicRequester;
	}
	
	private static OtherUserDetailRequester getOtherUserDetailRequester() {
		if(otherUserDetailRequester == null)
			otherUserDetailRequester = new OtherUserDetailRequester();
		
		return otherUserDetailRequester;
	}
	
	private static MyUserDetailRequester getMyUserDetailRequester()
	{
		if(myUserDetailRequester == null)
			myUserDetailRequester = new MyUserDetailRequester();
		
		return myUserDetailRequester;
	}
	
	private static OtherUserSonglistRequester getOtherUserSonglistRequester() {
		if(otherUserSonglistRequester == null)
			otherUserSonglistRequester = new OtherUserSonglistRequester();
		
		return otherUserSonglistRequester;
	}

	public static PlayTask getTmpTask()
	{
		return TmpTask;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//当前任务信息
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static PlayTask getCurrentPlayTask()
	{
		return CurrentTask;
	}
	
	public static int getCurrentPlayState()
	{
		// -1 when no task is set.
		return CurrentTask == null ? -1 : CurrentTask.getPlayQueueState();
	}
	
	public static String getCurrentPlayStateToString()
	{
		String state = "UNKNOWN";
		if(CurrentTask == null)
			state =  "UNKNOWN";
		else
		{
				// EMPTY_INTRODUCE and any unlisted state leave "UNKNOWN", the same text returned
				// when there is no task.
				switch(CurrentTask.getPlayQueueState())
				{
				case PlayQueueState.PLAY_IN_CACHE: state =  "CACHE"; break;
				case PlayQueueState.PLAY_IN_SQURE: state =  "SQURE"; break;
				case PlayQueueState.PLAY_IN_FEED: state =  "FEED"; break;
				case PlayQueueState.PLAY_IN_USER_DETAIL: state =  "UDETAIL"; break;
				case PlayQueueState.PLAY_IN_SONG_LIST: state =  "SONG_LIST"; break;
				case PlayQueueState.PLAY_IN_MOVED_TWLIST:state =  "MOVED_LIST" ; break;
				case PlayQueueState.PLAY_IN_MY_LIKES:state =  "MY_LIKES"; break;
				case PlayQueueState.PLAY_IN_SEARCH_RESULT:state =  "SEARCH_RESULT"; break;
				case PlayQueueState.PLAY_IN_LOCAL:state =  "LOCAL"; break;
				case PlayQueueState.PLAY_IN_RECOMMAND:state =  "RECOMMAND"; break;
				case PlayQueueState.PLAY_IN_SINGLE_LOOP:state =  "SINGLE"; break;
				case PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT:state =  "SEARCH_TOPIC_RESULT"; break;
				case PlayQueueState.PLAY_IN_MY_MUZZIK:state =  "MY_MUZZIK"; break;
				}
		}
		
		return state;
	}
	
	/**
	 * 当前播放队列的主色调
	 * @return
	 */
	public static int getCurrentPlayColor()
	{
		// Falls back to 3 when no task is set.
		return CurrentTask == null ? 3 : CurrentTask.getPlayColr();
	}
	
	/**
	 * 根据页面确定不同的User数据，有可能是我们自己的，也有可能是陌生的
	 * @param uid
	 */
	public static void setCurrentPlayUid(String uid)
	{
		if(lg.isDebug())
		{
			// The toast with the user's name is shown only in debug builds and only when
			// UserInfoPool knows the uid; with no current task the uid is not stored.
			lg.i(lg.fromHere(),lg._FUNC_(),"uid:"+uid);
			if(UserInfoPool.isContainUser(uid))
				ToastHelper.SendToastMessage(BackgroundService.message_queue, UserInfoPool.getUserInfo(uid).getName()+" 's list");
		}
		
		if(CurrentTask != null)
		{
			CurrentTask.uid = uid;
		}
	}
	
	public static String getCurrentPlayUid()
	{
		String uid = "";
		// Precedence: no task gives ""; a non-empty IMProfile listen target wins over everything;
		// liked music, search results and local play report the signed-in user; every other state
		// reports the task's own uid.
		if(CurrentTask == null)
			uid = "";
		 else if(!DataHelper.IsEmpty(IMProfile.GetListentargetId()))
		 {
			 uid = IMProfile.GetListentargetId();
		 }else
		{
			switch(getCurrentPlayState())
			{
			case PlayQueueState.PLAY_IN_MY_LIKES:uid = UserProfile.getId(); break;
			case PlayQueueState.PLAY_IN_SEARCH_RESULT:uid = UserProfile.getId(); break;
			case PlayQueueState.PLAY_IN_LOCAL:uid = UserProfile.getId(); break;
			default:uid = CurrentTask.getPlayUid(); break;
			}
		}
		return uid;
	}
	
	/**
	 * 根据页面确定不同的TopicId数据
	 * @param topicId
	 */
	public static void setCurrentPlayTopicId(String topicId)
	{
		if(CurrentTask != null)
		{
			CurrentTask.topicid = topicId;
		}
	}
	
	/**
	 * 设置当前任务的搜索关键字
	 * @param searchKeyWord
	 */
	public static void setCurrentSearchMusicName(String searchKeyWord)
	{
		if(CurrentTask != null)
		{
			CurrentTask.searchKeyWord = searchKeyWord;
		}
	}
	
	public static String getCurrentPlayMusicName()
	{
		String mName = "";
		
		
		if(CurrentTask == null)
		{
			mName = "";
		}
		else
		{
			mName = CurrentTask.getPlayMusicName();
		}
		
		return mName;
	}
	
	public static String getCurrentPlayMusicArtist()
	{
		String mArtist = "";
		
		if(CurrentTask == null)
		{
			mArtist = "";
		}
		else
		{
			mArtist = CurrentTask.getPlayMusicArtist();
		}
		
		return mArtist;
	}
	
	public static String getCurrentPlayMusicHashCode()
	{
		String code = "";
		
		if(CurrentTask == null)
		{
			code = "";
		}
		else
		{
			code = CurrentTask.getPlayMusicHashCode();
		}
		
		return code;
	}
	
	public static String getCurrentPlayMusicFilePath()
	{
		String path = "";
		
		if(CurrentTask == null)
		{
			path = "";
		}
		else
		{
			path = CurrentTask.getPlayMusicFilePath();
		}
		
		return path;
	}
	
	public static long getPlayChatMsgid()
	{
		return CurrentTask == null ? -1 : CurrentTask.getPlayChatMsgid();
	}
	
	public static String getCurrentPlayMuzzikId()
	{
		return CurrentTask == null ? "" : CurrentTask.getPlayMuzzikId();
	}
	
	public static String getCurrentPlayMusicId()
	{
		return CurrentTask == null ? "" : CurrentTask.getPlayMusicId();
	}
	
	/**
	 * 是否通过PlayId来播放，而不是通过filePath
	 */
	public static boolean isPlayByMuzzikId() {
		boolean isPlayById = false;
		// Single loop decides per task by whether a muzzik id is present; the listed list states
		// play by id; cache, likes, search, local and any unlisted state play by file path.
		if(PlayQueueState.PLAY_IN_SINGLE_LOOP == getCurrentPlayState()) {
			if(!DataHelper.IsEmpty(getCurrentPlayMuzzikId())) {
				isPlayById = true; 
			}else {
				isPlayById = false;
			}
		}else {
			if(PlayQueueState.PLAY_IN_SQURE == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_FEED == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_USER_DETAIL == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_SONG_LIST == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_MOVED_TWLIST == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_RECOMMAND == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_MY_MUZZIK == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT == getCurrentPlayState() ||
					PlayQueueState.PLAY_IN_EMPTY_INTRODUCE == getCurrentPlayState()) {
				isPlayById = true;
			}else {
				isPlayById = false;
			}
		}
 		return isPlayById;
	}
	
	public static boolean isPlayLocal() {
		return PlayQueueState.PLAY_IN_LOCAL == getCurrentPlayState();
	}
	
	public static boolean isPlayLikeMusic() {
		return PlayQueueState.PLAY_IN_MY_LIKES == getCurrentPlayState();
	}
	
	public static boolean isPlaySearchMusic() {
		return PlayQueueState.PLAY_IN_SEARCH_RESULT == getCurrentPlayState();
	}
	
	public static String getSearchMusicKeyWord() {
		getSearchMusicRequester();
		// Returns the keyword last stored by reSetSearchMusicData, not CurrentTask's keyword;
		// calling the getter first avoids a null requester.
		return searchMusicRequester.getKeyWord();
	}
	
	public static String getSearchMyLikeMusicKeyWord() {
		getSearchMyLikeMusicRequester();
		return searchMyLikeMusicRequester.getKeyWord();
	}
	
	public static String getSearchTopicId() {
		getSearchTopicMusicRequester();
		return searchTopicMusicRequester.getKeyWord();
	}
	
	public static String getSearchTopicName() {
		getSearchTopicMusicRequester();
		// The topic requester's keyword holds a topic id, so the name is looked up in TopicPool.
		return TopicPool.getTopicNameFromTopicId(searchTopicMusicRequester.getKeyWord());
	}
	
	/**
	 * 上一个任务的相关信息
	 */
	public static String getLastTaskPlayMusicHashCode()
	{
		String code = "";
		
		// Mirrors getCurrentPlayMusicHashCode for the previous task, giving "" when there is none.
		if(LastTask == null)
		{
			code = "";
		}
		else
		{
			code = LastTask.getPlayMusicHashCode();
		}
		
		return code;
	}
	
	public static String getLastTaskPlayMusicFilePath()
	{
		String path = "";
		
		if(LastTask == null)
		{
			path = "";
		}
		else
		{
			path = LastTask.getPlayMusicFilePath();
		}
		
		return path;
	}
	
	public static boolean isLastTaskPlayByMuzzikId() {
		boolean isById = false;
		try {
			// A null LastTask throws here and is reported as false; only the seven listed states,
			// plus single loop with a muzzik id, count as id-based.
			int state = LastTask.getPlayQueueState();
			if(PlayQueueState.PLAY_IN_SINGLE_LOOP == state) {
				if(!DataHelper.IsEmpty(LastTask.getPlayMuzzikId())) {
					isById = true; 
				}else {
					isById = false;
				}
			}else {
				if(PlayQueueState.PLAY_IN_SQURE == state ||
						PlayQueueState.PLAY_IN_FEED == state ||
						PlayQueueState.PLAY_IN_USER_DETAIL == state ||
						PlayQueueState.PLAY_IN_SONG_LIST == state ||
						PlayQueueState.PLAY_IN_MOVED_TWLIST == state ||
						PlayQueueState.PLAY_IN_RECOMMAND == state ||
						PlayQueueState.PLAY_IN_SEARCH_TOPIC_RESULT == state) {
					isById = true;
				}else {
					isById = false;
				}
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
			isById = false;
		}
		
 		return isById;
	}
	
	public static boolean isLastTaskPlayLocal() {
		boolean isById = false;
		try {
			// A null LastTask also ends as false, through the catch.
			if(PlayQueueState.PLAY_IN_LOCAL == LastTask.getPlayQueueState()) {
				isById = true;
			}else {
				isById = false;
			}
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
 		return isById;
	}
	
	public static int getCurrentLyricCacheState()
	{
		return LyricHelper.getLyricCacheState(CurrentTask);
	}

	/**
	 * 摇晃切歌；播放器处于 2、-1、4 状态时不处理
	 * @return 检测到摇晃且设置允许摇晃切歌时为true
	 */
	public static boolean onSensorChanged(Context context, SensorEvent event) {
		// Returns whether the setting allowed a shake skip for this event, not whether one
		// happened: a shake inside the cooldown still returns true. Other sensors, player states
		// 2, -1 or 4, or a failed isShape return false without reading the setting.
		boolean needShapeNextSong = false;
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER
				&& 2 != PlayService.getCurrentState()
				&& -1 != PlayService.getCurrentState()
				&& 4 != PlayService.getCurrentState()
				&& isShape(values)) {
			try {
				String strNeedShapeNextSong = ConfigHelper.ReadConfig(context, cfg_key.KEY_NEED_SHAPE_NEXT_SONG);
				// A missing setting counts as enabled; otherwise only the exact value "1" enables
				// it.
				if(DataHelper.IsEmpty(strNeedShapeNextSong) || "1".equals(strNeedShapeNextSong)) {
					needShapeNextSong = true;
				}
			}catch(Exception e) {
				if(lg.isDebug()) {
					e.printStackTrace();
				}
			}
			
			//两次摇晃切歌之间至少间隔5个时间单位
			if(needShapeNextSong && isValidShape(values)
					&& (DataHelper.CgetCurrentTimeStamp() - lastShapeTimeStamp) > 5) {
				// Both the stronger isValidShape threshold and the gap since lastShapeTimeStamp
				// passed; the event is counted through Analyser and the stamp saved before the
				// skip runs.
				Analyser.submitDataACCMULATEToUmeng(context, cfg_key.AccumulateType.KEY_SHAPE_NEXT_MUSIC, "");
				lastShapeTimeStamp = DataHelper.CgetCurrentTimeStamp();
				nextTask();
			}
		}
		return needShapeNextSong;
	}
	
	private static boolean isShape(float[] values) {
		boolean isNeedCheck = false;
		// Accelerometer values are in m/s² per axis. A phone at rest reads about 9.8 on one axis
		// and near 0 on the others, so (0, 0, 9.8) fails, while (6, -7, 18) passes because every
		// axis exceeds 5 in magnitude.
		if (Math.abs(values[0]) > 5 && 
				Math.abs(values[1]) > 5 && 
				Math.abs(values[2]) > 5) {
			isNeedCheck = true;
		}
		return isNeedCheck;
	}
	
	//魅族机型使用较低的阈值
	private static boolean isValidShape(float[] values) {
		// Any single axis above the threshold is enough: 17 by default, 15 when the cfg_Device
		// check is true. With (6, -7, 16), isShape passes, but this check passes only on the
		// lower-threshold devices.
		boolean isValidShaked = false;
		if(cfg_Device.isMeiZuDevice()) {
			if(Math.abs(values[0]) > 15 || 
					Math.abs(values[1]) > 15 || 
					Math.abs(values[2]) > 15) {
				isValidShaked = true;
			}
		}else {
			if(Math.abs(values[0]) > 17 || 
					Math.abs(values[1]) > 17 || 
					Math.abs(values[2]) > 17) {
				isValidShaked = true;
			}
		}
		return isValidShaked;
	}

	/**
	 * Callback handed to NextMusicHelper with every next or nearest request; each implementation
	 * in this class forwards onNeedMore to RequestMorePlayContent, which picks the source from the
	 * state current at call time.
	 */
	public interface PlayQueueRequestNextCallback{
		void onNeedMore();
	}
}
