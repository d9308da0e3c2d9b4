/*
 * Keeps small per-key caches in the app's config store and decides when the background service
 * must fetch missing data. Entries are JSON or plain strings read and written through
 * ConfigHelper: a share-failure set plus details, a draft id list with each draft's params and
 * type, a per-day read set, play counts, and item, user, music, lyric and chat entries. The check
 * methods run on a new thread. They use a cached entry when one exists and otherwise post a
 * request message to BackgroundService. Requests are throttled through the shared ReqCacheHistory
 * map of key to last request time, and ReReq clears a key from that map so the next check may
 * request at once.
 */
package util.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;

import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_viewType;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import model.PutTask;
import model.PutTaskItem;
import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.brocast.BrocastHelper;
import util.ui.MuzzikMemoCache;

public class CacheHelper 
{

	/**
	 * Removes taskid from the JSON object used as a set of failed share tasks and writes the set
	 * back. The per-task entry under ShareFailRecordDetail is left as it is. Nothing is written
	 * when no set is stored, and a parse or write failure is swallowed.
	 */
	public static void DeleteShareFailRecord(Context mContext, String taskid) 
	{
		try
		{
			String jsString = ConfigHelper.ReadConfig(mContext, cfg_cache.ShareFailRecord); 
			
			if (!DataHelper.IsEmpty(jsString))
			{
				JSONObject hashObject = new JSONObject(jsString);
				// An absent taskid leaves the object unchanged, yet it is still written back
				// below.
				hashObject.remove(taskid);
				
				if (lg.isDebug())
				{
					lg.i(lg.fromHere() , lg._FUNC_()  , "[BEFORE] " + jsString);
				}
				ConfigHelper.WriteConfig(mContext, cfg_cache.ShareFailRecord, "" + hashObject.toString());
				if (lg.isDebug())
				{
					lg.i(lg.fromHere() , lg._FUNC_()  , "[AFTER] " + hashObject.toString());
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores msgid and channel as a JSON object under the task id in ShareFailRecordDetail, then
	 * adds the id as a key with an empty value to the ShareFailRecord set, creating the set when
	 * nothing is stored. Adding an id twice keeps one key and overwrites the detail.
	 */
	public static void WriteShareFailRecord(Context mContext, long taskid, String msgid, String channel)
	{
		try
		{
			JSONObject item = new JSONObject();
			item.put(cfg_key.KEY_MSGID, msgid);
			item.put(cfg_key.KEY_CHANNEL, channel);
			
			ConfigHelper.WriteConfig(cfg_cache.ShareFailRecordDetail ,  mContext, "" + taskid, "" + item.toString());
			
			String jsString = ConfigHelper.ReadConfig(mContext, cfg_cache.ShareFailRecord); 
			JSONObject hashObject = new JSONObject();
			
			if (!DataHelper.IsEmpty(jsString))
			{
				hashObject = new JSONObject(jsString);
			}
			// The set only uses keys; e.g. taskid 42 with a stored {"7":""} gives
			// {"7":"","42":""}.
			hashObject.put(taskid + "", "");
			ConfigHelper.WriteConfig(mContext, cfg_cache.ShareFailRecord, "" + hashObject.toString());
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			} 
		}
	}
 
	/**
	 * Drops pushid from the draft id list and sends a delete-draft broadcast, which goes out even
	 * when no list is stored. The list is one JSON string under KEY_LST in the Draft section,
	 * shaped as an object holding an array of objects with one KEY_ID each.
	 */
	public static void DeletePushCache(Context mContext, int pushid)
	{
 
		String jsString = ConfigHelper.ReadConfig(cfg_cache.Draft , mContext, cfg_key.KEY_LST);
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "draft", jsString);
		}

		Bundle bundleData = new Bundle();
		bundleData.putInt(cfg_key.KEY_ID, pushid);

		BrocastHelper.SendDeleteDraftBrocast(mContext, bundleData);
		
		if (!DataHelper.IsEmpty(jsString))
		{
			try
			{
				JSONObject jsObj = new JSONObject(jsString);
				JSONArray cache_lst = jsObj.optJSONArray(cfg_key.KEY_LST); 
				int length = cache_lst.length();
				ArrayList<Integer> data_lst = new ArrayList<Integer>();
				// Copies every id except pushid, so all copies of pushid are dropped; e.g. ids 3,
				// 5, 7 with pushid 5 leave 3 and 7.
				for (int index = 0 ; index < length ; index++)
				{
					JSONObject item = (JSONObject) cache_lst.get(index);
					int id = item.optInt(cfg_key.KEY_ID);
					if (pushid != id)
					{
						data_lst.add(id);
					}
				}
				
				String results = "";
				// When no id remains, results stays the empty string and that empty value is
				// stored, which both list methods treat as no list.
				if (data_lst.size() != 0)
				{
					// The JSON is assembled by hand and ids are ints, so no escaping is needed;
					// e.g. {KEY_LST:[{KEY_ID:3},{KEY_ID:7}]} with the key constants in place of
					// the names.
					String title = "{\"" + cfg_key.KEY_LST + "\":[";
					String suffix = "]}";
					results = title;
		        	int count = data_lst.size();
        			for (int index = 0 ; index < count ; index++)
        			{
        				if (index != 0)
        				{
        					results += ",";
        				}
        				results += "{\""+cfg_key.KEY_ID+"\":"+data_lst.get(index).intValue()+"}";
        			}
        			results += suffix;
				}
				
				ConfigHelper.WriteConfig(cfg_cache.Draft, mContext, cfg_key.KEY_LST , results);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "draft", results);
				}

			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds pushid to the draft id list if absent, then stores the matching PutTask's params and
	 * task type under the id so the draft can be rebuilt later. An empty or missing list is
	 * replaced by a one-item list holding pushid.
	 */
	public static void WritePushCache(Context mContext, int pushid)
	{
		 
		String jsString = ConfigHelper.ReadConfig(cfg_cache.Draft , mContext, cfg_key.KEY_LST);
		if (!DataHelper.IsEmpty(jsString))
		{ 
			try
			{
				JSONObject jsObj = new JSONObject(jsString);
				JSONArray cache_lst = jsObj.optJSONArray(cfg_key.KEY_LST); 
				int length = cache_lst.length();
				boolean isHasPushId = false;
				ArrayList<Integer> data_lst = new ArrayList<Integer>();
				for (int index = 0 ; index < length ; index++)
				{
					JSONObject item = (JSONObject) cache_lst.get(index);
					data_lst.add(item.optInt(cfg_key.KEY_ID));
					if (item.optInt(cfg_key.KEY_ID) == pushid)
					{
						isHasPushId = true;
					}
				}

				// An id already in the list leaves the stored list untouched; e.g. list 3 with
				// pushid 5 becomes 3, 5, while pushid 3 writes nothing here.
				if (!isHasPushId)
				{
					data_lst.add(pushid);
					
					String results = "";
					// data_lst holds at least pushid at this point, so this branch always builds a
					// list.
					if (data_lst.size() != 0)
					{
						String title = "{\"" + cfg_key.KEY_LST + "\":[";
						String suffix = "]}";
						results = title;
			        	int count = data_lst.size();
	        			for (int index = 0 ; index < count ; index++)
	        			{
	        				if (index != 0)
	        				{
	        					results += ",";
	        				}
	        				results += "{\""+cfg_key.KEY_ID+"\":"+data_lst.get(index).intValue()+"}";
	        			}
	        			results += suffix;
					}
					
					ConfigHelper.WriteConfig(cfg_cache.Draft, mContext, cfg_key.KEY_LST , results);
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), "draft", results);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			String title = "{\"" + cfg_key.KEY_LST + "\":[";
			String body = "{\""+cfg_key.KEY_ID+"\":"+pushid+"}";
			String suffix = "]}";
			ConfigHelper.WriteConfig(cfg_cache.Draft, mContext, cfg_key.KEY_LST ,  title + body + suffix);
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), "draft",  title + body + suffix);
			}
		}
		
