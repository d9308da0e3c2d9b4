/*
 * Shows a single empty-state page for one kind of profile list, picked by the integer passed under
 * cfg_key.KEY_URL, and offers invitation shares to WeChat, QQ and Weibo. onCreate reads that
 * integer, then initMessage builds the Handler, initPannel builds the header, the one matching
 * list and the pager, and registerBrocast hooks broadcasts to the same Handler. That order matters
 * because the header, the lists and the receivers are all given message_queue when they are set
 * up. Every message then flows through DispatchMessage, which forwards it to the header, to
 * whichever list exists, to a page-switch handler or to BaseActivity. At most one of the five list
 * fields is ever non-null, so the forwarding and lifecycle methods null-check each one.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.homePageData.EmptyCreateTopicList;
import com.jallemex.Muzzik.activity.homePageData.EmptyFollowerList;
import com.jallemex.Muzzik.activity.homePageData.EmptyFollowingList;
import com.jallemex.Muzzik.activity.homePageData.EmptyMovedMuzzikList;
import com.jallemex.Muzzik.activity.homePageData.EmptyPostMuzzikList;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.NormalPlayerTitle;
import com.jallemex.Muzzik.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Operate;
import config.cfgVersion;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class EmptyProfileDataIntroduce extends BaseActivity{
	
	private ViewPager mViewPager;
	/**
	 * Pages for the ViewPager. initPannel adds at most one view, so the adapter's count is 0 or 1.
	 */
	private List pagerView;
	/**
	 * Shadows the base class field of the same name. initMessage assigns both so that code in
	 * BaseActivity posts to this Handler.
	 */
	public Handler message_queue;
	NormalPlayerTitle header;
	ImageView noticeImage;
	MuzzikImageView add;
	
	/**
	 * List selector read from the intent extras. It stays 0 when the extra is absent, and then no
	 * branch in initPannel builds a list.
	 */
	int desUrl = 0;
	
	EmptyMovedMuzzikList emptyMovedMuzzikList;
	EmptyPostMuzzikList emptyPostMuzzikList;
	EmptyFollowingList emptyFollowingList;
	EmptyCreateTopicList emptyCreateTopicList;
	EmptyFollowerList emptyFollowerList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_profile_data_introduce);
		
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		// transferData is a BaseActivity field. It can be null when the activity is started
		// without extras, hence the null check before reading.
		transferData = getIntent().getExtras();
		if(transferData != null && transferData.containsKey(cfg_key.KEY_URL))
		{
			desUrl = transferData.getInt(cfg_key.KEY_URL);
		}
		
		this.initMessage();
		this.initPannel();
		this.registerBrocast();
	}
	
	@SuppressLint("HandlerLeak")
	public void initMessage()
	{
		// Every message, whether from the header, the lists, broadcasts or the add button, ends up
		// in DispatchMessage on the thread that created this Handler.
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				DispatchMessage(msg);
			}
		};
		super.message_queue = this.message_queue;
		return;
	}
	
	@Override 
	public void DispatchMessage(Message msg)
	{
		// In debug builds each message code is logged except the avatar-load-success broadcast.
		if(lg.isDebug() && msg.what != cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS)
			lg.i(lg.fromHere(),lg._FUNC_(), "msg.what "+msg.what);
		switch(msg.what)
		{
		case 8195:
			this.DispatchPageSwitchMessage(msg);
			break;
		case 8292:
			this.DispatchDetailImageLoadSuccess(msg);
			break;
		case 8220:
			// With no break here, message 8220 reaches the header first and then falls into
			// DispatchPlayerMessage with the player codes below. Both the title bar and the music
			// lists therefore see it.
			header.DispatchMessage(msg,this.NeedTimer);
			// 注意这里不要加break
		case 8221:
		case 8222:
		case 8227:
		case 8260:
			this.DispatchPlayerMessage(msg);
			break;
		case 8237:
			this.DispatchAvatarLoadSuccess(msg);
			break;
		// Codes 12313 and 12314 go only to the following list. They are dropped when that list was
		// not built for this desUrl.
		case 12313:
		case 12314:
			if(emptyFollowingList != null)
				emptyFollowingList.DispatchMessage(msg);
			break;
		case 1034:
			this.InviteWeChatFriend();
			break;
		case 1035:
			this.InviteQQFriend();
			break;
		case 1036:
			this.InviteWeiboFriend();
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
		return;
	}

	// 调用应用内好友，例如微信等
	public void InviteWeChatFriend()
	{
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_INVITE_TO_WECHAT, Tag);
		Intent intent = new Intent();
		
		// The same store URL is sent both as the message id and as the page link for the WeChat
		// share screen.
		intent.putExtra(cfg_key.KEY_MSGID,cfgUrl.QQ_APP_STORE);
		intent.putExtra(cfg_key.KEY_SHARE_FOR,cfg_key.KEY_SHARE_FOR_WECHAT);
		intent.putExtra(cfg_key.KEY_SHARE_TYPE,cfg_key.KEY_SHARE_TYPE_URL);
		intent.putExtra(cfg_key.KEY_WEBSITE_URL,cfgUrl.QQ_APP_STORE);
		intent.putExtra(cfg_key.KEY_TITLE,"Muzzik");
		intent.putExtra(cfg_key.KEY_MSG, cfg_Notice.INVITE_MESSAGE_WECHAT(UserProfile.getName()));
		intent.putExtra(cfg_key.KEY_IMAGE, cfgUrl.URL_LOGO);
		
		// The share itself runs in WXEntryActivity, which reads these extras. This method only
		// packs them and starts it.
		intent.setClass(getApplicationContext(), WXEntryActivity.class);
		startActivity(intent);
	}
	
	// 调用QQ好友
	public void InviteQQFriend()
	{
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_INVITE_TO_QQ, Tag);
        // A parameter bundle in the form Tencent.shareToQQ expects. The title, summary, target
        // link, image link and app name are filled from config.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "Muzzik");
        
        params.putString("summary", cfg_Notice.INVITE_MESSAGE_QQ(UserProfile.getName()));
        params.putString("targetUrl", cfgUrl.QQ_APP_STORE);
        params.putString("imageUrl", cfgUrl.URL_LOGO);
        params.putString("appName", "Muzzik");
        params.putInt("cflag", 2);
 
        // The Tencent instance is created lazily on the first QQ invite and reused after that.
        if(tencent == null)
        {
        	tencent = Tencent.createInstance(cfgVersion.QQappId(), this);
        }
        
        // The listener only logs in debug builds. Cancel, error and success all leave the activity
        // unchanged.
        tencent.shareToQQ(EmptyProfileDataIntroduce.this, params,
				new IUiListener() {
					@Override
					public void onCancel() {
						
					}
					@Override
					public void onError(UiError arg0) {
						if(lg.isDebug())
							lg.e(lg.fromHere(),Tag,"onError "+arg0.toString());
					}
					@Override
					public void onComplete(Object arg0) {
						if(lg.isDebug())
							lg.i(lg.fromHere(),Tag,"分享到QQ成功");
					}
				});
	}
	
	// 调用微博好友
	 public void InviteWeiboFriend() {
		    
		 	Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_INVITE_TO_WEIBO, Tag);
	        // The Weibo API is created and registered only once, on the first invite. Later calls
	        // reuse the same object.
	        if (weiboAPI == null) {
	        	weiboAPI = WeiboShareSDK.createWeiboAPI(this, cfgVersion.WeiBoAppKey());
	        	weiboAPI.registerApp();
	        }
	        // When the Weibo app is not installed, nothing is sent apart from the analytics event
	        // above.
	        if (weiboAPI.isWeiboAppInstalled()) {

	        	try
				{
					// If decoding the invite image runs out of memory, shareBmp keeps whatever
					// value it already had. When that is null, the message below is sent as text
					// only.
					shareBmp = MuzzikMemoCache.getBitmapFromResource(getApplicationContext(),R.drawable.bg_invite2);
				}catch (OutOfMemoryError e) {
					if(lg.isDebug())
						e.printStackTrace();
				}
	        	
	        	try
	        	{
	        		
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		            TextObject textObject = new TextObject();

		            textObject.text = cfg_Notice.INVITE_MESSAGE_WEIBO(UserProfile.getName());
		            weiboMessage.textObject = textObject;
		            weiboMessage.imageObject = null;
		            
		            if(shareBmp != null)
		            {
		            	ImageObject imageObject = new ImageObject();
		            	imageObject.setImageObject(shareBmp);
		            	weiboMessage.imageObject = imageObject;
		            }
		            
		            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		            // The current time in milliseconds serves as the transaction id for each
		            // request.
		            request.transaction = String.valueOf(System.currentTimeMillis());
		            request.multiMessage = weiboMessage;
		            weiboAPI.sendRequest(request);
	        	}catch (Exception e) {
					if(lg.isDebug())
						e.printStackTrace();
				}
	        	
	        }
	    }
	
	/**
	 * Expects msg.obj to be a Bundle. A missing "url" key reads as 0, which matches no case and
	 * falls through to BaseActivity.
	 */
	public void DispatchPageSwitchMessage(Message msg)
	{
		int url = ((Bundle)msg.obj).getInt("url");
		if(lg.isDebug())
			lg.i(lg.fromHere(),"OperateType.PAGE_SWITCH","url = "+url);
		Intent i;
		switch(url)
		{
		case 48:// 发帖子时选的建议
			UseRecommandToPost(msg);
			break;
		// Two of the desUrl values that show the add button, 49 and 87, lead here. Clearing the
		// saved chosen-music data first means ChoseMusic starts from an empty choice.
		case 49:
		case 87:	// 发Muzzik时的搜索歌名、专辑、艺人
			ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
			i = new Intent();
			i.setClass(this, ChoseMusic.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		// The 97 page (created topics) uses the same clearing step but opens the topic search
		// screen instead.
		case 97:
			ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
			i = new Intent();
			i.setClass(this, SearchTopicForPostANewTopic.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			break;
		default:
			super.DispatchMessage(msg);
			break;
		}
		return;
	}
	
	/**
	 * Turns a suggested song carried in msg.obj into a fresh chosen-music record, then opens the
	 * compose screen that reads it.
	 */
	public void UseRecommandToPost(Message msg)
	{
		Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
		
		// Clear first, so that no field from an earlier choice survives next to the new ones.
		ConfigHelper.DestoryChoseMusicProfile(getApplicationContext());
        Bundle bundle = (Bundle)msg.obj;
        if(lg.isDebug())
        	lg.i(lg.fromHere(), Tag, bundle.toString());
        // Each value is cast to String. A key absent from the bundle gives null, which is then
        // written as-is.
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String) bundle.get(cfg_key.KEY_MUSICHASH));
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String) bundle.get(cfg_key.KEY_MUSICARTIST));
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String) bundle.get(cfg_key.KEY_MUSICNAME));
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
        // The duration is not known from the suggestion, so "0" is stored as a numeric string.
        ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");//数字
        
        Intent intent = new Intent();
        intent.setClass(this, ComposeStepOneEx.class);// 发帖时选的建议
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
	}
	
	/**
	 * Avatar loads matter only to the liked list and the following list. Other list types ignore
	 * them.
	 */
	public void DispatchAvatarLoadSuccess(Message msg)
	{
		if(emptyMovedMuzzikList != null)
			emptyMovedMuzzikList.DispatchMessage(msg);
		if(emptyFollowingList != null)
			emptyFollowingList.DispatchMessage(msg);
		
		return;
	}
	
	public void DispatchDetailImageLoadSuccess(Message msg)
	{
		if(emptyMovedMuzzikList != null)
			emptyMovedMuzzikList.DispatchMessage(msg);
		
		return;
	}
	
	/**
	 * Player-state messages go to the two music lists. The following, topic and follower lists
	 * never receive them.
	 */
	public void DispatchPlayerMessage(Message msg)
	{
		if(emptyMovedMuzzikList != null)
			emptyMovedMuzzikList.DispatchMessage(msg);
		if(emptyPostMuzzikList != null)
			emptyPostMuzzikList.DispatchMessage(msg);
	}
	
	public void initPannel()
	{
		// header.register must run after initMessage, because it takes message_queue, which is
		// null before then.
		header = (NormalPlayerTitle) findViewById(R.id.header);
		header.register(message_queue, this.Tag);
		header.loadMusicInfo();
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		pagerView = new ArrayList();
		add = (MuzzikImageView)findViewById(R.id.add);
		noticeImage = (ImageView)findViewById(R.id.notice);
		// The default top margin is 40dp. If the pager's parent is not a RelativeLayout, the cast
		// throws and the margin stays as laid out.
		try
		{
			RelativeLayout.LayoutParams lp =
					(android.widget.RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
			lp.topMargin = DataHelper.dip2px(getApplicationContext(), 40);
		}
		catch (Exception e) {
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		// Exactly one branch runs for a known desUrl. Each builds one list, starts it with
		// onResume, adds its view as the only page, sets the title and sets the hint image.
		if(24 == desUrl)
		{
			// 喜欢列表
			emptyMovedMuzzikList = new EmptyMovedMuzzikList();
			emptyMovedMuzzikList.init(getApplicationContext(), this.message_queue);
			emptyMovedMuzzikList.onResume();
			pagerView.add(emptyMovedMuzzikList.orgListview);
			header.setTitle(R.drawable.title_like_muzziks);
			UIHelper.setImageViewResource(getApplicationContext(), noticeImage, R.drawable.empty_profile_like);
			// The liked-list page overrides the 40dp margin set above with 20dp.
			try
			{
				RelativeLayout.LayoutParams lp =
						(android.widget.RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
				lp.topMargin = DataHelper.dip2px(getApplicationContext(), 20);
			}catch (Exception e) {
				if(lg.isDebug())
					e.printStackTrace();
			}
			
		}else if(87 == desUrl)
		{
			// 单曲列表
			emptyPostMuzzikList = new EmptyPostMuzzikList();
			emptyPostMuzzikList.init(getApplicationContext(), this.message_queue);
			emptyPostMuzzikList.onResume();
			pagerView.add(emptyPostMuzzikList.orgListview);
			header.setTitle(R.drawable.title_all_muzzik);
			// The add button is shown only for desUrl 87, 49 and 97. These are also the values
			// that DispatchPageSwitchMessage turns into a screen.
			add.setVisibility(View.VISIBLE);
			UIHelper.setImageViewResource(getApplicationContext(), noticeImage, R.drawable.empty_profile_message);
		}else if(49 == desUrl)
		{
			// 歌单列表
			emptyPostMuzzikList = new EmptyPostMuzzikList();
			emptyPostMuzzikList.init(getApplicationContext(), this.message_queue);
			emptyPostMuzzikList.onResume();
			pagerView.add(emptyPostMuzzikList.orgListview);
			header.setTitle(R.drawable.title_songlist);
			add.setVisibility(View.VISIBLE);
			UIHelper.setImageViewResource(getApplicationContext(), noticeImage, R.drawable.empty_profile_songlist);
		}else if(20 == desUrl)
		{
			// 收听者列表
			emptyFollowingList = new EmptyFollowingList();
			emptyFollowingList.init(getApplicationContext(), this.message_queue);
			emptyFollowingList.onResume();
			pagerView.add(emptyFollowingList.orgListview);
			header.setTitle(R.drawable.title_follow);
			UIHelper.setImageViewResource(getApplicationContext(), noticeImage, R.drawable.empty_profile_follow);
		}else if(97 == desUrl)
		{
			// 我创建的话题列表
			emptyCreateTopicList = new EmptyCreateTopicList();
			emptyCreateTopicList.init(getApplicationContext(), this.message_queue);
			emptyCreateTopicList.onResume();
			pagerView.add(emptyCreateTopicList.orgListview);
			header.setTitle(R.drawable.title_my_topics);
			add.setVisibility(View.VISIBLE);
			UIHelper.setImageViewResource(getApplicationContext(), noticeImage, R.drawable.empty_profile_topic);
		}else if(21 == desUrl)
		{
			emptyFollowerList = new EmptyFollowerList();
			emptyFollowerList.init(getApplicationContext(), this.message_queue);
			emptyFollowerList.onResume();
			// The follower list supplies its page through view rather than orgListview. Unlike the
			// other branches, it does not change noticeImage.
			pagerView.add(emptyFollowerList.view);
			header.setTitle(R.drawable.title_follower_zh);
		}
		// The adapter must be set before setCurrentItem. With an empty pagerView, item 0 simply
		// shows nothing.
		this.initViewPager();
		mViewPager.setCurrentItem(0);
		// For example, with desUrl 97 a tap builds a page-switch message for 97. If that message
		// reaches DispatchPageSwitchMessage, it opens the topic search screen after the avatar
		// animation.
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Message msg = new Message();
				msg.what = desUrl;
				AnimationHelper.addAvatarAnimation(arg0, message_queue, DataHelper.getPageSwitchMsg(message_queue, desUrl, null));
			}
		});
		return;
	}

	
	public void initViewPager()
	{
		mViewPager.setPageMargin(10);
		// isViewFromObject compares by identity, because instantiateItem returns the page view
		// itself as the key object.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView((View) pagerView.get(position));
				return pagerView.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) pagerView.get(position));
			}

			@Override
			public int getCount() {
				return pagerView.size();
			}
		});
		// The listener is attached but all three callbacks are empty. Page changes have no effect
		// here.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
			}
			
			@Override
			public void onPageScrollStateChanged(int onSelect) {
				
			}
			
			@Override
			public void onPageScrolled(int onSelect, float arg1, int arg2) {
				
			}
		});
	}
	
	@Override
	public void registerBrocast()
	{
		// The base registration runs first. The three add calls then append player, image and
		// follow broadcast types to lists inherited from BaseActivity.
		super.registerBrocast();
		this.addPlayerBrocast();// 添加播放相关广播
		this.addImageBrocast();// 添加图片头像相关广播
		this.addFollowBrocast();// 根据关注变化
		// brocast_types and brocats_codes are read in step by index, so each type is paired with
		// the code at the same position. One receiver per pair feeds message_queue.
		int len = brocast_types.size();
		for(int i = 0;i<len;i++)
			receivers.add(DataHelper.MakeBrocastReceiver(this, message_queue, brocast_types.get(i), brocats_codes.get(i)));
		return;
	}
	
	@Override
	public void onResume() 
	{
		// Forwards resume to whichever list exists. The list built in initPannel has already had
		// onResume called once there.
		super.onResume();
	    MobclickAgent.onResume(this);
	    if(emptyMovedMuzzikList != null)
	    	emptyMovedMuzzikList.onResume();
	    if(emptyPostMuzzikList != null)
	    	emptyPostMuzzikList.onResume();
	    if(emptyFollowingList != null)
	    	emptyFollowingList.onResume();
	    if(emptyCreateTopicList != null)
	    	emptyCreateTopicList.onResume();
	    if(emptyFollowerList != null)
	    	emptyFollowerList.onResume();
	}
	@Override
	public void onPause() 
	{
		// The base pause runs first, and then each existing list is paused.
		super.onPause();
	    MobclickAgent.onPause(this);
	    if(emptyMovedMuzzikList != null)
	    	emptyMovedMuzzikList.onPause();
	    if(emptyPostMuzzikList != null)
	    	emptyPostMuzzikList.onPause();
	    if(emptyFollowingList != null)
	    	emptyFollowingList.onPause();
	    if(emptyCreateTopicList != null)
	    	emptyCreateTopicList.onPause();
	    if(emptyFollowerList != null)
	    	emptyFollowerList.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
		// Each built list gets onDestroy after the base class has run its own teardown.
		super.onDestroy();
		if(emptyMovedMuzzikList != null)
			emptyMovedMuzzikList.onDestroy();
		if(emptyPostMuzzikList != null)
			emptyPostMuzzikList.onDestroy();
		if(emptyFollowingList != null)
			emptyFollowingList.onDestroy();
		if(emptyCreateTopicList != null)
			emptyCreateTopicList.onDestroy();
		if(emptyFollowerList != null)
			emptyFollowerList.onDestroy();
	}
}
