/*
 * Shows the item that PlayQueue is currently playing: the poster's name and avatar, the music
 * title, the message text, and the like and comment counts, all read from TwDetailPool and
 * UserInfoPool. register stores the Handler and analytics tag, then Loading fills every part, and
 * the click listeners send page-switch or like/unlike messages to that Handler. setAvatar loads a
 * round avatar bitmap on a worker thread into MuzzikMemoCache, or asks BackgroundService to read
 * it, and AckAvatarLoadSuccess later shows it on the Handler's thread. The avatar uses two stacked
 * layers: the down layer holds the incoming bitmap while the upper layer fades out, and
 * CopyBackgroundToUpper then moves it up. onPause and onResume toggle isOnScreen, which decides
 * whether that crossfade runs.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.ImageStore;
import model.LikePool;
import model.TwDetailPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.TwHelper;
import util.ui.FontHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class NewPlayerMuzzikItem extends RelativeLayout 
{
	TextView current_play_muzzik_msg;
	TextView current_play_music_poster;
	TextView current_play_music_title;
	RelativeLayout current_play_music_title_area;
	RelativeLayout player_like;
	RelativeLayout player_comment;
	ImageView icon_player_like;
	ImageView icon_player_comment;
	TextView like_sum;
	/**
	 * The listeners are kept in fields so recycle can drop them; wrapListener is built in init but
	 * attached only in setHeight.
	 */
	OnClickListener likeLisener;
	OnClickListener commentLisener;
	OnClickListener avatarListener;
	OnClickListener wrapListener;
	TextView comment_sum;
	
	FrameLayout player_user_avatar;
	MuzzikRelativeLayout player_user_upper;
	MuzzikRelativeLayout player_user_down;
	/**
	 * Source label passed to every Analyser call from this view; set by register.
	 */
	String tag;
	/**
	 * Set only by register; clicks and avatar callbacks post to it, so register must run before
	 * either can happen.
	 */
	Handler message_queue;
	
	/**
	 * True once the current uid's avatar is on screen; while false, setAvatar and
	 * AckAvatarLoadSuccess do their work, and Loading resets it for each new item.
	 */
	boolean loadAvatarSuccess = false;
	/**
	 * Cleared by onPause and set by onResume; chooses between the animated crossfade and a direct
	 * swap, and whether the down layer stays visible.
	 */
	boolean isOnScreen = true;
	
	/**
	 * Last height given to setHeight; it is recorded only.
	 */
	int storeHeight = 0;
	
	
	/**
	 * defStyle is not forwarded; the super constructor always gets 0.
	 */
	public NewPlayerMuzzikItem(Context context,AttributeSet attrs, int defStyle) 
	{	
		super(context, attrs, 0);
		init();
	}

	/**
	 * Both shorter constructors chain here, so init runs exactly once per instance.
	 */
	public NewPlayerMuzzikItem(Context context)    			   { this(context,null); }
	public NewPlayerMuzzikItem(Context context, AttributeSet attrs){ this(context, attrs,0); }


	/**
	 * Inflates the layout into this view, caches the children, sets fonts and sizes, and builds
	 * the listeners; it reads no play data, which is left to Loading.
	 */
	private void init() 
	{
		View.inflate(getContext(), R.layout.new_player_muzzik_item, this);
		player_user_avatar = (FrameLayout)findViewById(R.id.player_user_avatar);
		current_play_muzzik_msg = (TextView)findViewById(R.id.current_play_muzzik_msg);
		current_play_muzzik_msg.setTextSize(15);
		current_play_muzzik_msg.setTextColor(cfg_Font.FontColor.WHITE);
		current_play_music_poster = (TextView)findViewById(R.id.current_play_music_poster);
		current_play_music_title = (TextView)findViewById(R.id.current_play_music_title);
		current_play_music_poster.setTextColor(cfg_Font.FontColor.WHITE);
		
		current_play_music_poster.setTextSize(13);
		current_play_music_title.setTextColor(cfg_Font.FontColor.WHITE);
		current_play_music_title.setTextSize(13);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), current_play_music_title);
		
		current_play_music_title_area = (RelativeLayout)findViewById(R.id.current_play_music_title_area);
		
		player_like = (RelativeLayout)findViewById(R.id.player_like);
		player_comment = (RelativeLayout)findViewById(R.id.player_comment);
		icon_player_like = (ImageView)findViewById(R.id.icon_player_like);
		icon_player_comment = (ImageView)findViewById(R.id.icon_player_comment);
		like_sum = (TextView)findViewById(R.id.like_sum);
		comment_sum  = (TextView)findViewById(R.id.comment_sum);
		player_user_upper = (MuzzikRelativeLayout)findViewById(R.id.player_user_upper);
		player_user_down = (MuzzikRelativeLayout)findViewById(R.id.player_user_down);
		
		FontHelper.setTypeface_AvenirLTStdMedium(getContext(), like_sum);
		FontHelper.setTypeface_AvenirLTStdMedium(getContext(), comment_sum);
		
		likeLisener =  new OnClickListener() {	
			public void onClick(View v) 
			{
				// With no login token the tap is logged and only page-switch code 35 is sent; the
				// like state is not changed.
				if ( DataHelper.IsEmpty(UserProfile.getToken()))
				{
					Analyser.submitUserActionToUmeng(
							v.getContext(), 
							tag, 
							cfg_key.UserAction.KEY_UA_LIKE );
					if (message_queue != null)
					message_queue.sendMessage(
							DataHelper.getPageSwitchMsg(message_queue,
							35,null));
					return;
				}
				/* 点击之后会出现的情况: 将用户喜欢这条消息的状态为反状态 */
				try
				{
				// Toggles the like of the current item in place. A like counts as present if
				// either the detail map's flag or LikePool says so. Example: 5 likes, already
				// liked, gives 4, flag false and a plain icon; not liked gives 6, flag true and a
				// coloured icon.
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				if (TwDetailPool.isContain(msgid))
				{
					HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
					if (data.containsKey(cfg_key.KEY_MOVEDSUM))
					{
						int likeSum = (Integer)(data.get(cfg_key.KEY_MOVEDSUM));
						boolean isLike = (boolean)(data.get(cfg_key.KEY_ISMOVED));
						if ( isLike || LikePool.isTwLiked(msgid) )
							isLike = true;
						else
							isLike = false;
						if (isLike)
						{
							likeSum --;
							TwDetailPool.getTwDetailInfo(msgid).put(
									cfg_key.KEY_ISMOVED, false);
							icon_player_like.setImageResource(R.drawable.icon_player_option_like);
						}
						else
						{
							likeSum += 1;
							// The count is clamped at 0 before it is shown, so a stale map can't
							// display a negative number.
							if (likeSum < 0)
								likeSum = 0;
							TwDetailPool.getTwDetailInfo(msgid).put(
									cfg_key.KEY_ISMOVED, true);
						}
						if (likeSum < 0)
							likeSum = 0;
						// A count of zero hides the label instead of showing "0".
						if (likeSum > 0)
						{
							like_sum.setVisibility(View.VISIBLE);
							like_sum.setText(""+likeSum);
						}
						else
							like_sum.setVisibility(View.GONE);
						if (!isLike)
						{
							// Icon colour comes from the music colour code: 1 gives pink, 2 gives
							// orange, and any other value gives blue.
							int iColor = (Integer)(data.get(cfg_key.KEY_MUSICCOLOR));
							switch (iColor)
							{
							case 1 :
								icon_player_like.setImageResource(R.drawable.icon_player_option_like_pink);
								break;
							case 2 :
								icon_player_like.setImageResource(R.drawable.icon_player_option_like_orange);
								break;
							default :
								icon_player_like.setImageResource(R.drawable.icon_player_option_like_blue);
								break;
							}
						}
						String musichash = (String)(data.get(cfg_key.KEY_MUSICHASH));
						String musicname = (String)(data.get(cfg_key.KEY_MUSICNAME));
						String musicartist = (String)(data.get(cfg_key.KEY_MUSICARTIST));
						// The server request is made only when neither the music hash nor the
						// message id looks like a timestamp to DataHelper. The Handler gets code
						// 1069 for an unlike or 68 for a like before TwHelper sends the request.
						if ( (! DataHelper.mayBeIsTimeStamp(musichash)) && (! DataHelper.mayBeIsTimeStamp(msgid)))
						{
							/* 如果 musichash 合法 && msgid 合法 */
							Bundle bundle =  DataHelper.getMovedMusicBundle( msgid ,musichash,musicartist ,musicname, 0);
							message_queue.sendMessage(
									DataHelper.bundlePackageToMessage(new Message(),
											isLike ? 1069 : 68,bundle));
							if (isLike)
							{
								/* 发送 unlike 的请求 */
								TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
							}
							else
							{
								/* 发送 like 的请求 */
								TwHelper.RequestLikeTw(lg.fromHere(), bundle);
							}
						}
						else
						{
							// TwHelper stores the new count for a sent request; without one it is
							// stored here.
							data.put(cfg_key.KEY_MOVEDSUM, likeSum);
						}
					}
				}
				}
				catch (Exception e)
				{}
				// Any exception above is swallowed, so a logged-in tap is still logged here.
				Analyser.submitUserActionToUmeng(
						v.getContext(), 
						tag, 
						cfg_key.UserAction.KEY_UA_LIKE );
			}
		};
		player_like.setOnClickListener(likeLisener);
		commentLisener = new  OnClickListener() {
			public void onClick(View v) {
				// Unlike the like listener, this one logs before it checks the token, so taps that
				// lead to the login switch (code 35) are counted too.
				Analyser.submitUserActionToUmeng(
						v.getContext(), 
						tag, 
						cfg_key.UserAction.KEY_UA_COMMENT );
				if ( DataHelper.IsEmpty(UserProfile.getToken()))
				{
					
					if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(
							message_queue,35,null));
					return;
				}
				// Opens page 80 with the current message id; this needs message_queue, and any
				// failure is ignored.
				if (message_queue != null)
				{
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(cfg_key.KEY_MSGID,PlayQueue.getCurrentPlayMuzzikId());
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(
								null, 80, params));
					} catch (Exception e) {
					}
				}
			}
		};
		player_comment.setOnClickListener(commentLisener);
		avatarListener = new OnClickListener() {
			
			public void onClick(View v) 
			{
				Analyser.submitUserActionToUmeng(
						getContext(), 
						tag, 
						cfg_key.UserAction.KEY_UA_AVTAR );
				// Nothing happens when no uid is playing. A user missing from UserInfoPool is sent
				// as name "Muzzik" with an empty avatar, and the page-22 message is handed to
				// AnimationHelper to send with the avatar animation.
				String uid = PlayQueue.getCurrentPlayUid();
				if (! DataHelper.IsEmpty(uid))
				{
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID,uid);
					if (UserInfoPool.isContainUser(uid))
					{
						params.put(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(uid).getName());
						params.put(cfg_key.KEY_UIMG,UserInfoPool.getUserInfo(uid).getAvatar() );
					}
					else
					{
						params.put(cfg_key.KEY_UNAME,"Muzzik");
						params.put(cfg_key.KEY_UIMG,"" );
					}
					AnimationHelper.addAvatarAnimation(player_user_avatar,message_queue,
							DataHelper.getPageSwitchMsg(message_queue,
											22,params));
				}
			}
		};
		player_user_avatar.setOnClickListener(avatarListener);
		
		
		wrapListener = new  OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
							
				try 
				{
					// Each tap adds to the message-view counter using the current play state as
					// its value.
					Analyser.submitDataACCMULATEToUmeng(
							getContext(),
							cfg_key.UserAction.KEY_UA_MSGVIEW,
							PlayQueue.getCurrentPlayStateToString());
					// Items played by muzzik id open page 23 with their cached detail map; any
					// other playback sends the bare code 21.
					if (PlayQueue.isPlayByMuzzikId())
					{
						HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(PlayQueue.getCurrentPlayMuzzikId());
						Message msg = DataHelper.getPageSwitchMsg(
								message_queue, 23, data);
						message_queue.sendMessage( msg );	
					}
					else if (message_queue != null)
					{
						message_queue.sendEmptyMessage(21);
					}
					
				} catch (Exception e) {
					if (lg.isDebug())
						e.printStackTrace();
				}	
			}
		};
		
		
	}
	
	
	/**
	 * Must be called before any click or avatar load, because those use message_queue; it then
	 * loads all the content at once.
	 */
	public void register(Handler msgQ,String tag_)
	{
		message_queue = msgQ;
		this.tag = tag_;
		Loading();
	}
	
	
	/**
	 * The upper block gets the height minus 70dp. The wrapper gets the height minus
	 * 15+75+30+20+50+34.5 dp plus 2dp, that is 222.5dp net, with each term converted on its own.
	 * The wrapper's click is attached here, so it is only clickable after this call. A layout
	 * whose views are not of the cast types throws and is caught.
	 */
	public void setHeight(int height) 
	{
		storeHeight = height;
		try
		{
			RelativeLayout wrapper  = (RelativeLayout)findViewById(R.id.wrapper);
			LinearLayout upper = (LinearLayout)findViewById(R.id.upper);
			
			android.widget.RelativeLayout.LayoutParams params = 
					(android.widget.RelativeLayout.LayoutParams)upper.getLayoutParams();
			params.height = height - DataHelper.dip2px(getContext(), 70);
			
			android.widget.LinearLayout.LayoutParams larams = 
					(android.widget.LinearLayout.LayoutParams)wrapper.getLayoutParams();
			larams.height = height 
					- DataHelper.dip2px(getContext(), 15) 
					- DataHelper.dip2px(getContext(), 75)
					- DataHelper.dip2px(getContext(), 30)
					- DataHelper.dip2px(getContext(), 20)
					- DataHelper.dip2px(getContext(),50)
					- DataHelper.dip2px(getContext(),34.5f)
					+ DataHelper.dip2px(getContext(), 2);
			
			wrapper.setOnClickListener(wrapListener);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	
	public void onResume()
	{
		// Coming back on screen retries the avatar, which only acts if the last load did not
		// finish.
		if (isOnScreen == false)
		{
			isOnScreen = true;
			setAvatar();
		}
		isOnScreen = true;
	}
	
	public void onPause()
	{
		/* 在页面滑动过程中, 不把Alpha Animation的广播响应运行起来 */
		isOnScreen = false;
	}
	
	
	
	/**
	 * Each call resets the avatar flag and rebuilds every part from the current PlayQueue item:
	 * user info, title, message, then counts.
	 */
	public void Loading()
	{
		loadAvatarSuccess = false;
		initUserInfo();
		initTitle();
		initMessage();
		initHotData();
	}
	

	
	
	/**
	 * 初始化其他数据, 比如转评赞
	 */
	public void initHotData()
	{
		// Reads counts from the current item's detail map; nothing is changed when the item is not
		// in TwDetailPool.
		try
		{
		/* 尝试加载hash数据 */
		/* like */
		String msgid = PlayQueue.getCurrentPlayMuzzikId();
		if (TwDetailPool.isContain(msgid))
		{
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
			if (data.containsKey(cfg_key.KEY_CMTSUM))
			{
				int cmtSum = (Integer)(data.get(cfg_key.KEY_CMTSUM));
				if (cmtSum > 0)
				{
					comment_sum.setVisibility(View.VISIBLE);
					comment_sum.setText(""+cmtSum);
				}
				else
					comment_sum.setVisibility(View.GONE);
			}
			// The like icon is reset to plain first, so a previous item's colour never carries
			// over.
			icon_player_like.setImageResource(R.drawable.icon_player_option_like);
			if (data.containsKey(cfg_key.KEY_MOVEDSUM))
			{
				int likeSum = (Integer)(data.get(cfg_key.KEY_MOVEDSUM));
				if (likeSum > 0)
				{
					like_sum.setVisibility(View.VISIBLE);
					like_sum.setText(""+likeSum);
					// The coloured liked icon is applied only when the count is above zero; a zero
					// count always shows the plain icon.
					boolean isLike = (boolean)(data.get(cfg_key.KEY_ISMOVED));
					if ( isLike ||  LikePool.isTwLiked( msgid )  )
						isLike = true;
					else
						isLike = false;
					if (isLike)
					{
						int iColor = (Integer)(data.get(cfg_key.KEY_MUSICCOLOR));
						switch (iColor)
						{
						case 1 :
							icon_player_like.setImageResource(R.drawable.icon_player_option_like_pink);
							break;
						case 2 :
							icon_player_like.setImageResource(R.drawable.icon_player_option_like_orange);
							break;
						default :
							icon_player_like.setImageResource(R.drawable.icon_player_option_like_blue);
							break;
						}
					}
				}
				else
				{ 
					like_sum.setVisibility(View.GONE);
					icon_player_like.setImageResource(R.drawable.icon_player_option_like);
					
				}
			}
		}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * 初始化消息
	 */
	public void initMessage()
	{
		// Cleared first so a previous item's text does not remain when the new item has no
		// message.
		current_play_muzzik_msg.setText("");
		try
		{
		/* 尝试加载hash数据 */
		String msgid = PlayQueue.getCurrentPlayMuzzikId();
		if (TwDetailPool.isContain(msgid))
		{
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
			if (data.containsKey(cfg_key.KEY_MSG))
			{
				current_play_muzzik_msg.setText((String)(data.get(cfg_key.KEY_MSG)));
			}
		}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * 初始化标题
	 */
	public void initTitle()
	{
		// The title background stays transparent unless a title exists; this method only ever
		// makes the area visible, never hides it.
		current_play_music_title.setText("");
		current_play_music_title_area.setBackgroundResource(R.drawable.xbg_transparent);
		try
		{
		/* 尝试加载hash数据 */
		String msgid = PlayQueue.getCurrentPlayMuzzikId();
		if (TwDetailPool.isContain(msgid))
		{
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(msgid);
			if (data.containsKey(cfg_key.KEY_TITLE))
			{
				current_play_music_title_area.setVisibility(View.VISIBLE);
				current_play_music_title.setText(((String)(data.get(cfg_key.KEY_TITLE))));
				current_play_music_title_area.setBackgroundResource(R.drawable.bg_new_player_title);
			}
		}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * 初始化用户信息
	 */
	public void initUserInfo()
	{
		// Resetting the flag makes setAvatar always start a load for the new uid.
		loadAvatarSuccess = false;
		setAvatar();
		setName();
	}
	
	
	
	
	
	public void setAvatar()
	{
		// Returns at once if already loaded, and does nothing for an empty uid or a user not in
		// UserInfoPool. When a round avatar file exists on disk it is decoded off the main thread;
		// otherwise the default image is shown and a read is queued on BackgroundService.
		if (loadAvatarSuccess == false)
		{
			String uid = PlayQueue.getCurrentPlayUid();
			if (lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(),"uid:"+uid);
			if (! DataHelper.IsEmpty(uid))
			{
				try
				{
					if (UserInfoPool.isContainUser(uid))
					{
						String imgkey = UserInfoPool.getUserInfo(uid).getAvatar();
						
						if (lg.isDebug())
							lg.i(lg.fromHere(), lg._FUNC_(),"imgkey:"+imgkey);
						if (FileHelper.isFileExist(
								UserProfile.getAvatarDir()  +   imgkey +cfg_key.KEY_ROUND_AVATAR))
						{
							/* 重新开启一个线程 */
							( new Thread()
							{
								public void run()
								{
									try
									{
										// 来自本地缓存 
										String uid = PlayQueue.getCurrentPlayUid();
										String imgkey = UserInfoPool.getUserInfo(uid).getAvatar();
										
										Bitmap StorageBitmap = null;
										// The default head is never decoded from disk;
										// AckAvatarLoadSuccess handles it with a resource instead.
										if (! cfg_key.KEY_DEFAULT_HEAD.equals(imgkey))
											StorageBitmap  = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imgkey);

										if (StorageBitmap != null)
											MuzzikMemoCache.getPlayerAvatarCache().put(
													cfg_key.MEMO_PLAYER_STR_STORAGE_AVATAR,
													StorageBitmap);
										/* 交给主线程完成剩余的工作 */
										message_queue.post( new Runnable() {
											@Override
											public void run() {
												try
												{
													 AckAvatarLoadSuccess();
												}
												catch (Exception e)
												{
												}
											}} );
									}
									catch (Exception e)
									{
										if (lg.isDebug())
											e.printStackTrace();
									}
								}
							}).start();

						}
						else
						{
							// A default image picked from the key is shown at once while the
							// background service reads the cache.
							int resId = UIHelper.getDefaultAvatarResId(imgkey);
							player_user_upper.setBackgroundResource(resId);
							
							if (lg.isDebug())
								lg.i(lg.fromHere(), lg._FUNC_(),"NO CACHE!");
							Bundle bundle = new Bundle();
							bundle.putInt(cfg_key.KEY_OPERATECODE, 
								cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR);
							bundle.putString(cfg_key.KEY_UID, uid);
							bundle.putString(cfg_key.KEY_IMAGE, imgkey);
							BackgroundService.PostMessage(
								DataHelper.bundlePackageToMessage(new Message(),
									cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR, bundle));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置名字
	 */
	public void setName()
	{
		String uid = PlayQueue.getCurrentPlayUid();
		// Shows "Muzzik" when both the profile id and the playing uid are empty, or when the user
		// is not in UserInfoPool.
		if ( DataHelper.IsEmpty(UserProfile.getId()) && DataHelper.IsEmpty(uid) )
		{
			current_play_music_poster.setText("Muzzik");
		}
		else
		{
			try
			{
				if (UserInfoPool.isContainUser(uid))
				{
					current_play_music_poster.setText(UserInfoPool.getUserInfo( uid).getName());
				}
				else
					current_play_music_poster.setText("Muzzik");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Shows the loaded avatar in one of three ways. If the upper layer already shows this key, it
	 * only schedules hiding the down layer. If the key is the default head, both layers get its
	 * resource. Otherwise it uses the storage bitmap from MuzzikMemoCache.
	 */
	public void AckAvatarLoadSuccess()
	{
		if (lg.isDebug())
			lg.e(lg.fromHere(), lg._FUNC_(),"loadAvatarSuccess:"+loadAvatarSuccess);
		if ( loadAvatarSuccess == false )
		{
			if ( player_user_upper == null )
				return;
			/**
			 * 如果 imgkey 和  backgroundView 的tag一样, 则不用再换了
			 */
			String tag = null;
			/* 取出UpperView的tag */
			String uid = PlayQueue.getCurrentPlayUid();
			String imgkey = UserInfoPool.getUserInfo(uid).getAvatar();
			if (player_user_upper instanceof MuzzikRelativeLayout)
				tag = (String)((MuzzikRelativeLayout)player_user_upper).getTag();
			else
				tag = (String)player_user_upper.getTag();
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), lg._FUNC_(),"isOnScreen:"+isOnScreen);
				lg.i(lg.fromHere(), lg._FUNC_(),"tag:"+tag);
				lg.i(lg.fromHere(), lg._FUNC_(),"imgkey:"+imgkey);
			}
			// Reached when the upper layer's tag is set and either the key is null or equal to it;
			// the flag stays false here.
			if (tag != null && ((tag == null) || (imgkey == null) || (tag.equals(imgkey))))
			{
				/* 如果与上一个头像相同, 则不用再进行一次拖动了 */
				message_queue.postDelayed(new Runnable() {
					public void run()
					{
						if (isOnScreen)
							player_user_down.setVisibility(View.GONE);
						else
							player_user_down.setVisibility(View.VISIBLE);
					}
				}, 1000);
				
			}
			else if (cfg_key.KEY_DEFAULT_HEAD.equals(imgkey))
			{
				/* 来自默认头像, 直接显示 */
				player_user_down.setBackgroundResource(UIHelper.getDefaultAvatarResId(imgkey));
				player_user_upper.setBackgroundResource(UIHelper.getDefaultAvatarResId(imgkey));
				loadAvatarSuccess = true;
				player_user_upper.setTag(imgkey);
			}
			else
			{
				/* 从cache中取出数据 */
				Bitmap StorageBitmap 
					= (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().get(
							cfg_key.MEMO_PLAYER_STR_STORAGE_AVATAR);
				if (StorageBitmap != null && (StorageBitmap.isRecycled() == false))
				{
					if (lg.isDebug())
						lg.e(lg.fromHere(), lg._FUNC_(),
								"StorageBitmap EXIST!");
					// The previous background bitmap is removed and released before the new one
					// takes that cache slot.
					if (MuzzikMemoCache.getPlayerAvatarCache().containsKey(
							cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR))
					{
						/* 清除抛弃 */
						Bitmap background = (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().remove(
								cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR);
						GabageCollectionHelper.ReleaseBitmap(background);
					}
					
					if (isOnScreen == true)
					{
						// On screen, the new bitmap goes on the down layer and the upper layer
						// fades from 1 to 0 over 1600ms. When the fade ends, the bitmap moves to
						// the upper layer and the down layer is hidden a second later.
						Bitmap background = StorageBitmap;
						MuzzikMemoCache.getPlayerAvatarCache().put(
								cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR, background);
						
						player_user_down.setVisibility(View.VISIBLE);
						player_user_down.setBackgroundDrawable(new MuzzikBitmapDrawable(background));
						AlphaAnimation hideAnimation = new AlphaAnimation(1.0F, 0.0F);
						hideAnimation.setDuration(1600);
						hideAnimation.setFillAfter(true); 
						hideAnimation.setAnimationListener( new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}						
							@Override
							public void onAnimationEnd(Animation arg0) 
							{
								try
								{
									CopyBackgroundToUpper();
									AfterShowAvatarSuccess();
								}
								catch (Exception e)
								{
									if (lg.isDebug())
										e.printStackTrace();
								}
							}
						});

						player_user_upper.startAnimation(hideAnimation);
					}
					else
					{
						// Off screen, the animation is skipped: the old upper bitmap is released,
						// and the new one is placed and tagged directly at full alpha.
						if (MuzzikMemoCache.getPlayerAvatarCache().containsKey(
								cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR))
						{
							/* 清除抛弃 */
							Bitmap tmp = (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().remove(
									cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
							GabageCollectionHelper.ReleaseBitmap(tmp);
						}
						
						Bitmap upper = StorageBitmap;
						MuzzikMemoCache.getPlayerAvatarCache().put(
								cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR, upper);
						player_user_upper.setBackgroundDrawable(new MuzzikBitmapDrawable(upper));
						player_user_upper.setAlpha(1.0f);
						player_user_upper.setTag(imgkey);
						/* 此处不需要再显示底层背景 */
						AfterShowAvatarSuccess();
					}
					// Set only when a usable storage bitmap was found; if it was missing or
					// recycled, the flag stays false and a later onResume or Loading tries again.
					loadAvatarSuccess  = true;
				}
			}
		}
	}
	
	public void initAvatar()
	{
		// Restores the upper layer from the cached bitmap. The tag "Nothing" means the next
		// AckAvatarLoadSuccess never mistakes it for the same avatar. A missing or recycled entry
		// is removed from the cache.
		try
		{
			Bitmap upper = null;
			if (MuzzikMemoCache.getPlayerAvatarCache().containsKey(
					cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR))
			{
				upper = (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().get( cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR );
				if (upper != null && (upper.isRecycled() == false))
				{
					player_user_upper.setBackgroundDrawable(new MuzzikBitmapDrawable(upper));
					player_user_upper.setTag("Nothing");
					player_user_down.setVisibility(View.GONE);
					loadAvatarSuccess = true;
				}
				else
				{
					MuzzikMemoCache.getPlayerAvatarCache().remove(cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	public void CopyBackgroundToUpper()
	{
		// Releases the old upper bitmap and takes the background entry out of the cache. That
		// bitmap then becomes the upper layer and upper cache entry, tagged with the current
		// avatar key so a repeat load is skipped. If the background was already released, it only
		// logs.
		try
		{
			if (MuzzikMemoCache.getPlayerAvatarCache().containsKey(
					cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR))
			{
				/* 清除抛弃 */
				Bitmap upper = (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().remove(
						cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR);
				GabageCollectionHelper.ReleaseBitmap(upper);
			}
			
			Bitmap background = (Bitmap) MuzzikMemoCache.getPlayerAvatarCache().remove(
					cfg_key.MEMO_PLAYER_STR_BACKGOUND_AVATAR);
				if (background != null && 
					(background.isRecycled() == false) )
				{
					Bitmap upper = background;
					player_user_upper.setBackgroundDrawable(
							new MuzzikBitmapDrawable(upper));
					/* 添加到upper中 */
					MuzzikMemoCache.getPlayerAvatarCache().put(
							cfg_key.MEMO_PLAYER_STR_UPPER_AVATAR, upper);
					String uid = PlayQueue.getCurrentPlayUid();
					player_user_upper.setTag(UserInfoPool.getUserInfo(uid).getAvatar());
					// Fades the upper layer back in; 16 is the duration argument AnimationHelper
					// takes.
					AnimationHelper.addGraduallyShowAnimationByDuration(
							player_user_upper,16);
				}
				else
				{
					if (lg.isDebug())
						lg.e(lg.fromHere(), lg._FUNC_(),
								"BACKGROUND RELEASE");
				}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}
	
	
	/**
	 * One second later the down layer is hidden and a collection is requested if the view is on
	 * screen; while off screen the down layer stays visible behind the upper one.
	 */
	public void AfterShowAvatarSuccess()
	{
		/* 如果滑动中, 则显示底层背景 */
		message_queue.postDelayed(new Runnable() {
			public void run()
			{
				if (isOnScreen)
				{
					player_user_down.setVisibility(View.GONE);
					System.gc();
				}
				else
					player_user_down.setVisibility(View.VISIBLE);
				if (lg.isDebug())
					lg.e(lg.fromHere(),lg._FUNC_(),
							"isOnScreen:"+isOnScreen);
			}
		}, 1000);
	}
	
	
	/**
	 * Drops only the listener fields; the views keep the listeners they were given, and the cached
	 * bitmaps are not touched.
	 */
	public void recycle()
	{
		likeLisener = null;
		commentLisener = null;
		avatarListener = null;	
		wrapListener  = null;
	}
	
	
}
