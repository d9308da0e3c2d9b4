/*
 * A background service that caches the current user's followings list page by page in config
 * storage, on Wi-Fi only. onStartCommand starts a worker thread that skips everything if page "1"
 * is already cached. Otherwise it fetches an unpaged first response and then requests page=2, 3,
 * and so on, passing each response to WriteConfig. WriteConfig filters and stores the page, then
 * advances page or sets isSynFinished. The thread stops the service when it ends.
 */
package com.jallemex.Muzzik.IM.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.jallemex.Muzzik.ackdata.FollowListAckData;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BaseService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.net.NetWorkHelper;

public class AsynDoubleFollowFriendlistService extends BaseService {

	
	/**
	 * Number under which the next response is stored; the unpaged first response is stored as page
	 * 1.
	 */
	int page = 1;
	
	/**
	 * Set by WriteConfig when a page comes back empty or cannot be parsed, which ends the paging
	 * loop.
	 */
	boolean isSynFinished = false; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "AsynFriendlistService", "onCreate");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With an empty token this method neither syncs nor stops the service.
		if (!DataHelper.IsEmpty(UserProfile.getToken())) {
			if(NetWorkHelper.isWifi(getApplicationContext())){
				AsynDoubleFollowFriendlist();
			}else{
				// Off Wi-Fi the service stops itself without syncing.
				Intent service = new Intent();
				service.setClass(AsynDoubleFollowFriendlistService.this, AsynDoubleFollowFriendlistService.class);
				stopService(service);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void AsynDoubleFollowFriendlist(){
		new Thread() {
			public void run() {
				boolean hasCache = false;
				try{
				// Only page "1" is checked; any non-empty value skips the whole sync, and a read
				// exception counts as no cache.
				String cache = ConfigHelper.ReadConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()),
						getBaseContext(), "1");
				if(!DataHelper.IsEmpty(cache)){
					hasCache = true;
				}	
				}catch(Exception ex){
					
				}
				
				if(!hasCache){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Example: the first response is stored as "1" and page becomes 2. The loop
					// then requests page=2, 3, 4; if page 4 is empty, "4" is written as "" and the
					// loop ends.
					Message msg = AsynDoubleFollowFriendlistService.this.Get(cfgUrl.followings(UserProfile.getId()),
							0, nameValuePairs);
					if (HttpHelper.IsSuccessRequest(msg)) {
						WriteConfig(msg);
						while (!isSynFinished) {
							List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
							nameValuePairs1.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + page));
							Message msg1 = AsynDoubleFollowFriendlistService.this.Get(cfgUrl.followings(UserProfile.getId()),
									0, nameValuePairs1);
							
							// A failed page request does not advance page; it ends the loop.
							if (HttpHelper.IsSuccessRequest(msg1)) {
								WriteConfig(msg1);
							}else{
								if (lg.isDebug()) {
									lg.e(lg.fromHere(), "AsynFriendlist", "network error page:" + page);
								}
								break;
							}
						}
					} else {
						if (lg.isDebug()) {
							lg.e(lg.fromHere(), "AsynFriendlist",
									"network error " + HttpHelper.GetStateCode(msg));
						}
					}
				}
				// Runs whether the sync was skipped, finished or failed.
				Intent service = new Intent();
				service.setClass(AsynDoubleFollowFriendlistService.this,AsynDoubleFollowFriendlistService.class);
				stopService(service);	

			}

		}.start();
	
	}
	

	/**
	 * Keeps only list items that FollowListAckData accepts and refreshes the user-info cache for
	 * each kept uid. It replaces the response's list with the kept items, stores the whole
	 * response under the current page number, then increments page.
	 */
	private void WriteConfig(Message msg){
		try {
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
			JSONArray doubleFollowArr = new JSONArray();
			// An empty or missing list marks the end: an empty string is stored for this page
			// number and page is not advanced.
			if(null == jsonArray || jsonArray.length() == 0){
				isSynFinished = true;
				ConfigHelper.WriteConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()), getBaseContext(), "" + page, ""
						);
				return;
			}
			if(null != jsonArray &&  jsonArray.length() > 0){
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject item = jsonArray.getJSONObject(i);
						FollowListAckData Data = new FollowListAckData();
						// Rejected items are left out of the stored page but do not end the sync.
						if (Data.GetData(item) == null) {
							continue;
						}
						CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID));
						doubleFollowArr.put(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				jsonObject.put(cfg_key.LUC.list, doubleFollowArr);
				ConfigHelper.WriteConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()), getBaseContext(), "" + page, "" + jsonObject);
				page++;

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure ends the sync without storing this page or advancing page.
			isSynFinished = true;
		}
	
	
	}
	
	
	
	
	
	
}
