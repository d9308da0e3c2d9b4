/*
 * Keeps a static set of message ids marked deleted, stored as map keys with empty values. DeleteTw
 * adds an id, isTwDeleted asks whether one was added and InitDeletePool forgets them all. Each
 * holds ActionPoolLock, which the like, follow and download pools also take, so their calls
 * serialize against one another; exceptions are printed and swallowed.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

import util.DataHelper;
import util.data.lg;

public class DeletePool {
	private static HashMap<String, String> DeleteTwPool = new HashMap<String, String>();
	
	
	/**
	 * Only writes a debug log line; it does not touch the pool.
	 */
	public static void Init(){

        if(lg.isDebug())
            lg.e(lg.fromHere(), "DeletePool", "Init");
	}

    public static void InitDeletePool(){
        try{
            synchronized (ActionPoolLock.getLock()) {
                DeleteTwPool.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	
	public static void DeleteTw(String msgid){
        try{

            synchronized (ActionPoolLock.getLock()) {
                if(DeleteTwPool == null)
                    DeleteTwPool = new HashMap<String, String>();
                DeleteTwPool.put(msgid, "");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
	
	public static boolean isTwDeleted(String msgid){
		boolean isTwDeleted = false;
        try{

            synchronized (ActionPoolLock.getLock()) {
                if(DeleteTwPool == null)
                    DeleteTwPool = new HashMap<String, String>();
                // An empty id answers false even if it was stored.
                if(!DataHelper.IsEmpty(msgid) && DeleteTwPool.containsKey(msgid))
                    isTwDeleted = true;
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

		return isTwDeleted;
	}
}
