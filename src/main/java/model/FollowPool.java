/*
 * Tracks followed user ids as keys of a static map, each access under ActionPoolLock. FollowUser
 * adds an id, UnFollowUser drops it, isFollow tests it and InitLikePool empties the whole map;
 * exceptions are printed and swallowed.
 */
package model;

import java.util.HashMap;

import locks.ActionPoolLock;

public class FollowPool {
	private static HashMap<String, String> FollowPool = new HashMap<String, String>();

    public static void InitLikePool(){
        try{
            synchronized (ActionPoolLock.getLock()) {
                FollowPool.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	
	public static void FollowUser(String uid){
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(FollowPool == null)
                    FollowPool = new HashMap<String, String>();
                // Following an id twice keeps one entry, so a single UnFollowUser clears it.
                FollowPool.put(uid, "");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
	
	public static void UnFollowUser(String uid){
        try{
            synchronized (ActionPoolLock.getLock()) {
                if(FollowPool == null)
                    FollowPool = new HashMap<String, String>();
                // Removing an id that was never followed leaves the map unchanged.
                FollowPool.remove(uid);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
		
	}
	
	public static boolean isFollow(String uid){
		boolean isFollowed = false;
        try{

            synchronized (ActionPoolLock.getLock()) {
                if(FollowPool == null)
                    FollowPool = new HashMap<String, String>();
                // Stays false when the id is absent or the lookup threw.
                isFollowed = FollowPool.containsKey(uid);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

		return isFollowed;
	}
}
