/*
 * Lets the user pick a chat partner to share either a message (by msgid) or a URL with. Creation
 * wires a Handler first, then builds a one-page ViewPager holding a single ListView, registers
 * broadcast receivers and fills the list. Open IM conversations are added on the UI thread.
 * Mutual-follow friends are read page by page from a config cache on a background thread, sorted,
 * and posted one at a time to the Handler, which drops ids already listed. Tapping a row opens
 * PrivateChatActivity with the share payload and closes this screen a second later.
 */
package com.jallemex.Muzzik.IM.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallemex.Muzzik.IM.adapter.ChoseUserAdapter;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.userlist.PinyinUtils;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.TextTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Operate.OperateType;
import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;

public class ChoseMuzzikerToShare extends BaseActivity
{
	/**
	 * Used as a case label in DispatchMessage, so its value must differ from the OperateType codes
	 * handled there; a duplicate case label would not compile.
	 */
	final int READ_CACHE_FINISH = 3; // 读完缓存
	/**
	 * Share kind read from the KEY_TYPE extra; the click handler uses it to decide which payload
	 * extras to forward.
	 */
	String type;
	ViewPager vPager;
	ListView orgListView;
	TextTitleView header;
	ChoseUserAdapter adapter;
	/**
	 * Row list behind the adapter, created lazily by getData. Only the UI thread changes it; the
	 * friends thread hands rows over through messages instead.
	 */
	ArrayList<HashMap<String, Object>> arr;
	AbsListView.OnScrollListener scrollListner;
	AdapterView.OnItemClickListener itemClickListner;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_muzzik_to_muzziker);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		// Order matters: message_queue must exist before InitPannel and RegisterBrocast hand it
		// out, and the adapter must exist before InitData adds rows and calls
		// notifyDataSetChanged.
		InitMessage();
		InitPannel();
		RegisterBrocast();
		InitData();
	}
	/**
	 * Adds one row for a conversation, using its target id as both KEY_UID and TARGET_ID. A
	 * conversation with an empty target id adds nothing. Exceptions are swallowed, so one bad
	 * conversation does not stop the loop in InitData.
	 */
	public void ReadChatRecordCacheItem(Conversation item)
	{
		try
		{
			String uid = item.getTargetId();
			if (!DataHelper.IsEmpty(uid))
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(cfg_key.KEY_UID, item.getTargetId());
				params.put(cfg_key.IM.TARGET_ID, item.getTargetId());
				getData().add(params);
				adapter.notifyDataSetChanged();
				// The lookup is only reached when the pool contains the user. Missing or
				// avatar-less users trigger a cache check, and a later user-detail broadcast
				// refreshes the visible avatars.
				if (!UserInfoPool.isContainUser(uid) || DataHelper.IsEmpty(UserInfoPool.getUserInfo(uid).getAvatar()))
				{
					CacheHelper.checkUserInfoCache(getApplicationContext(), uid);
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * The screen closes unless the KEY_TYPE extra is present. For the muzzik type a msgid is
	 * required, and for the URL type a URL is required. Any other type value passes with no
	 * payload check. Any exception also closes the screen.
	 */
	public void InitData()
	{
		try
		{
			transferData = getIntent().getExtras();
			if (transferData != null && transferData.containsKey(cfg_key.KEY_TYPE))
			{
				type = transferData.getString(cfg_key.KEY_TYPE);
				if (cfg_key.IM.MESSAGE_TYPE_MUZZIK.equals(type))
				{
					share_msgid = transferData.getString(cfg_key.KEY_MSGID);
					if (DataHelper.IsEmpty(share_msgid))
					{
						finish();
						overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
						return;
					}
				}
				if (cfg_key.IM.MESSAGE_TYPE_URL.equals(type))
				{
					// Appending "" turns a missing title into the text "null" rather than a null
					// reference.
					shareTitle = transferData.getString(cfg_key.KEY_TITLE) + "";
					share_url = transferData.getString(cfg_key.KEY_URL);
					if (DataHelper.IsEmpty(share_url))
					{
						finish();
						overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
						return;
					}
				}
				// Conversation rows go in first, straight onto the list. Friend rows arrive later
				// through the Handler, where a friend already listed from a conversation is
				// skipped.
				List<Conversation> ConversationArr = RongIMClient.getInstance().getConversationList();
				if (ConversationArr != null)
				{
					for (Conversation item : ConversationArr)
					{
						ReadChatRecordCacheItem(item);
					}
				}
				else
				{
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), "[IMer]", "ConversationArr is Empty ");
					}
				}
				ReadDoubleFollowFriends();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
		}
	}
	/**
	 * Reads cached pages numbered from 1 until one comes back empty. For example, if pages 1 and 2
	 * hold data, page 3 ends the loop and the log reports [3] as empty. A user missing an id or
	 * name fails only its own inner try. A page without a users array ends the whole read through
	 * the outer catch, and nothing is posted.
	 */
	public void ReadDoubleFollowFriends()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
				try
				{
					String friends;
					int page = 1;
					while (true)
					{
						friends = ConfigHelper.ReadConfig(cfg_cache.DoubleFollowFreinds(UserProfile.getId()), getBaseContext(), page + "");
						if (DataHelper.IsEmpty(friends))
						{
							break;
						}
						else
						{
							JSONObject jsonObject = new JSONObject(friends);
							JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_USERS);
							int len = jsonArray.length();
							for (int i = 0; i < len; i++)
							{
								try
								{
									JSONObject item = (JSONObject) jsonArray.get(i);
									item.put(cfg_key.KEY_IS_CHOSE, false);
									item.put("py", PinyinUtils.getAlpha(item.getString(cfg_key.KEY_NAME)));
									ret.add(DataHelper.JsonStringToHashMap(item.toString()));
									UserInfoPool.addUserInfo(new UserInfo(item.getString(cfg_key.KEY_ID), item.getString(cfg_key.KEY_NAME), item.getString(cfg_key.KEY_AVATAR)));
								}
								catch (Exception e)
								{
									if (lg.isDebug())
									{
										e.printStackTrace();
									}
								}
							}
							if (lg.isDebug())
							{
								lg.e(lg.fromHere(), "read.db.follow.friends", "[" + page + "] tot:" + len);
							}
							page++;
						}
					}
					if (lg.isDebug())
					{
						lg.e(lg.fromHere(), "read.db.follow.friends", cfg_cache.DoubleFollowFreinds(UserProfile.getId()) + " [" + page + "] is empty");
					}
					Collections.sort(ret, new Comparator<HashMap<String, Object>>()
					{
						@Override
						public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs)
						{
							// Orders by name initials; equal initials compare as equal and keep
							// their cached order.
							return PinyinUtils.converterToFirstSpell((String) lhs.get(cfg_key.KEY_NAME)).compareTo(PinyinUtils.converterToFirstSpell((String) rhs.get(cfg_key.KEY_NAME)));
						}
					});
					// Copying KEY_ID into TARGET_ID and KEY_UID gives friend rows the same keys as
					// conversation rows. One message per friend moves each row onto the UI thread.
					for (HashMap<String, Object> item : ret)
					{
						try
						{
							item.put(cfg_key.IM.TARGET_ID, item.get(cfg_key.KEY_ID));
							item.put(cfg_key.KEY_UID, item.get(cfg_key.KEY_ID));
							Message msg = new Message();
							msg.what = READ_CACHE_FINISH;
							msg.obj = DataHelper.HashMapToBundle(item);
							if (message_queue != null)
							{
								message_queue.sendMessage(msg);
							}
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * The Handler is created on the UI thread and forwards every message to DispatchMessage. The
	 * header, the adapter, the broadcast receivers and the friends thread all share it.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessage()
	{
		message_queue = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		message_queue = message_queue;
	}
	/**
	 * Both broadcast codes refresh visible avatars. READ_CACHE_FINISH turns the Bundle back into a
	 * row and scans every existing row for the same TARGET_ID. With 200 rows, each new friend
	 * costs up to 200 comparisons. Unhandled codes fall through to BaseActivity.
	 */
	@Override
	public void DispatchMessage(Message msg)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[IMer]", "msg.what = " + msg.what);
		}
		switch (msg.what)
		{
		case OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS:
			CheckAvatars();
			break;
		case OperateType.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS:
			CheckAvatars();
			break;
		case READ_CACHE_FINISH:
			try
			{
				HashMap<String, Object> data = DataHelper.BundleToHashMap((Bundle) msg.obj);
				String uid = (String) data.get(cfg_key.IM.TARGET_ID);
				boolean isRepeat = false;
				for (int i = 0; i < getData().size(); i++)
				{
					try
					{
						// A row without TARGET_ID gives a null uuid and throws; the inner catch
						// skips that row and the scan continues.
						String uuid = (String) getData().get(i).get(cfg_key.IM.TARGET_ID);
						if (uuid.equals(uid))
						{
							isRepeat = true;
							break;
						}
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				// The row is added only when it is new and has a non-empty target id.
				if (!isRepeat && !DataHelper.IsEmpty(uid))
				{
					getData().add(data);
					adapter.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				if (lg.isDebug())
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
	/**
	 * header.register receives message_queue, so InitMessage must already have run.
	 */
	public void InitPannel()
	{
		header = (TextTitleView) findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.setTitle("分享给Muzziker");
		vPager = (ViewPager) findViewById(R.id.vPager);
		InitListView();
	}
	private void InitListView()
	{
		orgListView = new ListView(getApplicationContext());
		orgListView.setDivider(null);
		orgListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
		scrollListner = new AbsListView.OnScrollListener()
		{
			// The flag belongs to this listener alone. Avatars are refreshed only when a fling
			// settles to idle; a plain touch scroll that ends does not refresh them.
			boolean isFling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case SCROLL_STATE_IDLE:
					if (isFling)
					{
						CheckAvatars();
					}
					isFling = false;
					break;
				case SCROLL_STATE_FLING:
					isFling = true;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		};
		itemClickListner = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				try
				{
					HashMap<String, Object> params = getData().get(pos);
					if (params.containsKey(cfg_key.IM.TARGET_ID))
					{
						Intent i = new Intent();
						i.setClass(ChoseMuzzikerToShare.this, PrivateChatActivity.class);
						i.putExtra(cfg_key.IM.TARGET_ID, (String) params.get(cfg_key.IM.TARGET_ID));
						if (cfg_key.IM.MESSAGE_TYPE_MUZZIK.equals(type))
						{
							if (DataHelper.IsEmpty(share_msgid))
							{
								return;
							}
							i.putExtra(cfg_key.KEY_FROM, cfg_key.IM.SHARE_MUZZIK_TO_CHAT);
							i.putExtra(cfg_key.KEY_MSGID, share_msgid);
						}
						else if (cfg_key.IM.MESSAGE_TYPE_URL.equals(type))
						{
							if (DataHelper.IsEmpty(share_url))
							{
								return;
							}
							i.putExtra(cfg_key.KEY_FROM, cfg_key.IM.SHARE_URL_TO_CHAT);
							i.putExtra(cfg_key.KEY_TITLE, shareTitle);
							i.putExtra(cfg_key.KEY_URL, share_url);
						}
						startActivity(i);
						if (message_queue != null)
						{
							// This screen closes 1000 ms after the chat starts, and only when
							// message_queue exists.
							message_queue.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									finish();
								}
							}, 1000);
						}
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		};
		orgListView.setOnScrollListener(scrollListner);
		orgListView.setOnItemClickListener(itemClickListner);
		try
		{
			// The adapter gets the same list object getData returns, so later adds followed by
			// notifyDataSetChanged show up in the list.
			adapter = new ChoseUserAdapter(getApplicationContext(), message_queue, getData(), 0);
			adapter.setAdapterName(Tag);
			orgListView.setAdapter(adapter);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		vPager.setPageMargin(10);
		// The pager always has exactly one page, and that page is orgListView, added on
		// instantiate and removed on destroy.
		vPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager) container).addView(orgListView);
				return orgListView;
			}
			@Override
			public CharSequence getPageTitle(int position)
			{
				return "";
			}
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(orgListView);
			}
			@Override
			public int getCount()
			{
				return 1;
			}
		});
	}
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (arr == null)
		{
			arr = new ArrayList<HashMap<String, Object>>();
		}
		return arr;
	}
	/**
	 * brocast_types and brocats_codes are parallel lists: receiver i is built from type i and code
	 * i, so every add must go to both lists in the same order. The loop covers every pair,
	 * including any added by the two calls above.
	 */
	public void RegisterBrocast()
	{
		super.registerBrocast();
		addPlayerBrocast();
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(8237));
		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(Integer.valueOf(12318));
		int len = brocast_types.size();
		for (int i = 0; i < len; i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
	}
	/**
	 * getChildCount counts only the row views currently attached, so only those avatars are
	 * updated. A failure on one child skips that child alone.
	 */
	private void CheckAvatars()
	{
		try
		{
			int len = orgListView.getChildCount();
			for (int i = 0; i < len; i++)
			{
				try
				{
					View child = orgListView.getChildAt(i);
					if (child != null && child instanceof BaseUserItem)
					{
						((BaseUserItem) child).updateAvatar();
					}
				}
				catch (Exception ee)
				{
					if (lg.isDebug())
					{
						ee.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), lg._FUNC_());
		}
		if (message_queue != null)
		{
			// The refresh on resume waits 320 ms instead of running at once.
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					CheckAvatars();
				}
			}, 320);
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Avatars are also refreshed when the screen pauses.
		CheckAvatars();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The row list is released and the listeners are dropped after the base teardown.
		GabageCollectionHelper.ReleaseList(arr);
		scrollListner = null;
		itemClickListner = null;
	}
}
