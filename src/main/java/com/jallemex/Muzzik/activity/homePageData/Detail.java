/*
 * Drives one detail page for a post: a pull-down list whose adapter shows the post, an optional
 * reposted-from post, and the post's comments. setData resets the page state, builds a new
 * TwDetailAdapter, and fills the reposted part from TwDetailPool, the disk cache or a network
 * request. It then shows cached comments and always starts a fresh comment request. Network calls
 * run on background threads and post their replies to message_queue, and DispatchMessage routes
 * those replies, plus playback, upload and image broadcasts, to methods that edit the data list or
 * the visible rows. Each reply is tagged with the msgid it was requested for, and the reply
 * handlers ignore any reply whose msgid does not match the current one. The InCaseRepeat map of
 * seen msgids keeps a comment from being inserted twice.
 */
package com.jallemex.Muzzik.activity.homePageData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.TwDetailAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.CommentItem;
import com.jallemex.Muzzik.view.CommentItemHasMusic;
import com.jallemex.Muzzik.view.DetailItem;
import com.jallemex.Muzzik.view.DetailSelf;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.TimelineContextView;

import config.cfgUrl;
import config.cfg_Error;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.MusicStore;
import model.PutTask;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.PlayService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

/**
 * Relies on the base class for mContext, message_queue, listview, Tag, getData, Get and the
 * InCaseRepeat map; instances are reused, since setData wipes all per-post state before loading a
 * new post.
 */
public class Detail extends homePageSonPage{

	/**
	 * Taken from orgListview.getPosId() once in init.
	 */
	public long id;
	
	/**
	 * The uid from setData's data, handed to the adapter constructor.
	 */
	String louzhu;
	
	/**
	 * Copied from the adapter's Twinfo KEY_PID in setData; it keys the reposted post in
	 * TwDetailPool and the detail cache, and is the target of RequestPTwDetail.
	 */
	public String pid;
	
	/**
	 * The post whose comments are shown; reply handlers compare each incoming bundle's msgid
	 * against this value.
	 */
	public String msgid;
	
	public int position ;
	
	public BasePullDownRefreshListView orgListview;
	
	/**
	 * Keys are music file hashes of comments uploaded from this page; created lazily by
	 * getUploadingQueue and cleared in setData.
	 */
	private HashMap<String, String> UploadingQueue;
	
	/**
	 * Paging cursor from the reply's KEY_TAIL, sent as KEY_FROM by RequestMoreComment; reset to
	 * null per post and only set from network replies, never from cache.
	 */
	String lastId;

	/**
	 * Gates load-more; cleared when a reply returns an empty comment list and set again when
	 * newest comments leave data in the list.
	 */
	boolean NeedRequestMore = true;
	
	public long lastAppearTime = 0;
	
	/**
	 * True from setData until release is called.
	 */
	public boolean isUsed = false;
  
	TwDetailAdapter listAdapter;
	
	/**
	 * Message code this page posts to itself from AckWithReplySuccess and handles in
	 * DispatchMessage.
	 */
	public final int DATA_TYPE_CHANGE = 9235;
	
	public void init(Context context, Handler msgQ) {
		// Called first so mContext and message_queue are set before the list is built with them.
		super.init(context, msgQ);
		Tag = "Detail";
		orgListview = new BasePullDownRefreshListView(mContext);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		orgListview.setDivider(null);
		orgListview.setLoadMoreFinishCode(12290);//设置页面自动加载时，加载完毕后会收到的消息类型
		// The inherited listview refers to the same object, so base-class code works on this list.
		listview = orgListview;
		id = orgListview.getPosId();
		initListView();
	}
	
	public void setPosition(int pos){
		position = pos;
	}
	
	public void release(){
		isUsed = false;
	}

	public void updateAppearTime(){
		lastAppearTime = System.currentTimeMillis();
	}
	
	public long getLastAppearTime(){
		return lastAppearTime;
	}
	
	/**
	 * With a reposted part, scrolls to adapter position 3 with a 10dp top offset; otherwise to the
	 * very top, both over 500 ms.
	 */
	public void BackToTop()
	{
		if (lg.isDebug()) lg.e(lg.fromHere(),lg._FUNC_(),"listAdapter.hasPid() = "+listAdapter.hasPid());

		if (listAdapter.hasPid())
			orgListview.smoothScrollToPositionFromTop(3,DataHelper.dip2px(mContext, 10),500);
		else
			orgListview.smoothScrollToPositionFromTop(0,0,500);
			
	}