		// Runs whether or not the list changed. When PutTask has no task for the id, only the list
		// is updated, and the log below then shows the list string.
		PutTaskItem item = PutTask.getTask(pushid);
		if (item != null)
		{
			jsString = DataHelper.HashMaptoJsonStringForDraft(item.params);
			
			ConfigHelper.WriteConfig(cfg_cache.DraftDetail, mContext, pushid + "", jsString);
			ConfigHelper.WriteConfig(cfg_cache.DraftType, mContext, pushid + "" , item.taskType + "");
		}
		if (lg.isDebug())
		{
			lg.i(lg.fromHere() , "draft-cache" , jsString);
		}
	}
	

	/**
	 * Returns the per-day read set as a JSON object whose KEY_TIME holds today's day string and
	 * whose other keys are message ids. A missing value is seeded and stored. A stored day other
	 * than today yields a fresh object with only today's KEY_TIME, which is returned but not
	 * written here. Returns null when the stored text cannot be parsed.
	 */
	public static JSONObject getOperateCacheData(Context mContext)
	{
		JSONObject re_map = null;
		
		String jsString = ConfigHelper.ReadConfig(mContext, cfg_cache.cacheOperatereadhis);
		
		String today = DataHelper.CgetDayFromTimeStamp(DataHelper.CgetCurrentTimeStamp());
		
		if (lg.isDebug())
		{ 
			lg.i(lg.fromHere() , "getOperateCacheData" , "" + jsString);
		}
		
		if (DataHelper.IsEmpty(jsString))
		{
			jsString = "{\""+cfg_key.KEY_TIME+"\":\""+today+"\"}";
			ConfigHelper.WriteConfig(mContext, cfg_cache.cacheOperatereadhis, jsString);
		}
		
		try
		{ 
			re_map = new JSONObject(jsString);
		} 
		catch (JSONException e)
		{
			if (lg.isDebug())
			{ 
				e.printStackTrace();
			}
		}
		
		if (re_map != null)
		{
			String Data = re_map.optString(cfg_key.KEY_TIME);
			// An empty stored day keeps the old object as it is.
			if (!DataHelper.IsEmpty(Data) && !Data.equals(today))
			{
				jsString = "{\""+cfg_key.KEY_TIME+"\":\""+today+"\"}";
				try
				{
					re_map = new JSONObject(jsString);
				} 
				catch (JSONException e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}
		return re_map;
	}
	
	/**
	 * Marks msgid as read for today and returns true only when it was not yet in today's set,
	 * writing the set back in that case. A new day starts an empty set, so e.g. m1 recorded
	 * yesterday returns true again today and the stored set becomes today's KEY_TIME plus m1
	 * alone.
	 */
	public static boolean addReadOperateRecord(Context mContext , String msgid)
	{ 
		boolean re_val = false;
		JSONObject re_map = null;
		
		String jsString = ConfigHelper.ReadConfig(mContext, cfg_cache.cacheOperatereadhis);
		
		String today = DataHelper.CgetDayFromTimeStamp(DataHelper.CgetCurrentTimeStamp());
		
		if (lg.isDebug())
		{ 
			lg.i(lg.fromHere() , "addReadOperateRecord" , "" + msgid);
		}
		
		if (DataHelper.IsEmpty(jsString))
		{
			jsString = "{\""+cfg_key.KEY_TIME+"\":\""+today+"\"}";
			ConfigHelper.WriteConfig(mContext, cfg_cache.cacheOperatereadhis, jsString);
		}
		
		try
		{ 
			re_map = new JSONObject(jsString);
		} 
		catch (JSONException e)
		{
			if (lg.isDebug())
			{ 
				e.printStackTrace();
			}
		}
		
		if (re_map != null)
		{
			String Data = re_map.optString(cfg_key.KEY_TIME);
			if (!DataHelper.IsEmpty(Data) && !Data.equals(today))
			{
				jsString = "{\""+cfg_key.KEY_TIME+"\":\""+today+"\"}";
				try
				{
					re_map = new JSONObject(jsString);
				} 
				catch (JSONException e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
			
			try
			{
				// A repeat within the same day returns false and writes nothing.
				if (!re_map.has(msgid))
				{
					re_map.put(msgid, "");
					ConfigHelper.WriteConfig(mContext, cfg_cache.cacheOperatereadhis, re_map.toString());
					re_val = true;
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return re_val;
	}

	/**
	 * Asks the background service to load a user's avatar unless the memory cache already holds
	 * that URL. Nothing is posted while the service's message queue is null.
	 */
	public static void ReqUserAvatar(String uid)
	{
		if (BackgroundService.message_queue != null)
		{
			String avater_url = UserInfoPool.getUserInfo(uid).getAvatar();
			if (!MuzzikMemoCache.isContainAvatar(avater_url))
			{
				Bundle data = new Bundle();
				// The same operation code goes in the bundle and in the message itself.
				data.putInt(cfg_key.KEY_OPERATECODE, 8272); 
				data.putString(cfg_key.KEY_UID, uid);
				data.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo(uid).getAvatar());
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8272, data));
			}
		}
	}
 
	/**
	 * Same pattern as ReqUserAvatar for a detail image key, checked against the image memory
	 * cache.
	 */
	public static void ReqSmallDetailImage(String imagekey)
	{
		if (BackgroundService.message_queue != null && !MuzzikMemoCache.isContainImage(imagekey))
		{
			Bundle data = new Bundle();
			data.putInt(cfg_key.KEY_OPERATECODE, 8281); 
			data.putString(cfg_key.KEY_IMAGE, imagekey);
			BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8281, data));
		}
	}

	/**
	 * Reads the count, adds one and writes it back; e.g. a stored "4" becomes "5". A missing or
	 * non-numeric count reads as 0, so that call stores "1".
	 */
	public static void addPlayCount(Context mContext, String hashCode)
	{
		try
		{
			int icount = getPlayCount(mContext, hashCode);
			if (lg.isDebug())
			{
				lg.i(lg.fromHere() , "[addPlayCount]" , hashCode + " [" + (icount + 1) + "]");
			}
			ConfigHelper.WriteConfig(cfg_cache.cachePlayCount, mContext, hashCode, "" + (icount + 1));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void ClearPlayCount(Context mContext, String hashCode)
	{
		try
		{
			ConfigHelper.WriteConfig(cfg_cache.cachePlayCount, mContext, hashCode, "0");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 for an empty value and also when parsing fails, since icount was already 0 when
	 * the exception is caught.
	 */
	public static int getPlayCount(Context mContext, String hashCode)
	{
		int icount = 0;
		try
		{
			String play_count = ConfigHelper.ReadConfig(cfg_cache.cachePlayCount, mContext, hashCode);
			if (DataHelper.IsEmpty(play_count))
			{
				icount = 0;
			}
			else
			{
				icount = Integer.parseInt(play_count);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return icount;
	}
	
	/**
	 * Maps a message id or user id to the CgetCurrentTimeStamp value of its last detail request.
	 * It is created lazily and shared by the check methods and ReReq.
	 */
	static HashMap<String , Long> ReqCacheHistory = null;
	public static HashMap<String , Long> getReqCacheHistory()
	{
		if (ReqCacheHistory == null)
		{
			ReqCacheHistory = new HashMap<String , Long>();
		}
		return ReqCacheHistory;
	}
	
	/**
	 * Forgets the last request time for key, so the next check for it posts a request without
	 * waiting out the throttle.
	 */
	public static void ReReq(String key)
	{
		if (getReqCacheHistory().containsKey(key))
		{
			getReqCacheHistory().remove(key);
		}
	}
	
	
	/**
	 * Overwrites the detail entry for msgid, unlike addTwCacheIfNoCache, which keeps an existing
	 * entry.
	 */
	public static void addTwCache(Context mContext , String msgid , String jsonString)
	{
		ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid, jsonString);
	}

	/**
	 * Stores the music JSON in the cacheCloundMusic section and also as a file named by key under
	 * UserProfile.getAgainDir(). Both key and text must be non-empty. The file gets the string's
	 * bytes in the platform default charset, and a failed file write is only logged.
	 */
	public static void addMusicCache(Context mContext, String key, String jsString)
	{
		if (!DataHelper.IsEmpty(key) && !DataHelper.IsEmpty(jsString))
		{
			if (lg.isDebug())
			{
				lg.i(lg.fromHere() , "[ADD-CACHE]" + key  , "" + jsString);
			}
			
			ConfigHelper.WriteConfig(cfg_cache.cacheCloundMusic, mContext, key, jsString);
			
			try
			{  
				FileOutputStream fout = new FileOutputStream(UserProfile.getAgainDir() + key);
				byte[] bytes = jsString.getBytes();   
				fout.write(bytes);  
	            
				fout.close();  
				
			}catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Empty ids or text are ignored, so an existing lyric entry is never cleared through this
	 * method.
	 */
	public static void AddLucLyricCache(Context mContext, String musicid, String jsString)
	{
		if (!DataHelper.IsEmpty(musicid) && !DataHelper.IsEmpty(jsString))
		{
			ConfigHelper.WriteConfig(cfg_cache.cacheLyrics, mContext, musicid, jsString);
		}
	}

	/**
	 * Returns null when nothing is stored or the stored text is not a JSON object.
	 */
	public static JSONObject GetLucLyricsCache(Context mContext, String musicid)
	{
		JSONObject jsObj = null;
		try
		{
			String jsString = ConfigHelper.ReadConfig(cfg_cache.cacheLyrics, mContext, musicid);
			if (!DataHelper.IsEmpty(jsString))
			{
				jsObj = new JSONObject(jsString);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		return jsObj;
	}

	/**
	 * Writes jsonString only when no non-empty entry exists for msgid, so the first cached copy
	 * wins.
	 */
	public static void addTwCacheIfNoCache(Context mContext, String msgid, String jsonString)
	{
		try
		{
			String jsString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid); 
			
			if ( DataHelper.IsEmpty(jsString))
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid, jsonString);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes a list response from a message and caches each item under its msgid without
	 * overwriting. A response carrying LUC.isLucVersion reads its array from LUC.list, or from
	 * LUC.feeds when list is absent; other responses use KEY_MUZZIK_LST. One bad item only skips
	 * that item, while a null array ends the whole call through the outer catch.
	 */
	public static void addTwCache(Context mContext, Message msg)
	{
		try
		{
			JSONObject jsObj = JSONHelper.getResponseFromMessage(msg);
			if (JSONHelper.IsSuccessRequest(jsObj))
			{
				
				JSONArray array = null;
				
				if (jsObj.has(cfg_key.LUC.isLucVersion)) {
					if (jsObj.has(cfg_key.LUC.list))
						array = jsObj.optJSONArray(cfg_key.LUC.list);
					else if (jsObj.has(cfg_key.LUC.feeds))
						array = jsObj.optJSONArray(cfg_key.LUC.feeds);
				} else {
					array = jsObj.optJSONArray(cfg_key.KEY_MUZZIK_LST);
				}

				int length = array.length();
				for (int index = 0 ; index < length ; index++)
				{
					try
					{
						jsObj = array.optJSONObject(index);
						if (jsObj != null && jsObj instanceof JSONObject)
						{
							// Items without KEY_TYPE count as view type 1. Only types 1 and 8 are
							// cached, and only when TwListAckData accepts the item.
							int viewtype = 1;
							if (jsObj.has(cfg_key.KEY_TYPE))
							{
								viewtype = cfg_viewType.getViewType(jsObj.optString(cfg_key.KEY_TYPE));
							}
							
							switch (viewtype)
							{
							case 1: 
							case 8: 
							{
								TwListAckData Data = new TwListAckData();
								if (Data.GetData(jsObj) != null)
								{
									addTwCacheIfNoCache(mContext, Data.GetValuefromKey(cfg_key.KEY_MSGID) , jsObj.toString()); 
								}
							}
								break;
							}
						}
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		} 
	}
	

	/**
	 * On a new thread, checks the cached item detail for msgid by parsing it with TwDetailAckData
	 * and clears the entry when that throws. With no entry, it posts a detail request unless one
	 * for the same id went out less than 30 timestamp units ago. Ids of 20 characters or fewer do
	 * nothing, because the check inside the thread needs more than 20.
	 */
	public static void checkTwCache(final Context mContext, final String msgid)
	{
		if (!DataHelper.IsEmpty(msgid) && msgid.length() >= 20)
		{
			Thread thread;
			thread = new Thread()
			{
				public void run()
				{
					if (!DataHelper.IsEmpty(msgid) && msgid.length() > 20)
					{
						String jsString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid);
						
						if ((!DataHelper.IsEmpty(jsString)))
						{
							try
							{
								JSONObject jsObj = new JSONObject(jsString);
								
								TwDetailAckData twData = new TwDetailAckData();
								
								twData.GetData(jsObj);
							}
							catch (Exception e)
							{
								// drop a cache entry that can no longer be parsed
								ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid, "");
								
								if (lg.isDebug())
								{
									e.printStackTrace();
								}
							} 
						}
						else
						{
							boolean hasreq = false;
							
							if (getReqCacheHistory().containsKey(msgid))
							{
								long last = getReqCacheHistory().get(msgid).longValue();
								// E.g. a request recorded at 100 blocks another until the
								// timestamp reaches 130; the new time is recorded before the
								// message is posted.
								if (DataHelper.CgetCurrentTimeStamp() - last  < 30L)
								{
									hasreq = true;
								}
							}
							
							if ( !hasreq)
							{
								getReqCacheHistory().put(msgid , DataHelper.CgetCurrentTimeStamp());
								Message msg = DataHelper.getRequestTwDetailMessage(msgid);
								BackgroundService.PostMessage(msg);
							}
						}
					}
				}
			};
			thread.start();
		}
	}
	  
	/**
	 * Caches a user detail JSON under uid and maps the user's KEY_UNAME to uid, but only when
	 * UserDetailAckData parses it and it carries KEY_UID.
	 */
	public static void addUserInfoCache(Context mContext, String uid, String jsonString)
	{
		try
		{
			UserDetailAckData Data = new UserDetailAckData();
			
			if (Data.GetData(new JSONObject(jsonString)) != null && Data.Contains(cfg_key.KEY_UID))
			{
				ConfigHelper.WriteConfig(cfg_cache.mapNameToId , mContext, Data.GetValuefromKey(cfg_key.KEY_UNAME) , uid);
				ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, mContext, uid, jsonString);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Works like checkTwCache for user details. A cached entry is parsed, and on success a
	 * cache-loaded broadcast is sent. Otherwise a user info request is posted unless one for uid
	 * went out less than 10 timestamp units ago. A cached entry that fails to parse is kept and
	 * nothing is requested. Uids of 20 characters or fewer do nothing.
	 */
	public static void checkUserInfoCache(final Context mContext, final String uid)
	{
		if (!DataHelper.IsEmpty(uid))
		{
			Thread thread;
			thread = new Thread()
			{
				public void run()
				{
					if (!DataHelper.IsEmpty(uid) && uid.length() > 20)
					{
						 
						String jsString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
						
						if ( !DataHelper.IsEmpty(jsString))
						{
							try
							{
								JSONObject jsObj = new JSONObject(jsString);
								UserDetailAckData Data = new UserDetailAckData();
								Data.GetData(jsObj);
								BrocastHelper.SendCacheUdetailLoadSuccessBrocast(mContext);
								
							}
							catch (Exception e)
							{
								if (lg.isDebug())
								{
									e.printStackTrace();
								}
							} 
						}
						else
						{

							boolean hasreq = false;
							
							if (getReqCacheHistory().containsKey(uid))
							{
								long last = getReqCacheHistory().get(uid).longValue();
								if (DataHelper.CgetCurrentTimeStamp() - last  < 10L)
								{
									hasreq = true;
								}
							}
							
							if ( !hasreq)
							{
								getReqCacheHistory().put(uid , DataHelper.CgetCurrentTimeStamp());
								Message msg = DataHelper.getRequestUserInfoMessage(uid);
								BackgroundService.PostMessage(msg);
							}
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Posts a name lookup request when no uid is mapped for uname. There is no throttle, so each
	 * call made while the mapping is missing sends one.
	 */
	public static void checkUserInfoMap(final Context mContext, final String uname)
	{ 
		Thread thread;
		thread = new Thread()
		{
			public void run()
			{ 
				if (!DataHelper.IsEmpty(uname))
				{
					String jsString = ConfigHelper.ReadConfig(cfg_cache.mapNameToId, mContext, uname);
					if ( DataHelper.IsEmpty(jsString))
					{
						Message msg = DataHelper.getRequestUserInfoMapMessage(uname);
						BackgroundService.PostMessage(msg); 
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Rewrites the follow state inside a cached user detail. No cache entry means no change, and
	 * an empty result from the update keeps the old entry.
	 */
	public static void updateUserDetailCache(Context mContext, String uid, boolean isfollow)
	{
		try
		{
			String jsString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext, uid);
			if (!DataHelper.IsEmpty(jsString))
			{
				jsString = DataHelper.UpdateUdetailCacheFollowSate(jsString , isfollow);
				if ( !DataHelper.IsEmpty(jsString))
				{
					ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, mContext, uid, jsString);
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The key is the current UserProfile id, a colon and targetId, so the same target under
	 * another profile id maps to another entry.
	 */
	public static void UpdateTargetLastChatHistory(Context mContext, String targetId, String message)
	{
		ConfigHelper.WriteConfig(cfg_cache.last_chat_history, mContext, UserProfile.getId() + ":" + targetId, message);
	}
	
	/**
	 * Returns the stored text for the same key, or cfg_Notice.IM.UN_KNOWN_MESSAGE_TYPE when
	 * nothing is stored or reading fails.
	 */
	public static String ReadTargetLastChatHistory(Context mContext, String targetId)
	{ 
		String re_val = cfg_Notice.IM.UN_KNOWN_MESSAGE_TYPE;
		try
		{
			String jsString = ConfigHelper.ReadConfig(cfg_cache.last_chat_history, mContext, UserProfile.getId() + ":" + targetId); 
			if ( !DataHelper.IsEmpty(jsString))
			{
				re_val = jsString;
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		return re_val;
	}
}
