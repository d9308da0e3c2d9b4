/*
 * Posts a list of user ids to the users-from-ids endpoint on a background thread and passes a
 * successful result to a handler. Each map in params contributes its uid entry to the ids array.
 * msgid, title and the request code travel with the result. run sends the JSON body with auth and
 * device headers and lets HttpHelper fill the message and bundle from the response. It posts the
 * message only when HttpHelper judges it a success, so failures and exceptions send nothing.
 */
package util.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Device;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;
import util.net.HttpHelper;

public class requestUserDetailsThread extends Thread{
	Handler message_queue;
	ArrayList<HashMap<String,Object>> params;
	String title,msgid;
	int RequestCode;
	public requestUserDetailsThread(Handler msgQ,ArrayList<HashMap<String,Object>> arr,String msgid,String title,int Code){
		this.message_queue = msgQ;
		this.params = arr;
		this.title = title;
		this.msgid = msgid;
		this.RequestCode = Code;
	}
	
	
	@Override
	public void run(){
		try{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The what value and the state code both start at -1, so the message reads as failed
			// unless response handling changes them.
			msg.what = -1;
			bundle.putInt(cfg_key.KEY_STATECODE, -1);
			bundle.putString(cfg_key.KEY_TITLE, title);
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			if(lg.isDebug()) lg.i(lg.fromHere(), "addReadOperateRecord", "this.msgid "+msgid);
			HttpPost httpPost = new HttpPost(cfgUrl.getUsersFromIds());
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader(cfg_key.KEY_AUTH_TOKEN, UserProfile.getToken());
			httpPost.setHeader(cfg_key.KEY_APP_VERSION,cfgVersion.Version());
			httpPost.setHeader(cfg_key.KEY_APP_Channel, cfg_Device.Channel());
			// Label, device id and MAC headers are sent only when the value is not empty.
			if(!DataHelper.IsEmpty(cfg_Device.LABEL)){
				httpPost.setHeader(cfg_key.KEY_APP_Label, cfg_Device.LABEL);
			}
			if(!DataHelper.IsEmpty(UserProfile.getDeviceId())){
				httpPost.addHeader(cfg_key.KEY_DEVICEID, UserProfile.getDeviceId());
			}
			if(!DataHelper.IsEmpty(UserProfile.getMacAddress())){
				httpPost.setHeader(cfg_key.KEY_MACADDRESS, UserProfile.getMacAddress());
			}
			JSONArray jsonArray = new JSONArray();
			for(HashMap<String,Object> hashMap:params){
				// A map without a uid entry adds null to the array.
				jsonArray.put(hashMap.get(cfg_key.KEY_UID));
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(cfg_key.KEY_IDS, jsonArray);
			httpPost.setEntity(new StringEntity(jsonObject.toString(),HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse res = httpClient.execute(httpPost);
			HttpHelper.DealWithPutOrPostResult(cfgUrl.getUsersFromIds(), "POST", RequestCode, res, msg, bundle);
			// The bundle is attached after response handling, so it carries whatever that step
			// wrote into it.
			msg.obj = bundle;
			if(HttpHelper.IsSuccessRequest(msg)){
				message_queue.sendMessage(msg);
			}
		}catch(Exception e){
			if(lg.isDebug()) e.printStackTrace();
		}
	}
}
