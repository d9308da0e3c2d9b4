/*
 * Keeps a process-wide record of file paths whose download finished, using a HashMap with empty
 * values as a set; AnotherPlayer polls it before handing an m4a file on. Both accessors lock on
 * the shared ActionPoolLock and recreate the map if it is null, and nothing here removes entries.
 */
package util.media;

import java.util.HashMap;

import locks.ActionPoolLock;

import util.DataHelper;
import util.data.lg;

public class DownloadSuccessPool {
	
	private static HashMap<String,String> DownloadSuccessPool = new HashMap<String,String>(); 
	
	public static void Init(){
		if( lg.isDebug() )
			lg.e( lg.fromHere() , "DeletePool" , "Init" );
	}
	
	public static void AddDownloadSuccessRecord( String filePath ){
		try{
			synchronized(ActionPoolLock.getLock()){
				if( null == DownloadSuccessPool )
					DownloadSuccessPool = new HashMap<String,String>();
				DownloadSuccessPool.put( filePath , "" );
			}
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	public static boolean isDownloadSuccess( String filePath ){
		boolean isDownloadSuccess = false;
		try{
			synchronized(ActionPoolLock.getLock()){
				if( null == DownloadSuccessPool )
					DownloadSuccessPool = new HashMap<String,String>();
				// A path that DataHelper.IsEmpty accepts is reported as not downloaded.
				if( DataHelper.IsEmpty( filePath ) == false )
					isDownloadSuccess = DownloadSuccessPool.containsKey( filePath );
			}
		}catch( Exception err ){
			err.printStackTrace();
		}
		return isDownloadSuccess;
	}
}
