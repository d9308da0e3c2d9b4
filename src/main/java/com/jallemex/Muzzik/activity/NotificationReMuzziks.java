/*
 * Shows notifications of the re-muzzik type in a pull-down-refresh list that is the single page of
 * a ViewPager. On creation it either clears the cached list and the unread counters and then loads
 * the unread items from the network, or shows the cached list, requesting the newest list when
 * there is no cache. Requests run on background threads and post their replies to message_queue,
 * whose Handler routes every message through DispatchMessage on the UI thread. Both ack handlers
 * accept two JSON layouts, keep the paging cursor in tail, and append items to the shared data
 * list through DealWithJSONArray.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.NotificationCommentAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.adapter.NotificationReMuzzikAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.jallemex.Muzzik.view.NotificationMuzzikView;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Error;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.NotificationProfile;

import service.PlayService;

import util.DataHelper;
import util.NotificationHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class NotificationReMuzziks  extends BaseActivity {

	NormalTitleView header;
	NotificationReMuzzikAdapter listAdapter;
	ViewPager mViewPager;
	BasePullDownRefreshListViewEx orgListview;
	/**
	 * Created lazily by getData. The adapter holds this same list, so it is cleared and appended
	 * to in place and never replaced.
	 */
	ArrayList<HashMap<String,Object>> data=null;
	/**
	 * Request codes matched by DispatchMessage for the paging reply and the newest-list reply.
	 */
	final int ACK_REQUEST_NOTIFICATION_LIST =8327;
	final int ACK_REQUEST_NOTIFICATION_LIST_NEWEST =8325;
	/**
	 * Unread items still to load. It caps the page size in RequestMoreNotification and drops by
	 * the number of items each page adds.
	 */
	int UnReadCount=0;
	/**
	 * Paging cursor taken from the from field of the LUC layout. When it is not empty it is sent
	 * as KEY_TO with the next page request.
	 */
	String tail="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_comments);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		initMessage();
		initPannel();
		registerBrocast();
		// Read before ClearUnReadReMuzzikCount runs, so the count survives in this field after it
		// is cleared in the profile.
		UnReadCount = NotificationProfile.GetUnReadReMuzzikCount(getApplicationContext());
		if(UnReadCount>0)
		{
			listAdapter.isInitUnreadState = true;
			//	clear the cached list, unread notifications are loaded from the network
			ConfigHelper.WriteConfig(
					cfg_cache.cacheNotification, 
					getApplicationContext(), 
					cfg_Brocast.NOTIFY_ACTION_REMUZZIK,
					"");
			NotificationProfile.ClearUnReadReMuzzikCount(getApplicationContext());
			// The negative value takes these unread items out of the overall unread message count.
			NotificationProfile.UnReadMessageCountUpdate(-UnReadCount);
			RequestMoreNotification();
		}
		else
		{
			//	Show the cached list, or request the newest one if there is none
			ReadCache();
		}
		NotificationProfile.markLastNotificationRead(cfg_key.ACTION_REMUZZIK);
		// Header messages are scheduled only when the player state is neither -1 nor 2. State 4
		// picks 8227 and every other state picks 8221, and all of them go to
		// header.DispatchMessage.
		if(-1!=PlayService.getCurrentState()&&2!=PlayService.getCurrentState())
		{
			message_queue.sendEmptyMessageDelayed(8220,300L);
			if(4==PlayService.getCurrentState()){
				message_queue.sendEmptyMessageDelayed(8227,2000L);
			}else{
				message_queue.sendEmptyMessageDelayed(8221,2000L);
			}
		}
		
		
		
	}
	
	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		addImageBrocast();
		// brocast_types and brocats_codes are parallel lists. Index i pairs a broadcast type with
		// the message code that its receiver posts to message_queue.
		int len=brocast_types.size();
		for(int i=0;i<len;i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this,message_queue,brocast_types.get(i),brocats_codes.get(i).intValue()));
		}
	}
	@SuppressLint("HandlerLeak")
	public void initMessage()
	{
		// Created in onCreate on the UI thread, so handleMessage and DispatchMessage run there
		// even for replies posted from request threads.
		message_queue=new Handler()
		{
			  @Override
			  public void handleMessage(Message msg){//handle message
				  DispatchMessage(msg);
			  }
		};
		message_queue=message_queue;
	}
	public void initPannel()
	{
		mViewPager=(ViewPager) findViewById(R.id.vPager);
		header=(NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.title_notification_remuzzik);
		header.register(message_queue,Tag);		
		// Must run before initViewPager, because the pager's only page is orgListview. It also
		// creates listAdapter, which onCreate uses right after initPannel returns.
		initListView();
		initViewPager();				
	}
	public void initListView()
	{
		orgListview=new BasePullDownRefreshListViewEx(getApplicationContext(),null);
		orgListview.setParentMessageQueue(message_queue);
		orgListview.setDivider(null);
		orgListview.setonRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
				RequestNewestReMuzziksNotification();
			}
			//	While unread notifications are being shown, more are only requested
			//	if some are still unread or the "more" button was clicked
			public void onLoadMore() {
				if(listAdapter.isInitUnreadState)
				{
					if(UnReadCount >0 ||listAdapter.hasClickMore)
					{
						RequestMoreNotification();
					}
				}
				else
				{
					if(listAdapter.needfooterRefresh)
					{
						RequestMoreNotification();
					}
				}
			}
		});
		orgListview.setOnScrollListener(new AbsListView.OnScrollListener(){
			// Remembers that a fling happened, so the idle state knows it has to refresh the rows
			// drawn while flinging.
			boolean isFling=false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				orgListview.onScrollStateChanged(view, scrollState);
				switch(scrollState)
				{
					case SCROLL_STATE_FLING:
						//	after a fling, the UI is rechecked once scrolling stops
						isFling=true;
						listAdapter.Fling();
						break;
					case SCROLL_STATE_IDLE:
						listAdapter.CancelFling();
						if(isFling)
						{
							UpdateUI();
						}
						isFling=false;
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				orgListview.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}});
		try
		{
			// The adapter is bound to the getData list. If construction throws, the error is only
			// printed and listAdapter stays null.
			listAdapter=new NotificationReMuzzikAdapter(
					getApplicationContext(),
					message_queue,
					getData(),
					R.layout.activity_twlist);
			orgListview.setAdapter(listAdapter);
			listAdapter.setAdapterName(Tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		orgListview.onRefreshComplete();
	}
	public void initViewPager()
	{
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			// The pager has exactly one page, and that page is orgListview itself.
			// isViewFromObject matches pages by identity.
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(orgListview);
				return orgListview;
			}
			public CharSequence getPageTitle(int position) {
				return "";
			}
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(orgListview);
			}
            @Override
            public int getCount() {
                    return 1;
            }});
	}
	public ArrayList<HashMap<String,Object>> getData()
	{
		if(null==data)
		{
			data=new ArrayList<HashMap<String,Object>>();
		}
		return data;
	}
	public void UpdateUI()
	{
		try
		{
			// Only the attached child rows are visited. Children that are not
			// NotificationMuzzikView, such as header or footer views, are skipped.
			int len=orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				View child=orgListview.getChildAt(i);
				if(null!=child && child instanceof NotificationMuzzikView)
				{
					((NotificationMuzzikView)child).UpdateUI();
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
	/**
	 * Called from onResume and from message 8237, and it walks the same visible rows as UpdateUI.
	 */
	public void setAvatars()
	{
		try
		{
			int len=orgListview.getChildCount();
			for(int i=0;i<len;i++)
			{
				View child=orgListview.getChildAt(i);
				if(null!=child && child instanceof NotificationMuzzikView)
				{
					((NotificationMuzzikView)child).setAvatar();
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
	@Override
	public void DispatchMessage(Message msg)
	{
		switch(msg.what)
		{
			// A bundle whose url is 34 opens the reply page. Every other url goes to the base
			// class.
			case 8195:
			{
				Bundle bundle=(Bundle)msg.obj;
				int url=bundle.getInt("url");
				switch(url)
				{
					case 34:
					{
						Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_REPLY_NOTIFY);
						String toid=bundle.getString(cfg_key.KEY_TOID);
						String msgid=bundle.getString(cfg_key.KEY_MSGID);
						String tomsgid=bundle.getString(cfg_key.KEY_REPLY);
						GotoReplyReplyPage(toid,msgid,tomsgid);
						return;
					}
					default:
					{
						super.DispatchMessage(msg);
						return;
					}
				}
			}
			case 8208:
			{
				//	"More" button clicked
				if(null!=listAdapter)
				{
					// Setting hasClickMore lets onLoadMore keep loading while the adapter is in
					// the unread state.
					listAdapter.hasClickMore=true;
					RequestMoreNotification();
				}
				break;
			}
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260: 
			{
				header.DispatchMessage(msg);
				break;
			}
			case 8237:
			{
				// Avatars are skipped while the list is flinging or when the inherited NeedTimer
				// flag is off.
				if(null!=listAdapter
						&&!listAdapter.isFling()
						&& NeedTimer)
				{
					setAvatars();
				}
				break;
			}
			case ACK_REQUEST_NOTIFICATION_LIST_NEWEST:
			{
				if(HttpHelper.IsSuccessRequest(msg))
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject!=null)
					{
						AckNewestReMuzziksNotification(jsonObject,false);
					}
				}
				break;
			}
			case ACK_REQUEST_NOTIFICATION_LIST:{
				// Runs before the success check, so loading ends even when the request fails.
				InitLodingFinish();
				if(HttpHelper.IsSuccessRequest(msg))
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (jsonObject!=null)
					{
						AckRequestReMuzziksNotification(jsonObject);
					}
				}
				break;
			}
			default:
			{
				super.DispatchMessage(msg);
				break;
			}
		}
	}
	public void GotoReplyReplyPage(String toid,String msgid,String tomsgid)
	{
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString(cfg_key.KEY_MSGID, msgid);
		bundle.putString(cfg_key.KEY_TOID, toid);
		// The reply context is stored in the ChoseMusic config for the next screen. The music type
		// is reset and the message text is set to empty.
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON,cfg_key.KEY_CHOSE_TO_REPLY);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MSGID,msgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOMSGID,tomsgid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE,cfg_key.KEY_NOT_CHOSE_YET);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TOID,toid);
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_MSG, "");
		String cache=ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(),toid);
		// A target name is added only when user detail for toid is cached. If that JSON fails to
		// parse, KEY_TONAME stays unset.
		if(!DataHelper.IsEmpty(cache))
		{
			UserDetailAckData data=new UserDetailAckData();
			try {
				data.GetData(new JSONObject(cache));
				ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_TONAME,data.GetValuefromKey(cfg_key.KEY_UNAME));
				bundle.putString(cfg_key.KEY_TONAME, data.GetValuefromKey(cfg_key.KEY_UNAME));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(lg.isDebug()){
			lg.e(lg.fromHere(), "toname",bundle.getString(cfg_key.KEY_TONAME));
		}
		intent.putExtras(bundle);
		intent.setClass(NotificationReMuzziks.this,Comment.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	/**
	 * Parses the first len items and returns how many were appended. An exception on one item is
	 * printed and the loop moves on to the next item. An item whose notify id repeats is skipped
	 * entirely. An item whose cached muzzik detail equals cfg_Error.msg_deleted is not appended.
	 */
	public int DealWithJSONArray(JSONArray jsonArray,int len)
	{
		int AddItemSum=0;
		for(int i=0;i<len;i++)
		{
			try
			{
				JSONObject item=jsonArray.getJSONObject(i);
				NotificationCommentAckData Data=new NotificationCommentAckData();
				if(null!=Data.GetData(item))
				{
					String notifyId=Data.GetValuefromKey(cfg_key.KEY_NOTIFYID);
					if(!IsRepeat(notifyId))
					{
						String msgid=Data.GetValuefromKey(cfg_key.KEY_MSGID);
						boolean isDelete=false;
						String jsonString=ConfigHelper.ReadConfig(
								cfg_cache.cacheMuzzikDetail, 
								getApplicationContext(), 
								msgid);
						if(!DataHelper.IsEmpty(jsonString))
						{
							if(!DataHelper.IsEmpty(jsonString)
									&& jsonString.equals(cfg_Error.msg_deleted))
							{
								isDelete=true;
							}
						}
						if(!isDelete)
						{
							// After appending, the muzzik cache and the user cache are checked for
							// the item's msgid and uid.
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(),Data.GetMetaData());
							CacheHelper.checkTwCache(
									getApplicationContext(),
									Data.GetValuefromKey(cfg_key.KEY_MSGID)
									);
							CacheHelper.checkUserInfoCache(
								getApplicationContext(), 
								Data.GetValuefromKey(cfg_key.KEY_UID)
								);
							AddItemSum++;
						}
						// While unread items remain, each new notification id is sent for
						// deletion, including items dropped because their message was deleted.
						if(UnReadCount>0)
						{
							if(!DataHelper.IsEmpty(notifyId))
							{
								NotificationHelper.RequestDeleteNotifycation(notifyId);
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
		return AddItemSum;
	}
	public void AckRequestReMuzziksNotification(JSONObject jsonObject)
	{
		JSONArray jsonArray=null;
		try
		{
			// With the LUC marker present, the list and the cursor come from the LUC keys.
			// Otherwise only KEY_NOTIFY_LST is read and tail is left unchanged.
			if( jsonObject.has(cfg_key.LUC.isLucVersion)){
				if(jsonObject.has(cfg_key.LUC.list)){
					jsonArray=jsonObject.getJSONArray(cfg_key.LUC.list);
				}	
				if(jsonObject.has(cfg_key.LUC.from)){
					tail=jsonObject.optString(cfg_key.LUC.from);
				}	
			}else{
				if(jsonObject.has(cfg_key.KEY_NOTIFY_LST))
					jsonArray=jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
			}
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(),lg._FUNC_(), "" + jsonObject);
			}
			if(null!=jsonArray)
			{
				int len = jsonArray.length();
				// loadMoreAlready is flagged only in the unread state after the "more" button was
				// clicked.
				if(listAdapter.isInitUnreadState
						&&listAdapter.hasClickMore)	
				{
					listAdapter.loadMoreAlready=true;
				}
				int AddItemSum=DealWithJSONArray(jsonArray,len);
				if(AddItemSum>0)
				{
					listAdapter.notifyDataSetChanged();
					// Example: with UnReadCount 35, a page that adds 20 items leaves 15, and the
					// next request then asks for 15. Once UnReadCount reaches zero or below,
					// requests go back to plain 20-item pages.
					if(UnReadCount>0)
					{
						UnReadCount -= AddItemSum;
					}
					else
					{
						// During normal paging, a page shorter than 20 items means nothing is
						// left, so the footer is removed.
						if (len < 20)
						{
							listAdapter.cancelFooterRefresh();
						}
					}
				}
				else
				{
					listAdapter.cancelFooterRefresh();
				}
			}
			else
			{
				listAdapter.cancelFooterRefresh();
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
	public void AckNewestReMuzziksNotification(JSONObject jsonObject,boolean isCache)
	{
		// Replaces the whole list. The repeat cache and data are cleared first, so no earlier id
		// counts as a repeat.
		InitLodingFinish();
		ClearRepeatCache();
		getData().clear();
		try
		{
			if(!isCache)
			{
				listAdapter.addFooterRefresh(lg.fromHere(),0);
			}
			//	A network response with fewer than 20 items has no more to load
			JSONArray jsonArray=null;			
			
			if( jsonObject.has(cfg_key.LUC.isLucVersion)){
				if(jsonObject.has(cfg_key.LUC.list)){
					jsonArray=jsonObject.getJSONArray(cfg_key.LUC.list);
				}	
				if(jsonObject.has(cfg_key.LUC.from)){
					tail=jsonObject.optString(cfg_key.LUC.from);
				}	
			}else{
				if(jsonObject.has(cfg_key.KEY_NOTIFY_LST))
					jsonArray=jsonObject.getJSONArray(cfg_key.KEY_NOTIFY_LST);
			}
			
			
			
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(),lg._FUNC_(), "" + jsonObject);
			}
			if(null!=jsonArray)
			{
				int len = jsonArray.length();
				if(!isCache&&len<20)
				{
					listAdapter.cancelFooterRefresh();
				}
				
				int AddItemSum=DealWithJSONArray(jsonArray,len);
				
				if(AddItemSum>0)
				{
					// Example: a full page of 20 that adds 12 items keeps the footer, while one
					// that adds 8 removes it, because repeated and deleted items lower the count.
					if(AddItemSum<10)
					{
						listAdapter.cancelFooterRefresh();
					}
					else
					{
						listAdapter.addFooterRefresh(lg.fromHere(),0);
					}
				}
				else
				{
					listAdapter.cancelFooterRefresh();
				}
				// Only network replies are written back to the cache, so a cache replay never
				// rewrites itself.
				if(!isCache){
					ConfigHelper.WriteConfig(
							cfg_cache.cacheNotification,
							getApplicationContext(),
							cfg_key.ACTION_REMUZZIK,
							jsonObject.toString()+"");
				}
			}
			else
			{
				listAdapter.cancelFooterRefresh();
			}
			
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		// Runs even when parsing threw, so the pull-down header is always reset.
		orgListview.onRefreshComplete();
	}
	public void RequestNewestReMuzziksNotification()
	{
		// The footer is shown on the UI thread before the request thread starts.
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg=null;
				// The request is built only for the LUC version. Otherwise msg stays null and
				// nothing is posted.
				if(cfgVersion.isLucVersion()){
					msg=Get(cfgUrl.notifylistByType(cfg_key.LUC.feedReposted), 8324,nameValuePairs);
				}
				if(null!=msg&&null!=message_queue)
				{
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void RequestMoreNotification()
	{
		listAdapter.addFooterRefresh(lg.fromHere(), 0);
		new Thread()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Example: UnReadCount 35 gives limit 20, 7 gives 7, and 0 or less sends the
				// default page of 20.
				int limit=UnReadCount;
				if(limit>0)
				{
					if(limit>20)
					{
						limit=20;
					}
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "" + limit));
				}
				else
				{
					//	just load another page
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "" + 20));
				}
				
				Message msg=null;
				if(cfgVersion.isLucVersion()){
					// Without a cursor the request carries no KEY_TO and asks for the list from
					// its start.
					if(!DataHelper.IsEmpty(tail)){
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_TO, tail));	
					}
					msg=Get(cfgUrl.notifylistByType(cfg_key.LUC.feedReposted), 8326,nameValuePairs);
				}
				if(null!=msg&&null!=message_queue)
				{
					message_queue.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * If the cached JSON is empty or fails to parse, hasCache stays false and the newest list is
	 * requested instead.
	 */
	public void ReadCache()
	{
		String jsonString;
		boolean hasCache=false;
		jsonString=ConfigHelper.ReadConfig(
			cfg_cache.cacheNotification, 
			getApplicationContext(), 
			cfg_Brocast.NOTIFY_ACTION_REMUZZIK);
		if(!DataHelper.IsEmpty(jsonString))
		{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				AckNewestReMuzziksNotification(jsonObject,true);
				hasCache=true;
			} 
			catch (Exception e) 
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		if(!hasCache)
		{
			RequestNewestReMuzziksNotification();
		}
	}
	 @Override  
	 public void onPause() {  
		 super.onPause();  
		 // MobclickAgent.onPause and MobclickAgent.onResume are paired with the activity lifecycle
		 // for Umeng session tracking.
		 MobclickAgent.onPause(this);  
	 }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
		try
		{
			// Avatars are refreshed for the rows that are visible when the activity returns to the
			// foreground.
			setAvatars();
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
}
