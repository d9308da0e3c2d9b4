/*
 * Shows a list of users with follow and unfollow controls. The rows come either from cached JSON,
 * for recommended users and same-song posters, or from a server response message. onCreate builds
 * the Handler first, then wires the header, the list and the adapter around the shared info_fall
 * list, and queues one list request in Task_queue. Timer, started from onResume, drains that queue
 * on the Handler's thread. Broadcasts, follow results and player state changes all arrive as
 * Messages routed by DispatchMessage, while scroll state decides when avatars are reloaded.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.adapter.UserListAdapter;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.SimpleBasePullDownRefreshListView;
import com.jallemex.Muzzik.view.TextPlayerTitle;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

public class ShowUsers extends BaseActivity
{
	SimpleBasePullDownRefreshListView list;
	@SuppressWarnings("FieldCanBeLocal")
    TextPlayerTitle header;
	
	/**
	 * Row data handed to listAdapter in SetAdapter; DealWithRequestFollowList appends to it and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> info_fall;

	
	/**
	 * 加载网络错误
	 */
	public final int HTTP_ERROR = 0;
	
	/**
	 * 请求错误
	 */
	public final int REQUEST_ERROR = 1;

    /**
     * Message code whose bundle carries an int "url" that selects the target screen in
     * DispatchMessage.
     */
    private final int PAGE_SWITCH = 8195;

	
	/**
	 * 关注用户
	 */
	private final int REQUEST_FOLLOW_USER = 50;

	/**
	 * 取消关注用户
	 */
	private final int REQUEST_UN_FOLLOW_USER = 52;

	/**
	 * 向服务器请求关注用户列表
	 */
	private final int REQUEST_USER_LIST = 112;

	/**
	 * 收到来自服务器的关注列表
	 */
	private final int ACK_REQUEST_USER_LIST = 113;

	/**
	 * 读取完缓存数据后通知请求最新数据结束
	 */
	private final int REQUEST_NEWEST_FINISH = 8207;

	/**
	 * 任务队列，用于缓存某条messages
	 */
	private Queue<Message> Task_queue = new LinkedList<Message>();
	
	UserListAdapter listAdapter = null;

	String objectId = "";
	/**
	 * Starts empty so the equals checks on it still work when the intent has no KEY_TYPE.
	 */
	String Type = "";
	/**
	 * Page number from the last parsed response; optInt leaves it 0 when the response has no page
	 * field.
	 */
	int page = 0;
	
	/**
	 * Set when the list enters a fling and cleared on idle, so avatars are reassigned only after a
	 * fling ends, not after every touch scroll.
	 */
	boolean isFling = false;

	/**
	 * Created lazily by getReqCacheHistory.
	 */
	HashMap<String, Object> ReqCacheHistory = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_users);

        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

        transferData = getIntent().getExtras();
		if (transferData != null  && transferData.containsKey(cfg_key.KEY_TYPE))
		{
			Type = getIntent().getExtras().getString(cfg_key.KEY_TYPE);
		}

		// The Handler must exist before the header and list are wired below, since both receive
		// message_queue.
		InitMessageQueue();
		header = (TextPlayerTitle)findViewById(R.id.header);
		header.setTitle("相关用户");
		// Tag takes the type for the two cache-backed modes; RequestMoreUser switches on Tag, so
		// for any other type it reads no cache.
		if(cfg_key.KEY_TITLE_RECOMMAND_USER.equals(Type))
		{
            Tag = Type;
		}
		else if(cfg_key.KEY_TITLE_SAME_POSTER.equals(Type))
		{
            Tag = Type;
		}
		
		// 传输标题数据，若存在标题的话
		if(null != transferData && transferData.containsKey(cfg_key.KEY_TITLE))
		{
			header.setTitle(getIntent().getExtras().getString(cfg_key.KEY_TITLE));
		}
		
		header.register(message_queue, Tag);
		header.loadMusicInfo();
		
		InitListView();
		
		// info_fall has to be assigned before SetAdapter, which passes it to the adapter.
		info_fall = new ArrayList<HashMap<String, Object>>();
		
		SetAdapter();
		

		// Only queues the first request; Timer, started in onResume, is what actually runs
		// RequestMoreUser.
		DataHelper.DistributeTask(Task_queue, REQUEST_USER_LIST, null);

		registerBrocast();


        NeedRequestMore = false;
        initNotifyer();
	}
	

	@Override
	public void registerBrocast()
	{

		super.registerBrocast();
		addFollowBrocast();
		addPlayerBrocast();


		// brocast_types and brocats_codes are index-aligned, and the receiver built for entry i
		// posts code i; 8237 is handled in DispatchMessage, while 12318 falls to the base handler.
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(8237));

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(12318));

		// The loop covers the entries present at this point, so every add must come before it.
		int len = brocast_types.size();
		for(int i = 0;i < len;i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(ShowUsers.this, message_queue, brocast_types.get(i),
					brocats_codes.get(i).intValue()));
		}
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each visible BaseUserItem is recycled; any failure is swallowed and only printed when
        // lg.isDebug().
        try
        {
            int len = list.getChildCount();
            for(int i = 0;i < len;i++)
            {
                View v = list.getChildAt(i);
                if(v != null && (v instanceof BaseUserItem))
                {
                    ((BaseUserItem) v).recycle();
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
	 * 初始化消息队列
	 */
	public void InitMessageQueue()
	{
		// Created without a Looper argument, so it binds to the thread running onCreate and all
		// dispatching happens there.
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg)	
			{
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}
	
	/**
	 * 消息队列，用于处理、转发消息
	 */
	@Override
	public void DispatchMessage(Message msg)
	{
		// msg.obj is cast to Bundle for every message; the cases that read it (follow, unfollow,
		// their results, PAGE_SWITCH) need a Bundle there.
		Bundle bundle = (Bundle)msg.obj;

		switch (msg.what)
		{
		case REQUEST_NEWEST_FINISH:
			break;
		// Player broadcasts are passed to the base handler and then to the header together with
		// NeedTimer.
		case 8220:
		{
            if(lg.isDebug()) lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
		}break;
		case 8221:
		{
            if(lg.isDebug()) lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
		}break;
		case 8222:
            case 8260:
        {
            if(lg.isDebug()) lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
		}break;
		case 8227:
		{
            if(lg.isDebug()) lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
		}break;
		// Server response path: after InitLodingFinish, only a successful JSON response is parsed
		// into rows.
		case ACK_REQUEST_USER_LIST:
		{
			InitLodingFinish();
			JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);

			if(null != jsonObject && JSONHelper.IsRequestSuccess(jsonObject))
				DealWithRequestFollowList(jsonObject);
		}break;
		// Without a token the user is sent to GotoAuth instead; with one, the uid from the bundle
		// is followed.
		case REQUEST_FOLLOW_USER:
		{
			if(DataHelper.IsEmpty(UserProfile.getToken()))
			{
				GotoAuth();
			}
			else 
			{
				String userid = bundle.getString(cfg_key.KEY_UID);
				FollowUser(userid);
			}
		}break;
		case REQUEST_UN_FOLLOW_USER:
		{
			if(DataHelper.IsEmpty(UserProfile.getToken()))
			{
				GotoAuth();
			}
			else 
			{
				String userid = bundle.getString(cfg_key.KEY_UID);
				UnFollowUser(userid);
			}
		}break;
			case 8208:
			{
				listAdapter.loadingFinish();
			}break;
		// Follow result marks the matching row as followed; exceptions such as a missing uid are
		// caught here.
		case 12313:
		{
			try 
			{
				DealWithRequestFollowUser((String)bundle.get(cfg_key.KEY_UID));
			}
			catch (Exception e)
			{
                if(lg.isDebug())
				e.printStackTrace();
			}
		}break;
		case 12314:
		{
			try 
			{
				DealWithRequestUnFollowUser((String)bundle.get(cfg_key.KEY_UID));
			} catch (Exception e)
			{
                if(lg.isDebug())
                    e.printStackTrace();
			}
		}break;
		// Avatar-loaded broadcast: avatars are reassigned only when the adapter is not flinging
		// and NeedTimer is set.
		case 8237:
		{
			//当缓快速移动时，取消所有头像的加载，等滚轮速度慢下来时，再重新加载头像
			if(false == listAdapter.isFling() && NeedTimer)
				AssignAvatars();
		}break;

        // url 17 opens HomePage with the same bundle; url values not listed fall to the base
        // handler.
        case PAGE_SWITCH:
		{
			int url = bundle.getInt("url");
			
			switch (url) 
			{
			case 17:
			{
				Intent i = new Intent();
				i.putExtras(bundle);
				i.setClass(ShowUsers.this, HomePage.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}break;
            case 20:
            case 21:
			{
				Intent i = new Intent();
				i.putExtras(bundle);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}break;

			default:
			{
				super.DispatchMessage(msg);
			}break;
			}
		}break;
		default:
		{
			super.DispatchMessage(msg);
		}break;
		}
	}
	
	/**
	 * Calls updateAvatar on each visible BaseUserItem, with a try per child so one failing view
	 * does not stop the rest; does nothing while NeedTimer is false.
	 */
	private void AssignAvatars()
	{
		if(NeedTimer)
		{
			try
			{
				int len = list.getChildCount();
				for(int i = 0;i < len;i++)
				{
					try
					{
						View v = list.getChildAt(i);
						if(v != null && (v instanceof BaseUserItem))
						{
							((BaseUserItem) v).updateAvatar();
						}
					} catch(Exception ee)
					{
                        if(lg.isDebug())
                        ee.printStackTrace();
					}
				}
			} catch (Exception e) 
			{
                if(lg.isDebug())
                e.printStackTrace();
			}
		}
	}
	
	@Override
	public void DealWithError(Bundle bundle) 
	{
		// Stays 0, equal to HTTP_ERROR, when the bundle is null or lacks a notice code; every path
		// ends in the base handler.
		int NoticeCode = 0;

		try 
		{
			if(null != bundle && bundle.containsKey(cfg_key.KEY_NOTICECODE)) 
				NoticeCode = bundle.getInt(cfg_key.KEY_NOTICECODE);
		}
		catch(Exception e)
		{

		}

		switch(NoticeCode)
		{
		case REQUEST_ERROR:
		{
			bundle.getInt("ErrorType");
			super.DealWithError(bundle);
		}break;
		default:
		{
			super.DealWithError(bundle);
		}break;
		}
	}
	
	public void InitListView()
	{

		list = (SimpleBasePullDownRefreshListView)findViewById(R.id.followlistview);
		
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		list.setParentMessageQueue(message_queue);

		list.CancelPullDownRefresh();
		// Each scroll event is first forwarded to the list's own onScrollStateChanged or onScroll
		// before the avatar logic runs.
		list.setOnScrollListener(
			new AbsListView.OnScrollListener() 
			{
						
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					list.onScrollStateChanged(view, scrollState);
					switch (scrollState) 
					{
					// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						{
							// 取消快速滚轮，并重新加载当前可见区域内的头像
							listAdapter.CancelFling();
							// Reaching idle after a fling reloads the avatars skipped while
							// flinging; plain touch scrolls do not.
							if(isFling)
								AssignAvatars();
							isFling = false;

						}break;
						// 开始滚轮
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						{	}break;
						// 当用户快速移动屏幕时
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						{
							// 取消图片加载
							isFling = true;
							listAdapter.Fling();
						}break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
				    list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
		
		
		list.setonRefreshListener(new SimpleBasePullDownRefreshListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				RequestMoreUser();
			}

			@Override
			public void onLoadMore() 
			{
				// Load-more runs only for types that are not cache-backed, and only while
				// NeedRequestMore is true; it queues REQUEST_USER_LIST for Timer rather than
				// calling RequestMoreUser directly.
				boolean isRecommendUser = (Type.equals(cfg_key.KEY_TITLE_RECOMMAND_USER));
				boolean isSamePoster = (Type.equals(cfg_key.KEY_TITLE_SAME_POSTER));
				
				if(!isRecommendUser && !isSamePoster && NeedRequestMore)
				{
					DataHelper.DistributeTask(Task_queue, ShowUsers.this.REQUEST_USER_LIST, null);
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try 
				{
					
					// The row map at the clicked position goes with page code 22 to
					// DataHelper.getPageSwitchMsg, and the result is posted to this activity's
					// Handler.
					if(null != message_queue)
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
								22,ShowUsers.this.getData().get(position)));
				} 
				catch (Exception e)
				{
                    if(lg.isDebug())
					e.printStackTrace();
				}
			}
		});
	}
	
	public void SetAdapter()
	{
		try 
		{
			// The adapter gets the Handler and the info_fall list; the key array names the row
			// fields, and the view id array is empty.
			listAdapter = new UserListAdapter(this, message_queue, info_fall,
                    R.layout.activity_followlist,
                    new String[]{"followlist_head","followlist_username","followlist_followstate","userid","img"},
                    new int[]{});
			list.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the loading footer, then, for the two cache-backed Tags, parses the cached JSON and
	 * feeds it to DealWithRequestFollowList. Recommended users are cached per user id, and same
	 * posters per music name joined to the artist, so name "A" with artist "B" reads key "AB". For
	 * other Tags nothing is loaded here and the footer stays until a server reply or code 8208
	 * ends it.
	 */
	public void RequestMoreUser()
	{
        listAdapter.isLoading();


        listAdapter.addFooterRefresh(lg.fromHere(), REQUEST_NEWEST_FINISH);

		if(cfg_key.KEY_TITLE_RECOMMAND_USER.equals(Tag))
		{
			String config = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdUsers,  getApplicationContext(), UserProfile.getId());
			if(!DataHelper.IsEmpty(config))
			{
				try 
				{
					JSONObject object = new JSONObject(config);
					
					DealWithRequestFollowList(object);
				} 
				catch (Exception e)
				{
                    if(lg.isDebug())
					e.printStackTrace();
				}
			}
		}

		else if(cfg_key.KEY_TITLE_SAME_POSTER.equals(Tag))
		{

			// Needs the intent extras to be present; a null from getExtras would throw here.
			String musicname = getIntent().getExtras().getString(cfg_key.KEY_MUSICNAME);
			String musicartist = getIntent().getExtras().getString(cfg_key.KEY_MUSICARTIST);
			String config = ConfigHelper.ReadConfig(cfg_cache.cacheSamePosters, getApplicationContext(), musicname + musicartist);
			if(!DataHelper.IsEmpty(config))
			{
				try 
				{
					JSONObject object = new JSONObject(config);

					DealWithRequestFollowList(object);
				} 
				catch (Exception e)
				{
                    if(lg.isDebug())
					e.printStackTrace();
				}
			}
		}
	}
	
	public HashMap<String, Object> getReqCacheHistory()
	{
		if(null == ReqCacheHistory)
		{
			ReqCacheHistory = new HashMap<String, Object>();
		}
		return ReqCacheHistory;
	}

	public void DealWithRequestFollowList(JSONObject object) 
	{
		InitLodingFinish();
		NoticeRequestFinishHelper.NoticeRequestNewestFinish(message_queue);

		try 
		{
			JSONArray array = null;
			// The list key depends on the version flag; a missing key throws, and the outer catch
			// then skips all rows.
			if(cfgVersion.isLucVersion())
			{
				array = object.getJSONArray(cfg_key.LUC.list);
			}
			else
			{
				array = object.getJSONArray(cfg_key.KEY_USER_LST);
			}
			page = object.optInt(cfg_key.KEY_PAGE);
			int len = array.length();
			JSONObject temp_object = null;
			// Each element is parsed on its own, so a bad element is logged and skipped; a uid
			// already present per IsRepeat is not added again. For example, three elements whose
			// second uid is already listed add two rows.
			for(int i = 0;i < len;i++)
			{
				try{
					temp_object = array.getJSONObject(i);
					FollowListAckData Data = new FollowListAckData();
					if(Data.GetData(temp_object) != null)
					{
						if(IsRepeat(Data.GetValuefromKey(cfg_key.KEY_UID)))
						{
							// 跳过重复用户
						}
						else
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
					}
				}catch (Exception e) {
                    e.printStackTrace();
				}
				
			}
            if(lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "page = " + page + " len = " + len + " NeedRequestMore = " + NeedRequestMore);
		}
		catch (Exception e)
		{
            if(lg.isDebug())
			e.printStackTrace();
		}
		// Runs whether parsing succeeded or not, so the footer and load-more flags are always
		// reset.
		listAdapter.loadingFinish();
		listAdapter.notifyDataSetChanged();
        listAdapter.needfooterRefresh = false;
        NeedRequestMore = false;
	}
	
	/**
	 * Marks the first row whose uid matches as followed; a null userid throws and is caught here.
	 * The toast goes through BackgroundService's queue only while NeedTimer is set.
	 */
	public void DealWithRequestFollowUser(String userid)
	{
		if(null != info_fall)
		{		
			try 
			{
				int size = getData().size();
				
				for(int i = 0;i < size;i++)
				{
					if(userid.equals(getData().get(i).get(cfg_key.KEY_UID)))
					{
						getData().get(i).put(cfg_key.KEY_ISFOLLOW, true);
						break;
					}
				}
                if(NeedTimer)
				ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.FOLLOW_SUCCESS());
			} catch (Exception e) {
                if(lg.isDebug())
				e.printStackTrace();
			}
		}
		NeedRequestMore = false;
	}
	
	/**
	 * Mirrors DealWithRequestFollowUser but clears the flag; it has no try of its own, so its
	 * caller catches a null userid.
	 */
	public void DealWithRequestUnFollowUser(String userid)
	{
		
		if(null != info_fall)
		{
			int size = getData().size();
			
			for(int i = 0;i < size;i++)
			{
				if(userid.equals(getData().get(i).get(cfg_key.KEY_UID)))
				{
					getData().get(i).put(cfg_key.KEY_ISFOLLOW, false);
					break;
				}
			}
            if(NeedTimer)
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.FollowState.UN_FOLLOW_SUCCESS());
		}
	}
	
	@Override
	public void FollowUser(String _userid)
	{
		super.FollowUser(_userid);
	}
	
	@Override
	public void UnFollowUser(String _userid)
	{
		super.UnFollowUser(_userid);
	}
	
	/**
	 * Recreates the list only if it is null; normally it returns the list built in onCreate.
	 */
	public ArrayList<HashMap<String, Object>> getData()
	{
		if(null == info_fall)
		{
			info_fall = new ArrayList<HashMap<String,Object>>();
		}
		return info_fall;
	}

	/**
	 * Takes at most one queued task per tick and reschedules itself after the delay whenever a
	 * task was taken. With an empty queue it reschedules only while NeedTimer is set, so the loop
	 * stops once both are false. Trace: onCreate queues REQUEST_USER_LIST, the first onResume
	 * polls it, runs RequestMoreUser and reschedules, and the next tick finds the queue empty.
	 */
	private void Timer()
	{
		int TIMER_DEFAULT_DELAY_TIME = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
		Message message = Task_queue.poll();
		if(message != null)
		{
			switch (message.what)
			{
			case REQUEST_USER_LIST:
			{
				RequestMoreUser();
			}break;
			default:
				break;
			}
			
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					Timer();
				}
			}, TIMER_DEFAULT_DELAY_TIME);
		}
		else 
		{
			if(NeedTimer)
			{
				message_queue.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						Timer();
					}
				}, TIMER_DEFAULT_DELAY_TIME);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts the Timer loop, and rows already on screen get their avatars reassigned.
		Timer();
		MobclickAgent.onResume(this);
		AssignAvatars();
	};
}
