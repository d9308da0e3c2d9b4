/*
 * Runs the home page's recommendation tab: it builds a Recommands view and loads three feeds (hot
 * topics, users and muzziks) from the server on background threads. Responses come back through
 * the shared Handler and are routed by msg.what in DispatchMessage. Each Ack method parses a feed,
 * stores the raw JSON in the per-user config cache on live responses and hands the result to the
 * view. readCache replays the same Ack methods from stored JSON with isCache set, so cached data
 * is never written back. The muzzik feed also rebuilds the "Recommand" play queue through a static
 * JSON string in TwDetailPool and then triggers a request for the section titles.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.Recommands;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

/**
 * Sub-page of the home page; rmds must be created in init before DispatchMessage, the Ack methods
 * or the title getters are used.
 */
@SuppressLint("ClickableViewAccessibility")
public class Recommand extends homePageSonPage
{
	public Recommands rmds;
	/**
	 * Lazily created by getTopicData and getUserData; each Ack call clears and refills them.
	 */
	ArrayList<HashMap<String, Object>> topic_data;
	ArrayList<HashMap<String, Object>> user_data;
	HashMap<String, Object> muzzik_data;
	/**
	 * Written by the ReqRecommandTitles worker thread and read in a Runnable posted to the
	 * handler; each starts empty and keeps its last value when a title request fails.
	 */
	String rmdUsersTitle = "";
	String rmdTopicsTitle = "";
	String rmdMuzziksTitle = "";

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void init(Context context, Handler q)
	{
		super.init(context, q);
		// An empty token selects the not-signed-in tag, which is also the tag rmds is registered
		// under with the handler.
		if(DataHelper.IsEmpty(UserProfile.getToken()))
		{
			Tag = "HomePageNotAuth.Recommand";
		}
		else
		{
			Tag = "HomePage.Recommand";
		}
		rmds = new Recommands(mContext, null);
		rmds.register(q, Tag);
		rmds.container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int currentPos = (int) event.getY();
				rmds.DispatchTouchMessage(event.getAction(), currentPos);
				// Returning false leaves the touch unconsumed, so the container keeps its own
				// handling while the Y position is forwarded.
				return false;
			}
		});
		rmds.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh reloads all three feeds; onLoadMore is left empty, so there is
				// no paging.
				ReqNewestRecommandData();
			}
			
			@Override
			public void onLoadMore()
			{
				
			}
		});
		
	}
	
	
	/**
	 * These read the titles back from the view, not from the rmd*Title fields.
	 */
	public String getRecommandTopicTitle(){
		return rmds.getRecommandTopicTitle();
	}
	public String getRecommandUserTitle(){
		return rmds.getRecommandUserTitle();
	}
	public String getRecommandMuzzikTitle(){
		return rmds.getRecommandMuzzikTitle();
	}
	
	
	@Override
	public void DispatchMessage(Message msg)
	{
		// Keeps frequent broadcast types such as play position and image-load events out of the
		// debug log.
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what
				&& cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS != msg.what && cfg_Operate.OperateType.BROCAST_LOADING_MUISC != msg.what && cfg_Operate.OperateType.BROCAST_PLAYING_MUISC != msg.what
				&& cfg_Operate.OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS != msg.what && lg.isDebug())
		{
			lg.i(lg.fromHere(), "msg.what", msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}

		switch (msg.what)
		{
			case 8220: // 播放状态结果返回
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				rmds.updatePlayState();
				break;
			case 8234: // 播放状态结果返回
				rmds.updatePlayState();
				break;
			case 8237:
				rmds.updateAvatars();
				break;
			
			// Topic feed response: parsed only if the request succeeded, and parse errors are
			// swallowed.
			case 8313:
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						AckReqNewestRecommandTopicData(jsonObject, false);
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
			case 8315:
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						AckReqNewestRecommandUserData(jsonObject, false);
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
			case 8317:
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						AckReqNewestRecommandMuzzikData(jsonObject, false);
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				// Ends the refresh whether or not the muzzik response succeeded.
				rmds.onRefreshComplete();
				break;
			case 12313:
				try
				{
					// Follow and unfollow events carry the user id in a Bundle; a wrong obj type
					// or a missing key is caught and the view is left unchanged.
					Bundle bundle = (Bundle) msg.obj;
					String uid = (String) bundle.get(cfg_key.KEY_UID);
					rmds.UpdateFollowState(uid, true);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12314:
				try
				{
					Bundle bundle = (Bundle) msg.obj;
					String uid = (String) bundle.get(cfg_key.KEY_UID);
					rmds.UpdateFollowState(uid, false);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12319:
			{
				resetPlayData();
			}
			break;
		}
	}

	public void resetPlayData(){
		try
		{
			// Reads the JSON stored by AckReqNewestRecommandMuzzikData; if it was never set or
			// fails to parse, the outer catch leaves the play queue as it was.
			JSONObject jsonObject = new JSONObject(TwDetailPool.cacheRecommandMuzziksJsonString);
			JSONArray jsonArray = null;
			// Responses carrying the LUC marker keep their items under a different list key; topic
			// and user parsing use the same switch.
			if(jsonObject.has(cfg_key.LUC.isLucVersion)){
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			TwDetailAckData Data;
			int len = jsonArray.length();
			ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					Data = new TwDetailAckData();
					// Items that throw or whose GetData returns null are skipped, so the queue can
					// be shorter than the JSON array.
					if (Data.GetData(item) != null)
					{
						HashMap<String, Object> info = Data.GetMetaData();
						arr.add(info);
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}
			// Replaces the "Recommand" queue with the parsed list, positioned at index 0.
			PlayQueue.reSetData("Recommand", arr, 0);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	public void readCache(){
		// Each cache is keyed by the user id and loaded independently, so one corrupt entry
		// doesn't block the others.
		String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdTopic, mContext, UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckReqNewestRecommandTopicData(jsonObject, true);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdUsers, mContext, UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckReqNewestRecommandUserData(jsonObject, true);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdMuzzik, mContext, UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckReqNewestRecommandMuzzikData(jsonObject, true);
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
	public void AckReqNewestRecommandTopicData(JSONObject jsonObject, boolean isCache)
	{
		try
		{
			// Clearing first makes a response replace the list rather than append to it; if the
			// list key is missing, getJSONArray throws and the list stays empty while the view
			// keeps its old data.
			getTopicData().clear();
			JSONArray jsonArray = null;
			if(jsonObject.has(cfg_key.LUC.isLucVersion)){
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
			}
			HotTopicAckData he;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					he = new HotTopicAckData();
					if (he.GetData(item) != null)
					{
						// Every topic starts unchosen.
						he.addData(cfg_key.KEY_IS_CHOSE, false);
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getTopicData(), he.GetMetaData());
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
			if(!isCache){
				ConfigHelper.WriteConfig(cfg_cache.cacheRecmdTopic, mContext, UserProfile.getId(), jsonObject.toString());
			}
			// The view gets the same list object that topic_data holds.
			rmds.setTopicData(getTopicData());
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public void ReqNewestRecommandTopicData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Always page 1; a limit of 30 is sent only on Wi-Fi, otherwise the server's
				// default applies.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
				if (UserProfile.isWifi())
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				// Runs on the worker thread; only successful responses are forwarded to the
				// handler.
				Message msg = Get(cfgUrl.hottopics(), 8312, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg))
				{
					if(message_queue != null){
						message_queue.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	public void AckReqNewestRecommandUserData(JSONObject jsonObject, boolean isCache)
	{
		try
		{
			getUserData().clear();
			JSONArray jsonArray = null;
			if(jsonObject.has(cfg_key.LUC.isLucVersion)){
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USER_LST);
			}
			FollowListAckData he;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					he = new FollowListAckData();
					if (he.GetData(item) != null)
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getUserData(), he.GetMetaData());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Move users not flagged as recommended towards the end of the list
			for (int i = 0; i < len; i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					he = new FollowListAckData();
					if (he.GetData(item) != null)
					{
						if(item.has(cfg_key.LUC.isRecommend)){
							if(!Boolean.valueOf(item.optBoolean(cfg_key.LUC.isRecommend))){
								Collections.swap(getUserData(), len - 1, i);
								len= len - 1;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (!isCache)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheRecmdUsers, mContext, UserProfile.getId(), jsonObject.toString());
			}
			// The view gets a filtered copy; user_data keeps the full ordered list.
			rmds.setUserData(getUnFollowUserData());
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public void ReqNewestRecommandUserData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
				if (UserProfile.isWifi())
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				Message msg = Get(cfgUrl.hotusers(), 8314, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg))
				{
					if(message_queue != null ){
						message_queue.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	public void AckReqNewestRecommandMuzzikData(JSONObject jsonObject, boolean isCache)
	{
		try
		{
			// Must come before resetPlayData, which reads the play list back from this static
			// field.
			TwDetailPool.cacheRecommandMuzziksJsonString = jsonObject.toString();
			resetPlayData();
			if (!isCache)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheRecmdMuzzik, mContext, UserProfile.getId(), jsonObject.toString());
			}
			rmds.setMuzzikData(jsonObject);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		// Sits outside the try, so titles are requested after every muzzik load, cached or live,
		// even when parsing failed.
		ReqRecommandTitles();
	}

	public void ReqNewestRecommandMuzzikData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Page and image parameters are sent only outside the LUC version.
				if(!cfgVersion.isLucVersion()){
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_IMAGE, "true"));
				}
				Message msg = HttpHelper.Get(cfgUrl.hotMuzziks(), 8316, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg))
				{
					// A successful response is delivered after one second; on failure the refresh
					// spinner is closed after five seconds instead.
					message_queue.sendMessageDelayed(msg, 1000);
				}else{
					message_queue.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							rmds.onRefreshComplete();
						}
					}, 5 * 1000);
				}
			}
		}.start();
	}
	public void ReqRecommandTitles()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = HttpHelper.Get(cfgUrl.rmdtitles(), 8316, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(msg))
				{
					try
					{
						JSONObject response = JSONHelper.getResponseFromMessage(msg);
						// Each title is updated only when its key is present; any exception is
						// ignored and the previous titles are applied.
						if(response.has(cfg_key.LUC.user)){
							rmdUsersTitle = response.optString(cfg_key.LUC.user);
						}
						if(response.has(cfg_key.LUC.topic)){
							rmdTopicsTitle = response.optString(cfg_key.LUC.topic);
						}
						if(response.has(cfg_key.LUC.feed)){
							rmdMuzziksTitle = response.optString(cfg_key.LUC.feed);
						}
					}catch(Exception e){}
				}
				if(message_queue != null){
					// Applies the titles on the handler's thread rather than the worker thread.
					message_queue.post(new Runnable() {
						@Override
						public void run() {
							rmds.setTopicTitle(rmdTopicsTitle);
							rmds.setUserTitle(rmdUsersTitle);
							rmds.setMuzzikTitle(rmdMuzziksTitle);
						}
					});
				}
			}
		}.start();
	}

	public void ReqNewestRecommandData()
	{
		// The three requests run on separate threads, so their responses can arrive in any order.
		ReqNewestRecommandTopicData();
		ReqNewestRecommandUserData();
		ReqNewestRecommandMuzzikData();
	}

	public ArrayList<HashMap<String, Object>> getTopicData()
	{
		if (topic_data == null)
		{
			topic_data = new ArrayList<HashMap<String, Object>>();
		}
		return topic_data;
	}

	public ArrayList<HashMap<String, Object>> getUserData()
	{
		if (user_data == null)
		{
			user_data = new ArrayList<HashMap<String, Object>>();
		}
		return user_data;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String, Object>> getUnFollowUserData()
	{
		// ArrayList.clone is shallow: removals don't touch user_data, but the maps are shared.
		ArrayList<HashMap<String, Object>> ret = (ArrayList<HashMap<String, Object>>) getUserData().clone();
		int len = ret.size();
		// Drop already-followed users among the first six while more than six remain
		for (int i = 0; i < len && i < 6 && ret.size() > 6; i++)
		{
			try
			{
				HashMap<String, Object> item = ret.get(i);
				if (item != null)
				{
					if (item.containsKey(cfg_key.KEY_ISFOLLOW))
					{
						// A value that isn't a Boolean or is null throws, is caught, and the user
						// is kept.
						if ((Boolean) item.get(cfg_key.KEY_ISFOLLOW))
						{
							ret.remove(i);
							i--;
						}
					}
				}
			}
			catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
		return ret;
	}

	public HashMap<String, Object> getMuzzikData()
	{
		if (muzzik_data == null)
			muzzik_data = new HashMap<String, Object>();
		return muzzik_data;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The null checks cover pause and resume before init has created the view.
		if (rmds != null)
		{
			rmds.recycle();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (rmds != null)
		{
			rmds.CheckImage();
			rmds.updateAvatars();
		}
	}

}
