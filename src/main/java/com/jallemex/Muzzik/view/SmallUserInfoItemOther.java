/*
 * Shows another user's header card with name, motto, gender icon, birth and music-style views, a
 * follow button, and a background cut from the user's large avatar. setData copies the map's
 * fields into the views and flags, refreshes the follow button, then calls updateAvatar.
 * updateAvatar starts a background decode through initAvatarBitmap, which posts updateAvatar back
 * on the registered Handler. That second pass draws the lower half of the avatar into a width ×
 * width/2 bitmap and schedules resetAvatar, which redraws a sliding window and re-posts itself.
 * register supplies that Handler and addAdapter the adapter that keeps the loop going; recycle
 * frees both bitmaps and resets the flags.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.BaseListViewAdapter;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.ImageStore;
import model.UserInfoPool;

import profile.UserProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class SmallUserInfoItemOther extends FrameLayout {

	View.OnClickListener FollowBtnClickListener = null ;

	RelativeLayout udetail_follow_button = null;
	ImageView udetail_follow_button_image = null ;
	ImageView udetail_follow_button_title = null ;

	RelativeLayout new_udetail_info_layout_bottom = null ;
	ImageView img_gender = null ;

	MusicStyle musicStyle = null ;
	SmallUserBirthView userBirth = null ;


	TextView tv_username = null ;
	TextView tv_description = null ;
	
	/**
	 * isFollow and isFans pick the follow icons in setResources; hoster holds the shown user's
	 * uid, and while it is empty updateAvatar does nothing.
	 */
	boolean isFollow = false ;
	boolean isFans = false ;
	String hoster = "" ;
	
	/**
	 * Handler from register; it carries the follow message, the callback after decoding and every
	 * panning frame, so without it the avatar is never drawn from the decoded file.
	 */
	Handler message_queue = null ;
	String tag = null ;
	
	BaseListViewAdapter adapter = null ;
	
	
	/**
	 * Set to the device width in updateLayouts; the background is LargeAvatarWidth ×
	 * LargeAvatarWidth/2, e.g. 720 gives a 720×360 bitmap.
	 */
	int LargeAvatarWidth = 0 ;	
	/**
	 * cacheLargeAvatar is the decoded source; cacheDrawplace is the target bitmap, reused for
	 * every frame.
	 */
	Bitmap cacheLargeAvatar = null ;
	Bitmap cacheDrawplace = null ;
	/**
	 * loadAvatarSuccess makes the first draw and fade-in happen once; isPrepareing stays true
	 * while the decode thread runs so repeated calls start no second thread.
	 */
	boolean loadAvatarSuccess = false ;
	boolean isPrepareing = false ;
	/**
	 * startPos is the panning offset, changed by step (+1 or -1) on each frame.
	 */
	int startPos = 0 ;
	int step = 1 ;
	/**
	 * Guards against scheduling a second panning loop while one is running.
	 */
	boolean isMoving = false ;
	/**
	 * Zero means the frame delay has not been chosen yet; resetAvatar picks it once and recycle
	 * leaves it as is.
	 */
	int delayTime = 0 ;
	
	long lastUpdateTime = 0 ;
	
	public SmallUserInfoItemOther(Context context) {
		this(context, null);
	}

	public SmallUserInfoItemOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated before init, because init looks up its child views.
		LayoutInflater.from(context).inflate(R.layout.new_small_udetail_self, this);
		init();
	}	
	
	public void init(){
		userBirth = (SmallUserBirthView) findViewById(R.id.udetail_birth_view) ;
		
		musicStyle = (MusicStyle) findViewById(R.id.udetail_interest_music_style);
		tv_username = (TextView) findViewById(R.id.udetail_uname) ;	
		tv_description = (TextView) findViewById(R.id.udetail_description) ;
		img_gender = (ImageView) findViewById(R.id.udetail_gender) ;
		
		new_udetail_info_layout_bottom = (RelativeLayout) findViewById(R.id.new_udetail_info_layout) ;
		
		
		UIHelper.InitTextView(getContext(), tv_username, Typeface.BOLD, 20, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(getContext(), tv_description, Typeface.BOLD_ITALIC, 11, cfg_Font.FontColor.WHITE, "");
		
		udetail_follow_button = (RelativeLayout) findViewById(R.id.udetail_follow_button) ;
		udetail_follow_button_image = (ImageView) findViewById(R.id.udetail_follow_button_image) ;
		udetail_follow_button_title = (ImageView) findViewById(R.id.udetail_follow_button_title) ;

		// On click, builds a message with what 52 when currently following and 50 otherwise, plus
		// the hoster uid, and hands both to the button animation together with the Handler.
		OnClickListener FollowBtnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getContext(), cfg_key.UserAction.KEY_UA_HEADER_NAME_CARD, cfg_key.UserAction.KEY_UA_FOLLOW);
				Message msg = new Message() ;	
				Bundle bundle = new Bundle() ;
				if (isFollow)
				{
					msg.what = 52;
					
				}else {
					msg.what = 50;					
				}
				bundle.putString(cfg_key.KEY_UID, hoster);
				msg.obj = bundle ;
				
				// A null queue is only logged; the call below still receives it.
				if (message_queue == null)
				{
					if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "msg is NULL");
				}
				AnimationHelper.addAvatarAnimation(udetail_follow_button_image, message_queue, msg);
				// With no login token the message is still handed on, but the local follow state
				// and icons stay unchanged.
				if (DataHelper.IsEmpty(UserProfile.getToken())) return ;
				
				// Flips the local state right away so the icons change without waiting for any
				// reply.
				isFollow = !isFollow ;
				setResources();

			}
		};
		
		udetail_follow_button.setOnClickListener(FollowBtnClickListener);

		// Before any data, isFans and isFollow are false, so the not-follow icons show.
		setResources() ;

		updateLayouts() ;
		
	}
	
	public void register(Handler msgQ , String tag_)
	{
		message_queue = msgQ ;
		tag = tag_ ;
	}

	/**
	 * Fan and followed shows the mutual icons, followed only shows the followed icons, and not
	 * followed shows the not-follow icons and makes the button visible.
	 */
	private void setResources()
	{
		if (isFans)
		{
			if (isFollow)
			{
				udetail_follow_button_image.setImageResource(R.drawable.icon_udetail_db_follow);
				udetail_follow_button_title.setImageResource(R.drawable.title_new_udetail_db_follow);		
			}else {
				udetail_follow_button.setVisibility(View.VISIBLE);
				udetail_follow_button_image.setImageResource(R.drawable.icon_udetail_not_follow);
				udetail_follow_button_title.setImageResource(R.drawable.title_new_udetail_not_follow);				
			}

		}else {
			if (isFollow)
			{
				udetail_follow_button_image.setImageResource(R.drawable.icon_udetail_followed);
				udetail_follow_button_title.setImageResource(R.drawable.title_new_udetail_followed);
			}else {
				udetail_follow_button.setVisibility(View.VISIBLE);
				udetail_follow_button_image.setImageResource(R.drawable.icon_udetail_not_follow);
				udetail_follow_button_title.setImageResource(R.drawable.title_new_udetail_not_follow);				
			}
		}
		
		// Checked last so it overrides the branches above: the button is hidden on the viewer's
		// own card.
		if (!DataHelper.IsEmpty(hoster) 
				
				&& !DataHelper.IsEmpty(UserProfile.getId()) && hoster.equals(UserProfile.getId()))
		{
			udetail_follow_button.setVisibility(View.GONE);
		}
	}
	
	private void updateLayouts()
	{
		try {
			LargeAvatarWidth = cfg_Device.getWidth(getContext()) ;
			// The info layout becomes full width and half as tall, the same shape as the avatar
			// frames drawn later.
			LayoutParams fparams = new LayoutParams(LargeAvatarWidth, LargeAvatarWidth / 2);
		
			new_udetail_info_layout_bottom.setLayoutParams(fparams);
			
			FrameLayout layout = (FrameLayout) findViewById(R.id.layout) ;
			FrameLayout.LayoutParams fparams1 = (FrameLayout.LayoutParams) layout.getLayoutParams();
			// The new height is written into the existing params object of the outer layout.
			fparams1.height = LargeAvatarWidth / 2 ;
			
		}catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
	}
	
	/**
	 * Any failure, such as a non-String uid or a non-Boolean flag, is caught, and the remaining
	 * steps, including the avatar update, are skipped.
	 */
	public void setData(HashMap<String, Object> data)
	{
		try {
			String uid = (String) data.get(cfg_key.KEY_UID);
			hoster = uid ;
			musicStyle.setMaxLineNum(2);
			musicStyle.setData(data);
			
			userBirth.setData(data);
			String username = "" ;
			if (data.containsKey(cfg_key.KEY_UNAME))
			{
				username = (String) data.get(cfg_key.KEY_UNAME);				
			}else {
				// With no name in the map the cached user's name is used; if the user is not
				// cached, the name stays empty.
				if (UserInfoPool.isContainUser(uid))
				{
					username = UserInfoPool.getUserInfo(uid).getName();
				}				
			}

			String motto = "";
			if(data.containsKey(cfg_key.KEY_DESCRIPTION))
				motto = (String) data.get(cfg_key.KEY_DESCRIPTION);

			String gender = "";
			if(data.containsKey(cfg_key.KEY_GENDER))
				gender = (String) data.get(cfg_key.KEY_GENDER);
			// Only a gender equal to KEY_MALE gives the male icon; a missing or other value gives
			// the female icon.
			AssignmentNameAndMotto(username, motto, !DataHelper.IsEmpty(gender) && gender.equals(cfg_key.KEY_MALE));
			
			
			// When a key is absent the flag keeps its previous value.
			if (data.containsKey(cfg_key.KEY_ISFOLLOW))
			{
				isFollow = (Boolean) data.get(cfg_key.KEY_ISFOLLOW);
			}
			if (data.containsKey(cfg_key.KEY_ISFANS))
			{
				isFans = (Boolean) data.get(cfg_key.KEY_ISFANS);
			}
			
			setResources();

			updateAvatar();
			
		}catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
	}
	
	/*
	 * set user nickname , its motto , and gender 
	 * 设置用户的名字，gender信息和用户的一句话介绍
	 */
	public void AssignmentNameAndMotto(String username , String motto , boolean isMale)
	{
		
		tv_username.setText(username) ;
		tv_description.setText(motto) ;
		img_gender.setVisibility(View.VISIBLE) ;
		if (isMale)
		{
			img_gender.setImageResource(R.drawable.icon_udetail_male);
		}else {
			img_gender.setImageResource(R.drawable.icon_udetail_female);
		}
		
	}
	
	
	public void addAdapter(BaseListViewAdapter adapter_)
	{
		adapter = adapter_ ;
	}
	
	/**
	 * This may run repeatedly, for example after a background decode finishes. Calls within 80 ms
	 * of the last one are dropped, except the one posted after a decode. The first call decodes
	 * in the background, a later call draws
	 * the lower half once and fades it in, then starts the panning loop one second later.
	 */
	public void updateAvatar()
	{	
		if (DataHelper.IsEmpty(hoster)) return ;
		
		// Also needs the user in UserInfoPool, since the avatar key is read from there.
		if (!UserInfoPool.isContainUser(hoster)) return ;
	
		long now = System.currentTimeMillis() ;
		// lastUpdateTime is stored only after the check passes, so dropped calls do not push the
		// window forward.
		if ((now - lastUpdateTime) < 80) return ;
		lastUpdateTime = now ;
		
		try {
			String imgkey =  UserInfoPool.getUserInfo(hoster).getAvatar() ;
			// 如果是default 就只加载一个 正方形的图 不用管左右放大了 ..
			if ((imgkey.equals(cfg_key.KEY_DEFAULT_HEAD)))
			{
				new_udetail_info_layout_bottom.setBackgroundDrawable(MuzzikMemoCache.getResource(getContext(), UIHelper.getDefaultSqureAvatarResId(imgkey)));
			}else {			
				// Path of the large avatar file: avatar directory, then the avatar key, then the
				// large-avatar suffix.
				String filePath = UserProfile.getAvatarDir()+imgkey+cfg_key.KEY_LARGE_AVATAR ;
				if (FileHelper.isFileExist(filePath))
				{
					// First pass: nothing decoded yet, so start the background decode once.
					if (cacheLargeAvatar == null)
					{
						if (!isPrepareing)
						{
							isPrepareing = true ;
							initAvatarBitmap();
						}
					}else {
						if (!isPrepareing && null != cacheLargeAvatar)	
						{
							if (!loadAvatarSuccess)
							{
								Canvas canvas = new Canvas(cacheDrawplace);
								Paint  mPaint=new Paint();
								mPaint.setAntiAlias(true);

								// Copies source rows height/2 to height, scaled into the whole
								// target; e.g. a 400×400 source gives rows 200–400 drawn into
								// 720×360.
								canvas.drawBitmap(cacheLargeAvatar,
										new Rect(0, cacheLargeAvatar.getHeight() / 2, cacheLargeAvatar.getWidth(), cacheLargeAvatar.getHeight()), 
										new Rect(0,0,LargeAvatarWidth , LargeAvatarWidth / 2), mPaint);	
								new_udetail_info_layout_bottom.setBackgroundDrawable(new MuzzikBitmapDrawable(cacheDrawplace));

								loadAvatarSuccess = true ;
								AnimationHelper.addImageShowOutAnimation(new_udetail_info_layout_bottom);								
							}
							// Starts the panning loop one second later; isMoving keeps later calls
							// from adding another loop.
							if ((null != message_queue) && (!isMoving))
							{
								isMoving = true ;
								message_queue.postDelayed(new Runnable() {
									public void run() {
										resetAvatar() ;
									}
								}, 1000) ;
							}	
						}
					}
				}else {
					// 文件不存在 , 重新更新此数据
					ImageStore.loader.loadLargeAvatar(hoster,
							UserInfoPool.getUserInfo(hoster).getAvatar(),LargeAvatarWidth,LargeAvatarWidth);
				}
			}
			
		}catch (OutOfMemoryError e)
		{
			// Running out of memory is only logged; the card keeps its current background.
			if (lg.isDebug()) e.printStackTrace();
		}
	}
	
	/**
	 * Draws one panning frame with a source window height/2 tall starting at pos = height/2 −
	 * startPos. With height 400, startPos rises from 0, moving the window up from row 200; at
	 * startPos 201 pos clamps to 0 and step turns to −1, and once pos passes 200 it clamps to 200
	 * and step turns back to +1, so the window always stays inside the source.
	 */
	public void resetAvatar()
	{
		// Before decoding or after recycle there is no target, so no frame is drawn and nothing is
		// rescheduled.
		if (null == cacheDrawplace) return ;

		try {
			try {
				Canvas canvas = new Canvas(cacheDrawplace);
				Paint  mPaint=new Paint();
				mPaint.setAntiAlias(true);
				int pos = cacheLargeAvatar.getHeight() / 2 - startPos ;

				if (pos < 0)
				{
					pos = 0 ;
					step   = -1 ;					
				}else if (pos > cacheLargeAvatar.getHeight() / 2) {
					pos = cacheLargeAvatar.getHeight() / 2 ;
					step   = 1 ;
				}
				
				startPos += step ;
				canvas.drawBitmap(cacheLargeAvatar,
						new Rect(0, pos, cacheLargeAvatar.getWidth(), cacheLargeAvatar.getHeight() / 2 + pos), 
						new Rect(0,0,LargeAvatarWidth , LargeAvatarWidth / 2), mPaint);	
				
				new_udetail_info_layout_bottom.setBackgroundDrawable(new MuzzikBitmapDrawable(cacheDrawplace));

			}catch (OutOfMemoryError e)
			{
				if (lg.isDebug()) e.printStackTrace();
			}

		}catch (Exception e)
		{
			if (lg.isDebug()) e.printStackTrace();
		}
		// The loop continues only while a Handler and adapter exist and the list is not flinging;
		// otherwise isMoving is cleared so a later updateAvatar can restart it.
		if ((null != message_queue) && (null != adapter) && (!adapter.isFling()) && (null != cacheDrawplace))
		{
			// Delay chosen once: 64 ms by default, 32 ms when the source height is at least 2/3 of
			// the width, 96 ms when it is at most 1/3. With width 720, heights of 480 or more give
			// 32 and 240 or less give 96.
			if (delayTime == 0)
			{
				delayTime = 64 ;
				if (null != cacheLargeAvatar)
				{
					if (cacheLargeAvatar.getHeight() >= LargeAvatarWidth * 2 / 3)
					{
						delayTime = 32 ;
					}else if (cacheLargeAvatar.getHeight() <= LargeAvatarWidth / 3)
					{
						delayTime = 96 ;
					}					
				}
			}
			message_queue.postDelayed(new Runnable() {
				public void run() {
					resetAvatar() ;
				}
			}, delayTime) ;
		}else {
			isMoving = false ;
		}
	}

	
	/**
	 * Decodes the large avatar on a new thread and creates the target bitmap; a source under 200
	 * px tall is replaced by a blurred copy made with ImgHelper.convertToBlur at 10, and the
	 * original is released. If decoding returns null, both bitmaps stay null and the next
	 * updateAvatar starts another decode.
	 */
	public void initAvatarBitmap()
	{
		new Thread()
		{
			public void run()
			{
				try {
					try {	
						cacheLargeAvatar = BitmapFactory.decodeFile(UserProfile.getAvatarDir()+UserInfoPool.getUserInfo(hoster).getAvatar()+cfg_key.KEY_LARGE_AVATAR) ;					
						if (null != cacheLargeAvatar)
						{
							cacheDrawplace = Bitmap.createBitmap(LargeAvatarWidth, LargeAvatarWidth / 2, Bitmap.Config.ARGB_8888);	
							if (cacheLargeAvatar.getHeight() < 200)
							{
								
								Bitmap tmp = ImgHelper.convertToBlur(cacheLargeAvatar, 10,false) ;
								GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar) ;
								cacheLargeAvatar = null ;
								cacheLargeAvatar = tmp ;
							}
						}
						
					}catch (OutOfMemoryError e)
					{
						if (lg.isDebug())  e.printStackTrace();
					}
					// Cleared even after an out-of-memory error, so a later call can try again.
					isPrepareing = false ;
					if (null != message_queue) 	
					{
						message_queue.post(new Runnable() {
							public void run() {
								// Clears the 80 ms throttle so this callback is never dropped.
								lastUpdateTime = 0 ;
								updateAvatar() ;
							}
						});
					}

					
				}catch (Exception e)
				{
					if (lg.isDebug())  e.printStackTrace();
				}
			}
		}.start() ;		
	}

	/**
	 * Clears the background first, only when a target bitmap exists, so the view stops using it
	 * before it is released; the reset flags make the next updateAvatar decode again.
	 */
	public void recycle()
	{
		if (null != cacheDrawplace)  
			new_udetail_info_layout_bottom.setBackgroundResource(0);
		GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
		GabageCollectionHelper.ReleaseBitmap(cacheDrawplace);
		cacheLargeAvatar = null ;
		cacheDrawplace = null ;
		loadAvatarSuccess = false ;
		startPos = 0 ;
		isMoving = false ;
		isPrepareing = false ;
		FollowBtnClickListener = null ;
	}	
}
