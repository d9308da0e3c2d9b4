/*
 * Fills a small list from the cached recommended entries for the current user, picking entries in
 * random order and skipping repeated message ids. ReadData runs on a worker thread and posts one
 * message 1056 per unique id, carrying only that id. AckReadCacheData, on the handler's thread,
 * looks each id up in TwDetailPool and appends the result until seven rows exist. When the seventh
 * arrives, it gives the first visible row a distinct background. Play-state messages are sent
 * straight to EmptyPostMuzzikListAdapter instead of being applied to list rows.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.adapter.EmptyPostMuzzikListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;

import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.TwDetailPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class EmptyPostMuzzikList
{
	public Handler message_queue;
	public Context mContext;
	public boolean NeedRequestMore = true;
	public boolean NeedTimer = true;

	public BasePullDownRefreshListViewEx orgListview;
	public Handler father_message_queue;

	ArrayList<HashMap<String, Object>> data;
	/**
	 * Receives message_queue in initListView, so the handler must be created before the adapter.
	 */
	EmptyPostMuzzikListAdapter listAdapter;
	
	public void init(Context context, Handler msgQ)
	{
		father_message_queue = msgQ;
		mContext = context;
		init(); 
	}
	
	public void init()
	{
		initMessageQueue();
		initListView();

		ReadData();
	}

	@SuppressLint("HandlerLeak")
	public void initMessageQueue()
	{
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
	}

	/**
	 * Play-state cases call the adapter directly, so an adapter that failed to build makes these
	 * cases throw.
	 */
	public void DispatchMessage(Message msg)
	{
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), lg._FUNC_(), "msg.what " + msg.what);
		}
		switch (msg.what)
		{
		case 1056:
		{
			AckReadCacheData(msg);
		}
		break;
		case 8195:
			CopyMessageAndPostToFather(msg);
			break;
		case 8220:
		{
			listAdapter.Loading();
		}
		break;
		case 8221:
		{
			listAdapter.Play();
		}
		break;
		case 8222:
		case 8227:
		case 8260:
		{
			listAdapter.Stop();
		}
		break;
		case 12319:
		{
			PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE, getData(), 0);
		}
		break;
		default:

			break;
		}
	}
	public void CopyMessageAndPostToFather(Message msg)
	{
		if (father_message_queue != null)
		{

			Message m = new Message();
			m.what = msg.what;
			m.obj = msg.obj;
			father_message_queue.sendMessage(m);

		}
	}
	/**
	 * The bundle holds only a message id; row contents come from TwDetailPool, so the pool must
	 * already know that id.
	 */
	public void AckReadCacheData(Message msg)
	{
		try
		{
			// ListView要加入的资源数量
			int Qty = 6;
			// Example: sizes 0 through 6 pass this check and grow the list to at most 7; a message
			// arriving at size 7 adds nothing.
			if (getData().size() <= Qty)
			{
				getData().add(
						TwDetailPool.getTwDetailInfo(((Bundle) msg.obj).getString(cfg_key.KEY_MSGID)
								));
				listAdapter.notifyDataSetChanged();
			}

			// Styles the top row only when the seventh entry arrives, so a cache with fewer than
			// seven unique items never triggers this step.
			if (Qty + 1 == getData().size())
			{
				listAdapter.notifyDataSetChanged();
				// The styling runs 100 ms later rather than at once, acting on whatever child
				// views the list has at that time.
				final long span = 100;

				if (message_queue != null)
				{
					message_queue.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{

								// Stops at the first non-null child, so only the top visible row
								// gets the background.
								int len = orgListview.getChildCount();
								for (int i = 0; i < len; i++)
								{
									try
									{
										View child = orgListview.getChildAt(i);
										if (child != null)
										{
											child.findViewById(R.id.root).setBackgroundResource(
													R.drawable.bg_empty_page_music_up);
											break;
										}
									}
									catch (Exception e)
									{
										if( lg.isDebug() ) e.printStackTrace();
									}
								}
							}
							catch (Exception e)
							{
								if( lg.isDebug() ) e.printStackTrace();
							}
						}

					}, span);
				}
				

			}
		}
		catch (Exception e)
		{
			if( lg.isDebug() ) e.printStackTrace();
		}
	}
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (data == null)
		{
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}
	public void initListView()
	{
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setDivider(null);
		orgListview.CancelPullDownRefresh();

		try
		{
			listAdapter = new EmptyPostMuzzikListAdapter(mContext, message_queue, getData(), 0);
			listAdapter.setAdapterName(cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE);
			orgListview.setAdapter(listAdapter);
		}
		catch (Exception e)
		{
			if( lg.isDebug() ) e.printStackTrace();
		}
	}

	public void ReadData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Cache is keyed by the current user's id, so each user sees their own stored
					// recommendations.
					String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdMuzzik, mContext, UserProfile.getId());
					if (!DataHelper.IsEmpty(jsonString))
					{
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONArray jsonArray;
						if( jsonObject.has(cfg_key.LUC.isLucVersion))
						{
							jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
						}else
						{
							jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
						}

						int len = jsonArray.length();

						// Set of message ids already posted, used to drop duplicates.
						HashMap<String, Object> record = new HashMap<String, Object>();

						int cnt = 0;
						// Per-index visited flags; an index counts as visited even when its item
						// fails to parse or repeats an id.
						int[] test = new int[len];
						
						for ( int i = 0; i < len; i++)
						{
							test[i] = 0;
						}
						
						

						// 空列表时不进入随机抽取循环
						while (len > 0 && !allVisited(test))
						{
							try
							{
								// Indexes may be drawn more than once; the loop ends only when
								// every index is flagged, or through one of the breaks below.
								int index = (int) (Math.random() * len);
								test[index] = 1;

								JSONObject item = jsonArray.getJSONObject(index);
								TwDetailAckData Data = new TwDetailAckData();
								if (Data.GetData(item) != null)
								{
									String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
									if (record.containsKey(msgid))
									{

									} else
									{
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_MSGID, msgid);

										msg.obj = bundle;

										msg.what = 1056;
										message_queue.sendMessage(msg);

										record.put(msgid, 0);
										cnt += 1;

										// At most 11 unique ids are posted, while AckReadCacheData
										// keeps only the first 7.
										if (cnt > 10)
										{
											break;
										}
										// Ends the loop right after the post that flagged the last
										// unvisited index.
										int testSum = 0;
										for ( int i = 0; i < len; i++)
										{
											if (1 == test[i])
											{
												testSum += 1;
											}
										}
										if (testSum == len)
										{
											//所有资源点过
											break;
										}
									}
								}
	
							}
							catch (Exception e)
							{
								if( lg.isDebug() ) e.printStackTrace();
							}
						}
					}
				}
				catch (Exception e)
				{
					if( lg.isDebug() ) e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Returns true for a zero-length array.
	 */
	private static boolean allVisited(int[] test)
	{
		for (int i = 0; i < test.length; i++)
		{
			if (1 != test[i])
			{
				return false;
			}
		}
		return true;
	}

	boolean atTopPage = false;
	
	public void onPause()
	{
		atTopPage = false;
	}

	public void onResume()
	{
		atTopPage = false;
	}

	public void onDestroy()
	{

	}

}
