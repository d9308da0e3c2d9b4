/*
 * Keeps the signed-in user's profile header current inside a home page tab. Data can come from the
 * stored user-detail cache or from a background GET. Both paths pass through UserDetailAckData
 * before reaching the NewUserInfoSelf view. A pull-to-refresh or a profile-change message (8253)
 * starts RequestUserDetail. Its result is posted back two seconds later, and message 49 then
 * applies it and ends the refresh animation. Successful parses are written back to the same cache
 * slot that ReadCache reads.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.NewUserInfoSelf;
import com.jallemex.Muzzik.view.OnRefreshListener;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class NewProfile extends homePageSonPage 
{
	public NewUserInfoSelf myProfile; 
	@Override
	public void init(Context context, Handler msgQ)
	{
		// The superclass call comes first because it supplies mContext and the handler used below.
		super.init(context, msgQ);
		Tag = "NewProfile";
		myProfile = new NewUserInfoSelf(mContext);
		// Tag is assigned before register so the view is registered under "NewProfile".
		myProfile.register(msgQ,Tag);
		
		myProfile.container.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int currentPos = (int)event.getY(); 
				myProfile.DispatchTouchMessage(event.getAction(),currentPos);
				// Returning false lets the container go on handling the touch normally after the Y
				// position is reported.
				return false;
			}
		});
		myProfile.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				RequestNewProfileData();
			}
			
			@Override
			public void onLoadMore()
			{
				
			}
		});
		
	}
	
	@Override
	public void DispatchMessage(Message msg)
	{
		switch (msg.what)
		{
			case 8253:
			{
				updateProfile(msg);
			}
			break;
			case 8237:
			{
				myProfile.updateAvatar(false);
			}
			break;
			// Also receives the empty 49 that RequestUserDetail sends on failure; that message
			// fails IsSuccessRequest, so only the refresh animation is ended.
			case 49:
			{
				if (HttpHelper.IsSuccessRequest(msg))
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					AckRequestUserDetail(jsonObject);
				}
				
				// Runs on success and failure alike, so the refresh indicator never stays stuck.
				myProfile.onRefreshComplete();
			}
			break;
			case 59:
			{
				if (HttpHelper.IsSuccessRequest(msg))
				{
				}
				
				myProfile.onRefreshComplete();
			}
			break;
			case 61:
			{
				if (HttpHelper.IsSuccessRequest(msg))
				{
				}
				
				myProfile.onRefreshComplete();
			}
			break;
			case 12303:
			case 8234:
			{
				myProfile.updateUI();
			}
			break;

			default:
				break;
		}
	}


	
	public void updateProfile(Message msg)
	{
		
		Bundle bundle = (Bundle) msg.obj;
		// An avatar key in the bundle drops the old avatar image before new details are fetched.
		if (bundle != null && bundle.containsKey(cfg_key.KEY_AVATAR))
		{
			myProfile.recycleAvatar();
			
		}
		
		// 请求新的数据
		RequestUserDetail();
	}

	
	public void ReadCache()
	{
		

			// Reads the slot that AckRequestUserDetail writes, under the same user id.
			String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, mContext,
					UserProfile.getId());
			if (!DataHelper.IsEmpty(jsonString))
			{
				try
				{

					UserDetailAckData data = new UserDetailAckData();
					JSONObject jsonObject = new JSONObject(jsonString);

					if( lg.isDebug() )
					{
						if( jsonObject.has(cfg_key.LUC.feeds))
						{
							jsonObject.remove(cfg_key.LUC.feeds);
							lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject );
						}
					}
					if (data.GetDataFromCache(jsonObject) != null)
					{
						myProfile.setUserInfo(data.GetMetaData(), false);
					}
				}
				catch (Exception e)
				{
					if( lg.isDebug() ) e.printStackTrace();
				}
			}

		

	}

	/** 刷新页面 */
	public void RequestNewProfileData()
	{
		RequestUserDetail();
	}

	public void AckRequestUserDetail(JSONObject jsonObject)
	{

		UserDetailAckData Data = new UserDetailAckData();
		// Only a response that parses is shown and cached, so a bad reply leaves the previous
		// cache intact.
		if ( Data.GetData(jsonObject) != null)
		{
			myProfile.setUserInfo(Data.GetMetaData(), false);
			ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, mContext, UserProfile.getId(),
					jsonObject.toString());
		}

	
	}

	
	public void RequestUserDetail()
	{
		new Thread()
		{
			@Override
			public void run()
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = HttpHelper.Get(
						cfgUrl.udetail(UserProfile.getId()), 48, nameValuePairs);

				// Both outcomes are delayed by 2000 ms before reaching the handler.
				if (HttpHelper.IsSuccessRequest(msg))
				{
					message_queue.sendMessageDelayed(msg, 2000L);
				}
				else
				{
					message_queue.sendEmptyMessageDelayed(49, 2000L);
				}
				

			}
		}.start();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the avatar with flag true here, whereas message 8237 uses false.
		myProfile.updateAvatar(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
	}

}
