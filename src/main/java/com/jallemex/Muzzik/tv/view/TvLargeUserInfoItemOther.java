/*
 * Renders another user's profile header: name, motto, gender icon, birth and music-style views,
 * and a follow button whose icon reflects the follow and fan flags. The header area is a square
 * sized by updateLayouts, and the avatar fills it as a background. setData fills everything from a
 * map keyed by cfg_key constants and starts the avatar load. Taps go out through the Handler given
 * to register, so register should run before user interaction. A scale effect grows a small round
 * avatar up to the square, then expands a cover over it. The effect is driven by the isScaleing,
 * isScalFinish and isExtendFinish flags.
 */
package com.jallemex.Muzzik.tv.view;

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
import com.jallemex.Muzzik.view.MusicStyle;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.UserBirthView;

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
import util.ui.UIHelper;

public class TvLargeUserInfoItemOther extends RelativeLayout{
	TextView tv_username;
	TextView tv_description;
	UserBirthView userBirth;
	MusicStyle musicStyle;
	ImageView img_gender;
	ImageView magicButtonImageView1;
	ImageView magicButtonImageView2;
	RelativeLayout magicButton1;
	RelativeLayout magicButton2;
	/**
	 * User id of the profile shown; empty until setData runs, and the avatar loaders skip work
	 * while it is empty.
	 */
	String hoster = "";
	
	/**
	 * Side of the square avatar area in pixels, set in updateLayouts and used as the target size
	 * for large avatar loads.
	 */
	int LargeAvatarWidth;
	Bitmap cacheLargeAvatar;
	Bitmap cacheSmallAvatar;
	/**
	 * Both load flags are cleared by recycle, so updateAvatar will load again after a recycle.
	 */
	boolean loadSmallAvatarSuccess = false;
	boolean loadAvatarSuccess = false;
	/**
	 * Only ever OR-ed to true by setData; once a map carried birth or music-style data, the info
	 * area stays tappable.
	 */
	boolean hasDetailInfo = false;
	boolean isFollow = false;
	boolean isFans = false;
	ImageView magicButtonImageTitle1;
	ImageView magicButtonImageTitle2;
	Context mContext;
	
	//scale animation state
	boolean isScaleing = false;
	float scaleSize;
	ImageView animitionCover;
	RelativeLayout animitionBelow;
	boolean isScalFinish = false;
	boolean isExtendFinish = false;
	Bitmap scalingBitmapCover;
	Bitmap scalingBitmapBelow;
	Handler message_queue;
	
	String tag;
	public TvLargeUserInfoItemOther(Context context) {
		this(context, null);
	}

	public TvLargeUserInfoItemOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.new_udetail_info_self, this);
		init();
	}
	
	public void init() {
		userBirth = (UserBirthView)findViewById(R.id.udetail_birth_view);
		musicStyle = (MusicStyle)findViewById(R.id.udetail_interest_music_style);
		tv_username = (TextView)findViewById(R.id.udetail_uname);
		tv_description = (TextView)findViewById(R.id.udetail_description);
		UIHelper.InitTextView(mContext, tv_username, 1, 22.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(mContext, tv_description, 3, 11f, cfg_Font.FontColor.WHITE, "");
		
		magicButton1 = (RelativeLayout)findViewById(R.id.udetail_maigic_button1);
		magicButton2 = (RelativeLayout)findViewById(R.id.udetail_maigic_button2);
		magicButtonImageView1 = (ImageView)findViewById(R.id.udetail_maigic_button1_image);
		magicButtonImageView2 = (ImageView)findViewById(R.id.udetail_maigic_button2_image);
		magicButtonImageTitle1 = (ImageView)findViewById(R.id.udetail_maigic_button1_title);
		magicButtonImageTitle2 = (ImageView)findViewById(R.id.udetail_maigic_button2_title);
		img_gender = (ImageView)findViewById(R.id.udetail_gender);
		
		// Only the second button is used; it toggles following the user shown.
		magicButton1.setVisibility(View.GONE);
		
		//initialize animation part
		animitionCover = (ImageView)findViewById(R.id.new_udetail_info_animition_cover_part);
		animitionBelow = (RelativeLayout)findViewById(R.id.new_udetail_info_animition_below_part);
		
		magicButton2.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			
			@Override
			public void onClick(View v){
				
			}
			
			@Override
			public void onClick() {
				// The message code is picked from the state before the toggle below, so a followed
				// user yields 52 and an unfollowed one 50.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(isFollow)
					msg.what = 52;
				else
					msg.what = 50;
				bundle.putString(cfg_key.KEY_UID, hoster);
				msg.obj = bundle;
				AnimationHelper.addAvatarAnimation(magicButtonImageView2, message_queue, msg);
				
				// The local flag flips only when a login token exists, so without login the icon
				// keeps its state.
				if(!DataHelper.IsEmpty(UserProfile.getToken()))
				{
					isFollow = !isFollow;
					setResources();
				}
			}
		})) ;
		
		setResources();
		updateLayouts();
		
		findViewById(R.id.udetail_info_area).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_USER_INFO_DETAIL);
				// Both a registered Handler and some detail data are needed; otherwise the tap is
				// only logged in debug builds.
				if(hasDetailInfo && message_queue != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_UID, hoster);
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 93, params));
				}else {
					if(lg.isDebug()) {
						lg.i(lg.fromHere(), "", "hasDetailInfo = " + hasDetailInfo + " message_queue = " + message_queue);
					}
				}
			}
		});
	}
	
	public void setResources() {
		// isFans only matters when isFollow is true; every not-followed case shows the same
		// not_follow images.
		if(isFans) {
			if(isFollow) {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_db_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_db_follow);
			}
			else {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_not_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_not_follow);
			}
		}else {
			if(isFollow) {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_followed);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_followed);
			}
			else {
				magicButtonImageView2.setImageResource(R.drawable.icon_udetail_not_follow);
				magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_not_follow);
			}
		}
		// The button is hidden when the profile is the logged-in user's own. Nothing here sets it
		// visible again.
		if(!DataHelper.IsEmpty(UserProfile.getId()) && UserProfile.getId().equals(hoster)) {
			magicButtonImageView2.setVisibility(View.GONE);
			magicButtonImageTitle2.setVisibility(View.GONE);
		}
	}
	
	public void updateLayouts() {
		try {
			// Upper and lower frames are both LargeAvatarWidth square, the lower one pinned to the
			// bottom.
			LargeAvatarWidth = cfg_Device.widthOfSubScreen(mContext);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LargeAvatarWidth, LargeAvatarWidth);
			findViewById(R.id.new_udetail_info_layout_upper).setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(LargeAvatarWidth, LargeAvatarWidth);
			params.gravity = Gravity.BOTTOM;
			findViewById(R.id.new_udetail_info_layout_lower).setLayoutParams(params);
			
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)tv_username.getLayoutParams();
			// Name and gender icon sit around the square's vertical middle. For a 720 px width at
			// density 2, the name margin is 360 - 10 = 350 px and the gender margin is 360 + 4 =
			// 364 px.
			rp.topMargin = LargeAvatarWidth/2 - DataHelper.dip2px(mContext, 5);
			tv_username.setLayoutParams(rp);
			
			rp = (RelativeLayout.LayoutParams)img_gender.getLayoutParams();
			rp.topMargin = LargeAvatarWidth/2 + DataHelper.dip2px(mContext, 2);
			img_gender.setLayoutParams(rp);
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the Handler used for follow, page-switch and large-avatar work. Until it is set,
	 * those paths do nothing.
	 */
	public void register(Handler message_queue, String tag) {
		this.message_queue = message_queue;
		this.tag = tag;
	}

	public void setData(HashMap<String, Object> map, boolean isFling) {
		try {
			// hoster must be set before updateAvatar, which reads it to find the avatar.
			hoster = (String)map.get(cfg_key.KEY_UID);
			updateAvatar(lg.fromHere());
			
			//load user music style and birth
			hasDetailInfo |= musicStyle.setData(map);
			hasDetailInfo |= userBirth.setData(map);
			
			String uname = (String)map.get(cfg_key.KEY_UNAME);
			String desc = "";
			if(map.containsKey(cfg_key.KEY_DESCRIPTION)) {
				desc = (String)map.get(cfg_key.KEY_DESCRIPTION);
			}
			String gender = "";
			if(map.containsKey(cfg_key.KEY_GENDER)) {
				gender = (String)map.get(cfg_key.KEY_GENDER);
			}
			// Only a gender equal to KEY_MALE gives the male icon; an empty or absent gender shows
			// the female one.
			AssignmentNameAndMotto(uname, desc, !DataHelper.IsEmpty(gender) && gender.equals(cfg_key.KEY_MALE) ? true:false);
			
			//set button
			//get follow
			if(map.containsKey(cfg_key.KEY_ISFOLLOW)) {
				isFollow = (Boolean)map.get(cfg_key.KEY_ISFOLLOW);
			}
			
			//get fans
			if(map.containsKey(cfg_key.KEY_ISFANS)) {
				isFans = (Boolean)map.get(cfg_key.KEY_ISFANS);
			}
			setResources();
		}catch(Exception e) {
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Releases every bitmap this view holds and clears the load flags. The scale flags are left
	 * unchanged.
	 */
	public void recycle() {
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

	public void updateAvatar(String from) {
		if(lg.isDebug()) {
			lg.e(lg.fromHere(), lg._FUNC_(), "loadSuc:" + loadAvatarSuccess + " " + from);
		}
		// Loads only once per id. A successful large load sets loadAvatarSuccess and stops later
		// calls.
		if(!loadAvatarSuccess && !DataHelper.IsEmpty(hoster)) {
			if(UserInfoPool.isContainUser(hoster)) {
				loadAvatarWithFreshEffection();
			}
		}
	}

	/**
	 * Advances the scale effect one stage per call: nothing while it runs, start it if it has not
	 * finished, and once the cover has expanded, re-show the plain avatar. Calls made while the
	 * cover is still expanding do nothing.
	 */
	public void loadAvatarWithScaleEffection() {
		if(isScaleing) {
			//do nothing
		}else if(!isScalFinish) {
			scaling();
		}else if(isExtendFinish) {
			resetBelowAvatar();
		}
	}

	/**
	 * Hides the animated round copy and puts the square avatar back as the background. Without a
	 * large file on disk, it shows the small file and posts a DOWNLOAD_LARGE_AVATAR job with the
	 * uid and avatar name. In that case loadAvatarSuccess stays false, so updateAvatar can load
	 * again later.
	 */
	public void resetBelowAvatar() {
		GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
		animitionBelow.setVisibility(View.GONE);
		if(FileHelper.isFileExist(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR)) {
			// An existing cached large bitmap is reused rather than decoded again.
			if(cacheLargeAvatar == null) {
				cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster, UserInfoPool.getUserInfo(hoster).getAvatar(), LargeAvatarWidth, LargeAvatarWidth);
			}
			findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(new MuzzikBitmapDrawable(cacheLargeAvatar));
			loadAvatarSuccess = true;
		}else {
			cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar(), DataHelper.dip2px(mContext, 50), DataHelper.dip2px(mContext, 50));
			if(cacheSmallAvatar != null) {
				findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(new MuzzikBitmapDrawable(cacheSmallAvatar));
			}
			Bundle bundle = new Bundle();
			bundle.putInt(cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR);
			bundle.putString(cfg_key.KEY_UID, hoster);
			bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo(hoster).getAvatar());
			BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR, bundle));
		}
	}
	
	/**
	 * Starts the grow animation only if a round avatar could be set on the lower part. The large
	 * file is used when it exists, else the small image.
	 */
	public void scaling() {
		boolean ret = false;
		//load small avatar when no large one is stored, else the large one
		if(!FileHelper.isFileExist(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR)) {
			ret = animitionPartLoadSmallAvatar();
		}else {
			ret = animitionPartLoadLargeAvatar();
		}
		if(ret) {
			scaleAvatarAnimation();//begin animation
		}
	}

	/**
	 * Decodes the large avatar at the square size, makes a round copy for the animated part, and
	 * marks the avatar as loaded. An out-of-memory error returns false and no animation starts.
	 */
	public boolean animitionPartLoadLargeAvatar() {
		boolean ret = false;
		GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
		cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster, UserInfoPool.getUserInfo(hoster).getAvatar(), LargeAvatarWidth, LargeAvatarWidth);
		if(cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled()) {
			try {
				scalingBitmapBelow = ImgHelper.getRoundBitmapWithOutWhiteRound(UserInfoPool.getUserInfo(hoster).getAvatar(), cacheLargeAvatar, false);
				animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(scalingBitmapBelow));
				loadAvatarSuccess = true;
				ret = true;
			}catch(OutOfMemoryError e) {
				if(lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public boolean animitionPartLoadSmallAvatar() {
		boolean ret = false;
		//load small avatar
		GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
		// A stored round avatar is tried first. Only when it is missing is the 50 dp image decoded
		// and rounded, and that source is released right after rounding.
		scalingBitmapBelow = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(UserInfoPool.getUserInfo(hoster).getAvatar());
		if(scalingBitmapBelow == null) {
			cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar(), DataHelper.dip2px(mContext, 50), DataHelper.dip2px(mContext, 50));
			if(cacheSmallAvatar != null) {
				try {
					scalingBitmapBelow = ImgHelper.getRoundBitmapWithOutWhiteRound(UserInfoPool.getUserInfo(hoster).getAvatar(), cacheSmallAvatar, false);
					GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
				}catch(OutOfMemoryError e) {
					if(lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
		// True is returned only once a round bitmap is actually set as the lower part's
		// background.
		if(scalingBitmapBelow != null) {
			try {
				animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(scalingBitmapBelow));
				ret = true;
			}catch(OutOfMemoryError e) {
				if(lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Runs after the grow animation: it swaps in the square avatar, then grows the cover from the
	 * end scale to 1.5 times that. With scaleSize 7.2 the cover goes from 7.2 to 10.8 over 140 ms
	 * around its center.
	 */
	public void scaleCoverAnimation() {
		resetBelowAvatar();
		
		float s = (float) (scaleSize * 1.5);
		ScaleAnimation scaleAnimation = new ScaleAnimation(scaleSize, s, scaleSize, s, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(140);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animitionCover.setImageBitmap(null);
				GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
				isExtendFinish = true;
			}
		});
		
		// The cover is built at the same 50 dp base size as the small avatar, so the two scale in
		// step.
		scalingBitmapCover = ImgHelper.makeUdetailAvatarCover(DataHelper.dip2px(mContext, 50));
		if(scalingBitmapCover != null) {
			animitionCover.setImageBitmap(scalingBitmapCover);
		}
		animitionCover.startAnimation(scaleAnimation);
	}
	
	public void scaleAvatarAnimation() {
		isScaleing = true;
		// Ratio of the square side to the 50 dp round avatar. For a 720 px width at density 2 (100
		// px), scaleSize is 7.2, so the avatar grows to fill the square.
		scaleSize = (float) (1.0 * LargeAvatarWidth / DataHelper.dip2px(mContext, 50) * 1.0);
		ScaleAnimation scaleAnimition = new ScaleAnimation(1f, scaleSize, 1f, scaleSize, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimition.setDuration(300);
		scaleAnimition.setInterpolator(new LinearInterpolator());
		// fillAfter keeps the grown size after the 300 ms run, until the lower part is hidden by
		// resetBelowAvatar.
		scaleAnimition.setFillAfter(true);
		scaleAnimition.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isScaleing = false;
				isScalFinish = true;
				scaleCoverAnimation();
			}
		});
		animitionBelow.startAnimation(scaleAnimition);
	}
	
	/**
	 * Shows the small avatar file as a quick placeholder when no large file exists yet, then tries
	 * the large load. The large load is tried only after register has supplied a Handler.
	 */
	public void loadAvatarWithFreshEffection() {
		try {
			// The small image is decoded once; loadSmallAvatarSuccess skips it on later calls
			// until recycle.
			if(!loadSmallAvatarSuccess && !FileHelper.isFileExist(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR)) {
				GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
				cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar(), DataHelper.dip2px(mContext, 50), DataHelper.dip2px(mContext, 50));
				if(cacheSmallAvatar != null) {
					findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(new MuzzikBitmapDrawable(cacheSmallAvatar));
					loadSmallAvatarSuccess = true;
				}
			}
			
			if(message_queue != null) {
				if(cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled()) {
					cacheLargeAvatar = null;
				}
				// Any previous large bitmap reference is replaced here. On success the small
				// placeholder is released, since the large image now covers the area.
				cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster, UserInfoPool.getUserInfo(hoster).getAvatar(), LargeAvatarWidth, LargeAvatarWidth);
				if(cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled()) {
					findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(new MuzzikBitmapDrawable(cacheLargeAvatar));
					loadAvatarSuccess = true;
					GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
				}
			} 
		}catch(OutOfMemoryError e){
			if(lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	//设置其他用户的用户名和座右铭数据
	public void AssignmentNameAndMotto(String name, String motto, boolean isMale) {
		tv_username.setText(name);
		tv_description.setText(motto);
		// The gender icon is made visible on every call, even when no gender was supplied.
		img_gender.setVisibility(View.VISIBLE);
		if(isMale) {
			img_gender.setImageResource(R.drawable.icon_udetail_male);
		}else {
			img_gender.setImageResource(R.drawable.icon_udetail_female);
		}
	}
}
