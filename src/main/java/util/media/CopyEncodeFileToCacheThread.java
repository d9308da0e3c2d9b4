/*
 * On its own thread, copies the file named by the hash code from the encode directory to the cache
 * directory with FileHelper.copyEncodeFileToCache. The key is DataHelper.stringToMD5 of the user
 * id followed by the hash code. The copy is skipped when the source is missing or the cache file
 * already exists.
 */
package util.media;

import android.os.Bundle;
import android.os.Message;

import config.cfg_key;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;

public class CopyEncodeFileToCacheThread extends Thread {
	String hashCode = null;
	public CopyEncodeFileToCacheThread( String hashCode_ ){
		this.hashCode = hashCode_;
	}
	
	public void run(){
		
		if( lg.isDebug() )
			lg.i( lg.fromHere() , "Tracer" , "hashCode = " + this.hashCode );
		
		try{
			String encodeFile = UserProfile.getEncodeDir() + this.hashCode;
			if( FileHelper.isFileExist( encodeFile ) ){
				String cachePath = UserProfile.getCacheDir() + this.hashCode;
				if( FileHelper.isFileExist( cachePath ) == false ){ 
					String key = UserProfile.getId() + this.hashCode;
					key = DataHelper.stringToMD5( key );
					
					FileHelper.copyEncodeFileToCache( encodeFile , cachePath , key );
				}
			}
			
			// Message code 38 is posted whether or not a copy took place, carrying the bare hash
			// code under the file-path key; only an exception skips it.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString( cfg_key.KEY_FILEPATH , hashCode );
			msg.what = 38;
			msg.obj = bundle;
			BackgroundService.PostMessage(msg);
			
		}catch(Exception err){
			if( lg.isDebug() && err != null )
				err.printStackTrace();
		}
		
	}
	
}
