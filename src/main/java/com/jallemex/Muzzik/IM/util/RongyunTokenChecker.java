/*
 * Fetches a Rong IM token on a background thread and stores it in the user profile. Each call to
 * run() starts a new thread. On HTTP 200 with a non-empty token, it saves the token and signals
 * the handler with the finish code. On any other status, it schedules IMHelper.CheckRongYunToken
 * again through the same handler. Both paths use the handler given to the constructor, so with a
 * null handler there is no success signal and no retry.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import config.cfg_Operate.OperateType;
import config.cfg_key;

import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class RongyunTokenChecker {
	Context mContext = null;
	Handler message_queue = null;
	
	public RongyunTokenChecker(Context mContext , Handler message_queue){
		this.mContext = mContext;
		this.message_queue = message_queue;
	}
	
	public void run(){
		new Thread(){
			@Override
			public void run(){
				try{
					Message message = IMNetHelper.GetRongYunToken();
					int StateCode = HttpHelper.GetStateCode(message);
					
					// A 200 response whose token is empty or missing stores nothing, sends no
					// signal and schedules no retry.
					if(200 == StateCode){
						try{
							JSONObject content = JSONHelper.getResponseFromMessage(message);
							if(lg.isDebug()){
								lg.e(lg.fromHere(),"[IMer]","uid "+content.optString("userId"));
								lg.e(lg.fromHere(),"[IMer]","token "+content.optString(cfg_key.KEY_TOKEN));
							}
							String rongyun_token = content.optString(cfg_key.KEY_TOKEN);
							if(!DataHelper.IsEmpty(rongyun_token)){
								UserProfile.setRongYunToken(rongyun_token);
								// tell the handler that a new token was stored
								if(null!=message_queue)
									message_queue.sendEmptyMessage(OperateType.REQUEST_RONG_YUN_TOKEN_FINISH);
							}
						}catch(Exception e){
							if(lg.isDebug())
								e.printStackTrace();
						}
					}else{
						if(lg.isDebug())
							lg.i(lg.fromHere(),"[IMer]","GetRongYunToken StateCode:"+StateCode);

						// retry after a delay
						if(null!=message_queue){
							// The retry runs on the handler's thread 5000 ms later and calls
							// IMHelper.CheckRongYunToken with the same context and handler.
							message_queue.postDelayed(new Runnable() {
								@Override
								public void run() {
									IMHelper.CheckRongYunToken(mContext, message_queue);
								}
							}, 5000L);
						}else{
							if(lg.isDebug())
								lg.e(lg.fromHere(),"[IMer]","GetRongYunToken message_queue is NULL");
						}
					}
				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		}.start();
	}
}
