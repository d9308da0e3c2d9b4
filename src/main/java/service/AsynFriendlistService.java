/*
 * Syncs the current user's social data into a local cache while the device is on Wi-Fi. It first
 * posts a user-info request to BackgroundService, then starts two worker threads. One thread
 * stores the recent-contact response. The other pages through the friend or fans list and caches
 * each page. That friend thread and WriteConfig share the page counter and the isSynFinished flag:
 * WriteConfig advances page after each non-empty page and sets the flag on an empty page or a
 * failure, which ends the loop and stops the service.
 */
package service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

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
import util.net.NetWorkHelper;

public class AsynFriendlistService extends BaseService{

	/**
	 * Also the cache key WriteConfig writes under, while the next request asks for page+1: the
	 * first unpaged response is stored as "0", page becomes 1, and the loop then asks for page 2.
	 */
	int page = 0;//记录在爬取第几页
	boolean isSynFinished = false;//用来结束爬取本地数据
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "AsynFriendlistService", "onCreate");			
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags , int startId){
		// The user-info request is posted whether or not a token or a network is present.
		Message msg = DataHelper.getRequestUserInfoMessage(UserProfile.getId());
		BackgroundService.PostMessage(msg);
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "StartToScan friendsFile", "");
		}
		// With no token nothing is synced and the service keeps running; with a token but no Wi-Fi
		// it stops itself at once.
		if(!DataHelper.IsEmpty(UserProfile.getToken())){
			if(NetWorkHelper.isWifi(getApplicationContext())){
				AsynFriendlist();
				AsynRecentContact();
			}else{
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(AsynFriendlistService.this, AsynFriendlistService.class);
				stopService(serviceIntent);
			}
		}
		return super.onStartCommand(intent , flags , startId);
	}
	
	private void AsynRecentContact(){
		new Thread(){
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = Get(cfgUrl.recentContact() , 0,nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg)){
					JSONObject jsonObject;
					try {
						jsonObject = JSONHelper.getResponseFromMessage(msg);
						// The whole JSON response is stored as one string, keyed by the user id,
						// in the per-user recent-contact cache.
						ConfigHelper.WriteConfig(cfg_cache.recentContact(UserProfile.getId()),
								getBaseContext(),
								""+UserProfile.getId(),
								""+jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if(lg.isDebug()){
						lg.e(lg.fromHere(), "AsynRecentContact", "network error");
					}
				}
			}
		}.start();
	}
	private void AsynFriendlist(){
		new Thread(){
			public void run(){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
				Message msg;
				
				// The LUC build reads the current user's fans endpoint, other builds read the
				// friends endpoint; the paging loop below makes the same choice.
				if(cfgVersion.isLucVersion()){
					msg = Get(cfgUrl.fans(UserProfile.getId()) , 0,nameValuePairs);
				}else{
					msg = Get(cfgUrl.friends() , 0,nameValuePairs);
				}
				
				// If this first request fails, paging is skipped and only the status code is
				// logged, but the service is still stopped below.
				if(HttpHelper.IsSuccessRequest(msg)){
					WriteConfig(msg);
					
					//开始后续扒取
					while(!isSynFinished){
						//分页扒取数据
						List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
						// Trace: after the first response page is 1, so this asks for 2, stores it
						// under "1", and page becomes 2.
						nameValuePairs2.add(new BasicNameValuePair(cfg_key.KEY_PAGE,""+(page+1)));
						
						Message msg2;
						if(cfgVersion.isLucVersion()){
							msg2 = Get(cfgUrl.fans(UserProfile.getId()), 0,nameValuePairs2);
						}else{
							msg2 = Get(cfgUrl.friends() , 0,nameValuePairs2);
						}
						
						if(HttpHelper.IsSuccessRequest(msg2)){
							WriteConfig(msg2);
						}else{
							// A failed page request ends the loop; pages already written stay
							// cached.
							isSynFinished = true;
						}
					}
				}else{
					lg.e(lg.fromHere(), "AsynFriendlist", "network error " +HttpHelper.GetStateCode(msg) );
				}
				
				// This stop runs only when the friend sync thread ends; the recent-contact thread
				// runs on its own.
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(AsynFriendlistService.this, AsynFriendlistService.class);
				stopService(serviceIntent);
			}
		}.start();
	}
	
	private void WriteConfig(Message msg){
		try {
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			ConfigHelper.WriteConfig(
					cfg_cache.FriendTable(UserProfile.getId()),
			getBaseContext(),""+page,
			""+jsonObject.toString());
			
			
			JSONArray jsonArray;
			
			// LUC-format responses carry the list under the LUC list key, others under the users
			// key.
			if(jsonObject.has(cfg_key.LUC.isLucVersion)){//判断是否是luc版
				jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
			}
			 
			if(jsonArray!=null && !(jsonArray.length()==0)){//如果读到非空的jsonarray，page++		
				page++;
			}else{	//否则没信息了，isSynFinished = true，并且写缓存
				isSynFinished = true;
				// page was not advanced, so this overwrites the entry just written for this empty
				// page with an empty string.
				ConfigHelper.WriteConfig(cfg_cache.FriendTable(UserProfile.getId()),getBaseContext(),""+page,""+"");
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or write failure also ends paging, so the loop cannot keep requesting.
			isSynFinished = true;
		}
	}
}
