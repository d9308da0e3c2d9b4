/*
 * Base for the app's services. onCreate loads the stored login into UserProfile and records
 * whether the device is on 3G or Wi-Fi. Get, Post and Put call HttpHelper only when a network is
 * available. Offline, they post a toast to BackgroundService and return a placeholder Message
 * instead. DispatchMessage and DealWithError read error bundles and turn them into a relogin, a
 * message to BackgroundService, a log line or a toast. message_queue_ starts null and is what
 * TryToReLogin hands to LoginHelper, so a subclass sets it (DownloadAppService does in onCreate).
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import config.cfg_Notice;
import config.cfg_key;

import datatype.UserInfo;

import java.util.List;

import model.UserInfoPool;

import org.apache.http.NameValuePair;

import profile.UserProfile;

import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.net.LoginHelper;
import util.net.NetWorkHelper;

public class BaseService extends Service{
	public Handler message_queue_ = null;
	final public int HTTP_POST_ERROR		= 8204;
	final public int HTTP_ERROR				= 0;
	final public int REQUEST_ERROR			= 1;
	/**
	 * Compared with the ErrorType of a bundle whose notice code is 1 in DealWithError.
	 */
	final public int TOKEN_EXPIRE			= 8;
	private final int ACK_REQUEST_LOGIN     = 81;
	
	/**
	 * Static so other classes can post it; DispatchMessage answers it with TryToReLogin.
	 */
	final public static int LOGIN			= 8193;
	
	final int CONNECT_EXCEPTION 		= 15;//*错误码机制*记录网络链接错误
	final int CONNECT_TIME_OUT			= 16;
	final int UNKNOWN_HOST 				= 17;
	final String SERVER_ERROR			= cfg_Notice.SERVER_ERROR;
	
	final int NOTICE_TIME_NORMAL = 3;				//*吐司时长*一般时间
	final int NOTICE_TIME_IMPORTANT = 4;			//*吐司时长*最长时间
	final int NOTICE_TIME_NOT_IMPORTANT = 2;		//*吐司时长*最短时间
	
	/**
	 * Static, so one flag is shared by every service in the process; TurnOff sets it.
	 */
	static boolean isTurnOff = false;            //判断是否终结进程

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		ReadConfig();
		UserProfile.setis3G(NetWorkHelper.is3G(getApplication()));
		UserProfile.setisWifi(NetWorkHelper.isWifi(getApplication()));
	}
	
	public void ReadConfig()
	{
		// The root directory is restored whether or not a login is stored.
		String rootDir			= ConfigHelper.ReadConfig(getBaseContext(), cfg_key.KEY_ROOTDIR);
		UserProfile.setRootDir(rootDir);
		
		String token 			= ConfigHelper.ReadConfig(getBaseContext(), cfg_key.KEY_CFG_TOKEN);
		// The stored token is kept encrypted and is decrypted before it goes into UserProfile; the
		// user's id, name and image are also added to UserInfoPool.
		if(!DataHelper.IsEmpty(token)){
			
			String id 			= ConfigHelper.ReadConfig(getBaseContext() ,cfg_key.KEY_UID);
			String name			= ConfigHelper.ReadConfig(getBaseContext() , cfg_key.KEY_UNAME);
			String img			= ConfigHelper.ReadConfig(getBaseContext() , cfg_key.KEY_UIMG);
			
			UserProfile.setId(id);
			UserProfile.setToken(DataHelper.Decrypt(token));
			UserProfile.setImg(lg.fromHere(), img);
			UserProfile.setName(name);
			
			UserInfoPool.addUserInfo(new UserInfo(id, name, img));
		}else{
			//清除本地帐号缓存
			UserProfile.setTokenUpdateTime(0L);
			UserProfile.setisLogin(false);
		}
	}
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
	}
	public void DispatchMessage(Message msg)
	{
		// Any other what is treated as an error report, so msg.obj must be a Bundle or null for
		// the cast to succeed.
		switch(msg.what){
		case LOGIN :
			TryToReLogin();
			break;
		default:
			DealWithError(lg.fromHere(),(Bundle)msg.obj);
		}
	}
	
	
	public void DealWithError(String from,Bundle bundle)
	{
		if(bundle != null){
			// Stays -1 when the key is missing or unreadable, which matches no case below, so such
			// a bundle is ignored.
			int NoticeCode = -1;
			
			try{
				if(bundle.containsKey(cfg_key.KEY_NOTICECODE)){
					NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
				}
			}catch(Exception e){
			}
			
			// Code 0 means the connection failed and StateCode holds the HTTP status; code 1 means
			// the request went through and ErrorType holds the server's error.
			switch(NoticeCode){
				case 0:				//网络连接异常
					int StateCode = bundle.getInt(cfg_key.KEY_STATECODE);
					switch(StateCode){
						case 401:
							BackgroundService.PostEmptyMessage(8194);
							break;
						// Status 0 comes with a "reason" string, which is passed to ErrorHelper.
						case 0:
							String errorString = bundle.getString("reason");
							ErrorHelper.GetErrorType(lg.fromHere(),errorString);
							
							if(lg.isDebug()){
								lg.i(lg.fromHere(), errorString,from+" --tracer--"+" bundle "+bundle.toString());
							}
							break;
						case 404:
							if(lg.isDebug()){
								lg.i(lg.fromHere(), "http code : 404", "Page Not Found");
							}
							break;
						case 500:
							if(lg.isDebug()){
								// The server-error toast is shown only in debug builds.
								Toast.makeText(getApplication(), SERVER_ERROR, NOTICE_TIME_NORMAL).show();
							}
							break;
						case 502:
							break;
						default:
							lg.i(lg.fromHere(), "errorString", bundle.getString("errorString"));
					}
					break;
				case 1:			//HTTP连接正常
					int ErrorType = bundle.getInt("ErrorType");
					if(lg.isDebug()){
						lg.i(lg.fromHere(), "ErrorType", ""+ErrorType);
					}
					
					switch(ErrorType){
						case TOKEN_EXPIRE:
							// A relogin is attempted only when UserProfile says one is due at the
							// current time.
							if(UserProfile.needReLogin(System.currentTimeMillis()))
							{
								TryToReLogin();
							}
							break;
					}
					break;
			}
		}
		
	}
	public void TryToReLogin()
	{
		if(lg.isDebug()){
			lg.i(lg.fromHere(), "", "");
		}
		// The login starts only when setisLogin(false) returns false, and message_queue_ is passed
		// to LoginHelper with it.
		if(!UserProfile.setisLogin(false)){
			LoginHelper.doLogin(this,message_queue_);
		}
	}
	public static void TurnOff(){
		isTurnOff = true;
	}
	/**
	 * Post, Get and Put share one shape: the what -1 Message with a StateCode -1 bundle is
	 * returned only offline, while online HttpHelper's message is returned as it is.
	 */
	public Message Post(String req_url , int RequestCode, List<NameValuePair> nameValuePairs)
	{
		Message msg  = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt("StateCode", -1);
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble){
			msg = HttpHelper.Post(req_url, RequestCode, nameValuePairs);			
		}else{
			// Going offline also posts a network-unavailable toast to BackgroundService's queue.
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
	public Message Get(String req_url , int RequestCode, List<NameValuePair> nameValuePairs)
	{
		Message msg  = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt("StateCode", -1);
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble){
			msg = HttpHelper.Get(req_url, RequestCode, nameValuePairs);			
		}else{
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
	public Message Put(String req_url , int RequestCode, List<NameValuePair> nameValuePairs)
	{
		Message msg  = new Message();
		Bundle bundle = new Bundle();
		msg.what = -1;
		bundle.putInt("StateCode", -1);
		boolean isNetWorkAble = NetWorkHelper.isNetworkAvailable(getBaseContext());
		if(isNetWorkAble){
			msg = HttpHelper.Put(req_url, RequestCode, nameValuePairs);			
		}else{
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.NET_WORK_UNABLE);
			msg.obj = bundle;
		}
		return msg;
	}
}
