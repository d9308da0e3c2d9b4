/*
 * Shows one user's profile page as a pull-to-refresh list, with the user detail as a header and
 * that user's posts as a paged feed below it. The user is the one whose id UserProfile.getId()
 * returns. Requests run on background threads and post their replies as Message codes to
 * message_queue. DispatchMessage turns those replies into changes to the shared getData() list and
 * to the rows now on screen. The paging state (lastId, NeedRequestMore) and the duplicate-id map
 * decide whether a reply replaces the feed or extends it. init must run first, since it creates
 * orgListview and listAdapter, which every other method uses.
 */
package com.jallemex.Muzzik.activity.homePageData;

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

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.UserDetailAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.UserInfoItem;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.PutTask;
import profile.UserProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;
import util.net.Downloader;
import util.ui.UIHelper;

public class Profile extends homePageSonPage{
	
	/**
	 * Holds the user detail in UDetail and reads the feed from the shared getData() list, so
	 * appending to that list and calling notifyDataSetChanged is enough to show new posts.
	 */
	UserDetailAdapter listAdapter;
	public BasePullDownRefreshListViewEx orgListview;
	
	public void init(Context context,Handler msgQ)
	{
		super.init(context, msgQ);
		Tag = "Profile";
			
		orgListview = new BasePullDownRefreshListViewEx(mContext);
		// 12292 is also the code ReqProfileData passes to addFooterRefresh, and case 12292 in
		// DispatchMessage removes that footer again.
		orgListview.setLoadMoreFinishCode(12292);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		orgListview.setBackgroundResource(R.drawable.xbg_white);
			
		// listview is the base-class field used by the play-state helpers in cases 8220, 8221,
		// 8222, 8227 and 8260.
		listview = orgListview;			
		try
		{
			listAdapter = new UserDetailAdapter(
					mContext,
					message_queue, 
					getData(),
					0);
				listAdapter.setTag(Tag);
				listAdapter.setAdapterName(Tag);
				initListView();
				orgListview.setAdapter(listAdapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// This call wires the listeners even when the adapter constructor above throws before the
		// call inside the try is reached.
		initListView();
	}
	
	public void DispatchMessage(Message msg)
	{
		JSONObject jsonObject;
		switch(msg.what)
		{
			// Only a successful reply is parsed; it fills the header and ends the pull-down
			// refresh.
			case 49:
			{
				if(util.net.HttpHelper.IsSuccessRequest(msg))
				{
					jsonObject = util.data.JSONHelper.AnalyticJSONMessage(msg);
					AckRequestUserDetail(jsonObject);
				}			
				break;
			}
			// A feed page from the network, not the cache, so it also moves the paging state and
			// may replace the list.
			case 65:
			{
				//更新数据
				if(util.net.HttpHelper.IsSuccessRequest(msg))
				{			
					jsonObject = util.data.JSONHelper.AnalyticJSONMessage(msg);				
					AckRequestUserMuzzik(jsonObject,false);
				}
				break;
			}
			case 8234:
			{
				//从服务器拉去点赞数据来修改按钮状态
				AsynServerMoveButtonState(msg,true);			
				break;
			}
			case 8235:
			{
				//从服务器拉去点赞数据来修改按钮状态
				AsynServerMoveButtonState(msg,false);			
				break;
			}
			case 8236:
			{
				AsynOperationMoveButtonState(msg);		
				break;
			}
			// After the rows are updated, the header avatar is loaded only if the list is no
			// longer flinging; the loop stops at the first UserInfoItem it finds.
			case 8237:
			{
				try
				{
					UIHelper.updateTimelineUI(orgListview,8265);
					if(!orgListview.isFling)
					{
						/*
						  * 停止滑动了,显示这一屏的头像
						  */
						int len = orgListview.getChildCount();
						for(int i = 0;i < len;i++)
						{
							View child = orgListview.getChildAt(i);
							if(child != null)
							{
								if(child instanceof UserInfoItem)
								{
									((UserInfoItem) child).updateAvatar();
									break;
								}
							}
						}
					}				
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			case 8292:
			{
				try
				{
					UIHelper.AssignmentDetailImageInListView(orgListview,msg);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			// msg.obj holds the message id as a String.
			case 12303:
			{
				try
				{
					String msgid = (String) msg.obj;
					UIHelper.AssignmentMessageInListView(orgListview,msgid);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			// msg.obj is a Bundle carrying the image URL and the image key.
			case 12300:
			{
				DownloadUserProfileImage(msg);
				break;
			}
			case 12301:
			{
				DownloadUserProfileBlurImage(msg);
				break;
			}
			// Posted by both download callbacks once the image file has been copied into the
			// profile image directory.
			case 8254:
			{
				updateBackground();
				break;
			}
			case 8211:
			{
				UpdateCommentSum(msg);
				break;
			}
			// The load-more finish code set in init; it takes the loading footer off the list.
			case 12292:
			{
				listAdapter.cancelFooterRefresh();
				break;
			}
			case 8222:
			case 8227:
			case 8260:
			{
				 UIHelper.setPlayState_Stop(listview);
				 break;
			}			
			case 8221:
			{
				UIHelper.setPlayState_Play(listview);		
				break;
			}
			
			case 8220:
			{
				  UIHelper.setPlayState_Loading(listview);
				break;
			}
			// Sent after a delay by ReqProfileData when it requests a first page; it closes the
			// pull-down spinner.
			case 12298:
			{
				orgListview.onRefreshComplete();
				try
				{
					UIHelper.updateTimelineUI(orgListview, 8265);
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
				break;
			}
			// Any code not handled here goes to the base class.
			default:
				super.DispatchMessage(msg);
		}
	}
	
	 /**
	  * Only the first UserInfoItem among the visible children is updated, because the loop breaks
	  * after it.
	  */
	 private void updateBackground()
	{
		try
		{
			int len = orgListview.getChildCount();
			for(int i = 0;i < len;i++)
			{
				View child = orgListview.getChildAt(i);
				if(child != null)
				{
					if(child instanceof UserInfoItem)
					{
						((UserInfoItem) child).updataBackgrounds();
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as DownloadUserProfileImage, but the KEY_GAOSI suffix on both the temp name and
	 * the final name keeps the blurred image apart from the plain one.
	 */
	private void DownloadUserProfileBlurImage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String url = bundle.getString(cfg_key.KEY_URL);
			String imagekey = bundle.getString(cfg_key.KEY_IMAGE);
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[downloadfile]", "url = " + url);

			Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey + cfg_key.KEY_GAOSI,
					new Downloader.DownloaderCallback()
					{
						@Override
						public void onSuccess(String filePath)
						{
							if (lg.isDebug())
								lg.e(lg.fromHere(), "[downloadfile success]",
										"filePath = " + filePath);
							try
							{
								// The target name is read from UDetail when the download finishes,
								// not when it starts, so a header replaced in the meantime decides
								// the name.
								String newDir = UserProfile.getProfileImageDir() + (String)listAdapter.UDetail.get(cfg_key.KEY_PROFILE_IMAGE) + cfg_key.KEY_GAOSI;
								if (lg.isDebug())
									lg.e(lg.fromHere(), "[downloadfile success]",
											"newDir = " + newDir);
								DataHelper.copyFile(filePath, newDir);
								message_queue.sendEmptyMessage(8254);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						@Override
						public void onProgress(String filePath, int percent)
						{
						
						}
						// A failed download is ignored, so the current background stays as it is.
						@Override
						public void onFail(String filePath)
						{
						
						}
					});
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	private void DownloadUserProfileImage(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			String url = bundle.getString(cfg_key.KEY_URL);
			String imagekey = bundle.getString(cfg_key.KEY_IMAGE);
			if (lg.isDebug())
				lg.i(lg.fromHere(), "[downloadfile]", "url = " + url);

			Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey,
					new Downloader.DownloaderCallback()
					{
						@Override
						public void onSuccess(String filePath)
						{
							if (lg.isDebug())
								lg.e(lg.fromHere(), "[downloadfile success]",
										"filePath = " + filePath);
							try
							{
								String newDir = UserProfile.getProfileImageDir() + (String)listAdapter.UDetail.get(cfg_key.KEY_PROFILE_IMAGE);
								if (lg.isDebug())
									lg.e(lg.fromHere(), "[downloadfile success]",
											"newDir = " + newDir);
								DataHelper.copyFile(filePath, newDir);
								message_queue.sendEmptyMessage(8254);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						@Override
						public void onProgress(String filePath, int percent)
						{
						
						}
						@Override
						public void onFail(String filePath)
						{
						
						}
					});
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Finds the message id in the stored PutTask parameters for this task id, then adds one to the
	 * comment count of every visible row showing that message; the adapter data is not changed
	 * here.
	 */
	private void UpdateCommentSum(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);		
			String msgid = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
			int len = orgListview.getChildCount();
			for (int i = 0; i < len; i++)
			{
				View child = orgListview.getChildAt(i);
				if (child != null)
				{
					if (child instanceof TimelineContextView)
					{
						if (msgid.equals(((TimelineContextView) child).mark_msgid))
							((TimelineContextView) child).CommentSumAddOne();
					}
					else if (child instanceof TimelineContextViewHasImage)
					{
						if (msgid.equals(((TimelineContextViewHasImage) child).mark_msgid))
							((TimelineContextViewHasImage) child).CommentSumAddOne();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * Marks the first data entry with this id as reposted and raises its count, for example from 4
	 * to 5, then raises the count shown by the first visible row with that id.
	 */
	public void ReMuzzik(String msgid)
	{
		try
		{
			int len = getData().size();
			for (int i = 0; i < len; i++) 
			{
				String mid = (String) getData(i).get(cfg_key.KEY_MSGID);
				if (mid.equals(msgid))
				{
					getData(i).put(cfg_key.KEY_IS_REPOST, true);
					// The count is unboxed from Object; if it is missing or not an Integer, the
					// exception skips the rest, including the row update.
					int oldData = (int)getData(i).get(cfg_key.KEY_RE_MUZZIK_SUM);
					getData(i).put(cfg_key.KEY_RE_MUZZIK_SUM, ++oldData);
					break;
				}
			}
			
			// The row loop returns at the first match, so at most one visible row is changed.
			len = orgListview.getChildCount();
			for(int i = 0;i < len;i++)
			{
				View child = orgListview.getChildAt(i);
				if(child instanceof TimelineContextView)
				{
					if(((TimelineContextView) child).mark_msgid.equals(msgid))
					{
						((TimelineContextView) child).ReMuzzikSumAddOne();
						return;
					}
				}
				else if(child instanceof TimelineContextViewHasImage)
				{
					if(((TimelineContextViewHasImage) child).mark_msgid.equals(msgid))
					{
						((TimelineContextViewHasImage) child).ReMuzzikSumAddOne();
						return;
					}
				} 
			}
			
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * isLike is true for code 8234 and false for 8235; every visible row with the matching id is
	 * set.
	 */
	public void AsynServerMoveButtonState(Message msg,boolean isLike)
	{
			try
			{
				Bundle bundle = (Bundle) msg.obj;
				String msgid = bundle.getString(cfg_key.KEY_MSGID);
				int len = orgListview.getChildCount();
				for(int i = 0;i < len;i++)
				{
					View child = orgListview.getChildAt(i);
					if(child != null)
					{
						if(child instanceof TimelineContextView)
						{
							if(msgid.equals(((TimelineContextView) child).mark_msgid))
							{
								((TimelineContextView) child).isLike(isLike);
							}
						}
						else if(child instanceof TimelineContextViewHasImage)
						{
							if(msgid.equals(((TimelineContextViewHasImage) child).mark_msgid))
							{
								((TimelineContextViewHasImage) child).isLike(isLike);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
	}
	
	/**
	 * With no try block, exceptions reach the caller. A null or empty id does nothing, and
	 * matching rows reread their like state from their own MuzzikOption.
	 */
	public void AsynOperationMoveButtonState(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		String msgid = bundle.getString(cfg_key.KEY_MSGID);
		if(!DataHelper.IsEmpty(msgid))
		{
			int len = orgListview.getChildCount();
			for(int i = 0;i < len;i++)
			{
				View child = orgListview.getChildAt(i);
				if(child != null)
				{
					if(child instanceof TimelineContextView)
					{
						if(((TimelineContextView) child).mark_msgid.equals(msgid))
						{
							((TimelineContextView) child).MuzzikOption.updateLikeState();
						}
					}
					else if(child instanceof TimelineContextViewHasImage)
					{
						if(((TimelineContextViewHasImage) child).mark_msgid.equals(msgid))
						{
							((TimelineContextViewHasImage) child).MuzzikOption.updateLikeState();
						}
					}
				}
			}
		}
	}
	
	public void initListView()
	{	
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				RequestNewProfileData();
			}
			
			@Override
			public void onLoadMore()
			{
				// NeedRequestMore turns false after a page with no tail, so scrolling to the end
				// stops asking until a pull-down refresh resets it.
				if(NeedRequestMore)
				{
					listAdapter.addFooterRefresh(lg.fromHere(),12292);
					ReqProfileData();
				}
			}
		});
		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long id)
			{
	
				try
				{
					if(message_queue != null)
					{
						/* 
						 * 点击某一条timeline,弹出该条message的内容
						 */
						if(view instanceof TimelineContextView || view instanceof TimelineContextViewHasImage)
						{				
							// The offset of 3 assumes three list positions come before the first
							// feed row, so position 5 maps to data index 3. Page switch 23
							// receives the message id.
							String msgid = (String) getData(positon - 3).get(cfg_key.KEY_MSGID);				
							HashMap<String,Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_MSGID,msgid);						
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,23,params));
						}
					}						
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Local to this listener; it records whether the scroll that just ended was a fling.
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					{
						listAdapter.CancelFling();
						// After a fling, the row content and the avatar that were held back during
						// it are loaded. After a plain scroll, only the play buttons are
						// refreshed.
						if(isFling)
						{
							try
							{
								UIHelper.updateTimelineUI(orgListview,8265);
								int len = orgListview.getChildCount();
								for(int i = 0;i < len;i++)
								{
									View child = orgListview.getChildAt(i);
									if(child != null)
									{
										if(child instanceof UserInfoItem)
										{
											((UserInfoItem) child).updateAvatar();
											break;
										}
									}
								}
							}
							catch(Exception e)
							{
								if(lg.isDebug())
									e.printStackTrace();
							}					
						}
						else
						{
							UIHelper.updateTimelinePlayButton(orgListview);
							
						}
						isFling = false;
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					{
						 isFling = true;
						/*
						  * 滑动模式,车头不显示头像
						  */
						 listAdapter.Fling();
						break;
					}			
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		orgListview.setOnTouchListener(new View.OnTouchListener()
		{
			// -1 means no finger is down; it is the only state in which ACTION_DOWN sends 8311.
			int lastPos = -1;
			public boolean onTouch(View v, android.view.MotionEvent event)
			{
				int currentPos = (int)event.getY();
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						if(-1 == lastPos)
						{
							message_queue.sendEmptyMessage(8311);
						}
						lastPos = currentPos;
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						lastPos = -1;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// Compares each move with the previous event: from y 500 to 485 the finger
						// went up 15 pixels, which is more than 10, so showBar runs. A move down
						// by more than 10 runs hideBar.
						if(-1 != lastPos && (lastPos - currentPos) > 10)
						{
							showBar();
						}
						else if(-1 != lastPos && (currentPos - lastPos) > 10)
						{
							hideBar();
						}
						lastPos = currentPos;
						break;
					}			
				}	
				// Returning false leaves the touch to the list, so scrolling and clicks still
				// work.
				return false;
			}
		});
	}
	
	/**
	 * Asks the activity to slide the bar in (8305) or out (8306); it answers with synShowBar or
	 * synHideBar, which keep bar_is_hide, so a bar already in place is not asked for again.
	 */
	public void showBar()
	{
		if (bar_is_hide)
		{
			message_queue.sendEmptyMessage(8305);
		}
	}

	public void hideBar()
	{
		if (!bar_is_hide)
		{
			message_queue.sendEmptyMessage(8306);
		}
	}
	
	/**
	 * Shows the cached user detail first, then the cached feed, both keyed by user id. The feed is
	 * passed with isCache true, so the list is not cleared and the paging state is left alone.
	 */
	public void ReadCache()
	{
		/*
		* 优先从缓存读取用户资料信息
		*/
		String jsonString = util.data.ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail,mContext, UserProfile.getId());
		
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{
				UserDetailAckData data = new UserDetailAckData();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (data.GetDataFromCache(jsonObject) != null)
				{
					listAdapter.setUserinfo(lg.fromHere(), data.GetMetaData());
					listAdapter.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		jsonString = util.data.ConfigHelper.ReadConfig(cfg_cache.cacheUserMList, mContext, UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			//有缓存，显示
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				AckRequestUserMuzzik(jsonObject, true);
			}
			catch (Exception e)
			{
				if (lg.isDebug())
					e.printStackTrace();
			}
		}
	}
	/*************************************************************
	 * 请求返回处理函数
	 ************************************************************/ 
	public String lastId = null;
	/**
	 * Paired with lastId: lastId is the cursor for the next page, and this flag says whether a
	 * next page exists.
	 */
	boolean NeedRequestMore = true;
	
	public void AckRequestUserMuzzik(JSONObject jsonObject,boolean isCache)
	{
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);		
			if(!isCache)
			{
				// An empty lastId marks a first page: the duplicate map and the data list are
				// cleared together, so ids seen before can be added again.
				if (DataHelper.IsEmpty(lastId))
				{
					ClearRepeatCache();
					getData().clear();
				}
				String tail = jsonObject.optString(cfg_key.KEY_TAIL);
				// When there is no tail, paging ends but lastId keeps its previous value.
				if (DataHelper.IsEmpty(tail))
					NeedRequestMore = false;
				else
					lastId = tail;
			}
			JSONObject item;
			int arrlen = jsonArray.length();
			for(int i = 0;i < arrlen;i++)
			{
				try
				{
					item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) 
					{
						// IsRepeat records the id as a side effect, so each message id is appended
						// only once across cache, refreshes and pages until the map is cleared.
						if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
					}			
				}
				catch(Exception e)
				{
					if(lg.isDebug())
						e.printStackTrace();
					continue;
				}			
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		// Runs even when parsing failed, so the list always redraws from the current data.
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the parsed object even when GetData returned null, and always ends the pull-down
	 * refresh.
	 */
	public UserDetailAckData AckRequestUserDetail(JSONObject jsonObject)
	{
		UserDetailAckData Data = new UserDetailAckData();			
		if(Data.GetData(jsonObject) != null)
		{			
			listAdapter.setUserinfo(lg.fromHere(),Data.GetMetaData());
			listAdapter.notifyDataSetChanged();
			if(lg.isDebug())
				lg.i(lg.fromHere(),Tag,Data.GetMetaData().toString());
		}
		listAdapter.notifyDataSetChanged();
		orgListview.onRefreshComplete();
		return Data;
	}
	
	/*************************************************************
	 * 以下函数为请求用户相关数据（用户详情、用户feed)
	 ************************************************************/
	public void RequestUserDetail()
	{	
		// Runs the request off the UI thread. Only a successful reply is posted to message_queue;
		// a failed one is dropped without notice.
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,UserProfile.getId()));
				Message msg = util.net.HttpHelper.Get(cfgUrl.udetail(UserProfile.getId()), 
										48, 
										nameValuePairs);       
				
				if(util.net.HttpHelper.IsSuccessRequest(msg))
				{
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * The footer is added on the calling thread before the request starts.
	 */
	public void ReqProfileData()
	{
			listAdapter.addFooterRefresh(lg.fromHere(),12292);
			new Thread()
			{
				public void run()
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_UID,UserProfile.getId()));
					// A known lastId is sent as the from parameter, so the server continues after
					// the last page received.
					if (!DataHelper.IsEmpty(lastId))
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
					
					// For a first page, a delayed 12298 is scheduled so the refresh spinner closes
					// even if the reply is slow.
					if(DataHelper.IsEmpty(lastId))
						util.NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 12298);
						
					Message msg = util.net.HttpHelper.Get(cfgUrl.umlist(UserProfile.getId()), 
							64, 
											nameValuePairs);
                    // Unlike RequestUserDetail, the reply is posted whether or not the request
                    // succeeded.
                    message_queue.sendMessage(msg);
                }
            }.start();
    }
	
	/**
	 * Paging is reset before the requests start, because the worker thread reads lastId; the next
	 * feed reply then replaces the list.
	 */
	public void RequestNewProfileData()
	{
		NeedRequestMore = true;
		lastId = null;
		RequestUserDetail();
		ReqProfileData();
	}

	
	/**
	 * Created on first use, so every caller gets the same map.
	 */
	public HashMap<String,String> getInCaseRepeatMap()
	{
		if(InCaseRepeat == null)
		{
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
		if(getInCaseRepeatMap().containsKey(id))
		{
			getInCaseRepeatMap().remove(id);
		}
	}
	
	/**
	 * Returns false and records the id on first sight, and true afterwards: IsRepeat("a") gives
	 * false, then true on the next call.
	 */
	public boolean IsRepeat(String id)
	{
		boolean _IsRepeat = false;				
		if(getInCaseRepeatMap().containsKey(id))
		{
			_IsRepeat = true;	
		}
		else
		{
			getInCaseRepeatMap().put(id,"");
		}
		return _IsRepeat;
	}
	
	/**
	 * Falls back to 0 when the key is missing or its value is not an Integer.
	 */
	private int getNumberInInfo(String key) 
	{
		int ret = 0;
		try 
		{
			ret = (int) listAdapter.UDetail.get(key);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	private void setNumberAddOne(String key)
	{
		try 
		{
			int ret_ = (int) listAdapter.UDetail.get(key);
			ret_ += 1;
			// Clamps the result at zero: a stored -5 becomes -4 and is then set to 0.
			if (ret_ < 0) 
			{
				ret_ = 0;
			}
			listAdapter.UDetail.put(key, ret_);
			listAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setNumberSubOne(String key)
	{
		try 
		{
			int ret_ = (int) listAdapter.UDetail.get(key);
			ret_ -= 1;
			// Stops at zero: a stored 0 becomes -1 and is set back to 0.
			if (ret_ < 0)
			{
				ret_ = 0;
			}
			listAdapter.UDetail.put(key, ret_);
			listAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private int getPushSum() 
	{
		return getNumberInInfo(cfg_key.KEY_MUZZIKTOTAL);
	}
	
	/**
	 * Draws the visible row for this id into a new bitmap. If several rows match, the last one
	 * wins; if none is on screen, the result is null.
	 */
	public Bitmap getMuzzikShort(String msgid) 
	{
		Bitmap ret = null;
		try 
		{
			int childCount = orgListview.getChildCount();
			for (int i = 0; i < childCount; i++) 
			{
				try
				{		
					View child = orgListview.getChildAt(i);
					if (child instanceof TimelineContextView) 
					{
						if (((TimelineContextView) child).mark_msgid.equals(msgid)) 
						{
							ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
									Bitmap.Config.ARGB_8888);
							child.draw(new Canvas(ret));
						}
					} 
					else if (child instanceof TimelineContextViewHasImage) 
					{
						if (((TimelineContextViewHasImage) child).mark_msgid.equals(msgid)) 
						{
							ret = Bitmap.createBitmap(child.getWidth(), child.getHeight(),
									Bitmap.Config.ARGB_8888);
							child.draw(new Canvas(ret));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Only the first data entry whose key value equals val is changed, by adding updateCount to
	 * its int field under updateKey.
	 */
	public void updateDataBase(String key,String val,String updateKey,int updateCount)
	{
		try
		{
			int len = getData().size();
			for (int i = 0; i < len; i++)
			{
				if (val.equals(getData(i).get(key))) 
				{
					int cnt = (int) (getData(i).get(updateKey));
					cnt += updateCount;
					getData(i).put(updateKey, cnt);
					break;
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	public void like(String msgid)
	{
		// Changes only the data list; rows on screen show the new count after they are bound
		// again.
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_MOVEDSUM, 1);
	}
	
	public void unlike(String msgid)
	{
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_MOVEDSUM, -1);
	}
	
	public void share(String msgid)
	{
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_SHARE_SUM, 1);
	}
	
	public void reMuzzik(String msgid)
	{
		updateDataBase(cfg_key.KEY_MSGID, msgid, cfg_key.KEY_RE_MUZZIK_SUM, 1);
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// The list is redrawn only when DataHelper.getDeleteTwSum reports a positive count for the
		// current data.
		if (DataHelper.getDeleteTwSum(getData(), 0) > 0)
			listAdapter.notifyDataSetChanged();
	}

}
