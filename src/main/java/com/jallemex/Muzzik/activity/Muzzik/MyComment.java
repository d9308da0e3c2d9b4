/*
 * Shows a pull-to-refresh list of the current user's comment feed and pages through it. init
 * builds the list view and its adapter, and readCache can first fill rows from a saved JSON
 * response. ReqNewestmyCommentData and ReqMyComment run HTTP requests on background threads and
 * post the result Message to message_queue. DispatchMessage hands successful responses to
 * AckRequestMyComment, which parses the rows and appends them to the shared getData() list. That
 * list is shared with the adapter, along with the lastId cursor, the NeedRequestMore flag, the
 * InCaseRepeat msgid map and atTopPage. init must run before any other method, because they use
 * orgListview and listAdapter without null checks.
 */
package com.jallemex.Muzzik.activity.Muzzik;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.CommentAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.CommentAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class MyComment extends homePageSonPage
{
	//UI对象
	public BasePullDownRefreshListViewEx orgListview;
	/**
	 * Built over the list returned by getData(), so rows appended by AckRequestMyComment show up
	 * once notifyDataSetChanged is called.
	 */
	public CommentAdapter listAdapter;

	/**
	 * Paging cursor. When it is null or empty, the next non-cache response is treated as a first
	 * page. It is taken from the response's from field when the response has the isLucVersion key,
	 * and from its tail field otherwise.
	 */
	String lastId = null;
	/**
	 * Set to false only when a non-cache response holds zero items, and set back to true by
	 * onRefresh. While it is false, onLoadMore does nothing.
	 */
	public boolean NeedRequestMore = true;

	/**
	 * True from onResume until onPause. Avatar and image broadcast messages change rows only while
	 * it is true.
	 */
	boolean atTopPage = false;

	public void init(Context context, Handler msgQ)
	{
		super.init(context, msgQ);

		Tag = cfg_key.PageUse.KEY_PAGE_MY_COMMENTS;

		orgListview = new BasePullDownRefreshListViewEx(this.mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		// The same 12290 code is given to addFooterRefresh in onLoadMore, and DispatchMessage
		// handles it by cancelling the adapter footer.
		orgListview.setLoadMoreFinishCode(12290);
		this.listview = orgListview;

		try
		{
			// initListView is called before setAdapter, so the listeners are attached before the
			// list has rows.
			listAdapter = new CommentAdapter(this.mContext, this.message_queue, getData(), 0);
			listAdapter.setTag(Tag);
			initListView();
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}



	public void readCache()
	{
		// The cache is keyed by the current user id and holds the raw JSON of the first page that
		// AckRequestMyComment last saved.
		String jString = ConfigHelper.ReadConfig(cfg_cache.cacheUserCList, mContext, UserProfile.getId());
		if ( !DataHelper.IsEmpty(jString) )
		{
			try
			{
				// With IsCache true, lastId, NeedRequestMore and the stored cache stay unchanged,
				// but the cached msgids are still recorded in the repeat map.
				AckRequestMyComment(new JSONObject(jString), true);
			}
			catch (Exception e)
			{
				if ( lg.isDebug()) e.printStackTrace();
			}
		}
	}


	//设置ListView的参数
	public void initListView()
	{
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setonRefreshListener(new OnRefreshListener()
		{
			public void onRefresh()
			{
				// The refresh callback hands the request off to another thread. NeedRequestMore and
				// the paging cursor are reset there so paging starts again from the newest page.
				new Thread()
				{
					public void run()
					{
						NeedRequestMore = true;
						lastId = null;
						ReqNewestmyCommentData();
					}
				}.start();
			}

			@Override
			public void onLoadMore()
			{
				if ( NeedRequestMore )
				{
					// This footer uses code 12290. ReqMyComment then adds its own footer with code
					// 12292.
					listAdapter.addFooterRefresh(lg.fromHere(), 12290);
					ReqMyComment();
				}
				else
				{
					if (lg.isDebug()) lg.e(lg.fromHere(),"onLoadMore", "NeedRequestMore = "+NeedRequestMore);
				}
			}
		});

		orgListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Per-listener state: whether the current gesture was a fling, and the last visible
			// index when the fling began.
			boolean isFling = false;
			int lastidx = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Forwarded by hand so the custom list view still sees every scroll state change.
				orgListview.onScrollStateChanged(view, scrollState);

				switch (scrollState)
				{
					case SCROLL_STATE_IDLE:
						listAdapter.CancelFling();
						// Work is done only when a fling comes to rest. A plain touch scroll that
						// ends does nothing here.
						if ( isFling )
						{
							try
							{
								updateAvatars();
								// This compares the last visible index at fling start with the
								// current one. Example: lastidx 10 and now 25 means the list moved
								// down, so ReqBelowImages(25) runs. If it is now 4, ReqAboveImages
								// gets the first visible index. An equal index counts as moving
								// down.
								if ( orgListview.lastItemIndex >= lastidx )
								{
									ReqBelowImages(orgListview.lastItemIndex);
								}
								else
								{
									ReqAboveImages(orgListview.firstItemIndex);
								}
							}
							catch (Exception e)
							{
								if (lg.isDebug()) e.printStackTrace();
							}
							updatePlayButtonState();
						}
						isFling = false;
						break;
					case SCROLL_STATE_FLING:
						lastidx = orgListview.lastItemIndex;
						isFling = true;
						listAdapter.Fling();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				                    int visibleItemCount, int totalItemCount)
			{
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		});

		// 添加OnItemClickListener事件
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int positon,
				                           long id)
			{
				try
				{
					if ( message_queue != null )
					{
						// Positions are shifted by one, so list position 1 reads data index 0.
						String msgid = (String) getData(positon - 1).get(cfg_key.KEY_MSGID);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);

						// Asks the owner of the queue to switch to page 23 and passes the clicked
						// row's msgid.
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
					}
				}
				catch (Exception e)
				{
					if ( lg.isDebug()) e.printStackTrace();
				}
			}
		});
	}

	public void DispatchMessage(Message msg)
	{
		// Frequent broadcast types (play position, title switch, avatar loaded) are not logged.
		if (lg.isDebug() && cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what  && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what)
		{
			if ( lg.isDebug())lg.i(lg.fromHere(),"msg.what",""+msg.what  + " " + cfg_Operate.getMessageType(msg.what));
		}
		switch (msg.what)
		{
			case 8220:
				updatePlayButtonState();
				break;
			case 8221:
				updatePlayButtonState();
				break;

			case 8222:
			case 8227:
			case 8260:
				updatePlayButtonState();
				break;

			case 8237:
				// 更新头像
				if ( atTopPage )
				{
					updateAvatars();
				}
				break;

			case 8292: // 跟新图片的UI通知
				// Image results are skipped during a fling. When the fling ends, the idle handler
				// refreshes the visible rows instead.
				if ( !orgListview.isFling )
				{
					if ( atTopPage )
					{
						try
						{
							UIHelper.AssignmentDetailImageInListView(orgListview, msg);
						}
						catch (Exception e)
						{
							if (lg.isDebug()) e.printStackTrace();
						}
					}
				}
				break;
			case 12290:
				listAdapter.cancelFooterRefresh();
				break;

			case 131:
				// The inner switch matches only 131. A null or failed response falls through
				// without calling onRefreshComplete.
				JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
				if ( jsonObject != null && JSONHelper.IsRequestSuccess(jsonObject) )
				{
					switch (msg.what)
					{
						case 131:
							AckRequestMyComment(jsonObject, false);
							orgListview.onRefreshComplete();
							break;

						default:
							break;
					}
				}
				break;
			case 8207:

				// Ends the pull-down refresh indicator without touching the data.
				orgListview.onRefreshComplete();
				break;

			default:
				// Any code not handled here goes to the base page.
				super.DispatchMessage(msg);
				break;
		}
	}

	/**
	 * 更新所有item中的用户头像
	 */
	public void updateAvatars()
	{
		if ( orgListview != null )
		{
			// Only attached child views, which are the visible rows, are visited, not the whole
			// data list. Each row has its own try, so one failing row does not stop the rest.
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++)
			{
				try
				{
					View view = orgListview.getChildAt(i);
					if ( view != null )
					{
						if ( view instanceof CommentItem )
						{
							((CommentItem) view).updateAvatar();
						}
						else if ( view instanceof CommentItemHasMusic )
						{
							((CommentItemHasMusic) view).updateAvatar();
						}
						else if ( view instanceof DetailItem )
						{
							((DetailItem) view).updateAvatar();
							((DetailItem) view).updateAvatar();
						}
						else if ( view instanceof DetailSelf )
						{
							((DetailSelf) view).updateAvatar();
							((DetailSelf) view).updateAvatar();
						}
						else if ( view instanceof TimelineContextView )
						{
							((TimelineContextView) view).updateUI();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 对歌曲播放器的状态通知并刷新UI
	 */
	private void updatePlayButtonState()
	{
		// Only the two comment row types carry a play state. Other row types are left alone.
		int len = orgListview.getChildCount();
		for (int i = 0; i < len; i++)
		{
			try
			{
				View view = orgListview.getChildAt(i);
				if ( view != null )
				{
					if ( view instanceof CommentItem )
					{
						((CommentItem) view).updatePlayState();
					}
					else if ( view instanceof CommentItemHasMusic )
					{
						((CommentItemHasMusic) view).updatePlayState();
					}
				}
			}
			catch (Exception e)
			{
				if (lg.isDebug()) e.printStackTrace();
			}
		}

	}

	// 改变对应item中，like按钮的状态
	public void AsynServerMoveButtonState(Message msg, boolean islike)
	{
		try
		{
			// Expects a Bundle in msg.obj. If its msgid is missing, equals throws, and the catch
			// below ends the loop.
			Bundle bundle = (Bundle) msg.obj;
			String msgid = bundle.getString(cfg_key.KEY_MSGID);
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = orgListview.getChildAt(i);
				if ( child != null )
				{
					if ( child instanceof TimelineContextView && msgid.equals(((TimelineContextView) child).mark_msgid) )
					{
						((TimelineContextView) child).updateLikeState();
					}
					else if ( child instanceof TimelineContextViewHasImage && msgid.equals(((TimelineContextViewHasImage) child).mark_msgid) )
					{
						((TimelineContextViewHasImage) child).updateLikeState();
					}
				}
			}
		}
		catch (Exception e)
		{
			if ( lg.isDebug()) e.printStackTrace();
		}
	}

	// 请求评论列表数据
	public void ReqNewestmyCommentData()
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The limit of 30 is sent only on Wi-Fi. Otherwise the request carries no limit.
				if ( UserProfile.isWifi() )
				{
					params.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				params.add(new BasicNameValuePair(cfg_key.LUC.type, cfg_key.LUC.comment));

				// The finish notice is scheduled before the blocking HTTP call, so it is queued
				// even if the call stalls.
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, -1);
				// HttpHelper.Get runs on this background thread, and its result Message, with code
				// 130, is posted to the page's queue.
				Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 130, params);
				if ( message_queue != null ) message_queue.sendMessage(msg);
			}

		}.start();
	}

	//请求更多旧的数据
	public void ReqMyComment()
	{
		// The footer is added on the caller's thread before the worker starts.
		listAdapter.addFooterRefresh(lg.fromHere(), 12292);
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if ( UserProfile.isWifi() )
				{
					params.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				params.add(new BasicNameValuePair(cfg_key.LUC.type, cfg_key.LUC.comment));
				// The cursor parameter name depends on the configured version: to when
				// isLucVersion is true, from otherwise. With an empty lastId no cursor is sent and
				// the finish notice is scheduled, as in the newest request.
				if ( !DataHelper.IsEmpty(lastId) )
				{
					if ( cfgVersion.isLucVersion() ) params.add(new BasicNameValuePair(cfg_key.KEY_TO, lastId));
					else params.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
				}
				else NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, -1);
				Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 130, params);
				if ( message_queue != null ) message_queue.sendMessage(msg);
			}

		}.start();
	}


	/**
	 * Parses one response, moves the paging cursor for network responses, appends rows not seen
	 * before, and always refreshes the adapter at the end.
	 */
	public void AckRequestMyComment(JSONObject jsonObject,boolean IsCache)
	{
		try
		{
			JSONArray musics = null;
			// The response format is chosen by the presence of the isLucVersion key, and list is
			// preferred over feeds. If neither is present, musics stays null, musics.length()
			// throws, and the outer catch skips to notifyDataSetChanged.
			if ( jsonObject.has(cfg_key.LUC.isLucVersion) )
			{
				if ( jsonObject.has(cfg_key.LUC.list) ) musics = jsonObject.getJSONArray(cfg_key.LUC.list);
				else if ( jsonObject.has(cfg_key.LUC.feeds) ) musics = jsonObject.getJSONArray(cfg_key.LUC.feeds);
			}
			else
			{
				musics = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}
			if (! IsCache)
			{
				// In this branch only the cursor moves. Rows are not cleared and the cache is not
				// written.
				if ( jsonObject.has(cfg_key.LUC.isLucVersion) )lastId = jsonObject.optString(cfg_key.LUC.from);
				else
				{
					// First page: the repeat map and the rows are cleared, and the whole response
					// is saved so readCache can show it next time.
					if ( DataHelper.IsEmpty(lastId) )
					{
						ClearRepeatCache();
						getData().clear();
						ConfigHelper.WriteConfig(cfg_cache.cacheUserCList, mContext, UserProfile.getId(), jsonObject.toString());
					}
					// optString gives an empty string when tail is absent. The next ReqMyComment
					// then sends no cursor, and its response is treated as a first page again.
					lastId = jsonObject.optString(cfg_key.KEY_TAIL);
				}
			}
			int arrlen = musics.length();
			for (int i = 0; i < arrlen; i++)
			{
				try
				{
				JSONObject object = musics.getJSONObject(i);

				// The row parser is picked by the app's configured version, independent of the
				// response key checked above.
				if (cfgVersion.isLucVersion())
				{
					CommentAckData Data = new CommentAckData();
					// A row is dropped if parsing returns null, if its msgid was already seen, or
					// if its reply field equals the fixed id. IsRepeat runs first and records the
					// msgid even when the reply check then drops the row.
					if (Data.GetData(object) != null) if ( !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)) && !("53e709da97c888c50b1a2fb8".equals(Data.GetValuefromKey(cfg_key.KEY_REPLY)) ))
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
					}
				}
				else
				{
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(object) != null) if ( !IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)) && !("53e709da97c888c50b1a2fb8".equals(Data.GetValuefromKey(cfg_key.KEY_REPLY)) ))
					{
						DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
					}
				}
				}
				catch (Exception e)
				{
					// An error in one item skips only that item.
					if (lg.isDebug()) e.printStackTrace();
				}
			}

			// Only an empty network page stops paging. An empty cached page does not.
			if ( !IsCache && arrlen == 0 )
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
		}
		catch (Exception e)
		{
			if ( lg.isDebug()) e.printStackTrace();
		}

		listAdapter.notifyDataSetChanged();
	}

	public void ReqItemImages(int pos)
	{
		// The avatar for the row's uid is always requested. The small detail image is requested
		// only when the row has an image key.
		CacheHelper.ReqUserAvatar((String) getData().get(pos).get(cfg_key.KEY_UID));
		if ( getData().get(pos).containsKey(cfg_key.KEY_IMAGE) )
		{
			CacheHelper.ReqSmallDetailImage((String) getData().get(pos).get(cfg_key.KEY_IMAGE));
		}
	}

	public void ReqBelowImages(int position)
	{
		int size = getData().size();
		int sc = 5;
		for (int i = position; i < size && i <= position + sc; i++)
		{
		}
	}

	public void ReqAboveImages(int position)
	{
		int sc = 5;
		for (int i = position; i >= 0 && i >= position - sc; i--)
		{
		}
	}

	public HashMap<String, String> getInCaseRepeatMap()
	{
		// Created on first use. Keys are msgids, and the stored empty-string values are never
		// read.
		if ( InCaseRepeat == null )
		{
			InCaseRepeat = new HashMap<String, String>();
		}
		return InCaseRepeat;
	}

	public void ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}

	public void DeleteCacheRecord(String msgid)
	{
		// Removing the msgid lets a later response append a row with that msgid again.
		if ( getInCaseRepeatMap().containsKey(msgid) )
		{
			getInCaseRepeatMap().remove(msgid);
		}
	}

	/**
	 * Checks and records in one step. The first IsRepeat("a") returns false and stores "a", and a
	 * second IsRepeat("a") returns true.
	 */
	public boolean IsRepeat(String msgid)
	{
		boolean _IsRepeat = false;
		if ( getInCaseRepeatMap().containsKey(msgid) )
		{
			_IsRepeat = true;
		}
		else
		// 添加记录
		{
			getInCaseRepeatMap().put(msgid, "");
		}
		return _IsRepeat;
	}

	public void prepareForNewest()
	{
		// Trims rows from the end until it reaches one whose data type is the cache marker, so
		// leading cached rows survive. A row with no data type is not the cache marker and is
		// removed.
		while (getData().size() > 0)
		{
			int len = getData().size();
			try
			{
				// Calling equals on the constant means a row whose data type is null does not
				// throw.
				if ( !cfg_key.KEY_DATATYPE_CACHE.equals(getData().get(len - 1).get(cfg_key.KEY_DATATYPE)) )
				{
					getData().remove(len - 1); // 能删除的缓存都删除掉
				}
				else
				{
					break;
				}
			}
			catch (Exception e)
			{
				if ( lg.isDebug()) e.printStackTrace();
			}
		}
		// The map is emptied after trimming, so the msgids of the kept rows are forgotten too, and
		// fetched rows with those ids are appended again.
		ClearRepeatCache();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		atTopPage = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set before the loop, so avatar and image messages arriving from now on update rows.
		atTopPage = true;
		try
		{
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = orgListview.getChildAt(i);
				if ( child != null )
				{
					// On resume, visible comment rows reload their avatars whether or not a load
					// was already pending.
					if ( child instanceof CommentItem )
					{
						((CommentItem) child).forceUpdateAvatar();
					}
					else if ( child instanceof CommentItemHasMusic )
					{
						((CommentItemHasMusic) child).forceUpdateAvatar();
					}
				}
			}
		}
		catch (Exception e)
		{
			if ( lg.isDebug()) e.printStackTrace();
		}

	}

	public void recycle()
	{
		try
		{
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = orgListview.getChildAt(i);
				if ( child != null )
				{
					// Only the two comment row types are recycled. Other row types are left as
					// they are.
					if ( child instanceof CommentItem )
					{
						((CommentItem) child).recycle();
					}
					else if ( child instanceof CommentItemHasMusic )
					{
						((CommentItemHasMusic) child).recycle();
					}
				}
			}
		}
		catch (Exception e)
		{
			if ( lg.isDebug()) e.printStackTrace();
		}

	}
}
