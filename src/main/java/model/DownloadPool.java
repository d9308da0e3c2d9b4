/*
 * Remembers, in a static key set guarded by ActionPoolLock, which keys have been passed to
 * Download; isNeedDownload returns true exactly for those keys, and nothing here removes one.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

public class DownloadPool {
	private static HashMap<String, String> DownloadPool = new HashMap<String, String>();
	
	public static void Download(String key){
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(DownloadPool == null)
                    DownloadPool = new HashMap<String, String>();
                // A repeat key just overwrites its empty value, so calling twice has the same
                // effect as once.
                DownloadPool.put(key, "");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
	
	public static boolean isNeedDownload(String key){
		boolean isNeedDownload = false;
        try{

            synchronized (ActionPoolLock.getLock()) {
                if(DownloadPool == null)
                    DownloadPool = new HashMap<String, String>();
                isNeedDownload = DownloadPool.containsKey(key);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return isNeedDownload;
	}
}
