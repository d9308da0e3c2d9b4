/*
 * Runs the same three-step lookup as GetUrlFromIdThread (cache dir, local library by hash, then by
 * hash minus a leading "x"), but posts the caller's requestCode instead of a fixed code. A hit
 * posts a message and adds a play count only when requestCode is 16; for any other code, a hit
 * just copies the file and returns false with no message. A miss always posts requestCode with the
 * recommended host and returns true.
 */
package util.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import config.cfgUrl;
import config.cfg_key;

import datatype.Musicfile;

import model.MusicStore;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.data.CacheHelper;

public class GetUrlFromKeyThread extends Thread{
	boolean hasCache = false;
	String hashCode;
	/**
	 * Used as Message.what for every posted message; 16 is the only value that also reports local
	 * hits.
	 */
	int requestCode;
	Context mContext;
	
	public GetUrlFromKeyThread(Context context, String hashCode, int requestCode){
		this.hashCode = hashCode;
		this.requestCode = requestCode;
		mContext = context;
	}
	
	public boolean needReq(){
		String filePath = UserProfile.getCacheDir() + hashCode;
		// A cached file counts as a hit only while the service queue exists; without the queue,
		// the library lookups run even when the file is already cached.
		if(FileHelper.isFileExist(filePath)&&BackgroundService.message_queue!=null){
			if(16 == requestCode){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
				bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
				msg.what = requestCode;
				msg.obj = bundle;
				BackgroundService.PostMessage(msg);
				if(mContext != null){
					CacheHelper.addPlayCount(mContext, hashCode);
				}
			}
			hasCache = true;
		}
		
		if(!hasCache){
			Musicfile localMusicFile = MusicStore.getFile(hashCode);//本地音乐库有这个音频就不需要网络了
			if(localMusicFile != null && !DataHelper.IsEmpty(localMusicFile.getFilePath()) && FileHelper.isFileExist(localMusicFile.getFilePath())){
				// The library copy is made for every requestCode, so a later request for the same
				// hash finds it in the cache.
				DataHelper.copyFile(localMusicFile.getFilePath(), UserProfile.getCacheDir() + hashCode); //复制到我们的目录
				if(16 == requestCode){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
					bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
					msg.what =requestCode;
					msg.obj = bundle;
					BackgroundService.PostMessage(msg);
					if(mContext != null){
						CacheHelper.addPlayCount(mContext, hashCode);
					}
				}
				hasCache = true;
			}
			// Example: "xabc" is looked up as "abc" and copied to cache/xabc.
			if(!hasCache && hashCode.startsWith("x")){
				localMusicFile = MusicStore.getFile(hashCode.substring(1,hashCode.length()));//本地音乐库有这个音频就不需要网络了
				if(localMusicFile != null && !DataHelper.IsEmpty(localMusicFile.getFilePath()) && FileHelper.isFileExist(localMusicFile.getFilePath())){
					DataHelper.copyFile(localMusicFile.getFilePath(), UserProfile.getCacheDir() + hashCode); //复制到我们的目录
					if(16 == requestCode){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_RECOMMANDHOST, "");
						bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
						msg.what =requestCode;
						msg.obj = bundle;
						BackgroundService.PostMessage(msg);
						if(mContext != null){
							CacheHelper.addPlayCount(mContext, hashCode);
						}
					}
					hasCache = true;
				}
			}
		}
		if(hasCache){
			return false;
		}else{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_RECOMMANDHOST, cfgUrl.getRecommandHost(hashCode));
			bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
			msg.what = requestCode;
			msg.obj = bundle;
			BackgroundService.PostMessage(msg);
			return true;
		}
	}

	@Override
	public void run() {
		
	}
}
