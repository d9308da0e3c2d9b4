/*
 * A user profile header built from a caller-chosen layout with an avatar, name, short and full
 * motto, follow button, and a background area called upstairs. setData fills these from a data map
 * and stores the uid in hoster, which updateAvatar and the follow button then use.
 * updataBackgrounds loads the cover and gaosi bitmaps from the profile image directory and caches
 * them as the clear and gaosi drawables. Tapping the item switches between two states: the clear
 * background with avatar and name, and the gaosi background with the full motto. recycle drops the
 * cached drawables and bitmaps so they are reloaded.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;
import profile.UserProfile;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.ClickListener.toUserDetailListener;
import util.DataHelper;
import util.FileHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;
import util.ui.UIHelper;

public class UserInfoItem extends RelativeLayout
{

	// cache
	String        hoster     = "";
    
	// query param
	Handler       message_queue;
	Context       mContext;
	String        tag;

	// muzzikUI Element
	public RelativeLayout  upstairs;
	public XSettingAvatarView  avatar;
	public UdetailFollowButton btn;
	public TextView     tv_uname;
	public TextView     udetail_motto;
    public TextView     udetail_motto_short;
	
	public String description;
	public String profileImage;
	
	// UI 用户个人资料背景相关cache
	public  Bitmap          bmp_cover;
	public  Bitmap          bmp_gaosi;
	public  Drawable        clear;
	public  Drawable		gaosi;
	
	public UserInfoItem(Context context, int layout_id_)
	{
		this(context, null, layout_id_);
	}

	public UserInfoItem(Context context, AttributeSet attrs, int layout_id_)
	{
		super(context, attrs);

		// Get Param
		mContext = context;

		// The given layout must contain every id that init looks up, or the casts and later calls
		// fail.
		LayoutInflater.from(context).inflate(layout_id_, this);
		init();
	}
	
	public void register(Handler msgQ, String tag_)
	{
		this.message_queue = msgQ;
		this.tag = tag_;
	}

	/**
	 * 每次更新头像的时候统一调用更新
	 */
	public void updateAvatar()
	{
		if (!DataHelper.IsEmpty(hoster) && UserInfoPool.isContainUser(hoster))
		{
			// Draws into udetail_avatar_base but attaches the listener to the avatar view; each
			// call replaces the listener with one built from the current pool name and avatar.
			UIHelper.IninAvatar((ImageView)findViewById(R.id.udetail_avatar_base), hoster, UserInfoPool.getUserInfo(hoster).getAvatar());
            avatar.setOnClickListener(new toUserDetailListener(message_queue, hoster, UserInfoPool.getUserInfo(hoster).getName(), UserInfoPool.getUserInfo(hoster).getAvatar()));
		}
	}

	/**
	 * 控件的初始化工作
	 */
	public void init()
	{
		avatar      = (XSettingAvatarView) findViewById(R.id.udetail_avatar);
		btn         = (UdetailFollowButton) findViewById(R.id.udetail_follow);
		upstairs    = (RelativeLayout)findViewById(R.id.upstairs);
		
		tv_uname          = (TextView)findViewById(R.id.udetail_uname);
		udetail_motto        = (TextView)findViewById(R.id.udetail_motto);
        udetail_motto_short       = (TextView)findViewById(R.id.udetail_motto_short);
		tv_uname.setVisibility(View.VISIBLE);
		udetail_motto_short.setVisibility(View.VISIBLE);
        
		UIHelper.InitTextView(mContext, tv_uname,            0, 17.5f, cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_USER_NAME, "");
		UIHelper.InitTextView(mContext, udetail_motto_short, 3, 14f,   cfg_Font.FontColor.UserDetail.FONT_COLOR_USER_DETAIL_USER_NAME, "");
		btn.setOnClickListener(new WrapperClickListener(new ClickCallback(){
			@Override
			public void onClick(View view) {
				((UdetailFollowButton)view).Click();
			}
			
			@Override
			public void onClick() {
			}
		}));
		
		// 点击切换显示签名与高斯模糊背景
		setOnClickListener(new WrapperClickListener(new ClickCallback()
		{
			// Toggle state for this listener; it starts false, so the first tap with a description
			// hides avatar and name and shows the full motto.
			private boolean hasShowMotto = false;
			@Override
			public void onClick(View view)
			{
				// The analytics event suffix is .Auth when a token exists and .NotAuth otherwise.
				String Suffix = ".Auth";
				if (DataHelper.IsEmpty(UserProfile.getToken()))
				{
					Suffix = ".NotAuth";
				}
				Analyser.submitEventToUmeng(mContext, "PROFILE_IMAGE", Suffix);
				if(lg.isDebug()) lg.e(lg.fromHere(), "hasShowMotto", "hasShowMotto = " + hasShowMotto);
				// With an empty description, taps only submit the event and never toggle the view.
				if(!DataHelper.IsEmpty(description))
				{
					if(hasShowMotto)
					{
						avatar.setVisibility(View.VISIBLE);
						tv_uname.setVisibility(View.VISIBLE);
						udetail_motto_short.setVisibility(View.VISIBLE);
						udetail_motto.setVisibility(View.GONE);
						// Backgrounds change only if updataBackgrounds has built the drawables;
						// otherwise the current background stays.
						if (clear  != null)
							upstairs.setBackgroundDrawable(clear);
					}
					else
					{
						avatar.setVisibility(View.INVISIBLE);
						tv_uname.setVisibility(View.INVISIBLE);
						udetail_motto_short.setVisibility(View.INVISIBLE);
						udetail_motto.setVisibility(View.VISIBLE);
						UIHelper.InitTextView(mContext, udetail_motto, 3, 14f, cfg_Font.FontColor.WHITE,  description);
						if (gaosi  != null)
							upstairs.setBackgroundDrawable(gaosi);
					}
					hasShowMotto = !hasShowMotto;
				}
			}
			
			@Override
			public void onClick() {
			}
		}));
	}
	
	public void UpdateUI()
    {
        
    }
	
	/**
     * 更新背景
     */
    public void updataBackgrounds() {
        if(bmp_cover == null) {
            int intScale = 1;
            // Passes scale 1, then 2, then 4, stopping at the first non-null bitmap; if all three
            // fail, bmp_cover stays null and the next call retries.
            while(bmp_cover == null && intScale <= 4) {
            	// Target height is 210 density-scaled pixels, for example 420 at density 2.0; the
            	// width is the view's current width, which is 0 before layout.
            	bmp_cover  = ImgHelper.getImageFromFileForUdetail(UserProfile.getProfileImageDir() + profileImage, getWidth(), (int) (210.0f * cfg_Device.getDensity()),intScale);
                intScale*=2;
            } 
        }
        if (bmp_cover  != null)
		clear  = new BitmapDrawable(bmp_cover);
        if (clear  != null)
		upstairs.setBackgroundDrawable(clear);
        if(bmp_gaosi == null) {
            int inGaosi = 1;
            while(bmp_gaosi == null && inGaosi <= 4 ) {
            	// The gaosi file name is the profile image name plus cfg_key.KEY_GAOSI, loaded
            	// with the same 1, 2, 4 sequence.
            	bmp_gaosi  = ImgHelper.getImageFromFileForUdetail(UserProfile.getProfileImageDir() + profileImage +cfg_key.KEY_GAOSI , getWidth(), (int) (210.0f * cfg_Device.getDensity()),inGaosi);
                inGaosi    *= 2;
            }
        }
        
        // gaosi is only cached here; the tap toggle is what applies it to upstairs.
        if (bmp_gaosi  != null)
		gaosi  = new BitmapDrawable(bmp_gaosi);
    }
    
    
        public void recycle() {
            // Because the bitmaps become null, the next updataBackgrounds call loads both files
            // again.
            clear       = null;
            gaosi       = null;
            bmp_cover   = null;
            bmp_gaosi   = null;
        }
	
	/**
	 * 拉取数据,更新页面
	 */
	public void setData(HashMap<String, Object> data, boolean isFling)
	{
		// Any exception, such as a wrong cast, is printed and swallowed, and fields already set
		// keep their new values.
		try
		{
			hoster = (String) data.get(cfg_key.KEY_UID);

			String gender = (String)data.get(cfg_key.KEY_GENDER);
			// Any gender other than KEY_MALE, including a missing one, gets the female avatar
			// background.
			if(!DataHelper.IsEmpty(gender) && gender.equals(cfg_key.KEY_MALE))
				avatar.setBackgroundResource(R.drawable.bg_udetail_avatar_male);
			else
				avatar.setBackgroundResource(R.drawable.bg_udetail_avatar_female);
			
			String uname = UserInfoPool.getUserInfo(hoster).getName();
			// In debug builds an empty name or description is replaced with placeholder text.
			if(lg.isDebug() && DataHelper.IsEmpty(uname)) uname = "InCase Of Empty";
			tv_uname.setText(uname);
			
			description = (String)data.get(cfg_key.KEY_DESCRIPTION);
			if(lg.isDebug() && DataHelper.IsEmpty(description)) description = "Ah, This Guy Has Not A Motto.";
			udetail_motto_short.setText(description);
			
   				profileImage = (String) data.get(cfg_key.KEY_PROFILE_IMAGE);
   				
			if(!isFling)
			{
			    // 用于更新头像
                updateAvatar();
                
                // For the logged-in user's own profile, message 8254 is sent when the image named
                // by KEY_PROFILE_IMAGE exists in the profile image directory or the temp
                // directory.
                if(hoster.equals(UserProfile.getId())) {
                    String imagekey = "";
                    if(data.containsKey(cfg_key.KEY_PROFILE_IMAGE))
                        imagekey = (String) data.get(cfg_key.KEY_PROFILE_IMAGE);
                    
                    if (!DataHelper.IsEmpty(imagekey)) {
                        // 背景图文件已存在时，通知更新背景
                        String filePath = UserProfile.getProfileImageDir() + imagekey;
                        if (FileHelper.isFileExist(filePath)||FileHelper.isFileExist(UserProfile.getTempDir() + imagekey)) {
                            message_queue.sendEmptyMessage(8254);
                        }
                    }
                }
			}
			
			if(hoster.equals(UserProfile.getId())) {
				btn.setResourceSelf(message_queue);
			} else {
				// Other users need both follow flags present and non-null; otherwise both are
				// passed as false.
				if (data.containsKey(cfg_key.KEY_ISFOLLOW)
						&& data.containsKey(cfg_key.KEY_ISFANS)
						&& data.get(cfg_key.KEY_ISFOLLOW) != null
						&& data.get(cfg_key.KEY_ISFANS) != null) {
					btn.init(message_queue, hoster, (Boolean) data
							.get(cfg_key.KEY_ISFOLLOW),
							(Boolean) data.get(cfg_key.KEY_ISFANS));
				} else {
					btn.init(message_queue, hoster, false, false);
				}
			}
		}
        catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
