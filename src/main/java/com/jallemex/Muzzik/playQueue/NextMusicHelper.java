/*
 * Chooses which song in a play list to prefetch or play after the current one. Each list entry is
 * a HashMap read through cfg_key constants, and the current song is matched by message id, music
 * id, hash or file path depending on the list type. Every scan runs while holding the monitor
 * returned by PlayQueueLock.getLock(). The request and ready-check methods hand a chosen entry to
 * postDownloadMusicTask, which posts a download message to BackgroundService; the play methods
 * install a new PlayTask with PlayQueue.setCurrentTask and post a PLAY_MUSIC message. Several
 * scans skip hashes with three or more recorded download failures, and the callback's onNeedMore
 * is raised when the position nears the list end.
 */
package com.jallemex.Muzzik.playQueue;

import android.os.Bundle;
import android.os.Message;

import com.jallemex.Muzzik.IM.util.IMHelper;

import config.cfg_Operate.OperateType;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import locks.PlayQueueLock;

import model.DownloadFailRecord;

import profile.PlayerProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;
import util.net.LyricHelper;

/**
 * 处理下一首歌曲的类，各种播放模式都需要相似的操作来处理
 */
public class NextMusicHelper {
	/**
	 * Tag passed to the logger with the debug messages of the request, ready and play methods.
	 */
	static String Tag = "NextMusicHelper";

