/*
 * Builds the TV detail page for one post, identified by msgid: a list driven by TvTwDetailAdapter
 * that holds the post's info (Twinfo) and its replies, plus like, comment, share and delete
 * buttons. init reads the arguments and then calls InitMessageQueue, InitView, InitData and
 * RegisterBrocast in that order, because each step uses what the one before it creates. Post data
 * comes first from TwDetailPool or the local cache read through ConfigHelper, then from HTTP
 * requests made on worker threads. Those requests post their result Messages back to
 * message_queue, where DispatchMessage routes them by msg.what to the Ack and DealWith handlers.
 * Reply rows live in getData(), a list shared with the adapter, and msgid, louzhu, lastId and
 * NeedRequestMore are the state that the requests and handlers share.
 */
package com.jallemex.Muzzik.tv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.tv.adapter.TvTwDetailAdapter;
import com.jallemex.Muzzik.tv.view.TvCommentItem;
import com.jallemex.Muzzik.tv.view.TvCommentItemHasMusic;
import com.jallemex.Muzzik.tv.view.TvDetailItem;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.IconButton;

import config.cfgUrl;
import config.cfg_Error;
import config.cfg_Operate;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.LikePool;
import model.PutTask;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.TwHelper;

public class TvTwDetail extends baseTvPage{
	
	/**
	 * Root view inflated by InitView and returned by getView; onDestory sets it back to null.
	 */
	View orginView;
	ListView orgListview;
	
	IconButton like;
	IconButton comment;
	IconButton share;
	IconButton more;
	
	/**
	 * User id of the post's author, compared with UserProfile.getId() to decide whether the delete
	 * button is visible. It starts empty and is filled by init, ReadCache or AckRequestTwDetail,
	 * whichever finds it first.
	 */
	String louzhu = "";
	/**
	 * Created in InitView. InitData's worker thread uses it, so InitView must run before InitData.
	 */
	TvTwDetailAdapter listAdapter=null;
	
	/**
	 * Tail cursor taken from the last server comment list. RequestMoreReply sends it as KEY_FROM,
	 * and replayed cache lists leave it unchanged.
	 */
	String lastId = null;
	String from;
	String msgid;
	/**
	 * Gate checked by ChecWhetherNeedLoadMore. It is cleared when a comment list arrives empty and
	 * set again when DealWithRequestNewestReplyList finds rows in getData().
	 */
	boolean NeedRequestMore = true;
	
	AbsListView.OnScrollListener scrollListenr;
	AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Message code handled by DataTypeChange. AckCommentSuccess posts it once an upload aimed at
	 * this post has finished.
	 */
	public final int DATA_TYPE_CHANGE = 9235;
	
	public TvTwDetail()
	{
	
	}
	
	public View getView()
	{
		return orginView;
	}
	
	public ListView getListView()
	{
		return orgListview;
	}
	
	/**
	 * args may be null. In that case msgid and from stay null and louzhu is taken only from
	 * TwDetailPool.
	 */
	public void init(Context context,Handler msgQ,HashMap<String, Object> args)
	{
		super.init(context, msgQ);
		// Tag names this page in logs and analytics. It is derived from the file path that
		// lg._FILE_() returns.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(context, Tag);

		if(args!=null&&args.containsKey(cfg_key.KEY_MSGID))
		{
			msgid = (String)args.get(cfg_key.KEY_MSGID);
		}
		
		if(args!=null&&args.containsKey(cfg_key.KEY_FROM))
		{
			from = (String)args.get(cfg_key.KEY_FROM); 
		}
		
		// The author id comes from the pooled detail if there is one, else from the page's
		// arguments. Otherwise ReadCache or the detail response fills it later.
		if(TwDetailPool.isContain(msgid))
		{
			louzhu = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_UID);
		}
		else if(args!=null&&args.containsKey(cfg_key.KEY_UID))
		{
			louzhu = (String)args.get(cfg_key.KEY_UID);
		}
		
