/*
 * Shows a swipeable pager of recommended muzziks read from a cached JSON list, with a player
 * header on top and page indicators below. onCreate builds the message handler and header first,
 * then runs init and registerBrocast after an 80 ms delay. readData and Assignments turn the
 * cached JSON into at most ten RecommandMuzzikItem pages. DispatchMessage is the single entry
 * point for handler messages, whether from views, dialogs or broadcasts: it refreshes every page,
 * opens menus, share and confirmation screens, or forwards to BaseActivity. The share and
 * confirmation flows pass the chosen msgid through the inherited share_msgid field until
 * onActivityResult or the share call reads it back.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.RecommandMuzzikItem;
import com.jallemex.Muzzik.view.RecommandMuzziksTitles;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.TextPlayerTitle;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_Operate;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.TwDetailPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

public class RecommandMuzziks extends BaseActivity
{
	TextPlayerTitle header;
	ShareDialog shareDialog;
	MenuDialog dialog;

	/**
	 * Pages in display order; the pager adapter serves these same view objects, so list index
	 * equals pager position. It stays null until the delayed init runs.
	 */
	List<RecommandMuzzikItem> pagerView;
	ViewPager mViewPager;
	RecommandMuzziksTitles pointers;

	Handler message_queue;

	ArrayList<HashMap<String, Object>> muzzik_data;

	/**
	 * Index of the selected page, updated only by onPageSelected; -1 until the user first changes
	 * page.
	 */
	int CurrentPage = -1;
	/**
	 * Timestamp of the last message with url 40 or 52, compared against the current timestamp when
	 * a url 23 message arrives.
	 */
	long lastClickTopicTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommand_muzzik);
		// Tag identifies this screen in analytics calls, log lines and the header and menu
		// registrations below.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		transferData = getIntent().getExtras();

		// Opens from a notification are reported with an extra notification label; every other
		// open is reported with the tag alone.
		if(transferData!=null&&transferData.containsKey(cfg_key.KEY_FROM)&&cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM)))
		{
			Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag, cfg_key.KEY_NOTIFICATION);
		}else{
			Analyser.submitPageOpenToUmeng(getApplicationContext(),Tag);
		}

		MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());

		// The handler must exist before initheader, because the header registers against
		// message_queue.
		InitMessageQueue();
		initheader();

		//延迟初始化页面内容
		message_queue.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				init();
				registerBrocast();
				pointers.setCurrentPage(0);
				try
				{
					// Stores the current day so the recommendation list counts as read today, then
					// posts message 12343 to the background service; failures are only logged in
					// debug builds.
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.kEY_LAST_READ_RECOMMAND_DATE, "" + DataHelper.CgetDayFromTimeStamp(DataHelper.CgetCurrentTimeStamp()));
					BackgroundService.PostEmptyMessage(12343);
				}catch (Exception e)
				{
					if(lg.isDebug())e.printStackTrace();
				}
			}
		} , 80);
	}

	private void initheader()
	{
		header = (TextPlayerTitle)findViewById(R.id.header);
		header.register(message_queue, Tag);
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(cfg_key.KEY_TITLE))
		{
			header.setTitle(getIntent().getExtras().getString(cfg_key.KEY_TITLE));
		}
	}

	/**
	 * readData must fill pagerView before initViewPager installs the adapter. The first page gets
	 * its image loaded here because no scroll-idle event fires for the page shown on open.
	 */
	public void init()
	{
		header.loadMusicInfo();
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		pagerView = new ArrayList<RecommandMuzzikItem>();
		pointers = (RecommandMuzziksTitles)findViewById(R.id.pointer);

		readData();
		initViewPager();

		try
		{
			View v = pagerView.get(0);
			if(v instanceof RecommandMuzzikItem)
			{
				RecommandMuzzikItem s = (RecommandMuzzikItem)v;
				s.updateImage();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		initNotifyer();
	}

	//初始化滑动界面
	public void initViewPager()
	{
		mViewPager.setAdapter(new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			// Adds the prebuilt view for this position and returns that same view as the page key,
			// which isViewFromObject matches by identity.
			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager)container).addView(pagerView.get(position));
				return pagerView.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return "";
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager)container).removeView(pagerView.get(position));
			}

			@Override
			public int getCount()
			{
				return pagerView.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Ignores positions past the list, so CurrentPage always indexes an existing page
				// once set.
				if(position<pagerView.size())
				{
					CurrentPage = position;
					pointers.setCurrentPage(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Heavy loading waits until the pager settles, so pages swiped past are not
				// loaded. The image and music area come from CurrentPage, the avatars from the
				// pager's current item, each in its own try so one failure does not block the
				// other.
				if(state == ViewPager.SCROLL_STATE_IDLE)
				{
					try
					{
						View v = pagerView.get(CurrentPage);
						if(v instanceof RecommandMuzzikItem)
						{
							((RecommandMuzzikItem)v).updateImage();
							((RecommandMuzzikItem)v).LoadMusicArea();
						}
					}catch (Exception e)
					{
						try {
                            e.printStackTrace();
                        }catch (Exception e1)
						{
							if(lg.isDebug())e1.printStackTrace();
							return;
						}
					}

					try
					{
						View v = pagerView.get(mViewPager.getCurrentItem());
						if(v != null)
						{
							if(v instanceof RecommandMuzzikItem)
							{
								RecommandMuzzikItem item = (RecommandMuzzikItem)v;
								item.updateAvatars();
							}
						}
					}catch (Exception e)
					{
						if(lg.isDebug())
						{
							e.printStackTrace();
						}
					}

				}
			}
		});
	}

	/**
	 * Every message posted to this handler goes to DispatchMessage on the thread that created it.
	 */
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
		// Assigning the base class field lets inherited code post to this same handler.
		super.message_queue = message_queue;
	}

	@Override
	public void DispatchMessage(Message msg)
	{
		// BROCAST_AVATAR_IMAGE_LOAD_SUCCESS and BROCAST_PLAY_POSITION are left out of the debug log.
		if(lg.isDebug()&&cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS!=msg.what&&cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what){
			if(lg.isDebug())lg.i(lg.fromHere(), "msg.what", msg.what+" "+cfg_Operate.getMessageType(msg.what));
		}

		switch(msg.what)
		{
			// Message 8195 carries a Bundle whose int "url" picks the action below; codes not
			// listed fall through to BaseActivity.
			case 8195:
				Bundle bundle = (Bundle)msg.obj;

				if(lg.isDebug())lg.i(lg.fromHere(),Tag,""+bundle.toString());
				if(bundle != null)
				{
					int url = bundle.getInt("url");
					switch(url)
					{
						case 23:
							// Forwards url 23 only when the current timestamp exceeds
							// lastClickTopicTime by more than 1; for example, with a last click at
							// 100, a message at 101 is dropped and one at 102 is forwarded.
							if(DataHelper.CgetCurrentTimeStamp()-lastClickTopicTime>1L){
							super.DispatchMessage(msg);
							}
							break;
						case 37:
							GoToSharePage(bundle);
							break;
						case 40:
						case 52:
							lastClickTopicTime=DataHelper.CgetCurrentTimeStamp();
							super.DispatchMessage(msg);
							break;
						// Users without a token go to authentication; otherwise one MenuDialog is
						// created on first use and reused for every later menu request.
						case 55:
							if(DataHelper.IsEmpty(UserProfile.getToken())){
								GotoAuth();
								break;
							}
							if(dialog==null){
								dialog = new MenuDialog(this);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setMessageQueue(message_queue, Tag);
							}
							dialog.show();
							break;
						case 56:
							dialog.dismiss();
							super.DispatchMessage(msg);
							break;
						case 57:
							dialog.dismiss();
							super.DispatchMessage(msg);
							break;
						// Remembers the msgid in share_msgid before opening the confirmation
						// screen; onActivityResult reads it back under request code 1108.
						case 70:
							if(DataHelper.IsEmpty(UserProfile.getToken())){
								GotoAuth();
								break;
							}
							Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_REMUZZIK);
							share_msgid = bundle.getString(cfg_key.KEY_MSGID);
							Intent intent = new Intent();
							intent.setClass(this, AlertReMuzzik.class);
							startActivityForResult(intent,1108);
							break;
						case 78:
							GoToShareDestinationPage(msg);
							break;
						case 84:
							dialog.dismiss();
							super.DispatchMessage(msg);
							break;
						// Same flow as url 70, but for deleting; the result returns under request
						// code 1112.
						case 96:
							if(DataHelper.IsEmpty(UserProfile.getToken())){
								GotoAuth();
								break;
							}
							Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_DELETE_REMUZZIK);
							try
							{
								share_msgid = bundle.getString(cfg_key.KEY_MSGID);
								Intent dintent = new Intent();
								dintent.setClass(this, AlertDeleteReMuzzik.class);
								startActivityForResult(dintent,1112);
							}catch (Exception e)
							{
								if(lg.isDebug())
								{
									e.printStackTrace();
								}
							}
							break;
						default:
							super.DispatchMessage(msg);
							break;
					}
				}
				break;
			// Play-state messages refresh every page's play state, each page in its own try so one
			// failing page does not stop the rest, then reach the header.
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				try
				{

					for(Object v:pagerView)
					{
						try
						{
							if(v instanceof RecommandMuzzikItem)
							{
								((RecommandMuzzikItem)v).updatePlayState();
							}
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				}catch (Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				header.DispatchMessage(msg, NeedTimer);
				break;
			// 8237 is the code registerBrocast binds to the avatar-loaded broadcast, so every page
			// reloads its avatars.
			case 8237:
				try
				{
					for(Object v:pagerView)
					{
						try
						{
							if(v instanceof RecommandMuzzikItem)
							{
								((RecommandMuzzikItem)v).updateAvatars();
							}
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}catch (Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 8292:
				try
				{
					for(Object v:pagerView)
					{
						try
						{
							if(v instanceof RecommandMuzzikItem)
							{
								((RecommandMuzzikItem)v).updateImage();
							}
						}catch (Exception e){e.printStackTrace();}
					}

				}catch (Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12315:
				for(Object v:pagerView)
				{
					try
					{
						if(v instanceof RecommandMuzzikItem)
						{
							((RecommandMuzzikItem)v).updateReMuzzikState();
						}

					}catch (Exception e){e.printStackTrace();}
				}
				break;
			// 12319 rebuilds the play queue from the cached recommendation JSON.
			case 12319:
				resetPlayData();
				break;
			default:

				super.DispatchMessage(msg);
				break;
		}
	}

	/**
	 * Parses the cached JSON list and keeps the metadata of every entry TwListAckData accepts;
	 * failing entries are skipped, so the queue can be shorter than the JSON array. The queue is
	 * reset under the name "Recommand" at index 0.
	 */
	public void resetPlayData()
	{
		try
		{
			JSONObject jsonObject = new JSONObject(TwDetailPool.cacheRecommandMuzziksJsonString);
			JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			int len = jsonArray.length();
			ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
			for(int i = 0;i<len;i++)
			{
				try
				{

					JSONObject item = jsonArray.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if(Data.GetData(item)!=null){
					arr.add(Data.GetMetaData());
					}

				}catch (Exception e)
				{
					if(lg.isDebug())e.printStackTrace();
				}
			}
				PlayQueue.reSetData("Recommand", arr,0);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each play code is handled first by BaseActivity and then by the header, with the same
	 * NeedTimer flag DispatchMessage passes.
	 */
	public void DispatchPlayMessage(Message msg)
	{
		switch(msg.what)
		{
		case 8220:
			if(lg.isDebug()){
			lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
			}
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8221:
			if(lg.isDebug()){
			lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
			}
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8222:
		case 8260:
			if(lg.isDebug()){
			lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
			}
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		case 8227:
			if(lg.isDebug()){
			lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
			}
			super.DispatchMessage(msg);
			header.DispatchMessage(msg, NeedTimer);
			break;
		}
	}

	/**
	 * Pulls the msgid out of the message's Bundle and hands it to the inherited repost call.
	 */
	public void TryToReMuzzik(Message msg)
	{
		Bundle bundle = (Bundle)msg.obj;
		String msgid = bundle.getString(cfg_key.KEY_MSGID);
		super.TryToReMuzzik(msgid);
	}


	//弹出分享对话框
	public void GoToSharePage(Bundle bundle)
	{
		// An empty msgid ends the call with nothing shown. A msgid missing from TwDetailPool also
		// shows nothing.
		share_msgid = bundle.getString(cfg_key.KEY_MSGID);
		if(DataHelper.IsEmpty(share_msgid))
			return;
		if(TwDetailPool.isContain(share_msgid))
		{
			// Entries marked private get a toast instead of the share dialog.
			if(TwDetailPool.getTwDetailInfo(share_msgid).containsKey(cfg_key.KEY_PRIVATE)&&(Boolean)TwDetailPool.getTwDetailInfo(share_msgid).get(cfg_key.KEY_PRIVATE)){
				ToastHelper.SendToastMessage(message_queue, "\u79c1\u5bc6\u7684\u4fe1\u606f\u4e0d\u53ef\u4ee5\u5206\u4eab\u54e6");
			}else{
			Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_SHARE_MUZZIK);
			// The share dialog is created once and reused; it posts its choice back to this
			// handler as url 78.
			if(shareDialog==null){
				shareDialog = new ShareDialog(this);
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.register(message_queue);
			}
			shareDialog.show();
			}
		}
	}

	//分享到目的地

	public void GoToShareDestinationPage(Message msg)
	{
		if(shareDialog!=null)shareDialog.dismiss();
		Bundle params = (Bundle)msg.obj;
		int share_to = params.getInt(cfg_key.KEY_ID);

		// Only the weibo target gets a snapshot: the current page is drawn into an ARGB_8888
		// bitmap in the inherited shareBmp. Before any page change CurrentPage is -1, get throws,
		// the error is caught, and shareBmp stays null.
		if(share_to == R.id.share_to_weibo)
		{
			shareBmp = null;
			if(lg.isDebug()){
				lg.e(lg.fromHere(), Tag, " CurrentPage = " + CurrentPage);
			}
			if(CurrentPage < pagerView.size())
			{
				try
				{
					View view = pagerView.get(CurrentPage);
					shareBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(shareBmp);
					view.draw(canvas);
				}catch (Exception e)
				{
					if(lg.isDebug()){
					e.printStackTrace();
					}
				}
			}
		}

		super.GoToShareDestinationPage(msg, Tag);
	}

	/**
	 * Uses the in-memory JSON from TwDetailPool when present, else the stored copy for the current
	 * user id. With neither, the activity finishes.
	 */
	public void readData()
	{
		TimeCalculator timer = new TimeCalculator("readData");
		timer.start();
		if(!DataHelper.IsEmpty(TwDetailPool.cacheRecommandMuzziksJsonString))
		{
			try
			{
				Assignments(new JSONObject(TwDetailPool.cacheRecommandMuzziksJsonString));
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdMuzzik, getApplicationContext(),UserProfile.getId());
			if(!DataHelper.IsEmpty(jsonString))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					// The pool string must be set before Assignments, which keys the saved start
					// position on the MD5 of this string.
					TwDetailPool.cacheRecommandMuzziksJsonString = jsonObject.toString();
					Assignments(jsonObject);
				}catch (Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				finish();
			}
		}
		timer.end();
	}

	/**
	 * Accepts the list under either the LUC.list key or KEY_MUZZIK_LST. The walk starts at the
	 * position saved for this exact JSON (keyed by its MD5), and indices wrap from 9 back to 0.
	 */
	public void Assignments(JSONObject jsonObject)
	{
		JSONArray jsonArray;
		try
		{
			if(jsonObject.has(cfg_key.LUC.list)){
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			}else{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			int len = jsonArray.length();
			int pos = 0;
			String md5 = DataHelper.stringToMD5(TwDetailPool.cacheRecommandMuzziksJsonString);
			String cachePos = ConfigHelper.ReadConfig(cfg_cache.lastCacheRecmdMuzzikPos, getApplicationContext(), md5);
			if(!DataHelper.IsEmpty(cachePos)){
				pos = Integer.parseInt(cachePos);
			}

			// Example: with saved position 3 the loop reads indices 3 through 9, then 0, 1 and 2.
			// An index beyond the array throws inside the inner try, is logged, and the walk moves
			// on.
			int i = pos;

			do{
				try
				{
					JSONObject item = jsonArray.getJSONObject(i);
						TwDetailAckData Data = new TwDetailAckData();
						if(Data.GetData(item)!=null){
							RecommandMuzzikItem rmdMuzzik = new RecommandMuzzikItem(getApplicationContext());
							rmdMuzzik.register(message_queue);
							String msgid = Data.GetValuefromKey(cfg_key.KEY_MSGID);
							// A detail cached under this msgid takes priority over the list entry;
							// only when that cache is absent or unparsable is the list entry used
							// and stored as the msgid's cache.
							String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
							TwDetailAckData cachedData = null;
							boolean loadCacheSuccess = false;
							if(cache!=null){
								cachedData = new TwDetailAckData();
								if(cachedData.GetData(new JSONObject(cache))!=null){
									rmdMuzzik.setData(cachedData.GetMetaData());
									loadCacheSuccess = true;
								}
							}
							if(!loadCacheSuccess){
								rmdMuzzik.setData(Data.GetMetaData());
								CacheHelper.addTwCacheIfNoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_MSGID), item.toString());
							}
							pagerView.add(rmdMuzzik);
							// Stops once ten pages exist, even if the walk has not come back to
							// its start.
							if(pagerView.size()>=10)break;
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}

				i=i+1;
				if(i > 9)
				{
					i = 0;
				}

			}while(i!=pos);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		// If the list holds more than ten pages, the one at index 10 is removed.
		if(pagerView.size()>10){
			pagerView.remove(10);
		}
	}

	/**
	 * Creates the list on first call, so callers never receive null.
	 */
	public ArrayList<HashMap<String, Object>> getMuzzikData()
	{
		if(muzzik_data == null)
		{
			muzzik_data = new ArrayList<HashMap<String, Object>>();
		}
		return muzzik_data;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(lg.isDebug()){
			lg.i(lg.fromHere(),"","onResume()");
		}
		MobclickAgent.onResume(this);
		// The local copy only serves the null check; the loop itself reads the field.
		List<RecommandMuzzikItem> pagerView = this.pagerView;

		try
		{
			if(pagerView != null)
			{
				// Avatars are reloaded on every resume, each page in its own try so one failure
				// does not stop the others.
				for(Object v:this.pagerView)
				{
					try
					{
						if(v instanceof RecommandMuzzikItem)
						{
							((RecommandMuzzikItem)v).updateAvatars();
						}
					}catch (Exception e){e.printStackTrace();}
				}
			}
		}catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy()
	{
		// Releases the bitmaps and views held by pages and indicators, then drops references so
		// nothing outlives the activity.
		super.onDestroy();
		if(pagerView != null)
		{

			try
			{
				for(Object v:pagerView)
				{
					if(v instanceof RecommandMuzzikItem)
					{
						((RecommandMuzzikItem)v).recycle();
					}
				}

			}catch (Exception e)
			{
				if(lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		if(pointers != null)
		{
			pointers.recycle();
		}
		GabageCollectionHelper.ReleaseList(muzzik_data);
		mViewPager = null;
		// pagerView is still null if the activity is destroyed before the delayed init has run.
		if(pagerView != null) pagerView.clear();
		pagerView = null;
		header = null;
	}

	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		addPlayerBrocast();
		addHotRateUpdateBrocast();
		// Binds the avatar-loaded broadcast to code 8237, which DispatchMessage handles.
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);

		int len = brocast_types.size();
		for(int i = 0;i<len;i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, this.brocast_types.get(i),this.brocats_codes.get(i)));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; any other result is only logged in debug builds.
		if(resultCode!=-1)
		{
			if(lg.isDebug())lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = "+requestCode+" resultCode = "+resultCode);
		}else{
			// For request 1108, a result extra of 23 confirms the repost of the msgid saved in
			// share_msgid when the screen was opened. A null data intent throws, and the error is
			// caught.
			if(1108 == requestCode){
				try
				{
					if(data.hasExtra("result"))
					{
						int result = data.getIntExtra("result", 0);
						if(lg.isDebug())lg.i(lg.fromHere(), "result", "result = " + result);
						if(23==result){
							super.TryToReMuzzik(share_msgid);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try
				{
					if(1112 == requestCode)
					{
						if(data.hasExtra("result"))
						{
							int result = data.getIntExtra("result", 0);
							if(lg.isDebug())lg.i(lg.fromHere(), "result", "result = " + result);
							// For request 1112, a result of 24 confirms deleting the repost saved
							// in share_msgid.
							if(24==result){
								super.TryToDeleteReMuzzik(share_msgid);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
	}
}
