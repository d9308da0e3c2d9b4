/*
 * On its own thread, copies the other way: when the cache holds the hash-named file and the encode
 * directory does not, FileHelper.copyFileToEncodeDir writes it there with the same
 * user-id-and-hash key. Nothing is posted afterwards, and errors are printed only when debug
 * logging is on.
 */
package util.media;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;

public class CopyFileToEncodeDirThread extends Thread {
	String hashCode = null;
	public CopyFileToEncodeDirThread(String hashCode_){
		this.hashCode = hashCode_;
	}
	
	public void run(){
		
		if( lg.isDebug() )
			lg.i( lg.fromHere() , "Tracer" , "hashCode = " + this.hashCode );
		
		try{
			String desFilePath = UserProfile.getEncodeDir() + this.hashCode;
			String cacheFilePath = UserProfile.getCacheDir() + this.hashCode;
			
			if( FileHelper.isFileExist( desFilePath ) == false 
				&& FileHelper.isFileExist( cacheFilePath ))
			{
				String key = UserProfile.getId() + this.hashCode;
				key = DataHelper.stringToMD5( key );
				
				FileHelper.copyFileToEncodeDir( cacheFilePath , desFilePath , key );
			}
			
		}catch(Exception err){
			if( lg.isDebug() && err != null )
				err.printStackTrace();
		}
		
	}
	
}
