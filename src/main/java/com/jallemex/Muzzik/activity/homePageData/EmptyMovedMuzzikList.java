/*
 * Shows a list of entries from the empty-page cache and reacts to messages about play state and
 * images. ReadData reads a cached JSON string on a worker thread and posts it back to
 * message_queue as message 1056. AckReadCacheData then parses it into the shared data list that
 * backs the TwListAdapter. It also schedules an avatar refresh. Call order matters:
 * initMessageQueue must run before initListView, because the list view and adapter take the
 * handler reference, and ReadData runs last, once the adapter exists. Messages 8195 and 12302 are
 * handed up to the parent handler.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;

import config.cfg_cache;
import config.cfg_key;
import config.cfg_viewType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.ui.UIHelper;

public class EmptyMovedMuzzikList
{
	/**
	 * Created in initMessageQueue; the list view and adapter capture this reference when
	 * initListView runs, so replacing it later leaves them posting to the old handler.
	 */
	public Handler message_queue;
	public Context mContext;
	public boolean NeedRequestMore = true;
	public boolean NeedTimer = true;

	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * May be null, in which case CopyMessageAndPostToFather silently drops forwarded messages.
	 */
	public Handler father_message_queue;

	TwListAdapter listAdapter = null;
	ArrayList<HashMap<String, Object>> data;
	AbsListView.OnScrollListener scrollListener;
	
	/**
	 * Context and parent handler are stored before init() because initListView builds the view and
	 * adapter from mContext.
	 */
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
		// A Handler built without a Looper binds to the calling thread's looper, so init must run
		// on a thread that has one; ReadData's worker thread relies on this to hand its result
		// back.
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
	}

	public void DispatchMessage(Message msg)
	{
		if( lg.isDebug() )
		{
			lg.e(lg.fromHere(), lg._FUNC_(), "msg.what " + msg.what);
		}
		// Cases 8220, 8237 and 8292 act only while atTopPage is true; the rest apply whatever its
		// value.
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
				if (atTopPage)
				{
					UIHelper.setPlayState_Loading(orgListview);
				}
			}
			break;
			case 8221:
			{
				UIHelper.setPlayState_Play(orgListview);
			}
			break;
			case 8222:
			case 8227:
			case 8260:
			{
				UIHelper.setPlayState_Stop(orgListview);
			}
			break;
			case 8237:
			{
				if (atTopPage)
				{
					try
					{
						UIHelper.updateTimelineAvatar(orgListview, 8265);
					}
					catch (Exception e)
					{
						if( lg.isDebug() ) e.printStackTrace();
					}
				}
			}
			break;
			case 8292:
			{
				if (atTopPage)
				{
					try
					{
						UIHelper.AssignmentDetailImageInListView(orgListview, msg);
					}
					catch (Exception e)
					{
						if( lg.isDebug() ) e.printStackTrace();
					}
				}
			}
			break;
			case 12302:
				CopyMessageAndPostToFather(msg);
				break;
			case 12303:
			{
				try
				{
					String msgid = (String) msg.obj;
					UIHelper.AssignmentMessageInListView(orgListview, msgid);
				}
				catch (Exception e)
				{
					if( lg.isDebug() ) e.printStackTrace();
				}
			}
			break;
			case 12319:
			{
				// Gives the play queue the same list instance the adapter shows, starting at index
				// 0.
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

			// A fresh Message is built because the incoming one is still being dispatched and
			// cannot be queued again; only what and obj are carried over.
			Message m = new Message();
			m.what = msg.what;
			m.obj = msg.obj;
			father_message_queue.sendMessage(m);

		}
	}
	public void AckReadCacheData(Message msg)
	{
		try
		{
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
			JSONArray jsonArray;
			// The list sits under one of two keys, chosen by whether the LUC marker key is
			// present.
			if( jsonObject.has(cfg_key.LUC.isLucVersion))
			{
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			}else
			{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			// Delay in milliseconds before message 8237, which refreshes avatars only if atTopPage
			// holds at that moment.
			final long time_span = 1000;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				// Per-item try block, so one malformed entry is skipped without losing the rest.
				try
				{
					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null && item instanceof JSONObject)
					{
						// Items with no type key keep view type 1 and fall to default, so only
						// entries whose type maps to 8 are added.
						int viewType = 1;
						if (item.has(cfg_key.KEY_TYPE))
						{
							viewType = cfg_viewType.getViewType(item.optString(cfg_key.KEY_TYPE));
						}
						switch (viewType)
						{
						case 8:
						{
							TwListAckData Data = new TwListAckData();
							if (Data.GetData(item) != null)
							{
								// Example: a type-8 entry with an image field is stored with
								// KEY_TYPE 9; one without stays 8.
								boolean hasImage = Data.Contains(cfg_key.KEY_IMAGE);
								if (hasImage)
								{
									Data.addData(cfg_key.KEY_TYPE, 9);
								}
								else
								{
									Data.addData(cfg_key.KEY_TYPE, 8);
								}
								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							}
						}
						break;
						default:
						break;
						}
					}
				}
				catch (Exception e)
				{
					if( lg.isDebug() ) e.printStackTrace();
				}
			}

			// New rows become visible only here, after the whole array has been appended.
			listAdapter.notifyDataSetChanged();
			message_queue.sendEmptyMessageDelayed(8237, time_span);
		}
		catch (Exception e)
		{
			if( lg.isDebug() ) e.printStackTrace();
		}
	}
	public ArrayList<HashMap<String, Object>> getData()
	{
		// Created once, lazily; the adapter and PlayQueue hold this same instance, so it must be
		// mutated, never reassigned.
		if (data == null)
		{
			data = new ArrayList<HashMap<String, Object>>();
		}
		return data;
	}
	public void initListView()
	{
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		orgListview.CancelPullDownRefresh();

		scrollListener = new AbsListView.OnScrollListener()
		{
			// Remembers whether the current gesture included a fling, so the idle state can choose
			// between a full refresh and a play-button-only refresh.
			boolean isFling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The list view's own scroll handling is forwarded first, since this listener is
				// installed on it.
				orgListview.onScrollStateChanged(view, scrollState);

				switch (scrollState)
				{
				case SCROLL_STATE_FLING:
				{
					isFling = true;
					listAdapter.Fling();
				}
				break;
				case SCROLL_STATE_IDLE:
				{
					listAdapter.CancelFling();
					if (isFling)
					{

						UIHelper.updateTimelineUI(orgListview, 8265);
					}
					else
					{
						UIHelper.updateTimelinePlayButton(orgListview);
					}
					isFling = false;

				}
				break;
				default:
				break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				try
				{
					orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				catch (Exception e)
				{
					if( lg.isDebug() ) e.printStackTrace();
				}
			}
		};

		try
		{
			// A failure here leaves listAdapter null; AckReadCacheData then fails at
			// notifyDataSetChanged and logs.
			listAdapter = new TwListAdapter(mContext, message_queue, getData(), 0);
			listAdapter.setAdapterName(cfg_key.PageUse.KEY_PAGE_EMPTY_PAGE);
			orgListview.setAdapter(listAdapter);
		}
		catch (Exception e)
		{
			if( lg.isDebug() ) e.printStackTrace();
		}

		orgListview.setOnScrollListener(scrollListener);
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
					// Runs off the UI thread; only a non-empty cache produces a message, packed
					// with status 200 in the bundle shape that JSONHelper.getResponseFromMessage
					// reads.
					String cache = ConfigHelper.ReadConfig(mContext, cfg_cache.empty_show_muzziks);
					if (!DataHelper.IsEmpty(cache))
					{
						Message msg = new Message();

						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_STATECODE, 200);
						bundle.putString(cfg_key.KEY_REQ_RESPONSE, cache);
						msg.obj = bundle;

						msg.what = 1056;
						message_queue.sendMessage(msg);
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
	 * Gates the loading-state, avatar and image updates in DispatchMessage; onPause and onResume
	 * both assign false.
	 */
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
		// Clears only this field; the list view still holds the listener it was given in
		// initListView.
		scrollListener = null;
	}
}
