/*
 * A page that shows the current user's own Muzzik posts in a pull-down-refresh list, backed by the
 * row list returned by getData(). Pull-to-refresh clears the lastId cursor and calls
 * ReqNewestmyMuzzikData. Load-more calls ReqMyMuzzik, which sends lastId as the paging cursor.
 * Both run an HTTP GET on a background thread and post the result to message_queue;
 * DispatchMessage then routes it, and successful list responses reach AckRequestMyMuzzik.
 * AckRequestMyMuzzik appends rows, moves the cursor and hands the list to PlayQueue. Upload,
 * comment and post messages insert rows at the front, and IsRepeat's id map keeps each msgid from
 * being added twice.
 */
package com.jallemex.Muzzik.activity.Muzzik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.activity.homePageData.homePageSonPage;
import com.jallemex.Muzzik.adapter.TwListAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewFade;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.TimelineContextViewHasImageFade;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.NoticeRequestFinishHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.HttpHelper;
import util.ui.UIHelper;

///////////////////////////////////////////////////////////////////////////////////
//MUZZIK是存放个人Muzzik的页
public class MyMuzzik extends homePageSonPage
{
	/**
	 * The concrete list view. It is also stored in the inherited listview field, so the base page
	 * and the play-state helpers act on this same view.
	 */
	public BasePullDownRefreshListViewEx orgListview;

	/**
	 * Paging cursor for load-more requests. When it is null or empty, the next non-cache response
	 * is treated as a first page: the list is cleared and the raw JSON is written to the config
	 * cache.
	 */
	String lastId = null;
	/**
	 * Holds the keys of rows still uploading; only the keys matter, and the values stored are
	 * empty strings. It is created lazily by getUploadingQueue.
	 */
	private HashMap<String, Object> UploadingQueue;
	private HashMap<String, Object> UploadFinishContainer;

	/**
	 * Cleared when a non-cache response holds zero items, and set again on pull-to-refresh; while
	 * false, load-more only logs.
	 */
	public boolean NeedRequestMore = true;
	/**
	 * True between onResume and onPause; some UI updates in DispatchMessage run only while it is
	 * set.
	 */
	public boolean atTopPage = false;

	public TwListAdapter listAdapter;