	/**
	 * 初始化列表
	 */
	private void initListView(){
		
		// Pull-down refresh is turned off here; onRefresh below does nothing.
		orgListview.CancelPullDownRefresh();
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		

		orgListview.setonRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if (lg.isDebug()) lg.i(lg.fromHere(),"NeedRequestMore = " + NeedRequestMore,"");
				// Only loads more while NeedRequestMore holds; the footer uses 8208, the same code
				// RequestMoreComment passes to NoticeRequestFinishHelper.
				if (NeedRequestMore ){
					listAdapter.addFooterRefresh(lg.fromHere(),8208);
					RequestMoreComment();
				}
			}

		});
		

        // Each event is forwarded to orgListview's own handlers first, so the list's scroll
        // handling keeps running under this listener.
        orgListview.setOnScrollListener(new AbsListView.OnScrollListener() {
        	
        	// Remembers a fling so avatars are reloaded only when a fling, not a slow drag, comes
        	// to rest.
        	boolean isFling = false;
        	int lastidx = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				orgListview.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The adapter is told when a fling starts and ends; on idle after a fling
						// the visible rows load their avatars.
						listAdapter.CancelFling();
						if (isFling)
							updateAvatars();
							
						isFling = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						lastidx = orgListview.lastItemIndex;
						isFling = true;
						listAdapter.Fling();
						break;
					default:
						break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}


		});
        
        orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	// Kept in the listener and overwritten on each comment click.
        	String click_item_msgid = "";
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long id) {
				if(view!=null){
					// A comment row opens its conversation page through a page-switch message
					// carrying the row's msgid.
					if(view instanceof CommentItem||view instanceof CommentItemHasMusic){
						try{
							if(view instanceof CommentItem){
							    click_item_msgid = ((CommentItem)view).mark_msgid;
								}
							else if (view instanceof CommentItemHasMusic) {
							    click_item_msgid = ((CommentItemHasMusic)view).mark_msgid;
						    }
							// With no queue the click does nothing.
							if (message_queue != null) {
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put(cfg_key.KEY_MSGID, click_item_msgid);
								message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 80, params)); // 跳转至“评论对话详情页”
							}
						} catch (Exception e) {
							if (lg.isDebug()) e.printStackTrace();
						}
					}
					else if(view instanceof TimelineContextView){
						Analyser.submitEventToUmeng(mContext, "PTW", "");
						String mid = ((TimelineContextView) view).mark_msgid;
						if (!DataHelper.IsEmpty(mid)){
							TwDetailPool.isContain(mid);
						}
					}			
				}
			}
		});
	}

	/**
	 * 暂停时将歌曲暂停
	 */
	private void setPlayState_Stop()
	{
		// Only the rows currently on screen are walked; comment rows redraw their own play state,
		// post and reposted rows stop their player.
		int len = orgListview.getChildCount();
		
		for (int i= 0;i<len;i++){
			try{
				View view = orgListview.getChildAt(i);
				if (view!=null){
					if (view instanceof CommentItem)
						((CommentItem)view).updatePlayState();
					else if (view instanceof CommentItemHasMusic)
						((CommentItemHasMusic)view).updatePlayState();
					else if (view instanceof DetailItem)
						((DetailItem)view).MuzzikMusic.Stop();
					else if (view instanceof DetailSelf)
						((DetailSelf)view).MuzzikMusic.Stop();
					
					// Checked outside the else-if chain, so this test runs for every child.
					if (view instanceof TimelineContextView){
						((TimelineContextView)view).MuzzikMusic.Stop();
					}
				}
			}catch (Exception e) {
				if (lg.isDebug()) e.printStackTrace();
			}
		}
	}
	
	/**
	 * 音乐开始播放
	 */
	private void setPlayState_Play()
	{
		// Every post and reposted player is stopped first, then restarted only if its play id
		// equals PlayService.getClickButton().
		int len = orgListview.getChildCount();
		for (int i= 0;i<len;i++){
			try{
				View view = orgListview.getChildAt(i);
				if (view!=null){
					if (view instanceof CommentItem)
						((CommentItem)view).updatePlayState();
					else if (view instanceof CommentItemHasMusic)
						((CommentItemHasMusic)view).updatePlayState();
					else if (view instanceof DetailItem){
						((DetailItem)view).MuzzikMusic.Stop();
						if (((DetailItem)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((DetailItem)view).MuzzikMusic.Play();
						}
						
					}
					else if (view instanceof DetailSelf){
						((DetailSelf)view).MuzzikMusic.Stop();
						if (((DetailSelf)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((DetailSelf)view).MuzzikMusic.Play();
						}
						
					}
					
					if (view instanceof TimelineContextView){
						((TimelineContextView)view).MuzzikMusic.Stop();
						if (((TimelineContextView)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((TimelineContextView)view).MuzzikMusic.Play();
						}
						
					}
				}
			}catch (Exception e) {
				if (lg.isDebug()) e.printStackTrace();
			}
		}
	}
	
	/**
	 * 准备播放歌曲时的状态，此时应该播放按钮状态为正在加载
	 */
	private void setPlayState_Loading()
	{
		// Same walk as setPlayState_Play, but a matching player is put into its loading state
		// instead of playing.
		int len = orgListview.getChildCount();
		for (int i= 0;i<len;i++){
			try{
				View view = orgListview.getChildAt(i);
				if (view!=null){
					if (view instanceof CommentItem)
						((CommentItem)view).updatePlayState();
					else if (view instanceof CommentItemHasMusic)
						((CommentItemHasMusic)view).updatePlayState();
					else if (view instanceof DetailItem) {
						((DetailItem)view).MuzzikMusic.Stop();
						if (((DetailItem)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((DetailItem)view).MuzzikMusic.Loading();
						}
					}
					else if (view instanceof DetailSelf){
						((DetailSelf)view).MuzzikMusic.Stop();
						if (((DetailSelf)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((DetailSelf)view).MuzzikMusic.Loading();
						}
					}
					
					if (view instanceof TimelineContextView){
						((TimelineContextView)view).MuzzikMusic.Stop();
						if (((TimelineContextView)view).MuzzikMusic.getPlayId().equals(PlayService.getClickButton())){
							((TimelineContextView)view).MuzzikMusic.Loading();
						}
					}
				}
			}catch (Exception e) {
				if (lg.isDebug()) e.printStackTrace();
			}
		}
	}
	
	/**
	 * 快速滑动之后将头像加载出来
	 */
	public void updateAvatars()
	{
		// Runs after a fling ends or on message 8237; reposted rows refresh their whole UI rather
		// than just an avatar.
		int len = orgListview.getChildCount();
		for (int i= 0;i<len;i++){
			try{
				View view = orgListview.getChildAt(i);
				if (view!=null){
					if (view instanceof CommentItem)
						((CommentItem)view).updateAvatar();
					else if (view instanceof CommentItemHasMusic)
						((CommentItemHasMusic)view).updateAvatar();
					else if (view instanceof DetailItem) {
						 ((DetailItem)view).updateAvatar();
						
						 ((DetailItem)view).updateAvatar();
					}
					else if (view instanceof DetailSelf) {
						 ((DetailSelf)view).updateAvatar();
						 
						 ((DetailSelf)view).updateAvatar();
					}
					else if (view instanceof TimelineContextView)
						 ((TimelineContextView)view).updateUI();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Order matters: flags, cursor, data, upload queue and the old adapter are reset before the
	 * new adapter is built, so nothing from the previous post survives.
	 */
	public void setData(HashMap<String, Object> data) {
		isUsed = true;
		
		NeedRequestMore = true;
		lastId = null;
		getData().clear();
		getUploadingQueue().clear();
		
		if (listAdapter != null){
			// The old adapter is notified after the shared list was cleared, so it shows no rows
			// before being dropped.
			listAdapter.notifyDataSetChanged();
			listAdapter.Twinfo = null;
			listAdapter.PTwinfo = null;
			listAdapter.hasShow = false;
			listAdapter = null;
		}
		
		try {
			louzhu = (String) data.get(cfg_key.KEY_UID);
			msgid = (String) data.get(cfg_key.KEY_MSGID);

			// The new adapter is built on the same getData list that the reply handlers edit, so
			// notifyDataSetChanged after each edit redraws the list.
			listAdapter = new TwDetailAdapter(mContext, message_queue, louzhu, getData(), 0);
			listAdapter.setTag(Tag);
			listAdapter.setTwinfo(lg.fromHere(),data);
			orgListview.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reposted part is loaded from TwDetailPool first, then from the detail cache keyed by
		// pid, and otherwise from the network.
		if (listAdapter.Twinfo != null && listAdapter.Twinfo.containsKey(cfg_key.KEY_PID) ){
			pid = (String) listAdapter.Twinfo.get(cfg_key.KEY_PID);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_MSGID, msgid);
			// 10394 is routed by DispatchMessage to AckPtwLoadFinish; here it is posted after a 20
			// ms delay.
			msg.what = 10394;
			msg.obj = bundle;
			if(TwDetailPool.isContain(pid)){
				listAdapter.setPTwinfo(TwDetailPool.getTwDetailInfo(pid));
				listAdapter.notifyDataSetChanged();
				message_queue.sendMessageDelayed(msg,20);
			}
			else
			{
				// read cache
				String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, mContext, pid);
				// A cached value equal to cfg_Error.msg_deleted counts as no cache and leads to a
				// network request.
				if (!DataHelper.IsEmpty(jsonString)
						&& !jsonString.equals(cfg_Error.msg_deleted)){
					try {
						TwDetailAckData pData = new TwDetailAckData();
						JSONObject pjsonObject = new JSONObject (jsonString);
						// If the cached JSON parses but GetData returns null, no request is made;
						// only an exception falls back to RequestPTwDetail.
						if (pData.GetData(pjsonObject) != null){
							listAdapter.setPTwinfo(pData.GetMetaData());
							listAdapter.notifyDataSetChanged();
							message_queue.sendMessageDelayed(msg,20);
						}
					} catch (Exception e) {
						if (lg.isDebug()) e.printStackTrace();
						RequestPTwDetail();
					}
				}
				else
					RequestPTwDetail();
			}
		}
		
		// read cache
        String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikComment, mContext, msgid);
        // Cached comments are shown at once with isCache true, which leaves lastId untouched; the
        // network request below then replaces them.
        if (!DataHelper.IsEmpty(jsonString))
        {
        	try {
    			JSONObject jsonObject = new JSONObject(jsonString);
    			AckRequestNewestComment(jsonObject, true);
    		} catch (Exception e) {
    			if (lg.isDebug()) e.printStackTrace();
    		}
        }
        
		RequestNewestComment();
	}
	
	/**
	 * Draws the first visible post row into an ARGB_8888 bitmap; returns null when no such row is
	 * on screen or drawing fails, for example a zero-sized child, which createBitmap rejects.
	 */
	public Bitmap getMuzzikShot(){
		Bitmap ret = null;
		try {
		    int len = orgListview.getChildCount();
		    for (int i = 0; i < len; i++) {
			View child = orgListview.getChildAt(i);
			if (child instanceof DetailItem || child instanceof DetailSelf) {
			    ret = Bitmap.createBitmap(child.getWidth(), child
				    .getHeight(), Bitmap.Config.ARGB_8888);
			    child.draw(new Canvas(ret));
			    return ret;
			}
		    }
		} catch (Exception e) {
		    if (lg.isDebug())
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 转载成功之后将转载加1
	 */
	public void ReMuzzik()
	{
		try {
		    int len = orgListview.getChildCount();
		    for (int i = 0; i < len; i++) {
			View child = orgListview.getChildAt(i);
			if (child instanceof DetailItem) {
			    if (((DetailItem) child).mark_msgid
				    .equals(msgid)) {
				((DetailItem) child).ReMuzzikSumAddOne();
				break;
			    }
			} else if (child instanceof DetailSelf) {
			    if (((DetailSelf) child).mark_msgid
				    .equals(msgid)) {
				((DetailSelf) child).ReMuzzikSumAddOne();
				break;
			    }
			}
		    }
		    if (listAdapter.Twinfo != null) {
				listAdapter.Twinfo.put(cfg_key.KEY_IS_REPOST, true);
				// Unboxes the stored count, e.g. 4 becomes 5; a missing count throws and is caught
				// after KEY_IS_REPOST was already set.
				int oldData = (Integer) listAdapter.Twinfo
					.get(cfg_key.KEY_RE_MUZZIK_SUM);
				listAdapter.Twinfo.put(cfg_key.KEY_RE_MUZZIK_SUM,
					oldData + 1);
		    }
		} catch (Exception e) {
		    if (lg.isDebug())
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示评论
	 */
	public void showComments()
	{
		try {
		    int len = orgListview.getChildCount();
		    for (int i = 0; i < len; i++) {
			View view = orgListview.getChildAt(i);
			if(view!=null)
			{
			    if (view instanceof DetailItem
				    || view instanceof DetailSelf) {
				// Selects the row two past the post row's child index, e.g. a post at child 1
				// selects position 3.
				orgListview.setSelection(i + 2);
				break;
			    }
			}
		    }
		} catch (Exception e) {
		    if (lg.isDebug()){
			e.printStackTrace();
		    }
		}
	}
	
	 /**
	  * Message Handler
	  * @param msg
	 */
	 public void DispatchMessage(Message msg){
		// Debug logging skips the frequent broadcast and refresh types listed here.
		if(lg.isDebug()){
			//收到的所有消息的类型
			if(cfg_Operate.OperateType.BROCAST_PLAY_POSITION!=msg.what 
				&& cfg_Operate.OperateType.SWITCH_TITLE!=msg.what 
				&& cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS!=msg.what
				&& 8301!=msg.what
				&& 8300!=msg.what
				&& cfg_Operate.OperateType.BROCAST_PLAY_POSITION!=msg.what
				&& cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH!=msg.what
				&& 12296!=msg.what
				&& cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS!=msg.what
				&& 12290!=msg.what
			){
			 
			 
				lg.i(lg.fromHere(), "msg.what", 
							msg.what + 
							" "+ 
							cfg_Operate.getMessageType(msg.what));
			}
		}
		 switch (msg.what) {
			case 8222:
			case 8227:
			case 8260:
				// 停止播放
				setPlayState_Stop();
				break;
			case 8221:
				// 开始播放
				setPlayState_Play();
				break;
			case 8214:
				// 上传进度
				try {
				    // The progress key is the hash of the uploaded file; only hashes that
				    // CommentWithFile placed in UploadingQueue update a row.
				    Bundle bundle = (Bundle) msg.obj;
				    String filePath = bundle
					    .getString(cfg_key.KEY_FILEPATH);
				    String hashCode = MusicStore
					    .GetFileHashCode(filePath);
				    if (isInUploadingQueue(hashCode)) {
					if (lg.isDebug())
					    lg.e(lg.fromHere(), hashCode,
						    "progress "
							    + bundle
								    .getInt(cfg_key.KEY_PROGRESS));
					UpdateProgress(hashCode, bundle
						.getInt(cfg_key.KEY_PROGRESS));
				    }
				} catch (Exception e) {
				    if (lg.isDebug())
					e.printStackTrace();
				}
				break;
			case 8220:
				// 正在加载
				setPlayState_Loading();
				break;
			case 8292:
				// 检查图片
				if (!orgListview.isFling) {
				    try {
					int len = orgListview.getChildCount();

					for (int i = 0; i < len; i++) {
					    View child = orgListview
						    .getChildAt(i);
					    if (child != null) {
						if (child instanceof DetailItem) {
						    ((DetailItem) child)
							    .CheckImage();
						    break;
						} else if (child instanceof DetailSelf) {
						    ((DetailSelf) child)
							    .CheckImage();
						    break;
						}
					    }
					}
				    } catch (Exception e) {
					if (lg.isDebug())
					    e.printStackTrace();
				    }
				}
				break;
			case 8237: {
				// 更新头像
				updateAvatars();
				break;
			}
			case DATA_TYPE_CHANGE: {
				Bundle bundle = (Bundle) msg.obj;
				// Hands the file path and new msgid from AckWithReplySuccess to
				// DataHelper.DataTypeChange, which works on the upload queue, data list and
				// adapter.
				DataHelper.DataTypeChange(getUploadingQueue(), getData(), (String) bundle.get(cfg_key.KEY_FILEPATH), (String) bundle.get(cfg_key.KEY_MSGID), listAdapter);
				break;
			}
			case 10394:{
				// “转自”部分加载完毕
				AckPtwLoadFinish();
				break;
			}
			case 78: {
				// “转自”部分的详情返回
				Bundle bundle = (Bundle) msg.obj;
				// Accepts the reply only if its tag equals the current msgid, with null compared
				// to null, so a reply for an earlier post is dropped.
				if (bundle != null && bundle.containsKey(cfg_key.KEY_MSGID)
						&& (msgid == null ? bundle.getString(cfg_key.KEY_MSGID) == null : msgid.equals(bundle.getString(cfg_key.KEY_MSGID)))) {
					JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
					if (jsonObject != null && JSONHelper.IsSuccessRequest(jsonObject)) {
						try {
							TwDetailAckData Data = new TwDetailAckData();
							if (Data.GetData(jsonObject) != null) {
								listAdapter.setPTwinfo(Data.GetMetaData());
								listAdapter.notifyDataSetChanged();
								Message mm = new Message();
								Bundle bb = new Bundle();
								bb.putString(cfg_key.KEY_MSGID, msgid);
								mm.what = 10394;
								mm.obj = bb;
								// Unlike the cache path in setData, 10394 is sent with no delay;
								// the reply JSON is then cached under the current pid.
								message_queue.sendMessage(mm);
								ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, mContext, pid, jsonObject.toString());
							}
						} catch (Exception e) {
							if (lg.isDebug()) e.printStackTrace();
						}
					}
				}
				break;
			}
			case 8211:{
				// 评论发送成功
			    AckWithReplySuccess(msg);
				break;
			}
			case 8215:{
				CommentWithFile(msg);
				break;
			}
			case 129: {
				// 最新评论返回
				try {
					Bundle bundle = (Bundle) msg.obj;
					String mid = bundle.getString(cfg_key.KEY_MSGID);

					// A bundle without a msgid throws here, and the catch turns that into a
					// skipped reply.
					if (mid.equals(msgid)) {
					    JSONObject jsonObject = JSONHelper.AnalyticJSONMessage(msg);
					    AckRequestNewestComment(jsonObject,false);
					}
				} catch (Exception e) {
					if (lg.isDebug()) e.printStackTrace();
				}
				break;
			}
			case 131: {
				// 更多评论返回
				try {
					Bundle bundle = (Bundle) msg.obj;
					String mid = bundle.getString(cfg_key.KEY_MSGID);
					if (lg.isDebug())
						lg.e(lg.fromHere(), "ACK_REQUEST_REPLY_LIST",
								mid + " " + msgid);

					if (mid.equals(msgid)) {
						JSONObject jsonObject = JSONHelper
								.AnalyticJSONMessage(msg);
						AckRequestMoreComment(jsonObject);
					}
				} catch (Exception e) {
					if (lg.isDebug()) e.printStackTrace();
				}

				break;
			}
			case 12302:{
				// 更新首发者
				try{
					Bundle bundle = (Bundle) msg.obj;
					String mid = bundle.getString(cfg_key.KEY_MSGID);
					// Only the first visible post row updates its first poster.
					if (mid.equals(msgid)){
						int len = orgListview.getChildCount();
						for (int i = 0; i < len; i++) {
						    View child = orgListview.getChildAt(i);
						    if (child != null) {
								if (child instanceof DetailItem) {
								    ((DetailItem) child).updateFirstPoster();
								    break;
								} else if (child instanceof DetailSelf) {
								    ((DetailSelf) child).updateFirstPoster();
								    break;
								}
						    }
						}
					}
				}
					catch(Exception ex)
					{
						if(lg.isDebug()) ex.printStackTrace();
					}
					break;
			}
			case 12303:{
				// 更新“转自”部分的用户信息
				try{
				    int len = orgListview.getChildCount();
					for (int i = 0; i < len; i++) {
					    View child = orgListview.getChildAt(i);
					    if(child!=null)
					    {
						// Only the first visible reposted-from view reloads its message.
						if (child instanceof TimelineContextView) {
						    ((TimelineContextView) child)
							    .initMessage();
						    break;
						}
					    }
					}
				}catch(Exception e){
					if(lg.isDebug()) e.printStackTrace();
				}
				break;
			}
			default:
				// Codes not handled here go to the base class.
				super.DispatchMessage(msg);
				break;
			}
	 }
	 
	/**
	 * 评论了一条有MP3文件的消息
	 * @param msg
	 */
	private void CommentWithFile(Message msg){
		// Expects a Bundle holding KEY_MSGID; anything else throws, since this method has no
		// catch.
		Bundle bundle = (Bundle) msg.obj;
		String msgid_ = bundle.getString(cfg_key.KEY_MSGID);
		if (msgid_.equals(msgid)){
			String hashCode = bundle
					.getString(cfg_key.KEY_MUSICHASH);
			TwListAckData Data = new TwListAckData();
			// Builds a placeholder row from the upload task id; if it is not a repeat, it is
			// inserted at the top, the comment count rises and its hash joins UploadingQueue so
			// progress messages reach it.
			if (Data.GetDataForDetailUploadFadeData((int) bundle
					.getLong(cfg_key.KEY_TASK_ID)) != null) {
				if (!IsRepeat(Data.GetValuefromKey(cfg_key.KEY_MSGID))) {
					DataHelper
							.insertElemIntoHashMapWithOutCheckRepeat(
									getData(), 0,
									Data.GetMetaData());

					CommentSumAddOne();
					listAdapter.notifyDataSetChanged();
					getUploadingQueue().put(hashCode, "");
				}
			} else if (lg.isDebug())
				lg.e(lg.fromHere(), "add fail", "");
		} else {
			if (lg.isDebug())
				lg.i(lg.fromHere(), "msgid_ = " + msgid_,
						"msgid = " + msgid);
		}
	}
	
	private void AckWithReplySuccess(Message msg)
	{
		try {
		    Bundle bundle = (Bundle) msg.obj;
		    int taskid = bundle.getInt(cfg_key.KEY_TASK_ID);
		    // Every lookup reads the same PutTask entry by task id, so the task must still be
		    // registered when this runs.
		    String msgid_ = (String) PutTask.getTask(taskid).params
			    .get(cfg_key.KEY_MSGID);

		    // && binds tighter than ||, so this branch runs when the task has a real file path, or
		    // when the reply is not part of the thread rooted at msgid.
		    if (PutTask.getTask(taskid).params
			    .containsKey(cfg_key.KEY_FILEPATH)
			    && !((String) PutTask.getTask(taskid).params
				    .get(cfg_key.KEY_FILEPATH))
				    .equals(cfg_key.KEY_FILEPATH)
			    || !isCommentOfHost(msgid_)) {
			String replyMsgid = (String) PutTask.getTask(taskid).params
				.get(cfg_key.KEY_MSGID);

			// Only for this page: the row's progress is set to 100 and a DATA_TYPE_CHANGE is
			// posted 100 ms later with the file path and the task's KEY_ID as msgid.
			if (replyMsgid.equals(msgid)) {
			    UpdateProgress(
				    (String) PutTask.getTask(taskid).params
					    .get(cfg_key.KEY_MUSICHASH),
				    100);

			    Message m = new Message();
			    Bundle b = new Bundle();
			    b.putString(cfg_key.KEY_FILEPATH,
				    (String) PutTask.getTask(taskid).params
					    .get(cfg_key.KEY_FILEPATH));
			    b.putString(cfg_key.KEY_MSGID,
				    (String) PutTask.getTask(taskid).params
					    .get(cfg_key.KEY_ID));
			    m.what = DATA_TYPE_CHANGE;
			    m.obj = b;
			    message_queue.sendMessageDelayed(m, 100);
			}
		    } else {
			// Text-only replies build their row with GetDataForDetailFadeData and are also pooled
			// in TwDetailPool so later replies can walk their chain.
			if (PutTask.getTask(taskid).response
				.getBoolean(cfg_key.KEY_ONLY_TXET)) {
			    if (lg.isDebug())
				lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS",
					"KEY_ONLY_TXET");
			    try {
				TwListAckData Data = new TwListAckData();

				if (Data.GetDataForDetailFadeData(taskid) != null) {
				    if (!IsRepeat(Data
					    .GetValuefromKey(cfg_key.KEY_MSGID))) {
					Data.inCaseOfEmpty();
					DataHelper
						.insertElemIntoHashMapWithOutCheckRepeat(
							getData(), 0,
							Data.GetMetaData());

					TwDetailPool.addTwDetailInfo(Data
						.GetMetaData());
				    }
				    // The count rises whenever a row was built, even if IsRepeat rejected it.
				    CommentSumAddOne();
				    listAdapter.notifyDataSetChanged();
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			} else {
			    if (lg.isDebug())
				lg.i(lg.fromHere(), "BROCAST_REPLY_TW_SUCCESS",
					"NOT KEY_ONLY_TXET");
			    try {
				TwListAckData Data = new TwListAckData();

				// Other replies build their row with GetDataForReplyFadeData and are tagged as
				// server data with no recommendation before insertion.
				if (Data.GetDataForReplyFadeData(taskid) != null) {
				    if (!IsRepeat(Data
					    .GetValuefromKey(cfg_key.KEY_MSGID))) {
					Data.inCaseOfEmpty();
					
					//手工添加DataType
					Data.addData(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
					Data.addData(cfg_key.KEY_NEED_RECOMMAND, false);

					DataHelper
						.insertElemIntoHashMapWithOutCheckRepeat(
							getData(), 0,
							Data.GetMetaData());
				    }

				    CommentSumAddOne();
				    listAdapter.notifyDataSetChanged();
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns 0 when Twinfo or the key is missing or not an Integer, because the exception is
	 * swallowed; negative values are clamped to 0.
	 */
	private int getNumberInInfo(String key){
		int ret = 0;
		try {
			ret = (Integer) listAdapter.Twinfo.get(key);
			if (ret < 0) ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}
	
	private void setNumberAddOne(String key){
		try {
			// Starts from the clamped value, e.g. a stored -3 reads as 0 and 1 is stored; unlike
			// setNumberSubOne, the adapter is not notified.
			int ret = getNumberInInfo(key) + 1;
			if (ret < 0) ret = 0;
			listAdapter.Twinfo.put(key,ret);
		} catch (Exception e) {
		}
	}
	
	private void setNumberSubOne(String key){
		try {
			// Never stores below 0, e.g. 0 becomes -1 and is clamped back to 0.
			int ret = getNumberInInfo(key) -1;
			if (ret < 0) ret = 0;
			listAdapter.Twinfo.put(key,ret);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	private int getLikeSum(){
		return getNumberInInfo(cfg_key.KEY_MOVEDSUM);
	}
	
	private int getCommentSum(){
		return getNumberInInfo(cfg_key.KEY_CMTSUM);
	}
	
	//comment sum
	public void CommentSumAddOne(){
		// Updates Twinfo and then the first visible post row directly, since that row does not
		// rebind from Twinfo here.
		setNumberAddOne(cfg_key.KEY_CMTSUM);
		try {
	            int len = orgListview.getChildCount();
	            for (int i = 0; i < len; i++) {
					View child = orgListview.getChildAt(i);
					if (child != null) {
					    if (child instanceof DetailItem) {
						((DetailItem) child)
							.CommentSumAddOne();
						break;
					    } else if (child instanceof DetailSelf) {
						((DetailSelf) child)
							.CommentSumAddOne();
						break;
					    }
					}
	            }
		} catch (Exception e) {
		    if (lg.isDebug())
			e.printStackTrace();
		}
	}
	
	public void CommentSumSubOne(){
		setNumberSubOne(cfg_key.KEY_CMTSUM);
	}
	
	//movednum
	public void MovedNumAddOne(){
		setNumberAddOne(cfg_key.KEY_MOVEDSUM);
	}
	
	public void MovedNumSubOne(){
		setNumberSubOne(cfg_key.KEY_MOVEDSUM);
	}
	
	/**
	 * True for msgid itself, or when following KEY_REPLY links through TwDetailPool reaches msgid,
	 * e.g. c2 replies to c1 and c1 replies to msgid; a link that is not pooled or has no KEY_REPLY
	 * ends the walk as false.
	 */
	public boolean isCommentOfHost(String mid)
	{
		boolean isHost = false;
		if (!mid.equals(msgid)){
			String cur = mid;
			while (TwDetailPool.isContain(cur)) {
			   HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(cur);
			   if (data != null && data.containsKey(cfg_key.KEY_REPLY)){
				   cur = (String) data.get(cfg_key.KEY_REPLY);
				   if (cur.equals(msgid)){
					   isHost = true;
					   break;
				   }
			   }
			   else{
				   break;
			   }
			}
		}
		else{
			isHost = true;
		}
		return isHost;
	}
	
	/**
	 * md5 is the file hash used as the UploadingQueue key.
	 */
	public void UpdateProgress(String md5 ,int value){
		DataHelper.UpdateProgress(getUploadingQueue(), getData(), md5, value, listAdapter);
	}
	
	/**
	 * Callers pass the file hash, not a path.
	 */
	public boolean isInUploadingQueue(String filePath){
		return getUploadingQueue().containsKey(filePath);
	}
	
	public HashMap<String,String> getUploadingQueue(){
		if (UploadingQueue == null) UploadingQueue = new HashMap<String,String>();
		return UploadingQueue;
	}
	
	/**
	 * Replaces the whole list: prepareForNewest clears the rows and the repeat map first.
	 */
	public void AckRequestNewestComment(JSONObject jsonObject,boolean isCache)
	{
		prepareForNewest();
		try {
			if(lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(),"" + jsonObject.toString());
			
			// Only a network reply moves the paging cursor; cached data leaves lastId as it was.
			if (!isCache)
				lastId = jsonObject.optString(cfg_key.KEY_TAIL);
			
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			// Walks backwards and inserts each item at index 0, so the list ends in array order,
			// e.g. [A,B,C] inserts C, then B, then A, giving A,B,C.
			for (int i = len - 1; i >= 0; i--) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (isCache){
						if (Data.GetDataFromCache(item) != null) {
							if (!IsRepeat(Data
									.GetValuefromKey(cfg_key.KEY_MSGID))) {
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(
										getData(), 0, Data.GetMetaData());
		
								listAdapter.notifyDataSetChanged();
								
								
								// Each new comment is also pooled as detail data, which
								// isCommentOfHost relies on to walk reply chains.
								TwDetailAckData detailData = new TwDetailAckData();
								if (detailData.GetData(item) != null) {
									TwDetailPool.addTwDetailInfo(detailData
											.GetMetaData());
								}
							}
						}
					}
					else{
						if (Data.GetData(item) != null) {
							if (!IsRepeat(Data
									.GetValuefromKey(cfg_key.KEY_MSGID))) {
								DataHelper.insertElemIntoHashMapWithOutCheckRepeat(
										getData(), 0, Data.GetMetaData());
		
								listAdapter.notifyDataSetChanged();
								
								
								TwDetailAckData detailData = new TwDetailAckData();
								if (detailData.GetData(item) != null) {
									TwDetailPool.addTwDetailInfo(detailData
											.GetMetaData());
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Any row in the list, cached or not, re-enables load-more.
			if(getData().size() > 0) NeedRequestMore = true;
			
			// Only network replies are cached, keyed by msgid.
			if (!isCache)
				ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikComment, mContext, msgid, jsonObject.toString());
			// An empty list stops paging and removes the footer; if KEY_MUZZIK_LST is missing, the
			// exception is caught and the list stays cleared.
			if (len == 0) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void RequestNewestComment()
	{
		if(lg.isDebug())
		    lg.i(lg.fromHere(),"RequestNewestReply","");
		// The footer is added on the calling thread before the worker starts.
		listAdapter.addFooterRefresh(lg.fromHere(),8207);
		// Captured so a later setData does not change the msgid the request was made for.
		final String reqMsgid = msgid;
		
		new Thread(){
			@Override
			public void run() {
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    NoticeRequestFinishHelper.DelayNoticeRequestNewestFinish(message_queue, 8207);
			    // Get runs synchronously on this worker thread; only a successful reply is posted,
			    // but the finish notice below is sent either way.
			    Message msg = Get(
				cfgUrl.comments(reqMsgid),
				128,
				nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg))
				{
				    Bundle bundle = (Bundle) msg.obj;
				    // The reply is tagged with the msgid the request was made for.
				    // The handler compares it with the current msgid to drop stale replies.
				    bundle.putString(cfg_key.KEY_MSGID, reqMsgid);
				    message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);
			}
		}.start();
	}
	
	/**
	 * 滚动列表，露出“转自”部分
	 */
	private void AckPtwLoadFinish()
	{
		// Runs once per adapter, guarded by hasShow, and only when a reposted part exists.
		if (listAdapter.hasPid() && !listAdapter.hasShow) {
			if (lg.isDebug())lg.e(lg.fromHere(), "PTW_LOAD_FINISH", "listAdapter.getCount() = " + listAdapter.getCount());
			listAdapter.hasShow  = true;		
			orgListview.setSelection(2);
			// Two nested 500 ms delays give about one second before the adjustment; if the first
			// row sits at the top, the list scrolls up 10dp, otherwise by that row's bottom minus
			// 10dp, over 1000 ms.
			message_queue.postDelayed(new Runnable() {
			    
			    public void run() {
				message_queue.postDelayed(new Runnable() {
				    @Override
				    public void run() {
					try {
					    if (orgListview.getChildAt(0) != null
						    && orgListview.getChildAt(0)
							    .getTop() == 0) {
						if (lg.isDebug())
						    lg.e(lg.fromHere(),"PTW_LOAD_FINISH",
									"list.smoothScrollBy "
											+ -DataHelper
													.dip2px(mContext, 10));
						
						orgListview.smoothScrollBy(
							-DataHelper
								.dip2px(mContext, 10),
							1000);
					    } else {
						if (lg.isDebug())
						    lg.e(lg.fromHere(),"PTW_LOAD_FINISH",
									"TRY_TO_SHOW_PTW "
									+ (orgListview.getChildAt(0).getBottom() - DataHelper.dip2px(mContext, 10)));
						orgListview.smoothScrollBy(
							orgListview.getChildAt(0).getBottom()
								- DataHelper.dip2px(mContext, 10),
							1000);
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					}
				    }
				}, 500);
			    }
			}, 500);
		}
	}
	
	/**
	 * Appends in array order at the end of the list, unlike the newest-comments path, which
	 * inserts at the top.
	 */
	public void AckRequestMoreComment(JSONObject jsonObject)
	{
		try {
			JSONArray jsonArray = jsonObject
					.getJSONArray(cfg_key.KEY_MUZZIK_LST);

			int len = jsonArray.length();
			// optString gives an empty string when KEY_TAIL is absent, which RequestMoreComment
			// treats as no cursor.
			lastId = jsonObject.optString(cfg_key.KEY_TAIL);

			for (int i = 0; i < len; i++) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(item) != null) {
						if (!IsRepeat(Data
								.GetValuefromKey(cfg_key.KEY_MSGID))) {
							DataHelper
									.appendElemIntoHashMapWithoutCheckRepeat(
											getData(), Data.GetMetaData());

							listAdapter.notifyDataSetChanged();
							
							
							
							TwDetailAckData detailData = new TwDetailAckData();
							if (detailData.GetData(item) != null) {
								TwDetailPool.addTwDetailInfo(detailData
										.GetMetaData());
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An empty page stops further load-more requests and removes the footer.
			if (len == 0) {
				NeedRequestMore = false;
				listAdapter.cancelFooterRefresh();
			}
		} catch (Exception e) {
		    if (lg.isDebug())
			e.printStackTrace();
		}

	}
	
	public void RequestMoreComment()
	{
		// Only msgid is captured; lastId is read on the worker thread when the request is built.
		final String reqMsgid = msgid;
		new Thread(){
			@Override
			public void run() {
				NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue, 8208);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// With an empty cursor the request is sent without KEY_FROM.
				if (!DataHelper.IsEmpty(lastId))
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM,lastId));
				Message msg = Get(
					cfgUrl.comments(reqMsgid),
					130,
					nameValuePairs);
				if(HttpHelper.IsSuccessRequest(msg))
				{
				    Bundle bundle = (Bundle) msg.obj;
				    bundle.putString(cfg_key.KEY_MSGID, reqMsgid);
				    message_queue.sendMessage(msg);
				}
				NoticeRequestFinishHelper.NoticeRequestMoreFinish(message_queue);
			}
		}.start();
	}
	
	public void RequestPTwDetail()
	{
		// Both ids are captured before the thread starts, so a later setData cannot change them
		// mid-request.
		final String reqMsgid = msgid;
		final String reqPid = pid;
		new Thread(){
			@Override
			public void run() {
				// Does nothing when there is no pid, not even a finish notice.
				if(!DataHelper.IsEmpty(reqPid)){
					if (lg.isDebug())
						lg.e(lg.fromHere(), "RequestPTwDetail", reqMsgid + " Data.hasPid() = " + reqPid);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MSGID,reqPid));
						Message msg = Get(
							cfgUrl.mdetail(reqPid),
							77,
							nameValuePairs);
						if(HttpHelper.IsSuccessRequest(msg))
						{
						    Bundle bundle = (Bundle) msg.obj;
						    // Tagged with the page msgid, not the pid, because case 78 compares
						    // the tag against msgid.
						    bundle.putString(cfg_key.KEY_MSGID, reqMsgid);
						    message_queue.sendMessage(msg);
						}
				}
			}
		}.start();
	}

	public void prepareForNewest()
	{
		getData().clear();
		// The repeat map is cleared with the rows, or re-fetched comments would be rejected as
		// repeats.
		ClearRepeatCache();
	}
	
	//重复内容比对模块
	public HashMap<String,String> getInCaseRepeatMap(){
		if (InCaseRepeat==null)
			InCaseRepeat = new HashMap<String,String>();
		return InCaseRepeat;
	}
	
	public void ClearRepeatCache()
	{
		getInCaseRepeatMap().clear();
	}
	
	/**
	 * Lets a removed comment's msgid be inserted again later.
	 */
	public void DeleteCacheRecord(String id)
	{
		if (getInCaseRepeatMap().containsKey(id))
			getInCaseRepeatMap().remove(id);
	}
	
	/**
	 * Checking also records the id, so IsRepeat("a") returns false the first time and true every
	 * time after, until the map is cleared.
	 */
	public boolean IsRepeat(String id)
	{
		boolean isRepeat = false;
		if (getInCaseRepeatMap().containsKey(id)){
			isRepeat = true;
		}
		else {
			getInCaseRepeatMap().put(id, "");
		}
		return isRepeat;
	}
}
