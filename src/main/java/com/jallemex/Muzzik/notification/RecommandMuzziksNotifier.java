/*
 * Schedules a single delayed check that decides whether to show a "recommended Muzzik"
 * notification. run() posts a task to BackgroundService.message_queue that fires after five
 * minutes. That task starts a worker thread, which does a blocking HTTP GET on the trending URL
 * and reads the last-read date and the cached recommendation for the current user. The server's
 * "title"/"around" fields and the cached data.title replace the default texts. When the server
 * supplied something and the stored date is empty or not today, a Bundle message is handed to
 * BackgroundService.PostMessage.
 */
package com.jallemex.Muzzik.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import config.cfg_Operate.OperateType;
import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;

public class RecommandMuzziksNotifier
{
	/**
	 * Used only to read configuration and cache entries on the worker thread.
	 */
	Context mContext;
	public RecommandMuzziksNotifier(Context context)
	{
		mContext = context;
	}

	/**
	 * Does nothing when the background message queue is not yet created, so calling this too early
	 * silently drops the check.
	 */
	public void run()
	{
		if(BackgroundService.message_queue != null)
		{
			BackgroundService.message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The network call is blocking, so it runs on a new thread rather than on the
					// queue's own thread.
					new Thread()
					{
						public void run()
						{
							try
							{
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								Message rev = HttpHelper.Get(cfgUrl.trending(), 0, nameValuePairs);
								// Day string of the last read recommendation; compared below
								// against today's day string.
								String date = ConfigHelper.ReadConfig(mContext, cfg_key.kEY_LAST_READ_RECOMMAND_DATE);
								String around = "快来看看小马妹推荐的Muzzik";
								String title  = "快来看看小马妹推荐的Muzzik";
								String content = "快来看看小马妹推荐的Muzzik";
								// Only a non-empty server "title" or "around" turns this on; a
								// cached title alone changes the content but never triggers a
								// notification.
								boolean needNotify = false;
								try
								{
									// The cached recommendation JSON is keyed by the current user
									// id; any failure here keeps the default content.
									String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdMuzzik, mContext, UserProfile.getId());
									if(!DataHelper.IsEmpty(jsonString))
									{
										try
										{
											JSONObject jsonObject = new JSONObject(jsonString);
											JSONObject data = jsonObject.optJSONObject(cfg_key.KEY_DATA);
											if(data != null)
											{
												if(data.has(cfg_key.KEY_TITLE))
												{
													content = data.getString(cfg_key.KEY_TITLE);
												}
											}
		
										} 
										catch (Exception e)
										{
		
											if (lg.isDebug()) e.printStackTrace();
		
										}
									}
								} 
								catch (Exception e)
								{
		
									if (lg.isDebug()) e.printStackTrace();
		
								}
								
								// On a failed request, needNotify stays false and nothing is
								// shown.
								if(HttpHelper.IsSuccessRequest(rev))
								{
									try
									{
										JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
										if(jsonObject.has("title"))
										{
											String t = jsonObject.optString("title");
											if(!DataHelper.IsEmpty(t))
											{
												title = t;
												needNotify = true;
											}
										}
										if(jsonObject.has("around"))
										{
											String t = jsonObject.optString("around");
											if(!DataHelper.IsEmpty(t))
											{
												around = t;
												needNotify = true;
											}
										}
									} 
									catch (Exception e)
									{

										if (lg.isDebug()) e.printStackTrace();

									}
									
								}
								if(needNotify)
								{
									// An empty stored date means no recommendation has been read
									// yet, so the notification is posted without a day check.
									if(DataHelper.IsEmpty(date))
									{
										Message msg = new Message();
										Bundle bundle = new Bundle();
										msg.what = OperateType.SHOW_RECOMMAND_MUZZIKS_NOTIFICATION;
										bundle.putString("around", around);
										bundle.putString("title", title);
										bundle.putString("content", content);
										msg.obj = bundle;
										BackgroundService.PostMessage(msg);
									}
									else
									{
										// Posts only when the stored day differs from today, so at
										// most one notification per day is shown while that stored
										// date holds.
										String today = DataHelper.CgetDayFromTimeStamp(DataHelper.CgetCurrentTimeStamp());
										if(!today.equals(date))
										{
											Message msg = new Message();
											Bundle bundle = new Bundle();
											msg.what = OperateType.SHOW_RECOMMAND_MUZZIKS_NOTIFICATION;
											bundle.putString("around", around);
											bundle.putString("title", title);
											bundle.putString("content", content);
											msg.obj = bundle;
											BackgroundService.PostMessage(msg);
										}
										
									}
									
								}
								

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();

				}
			}, 5 * 60 * 1000);
		}
	}
}