	// ///////////////////////////////////////////////////////////////////////////////
		@Override
		public void init(Context context, Handler msgQ)
		{
			// The parent init runs first so that mContext and message_queue are set before the
			// view and adapter below use them.
			super.init(context, msgQ);

			Tag = cfg_key.PageUse.KEY_PAGE_MY_MUZZIKS;
		
			orgListview = new BasePullDownRefreshListViewEx(	mContext);
			orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
			orgListview.setDivider(null);									// 不显示item分割线
			// This finish code matches the DispatchMessage case that calls cancelFooterRefresh, so
			// the footer is removed when loading ends.
			orgListview.setLoadMoreFinishCode(12290);						// 设置加载更多完成的消息
			listview = orgListview;

			try
			{
				// The adapter is given the same list that getData() returns, so the page's edits
				// to that list appear after notifyDataSetChanged.
				listAdapter = new TwListAdapter(mContext, 								// context
												message_queue,													// parent_msgQ
												getData(),														// Data
												0																	// 风格（动态风格）
				);
				listAdapter.setTag(Tag);																				// UI处理依赖分类
				listAdapter.setAdapterName(Tag);																			// 调试期间打印必要的log
				// Listeners are registered before the adapter is attached.
				initListView();
				orgListview.setAdapter(listAdapter);

			}catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Replays the JSON stored for the current user id by a earlier first-page response. It
		 * passes isCache=true, so the list, lastId and NeedRequestMore are left as they are and
		 * rows are only appended, with duplicate ids skipped. An empty string or a parse error
		 * leaves the list unchanged.
		 */
		public void readCache()
		{
			String str = ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId());
			if (lg.isDebug()) { lg.i(lg.fromHere(),lg._FUNC_(), str + ""); }
			if (!DataHelper.IsEmpty(str))
			{
				try
				{
					AckRequestMyMuzzik(new JSONObject(str), true);
				}catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		public void initListView()
		{
			orgListview.setParentMessageQueue(message_queue);
			// 注册批量操作回调函数
			orgListview.setonRefreshListener(new OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// Clearing the cursor makes AckRequestMyMuzzik treat the coming response as a
					// fresh first page.
					lastId = null;
					NeedRequestMore = true;
					ReqNewestmyMuzzikData();
				}
				@Override
				public void onLoadMore()
				{
					if (NeedRequestMore)
					{
						// ReqMyMuzzik adds its own footer with a different code right after this
						// one.
						listAdapter.addFooterRefresh(lg.fromHere(), 12290);
						ReqMyMuzzik();
					} else
					{
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "onLoadMore", "NeedRequestMore = " + NeedRequestMore);
						}
					}
				}
			});

			// 注册滚屏操作回调函数
			orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Per-listener state: lastidx records the last visible index at the moment a fling
				// starts, so the direction can be judged when it stops.
				boolean isFling = false;
				int lastidx = 0;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// The event is forwarded to the view's own handler first so its own scroll
					// tracking still runs.
					orgListview.onScrollStateChanged(view, scrollState);
					switch (scrollState)
					{
					// 当不滚动的时候
						case OnScrollListener.SCROLL_STATE_IDLE:
							listAdapter.CancelFling();
							// After a fling, the end index is compared with the start index to
							// pick a direction. For example, if the fling started with lastidx 10
							// and ended with lastItemIndex 25, the list moved down, so images are
							// requested for rows 25 to 30. A smaller end index requests rows
							// upward from the first visible one.
							if ( isFling ) {
								try {
									UIHelper.updateTimelineUI(orgListview, 8265);
									if ( orgListview.lastItemIndex >= lastidx ) {
										ReqBelowImages( orgListview.lastItemIndex);
									} else {
										ReqAboveImages( orgListview.firstItemIndex );
									}
								} catch (Exception e) {
									if (lg.isDebug()) { e.printStackTrace(); }
								}
							} else {
								// A stop that was not a fling only refreshes the play buttons.
								UIHelper.updateTimelinePlayButton( orgListview );
							}
							isFling = false;
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
						// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
						case OnScrollListener.SCROLL_STATE_FLING:
							lastidx = orgListview.lastItemIndex;
							isFling = true;
							listAdapter.Fling();
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});

			// 注册点击条目回调函数
			orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
				{
					try
					{
						if (message_queue != null)
						{
							// The position is reduced by one before indexing the data list, so
							// list position 1 maps to row 0.
							String msgid = (String) getData(positon - 1).get(cfg_key.KEY_MSGID);
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_MSGID, msgid);
							// 切换到Muzzik详情页
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 23, params));
						}
					} catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		// //////////////////////////////////////////////////////////////////////
		@Override
		public void DispatchMessage(Message msg)
		{
			// Logs every message type in debug builds except the few that arrive very often.
			if ( lg.isDebug() ) {	if ( cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what ) { if ( cfg_Operate.OperateType.SWITCH_TITLE != msg.what && cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what) { if ( lg.isDebug() ) { lg.i(lg.fromHere(), "msg.what", "" + msg.what + " " + cfg_Operate.getMessageType(msg.what)); }} }}

			switch (msg.what)
			{
				case 12290:						// 刷新数据加载完毕的响应
					listAdapter.cancelFooterRefresh();
					break;
				case 8237:
					// Timeline UI is refreshed for this message only while the page is visible.
					if (atTopPage)
					{
						try
						{
							UIHelper.updateTimelineUI(orgListview, 8265);
						} catch (Exception e)
						{
							if (lg.isDebug())	{ e.printStackTrace(); }
						}
					}
					break;
				case 8234:
					UIHelper.updateLikeStateInListView(orgListview);
					break;
				case 8236:
					UIHelper.updateCommentStateInListView(orgListview);
					break;
				case 12315:
					UIHelper.updateReMuzzikStateInListView(orgListview);
					break;
				case 8235:
					UIHelper.updateShareStateInListView(orgListview);
					break;
				case 8292:
					// Detail images are assigned only when the list is not flinging and the page
					// is visible.
					if (!orgListview.isFling && atTopPage)
					{
						try
						{
							UIHelper.AssignmentDetailImageInListView(orgListview, msg);
						} catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}
					break;
				case 8216:
					addUploadMuzzik(msg);
					break;
				case 12303:
					try
					{
						String msgid = (String) msg.obj;
						UIHelper.AssignmentMessageInListView(orgListview, msgid);
					} catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
					break;
				case 8207:
					orgListview.onRefreshComplete();
					try
					{
						UIHelper.updateTimelineUI(orgListview, 8265);
					} catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
					break;

				case 8210:											// 文字Muzzik发送成功
					{
						// With no rows loaded there is nothing to insert in front of, so the
						// newest page is fetched instead.
						if ( getData().size() == 0 ) {
							ReqNewestmyMuzzikData();
						} else {
							AckWithPostTextMuzzikSuccess(msg);
						}
						break;
					}

				case 8252:													// 评论发送成功
					if ( getData().size() == 0 ) {
						ReqNewestmyMuzzikData();
					} else {
						AckWithPostMusicComment(msg);
					}
					break;

				case 8221:
					UIHelper.setPlayState_Play(listview);
					break;
				case 8222:
				case 8227:
				case 8260:
					UIHelper.setPlayState_Stop(listview);
					break;
				case 8220:
					UIHelper.setPlayState_Loading(listview);
					break;
				case 8297:
					AckWithReqSamePosters(msg);
					break;
				case 8298:
					CloseRecommandSamePosters(msg);
					break;
				case 59:
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						// The response must parse and report success. The inner switch tests the
						// same what value, so it always takes its single case here.
						if (null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject))
						{
							switch (msg.what)
							{
								case 59:
									// isCache is false, so this response may clear the list, move
									// the cursor or stop further paging.
									AckRequestMyMuzzik(jsonObject, false);
									orgListview.onRefreshComplete();
									break;
							}
						}
					}
					break;
				case 12319:
					// Pushes the current rows and cursor to the play queue.
					PlayQueue.reSetData(	Tag, 
																	UserProfile.getId(), 
																	getData(), lastId);
					break;

				default:
					super.DispatchMessage(msg);
					break;
			}
		}
		
		/**
		 * Builds a row from the upload task id in the Bundle. The row is added only if the task
		 * data is found, the row has a file path, and its msgid has not been seen. The && chain
		 * stops early, so IsRepeat records the id only when the earlier checks pass. The row is
		 * pushed to the front. Its key and music hash go into the uploading queue so later
		 * progress and completion updates can find it.
		 */
		public void addUploadMuzzik(Message msg)
		{
			Bundle bundle = (Bundle) msg.obj;
	 		TwListAckData Data = new TwListAckData();
	 		if (lg.isDebug()) { lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", bundle.getInt(cfg_key.KEY_TASK_ID) + ""); }
	 		if (lg.isDebug()) { lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", bundle.toString() + ""); }
	 		if (	bundle.containsKey(cfg_key.KEY_TASK_ID) 
	 		     && Data.GetDataForTwListlUploadFadeData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null 
				   && Data.Contains(cfg_key.KEY_FILEPATH)
				   && !IsRepeat( Data.GetValuefromKey(cfg_key.KEY_MSGID)) 
				) 
	 		{
	 			DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
	 			listAdapter.notifyDataSetChanged();
	 			getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_KEY), "");
	 			getUploadingQueue().put(Data.GetValuefromKey(cfg_key.KEY_MUSICHASH), "");
	 		}
		}
		
		/**
		 * Finds the first row whose msgid equals msg.obj and turns it back into a plain server
		 * row. The type becomes 3 if the row has an image and 1 otherwise. Only the first match
		 * changes; a non-String msg.obj throws, and the error is only logged.
		 */
		public void CloseRecommandSamePosters(Message msg)
		{
			try
			{
				int len = getData().size();
				for ( int i =0; i < len; i ++) {
					String msgid =  (String)msg.obj;
					if ( 	msgid.equals( getData().get(i).get(cfg_key.KEY_MSGID) ) ) {
						getData().get(i).put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
						if ( getData().get(i).containsKey(cfg_key.KEY_IMAGE) ) {
							getData().get(i).put(cfg_key.KEY_TYPE, 3);
						} else {
							getData().get(i).put(cfg_key.KEY_TYPE, 1);
						}
						listAdapter.notifyDataSetChanged();
						return;
					}
				}
			} catch (Exception e) {
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Touches only the rows now on screen, and only fade views get setPostedUsers; off-screen
		 * rows are updated when they are bound again.
		 */
		public void AckWithReqSamePosters(Message msg)
		{
			if ( lg.isDebug() ){
				lg.e(lg.fromHere(), "SamePosterRecommandBrocast", "Recv SamePosterRecommandBrocast");
			}
			try
			{
				int len = orgListview.getChildCount();
				for ( int i = 0; i < len; i++) {
					View viewItem = orgListview.getChildAt(i);
					if ( viewItem != null ) {
						if ( viewItem instanceof TimelineContextViewFade) {
							((TimelineContextViewFade)viewItem).setPostedUsers();
						} else if ( viewItem instanceof TimelineContextViewHasImageFade ){
							((TimelineContextViewHasImageFade)viewItem).setPostedUsers();
						}
					}
				}
			} catch (Exception e)
			{
				if ( lg.isDebug() ){
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * A reply found by task id is inserted at index 0, marked as server data with no
		 * recommendation, and registered in TwDetailPool. The adapter is notified even when the
		 * msgid was a duplicate and nothing was inserted.
		 */
		public void AckWithPostMusicComment(Message msg)
		{
			Bundle bundle = (Bundle) msg.obj;
			if (bundle.containsKey(cfg_key.KEY_TASK_ID))
			{
 			TwListAckData Data = new TwListAckData();
 			if (Data.GetDataForReplyFadeData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null)
 			{
 				if ( !IsRepeat( Data.GetValuefromKey(cfg_key.KEY_MSGID)) ) {
 					Data.inCaseOfEmpty();
 					Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
 					Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
 					DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(), 0, Data.GetMetaData() );
 					TwDetailPool.addTwDetailInfo( Data.GetMetaData() );
 				}
 				listAdapter.notifyDataSetChanged();
 			}
			}
		}
		
		/**
		 * Takes one of two paths. A post without a local file path becomes a new front row with
		 * progress set to 100. A post with a file path is an upload already shown, so
		 * DataTypeChange converts that existing row using its file path and msgid.
		 */
		public void AckWithPostTextMuzzikSuccess(Message msg)
		{
			Bundle bundle = (Bundle) msg.obj;
 			TwListAckData Data = new TwListAckData();
			if (bundle.containsKey(cfg_key.KEY_TASK_ID) && Data.GetData(bundle.getInt(cfg_key.KEY_TASK_ID)) != null)
			{
				// 如果不是本地的
				if (!Data.Contains(cfg_key.KEY_FILEPATH))
				{
					
					if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
					{
						Data.inCaseOfEmpty();
						Data.addData(cfg_key.KEY_PROGRESS, 100);
						DataHelper.pushFrontElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
						
						if (lg.isDebug()) { lg.i(lg.fromHere(), "add item to head", "" + Data.GetMetaData().toString()); }
						listAdapter.notifyDataSetChanged();
					} else
					{
						if (lg.isDebug()) { lg.i(lg.fromHere(), "MSGID REPEAT", Data.GetValuefromKey(cfg_key.KEY_MSGID) + " MSGID REPEAT"); }
					}
				} else
				{
					DataHelper.DataTypeChange(getUploadingQueue(), getData(), Data.GetValuefromKey(cfg_key.KEY_FILEPATH), Data.GetValuefromKey(cfg_key.KEY_MSGID), listAdapter);
				}
			}
		}

		/**
		 * Keys here are the values put in by addUploadMuzzik; UpdateProgress looks up a hash
		 * computed from the file path.
		 */
		public boolean isInUploadingQueue(String filePath)
		{
			return getUploadingQueue().containsKey(filePath);
		}

		public HashMap<String, Object> getUploadingQueue()
		{
			if (UploadingQueue == null)
			{
				UploadingQueue = new HashMap<String, Object>();
			}
			return UploadingQueue;
		}

		public boolean isUploadFinish(String filePath)
		{
			return getUploadFinishContainer().containsKey(filePath);
		}

		/**
		 * Lazily created on first access; callers never see null.
		 */
		public HashMap<String, Object> getUploadFinishContainer()
		{
			if (UploadFinishContainer == null)
			{
				UploadFinishContainer = new HashMap<String, Object>();
			}
			return UploadFinishContainer;
		}

		/**
		 * Converts the file path into the hash key and continues only if that key is queued. It
		 * then updates the stored row and any visible fade views. Rows off screen pick up the new
		 * progress from the data when they are bound again.
		 */
		public void UpdateProgress(Message msg)
		{
			try
			{

				Bundle bundle = (Bundle) msg.obj;
				String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
				String	key = FileHelper.getFileQiniuHashCode(mContext, filePath);
				if (isInUploadingQueue(key))
				{
					int progress = bundle.getInt(cfg_key.KEY_PROGRESS);
					UpdateProgress(key, progress);
					if ( lg.isDebug() ) { lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress); }
					int len = orgListview.getChildCount();
					for ( int i =0; i <  len; i ++) {
						View child = orgListview.getChildAt(i);
						if ( null != child ) {
							if ( child instanceof TimelineContextViewFade ) {
								((TimelineContextViewFade)child).updateProgress( key, progress);
							} else if ( child instanceof TimelineContextViewHasImageFade ) {
								((TimelineContextViewHasImageFade)child).updateProgress(key, progress);
							}
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Delegates to DataHelper, which gets both the uploading queue and the row list.
		 */
		public void UpdateProgress(String md5, int progress)
		{
			DataHelper.UpdateProgress(getUploadingQueue(), getData(), md5, progress, null);
		}

		/**
		 * Adds updateCount to the integer at updateKey in the first row whose key equals val, then
		 * stops. For example, a share sum of 4 becomes 5. A missing or non-Integer count throws
		 * and is only logged. The adapter is not notified here.
		 */
		public void updateDataBase(String key, String val, String updateKey, int updateCount)
		{
			try
			{
				int len = getData().size();
				for (int i = 0; i < len; i++)
				{
					if (val.equals(getData(i).get(key)))
					{
						int cnt = (Integer) getData(i).get(updateKey);
						cnt += updateCount;
						getData(i).put(updateKey, cnt);
						return;
					}
				}

			} catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Bumps the share count of the row with this msgid by one.
		 */
		public void share(String msgid)
		{
			updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
		}
		
		// /////////////////////////////////////////////////////////////////////////
		// 以下是有关服务器请求的函数
		// 请求最新一页
		public void ReqNewestmyMuzzikData()
		{
				 // Runs on a new thread and sends no cursor, so it always asks for the newest
				 // page, with a limit of 30 only on Wi-Fi. The delayed finish notice is scheduled
				 // before the request. The response is cached whether or not it succeeded.
				 new Thread()
				{
					@Override
					public void run()
					{
						// 获取最新的类型数据

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID, UserProfile.getId()));
						if ( UserProfile.isWifi() ) {nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));}
						NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 12296);
						Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 58, nameValuePairs);

						if (message_queue != null)
						{
							message_queue.sendMessage(msg);
						}
						CacheHelper.addTwCache(mContext, msg);
					}
				}.start();
		}

		// 分页从服务器取时间线数据，非最新数据
		public void ReqMyMuzzik()
		{
			// The footer is added on the calling thread before the background request starts.
			listAdapter.addFooterRefresh(lg.fromHere(), 12292);
					new Thread()
					{
						@Override
						public void run()
						{
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID, UserProfile.getId()));
							// The cursor parameter name depends on the version check, to or from.
							// With no cursor, no cursor parameter is sent and no load-more finish
							// notice is posted.
							if (!DataHelper.IsEmpty(lastId))
							{
								if ( cfgVersion.isLucVersion() ) {
									nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO, lastId));
								} else {
									nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
								}
								NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
							}
							if ( UserProfile.isWifi() ) {nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));}

							Message msg = HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 58, nameValuePairs);

							if (message_queue != null)
							{
								message_queue.sendMessage(msg);
							}

							// Unlike the newest-page request, only successful responses are
							// cached.
							if ( HttpHelper.IsSuccessRequest(msg) ) {
								CacheHelper.addTwCache(mContext, msg);
							}

						}
					}.start();

		}

		public void AckRequestMyMuzzik(JSONObject jsonObject, boolean isCache)
		{
			// 删除老的数据，构造新的数据 —— 检测数据是否可用

			// 取数据 list ，检测数据是否为空，构建新的hash表的行数据
			try
			{

				// For a first page, refresh completion and a UI update are posted 2000 ms later,
				// and the raw JSON is saved under the user id for readCache.
				if (!isCache)
				{
					if ( lg.isDebug() ) { lg.i(lg.fromHere(),lg._FUNC_(), "[NOT CACHE] lastId:" + lastId); }
					if ( DataHelper.IsEmpty(lastId) ) {
						message_queue.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								orgListview.onRefreshComplete();
								try {
									UIHelper.updateTimelineUI(orgListview, 8265);
								} catch (Exception e) {
									if (lg.isDebug()) { e.printStackTrace(); }
								}
							}
						}, 2000);
						ConfigHelper.WriteConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId(), jsonObject.toString() + "");
					}
					// A first page clears both the seen-id map and the rows, so the new response
					// replaces old content rather than being skipped as duplicates.
					if ( DataHelper.IsEmpty(lastId) ) { ClearRepeatCache(); getData().clear();}
					// The cursor comes from the tail field; if that is empty, it falls back to the
					// msgid of the last current row, which can only exist on later pages.
					lastId = jsonObject.optString(cfg_key.KEY_TAIL);
					if ( DataHelper.IsEmpty(lastId) ) {
						if ( getData().size() > 0 ) {
							lastId = (String) getData().get(getData().size() - 1).get(cfg_key.KEY_MSGID);
						}
					}
				}
				
				JSONArray jsonArray = null;
				// The item array is chosen by response shape: a list or feeds array when the
				// version marker is present, otherwise the Muzzik list key. If none is found,
				// jsonArray stays null. The outer catch then skips the play-queue reset, but the
				// adapter is still notified.
				if ( jsonObject.has(cfg_key.LUC.isLucVersion) ) {
					if ( jsonObject.has(cfg_key.LUC.list) ) {
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
					} else if ( jsonObject.has(cfg_key.LUC.feeds) ) {
						jsonArray = jsonObject.getJSONArray(cfg_key.LUC.feeds);
					}
				} else {
					jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
				}
				
				int arrlen = jsonArray.length();
				for (int i = 0; i < arrlen; i++)
				{
					try
					{
						// Each item is parsed on its own, so a bad item is skipped without
						// stopping the loop.
						JSONObject item = jsonArray.getJSONObject(i);
						TwListAckData Data = new TwListAckData();
						if (null != Data.GetData(item))
						{
							if ( lg.isDebug() ) { if ( "5726bc8e174d52e16bee96bf".equals( (Data.GetValuefromKey(cfg_key.KEY_MSGID))) ) { lg.i(lg.fromHere(),lg._FUNC_(), "i:" + i + " " + item); } }
							// IsRepeat records the id as it checks it, so a second item with the
							// same msgid later in this or any later page is dropped.
							if ( !IsRepeat( Data.GetValuefromKey(cfg_key.KEY_MSGID)) ) {
								DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							}
						}

					} catch (Exception e1)
					{
						if (lg.isDebug()) { e1.printStackTrace(); }
					}
				}
				if ( !isCache ) {
					// An empty non-cache page ends paging and hides the footer.
					if ( 0 == arrlen ) {
						NeedRequestMore = false;
						listAdapter.cancelFooterRefresh();
					}
				}
				if ( !isCache ) {
					// The cursor is settled again after appending. Responses with the version
					// marker always take its from field, even if empty. Others keep the tail value
					// set above, or fall back to the last row's msgid.
					if ( jsonObject.has(cfg_key.LUC.isLucVersion) ) {
						lastId = jsonObject.optString(cfg_key.LUC.from);
					} else {
						if ( DataHelper.IsEmpty(lastId) ) {  lastId = jsonObject.optString(cfg_key.KEY_TAIL); 	}
						if ( DataHelper.IsEmpty(lastId) ) {
							if ( getData().size() > 0 ) {
								lastId = (String) getData().get(getData().size() - 1).get(cfg_key.KEY_MSGID);
							}
						}
					}
				}
				PlayQueue.reSetData(Tag, UserProfile.getId(), getData(), lastId);
			} catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
			
			// Runs outside the try block so the view refreshes even when parsing failed part way.
			listAdapter.notifyDataSetChanged();

		}

		/**
		 * Draws the visible row whose mark_msgid matches into a new ARGB_8888 bitmap the size of
		 * the view, at 4 bytes per pixel. A 1080×400 row therefore takes about 1.7 MB. It returns
		 * null when no matching row is on screen; if several match, the last one drawn wins.
		 */
		public Bitmap getMuzzikShort(String msgid)
		{
			Bitmap ret = null;
			try
			{
				int childCount = orgListview.getChildCount();
				for ( int i = 0; i < childCount; i++) {
					try {
						View child = orgListview.getChildAt(i);
						if ( null != child ) {
							if ( child instanceof TimelineContextView ) {
								if ( ((TimelineContextView)child).mark_msgid.equals(msgid) ) {
									ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888); 
									Canvas canvas = new Canvas(ret);
									(child).draw(canvas);
								}
							}else if ( child instanceof TimelineContextViewHasImage ) {
								if ( ((TimelineContextViewHasImage)child).mark_msgid.equals(msgid) ) {
									ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888); 
									Canvas canvas = new Canvas(ret);
									(child).draw(canvas);
								}
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		/**
		 * Requests the avatar for the row's user and, if the row has an image key, the small
		 * detail image. An index outside the list throws to the caller.
		 */
		public void ReqItemImages(int pos)
		{
			{ // 头像图片
				CacheHelper.ReqUserAvatar( (String) ((HashMap) getData().get(pos)).get(cfg_key.KEY_UID) );
			}
			{ // 推文附图
				if (((HashMap) getData().get(pos)).containsKey(cfg_key.KEY_IMAGE) ) {
					CacheHelper.ReqSmallDetailImage((String) ((HashMap) getData().get(pos)).get(cfg_key.KEY_IMAGE));
				}
			}
		}
		
		/**
		 * Covers position through position+5 inclusive, at most six rows, and stops at the list
		 * end. A failing row is logged and the loop continues.
		 */
		public void ReqBelowImages(int position)
		{
			int size = getData().size();
			int end = position + 5;
			for (int i = position; (i < size) && (i <= end); i++)
			{
				try {
					ReqItemImages(i);
				} catch(Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Walks from position down to position-5, never below 0. For example, position 3 gives
		 * rows 3, 2, 1, 0. Unlike ReqBelowImages, the first failure ends the loop.
		 */
		public void ReqAboveImages(int position)
		{
			int end =  position - 5;
			for (int i = position; (i >= 0) && (i >= end); i--)
			{
				try {
					ReqItemImages(i);
				} catch(Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
					break; 
				}
			}
		}
		
		public HashMap<String, String> getInCaseRepeatMap()
		{
			if ( null == InCaseRepeat ) {
				InCaseRepeat = new HashMap<String, String>();
			} 
			return InCaseRepeat;
		}
		
		public void ClearRepeatCache()
		{
			getInCaseRepeatMap().clear();
		}
		
		public void DeleteCacheRecord(String id)
		{
			if ( getInCaseRepeatMap().containsKey(id) ) {
				getInCaseRepeatMap().remove(id);
			}
		}
		
		/**
		 * Checks and records in one call. The first call with an id returns false and stores it,
		 * and every later call returns true, so calling it twice for one row makes the row look
		 * like a duplicate.
		 */
		public boolean IsRepeat(String id)
		{
			boolean _IsRepeat = false;
			if ( getInCaseRepeatMap().containsKey(id) ) {
				_IsRepeat = true;
			} else {
				getInCaseRepeatMap().put(id, "");
			}
			return _IsRepeat;
		}
		
		public void prepareForNewest()
		{
			// Removes rows from the end until a cached row or an empty list is reached, so only
			// the leading block of cached rows is kept. A row without a data type throws and is
			// removed as well.
			while( getData().size() > 0 ) {
				int len = getData().size();
				try {
					if ( !getData().get(len - 1).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE) ) {
						getData().remove(len - 1);
					} else {
						break;
					}
				} catch (Exception e) {	
					if ( lg.isDebug() ) {	e.printStackTrace(); }
					getData().remove(len - 1);
				}
			}
			
			// Every id in the next response is accepted again, including ids of the cached rows
			// kept above.
			ClearRepeatCache();
		}

		// //////////////////////////////////////////////////////////////////////////
		// 页面切换
		@Override
		public void onPause()
		{
			super.onPause();
			// Stops the visible-only UI updates in DispatchMessage.
			atTopPage = false;
		}

		@Override
		public void onResume()
		{
			super.onResume();
			atTopPage = true;

			// The adapter is notified only when the helper reports rows counted as deleted.
			if (DataHelper.getDeleteTwSum(getData(), 0) > 0)
			{
				listAdapter.notifyDataSetChanged();
			}
			try
			{
				// Images and avatars of the rows on screen are forced to reload when the page
				// comes back.
				UIHelper.forceUpdateTimelineImage(orgListview, 0);
				int len = orgListview.getChildCount();
				for ( int i = 0; i < len; i ++ ) {
					View child = orgListview.getChildAt(i);
					if ( child != null ) {
						if ( child instanceof TimelineContextViewFade ) {
							((TimelineContextViewFade)child).forceUpdateAvatar();
						} else if ( child instanceof TimelineContextViewHasImageFade ) {
							((TimelineContextViewHasImageFade)child).forceUpdateAvatar();
						}
					}
				}
			} catch (Exception e)
			{
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Calls recycle on each visible child that is a TimelineContextView or
		 * TimelineContextViewHasImage. Other row types are left untouched.
		 */
		public void recyle()
		{
			try {
				int len = orgListview.getChildCount();
				for ( int i = 0; i < len; i ++ ) {
					View child = orgListview.getChildAt(i);
					if ( child != null ) {
						if ( child instanceof TimelineContextView ) {
							((TimelineContextView)child).recycle();
						} else if ( child instanceof TimelineContextViewHasImage ) {
							((TimelineContextViewHasImage)child).recycle();
						}
					}
				}
			} catch (Exception e) {
				if (lg.isDebug()) { e.printStackTrace(); }
			}
		}
}
