/*
 * Counts download failures per hash in a static map guarded by ActionPoolLock.
 * GetDownloadFailCount reads a count, giving 0 when the hash is absent or empty, UpdateBaoBaoCount
 * adds one to it and InitDeletePool clears every count.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

import util.DataHelper;
import util.data.lg;

public class DownloadFailRecord {
	private static HashMap<String, Integer> DownloadFailRecordPool = new HashMap<String, Integer>();
	
	
	public static void Init(){
        if(lg.isDebug())
            lg.e(lg.fromHere(), "DownloadFailRecord", "Init");
	}

    public  static void InitDeletePool(){
        try{
            synchronized (ActionPoolLock.getLock()) {
                DownloadFailRecordPool.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	
	public static int GetDownloadFailCount(String hashCode){
		int count = 0;
        try{

            synchronized (ActionPoolLock.getLock()) {
                if(DownloadFailRecordPool == null)
                    DownloadFailRecordPool = new HashMap<String, Integer>();
                if(!DataHelper.IsEmpty(hashCode) && DownloadFailRecordPool.containsKey(hashCode))
                    count = DownloadFailRecordPool.get(hashCode);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
		return count;
	}
	
	public static void UpdateBaoBaoCount(String hashCode){
        try{
            // 先取出值
            int oldData = GetDownloadFailCount(hashCode);

            // The count was read above under a separate hold of the lock; an absent hash read as
            // 0, so the first failure stores 1, and a stored 2 becomes 3. Empty hashes are never
            // stored.
            synchronized (ActionPoolLock.getLock()) {
                if(DownloadFailRecordPool == null)
                    DownloadFailRecordPool = new HashMap<String, Integer>();
                if(!DataHelper.IsEmpty(hashCode))
                    DownloadFailRecordPool.put(hashCode, oldData + 1);
            }
        }
        catch (Exception e){
            // Unlike the other methods here, failures print only when lg.isDebug() is true.
            if(lg.isDebug())
                e.printStackTrace();
        }


	}
}