		title = "详情";
		// Order matters here. The Handler must exist before InitView hands message_queue to the
		// adapter, and InitData's thread calls listAdapter, which InitView creates.
		InitMessageQueue();
		InitView();
		InitData();
		RegisterBrocast();	
		// Called directly so that the page counts as on top (isAtTopPage) and its visible rows
		// reload their avatars once they are laid out.
		this.onResume();
	}
	
	public String GetMuzzikId()
	{
		return msgid;
	}
	
	public String GetFrom()
	{
		return from;
	}
	
	/**
	 * Extends the base class's broadcast list with this page's codes. Of these, 8215 and 8211 are
	 * routed by DispatchMessage to AckCommentWithFile and AckCommentSuccess.
	 */
	@Override
	public void RegisterBrocast()
	{
		super.RegisterBrocast();
		
		addDetailImageBrocast();
		addPlayerBrocast();
		addFollowBrocast();
		addHotRateUpdateBrocast();
		
		brocats_codes.add(8215);
		brocats_codes.add(8211);
		brocats_codes.add(12319);
		
		// Broadcasts relayed by the base class arrive through this listener. Full messages are
		// dispatched at once on the caller's thread, while bare codes are posted to message_queue
		// and dropped once onDestory has nulled it.
		message_listener = new TvMessageListener(){
			
			@Override
			public void PostBrocastMessage(Message msg)
			{
				TvTwDetail.this.DispatchMessage(msg);
			}

			@Override
			public void PostEmptyMessage(int Code) {
				if(TvTwDetail.this.message_queue != null)
				{
					TvTwDetail.this.message_queue.sendEmptyMessage(Code);
				}
			}
		};
	}
	
	/**
	 * Fills the post's info off the UI thread. When TwDetailPool already holds msgid, the pooled
	 * map goes straight into the adapter and the cached detail is not parsed. In every case
	 * ReadCache then schedules the network refresh and replays the cached replies.
	 */
	public void InitData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				boolean needReadCache = true;
	
				if(TwDetailPool.isContain(msgid))
				{
					try
					{						
						// setTwinfo runs on this worker thread. The list is only told to redraw
						// from message_queue one second later, in the same runnable where
						// UpdateLikeButton syncs the like icon with the pool.
						listAdapter.setTwinfo(lg.fromHere(), TwDetailPool.getTwDetailInfo(msgid));
						listAdapter.setAdapterName(Tag);
						
						if(message_queue!=null)
						{
							message_queue.postDelayed(new Runnable()
							{
								@Override
								public void run() {
									UpdateLikeButton();
									listAdapter.notifyDataSetChanged();
								}
							},1000);
							
						}
						// Reached only if the pooled map was applied without an exception. If an
						// exception was thrown, needReadCache stays true and the cached detail is
						// used as a fallback.
						needReadCache = false;
					}
					catch(Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				ReadCache(needReadCache);
			}			
		}.start();
	}
	
	/**
	 * needReadCache controls only whether the cached post detail is parsed. The detail request and
	 * the cached reply replay are scheduled either way, each delayed one second on message_queue.
	 * A newest-reply request is added only when the cached detail parsed.
	 */
	private void ReadCache(boolean needReadCache)
	{
		String jsonString;
		boolean TwInfo_load_success = false;
		if(needReadCache)
		{
			
			jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid);
			
			if(!DataHelper.IsEmpty(jsonString))
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "ReadCache " + msgid, jsonString);
				}
				
				if(!DataHelper.IsEmpty(jsonString))
				{
					// A cached value equal to cfg_Error.msg_deleted marks the post as deleted. A
					// toast is sent through BackgroundService, the parent queue gets 12342 (the
					// code this page maps to onDestory), and the method returns before any request
					// is scheduled.
					if(jsonString.equals(cfg_Error.msg_deleted))
					{
						ToastHelper.SendToastMessage(BackgroundService.message_queue, (UserProfile.isChinese()?"来晚一步，已删除":"ERROR"));
						if(father_message_queue!=null)
						{
							father_message_queue.sendEmptyMessage(12342);
						}
						return;
					}
				}
				
				TwDetailAckData Data;
				try
				{
					Data = new TwDetailAckData();
					JSONObject jsonObject = new JSONObject(jsonString);
					// GetDataFromCaChe returns null when the cached JSON can't be read as a
					// detail. The author id and adapter are then left as they are, and
					// TwInfo_load_success stays false.
					if(Data.GetDataFromCaChe(jsonObject)!=null)
					{
						louzhu = Data.GetValuefromKey(cfg_key.KEY_UID);
						listAdapter.setTwinfo(lg.fromHere(), Data.GetMetaData());
						listAdapter.setAdapterName(Tag);
						
						if(message_queue!=null)
						{
							message_queue.postDelayed(new Runnable()
							{
								@Override
								public void run() {
									listAdapter.notifyDataSetChanged();
								}
							},1000);
							
						}
						
						TwInfo_load_success = true;
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The detail request waits one second and then runs Get on its own thread, because Get
		// returns the response Message directly. That Message is posted to message_queue only if
		// the queue still exists.
		if(message_queue!=null)
		{
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					new Thread()
					{
						@Override
						public void run()
						{
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, msgid));	
							Message msg = Get(cfgUrl.mdetail(msgid), 64,nameValuePairs);		
							if(message_queue!=null)
							{
								message_queue.sendMessage(msg);
							}
						}
					}.start();
				}
			},1000);			
		}
		
		// The cached reply list is replayed as though it were a response. It is tagged
		// KEY_DATATYPE_CACHE, wrapped in a Bundle with state code 200 under request_response, and
		// sent as code 129, which DispatchMessage routes to DealWithRequestNewestReplyList. The
		// tag stops that method from moving lastId or writing the cache again.
		jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikComment, mContext, msgid);
		if(!DataHelper.IsEmpty(jsonString))
		{
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				try {
					jsonObject.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_CACHE);
					Bundle bundle = new Bundle();
					bundle.putInt(cfg_key.KEY_STATECODE, 200);
					bundle.putString("request_response", jsonObject.toString());
					message_queue.sendMessageDelayed(DataHelper.bundlePackageToMessage(message_queue.obtainMessage(),129, bundle), 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
			}
		}
		
		// Only a cached detail triggers the newest-reply request here. After a pool hit or a cache
		// miss, AckRequestTwDetail makes that request once the detail response arrives.
		if(TwInfo_load_success)
		{
			if(message_queue!=null)
			{
				message_queue.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						RequestNewestReply();
					}
				},1000);				
			}
		}
	}
	
	/**
	 * Handles a successful detail response. It puts the parsed detail into the adapter and the
	 * detail cache, fills louzhu if it was still empty, sends the share, comment-sum, remuzzik and
	 * move broadcasts, refreshes the visible detail row, caches the music, and finally requests
	 * the newest replies.
	 */
	public void AckRequestTwDetail(JSONObject jsonObject)
	{
		try {
			TwDetailAckData Data = new TwDetailAckData();
			if(Data.GetData(jsonObject)!=null)
			{
				listAdapter.setTwinfo(lg.fromHere(), Data.GetMetaData());
				listAdapter.notifyDataSetChanged();
				if(DataHelper.IsEmpty(louzhu))
				{
					louzhu = Data.GetValuefromKey(cfg_key.KEY_UID);
				}
				// The author may be known only now, so the delete button InitView hid is shown
				// again to the logged-in author.
				if(!DataHelper.IsEmpty(UserProfile.getId())&&UserProfile.getId().equals(louzhu))
				{
					more.setVisibility(View.VISIBLE);
				}
				// Written only when GetData parsed the response, so the next ReadCache for this
				// msgid starts from this detail.
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, mContext, msgid, jsonObject.toString());
			}
			
			BrocastHelper.SendShareStateUpdateBrocast(mContext, new Bundle());
			BrocastHelper.SendCommentSumUpdateBrocast(mContext);
			BrocastHelper.SendReMuzzikStateUpdateBrocast(mContext, new Bundle());
			BrocastHelper.SendMoveStateUpdateBrocast(mContext, new Bundle());
			
			// Only the first DetailItem or DetailSelf among the visible children is refreshed,
			// because the loop breaks at it.
			View child;
			int len = orgListview.getChildCount();
		
			for(int i=0;i<len;i++)
			{
				child = orgListview.getChildAt(i);
				if(child!=null)
				{
					if(child instanceof DetailItem)
					{
						((DetailItem)child).updateReMuzzikState();
						((DetailItem)child).updateCommentState();
						((DetailItem)child).updateShareState();
						((DetailItem)child).updateLikeState();
						break;
					}
					else if(child instanceof DetailSelf)
					{
						((DetailSelf)child).updateReMuzzikState();
						((DetailSelf)child).updateCommentState();
						((DetailSelf)child).updateShareState();
						((DetailSelf)child).updateLikeState();
						break;
					}
				}
			}
			
			// Code 8237 reaches updateAvatars half a second later, after the list has been told to
			// redraw.
			message_queue.sendEmptyMessageDelayed(8237,500);
			
			// When the response has a music object with a non-empty KEY_KEY, that object also gets
			// KEY_MUSICHASH, KEY_MUSICNAME and KEY_MUSICARTIST copied from its key, name and
			// artist. It is then handed to CacheHelper.addMusicCache under that hash.
			JSONObject item = jsonObject.optJSONObject(cfg_key.KEY_MUSIC);
			if(item!=null)
			{
				String hashCode = item.optString(cfg_key.KEY_KEY);
				if(!DataHelper.IsEmpty(hashCode))
				{
					item.put(cfg_key.KEY_MUSICHASH, hashCode);
					item.put(cfg_key.KEY_MUSICNAME, item.optString(cfg_key.KEY_NAME));
					item.put(cfg_key.KEY_MUSICARTIST, item.optString(cfg_key.KEY_ARTIST));
					CacheHelper.addMusicCache(mContext,hashCode, item.toString());
				}
			}
			UpdateLikeButton();
			listAdapter.notifyDataSetChanged();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Outside the try block, so the newest replies are requested even if handling the detail
		// threw an exception.
		RequestNewestReply();
	}
	
	/**
	 * Merges a newest-reply list into getData(). The list comes either from the server or from the
	 * cache replay that ReadCache sends as code 129.
	 */
	public void DealWithRequestNewestReplyList(JSONObject jsonObject)
	{
		try {
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), ""+jsonObject.toString());
			}
			
			// Cache replays carry KEY_DATATYPE_CACHE. For them lastId keeps the value the server
			// last set, and the list is not written back to the cache.
			boolean isCache = false;
			if(jsonObject.has(cfg_key.KEY_DATATYPE))
			{
				if(cfg_key.KEY_DATATYPE_CACHE.equals(jsonObject.get(cfg_key.KEY_DATATYPE)))
				{
					isCache = true;
				}
			}
			
			if(!isCache)
			{
				lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			}
			
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			
			// Items are walked from last to first, and each new one is inserted at index 0, so the
			// server order is kept above the older rows. Example: items [a, b, c] insert c, then
			// b, then a, which leaves a, b, c at the top.
			for(int i=len-1;i>=0;i--)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data =new TwListAckData();
					
					// The two branches differ only in the parser: GetDataFromCache for replayed
					// cache and GetData for server JSON. Items for which IsRepeat returns true are
					// skipped in both.
					if(isCache)
					{
						if(Data.GetDataFromCache(item)!=null)
						{
							if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							{
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),0,Data.GetMetaData());
								listAdapter.notifyDataSetChanged();
								
								TwDetailAckData item_ =new TwDetailAckData();
	
								if(item_.GetData(item)!=null)
								{
									// Each new reply is also put into TwDetailPool. The item click
									// listener opens a reply only if it is pooled, and
									// isCommentOfHost walks its reply chain through the pool.
									TwDetailPool.addTwDetailInfo(item_.GetMetaData());
								}
							}
						}
					}
					else 
					{
						if(Data.GetData(item)!=null)
						{
							if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							{
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),0,Data.GetMetaData());
								listAdapter.notifyDataSetChanged();
								
								TwDetailAckData item_ =new TwDetailAckData();

								if(item_.GetData(item)!=null)
								{
									TwDetailPool.addTwDetailInfo(item_.GetMetaData());
								}
							}
						}
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if(getData().size()>0)
			{
				NeedRequestMore = true;
			}
			
			if(!isCache)
			{
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikComment, mContext, msgid, jsonObject.toString());
			}
			
			// Checked after the size test above, so an empty response clears NeedRequestMore and
			// removes the footer even when rows are already listed.
			if(len == 0)
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			
			// The post's pooled comment count is raised to the number of listed rows when it lags
			// behind, and never lowered. Example: KEY_CMTSUM 3 with 5 rows becomes 5, while with 2
			// rows it stays 3.
			int cmtSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
			if(getData().size()>cmtSum)
			{
				TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, getData().size());
			}
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a footer refresh tagged 8207, then fetches the first 20 comments on a worker thread.
	 * NoticeRequestFinishHelper gets a delayed notice under 8207 before Get and a finish notice
	 * after it.
	 */
	public void RequestNewestReply()
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), "RequestNewestReply", "");
		}
		
		listAdapter.addFooterRefresh(lg.fromHere(), 8207);
		
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "20"));
			    NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
			    
			    // Only KEY_LIMIT is sent here, with no KEY_FROM, which sets this request apart
			    // from RequestMoreReply.
			    Message msg = Get(cfgUrl.comments(msgid), 128,nameValuePairs);
				
				if(message_queue!=null)
				{
					message_queue.sendMessage(msg);
				}
				
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * Inflates tv_twdetail, looks up the four IconButtons, sets their icons and click handlers,
	 * builds the adapter over getData(), and attaches the scroll and item-click listeners. Any
	 * exception is caught and printed only when lg.isDebug().
	 */
	public void InitView()
	{
		try {
			orginView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tv_twdetail, null);
			orgListview = (ListView) orginView.findViewById(R.id.listview);
			
			like = (IconButton)orginView.findViewById(R.id.like);
			comment = (IconButton)orginView.findViewById(R.id.comment);
			share = (IconButton)orginView.findViewById(R.id.share);
			more = (IconButton)orginView.findViewById(R.id.more);
			
			like.setIcon(R.drawable.icon_tv_detail_not_like);
			comment.setIcon(R.drawable.icon_tv_detail_comment);
			share.setIcon(R.drawable.icon_tv_detail_share);
			more.setIcon(R.drawable.icon_detail_delete);
			
			// Each button handler catches its own exceptions, so a failing click action never
			// propagates out of onClick.
			like.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					try
					{
						clickMoveButton();
					} 
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
			
			comment.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					try
					{
						Comment();
					} 
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
			
			share.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					try
					{
						Share();
					} 
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
			
			more.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					try
					{
						Delete();
					}
					catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
			});
			
			// The adapter shares getData() with this page, so handlers change rows by editing that
			// list and then calling notifyDataSetChanged. louzhu is passed with whatever value
			// init found at this point.
			listAdapter = new TvTwDetailAdapter(mContext,message_queue,louzhu,getData(),0);
			orgListview.setAdapter(listAdapter);
			
			// A fling tells the adapter Fling. When scrolling stops, the adapter gets CancelFling,
			// avatars are refreshed only if a fling happened, and ChecWhetherNeedLoadMore decides
			// whether to page further.
			scrollListenr = new AbsListView.OnScrollListener()
			{
				boolean isFling = false;
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {
				}
			
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState)
				{
					switch(scrollState)
					{
					case SCROLL_STATE_FLING:
						try 
						{
							isFling = true;
							listAdapter.Fling();
						} 
						catch (Exception e)
						{
							if(lg.isDebug())
							{
								e.printStackTrace();
							}
						}				
						break;
					
					case SCROLL_STATE_IDLE:
						try 
						{
							listAdapter.CancelFling();
							if(isFling)
							{
								updateAvatars();
							}
							isFling = false;
							ChecWhetherNeedLoadMore();
						} 
						catch (Exception e)
						{
							if(lg.isDebug())
							{
								e.printStackTrace();
							}
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						break;
					}
					
				}
				
			};
			
			// Only comment rows react to a tap. Their mark_msgid is stored in click_item_msgid,
			// and when TwDetailPool has that reply, a page-switch message with code 80 and the
			// reply's pooled map is sent. A tapped reply that is not pooled does nothing.
			itemClickListener = new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,int positon, long id)
				{
					if(view!=null)
					{
						if(view instanceof TvCommentItem || view instanceof TvCommentItemHasMusic)
						{
							try
							{
								if(view instanceof TvCommentItem)
								{
									click_item_msgid = ((TvCommentItem)view).mark_msgid;
								}
								else if(view instanceof TvCommentItemHasMusic)
								{
									click_item_msgid = ((TvCommentItemHasMusic)view).mark_msgid;
								}
								
								if(message_queue!=null&&TwDetailPool.isContain(click_item_msgid))
								{
									message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue,80, TwDetailPool.getTwDetailInfo(click_item_msgid)));
								}
							} 
							catch (Exception e)
							{
								if(lg.isDebug())
								{
									e.printStackTrace();
								}
							}
						}
					}	
				}
			};
			
			orgListview.setOnScrollListener(scrollListenr);
			orgListview.setOnItemClickListener(itemClickListener);
			
			// The delete button is shown only to the logged-in author, louzhu. This check runs
			// when the view is built, and AckRequestTwDetail shows it again once the author is known.
			if(DataHelper.IsEmpty(UserProfile.getId())||!louzhu.equals(UserProfile.getId()))
			{
				more.setVisibility(View.GONE);
			}
			
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Toggles the like on this post. Without a login token, it only reports a like action and
	 * animates the icon toward a page switch with code 35; the like state and icon are left alone.
	 */
	private void clickMoveButton()
	{
		if(DataHelper.IsEmpty(UserProfile.getToken()))
		{
			Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_LIKE);
			
			if(message_queue!=null)
			{
				AnimationHelper.addAvatarAnimation(like.Icon(),message_queue,DataHelper.getPageSwitchMsg(message_queue,35, null));
			}
		}
		else
		{
			// The post counts as liked if LikePool says so or the pooled detail has KEY_ISMOVED
			// true. The pool is read only when LikePool says it is not liked.
			boolean ismoved = LikePool.isTwLiked(msgid);
			if(!ismoved)
			{
				if(TwDetailPool.isContain(msgid))
				{
					ismoved = ismoved|(Boolean)TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_ISMOVED);
				}
			}
			
			if(ismoved)
			{
				Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_UN_LIKE);
			}
			else
			{
				Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_LIKE);
			}
			
			if(message_queue!=null)
			{
				if(TwDetailPool.isContain(msgid))
				{
					HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
					String musicid = (String) data.get(cfg_key.KEY_MUSICHASH);
					String musicartist = (String) data.get(cfg_key.KEY_MUSICARTIST);
					String musicname = (String) data.get(cfg_key.KEY_MUSICNAME);
					
					// Skipped when mayBeIsTimeStamp returns true for the music id or the post id.
					// The icon still flips below in that case.
					if(!DataHelper.mayBeIsTimeStamp(musicid)&&!DataHelper.mayBeIsTimeStamp(msgid))
					{
						Bundle bundle = DataHelper.getMovedMusicBundle(msgid,musicid,musicartist,musicname,0);
						// Code 1069 is posted when unliking and 68 when liking. The same bundle
						// goes to TwHelper's unlike or like request.
						message_queue.sendMessage(DataHelper.bundlePackageToMessage(new Message(),ismoved?1069:68, bundle));
						
						if(ismoved)
						{
							TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
						}
						else
						{
							TwHelper.RequestLikeTw(lg.fromHere(), bundle);
						}
					}
				}
			}
			
			// The icon flips at once from the state read before the click, without waiting for the
			// request. A liked post gets the not-like icon, and an unliked one takes its
			// KEY_MUSICCOLOR colour: 1 is red, 2 is orange and any other value is blue.
			AnimationHelper.addMovedAnimation(like.Icon());
			
			int iColor = (Integer)listAdapter.Twinfo.get(cfg_key.KEY_MUSICCOLOR);
			
			if(ismoved)
			{
				like.setIcon(R.drawable.icon_tv_detail_not_like);
			}
			else
			{
				switch(iColor)
				{
					case 1:
						like.setIcon(R.drawable.icon_tv_detail_like_red);
					break;
					
					case 2:
						like.setIcon(R.drawable.icon_tv_detail_like_orange);
					break;
					
					default:
						like.setIcon(R.drawable.icon_tv_detail_like_blue);
					break;
				}
			}
		}
	}
	
	/**
	 * Set by the item click listener to the msgid of the last tapped comment row. It is empty
	 * until a comment row is tapped.
	 */
	public String click_item_msgid = "";
	/**
	 * Comment, Share and Delete each report an action and animate their button toward a page
	 * switch that carries the adapter's Twinfo map, with codes 80, 37 and 82.
	 */
	public void Comment()
	{
		Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_COMMENT);
		
		AnimationHelper.addAvatarAnimation(comment.Icon(),message_queue,DataHelper.getPageSwitchMsg(message_queue,80, listAdapter.Twinfo));
	}
	
	public void Share()
	{
		Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_SHARE);
			
		AnimationHelper.addAvatarAnimation(share.Icon(),message_queue,DataHelper.getPageSwitchMsg(message_queue,37, listAdapter.Twinfo));
	}
	
	public void Delete()
	{
		Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_DELETE);
		
		AnimationHelper.addAvatarAnimation(more.Icon(),message_queue,DataHelper.getPageSwitchMsg(message_queue,82, listAdapter.Twinfo));
	}
	
	long idle_reqTime = 0;
	/**
	 * Runs when scrolling goes idle, and at most once per cfg_Time.PULL_DOWN_REQUEST_DISTANCE
	 * milliseconds.
	 */
	public void ChecWhetherNeedLoadMore()
	{
		long now = System.currentTimeMillis();
		// idle_reqTime moves whenever this window passes, even if no request follows, so the next
		// check must wait a full window.
		if(now - idle_reqTime>cfg_Time.PULL_DOWN_REQUEST_DISTANCE)
		{
			idle_reqTime = now;
			// More is loaded only with more than 2 children shown, fewer than 5 between the child
			// count and the last visible position, and NeedRequestMore set. Example: 8 children
			// with last visible position 5 give 3, so the footer is added and RequestMoreReply
			// runs.
			if(orgListview.getChildCount()>2)
			{
				if(orgListview.getChildCount() - orgListview.getLastVisiblePosition()<5&&NeedRequestMore)
				{
					listAdapter.addFooterRefresh(lg.fromHere(),8208);
					RequestMoreReply();
				}
			}
		}
	}
	
	/**
	 * Handler() binds to the looper of the thread that calls init. Every message and runnable
	 * posted to message_queue, including those from worker threads, is then handled on that thread
	 * through DispatchMessage.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue()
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
	 * Routes page messages by code, and codes not listed fall through to the base class. Debug
	 * logging skips 8237, 12311 and 8234, which go to updateAvatars, CheckDetailImage and
	 * UpdateLikeState.
	 */
	@Override
	public void DispatchMessage(Message msg)
	{
		if(lg.isDebug())
		{
			if(msg.what!=8237&&msg.what!=12311&&msg.what!=8234)
			{
				lg.i(lg.fromHere(), "msg.what", msg.what+" "+cfg_Operate.getMessageType(msg.what));
			}
		}
		
		switch(msg.what)
		{
		case DATA_TYPE_CHANGE:
			DataTypeChange(msg);
		break;
		
		case 79:
			Analyser.submitUserActionToUmeng(mContext,Tag,cfg_key.UserAction.KEY_UA_BACK_TO_TOP);
			BackToTop();
		break;
		
		case 8195:
			DealWithPageSwitchMessage(msg);
		break;
		
		case 8211:
			AckCommentSuccess(msg);
		break;
		
		case 8215:
			AckCommentWithFile(msg);
		break;
		
		case 8221:
			setPlayState_Play();
		break;
			
		case 8222:
		case 8227:
		case 8260:
			setPlayState_Stop();
		break;
			
		case 8220:
			setPlayState_Loading();
		break;
		
		case 8237:
			updateAvatars();
		break;
		
		case 12311:
			CheckDetailImage();
		break;
		
		case 8234:
			UpdateLikeState(msg);
		break;
		
		case 12313:
			AckFollowSuccess(msg);
		break;
		
		case 12314:
			AckUnFollowSuccess(msg);
		break;
		
		//	Http 请求回调开始
		case 131:
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);										
			if(jsonObject!=null)
			{
				if(JSONHelper.IsSuccessRequest(jsonObject))
				{
					AckRequestCommentList(jsonObject);
				}
			}
		break;
			
		// A failed detail request with state code 404 is treated like the deleted marker in
		// ReadCache: a toast is shown and 12342 is sent to the parent queue.
		case 65:
			jsonObject = JSONHelper.getResponseFromMessage(msg);
			if(jsonObject!=null)
			{
				//	判断请求状态码是否 正确
				if(JSONHelper.IsSuccessRequest(jsonObject))
				{
					AckRequestTwDetail(jsonObject);
				}
				else
				{
					int StateCode = HttpHelper.GetStateCode(msg);
					if(404 == StateCode)
					{
						ToastHelper.SendToastMessage(BackgroundService.message_queue, (UserProfile.isChinese()?"来晚一步，已删除":"ERROR"));
						father_message_queue.sendEmptyMessage(12342);							
					}
				}
			}	
		break;
			
		case 129:
			jsonObject = JSONHelper.getResponseFromMessage(msg);											
			if(jsonObject!=null)
			{
				if(JSONHelper.IsSuccessRequest(jsonObject))
				{
					DealWithRequestNewestReplyList(jsonObject);
				}
			}	
		break;
			
		// Tears the page down through onDestory. After that message_queue is null, so later posts
		// from threads and listeners are skipped.
		case 12342:
			onDestory();
		break;
		
		default:
			super.DispatchMessage(msg);
		break;
		}
	}
	
	/**
	 * Recomputes the like state from LikePool and the pooled KEY_ISMOVED, stores it in Twinfo
	 * under KEY_ISMOVED, and sets the icon. The icon is the not-like one, or red, orange or blue
	 * for KEY_MUSICCOLOR 1, 2 or any other value.
	 */
	public void UpdateLikeButton()
	{
		boolean ismoved = false;
		if(LikePool.isTwLiked(msgid)||(Boolean)TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_ISMOVED))
		{
			ismoved = true;
		}
		listAdapter.Twinfo.put(cfg_key.KEY_ISMOVED,ismoved);
		int iColor = (Integer)listAdapter.Twinfo.get(cfg_key.KEY_MUSICCOLOR);
		
		if(!ismoved)
		{
			like.setIcon(R.drawable.icon_tv_detail_not_like);
		}
		else
		{
			switch(iColor)
			{
				case 1:
					like.setIcon(R.drawable.icon_tv_detail_like_red);
				break;
				
				case 2:
					like.setIcon(R.drawable.icon_tv_detail_like_orange);
				break;
				
				default:
					like.setIcon(R.drawable.icon_tv_detail_like_blue);
				break;
			}
		}
	}
	
	/**
	 * Refreshes the like state of the first visible TvDetailItem, then updates the bottom like
	 * button only when the bundle's KEY_ID equals this post's msgid.
	 */
	public void UpdateLikeState(Message msg)
	{
		try 
		{
			View child;
			int len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				child = orgListview.getChildAt(i);
				if(child!=null&&child instanceof TvDetailItem)
				{
					((TvDetailItem)child).updateLikeState();
					break;
				}
			}
			
			Bundle bundle = (Bundle) msg.obj;
			String mid = bundle.getString(cfg_key.KEY_ID);
			if(mid.equals(msgid))
			{
				UpdateLikeButton();
			}
			
			listAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				
			}
		}
	}
	
	/**
	 * Passes the followed user id with true to every visible TvDetailItem. A failure on one row is
	 * caught per row and does not stop the loop.
	 */
	public void AckFollowSuccess(Message msg)
	{
		try {
			Bundle bundle = (Bundle) msg.obj;
			
			String userid = (String)bundle.get(cfg_key.KEY_UID);
			
			View child;
			int len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				try{
					child = orgListview.getChildAt(i);
					if(child!=null&&child instanceof TvDetailItem)
					{
						((TvDetailItem)child).updateFollowState(userid,true);
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
			
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same walk as AckFollowSuccess, but passes false to updateFollowState.
	 */
	public void AckUnFollowSuccess(Message msg)
	{
		try {
			Bundle bundle = (Bundle) msg.obj;
			
			String userid = (String)bundle.get(cfg_key.KEY_UID);
			
			View child;
			int len = orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				try
				{
					child = orgListview.getChildAt(i);
					if(child!=null&&child instanceof TvDetailItem)
					{
						((TvDetailItem)child).updateFollowState(userid,false);
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
			
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
	}

	public void BackToTop()
	{
		if(orgListview!=null)
		{
			orgListview.setSelection(0);
		}
	}
	
	/**
	 * Rows with music refresh their own play state. The detail row's player is reset with Stop and
	 * switched to Play only when DataHelper.isSamePlayPath matches its play id. setPlayState_Stop
	 * and setPlayState_Loading follow the same pattern with Stop and Loading.
	 */
	private void setPlayState_Play()
	{
		if(orgListview!=null)
		{
			View view;
			int len = orgListview.getChildCount();
			for(int i =0;i<len;i++)
			{
				try{
					view = orgListview.getChildAt(i);
					if(view!=null)
					{
						if(view instanceof TvCommentItemHasMusic)
						{
							((TvCommentItemHasMusic)view).updatePlayState();
						}
						else if(view instanceof TvDetailItem)
						{
							((TvDetailItem)view).MuzzikMusic.Stop();
							if(DataHelper.isSamePlayPath(((TvDetailItem)view).MuzzikMusic.getPlayId()))
							{
								((TvDetailItem)view).MuzzikMusic.Play();
							}
						}
					}
				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		}
	}
	
	private void setPlayState_Stop()
	{
		if(orgListview!=null)
		{
			View view;
			int len = orgListview.getChildCount();
			for(int i =0;i<len;i++)
			{
				try{
					view = orgListview.getChildAt(i);
					if(view!=null)
					{
						if(view instanceof TvCommentItemHasMusic)
						{
							((TvCommentItemHasMusic)view).updatePlayState();
						}
						else if(view instanceof TvDetailItem)
						{
							((TvDetailItem)view).MuzzikMusic.Stop();
							if(DataHelper.isSamePlayPath(((TvDetailItem)view).MuzzikMusic.getPlayId()))
							{
								((TvDetailItem)view).MuzzikMusic.Stop();
							}
						}
					}
				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		}
	}
	
	private void setPlayState_Loading()
	{
		if(orgListview!=null)
		{
			View view;
			int len = orgListview.getChildCount();
			for(int i =0;i<len;i++)
			{
				try{
					view = orgListview.getChildAt(i);
					if(view!=null)
					{
						if(view instanceof TvCommentItemHasMusic)
						{
							((TvCommentItemHasMusic)view).updatePlayState();
						}
						else if(view instanceof TvDetailItem)
						{
							((TvDetailItem)view).MuzzikMusic.Stop();
							if(DataHelper.isSamePlayPath(((TvDetailItem)view).MuzzikMusic.getPlayId()))
							{
								((TvDetailItem)view).MuzzikMusic.Loading();
							}
						}
					}
				}catch(Exception e){
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Promotes a locally posted reply once its upload succeeds. The first cache-marked row whose
	 * KEY_FILEPATH equals the bundle's path gets the server msgid, a "just now" time, the
	 * post-success data type, and type 4 if it has an image, otherwise 2. If no row matches,
	 * nothing changes.
	 */
	public void DataTypeChange(Message msg)
	{
		try {
			Bundle bundle = (Bundle) msg.obj;
			
			try {
				
				String filePath = (String) bundle.get(cfg_key.KEY_FILEPATH);
				if(lg.isDebug())
				{
					lg.e(lg.fromHere(), "new msgid", "msgid " + msgid);
					lg.e(lg.fromHere(), "filePath", "filePath " + filePath);
				}
				
				int len = getData().size();
				
				for(int i=0;i<len;i++)
				{
					if(getData().get(i).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE))
					{
						if(getData().get(i).get(cfg_key.KEY_FILEPATH).equals(filePath))
						{
							getData().get(i).put(cfg_key.KEY_DATATYPE,cfg_key.KEY_DATATYPE_CACHE_BUT_POST_SUCCESS_NEED_RECOMMAND);
							getData().get(i).put(cfg_key.KEY_MSGID,bundle.getString(cfg_key.KEY_MSGID));
							getData().get(i).put(cfg_key.KEY_TIME,(UserProfile.isChinese()?"刚刚":"Now"));
							getData().get(i).put(cfg_key.KEY_TYPE,getData().get(i).containsKey(cfg_key.KEY_IMAGE)?4:2);
							listAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets KEY_PROGRESS on cache-marked rows whose KEY_MUSICHASH equals md5, and redraws only if
	 * at least one row was updated.
	 */
	public void UpdateProgress(String md5,int progress)
	{
		try {
			boolean hasUpdate = false;
			int len = getData().size();
			for(int i=0;i<len;i++)
			{
				// The scan stops at the first row that is not cache-marked. It therefore reaches
				// only pending local rows at the top of the list, where inserts at index 0 put
				// them.
				if(getData().get(i).get(cfg_key.KEY_DATATYPE).equals(cfg_key.KEY_DATATYPE_CACHE))
				{
					if(getData().get(i).get(cfg_key.KEY_MUSICHASH).equals(md5))
					{
						getData().get(i).put(cfg_key.KEY_PROGRESS, progress);
						hasUpdate = true;
					}
				}
				else
				{
					break;
				}
			}
			if(listAdapter!=null&&hasUpdate)
			{
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//	添加评论成功
	public void AckCommentSuccess(Message msg)
	{
		try
		{
			// The finished PutTask is found by the bundle's KEY_TASK_ID. A task with no file path,
			// or whose path equals KEY_FILEPATH itself, that targets this post or one of its
			// replies adds a row built from the task. Any other task for this post finishes its
			// upload row.
			Bundle bundle = (Bundle) msg.obj;
			int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
			String msgid_ = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);
			
			if((!PutTask.getTask(taskid).params.containsKey(cfg_key.KEY_FILEPATH) || (((String)PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH)).equals(cfg_key.KEY_FILEPATH)))&&isCommentOfHost(msgid_))
			{
				// KEY_ONLY_TXET in the task response selects the parser. Text-only replies use
				// GetDataForDetailFadeData and are also pooled. Other replies use
				// GetDataForReplyFadeData, are marked as server data with KEY_NEED_RECOMMAND
				// false, and are not pooled.
				if(PutTask.getTask(taskid).response.getBoolean(cfg_key.KEY_ONLY_TXET))
				{
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "KEY_ONLY_TXET");
					}
					
					try 
					{
						TwListAckData Data = new TwListAckData();
						if(Data.GetDataForDetailFadeData(taskid)!=null)
						{
							if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							{
								Data.inCaseOfEmpty();
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),0,Data.GetMetaData());
								TwDetailPool.addTwDetailInfo(Data.GetMetaData());
							}
							listAdapter.notifyDataSetChanged();
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS", "NOT KEY_ONLY_TXET");
					}
					try
					{
						TwListAckData Data = new TwListAckData();
						if(Data.GetDataForReplyFadeData(taskid)!=null)
						{
							if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
							{
								Data.inCaseOfEmpty();
								Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
								Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),0,Data.GetMetaData());
							}
							listAdapter.notifyDataSetChanged();
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Only tasks aimed at this post's msgid are finished here. Progress is set to 100,
				// then DATA_TYPE_CHANGE is posted 100 ms later with the task's file path and its
				// KEY_ID parameter as the new msgid.
				String msgid_1 = (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MSGID);	
				if(msgid_1.equals(msgid))
				{
					UpdateProgress((String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MUSICHASH),100);
					Message m=new Message();
					Bundle b = new Bundle();
					b.putString(cfg_key.KEY_FILEPATH, (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH));
					b.putString(cfg_key.KEY_MSGID, (String)PutTask.getTask(taskid).params.get(cfg_key.KEY_ID));
					m.what=DATA_TYPE_CHANGE;
					m.obj=b;
					message_queue.sendMessageDelayed(m, 100);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//	添加音乐评论成功
	public void AckCommentWithFile(Message msg)
	{
		try
		{
			Bundle bundle = (Bundle) msg.obj;
			if(lg.isDebug())
			{
				lg.e(lg.fromHere(), "bundle", ""+bundle.toString());
				if(bundle.containsKey(cfg_key.KEY_TASK_ID))
				{
					lg.e(lg.fromHere(), "cfg_key.KEY_TASK_ID", ""+bundle.get(cfg_key.KEY_TASK_ID));
				}
				else
				{
					lg.e(lg.fromHere(), "bundle", "NO_TASK_ID");
				}
			}

			// Acts only on broadcasts for this post's msgid. The task id arrives as a long and is
			// narrowed to int for GetDataForDetailUploadFadeData.
			String msgid_ = bundle.getString(cfg_key.KEY_MSGID);			
			if(msgid_.equals(msgid))
			{
				TwListAckData Data = new TwListAckData();
				if(Data.GetDataForDetailUploadFadeData((int)bundle.getLong(cfg_key.KEY_TASK_ID))!=null)
				{
					if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
					{
						DataHelper.insertElemIntoHashMapWithOutCheckRepeat(getData(),0,Data.GetMetaData());
						listAdapter.notifyDataSetChanged();
					}						
				}
				else
				{
					if(lg.isDebug())
					{
						lg.e(lg.fromHere(), "add fail", "");
					}
				}
			}
			else
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "msgid_ = " + msgid_, "msgid = " + msgid);
				}
			}
		} 
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	//	follows the reply chain upwards to see whether the comment belongs to this muzzik
	public boolean isCommentOfHost(String mid)
	{
		// Example: if reply r2 has KEY_REPLY r1 and r1 has KEY_REPLY msgid, the walk goes r2, r1,
		// msgid and returns true. It stops with false at the first id that is not in TwDetailPool
		// or has no KEY_REPLY.
		boolean isCommentOfHost = false;
		if(!mid.equals(msgid))
		{
			String cur = mid;
			while(true)
			{
				if(TwDetailPool.isContain(cur))
				{
					HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(cur);
					if(data!=null)
					{
						if(data.containsKey(cfg_key.KEY_REPLY))
						{
							cur = (String) data.get(cfg_key.KEY_REPLY);
							if(cur.equals(msgid))
							{
								isCommentOfHost = true;
								break;
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
		}
		else
		{
			isCommentOfHost = true;
		}
		return isCommentOfHost;
	}
	
	/**
	 * Logs the bundle's url code when lg.isDebug(), then passes the message to the base class
	 * unchanged.
	 */
	public void DealWithPageSwitchMessage(Message msg)
	{
		try {
			Bundle bundle = (Bundle)msg.obj;
			int url = bundle.getInt("url");
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), "url", "url : "+url);
			}
			
			super.DispatchMessage(msg);
				
		} 
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the comment list that arrives as code 131. Unlike the newest list, items are
	 * appended in server order and lastId always moves to the new KEY_TAIL. An empty page ends
	 * paging, and the pooled comment count is raised in the same way.
	 */
	public void AckRequestCommentList(JSONObject jsonObject)
	{
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			
			int len = jsonArray.length();
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			for(int i=0;i<len;i++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data =new TwListAckData();
					
					if(Data.GetData(item)!=null)
					{
						if(!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID)))
						{
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
							listAdapter.notifyDataSetChanged();
							
							TwDetailAckData item_ =new TwDetailAckData();
	
							if(item_.GetData(item)!=null)
							{
								TwDetailPool.addTwDetailInfo(item_.GetMetaData());
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(len == 0)
			{
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
			
			int cmtSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_CMTSUM);
			if(getData().size()>cmtSum)
			{
				TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_CMTSUM, getData().size());
			}
			
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches up to 20 more comments on a worker thread. ChecWhetherNeedLoadMore has already added
	 * the footer tagged 8208, which the delayed notice here refers to.
	 */
	public void RequestMoreReply()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue,8208);
				
				if(lg.isDebug())
				{
					lg.e(lg.fromHere(), "RequestMoreReply", "cfg_key.KEY_COUNT = " + getData().size());
				}

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// lastId is sent as KEY_FROM only when it is set. Without it, the request carries
				// only the limit.
				if(!DataHelper.IsEmpty(lastId))
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
				}
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "20"));
				Message msg = Get(cfgUrl.comments(msgid), 130,nameValuePairs);
				if(message_queue!=null)
				{
					message_queue.sendMessage(msg);
				}
				
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * A call less than 50 ms after the previous one only moves the timestamp, so a steady burst of
	 * 12311 messages checks images once at its start. Example: calls at 0, 30 and 60 ms check only
	 * at 0, because each call resets the mark.
	 */
	long lastCheckTimeStamp = 0;
	private void CheckDetailImage()
	{
		try {
			long now = System.currentTimeMillis();
			if(now - lastCheckTimeStamp<50)
			{
				lastCheckTimeStamp = now;
			}
			else
			{
				lastCheckTimeStamp = now;
				View child;
				int len = orgListview.getChildCount();
				
				for(int i=0;i<len;i++)
				{
					child = orgListview.getChildAt(i);
					if(child!=null)
					{
						if(child instanceof TvDetailItem)
						{
							((TvDetailItem)child).CheckImage(lg.fromHere());
						}
					}
				}
			}
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing unless the page is on top and at least 50 ms have passed since the last pass. A
	 * skipped call here leaves the timestamp alone, so steady calls still refresh about every 50
	 * ms, and detail rows also recheck their image.
	 */
	long lastCheckAvatarTimeStamp = 0;
	public void updateAvatars()
	{	
		if(!isAtTopPage)
		{
			return;
		}
		if(orgListview!=null)
		{
			long now = System.currentTimeMillis();
			if(now - lastCheckAvatarTimeStamp>=50)
			{
				lastCheckAvatarTimeStamp = now;
				View view;
				int len = orgListview.getChildCount();
				
				for(int i =0;i<len;i++)
				{
					try{
						view = orgListview.getChildAt(i);
						if(view!=null)
						{
							if(view instanceof TvCommentItem)
							{
								((TvCommentItem)view).updateAvatar();
							}
							else if(view instanceof TvCommentItemHasMusic)
							{
								((TvCommentItemHasMusic)view).updateAvatar();
							}
							else if(view instanceof TvDetailItem)
							{
								((TvDetailItem)view).updateAvatar();
								((TvDetailItem)view).CheckImage(lg.fromHere());
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Marks the page as on top. Half a second later, every visible detail and comment row is
	 * forced to reload its avatar, and errors in that pass are ignored.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		isAtTopPage = true;
		if(message_queue!=null)
		{
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					try
					{
						View child;
						int len = orgListview.getChildCount();
						
						for(int i = 0; i<len; i++)
						{
							child = orgListview.getChildAt(i);
							if(child!=null)
							{
								if(child instanceof TvDetailItem)
								{
									((TvDetailItem)child).forceUpdateAvatar();
								}
								else if(child instanceof TvCommentItem)
								{
									((TvCommentItem)child).forceUpdateAvatar();
								}
								else if(child instanceof TvCommentItemHasMusic)
								{
									((TvCommentItemHasMusic)child).forceUpdateAvatar();
								}
								
							}
						}
					}
					catch(Exception e)
					{				
					}
				}
				
			},500);
		}
	}
	
	/**
	 * With isAtTopPage false, updateAvatars returns at once until onResume runs again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		isAtTopPage = false;
	}

	/**
	 * Calls onPause first so isAtTopPage is cleared, then runs the base teardown before releasing
	 * this page's own queue, rows and views.
	 */
	@Override
	public void onDestory()
	{
		onPause();
		super.onDestory();
		
		// The queue is cleared and nulled before the views are released. Pending delayed runnables
		// are dropped this way, and worker threads that finish later see null and skip posting.
		if(message_queue!=null)
		{
			message_queue.removeCallbacksAndMessages(null);
			message_queue = null;
		}
		
		View view;
		int len = orgListview.getChildCount();
		
		for(int i =0;i<len;i++)
		{
			try{
				view = orgListview.getChildAt(i);
				if(view!=null)
				{
					if(view instanceof TvDetailItem)
					{
						((TvDetailItem)view).recycle();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		orgListview = null;
		like = null;
		comment = null;
		share = null;
		more = null;
		listAdapter = null;
		orginView = null;
		scrollListenr = null;
		itemClickListener = null;
	}
}