	/**
	 * Post request to get mp3 cache file
	 * 
	 * @param data -- music info
	 */
	private static void postDownloadMusicTask(HashMap<String, Object> data) {
		// Avoid NullPointerException
		if(data == null || !data.containsKey(cfg_key.KEY_MUSICHASH)) {
			// A null map, or one without a hash key, ends the call here, so neither the download
			// message nor the listener sync below is sent.
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "[GET NEXT TASK ERROR]");
			}
			return ;
		}
				
		/** Download request **/
		Bundle MusicInfo = new Bundle();
		// The hash is the one value carried in the message bundle; the song name is read only for
		// the debug log.
		MusicInfo.putString(cfg_key.KEY_MUSICHASH, (String)data.get(cfg_key.KEY_MUSICHASH));
		// When BackgroundService has no message queue the download request is dropped, with no
		// retry, but the IMHelper sync below still runs.
		if(BackgroundService.message_queue != null) {
			BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.DOWNLOAD_NEXT_MUSIC_FOR_PLAY_QUEUE, MusicInfo));
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "[DOWNLOAD TASK] " + data.get(cfg_key.KEY_MUSICNAME));
			}
		}
		// IMHelper is told about the hash, with a null first argument, on every call that passes
		// the null check, whether or not a download was posted.
		IMHelper.SynDownloadInfoToListners(null, (String)data.get(cfg_key.KEY_MUSICHASH));
	}
	
	/**
	 * Request next music for muzzik queue: finds the current task by msgid,
	 * then posts a download task for the next available music after it
	 * 
	 * @param mc -- music queue
	 * @param CurrentTask -- current play task
	 * @param hashCode -- music code
	 * @param listener -- if it need new context
	 */
	public static void requestNextMusicInMuzzik(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, String hashCode, PlayQueue.PlayQueueRequestNextCallback listener) {
		// isInQueue marks that the current msgid was found, needRequestMore that it sits near the
		// list end, and hasAssignment that a later entry passed the checks. The second pass runs
		// when isInQueue or hasAssignment is still false.
		boolean isInQueue = false;
		boolean needRequestMore = false;
		boolean hasAssignment = false;
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "CurrentTask.msgid:" + CurrentTask.msgid);
		}
		
		// Both passes run under the play queue lock; onNeedMore is called only after the lock is
		// released.
		synchronized (PlayQueueLock.getLock()) 
		{
			// len is read once under the lock, so the loop bounds assume the list size does not
			// change during the scan.
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.msgid:" + CurrentTask.msgid);
			}

			//查找当前播放歌曲该音乐后面最近的,可以播放的一首歌。
			for (int i = 0; i < len; i++) 
			{
				// An exception from one entry, such as a value that is not a String, is caught and
				// printed in debug builds, and the scan goes on to the next index.
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
						continue;
					}
					
					String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
					if (DataHelper.IsEmpty(msgid)) {
						continue;
					}

					// Entries before the current song are skipped here; once isInQueue is set this
					// test no longer filters anything.
					if (!isInQueue && !msgid.equals(CurrentTask.msgid)) {	//match music in our queue
						continue;
					}

					isInQueue = true;
					
					// With len 10 and the current song at index 8, i equals len - 2 and the list
					// is flagged for more songs.
					if (i == len - 2 || i == (i - 1)) 	{//接近队列末尾时需要请求更多歌曲
						needRequestMore = true;
					}
					
					//查找当前歌曲之后第一首可用的歌曲并预先下载
					while (++i < len) {
						// Later entries without a msgid or a hash are passed over rather than
						// ending the search.
						if (!mc.get(i).containsKey(cfg_key.KEY_MSGID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						// A hash with three or more recorded download failures is skipped, so a
						// song that keeps failing does not block prefetching the one after it.
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3) {
							continue;
						}
						
						// This is set before the shuffle check. In shuffle mode a successor
						// therefore counts as found even though nothing is downloaded, and that
						// also keeps the second pass from running.
						hasAssignment = true;
						
						// Outside shuffle mode the successor's audio download and its lyric cache
						// check are started here.
						if(!PlayerProfile.isShuffle()) { //shuffle模式下不预先下载
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
						}
						
						break;
					}

					// If the walk reached the end without a match, i is already len and the outer
					// loop ends anyway.
					if(hasAssignment) break; // Find something available
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			//（第二步）没有找到当前歌曲或其后可用的歌曲时，预先下载队列中第一首可用的歌曲
			if(!isInQueue || !hasAssignment) {
				// Fallback for when the current msgid is absent or nothing after it qualifies. The
				// first entry from the top with a non-empty msgid, a hash and fewer than three
				// failures is prefetched, even in shuffle mode.
				for (int i = 0; i < len; i++) {
					try {
						if (!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
							continue;
						}
						
						String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
						if (DataHelper.IsEmpty(msgid) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3) {
							continue;
						}
						
						postDownloadMusicTask(mc.get(i));
						LyricHelper.checkCache(mc.get(i));
						break;
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// The callback runs outside the lock, so whatever it does is not done while holding the
		// play queue monitor.
		if(needRequestMore) {
			listener.onNeedMore();
		}
	}
	
	/**
	 * Request next music for muzzik history and saved mp3 list
	 * 
	 * @param mc -- music list
	 * @param CurrentTask -- current play task
	 * @param hashCode -- music code
	 * @param listener -- if it need new context
	 */
	public static void requestNextMusicInMusicList(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, String hashCode, PlayQueue.PlayQueueRequestNextCallback listener) {
		// This uses the same two-pass scheme as requestNextMusicInMuzzik, but entries are matched
		// on KEY_ID against CurrentTask.musicid.
		boolean isInQueue = false;
		boolean needRequestMore = false;
		boolean hasAssignment = false;
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "CurrentTask.id:" + CurrentTask.musicid);
		}

		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.msgid:" + CurrentTask.musicid);
			}

			// (第一步) 找到当播放队列的下一首可播放文件
			for (int i = 0; i < len; i++) {
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_ID)) {
						continue;
					}
					
					String musicid = (String) mc.get(i).get(cfg_key.KEY_ID);
					if (DataHelper.IsEmpty(musicid)) {
						continue;
					}

					if (!isInQueue && !musicid.equals(CurrentTask.musicid)) {
						continue;
					}

					// With len 5, a current song at index 3 raises the flag; this is tested before
					// isInQueue is set.
					if (i == len - 2 || i == (i-1)) {//如果已经播到队列倒数第二首，则需要请求更多
						needRequestMore = true;
					}
					
					isInQueue = true;

					//Check next music in list
					while (++i < len) {
						if (!mc.get(i).containsKey(cfg_key.KEY_ID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3) { //下载出错3次以上的hashcode不再尝试读取
							continue;
						}
						
						hasAssignment = true;
						
						if(!PlayerProfile.isShuffle()) {
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
						}
						
						break;
					} break;
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			//（第二步）没有找到当前歌曲或其后可用的歌曲时，预先下载队列中第一首可用的歌曲
			if( !isInQueue ||!hasAssignment) {
				// Fallback from the top of the list: the first entry with a non-empty id, a hash
				// and fewer than three failures gets its download and lyric check, even in shuffle
				// mode.
				for (int i = 0; i < len; i++) {
					try {
						if (!mc.get(i).containsKey(cfg_key.KEY_ID)) {
							continue;
						}
						
						String musicid = (String) mc.get(i).get(cfg_key.KEY_ID);
						if (DataHelper.IsEmpty(musicid) || !mc.get(i).containsKey(cfg_key.KEY_ID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						// A song at or above three failures is skipped and the scan continues; the
						// first one below three is prefetched and ends the loop.
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) < 3) {		// 跳过下载失败3次以上的歌曲
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
							break;
						}
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(needRequestMore) {
			listener.onNeedMore();
		}
	}
	
	/**
	 * Request nearest music for muzzik queue and post a download task for it
	 * 
	 * @param mc -- music queue
	 * @param CurrentTask -- current play task
	 * @param hashCode -- music code
	 * @param listener -- if it need new context
	 */
	public static void requestNearestMusicInMuzzik(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, String hashCode, PlayQueue.PlayQueueRequestNextCallback listener) {
		// The near-end test here also counts the third-to-last index, and the first pass stops at
		// the first matching msgid.
		boolean isInQueue = false;
		boolean needRequestMore = false;
		boolean hasAssignment = false;
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "CurrentTask.msgid:" + CurrentTask.msgid);
		}
		
		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.msgid:" + CurrentTask.msgid);
			}

			//(第一步)查找当前播放歌曲该音乐后面的一首歌。
			for (int i = 0; i < len; i++) 
			{
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
						continue;
					}
					
					String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
					if (DataHelper.IsEmpty(msgid)) {
						continue;
					}

					// Every entry is compared with the current msgid. If the same msgid appears
					// twice, the first occurrence decides, because the loop breaks after a match.
					if (!msgid.equals(CurrentTask.msgid)) {
						continue;
					}
					
					isInQueue = true;
					
					// With len 10, a current song at index 7 or 8 sets the flag.
					if (i == len - 3 || i == len - 2 || i == (i - 1)) 	//接近队列末尾时需要请求更多歌曲
					{
						needRequestMore = true;
					}
					
					while (++i < len) {
						if (!mc.get(i).containsKey(cfg_key.KEY_MSGID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3) {
							continue;
						}
						
						hasAssignment = true;
						
						if(!PlayerProfile.isShuffle()) {
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
						}
						
						break;
					}
					
					// This stops the outer loop after the first match whether or not a successor
					// qualified, leaving the fallback below to handle the miss.
					break;
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			// (第二步) 没有找到当前歌曲或其后可用的歌曲时，预先下载队列中第一首可用的歌曲
			if ( !isInQueue ||!hasAssignment)	// 找到了歌曲，但是没找到的话或者当前正在播的歌已经是最后一首就找一首可以播放的返回进行预处理
			{
				// Fallback when the current msgid is missing or nothing after it qualifies: the
				// first entry from the top with a msgid, a hash and fewer than three failures is
				// prefetched.
				for (int i = 0; i < len; i++) 
				{
					try {
						if (!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
							continue;
						}
						
						String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
						if (DataHelper.IsEmpty(msgid) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) < 3) {
							// hasAssignment is updated here as well, so the debug log after the
							// lock shows whether the fallback found anything.
							hasAssignment = true;
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
							break;
						}
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "hasAssignment:" + hasAssignment + " needRequestMore:" + needRequestMore);
		}
		
		if(needRequestMore) {
			listener.onNeedMore();
		}
	}
	
	/**
	 * Request nearest music for muzzik history and saved mp3 list
	 * 
	 * @param mc -- music list
	 * @param CurrentTask -- current play task
	 * @param hashCode -- music code
	 * @param listener -- if it need new context
	 */
	public static void requestNearestMusicInMusicList(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, String hashCode, PlayQueue.PlayQueueRequestNextCallback listener) {
		// This is the music-id counterpart of requestNearestMusicInMuzzik: entries are matched on
		// KEY_ID against CurrentTask.musicid, and the same two-pass order is kept.
		boolean isInQueue = false;
		boolean needRequestMore = false;
		boolean hasAssignment = false;
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "CurrentTask.id:" + CurrentTask.musicid);
		}

		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.musicid:" + CurrentTask.musicid);
			}
			//(第一步)查找当前播放歌曲该音乐后面的一首歌。
			for (int i = 0; i < len; i++) 
			{
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_ID)) {
						continue;
					}
					
					String musicid = (String) mc.get(i).get(cfg_key.KEY_ID);
					if (DataHelper.IsEmpty(musicid)) {
						continue;
					}

					// After the first match the loop breaks a few lines below, so the isInQueue
					// part of this test never gets to let a second entry through.
					if (!isInQueue && !musicid.equals(CurrentTask.musicid)) {
						continue;
					}

					// With len 6, a current song at index 3 or 4 sets the flag, and onNeedMore
					// fires after the lock is released.
					if (i == len - 3 || i == len - 2 || i == (i - 1)) 	
					{
						needRequestMore = true;
					}

					isInQueue = true;
					
					while (++i < len) {
						if (!mc.get(i).containsKey(cfg_key.KEY_ID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3) {
							continue;
						}
						
						hasAssignment = true;
						
						if(!PlayerProfile.isShuffle()) {
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
						}
						
						break;
					}

					// The first pass ends here once the current id is found, with or without a
					// successor.
					break;
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			// (第二步) 没有找到当前歌曲或其后可用的歌曲时，预先下载队列中第一首可用的歌曲
			if ( !isInQueue ||!hasAssignment)	// 找到了歌曲，但是没找到的话或者当前正在播的歌已经是最后一首就找一首可以播放的返回进行预处理
			{
				for (int i = 0; i < len; i++) 
				{
					try {
						if (!mc.get(i).containsKey(cfg_key.KEY_ID)) {
							continue;
						}

						String musicid = (String) mc.get(i).get(cfg_key.KEY_ID);
						if (DataHelper.IsEmpty(musicid) || !mc.get(i).containsKey(cfg_key.KEY_ID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}

						hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						// The first entry from the top with fewer than three failures is
						// prefetched; in shuffle mode this is where a download can still happen
						// when the current song was not found.
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) < 3) {
							hasAssignment = true;
							postDownloadMusicTask(mc.get(i));
							LyricHelper.checkCache(mc.get(i));
							break;
						}
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "hasAssignment:" + hasAssignment);
		}
		
		if(needRequestMore) {
			listener.onNeedMore();
		}
	}
	
	/**
	 * Reports whether the song after the current msgid is ready in the cache directory. When none
	 * is found, it posts a download for the first uncached entry after the current position and
	 * then also returns true. A current song at the last or second-to-last index counts as ready
	 * without any file check. The method returns false when neither a cached successor nor an
	 * entry to download turns up.
	 */
	public static boolean isNextMusicInMuzzikReady(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask) {
		boolean isNextMusicInMuzzikReady = false;
		boolean isInQueue = false;
		// inQueueIndex stays 0 unless the current msgid is found; the third pass reads it only
		// when isInQueue is true.
		int inQueueIndex = 0;
		
		synchronized (PlayQueueLock.getLock()) 
		{
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.msgid:" + CurrentTask.msgid);
			}
			
			for (int i = 0; i < len; i++) 
			{
				try 
				{
					if(!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
						continue;
					}
					
					String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
					if (DataHelper.IsEmpty(msgid)) {
						continue;
					}
					
					if (msgid.equals(CurrentTask.msgid)) 
					{
						isInQueue = true;
						inQueueIndex = i;
						
						// With len 10, the current song at index 8 or 9 yields true right away, so
						// this method triggers no download near the end.
						if( i == len-1 || i == len-2) 
						{
							isNextMusicInMuzzikReady = true;
							break;
						}
						else {
							// The walk moves forward to the first entry with a msgid whose hash
							// file exists in the cache directory. Each check overwrites the flag,
							// so a walk that finds nothing leaves it false.
							while (++i < len) 
							{
								if (!mc.get(i).containsKey(cfg_key.KEY_MSGID)) 
								{
									continue;
								}

								String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
								if(!DataHelper.IsEmpty(CurrentTask.getPlayMusicHashCode()) && !hashCode.equals(CurrentTask.getPlayMusicHashCode())) 
								{
									isNextMusicInMuzzikReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode);
								}
								else {
									isNextMusicInMuzzikReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode);
								}
								
								if(isNextMusicInMuzzikReady) break;
							}
						}
						// This ends the outer scan once the current song is found, whatever the
						// inner walk returned.
						break;
					}
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			//current song is not in the playlist
			if(!isInQueue) 
			{
				// When the current msgid is not in the list, any entry with a msgid and a cached
				// hash file counts as ready.
				for (int i = 0; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_MSGID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}

						String hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						if(!DataHelper.IsEmpty(CurrentTask.getPlayMusicHashCode()) && !hashCode.equals(CurrentTask.getPlayMusicHashCode())) 
						{
							isNextMusicInMuzzikReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode); //make sure you have the file in cache
						}
						else {
							isNextMusicInMuzzikReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode);
						}
						
						if(isNextMusicInMuzzikReady) break;
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if(!isNextMusicInMuzzikReady) 
			{
				// Last pass: the first entry after the current one, or any entry if the current
				// one is absent, whose hash file is missing from the cache is sent to download,
				// and the method reports true.
				for (int i = 0; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_MSGID) || !mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						String msgid =  (String) mc.get(i).get(cfg_key.KEY_MSGID);
						String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						// Besides empty values, an entry whose msgid is exactly as long as its
						// hash is not considered for download.
						if(DataHelper.IsEmpty(msgid) || DataHelper.IsEmpty(hashCode) || msgid.length() == hashCode.length()) 
						{
							continue;
						}
						
						//skip songs up to the current one
						if(isInQueue && i <= inQueueIndex) 
						{
							continue;
						}
						
						// Entries that are already cached are passed over, so the download goes to
						// the first gap in the cache after the current position.
						if(!FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode)) 
						{	
							postDownloadMusicTask(mc.get(i));
							isNextMusicInMuzzikReady = true;
							
							break;
						}
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "baseIsNextMusicInMuzzikReady:" + isNextMusicInMuzzikReady);
		}
		
		return isNextMusicInMuzzikReady;
	}
	
	/**
	 * This runs the same three passes as isNextMusicInMuzzikReady, but the current song is found
	 * by hash and entries need only a hash key. Only the last index counts as ready without a file
	 * check.
	 */
	public static boolean isNextMusicInMusicListReady(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask) 
	{
		boolean isNextMusicInMyLikeMusicReady = false;
		boolean isInQueue = false;
		int inQueueIndex = 0;
		synchronized (PlayQueueLock.getLock()) 
		{
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.musicid:" + CurrentTask.musicid);
			}
			for (int i = 0; i < len; i++) {
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
						continue;
					}
					
					String hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
					if (DataHelper.IsEmpty(hashCode)) {
						continue;
					}
					
					// The match is on CurrentTask.hashCode, not the music id that the list request
					// and play methods compare.
					if (hashCode.equals(CurrentTask.hashCode)) 
					{
						isInQueue = true;
						inQueueIndex = i;
						
						if( i == len-1 ) 
						{
							isNextMusicInMyLikeMusicReady = true;
							break;
						}
						else {
							while (++i < len) 
							{
								if (!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) 
								{
									continue;
								}

								String hash =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
								// The result of the last file check is kept, so if no later entry
								// is cached the flag ends false and the download pass below runs.
								isNextMusicInMyLikeMusicReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hash);
								if(isNextMusicInMyLikeMusicReady) break;
							}
						}
						break;
					}
				} 
				catch(Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			//current song is not in the playlist
			if(!isInQueue) 
			{
				for (int i = 0; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}

						String hashCode = (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						if(!DataHelper.IsEmpty(CurrentTask.getPlayMusicHashCode()) && !hashCode.equals(CurrentTask.getPlayMusicHashCode())) 
						{
							isNextMusicInMyLikeMusicReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode); // make sure the next file is available in cache
						}
						else {
							isNextMusicInMyLikeMusicReady = FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode);
						}
						
						if(isNextMusicInMyLikeMusicReady) break;
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if(!isNextMusicInMyLikeMusicReady) 
			{
				for (int i = 0; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						//skip songs up to the current one
						if(isInQueue && i <= inQueueIndex) 
						{
							continue;
						}
						
						String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						// With the current song at index 2, index 3 cached and index 4 missing,
						// index 4 is downloaded and true is returned.
						if(!FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode)) 
						{
							postDownloadMusicTask(mc.get(i));
							isNextMusicInMyLikeMusicReady = true;
							break;
						}
					} 
					catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "isNextMusicInMyLikeMusicReady:" + isNextMusicInMyLikeMusicReady);
		}
		
		return isNextMusicInMyLikeMusicReady;
	}
	
	/**
	 *
	 * @param mc -- array with msgid list
	 * @param CurrentTask -- current play task
	 * @param isForcePlayNext -- play the next music even if it is not cached
	 * @param listener -- if it need new context
	 */
	public static void basePlayNextMusicInMuzzik(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, boolean isForcePlayNext, PlayQueue.PlayQueueRequestNextCallback listener) {
		// Plays the song after the current msgid. With isForcePlayNext the immediate successor is
		// played whether or not it is cached; otherwise the walk continues to the first successor
		// whose file is in the cache directory. In shuffle mode a random index is played instead,
		// and if neither pass starts anything, PlayService.forceStop is called.
		boolean isInQueue = false;
		boolean hasAssignment = false;
		
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "CurrentTask.msgid:" + CurrentTask.msgid);
		}
		
		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			
			//在播放位置后面找一首可以播的歌来播.
			for (int i = 0; i < len; i++) {
				try {
					// Once the current song is found, a forced call gives up after its one attempt
					// on i + 1 and leaves the fallback pass to pick a song.
					if (isForcePlayNext && isInQueue) { // 强制播放时只尝试当前歌曲的下一首
						break;
					}
					
					if(!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
						continue;
					}
					
					String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
					if (DataHelper.IsEmpty(msgid)) {
						continue;
					}

					// Entries before the current one land here. Outside shuffle mode nothing
					// happens for them and the scan moves on.
					if(!isInQueue && !msgid.equals(CurrentTask.msgid)) 
					{
						if(PlayerProfile.isShuffle()) 
						{
							// shuffle模式随机播放一首
							int pos = (int) (Math.random() * len);
							if(lg.isDebug()) {
								lg.i(lg.fromHere(), lg._FUNC_(), "[pos] " + pos);
							}
							
							// In shuffle mode the first valid entry that is not the current song
							// triggers a random pick. pos = (int)(Math.random() * len) lies in 0
							// to len - 1 and may equal the current index.
							String hashCode =  (String) mc.get(pos).get(cfg_key.KEY_MUSICHASH);
							PlayTask mPlayTarget = new PlayTask();
							// setInfo fills a new PlayTask from the chosen entry together with the
							// current task's queue state, and it is installed as current before
							// the play message is posted.
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(pos));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
							// For msgid lists the message id goes in the file path slot, with play
							// type KEY_PLAYBYID.
							bundle.putString(cfg_key.KEY_FILEPATH, (String)mc.get(pos).get(cfg_key.KEY_MSGID));
							bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							isInQueue = true;
							hasAssignment = true;
							
							// With len 10, a random pos of 7 or more requests more songs; in the
							// play methods this callback runs while the lock is still held.
							if( pos >= len - 3 ) {
								listener.onNeedMore();
							}
							
							break;
						}
					}
					else if(!PlayerProfile.isShuffle() || len <= 1) 
					{
						// This branch is reached for the current entry and every later one, and
						// each visit tries i + 1. A non-forced call therefore steps forward until
						// some successor's file is cached: with the current song at 2 of 6, index
						// 3 uncached and index 4 cached, index 4 plays.
						isInQueue = true;
						
						if(i + 1 < len && mc.get(i + 1).containsKey(cfg_key.KEY_MSGID)) 
						{
							String hashCode =  (String) mc.get(i + 1).get(cfg_key.KEY_MUSICHASH);
							if (isForcePlayNext || FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode)) // 手动下一首时直接播放,否则只播放已缓存的歌曲
							{							
								//play here
								PlayTask mPlayTarget = new PlayTask();
								mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i + 1));
								PlayQueue.setCurrentTask(mPlayTarget);
								
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
								bundle.putString(cfg_key.KEY_FILEPATH, (String)mc.get(i + 1).get(cfg_key.KEY_MSGID));
								bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);						
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
								hasAssignment = true;
								
								if(lg.isDebug()) {
									lg.i(lg.fromHere(), lg._FUNC_(), "i:" + i + " (len-3):" + (len-3));
								}
								
								// i is the index before the one played. In the example above, i =
								// 3 >= len - 3 = 3, so more songs are requested.
								if( i >= len -3 )	//接近队列末尾时请求更多歌曲
								{
									listener.onNeedMore();
								}
								
								break;
							}
						}
					}
				}catch(Exception e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			// Fallback from the top, used when the current song was not found or nothing after it
			// played. The first entry with a non-empty msgid and fewer than three download
			// failures is played without a cache check.
			if(!isInQueue || !hasAssignment) {
				for (int i = 0; i < len; i++) {
					try {
						if (!mc.get(i).containsKey(cfg_key.KEY_MSGID)) {
							continue;
						}
						
						String msgid = (String) mc.get(i).get(cfg_key.KEY_MSGID);
						if (DataHelper.IsEmpty(msgid)) {
							continue;
						}

						String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						if(DownloadFailRecord.GetDownloadFailCount(hashCode) < 3) { //跳过下载失败3次以上的歌曲
							PlayTask mPlayTarget = new PlayTask();
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
							bundle.putString(cfg_key.KEY_FILEPATH, (String)mc.get(i).get(cfg_key.KEY_MSGID));
							bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							hasAssignment = true;
							
							if( i >= len - 3 )	{ //接近队列末尾时请求更多歌曲
								listener.onNeedMore();
							}
							
							break;
						}
					} catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// If neither pass started a song, playback is stopped while the lock is still held.
			if(!hasAssignment) {
				PlayService.forceStop();
			}
		}
	}
	
	public static void forcePlayNextMusicInMuzzik(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, PlayQueue.PlayQueueRequestNextCallback listener)	{
		// Manual skip: the immediate successor is played even when its file is not cached yet.
		basePlayNextMusicInMuzzik(mc, CurrentTask, true, listener);
	}
	
	public static void playNextMusicInMuzzik(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, PlayQueue.PlayQueueRequestNextCallback listener) {	
		// Automatic advance: a later song plays from this pass only if its file is already cached;
		// otherwise the top-of-list fallback applies.
		basePlayNextMusicInMuzzik(mc, CurrentTask, false, listener);
	}
	
	/**
	 * Advances through a list of entries keyed by hash that play from the encode directory with
	 * KEY_PLAYBYCACHE. It plays the first later entry whose file exists there, a random entry in
	 * shuffle mode, or else the first entry from the top whose file exists. No near-end callback
	 * is raised and playback is not stopped when nothing is found.
	 */
	public static void playNextMusicInCache(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask) {
		boolean isInQueue = false;
		boolean hasAssignment = false;
		
		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			for (int i = 0; i < len; i++) {
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
						continue;
					}

					String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
					
					if (DataHelper.IsEmpty(hashCode)) {
						continue;
					}

					// The current song is located by comparing each hash with
					// CurrentTask.hashCode.
					if(!isInQueue && !hashCode.equals(CurrentTask.hashCode)) 
					{
						if(PlayerProfile.isShuffle()) 
						{
							// shuffle模式随机播放一首
							int pos = (int) (Math.random() * len);
							// The random index covers the whole list and may pick the current song
							// again.
							String hash =  (String) mc.get(pos).get(cfg_key.KEY_MUSICHASH);
							
							PlayTask mPlayTarget = new PlayTask();
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(pos));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYCACHE);
							bundle.putString(cfg_key.KEY_FILEPATH, hash);
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							isInQueue = true;
							hasAssignment = true;
							
							break;
						}
					}
					else if(!PlayerProfile.isShuffle() || len <= 1) 
					{
						isInQueue = true;
						
						if(i + 1 < len && mc.get(i + 1).containsKey(cfg_key.KEY_MUSICHASH)) 
						{
							String hash =  (String) mc.get(i + 1).get(cfg_key.KEY_MUSICHASH);
							// Readiness is checked against the encode directory here, not the
							// cache directory used by the msgid and music id methods.
							if(FileHelper.isFileExist(UserProfile.getEncodeDir() + hash)) 
							{
								PlayTask mPlayTarget = new PlayTask();
								mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i + 1));
								PlayQueue.setCurrentTask(mPlayTarget);
								
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYCACHE);
								bundle.putString(cfg_key.KEY_FILEPATH, hash);
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
								hasAssignment = true;
								
								break;
							}
						}
					}

				}catch(Exception e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			if(!isInQueue || !hasAssignment) {
				// Fallback from the top: the first entry with a non-empty hash whose encode-dir
				// file exists is played. hasAssignment is not updated here, and it is not read
				// afterwards.
				for (int i = 0; i < len; i++) {
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_MUSICHASH)) {
							continue;
						}
						
						String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if (DataHelper.IsEmpty(hashCode)) 
						{
							continue;
						}
						
						if(!FileHelper.isFileExist(UserProfile.getEncodeDir() + hashCode)) 
						{
							continue;
						}
						
						PlayTask mPlayTarget = new PlayTask();
						mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i));
						PlayQueue.setCurrentTask(mPlayTarget);
						
						Bundle bundle = new Bundle();
						
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYCACHE);
						bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
						
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
						
						break;
					} catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Local files are matched by path and checked with FileHelper.isFileExist on the path itself,
	 * with play type KEY_PLAYBYLOCAL and no download or failure-count step.
	 */
	public static void playNextMusicInLocal(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask) {		
		boolean isInQueue = false;
		boolean hasAssignment = false;
		
		synchronized (PlayQueueLock.getLock()) {
			int len = mc.size();
			if(lg.isDebug()) {
				lg.i(lg.fromHere(), Tag, "len:" + len + " CurrentTask.musicid:" + CurrentTask.musicid);
			}
			for (int i = 0; i < len; i++) {
				try {
					if(!mc.get(i).containsKey(cfg_key.KEY_FILEPATH)) {
						continue;
					}
					
					String filePath =  (String) mc.get(i).get(cfg_key.KEY_FILEPATH);
					
					if (DataHelper.IsEmpty(filePath)) 
					{
						continue;
					}

					if (!isInQueue && !filePath.equals(CurrentTask.filePath)) 
					{
						if (PlayerProfile.isShuffle()) 
						{
							// shuffle模式随机播放一首
							int pos = (int) (Math.random() * len);
							if(lg.isDebug()) {
								lg.i(lg.fromHere(), lg._FUNC_(), "[pos] " + pos);
							}
							
							PlayTask mPlayTarget = new PlayTask();
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(pos));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYLOCAL);
							// The bundle takes its path from the new PlayTask's filePath field as
							// set by setInfo, rather than reading it from the map.
							bundle.putString(cfg_key.KEY_FILEPATH, mPlayTarget.filePath);
							
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							isInQueue = true;
							hasAssignment = true;
							
							break;
						}
					}
					else if (!PlayerProfile.isShuffle() || len <= 1) 
					{
						isInQueue = true;
						
						// The successor needs a path key and an existing file. A missing file
						// leaves this visit without a choice, and the next iteration tries the
						// entry after it.
						if (i + 1 < len && mc.get(i + 1).containsKey(cfg_key.KEY_FILEPATH)) 
						{
							filePath =  (String) mc.get(i + 1).get(cfg_key.KEY_FILEPATH);
							if (FileHelper.isFileExist(filePath)) 
							{
								PlayTask mPlayTarget = new PlayTask();
								mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i + 1));
								PlayQueue.setCurrentTask(mPlayTarget);
								
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYLOCAL);
								bundle.putString(cfg_key.KEY_FILEPATH, filePath);
								
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
								hasAssignment = true;
								
								break;
							}
						}
					}
				} catch(Exception e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			// The len > 0 guard matters because the start index below is taken modulo len.
			if((!isInQueue || !hasAssignment) && len > 0) 
			{
				// The cast applies to the timestamp before % len, and the scan runs from start to
				// the end with no wrap-around. With len 10 and a value ending in 37, start is 7
				// and indexes 7 to 9 are checked.
				int start = (int)DataHelper.CgetCurrentTimeStamp()%len;
				for (int i = start; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_FILEPATH)) {
							continue;
						}
						
						String filePath =  (String) mc.get(i).get(cfg_key.KEY_FILEPATH);						
						if (DataHelper.IsEmpty(filePath)) 
						{
							continue;
						}
						
						if(FileHelper.isFileExist(filePath)) 
						{
							PlayTask mPlayTarget = new PlayTask();
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYLOCAL);
							bundle.putString(cfg_key.KEY_FILEPATH, filePath);
							
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							
							break;
						}
					} catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public static void basePlayNextMusicInMusicList(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, boolean isForcePlayNext, PlayQueue.PlayQueueRequestNextCallback listener) 
	{
		// Plays the song after the current music id by key, using the hash as both file path and
		// hash. A forced call plays the immediate successor regardless of cache, and a normal call
		// walks to the first successor cached in the cache directory. Shuffle picks a random
		// index, a timestamp-based fallback follows, and PlayService.forceStop runs when nothing
		// started.
		boolean isInQueue = false;
		boolean hasAssignment = false;
		
		synchronized (PlayQueueLock.getLock())
		{
			int len = mc.size();
			for (int i = 0; i < len; i++) 
			{
				try {
					if (isForcePlayNext) 
					{
						// A forced call stops at the iteration after the current song is found, so
						// only i + 1 is tried before the fallback.
						boolean isApprovedNext = isInQueue;
						if(isApprovedNext) 
						{
							break;
						}
					}
					
					if(!mc.get(i).containsKey(cfg_key.KEY_ID)) {
						continue;
					}
					
					String musicid =  (String) mc.get(i).get(cfg_key.KEY_ID);
					if (DataHelper.IsEmpty(musicid)) 
					{
						continue;
					}

					if(!isInQueue && !musicid.equals(CurrentTask.musicid)) {
						if(PlayerProfile.isShuffle()) {
							// shuffle模式随机播放一首
							int pos = (int) (Math.random() * len);
							String hashCode =  (String) mc.get(pos).get(cfg_key.KEY_MUSICHASH);
							
							Bundle bundle = new Bundle();
							// Entries here are played by key: the hash fills both the file path
							// and the hash slots of the bundle.
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
							bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
							bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
							
							PlayTask mPlayTarget = new PlayTask();
							mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(pos));
							PlayQueue.setCurrentTask(mPlayTarget);
							
							BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
							isInQueue = true;
							hasAssignment = true;
							
							if (pos>=len-3) 
							{
								listener.onNeedMore();
							}
							
							break;
						}
					}
					else if(!PlayerProfile.isShuffle() || len <= 1) {
						isInQueue = true;

						if((i+1 < len) && mc.get(i+1).containsKey(cfg_key.KEY_ID)) {
							String hashCode =  (String) mc.get(i+1).get(cfg_key.KEY_MUSICHASH);
							// The cache-directory test is skipped on a forced call, so a manual
							// skip plays even an uncached successor.
							if (isForcePlayNext || FileHelper.isFileExist(UserProfile.getCacheDir() + hashCode)) {
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
								bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
								bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
								
								PlayTask mPlayTarget = new PlayTask();
								mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i+1));
								PlayQueue.setCurrentTask(mPlayTarget);
								
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
								hasAssignment = true;
								
								// With len 8, advancing from index 5 or later requests more songs
								// while the lock is held.
								if (i>=len-3) 
								{
									listener.onNeedMore();
								}
								
								break;
							}
						}
					}
				}	catch(Exception e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}

			if((!isInQueue || !hasAssignment) && len > 0) 
			{
				// The fallback starts at timestamp % len and runs to the end without wrapping, so
				// an early entry is not tried if start lies past it.
				int start = (int)DataHelper.CgetCurrentTimeStamp()%len;
				for (int i = start; i < len; i++) 
				{
					try {
						if(!mc.get(i).containsKey(cfg_key.KEY_ID)) {
							continue;
						}
						
						String musicid =  (String) mc.get(i).get(cfg_key.KEY_ID);
						String hashCode =  (String) mc.get(i).get(cfg_key.KEY_MUSICHASH);
						
						if (DataHelper.IsEmpty(musicid) || DataHelper.IsEmpty(hashCode)) 
						{
							continue;
						}
						
						// Entries with three or more failures are skipped; no cache check is made,
						// so an uncached song can be played from here.
						if( DownloadFailRecord.GetDownloadFailCount(hashCode) >= 3 )		// 跳过下载失败3次以上的歌曲
						{
							continue;
						}
						
						PlayTask mPlayTarget = new PlayTask();
						mPlayTarget.setInfo(lg.fromHere(), CurrentTask.getPlayQueueState(), mc.get(i));
						PlayQueue.setCurrentTask(mPlayTarget);
							
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
						bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
						bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
						
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
						hasAssignment = true;
						
						// The near-end test uses the played index here, since the fallback plays
						// mc.get(i) itself.
						if(i>=(len-3))
						{
							listener.onNeedMore();
						}
						break;
					} catch(Exception e) {
						if(lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// If neither pass started a song, playback is stopped.
			if(!hasAssignment) {
				PlayService.forceStop();
			}
		}
	}

	public static void forcePlayNextMusicInMusicList(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, PlayQueue.PlayQueueRequestNextCallback listener) {
		// Manual skip for id-keyed lists: the immediate successor plays even when uncached.
		basePlayNextMusicInMusicList(mc, CurrentTask, true, listener);
	}
	
	/**
	 * Play the next cached music in the list, or a random one in shuffle mode
	 * 
	 * @param mc -- current data
	 * @param CurrentTask -- current play task
	 * @param listener -- listener for request more
	 */
	public static void playNextMusicInMusicList(ArrayList<HashMap<String, Object>> mc, PlayTask CurrentTask, PlayQueue.PlayQueueRequestNextCallback listener) {//play next
		basePlayNextMusicInMusicList(mc, CurrentTask, false, listener);
	}
}
