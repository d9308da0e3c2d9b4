/*
 * Tracks liked message ids as keys of a static map, taking ActionPoolLock around every access.
 * LikeTw adds an id, UnLikeTw removes it, isTwLiked tests it and InitLikePool clears all;
 * exceptions are printed and swallowed, so callers see the unchanged state.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

public class LikePool {
	private static HashMap<String, String> LikeTwPool = new HashMap<String, String>();

	public  static void InitLikePool(){
        try{
            synchronized (ActionPoolLock.getLock()) {
                LikeTwPool.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	
	public static void LikeTw(String msgid){
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(LikeTwPool == null)
                    LikeTwPool = new HashMap<String, String>();
                // Liking twice keeps a single entry, so one UnLikeTw undoes it.
                LikeTwPool.put(msgid, "");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
		
	}
	
	public static void UnLikeTw(String msgid){
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(LikeTwPool == null)
                    LikeTwPool = new HashMap<String, String>();
                // Unliking an id that is not present changes nothing.
                LikeTwPool.remove(msgid);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
		
	}
	
	public static boolean isTwLiked(String msgid){
		boolean isTwDeleted = false;
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(LikeTwPool == null)
                    LikeTwPool = new HashMap<String, String>();
                // A null id is a valid HashMap key, so it reports true only if LikeTw was called
                // with null.
                isTwDeleted = LikeTwPool.containsKey(msgid);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return isTwDeleted;
	}
}
