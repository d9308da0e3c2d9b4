/*
 * Lists the topics created by the user whose id arrives in the launching intent, with pull-up
 * paging and a menu reached through page-switch url 55. On start the cached first page is parsed,
 * then a worker thread requests the next page and posts the result of Get to message_queue.
 * DispatchMessage parses code 37 responses through AckRequestMoreTopics. mapList, lastId, page and
 * NeedRequestMore are shared between the parser, the request thread and the list listeners. Each
 * response appends only the topics not yet in the list, and an empty network page stops further
 * loading.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.SearchTopicAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MenuDialog;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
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
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;

public class TopicsOfCreater extends BaseActivity
{
	SearchTopicAdapter adapter;
	ImageView add_song;
	NormalPlayerTitle header;
	MenuDialog dialog;
	BasePullDownRefreshListViewEx orgListview;
	ArrayList<HashMap<String, Object>> mapList;
	/**
	 * When the intent carries no KEY_UID, uid stays empty and the request URL is built from the
	 * empty string.
	 */
	String uid = "";

	/**
	 * lastId is the paging cursor for non-LUC builds, and page is the last page number received in
	 * LUC builds.
	 */
	String lastId = "";
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twlist);
		if (getIntent() != null)
		{
			if (getIntent().getExtras() != null)
			{
				if (getIntent().getExtras().containsKey(cfg_key.KEY_UID))
				{
					uid = (String) getIntent().getExtras().get(cfg_key.KEY_UID);
				}
			}
		}
		
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		// The handler must exist before initPannel, because the adapter and header are given
		// message_queue there; initData then reads the cache and starts the first request.
		initMessage();
		initPannel();
		initData();
		registerBrocast();
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
	}

	@Override
	public void registerBrocast()
	{
		super.registerBrocast();
		addPlayerBrocast();

		brocast_types.add(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		brocats_codes.add(12318);

		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);

		int len = brocast_types.size();
		for (int i = 0; i < len; i++)
		{
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i),
					brocats_codes.get(i)));
		}
	}

	public void initMessage()
	{
		message_queue = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}

		};
		this.message_queue = message_queue;
	}

	@Override
	public void DispatchMessage(Message msg)
	{
		if (lg.isDebug())
		{
			// REQUEST_RENDER_MESSAGE is left out of the debug log.
			if (cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what)
				lg.i(lg.fromHere(), "Base DispatchMessage", "msg.what = " + msg.what);
		}
		switch (msg.what)
		{

			case 37:
				// Parse failures are swallowed and printed only in debug builds, so a bad response
				// leaves the list unchanged.
				InitLodingFinish();
				try
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					AckRequestMoreTopics(jsonObject, false);
					adapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					if (lg.isDebug()) e.printStackTrace();
				}

				break;

			case 8195:

				Bundle bundle = (Bundle) msg.obj;
				if (lg.isDebug()) lg.i(lg.fromHere(), "PAGE_SWITCH", "url = " + bundle.getInt("url"));
				switch (bundle.getInt("url"))
				{
					case 55:
						// Without a token the user is sent to authentication; otherwise one
						// MenuDialog is created lazily and reused on later clicks.
						if (DataHelper.IsEmpty(UserProfile.getToken()))
						{
							GotoAuth();
						} else
						{
							if (dialog == null)
							{
								dialog = new MenuDialog(this);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setMessageQueue(message_queue, Tag);
							}
							dialog.show();
						}
						break;
					// Codes 57, 56 and 84 close the menu before the base class performs the page
					// switch.
					case 57:
						dialog.dismiss();
						super.DispatchMessage(msg);
						break;

					case 56:
						dialog.dismiss();
						super.DispatchMessage(msg);
						break;
					case 84:
						dialog.dismiss();
						super.DispatchMessage(msg);
						break;
					default:
						super.DispatchMessage(msg);
						break;
				}

				break;

			case 8220:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8221:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8222:
			case 8260:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8227:
				header.DispatchMessage(msg, NeedTimer);
				break;

			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	public void initListView()
	{
		orgListview = (BasePullDownRefreshListViewEx) findViewById(R.id.twlistview);
		// Only pull-up loading is used; pull-down refresh is cancelled and onRefresh does nothing.
		orgListview.CancelPullDownRefresh();
		try
		{
			// The adapter is given the same list returned by getData, so rows appended by
			// AckRequestMoreTopics appear after notifyDataSetChanged.
			adapter = new SearchTopicAdapter(this, message_queue, getData());
			orgListview.setAdapter(adapter);
		} catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}

		orgListview.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{

			}

			@Override
			public void onLoadMore()
			{
				// NeedRequestMore becomes false once a network page comes back empty, which stops
				// further loads.
				if (NeedRequestMore)
				{
					RequestMoreTopics();
				} else
					if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "NeedRequestMore:" + NeedRequestMore);
			}
		});

		orgListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_TOPIC_DETAIL);
					// The click position is shifted down by one to index mapList; an index outside
					// the list is caught below and only logged.
					HashMap<String, Object> itemData = getData().get(position - 1);
					String name = (String) itemData.get(cfg_key.KEY_NAME);
					String topicid = (String) itemData.get(cfg_key.KEY_TOPICID);

					// The result page opens only for rows that carry a topic id.
					if (!DataHelper.IsEmpty(topicid))
					{

						Intent i = new Intent();
						i.putExtra(cfg_key.KEY_TOPICID, topicid);
						i.putExtra(cfg_key.KEY_NAME, name);
						i.setClass(TopicsOfCreater.this, SearchTopicResult.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);

					}
				} catch (Exception e)
				{
					if(lg.isDebug()) e.printStackTrace();
				}
			}
		});
	}

	public void initPannel()
	{

		initListView();

		header = (NormalPlayerTitle) findViewById(R.id.header);
		header.setTitle(R.drawable.title_my_topics);
		header.register(message_queue, Tag);
		header.loadMusicInfo();

		add_song = (ImageView) findViewById(R.id.add_song);
		add_song.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SEARCH);
				Intent intent = new Intent();
				intent.setClass(TopicsOfCreater.this, SearchTopicForPostANewTopic.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});

		initNotifyer();
	}

	/**
	 * Creates the list lazily and always returns the same instance, which the adapter, parser and
	 * click listener all share.
	 */
	public ArrayList<HashMap<String, Object>> getData()
	{
		if (mapList == null)
		{
			mapList = new ArrayList<HashMap<String, Object>>();
		}
		return mapList;
	}

	public void initData()
	{
		readCache();

	}

	public void readCache()
	{

		// The cache entry is keyed by the signed-in user's id, not by uid.
		String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserCTopics, getApplicationContext(), UserProfile.getId());
		if (!DataHelper.IsEmpty(jsonString))
		{
			try
			{

				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "ReadCache", jsonString);
				}
				JSONObject jsonObject = new JSONObject(jsonString);
				AckRequestMoreTopics(jsonObject, true);

			} catch (Exception e)
			{
				if (lg.isDebug()) e.printStackTrace();

			}
			// The loading state is finished only when a cache entry existed; otherwise it waits
			// for the network response.
			InitLodingFinish();
		} else
		{
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), "ReadCache", "jsonString");
			}
		}

		// A network request is always issued after the cache read, whether or not a cache entry
		// was found.
		RequestMoreTopics();

	}

	public void AckRequestMoreTopics(JSONObject jsonObject, boolean isCache)
	{

		try
		{

			adapter.searchTopicSuccess();

			if (!isCache)
			{
				// 第一次写缓存
				if (DataHelper.IsEmpty(lastId))
				{
					ConfigHelper.WriteConfig(cfg_cache.cacheUserCTopics, getApplicationContext(), UserProfile.getId(),
							jsonObject + "");
				}
			}

			boolean IsRepeat = false;
			String key = cfg_key.KEY_TOPICID;

			JSONArray jsonArray = null;
			JSONObject item = null;


			// Two response shapes are accepted: a LUC-marked one with a list and page number, or
			// one with a plain topic list; page is taken only from network data.
			if (jsonObject.has(cfg_key.LUC.isLucVersion))
			{
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
				if (!isCache) page = jsonObject.getInt(cfg_key.LUC.page);
			} else
			{
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
			}
			int len = jsonArray.length();
			int add = 0;
			for (int i = 0; i < len; i++)
			{
				try
				{
					item = jsonArray.getJSONObject(i);
					HotTopicAckData Data = new HotTopicAckData();
					if (Data.GetData(item) != null)
					{
						// Rows are de-duplicated by topic id, while lastId follows every parsed
						// network item, repeats included. For ids a, b and c where b is already
						// listed, a and c are appended and lastId becomes c.
						IsRepeat = IsRepeat(Data.GetValuefromKey(key));
						if (!isCache) lastId = Data.GetValuefromKey(cfg_key.KEY_TOPICID);
						if (!IsRepeat)
						{
							DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
							adapter.notifyDataSetChanged();
							if (lg.isDebug())
							{
								lg.i(lg.fromHere(), key,
										new StringBuilder().append(Data.GetValuefromKey(cfg_key.KEY_NAME)).append("  ")
												.append(Data.GetValuefromKey(cfg_key.KEY_TOPICID)).toString());
							}
							if (!isCache)
							{
								lastId = Data.GetValuefromKey(cfg_key.KEY_TOPICID);
								add++;
							}

						}
					}
				} catch (Exception e)
				{
					if (lg.isDebug()) e.printStackTrace();
				}
			}
			// An empty network page ends paging and removes the footer spinner.
			if (!isCache && len == 0)
			{
				NeedRequestMore = false;
				adapter.cancelFooterRefresh();
			}
			if (!isCache)
			{
				if (len == 0)
				{
					// The empty-state image is shown only when a network page is empty and nothing
					// at all has been listed.
					if (getData().size() == 0)
					{
						View noticeView = null;
						noticeView = findViewById(R.id.notice_img);
						ImageView noticeImg = (ImageView) noticeView;
						noticeImg.setVisibility(View.VISIBLE);
						noticeImg.setImageResource(R.drawable.icon_notice_create_topic);
					}
				}
			}
		} catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}

	}

	public void RequestMoreTopics()
	{
		new Thread()
		{

			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// In LUC builds the next page number is sent, so page 0 requests "1"; otherwise
				// the cursor is sent once lastId is set.
				if (cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + (page + 1)));
				} else
				{
					if (!DataHelper.IsEmpty(lastId)) nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_FROM, lastId));
				}
				// A limit of 30 is sent only on Wi-Fi; on other connections no limit parameter is
				// sent.
				if (UserProfile.isWifi())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
				}
				Message msg = Get(cfgUrl.getUserCreateTopics(uid), 36,
						nameValuePairs);
				// The request runs off the main thread, and its result is handed back through the
				// handler created in onCreate; the null check avoids posting when there is no
				// handler.
				if (message_queue != null) message_queue.sendMessage(msg);
			}

		}.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Frees the topic rows and the cached empty-state drawable along with the activity.
		GabageCollectionHelper.ReleaseList(mapList);
		MuzzikMemoCache.removeResource(R.drawable.icon_notice_create_topic);
	}
}
