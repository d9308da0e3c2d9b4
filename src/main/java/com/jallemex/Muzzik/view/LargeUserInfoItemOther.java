/*
 * Shows another user's profile header: name, motto, gender icon, birth and music-style subviews, a
 * chat button, a follow button, and an avatar that grows from a small round image to a full-width
 * square. The host calls register to supply the Handler that receives page-switch and follow
 * messages, then setData with a map of user fields. setData stores the uid in hoster, which the
 * avatar methods use to look up UserInfoPool. Avatar display is driven by the flags isScaleing,
 * isScalFinish and isExtendFinish across repeated calls to loadAvatarWithScaleEffection, and
 * recycle releases the cached bitmaps.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.ImageStore;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class LargeUserInfoItemOther extends RelativeLayout {

	String tag;
	/**
	 * Null until register is called; the chat-button and info-area handlers check it before
	 * sending directly.
	 */
	Handler message_queue;
	Context mContext;

	UserBirthView userBirth;
	MusicStyle 	  musicStyle;
	TextView tv_username;
	TextView tv_description;
	ImageView img_gender;
	
	RelativeLayout magicButton1;
	RelativeLayout magicButton2;
	ImageView magicButtonImageView1;
	ImageView magicButtonImageView2;
	ImageView magicButtonImageTitle1; 
	ImageView magicButtonImageTitle2;
	
	ImageView animitionCover;
	RelativeLayout animitionBelow;
	
	Bitmap cacheLargeAvatar;
	Bitmap cacheSmallAvatar;
	Bitmap scalingBitmapCover;
	Bitmap scalingBitmapBelow;
	/**
	 * Device width in pixels, set in updateLayouts; used as the side of the square upper and lower
	 * frames and as the target size of the large avatar.
	 */
	int LargeAvatarWidth;

	/**
	 * Uid of the shown user, replaced on every setData; compared with KEY_MUZZIK_ID to decide
	 * whether the chat button is shown.
	 */
	String hoster = "";
	
	boolean loadSmallAvatarSuccess = false;
	boolean loadAvatarSuccess = false;
	/**
	 * Only ever OR-ed with true results, so once a setData reports detail data it stays true for
	 * the life of the view.
	 */
	boolean hasDetailInfo = false;
	boolean isFollow = false;
	boolean isFans = false;
	boolean isSupportChat = false;
	/**
	 * isScaleing blocks re-entry while the first animation runs; isScalFinish and isExtendFinish
	 * mark the end of the first and second animation steps.
	 */
	boolean isScaleing = false;
	boolean isScalFinish = false;
	boolean isExtendFinish = false;

	public LargeUserInfoItemOther(Context context) {
		this(context, null);
	}

	public LargeUserInfoItemOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating into this view must come before init, whose findViewById calls resolve against
		// the inflated children.
		LayoutInflater.from(context).inflate(R.layout.new_udetail_info_self,
				this);
		init();
	}

	public void init() {
		userBirth = (UserBirthView) findViewById(R.id.udetail_birth_view);
		musicStyle = (MusicStyle) findViewById(R.id.udetail_interest_music_style);
		tv_username = (TextView) findViewById(R.id.udetail_uname);
		tv_description = (TextView) findViewById(R.id.udetail_description);
		UIHelper.InitTextView(mContext, tv_username, 1, 22.5f,
				cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, tv_description, 3, 11.0f,
				cfg_Font.FontColor.WHITE, "");
		
		magicButton1 = (RelativeLayout)findViewById(R.id.udetail_maigic_button1);
		magicButton2 = (RelativeLayout)findViewById(R.id.udetail_maigic_button2);
		magicButtonImageView1 = (ImageView)findViewById(R.id.udetail_maigic_button1_image);
		magicButtonImageView2 = (ImageView)findViewById(R.id.udetail_maigic_button2_image);
		magicButtonImageTitle1 = (ImageView)findViewById(R.id.udetail_maigic_button1_title);
		magicButtonImageTitle2 = (ImageView)findViewById(R.id.udetail_maigic_button2_title);
		img_gender = (ImageView) findViewById(R.id.udetail_gender);
		
		// setResources, called at the end of init and on each setData, decides the chat button's
		// final visibility.
		magicButton1.setVisibility(View.GONE);
		
		animitionCover = (ImageView) findViewById(R.id.new_udetail_info_animition_cover_part);
		animitionBelow = (RelativeLayout) findViewById(R.id.new_udetail_info_animition_below_part);
		
		magicButton1.setVisibility(View.GONE);
		
		magicButton1.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
			}
			
			// Without a login token it sends code 50 with the uid, the same code the follow button
			// sends when not following; with a token it plays the avatar animation carrying a
			// page-switch message with code 107 and the IM target id.
			@Override
			public void onClick() {
				// 还没登录，无法进入私信界面
				if (DataHelper.IsEmpty(UserProfile.getToken())) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what = 50;
					bundle.putString(cfg_key.KEY_UID, hoster);
					msg.obj = bundle;
					if (message_queue != null)
						message_queue.sendMessage(msg);
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.IM.TARGET_ID, hoster);
					AnimationHelper.addAvatarAnimation(magicButtonImageView1,
							message_queue, DataHelper.getPageSwitchMsg(
									message_queue,	107, params));
				}

			} 
		} ));
		
		// Sends code 52 when currently following and 50 otherwise, via the avatar animation. The
		// local flag is flipped and icons redrawn only when logged in. Example: isFollow false
		// with a token sends 50, then isFollow becomes true and the icon becomes followed, or
		// db_follow if isFans.
		magicButton2.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
			}
			
			@Override
			public void onClick() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if( isFollow )
					msg.what = 52;
				else
					msg.what = 50;
				bundle.putString(cfg_key.KEY_UID, hoster);
				msg.obj = bundle;
				AnimationHelper.addAvatarAnimation(magicButtonImageView2, message_queue, msg);
				
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					isFollow = !isFollow;
					setResources();
				}

			}
		} ));
		
		// The surrounding area repeats the button's handler, so taps on the area and on the button
		// act the same; keep both in sync when changing either.
		this.findViewById(R.id.udetail_maigic_button2_area).setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
			}
			
			@Override
			public void onClick() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if( isFollow )
					msg.what = 52;
				else
					msg.what = 50;
				bundle.putString(cfg_key.KEY_UID, hoster);
				msg.obj = bundle;
				AnimationHelper.addAvatarAnimation(magicButtonImageView2, message_queue, msg);
				
				if (!DataHelper.IsEmpty(UserProfile.getToken())) {
					isFollow = !isFollow;
					setResources();
				}
			}
		} ) );
		setResources();
		
		updateLayouts();
		// The analytics event is always submitted, but the page switch with code 93 happens only
		// once hasDetailInfo is true and a Handler is registered; otherwise the click only logs in
		// debug builds.
		findViewById(R.id.udetail_info_area).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Analyser.submitUserActionToUmeng(
								LargeUserInfoItemOther.this.getContext(), tag,
								cfg_key.UserAction.KEY_UA_USER_INFO_DETAIL);
						if (hasDetailInfo && message_queue != null) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_UID, hoster);
							message_queue.sendMessage(DataHelper
									.getPageSwitchMsg(message_queue,
											93,
											params));
						} else {
							if( lg.isDebug() ) lg.i(lg.fromHere(), "", "hasDetailInfo = " + hasDetailInfo + " message_queue = " + message_queue);
						}
					}
				});
	}
	
	/**
	 * The follow icon has three looks: db_follow when both isFans and isFollow, followed when only
	 * isFollow, and not_follow whenever isFollow is false, whatever isFans is.
	 */
	public void setResources() {
		
		if (isFans) {
			if (isFollow) {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_db_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_db_follow);
			}else {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_not_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_not_follow);
			}
		}else {
			if (isFollow) {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_followed);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_followed);
			}else {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_not_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_not_follow);
			}
		}
		// The chat button is hidden only for the KEY_MUZZIK_ID user; for anyone else it is redrawn
		// with the chat images and made visible.
		if( cfg_key.KEY_MUZZIK_ID.equals(hoster) ){
			magicButton1.setVisibility(View.GONE);
		}else {
			magicButton1.setBackgroundResource(R.drawable.bg_udetail_chat);
			magicButtonImageView1.setImageResource(R.drawable.icon_udetail_chat);
			magicButtonImageTitle1.setImageResource(R.drawable.title_udetail_chat);
			magicButton1.setVisibility(View.VISIBLE);
		}
	}

	public void updateLayouts() {
		try {
			// Both frames become width-by-width squares, the lower one pinned to the bottom, so
			// the avatar area is always as tall as the screen is wide.
			LargeAvatarWidth = cfg_Device.getWidth(mContext);
			FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LargeAvatarWidth,
					LargeAvatarWidth);
			this.findViewById(R.id.new_udetail_info_layout_upper).setLayoutParams(
					fparams);
			FrameLayout.LayoutParams fparams1 = new FrameLayout.LayoutParams(
					LargeAvatarWidth, LargeAvatarWidth);
			fparams1.gravity = Gravity.BOTTOM;
			this.findViewById(R.id.new_udetail_info_layout_lower).setLayoutParams(
					fparams1);

			LayoutParams rparams = (LayoutParams) tv_username
					.getLayoutParams();
			// Name and gender icon sit just around the vertical middle of the square. Example:
			// width 1080 and dip2px giving 15 px for 5dp and 6 px for 2dp give margins 525 and
			// 546. LayoutParams here is RelativeLayout.LayoutParams, so a different parent type
			// throws and is swallowed by the catch.
			rparams.topMargin = LargeAvatarWidth / 2
					- DataHelper.dip2px(mContext, 5);
			tv_username.setLayoutParams(rparams);

			LayoutParams rparams1 = (LayoutParams) img_gender
					.getLayoutParams();
			rparams1.topMargin = LargeAvatarWidth / 2
					+ DataHelper.dip2px(mContext, 2);
			img_gender.setLayoutParams(rparams1);
		} catch (Exception e) {
			if( lg.isDebug() ) e.printStackTrace();
		}

	}

	/**
	 * Must be called before clicks can send anything; tag is only used as the analytics label.
	 */
	public void register(Handler messageQueue, String tag) {
		message_queue = messageQueue;
		this.tag = tag;
	}

	/**
	 * Written by scaleAvatarAnimation and read by scaleCoverAnimation as its start scale, so the
	 * cover step must not run before the first step.
	 */
	float scaleSize;

	public void setData(HashMap<String, Object> data, boolean isFling) {
		// Any cast failure is swallowed, leaving fields assigned before the failing step in place.
		try {
			String uid = (String) data.get(cfg_key.KEY_UID);
			// hasDetailInfo 目的在于防止多次单在调用detailInfo
			// 只有想要获取UserDetailInfo成功，才不会有这个问题
			this.hoster = uid;
			// OR-ing keeps hasDetailInfo true once either subview has accepted data, so a later
			// failed load cannot clear it.
			hasDetailInfo |= musicStyle.setData(data);
			hasDetailInfo |= userBirth.setData(data);
			// 不能在此处给hasDetailInfo赋值为true，因为如果请求失败，就应该为false
			// 而且等待下一次请求
			String username = (String) data.get(cfg_key.KEY_UNAME);
			String motto = "";
			if( data.containsKey(cfg_key.KEY_DESCRIPTION) )
				motto = (String) data.get(cfg_key.KEY_DESCRIPTION);
			String gender = "";
			if( data.containsKey(cfg_key.KEY_GENDER) )
				gender = (String)data.get(cfg_key.KEY_GENDER);
			
			// Male only when gender equals KEY_MALE; a missing, empty or any other value shows the
			// female icon.
			AssignmentNameAndMotto(username, motto, (!DataHelper.IsEmpty(gender)) && gender.equals(cfg_key.KEY_MALE));
			// Absent keys keep the previous isFollow and isFans values instead of resetting them.
			if( data.containsKey(cfg_key.KEY_ISFOLLOW) )isFollow = (Boolean)data.get(cfg_key.KEY_ISFOLLOW);
			if( data.containsKey(cfg_key.KEY_ISFANS) )isFans = (Boolean)data.get(cfg_key.KEY_ISFANS);
			setResources();
			if( data.containsKey(cfg_key.IM.IS_SUPPORT_CHAT) ){
				isSupportChat = (Boolean)data.get(cfg_key.IM.IS_SUPPORT_CHAT);
			}
			// The avatar is refreshed only when the pool's avatar key equals KEY_AVATAR.
			if( cfg_key.KEY_AVATAR.equals(UserInfoPool.getUserInfo(hoster).getAvatar())){
				updateAvatar();
			}
			
		} catch (Exception e) {
			if( lg.isDebug() ) e.printStackTrace();			
		}
	}

	public void AssignmentNameAndMotto(String name, String motto, boolean isMale) {
		tv_username.setText(name);
		tv_description.setText(motto);
		// The gender icon is always made visible, even when no gender was supplied.
		img_gender.setVisibility(View.VISIBLE);
		if (isMale)
			img_gender.setImageResource(R.drawable.icon_udetail_male);
		else
			img_gender.setImageResource(R.drawable.icon_udetail_female);

	}
	
	/**
	 * Besides releasing the four bitmaps, both load flags are cleared, so a later updateAvatar
	 * loads again.
	 */
	public void recycle(){
		GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
		GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
		GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
		GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
		cacheLargeAvatar = null;
		cacheSmallAvatar = null;
		scalingBitmapCover = null;
		scalingBitmapBelow = null;
		loadAvatarSuccess = false;
		loadSmallAvatarSuccess = false;
		animitionCover.setImageBitmap(null);
		animitionCover.setBackgroundResource(0);
	}
	
	public void updateAvatar(){
		if( lg.isDebug() ) lg.i(lg.fromHere(), "UPDATE", "loadAvatarSuccess:" + loadAvatarSuccess);
	
		// Skips work when the avatar is already shown, no uid is set, or the pool has no entry for
		// the user.
		if (!loadAvatarSuccess && !DataHelper.IsEmpty(hoster) && UserInfoPool.isContainUser(hoster)) {
			loadAvatarWithScaleEffection();
		}
	}
	
	// 用来做动画中loadAvatar的核心逻辑
	public void loadAvatarWithScaleEffection() {
		// Advances one step per call: returns while the first animation runs; a default head goes
		// straight to resetBelowAvatar; the first call starts scaling; once the cover animation
		// has finished, a call sets the large avatar. Calls between the end of scaling and the end
		// of the cover animation do nothing.
		if( isScaleing ) return;
		String imgkey = UserInfoPool.getUserInfo(hoster).getAvatar();
		if( imgkey.equals(cfg_key.KEY_DEFAULT_HEAD) ){
			resetBelowAvatar();
			return;
		}
		// 第一步，缩放动画
		if( !isScalFinish ){
			scaling();
		}
		// 第二步，重新请求 LargeAvatar
		else if( isExtendFinish ){
			resetBelowAvatar();
		}
	}
	
	// 当用户的的avatarkey为default_head时，使用默认的色彩
	public void resetBelowAvatarByDefaultColor(){
		// Paints the whole info layout with the square placeholder for the default head key
		// instead of a user image.
		this.findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, 
				UIHelper.getDefaultSqureAvatarResId(cfg_key.KEY_DEFAULT_HEAD)));
	}
	public void resetBelowAvatar() {
		// Hides the animated round avatar, so from here the info layout's background shows the
		// avatar.
		GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
		animitionBelow.setVisibility(View.GONE);
		String imagkey = UserInfoPool.getUserInfo(hoster).getAvatar();
		if( imagkey.equals(cfg_key.KEY_DEFAULT_HEAD) ){
			resetBelowAvatarByDefaultColor();
		}else if( FileHelper.isFileExist(
				UserProfile.getAvatarDir() + imagkey + cfg_key.KEY_LARGE_AVATAR) ){
			// 尝试着通过命名想要确定文件是否存下来
			if (cacheLargeAvatar == null)
				cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster,
						UserInfoPool.getUserInfo(hoster).getAvatar(),
						LargeAvatarWidth, LargeAvatarWidth);
			this.findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(
					new MuzzikBitmapDrawable(cacheLargeAvatar));

			loadAvatarSuccess = true;
		}
		else{
			// Without the large file, a 50dp local image is shown if one exists, and a download
			// request is posted; loadAvatarSuccess stays false so a later updateAvatar can retry.
			cacheSmallAvatar = ImageStore.loader
					.tryToLoadImageFromLocal(UserProfile.getAvatarDir()
							+ imagkey, DataHelper.dip2px(mContext, 50),
							DataHelper.dip2px(mContext, 50));
			if (cacheSmallAvatar != null){
				this.findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(
						new MuzzikBitmapDrawable(cacheSmallAvatar));
			}
			Bundle bundle = new Bundle();
			bundle.putInt(cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR);
			bundle.putString(cfg_key.KEY_UID, hoster);
			bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool
					.getUserInfo(hoster).getAvatar());
			Message msg = new Message();
			// The returned message is the one posted, so the reassignment is needed.
			msg = DataHelper.bundlePackageToMessage(msg, cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR, bundle);
			BackgroundService.PostMessage(msg);
		}
	}

	// 难点，如何确定当前frame缩放动画已经执行完成
	public void scaling() {
		// The source is picked by whether the large file exists; the animation starts only if the
		// loader managed to set an image on the animated view.
		boolean isLoadSuccess = false;
		
		// 如果缓存中没有LargeAvatar,就首先加载下来，并且播放第后续动画
		if( !FileHelper.isFileExist(
				UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR) ){
			isLoadSuccess = animitionPartLoadSmallAvatar();
		}
		// 如果缓存中已经有LargeAvatar,就直接播放后续动画
		else{
			isLoadSuccess = animitionPartLoadLargeAvatar();

		}
		if( isLoadSuccess ){
			scaleAvatarAnimation();
		}
	}

	public boolean animitionPartLoadLargeAvatar(){
		// Starts true, so the default-head branch reports success without loading any bitmap.
		boolean result = true;
		String imagkey = UserInfoPool.getUserInfo(hoster).getAvatar();
		if( imagkey.equals(cfg_key.KEY_DEFAULT_HEAD) ){
			animitionBelow.setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, 
					UIHelper.getDefaultSqureAvatarResId(imagkey)));
		}else {	
			// The previous large bitmap is released before decoding a new one at full width, which
			// is then cut into a round copy; an OutOfMemoryError or a failed load returns false.
			GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
			cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster,
					UserInfoPool.getUserInfo(hoster).getAvatar(),
					LargeAvatarWidth, LargeAvatarWidth);
			if( cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled() ){
				try {
					//转成圆形
					scalingBitmapBelow = ImgHelper
							.getRoundBitmapWithOutWhiteRound(UserInfoPool
									.getUserInfo(hoster).getAvatar(), cacheLargeAvatar,false);
					animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(
							scalingBitmapBelow));
					loadAvatarSuccess = true;
				} catch (OutOfMemoryError e) {
					if( lg.isDebug() ) e.printStackTrace();
					result = false;
				}
			}else {
				result = false;
			}
		}
		
		return result;
	}
	
	// 第一步，加载SmallBitmap
	public boolean animitionPartLoadSmallAvatar(){
		// Starts false and becomes true only once the animated view has a background.
		boolean result = false;
		String imagkey = UserInfoPool.getUserInfo(hoster).getAvatar();
		if( imagkey.equals(cfg_key.KEY_DEFAULT_HEAD) ){
			animitionBelow.setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, 
					UIHelper.getDefaultSqureAvatarResId(imagkey)));
			result = true;		
		}else {
			GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
			// 寻求键盘SmallAvatar内存存储中
			scalingBitmapBelow = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imagkey);
			// 如果内存里面没有，寻找键盘存储
			if( scalingBitmapBelow == null ){
				cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + imagkey,
						DataHelper.dip2px(mContext, 50),
						DataHelper.dip2px(mContext, 50));
				//在内存和键盘都存在的情况下，转为圆形，并存入内存
				if( cacheSmallAvatar != null ){
					try {
						scalingBitmapBelow = ImgHelper
								.getRoundBitmapWithOutWhiteRound(imagkey, cacheSmallAvatar,false);
						GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
					} catch (OutOfMemoryError e) {
						if( lg.isDebug() ) e.printStackTrace();
					}
				}
			}
			if( scalingBitmapBelow != null ){
				try {
					animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(scalingBitmapBelow));
					result = true;	
				} catch (OutOfMemoryError e) {
					if( lg.isDebug() ) e.printStackTrace();
				}
		
			}
		}
		
		return result;
	}
	// 第二步 scaleCoverAnimation
	public void scaleCoverAnimation() {
		// Runs from the first animation's end: the background is switched to the real avatar
		// first, then the cover is played over it.
		resetBelowAvatar();
		// The cover grows from where the avatar stopped to 1.5 times that over 140 ms, centred.
		// Example: scaleSize 7.2 gives 10.8.
		float scale = (float) (scaleSize * 1.5);
		ScaleAnimation extendedAnimination = new ScaleAnimation(scaleSize,
				scale, scaleSize, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	
		extendedAnimination.setDuration(140);
		extendedAnimination.setInterpolator(new LinearInterpolator());
		extendedAnimination.setFillAfter(true);

		extendedAnimination.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Clearing the image and setting isExtendFinish lets the next
				// loadAvatarWithScaleEffection call reach resetBelowAvatar.
				animitionCover.setImageBitmap(null);
				GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
				isExtendFinish = true;
			}
		});

		scalingBitmapCover = ImgHelper
				.makeUdetailAvatarCover(DataHelper.dip2px(mContext, 50));
		if( scalingBitmapCover != null )
			animitionCover.setImageBitmap(scalingBitmapCover);

		animitionCover.startAnimation(extendedAnimination);
	}
	
	// 第一步，把小头像放大到整个宽度，结束后播放封面动画
	public void scaleAvatarAnimation() {
		// Set before starting so repeated calls return early until onAnimationEnd clears it.
		isScaleing = true;
		// Scale factor maps the 50dp avatar onto the full width. Example: width 1080 with 50dp at
		// 150 px gives 7.2.
		scaleSize = (float) ((LargeAvatarWidth) * 1.0
				/ (DataHelper.dip2px(mContext, 50)) * 1.0);
		ScaleAnimation scaleAnimination = new ScaleAnimation(1, scaleSize, 1,
				scaleSize, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimination.setDuration(300);
		scaleAnimination.setInterpolator(new LinearInterpolator());
		// Fill-after keeps the enlarged frame after the 300 ms run, so the view does not snap back
		// before the cover step.
		scaleAnimination.setFillAfter(true);
		scaleAnimination.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isScaleing = false;
				isScalFinish = true;
				scaleCoverAnimation();
			}
		});
		animitionBelow.startAnimation(scaleAnimination);
	}

	
	/**
	 * Fills the avatar without scaling: a small image or placeholder first, then the large avatar
	 * once a Handler is registered.
	 */
	public void loadAvatarWithFreshEffection() {
		try {
			String imgkey = UserInfoPool.getUserInfo(hoster).getAvatar();
			// The small or placeholder image is shown only once, and only while no large file is
			// cached.
			if( !loadSmallAvatarSuccess && !FileHelper.isFileExist(
					UserProfile.getAvatarDir() + imgkey + cfg_key.KEY_LARGE_AVATAR)){
				if( !imgkey.equals(cfg_key.KEY_DEFAULT_HEAD) ){
					GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
					cacheSmallAvatar = ImageStore.loader
							.tryToLoadImageFromLocal(UserProfile.getAvatarDir()
									+ imgkey, DataHelper.dip2px(mContext, 50),
									DataHelper.dip2px(mContext, 50));
					if (cacheSmallAvatar != null){
						animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(
								cacheSmallAvatar));
						loadSmallAvatarSuccess = true;
					}
				}else {
					animitionBelow.setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, 
							UIHelper.getDefaultSqureAvatarResId(imgkey)));
					loadSmallAvatarSuccess = true;
				}

			}

			//更新显示
			if( message_queue != null ){
				// 如果头像由默认色彩切换成真实头像，使用渐隐的方式
				if(!imgkey.equals(cfg_key.KEY_DEFAULT_HEAD)){
					// 避免点击详情前Release
					if( cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled() ){
						// 如果对象bitmap发生了改变
						cacheLargeAvatar = null;
					}
					// Always decodes the large avatar again at full width and replaces the
					// reference.
					cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster,
							UserInfoPool.getUserInfo(hoster).getAvatar(),
							LargeAvatarWidth, LargeAvatarWidth);
					if( cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled() ){
						animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(
								cacheLargeAvatar));
						loadAvatarSuccess = true;
						// Once the large avatar shows, the small bitmap is no longer needed.
						GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
						if( !loadSmallAvatarSuccess ){
							// The fade runs only when no small image was shown first, so the
							// switch from small to large is not faded.
							AnimationHelper.addImageShowOutAnimation(this.findViewById(R.id.new_udetail_info_layout));
						}						
					}
				}else {
					animitionBelow.setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, 
							UIHelper.getDefaultSqureAvatarResId(imgkey)));
					if( !loadSmallAvatarSuccess ){
						// Same fade rule for the placeholder: it fades in only if nothing was
						// shown before it.
						AnimationHelper.addImageShowOutAnimation(this.findViewById(R.id.new_udetail_info_layout));
					}
				}
				
			}
	
		} catch (OutOfMemoryError e) {
			// Decoding the large image can run out of memory; the view then keeps whatever it
			// showed before.
			if( lg.isDebug() ) e.printStackTrace();
			// 加载大图的时候有可能出现 OutOfMemory
		}
	
	}
	
	
}
