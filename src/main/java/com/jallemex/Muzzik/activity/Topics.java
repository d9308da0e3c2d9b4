/*
 * Shows a single-page ViewPager that holds the list view of a Topic, under a player title header
 * and next to a topic search button. Broadcast receivers, the search click and the Topic itself
 * all post to one Handler, and DispatchMessage routes each message by its code. Page-switch url 74
 * opens the search page, list-related codes go to topic, player codes go to header, and the rest
 * fall through to BaseActivity. onCreate builds the handler first because initPannel and
 * RegisterBrocast hand it to other objects.
 */
package com.jallemex.Muzzik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.homePageData.Topic;
import com.jallemex.Muzzik.view.TextPlayerTitle;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Brocast;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class Topics extends BaseActivity
{

	List pagerView;

	ViewPager mViewPager;
	Topic topic;
	ImageView search_topic;
	TextPlayerTitle header;

	Handler message_queue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Tag is derived from this source file's name and is used both for the page-open analytics
		// event and for header registration.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());

		// 统计每个页面的打开次数
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		setContentView(R.layout.activity_topics);
		InitMessageQueue();
		initPannel();
		RegisterBrocast();

	}

	/**
	 * Each broadcast type is paired by index with the message code its receiver posts, so
	 * brocast_types and brocats_codes must grow together in the same order; the loop makes one
	 * receiver for every pair in the lists, including pairs added by the base calls.
	 */
	public void RegisterBrocast()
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

	private void initPannel()
	{
		mViewPager = (ViewPager) findViewById(R.id.vPager);

		// pagerView ends up holding exactly one page, the Topic's list view, so the pager has a
		// count of one.
		pagerView = new ArrayList();
		topic = new Topic();

		// The Topic must be initialised with the handler and have its list view added before
		// initViewPager runs, because the adapter reads pagerView for its count and pages.
		topic.init(getApplicationContext(), message_queue);
		topic.homePageSonPageonResume();
		pagerView.add(topic.listview);

		initViewPager();
		// The cache is read before the network request below, so stored topics can show while
		// fresh data loads.
		topic.ReadCache();

		header = (TextPlayerTitle) findViewById(R.id.header);
		header.register(message_queue, Tag);
		header.setTitle("热门话题");
		header.loadMusicInfo();

		search_topic = (ImageView) findViewById(R.id.search_topic);
		search_topic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The page-switch message carries url 74, which DispatchMessage turns into
				// GotoSearchTopicPage; it is handed to the animation helper together with the
				// queue rather than sent here.
				Message msg = DataHelper.getPageSwitchMsg(message_queue, 74, null);
				AnimationHelper.addAvatarAnimation(v, message_queue, msg);
			}
		});

		// An optional title passed in the launching intent replaces the default title set above.
		if (getIntent() != null)
		{
			if (getIntent().getExtras() != null)
			{
				if (getIntent().getExtras().containsKey(cfg_key.KEY_TITLE))
				{
					header.setTitle(getIntent().getExtras().getString(cfg_key.KEY_TITLE));
				}
			}
		}

		topic.ReqNewestTopicData();
		initNotifyer();

	}

	public void initViewPager()
	{

		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// instantiateItem returns the page view itself as the key object, so identity
				// comparison is enough here.
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager) container).addView((View) pagerView.get(position));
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
				((ViewPager) container).removeView((View) pagerView.get(position));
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
			public void onPageSelected(int index)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

		});
	}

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
		super.message_queue = message_queue;
	}

	@Override
	public void DispatchMessage(Message msg)
	{
		switch (msg.what)
		{

		case 8195:

				// The bundle's "url" value selects the target page; only 74 is handled here and
				// every other value goes to the base class.
				Bundle bundle = (Bundle) msg.obj;
				int url = bundle.getInt("url");
				switch (url)
				{
					case 74:
						GotoSearchTopicPage();
						break;
	
					default:
						super.DispatchMessage(msg);
						break;
				}

				break;
				// Codes 12291, 8321, 8323 and 8237 (the avatar-load broadcast code registered
				// above) are all handled by the Topic.
				case 12291:
					topic.DispatchMessage(msg);
					break;
				case 8321:
				case 8323:
					topic.DispatchMessage(msg);
					break;
				case 8237:
					topic.DispatchMessage(msg);
					break;

			// Player state codes are handled by the header, which also receives the base class's
			// NeedTimer flag.
			case 8220:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8221:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8222:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8227:
				header.DispatchMessage(msg, NeedTimer);
				break;

			case 8260:
				header.DispatchMessage(msg, NeedTimer);
				break;

			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	public void GotoSearchTopicPage()
	{
		Intent i = new Intent();
		i.setClass(this, SearchTopicForScan.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Lifecycle is forwarded so the Topic resumes and pauses together with the activity.
		if (topic != null)
			topic.homePageSonPageonResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		if (topic != null)
			topic.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
