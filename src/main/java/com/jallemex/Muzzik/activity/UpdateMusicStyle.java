/*
 * Lets the user pick music styles, starting from the styles in the current user's cached detail
 * record, over a style list shown first from cache and then refreshed from the server. The
 * ChoseState map, keyed by style id with the style name as value, is filled in initPannel and
 * handed to the ChoseMusicStyleView. updateChoseMusicStyle reads the map when message 8195 carries
 * url 106. The server reply comes from a worker thread through the Handler to AckRequestMusicStyle
 * on the UI thread, which draws it and caches it.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.ChoseMusicStyleView;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class UpdateMusicStyle extends BaseActivity{
	
	Handler message_queue;
	ChoseMusicStyleView musicStyles;
	NormalTitleView header;
	/**
	 * Maps style id to style name; the keys become the id list posted to the service, and both
	 * keys and values go into the activity result.
	 */
	HashMap<String, Object> ChoseState = new HashMap<String,Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		setContentView(R.layout.activity_chose_music_style);
		
		// The handler must exist before initPannel registers it with the header and style views,
		// and the style view must exist before setData feeds it data.
		initMessageQueue();
		initPannel();
		setData();
	}

	public void initMessageQueue(){
		// Created in onCreate, so it is bound to the main looper and DispatchMessage runs on the
		// UI thread, even for replies sent from RequestMusicStyle's worker thread.
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg){
				DispatchMessage(msg);
			}
		};
		super.message_queue = message_queue;
	}
	
	public void DispatchMessage(Message msg){
		switch(msg.what){
			case 37 : 
				try {
					// isCache false makes AckRequestMusicStyle store this fresh reply as the new
					// cached list.
					AckRequestMusicStyle(JSONHelper.getResponseFromMessage(msg), false);
				} catch (Exception e) {
					if(lg.isDebug()){
						e.printStackTrace();
					}
				}
				break;
			case 8195 :
				Bundle bundle =(Bundle) msg.obj;
				if(lg.isDebug()){
					lg.i(lg.fromHere(),"PAGE_SWITCH","url = "+bundle.getInt("url"));
				}
				switch(bundle.getInt("url")){
					case 106:
						updateChoseMusicStyle();
						break;
					default:
						super.DispatchMessage(msg);
				}
				break;
			default: 
				super.DispatchMessage(msg);
		}
	}
	
	/**
	 * Returns the choice in two ways and then finishes. For a map {"3": "Rock"}, the service gets
	 * message 8249 with the list ["3"] under KEY_MUSIC_STYLE. The caller gets RESULT_OK with extra
	 * "result" 1111 and a JSON array string holding one object per entry, with "3" under KEY_ID
	 * and "Rock" under LUC.name. HashMap order is unspecified, so neither output has a fixed
	 * order.
	 */
	public void updateChoseMusicStyle(){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if(ChoseState!=null){
			try {
				Set<String> keySet = ChoseState.keySet();
				Iterator<String> iter = keySet.iterator();
				ArrayList<String> list = new ArrayList<String>();
				while (iter.hasNext()) {  
					String id = iter.next();  
					list.add(id);
				}  
				bundle.putStringArrayList(cfg_key.KEY_MUSIC_STYLE, list);
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			} 
			msg.what = 8249;
			msg.obj = bundle;
			BackgroundService.PostMessage(msg);
			
			try {
				Set<String> keySet = ChoseState.keySet();
				Iterator<String> iter = keySet.iterator();
				JSONArray jsonArray = new JSONArray();
				while (iter.hasNext()) {  
					String id = iter.next();  
					// A failure on one entry drops only that entry from the array.
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(cfg_key.KEY_ID, id);
						jsonObject.put(cfg_key.LUC.name, ChoseState.get(id));
						jsonArray.put(jsonObject);
					} catch (Exception e) {
						if(lg.isDebug()){
							e.printStackTrace();
						}
					} 
				}
				Intent i = new Intent();
				i.putExtra("result",1111);
				i.putExtra(cfg_key.KEY_MUSIC_STYLE, jsonArray.toString());
				setResult(RESULT_OK, i);
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}
			// Runs even if building the result threw; if setResult was never reached, the caller
			// sees Android's default RESULT_CANCELED.
			finish();
		}
	}
	
	public void initPannel(){
		header = (NormalTitleView)findViewById(R.id.header);
		header.setTitle(R.drawable.title_chose_music_style);
		header.register(message_queue, Tag);
		header.updateMoreButtonResource(R.drawable.icon_comment_done);
		
		// The preselection comes from the current user's cached detail record; a cache that does
		// not parse throws inside the try and leaves ChoseState empty.
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId());
		try {
			UserDetailAckData data = new UserDetailAckData();
			if(data.GetData(new JSONObject(cache))!=null){
				if(data.Contains(cfg_key.KEY_MUSIC_STYLE)){
					JSONArray jsArray = (JSONArray) data.GetMetaData().get(cfg_key.KEY_MUSIC_STYLE);
					int len = jsArray.length();
					for(int i=0;i<len;i++){
						try {
							JSONObject jsonObject2 = jsArray.getJSONObject(i);
							// Entries without an id are skipped; a repeated id keeps the name of
							// its last entry.
							if(jsonObject2.has(cfg_key.KEY_ID)){
								ChoseState.put(jsonObject2.optString(cfg_key.KEY_ID), 
										jsonObject2.optString(cfg_key.KEY_MUSIC_STYLE_NAME));
							}
						} catch (Exception e) {
							if(lg.isDebug()){
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		musicStyles = (ChoseMusicStyleView)findViewById(R.id.musicStyles);
		// ChoseState is already filled when it is handed to the view.
		musicStyles.register(message_queue, ChoseState);
		
		
	}
	
	public void setData(){
		try {
			String cache = ConfigHelper.ReadConfig(getApplicationContext(), cfg_cache.musicStyleList);
			// The cached list is shown at once with isCache true, so it is not rewritten, and then
			// a server request runs regardless. A cache that fails to parse throws before
			// RequestMusicStyle, and no request is made.
			if(!DataHelper.IsEmpty(cache)){
				AckRequestMusicStyle(new JSONObject(cache), true);
			}
		
			RequestMusicStyle();
			
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		} 
		
	}
	
	public void AckRequestMusicStyle(JSONObject jsonObject, boolean isCache){
		try {
			JSONArray jsonArray;
			// The array key follows the reply itself: replies that carry LUC.isLucVersion hold the
			// styles under LUC.list, and others hold them under KEY_MUSIC_STYLE. If the array is
			// missing, optJSONArray gives null, which is passed on as is.
			if(jsonObject.has(cfg_key.LUC.isLucVersion)){
				jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUSIC_STYLE);
			}
			musicStyles.setData(jsonArray);
			if(!isCache){
				// The whole reply is cached, not just the array, so reading the cache back in
				// setData makes the same key choice.
				ConfigHelper.WriteConfig(getApplicationContext(), cfg_cache.musicStyleList, ""+jsonObject.toString());
			}
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		} 
	}
	
	public void RequestMusicStyle(){
		// The HTTP call runs off the UI thread. Only replies that HttpHelper.IsSuccessRequest
		// accepts reach the handler, so on failure the cached list stays on screen.
		new Thread(){
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = HttpHelper.Get(cfgUrl.musicStyle(),36,nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg)){
					if(message_queue!=null){
						message_queue.sendMessage(msg);
					}
				}
			};
		}.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The Umeng session calls in onPause and onResume work as a pair.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
}
