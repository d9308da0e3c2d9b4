/*
 * A home-page sub-page that lists the signed-in user's own Muzzik posts in a pull-down-refresh
 * list view, backed by the inherited data list through a TwListAdapter. init builds the view and
 * adapter, and initListView attaches the refresh, load-more, scroll, click and touch listeners.
 * Requests run on background threads and post their reply Message to message_queue; on a
 * successful message of type 65, DispatchMessage hands the JSON to AckRequestMyMuzzik, which
 * appends rows using lastId as the paging cursor and the repeat map to skip known message ids.
 * Other message cases update the visible rows in place for like, repost and play state. init must
 * run before everything else, because every other method uses orgListview and listAdapter.
 */
package com.jallemex.Muzzik.activity.Muzzik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

public class Muzzik extends homePageSonPage {
	/**
	 * The same object is also stored in the inherited listview field, so base-class code and the
	 * play-state helpers work on this list.
	 */
	public	BasePullDownRefreshListViewEx	orgListview;
	/**
	 * Paging cursor taken from the reply's tail value; while it is null or empty, the next server
	 * reply is treated as a first page and replaces the list.
	 */
	String									lastId		= null;
	/**
	 * Gates onLoadMore; a pull-down refresh sets it back to true.
	 */
	public boolean NeedRequestMore = true;
	public	TwListAdapter					listAdapter;
	@Override
	public void init(Context context, Handler msgQ) {
		super.init(context, msgQ);
		Tag = "Muzzik";
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		// 12290 is the finish code the list reports when load-more ends; DispatchMessage's 12290
		// case then removes the adapter's footer spinner.
		orgListview.setLoadMoreFinishCode(12290);
		listview = orgListview;
		try {
			// The adapter shares the getData() list, so changes to that list show after
			// notifyDataSetChanged. A failure here is only printed and leaves listAdapter null.
			listAdapter = new TwListAdapter(mContext, message_queue, getData(), 0);
			listAdapter.setTag(Tag);
			listAdapter.setAdapterName(Tag);
			initListView();
			orgListview.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public	void	readCache()
	{
		// The cached reply is stored per user id.
		String cacheString = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId());
		if(!DataHelper.IsEmpty(cacheString))
		{
			try
			{
				JSONObject json = new JSONObject(cacheString);
				// isCache is true, so lastId is untouched and the list is not cleared; cached rows
				// are appended, and repeat ids are still filtered.
				AckRequestMyMuzzik(json,true);
			}catch (Exception e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
	}
	
	public void initListView() {
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// The listener starts a thread that only calls ReqNewestmyMuzzikData, and that
				// method starts its own request thread.
				Thread	t = new Thread()
				{
					public	void	run()
					{
						NeedRequestMore = true;
						ReqNewestmyMuzzikData();
					}
				};
				t.start();
			}

			@Override
			public void onLoadMore() {
				if (NeedRequestMore == true) {
					// A footer is added with code 12290 here, and ReqMyMuzzik adds another with
					// 12292 before sending.
					listAdapter.addFooterRefresh(lg.fromHere(), 12290);
					ReqMyMuzzik();
				} else {
					if(lg.isDebug())
						lg.e(lg.fromHere(), "onLoadMore", "NeedRequestMore = " + NeedRequestMore);
				}

			}
		});
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean	isFling = false;
			int		lastidx = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The event is passed to the list first so that its lastItemIndex, firstItemIndex
				// and fling state are current before they are read below.
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// The last index at the start of a fling is kept to tell the direction when
					// scrolling stops: start at 10 and stop at 25 means a downward fling, so
					// images are prefetched from row 25 onward.
					lastidx = orgListview.lastItemIndex;
					isFling = true;
					listAdapter.Fling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.CancelFling();
					if (isFling) {
						try {
							UIHelper.updateTimelineUI(orgListview, 8265);
							if(orgListview.lastItemIndex >= lastidx){
								ReqBelowImages(orgListview.lastItemIndex);
							}else{
								ReqAboveImages(orgListview.firstItemIndex);
							}
						} catch (Exception e) {
							if(lg.isDebug())
								e.printStackTrace();
						}
					}else{
						// A drag that ends without a fling only refreshes the play buttons; the
						// full timeline redraw is kept for the end of a fling.
						UIHelper.updateTimelinePlayButton(orgListview);
					}
					isFling = false;
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击listview入口。
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				try {
					if (message_queue != null) {
						// One is subtracted to map the list position to a data index, so a click
						// at position 3 opens data row 2 through page switch 23.
						String msgid = (String) getData(positon-1).get(cfg_key.KEY_MSGID);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID, msgid);
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
					}
				} catch (Exception e) {
					if(lg.isDebug())
						e.printStackTrace();
				}

			}
		});
		orgListview.setOnTouchListener(new View.OnTouchListener() {
			// Each direction has its own timestamp, so image prefetch runs at most once per
			// REQ_READ_AVATAR_DISTANCE milliseconds per direction while the finger moves.
			long	lastScrollDown = -1;
			long	lastScrollUp = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int	x = (int) event.getX();
				int	y = (int) event.getY();
				switch(event.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					if(orgListview.ScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						long	now	= System.currentTimeMillis();
						if(now - lastScrollUp > cfg_Time.REQ_READ_AVATAR_DISTANCE)
						{
							lastScrollUp = now;
							ReqBelowImages(orgListview.pointToPosition(x, y));
						}
					}else if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == orgListview.ScrollState())
					{
						long	now	= System.currentTimeMillis();
						if(now - lastScrollDown > cfg_Time.REQ_READ_AVATAR_DISTANCE)
						{
							lastScrollDown = now;
							ReqAboveImages(orgListview.pointToPosition(x, y));
						}
					}
					break;
				}
				// Returning false leaves the touch to the list's own scrolling and click handling.
				return false;
			}
		});
	}

	@Override
	public void DispatchMessage(Message msg) {
		// High-frequency message types are left out of the debug log.
		if (lg.isDebug())
			if (cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what && cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what
					&& 8301 != msg.what && 8300 != msg.what)
				if(lg.isDebug())
					lg.i(lg.fromHere(), "msg.what", new StringBuilder().append(msg.what).append(" ").append(cfg_Operate.getMessageType(msg.what)).toString());
		switch (msg.what) {
		case 8236:
			AsynOperationMoveButtonState(msg);
			break;
		case 8237:
			try {
				UIHelper.updateTimelineUI(orgListview, 8265);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			break;
		case 12290:
			listAdapter.cancelFooterRefresh();
			break;
		case 8207:
			// Ends the pull-down animation and redraws the visible rows.
			orgListview.onRefreshComplete();
			try {
				UIHelper.updateTimelineUI(orgListview, 8265);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			break;
		case 8220:
			UIHelper.setPlayState_Loading(listview);
			break;
		case 8222:
		case 8227:
		case 8260:
			UIHelper.setPlayState_Stop(listview);
			break;
		case 8221:
			UIHelper.setPlayState_Play(listview);
			break;
		case 8292:
			try {
				// Images are not assigned during a fling; the idle branch of the scroll listener
				// requests them once it stops.
				if(!orgListview.isFling)
					UIHelper.AssignmentDetailImageInListView(orgListview, msg);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			break;
		case 8234:
			AsynServerMoveButtonState(msg,true);
			break;
		case 8235:
			AsynServerMoveButtonState(msg,false);
			break;
		case 12303:
			try {
				String msgid = (String) msg.obj;
				UIHelper.AssignmentMessageInListView(orgListview, msgid);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			break;
		case 65:
			JSONObject	jsonObject = JSONHelper.AnalyticJSONMessage(msg);
			// Only a parsed reply marked successful reaches the handler; it appends rows and
			// closes the refresh header.
			if(null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject))
			{
				switch(msg.what)
				{
				case 65:
					AckRequestMyMuzzik(jsonObject,false);
					orgListview.onRefreshComplete();
					break;
				}
			}
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
	}
	/**
	 * msg.obj must be a Bundle holding the message id. Only the views currently attached are
	 * scanned, so data rows that are off screen keep their old like state, and every visible match
	 * is updated.
	 */
	public	void	AsynServerMoveButtonState(Message msg,boolean isLike)
	{
		try {
			Bundle bundle = (Bundle) msg.obj;
			String msgid = bundle.getString(cfg_key.KEY_MSGID);
			int len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				View	view = orgListview.getChildAt(i);
				if(view != null)
				{
					if(view instanceof TimelineContextView && msgid.equals(((TimelineContextView)(view)).mark_msgid))
					{
						((TimelineContextView)(view)).isLike(isLike);
					}
					else if(view instanceof TimelineContextViewHasImage
							&& msgid.equals(((TimelineContextViewHasImage)(view)).mark_msgid))
					{
						((TimelineContextViewHasImage)(view)).isLike(isLike);
					}
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	public	void	AsynOperationMoveButtonState(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		String msgid = bundle.getString(cfg_key.KEY_MSGID);
		// An empty id returns early. This method has no try block, so a non-Bundle msg.obj throws
		// a ClassCastException to the caller.
		if(DataHelper.IsEmpty(msgid))
			return;
		int len = orgListview.getChildCount();
		for(int i=0;i<len;i++)
		{
			View	view = orgListview.getChildAt(i);
			if(view != null)
			{
				if(view instanceof TimelineContextView)
				{
					if(((TimelineContextView)(view)).mark_msgid.equals(msgid))
						((TimelineContextView)(view)).MuzzikOption.updateLikeState();
				}
				else if(view instanceof TimelineContextViewHasImage)
				{
					if(((TimelineContextViewHasImage)(view)).mark_msgid.equals(msgid))
						((TimelineContextViewHasImage)(view)).MuzzikOption.updateLikeState();;
				}
			}
		}
	}
	/**
	 * Adds updateCount to the Integer under updateKey in the first row whose key matches, so a
	 * share sum of 4 becomes 5 for share. A missing or non-Integer value throws and is caught, and
	 * the visible views are not refreshed.
	 */
	public void updateDataBase(String key, String val, String updateKey, int updateCount) {
		try {
			int len = getData().size();
			for (int i = 0; i < len; i++) {
				if(val.equals(getData(i).get(key))){
					int cnt = ((Integer) getData(i).get(updateKey)).intValue();
					cnt += updateCount;
					getData(i).put(updateKey, cnt);
					break;
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
	}

	public void share(String msgid) { // 加share数
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
	}

	/**
	 * 请求最新的数据
	 */
	public void ReqNewestmyMuzzikData() {
			
		Thread request = new Thread() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// No from parameter is sent, so the server returns the newest page.
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID, UserProfile.getId()));
				//处于wifi状态时，一次拉取30条
				if (UserProfile.isWifi()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				//延时，看是否请求成功。
				NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 12296);
				Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 64, nameValuePairs);

				message_queue.sendMessage(msg);

			}
		};

		request.start();
	}

	public void ReqMyMuzzik() {
		// Runs on the calling thread, before the request thread starts.
		listAdapter.addFooterRefresh(lg.fromHere(), 12292);
	
		Thread request = new Thread() {
			@Override
			public void run() {
				// 请求网络获取用户Muzzik的列表
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID, UserProfile.getId()));
				// With a cursor, the request continues after lastId and signals that load-more is
				// finished; without one, it signals that the newest fetch is finished. Both
				// signals are sent before the GET returns.
				if(!DataHelper.IsEmpty(lastId))
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
					NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
				}
				else
				{
					NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue,-1);
					NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
				}
				if (UserProfile.isWifi()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 64, nameValuePairs);
				message_queue.sendMessage(msg);
			}
		};

		request.start();
	}

	public void AckRequestMyMuzzik(JSONObject jsonObject,boolean isCache) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			if(!isCache)
			{
				// A reply that arrives while there is no cursor is a first page: the repeat map
				// and the list are both cleared before parsing.
				if(DataHelper.IsEmpty(lastId))
				{
					ClearRepeatCache();
					getData().clear();
				}
				// optString returns an empty string when the tail is missing, so the next
				// load-more is again treated as a first page.
				lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			int arrlen = jsonArray.length();
			for (int i = 0; i < arrlen; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);

					TwListAckData Data = new TwListAckData();
					// Rows that TwListAckData cannot parse, or whose id was already seen, are
					// skipped. An exception skips only that one row.
					if (Data.GetData(item) == null)
						continue;
					if(IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
						continue;
					DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
				} catch (Exception e) {
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
		// Called even when parsing fails, so the adapter always matches the list.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the first data row with this id as reposted and raises its repost count by one, then
	 * raises the count shown in the first visible view with that id. An exception at any step
	 * stops the remaining steps.
	 */
	public void ReMuzzik(String msgid) {
		try {
			int	len = getData().size();
			for(int i=0;i<len;i++)
			{
				String	mid = (String) getData(i).get(cfg_key.KEY_MSGID);
				if(mid.equals(msgid))
				{
					getData(i).put(cfg_key.KEY_IS_REPOST, true);
					int	oldData = (Integer) getData(i).get(cfg_key.KEY_RE_MUZZIK_SUM);
					getData(i).put(cfg_key.KEY_RE_MUZZIK_SUM, oldData+1);
					break;
				}
			}
			
			len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				View	view = orgListview.getChildAt(i);
				if(view != null)
				{
					if(view instanceof TimelineContextView)
					{
						if(((TimelineContextView)(view)).mark_msgid.equals(msgid))
						{
							((TimelineContextView)(view)).ReMuzzikSumAddOne();
							break;
						}
					}
					else if(view instanceof TimelineContextViewHasImage)
					{
						if(((TimelineContextViewHasImage)(view)).mark_msgid.equals(msgid))
						{
							((TimelineContextViewHasImage)(view)).ReMuzzikSumAddOne();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	/**
	 * Renders the visible row for msgid into an ARGB_8888 bitmap the size of that view. Returns
	 * null when the row is not on screen; if several views match, the last one wins.
	 */
	public	Bitmap getMuzzikShort(String msgid)
	{
		Bitmap	ret = null;
		try{
			int len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				try {
					View	view = orgListview.getChildAt(i);
					if(view != null)
					{
						if(view instanceof TimelineContextView)
						{
							if(((TimelineContextView)(view)).mark_msgid.equals(msgid))
							{
								ret = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
								view.draw(new Canvas(ret));
							}
						}
						else if(view instanceof TimelineContextViewHasImage)
						{
							if(((TimelineContextViewHasImage)(view)).mark_msgid.equals(msgid))
							{
								ret = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
								view.draw(new Canvas(ret));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public	void	ReqItemImages(int pos)
	{
		// The avatar is always requested; the small detail image is requested only when the row
		// has an image key.
		CacheHelper.ReqUserAvatar((String) (((HashMap) getData().get(pos)).get(cfg_key.KEY_UID)));
		if(((HashMap) getData().get(pos)).containsKey(cfg_key.KEY_IMAGE))
		{
			CacheHelper.ReqSmallDetailImage((String) (((HashMap) getData().get(pos)).get(cfg_key.KEY_IMAGE)));
		}
	}
	
	public void ReqBelowImages(int position) {
		int size = this.getData().size();
		int	end = position + 5;
		// Covers position through position+5 inclusive, clipped at the list size: position 8 with
		// 10 rows requests rows 8 and 9. A failing row is skipped.
		for (int i = position; i < size && i <= end; i++) {
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
	}

	public void ReqAboveImages(int position) {
		int	end = position - 5;
		// Covers position down to position-5, stopping at 0: position 3 requests rows 3, 2, 1 and
		// 0. Unlike ReqBelowImages, the first exception ends the loop.
		for (int i = position; i >= 0 && i >= end; i--) {
			try {
				ReqItemImages(i);
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
				return;
			}
		}
	}
	public	HashMap<String, String>	getInCaseRepeatMap()
	{
		// The inherited map is created on first use.
		if(InCaseRepeat == null)
			InCaseRepeat = new HashMap<String,String>();
		return	InCaseRepeat;
	}
	
	public	void	ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}
	
	public	void	DeleteCacheRecord(String id)
	{
		// Removing an id lets a later reply add that item again.
		if(getInCaseRepeatMap().containsKey(id))
		{
			getInCaseRepeatMap().remove(id);
		}
	}
	
	/**
	 * Both a check and a record: the first call for an id stores it and returns false, and later
	 * calls return true. Call it once per incoming item.
	 */
	public	boolean	IsRepeat(String id)
	{
		boolean	_IsRepeat = false;
		if(getInCaseRepeatMap().containsKey(id))
		{
			_IsRepeat = true;
		}
		else
		{
			getInCaseRepeatMap().put(id, "");
		}
		return	_IsRepeat;
	}
	/**
	 * Removes rows from the end until a row typed as cache is reached, so cached rows at the front
	 * remain for the newest fetch. A row without a data type is removed as well. The repeat map is
	 * cleared afterwards so fresh items are not dropped.
	 */
	public void prepareForNewest() {
		// With rows [cache, cache, net, net], both net rows are removed and the loop stops at the
		// second cache row. A list with no cache rows is emptied.
		while(getData().size()>0)
		{
			int	len = getData().size();
			try {
				if(cfg_key.KEY_DATATYPE_CACHE.equals(((HashMap)(getData().get(len-1))).get(cfg_key.KEY_DATATYPE)))
				{
					break;
				}
				else
				{
					getData().remove(len-1);
				}
			} catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
		ClearRepeatCache();
	}
}
