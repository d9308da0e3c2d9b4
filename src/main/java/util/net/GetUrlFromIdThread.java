/*
 * Resolves a music hash to a playable source and reports a play to the server. needReq first
 * checks the cache dir, then the local music library by hash, then, for a hash starting with "x",
 * the library by the hash minus that letter. A library hit is copied into the cache under the full
 * hash. Every outcome posts message 16 to BackgroundService, but only a miss carries a recommended
 * host and makes needReq return true. run sends the play report for msgid.
 */
package util.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import config.cfgUrl;
import config.cfg_key;

import datatype.Musicfile;

import java.util.ArrayList;
import java.util.List;

import model.MusicStore;

import org.apache.http.NameValuePair;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.data.CacheHelper;
import util.data.JSONHelper;
import util.data.lg;

public class GetUrlFromIdThread extends Thread {
	/**
	 * Set by the first lookup that finds a file, and it stops the later lookups.
	 */
	boolean hasCache = false;
	String msgid;
	String hashCode;
	Context mContext;
	
	public GetUrlFromIdThread(Context context, String msgid, String hashCode) {
		this.msgid = msgid;
		this.hashCode = hashCode;
		mContext = context;
	}

	public boolean needReq() {
		String filePath = UserProfile.getCacheDir() + hashCode;
		
		// 缓存存在则直接通知使用缓存
		if (FileHelper.isFileExist(filePath)
				&& BackgroundService.message_queue != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// An empty host marks a local hit, while a miss carries getRecommandHost(hashCode)
			// instead.
			bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
			bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
			msg.what = 16;
			msg.obj = bundle;
			BackgroundService.PostMessage(msg);
			if(mContext != null){
				CacheHelper.addPlayCount(mContext, hashCode);
			}
			hasCache = true;
		}

		// 本地存在hashcode或者本地存在filepath
		if (!hasCache) {
			Musicfile localMusicFile = MusicStore.getFile(hashCode); // 本地音乐库有这个音频就不需要网络了
			if (localMusicFile != null
					&& !DataHelper.IsEmpty(localMusicFile.getFilePath())
					&& FileHelper.isFileExist(localMusicFile.getFilePath())) {
				DataHelper.copyFile(localMusicFile.getFilePath(),
						UserProfile.getCacheDir() + hashCode); // 复制到我们的目录
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
				bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
				msg.what = 16;
				msg.obj = bundle;
				BackgroundService.PostMessage(msg);
				if(mContext != null){
					CacheHelper.addPlayCount(mContext, hashCode);
				}
				hasCache = true;	
			}
			if (!hasCache) {
				// Example: for "xabc" the library is searched for "abc", and the copy is written
				// to cache/xabc, the name the cache check above looks for.
				if (hashCode.startsWith("x")) {
					localMusicFile = MusicStore.getFile(hashCode.substring(1,
							hashCode.length())); // 本地音乐库有这个音频就不需要网络了
					if (localMusicFile != null
							&& !DataHelper.IsEmpty(localMusicFile.getFilePath())
							&& FileHelper.isFileExist(localMusicFile.getFilePath())) {
						DataHelper.copyFile(localMusicFile.getFilePath(),
								UserProfile.getCacheDir() + hashCode); // 复制到我们的目录
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
						bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
						msg.what = 16;
						msg.obj = bundle;
						BackgroundService.PostMessage(msg);
						if(mContext != null){
							CacheHelper.addPlayCount(mContext, hashCode);
						}
						hasCache = true;
					}
				}
			}
			
			
		}
		if (hasCache) {
			return false;
		} else {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_RECOMMANDHOST,
					cfgUrl.getRecommandHost(hashCode));
			bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
			msg.what = 16;
			msg.obj = bundle;
			BackgroundService.PostMessage(msg);
			return true;
		}
	}

	/**
	 * Sends a POST with no parameters to the play-report URL built from msgid. The response only
	 * feeds the debug log, and failures are swallowed.
	 */
	public void run() {
		if(lg.isDebug()){
			lg.i(lg.fromHere(), "Tracer", "hashCode = " + hashCode);
		}
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Message rev = HttpHelper.Post(cfgUrl.reportPlayMuzzik(msgid),
					0, nameValuePairs);
			if(HttpHelper.IsSuccessRequest(rev)){
				if(lg.isDebug()){
					lg.i(lg.fromHere(), lg._FUNC_(),""+ JSONHelper.getResponseFromMessage(rev));
				}
			}
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
	}
}
