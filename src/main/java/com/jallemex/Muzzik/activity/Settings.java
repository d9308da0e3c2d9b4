/*
 * Shows the signed-in user's settings: avatar, cover image, motto and notification switch, plus
 * rows that open sign-out, feedback, store-support and name-editing screens. onCreate checks for
 * installed stores, then initPannel finds the views and builds the Handler, then Assignment fills
 * the views from the cached user-detail JSON. Image edits run as a chain of activity results: pick
 * from the gallery, save a temporary JPEG, crop it, and for avatars run an extra EditPhoto step;
 * the result is posted to BackgroundService with what=102 and shown at once. The fields
 * avatar_path, profile_path, originalUri and bundle carry state between these callbacks and the
 * save message.
 */
package com.jallemex.Muzzik.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import model.ImageStore;
import model.UserInfoPool;
import profile.UserProfile;

import org.json.JSONObject;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.QiniuHashCalculator;
import util.data.lg;
import util.net.Analyser;
import util.net.Downloader;
import util.ui.AsyncImageLoder;
import util.ui.AvatarStore;
import util.ui.ImgHelper;
import util.ui.UIHelper;

public class Settings extends BaseActivity
{

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The EditPhoto step
	 * uses the literal 1100, so new codes must avoid all six values.
	 */
	final int CHOSE_AVATAR = 1;
	final int CHOSE_PROFILE_IMG = 2;
	final int MODEFY_DESCRIPTION = 5;
	final int SCOP_AVATAR = 3;
	final int SCOP_PROFILE_IMG = 4;
	ImageView title;
	ImageView avatar;
	ImageView bg;
	TextView uname;
	TextView motto;
	RelativeLayout motto_area;
	RelativeLayout name_area;
	ImageView chose_avatar;
	ImageView chose_bg;
	/**
	 * Path returned by UploadImg for the cover image, or "" when that failed. Case 55 adds its
	 * hash to the save request only when it is non-empty.
	 */
	String profile_path;
	/**
	 * Hash-named copy of the edited avatar, set by UploadAvatar. Case 55 reads it the same way as
	 * profile_path.
	 */
	String avatar_path;
	NormalTitleView header;
	/**
	 * Set by checkMarkets before initPannel runs. initPannel hides the support row while it is
	 * false.
	 */
	boolean hasInstannMarkets = false;
	/**
	 * Starts as the gallery URI. startPhotoZoom then replaces it with the temp-file URI that the
	 * crop writes into. UploadImg and WhirlAvatar decode the cropped image from it.
	 */
	Uri originalUri = null;
	Handler message_queue;
	/**
	 * Metadata map parsed from the cached user detail by Assignment. It stays null when there is
	 * no cache or parsing fails, and InitRoundImageViewWithOutWhiteRound then skips the cover
	 * image.
	 */
	HashMap<String, Object> bundle;

	public Settings()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Tag is taken from this source file's name. It labels log lines and the Umeng page name
		// used in onPause and onResume.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		// Must run before initPannel, which reads hasInstannMarkets to decide whether the support
		// row stays visible.
		checkMarkets();
		setContentView(R.layout.activity_setting);
		initPannel();
		// Assignment uses the views and message_queue that initPannel set, so the two calls cannot
		// swap order.
		Assignment();

	}

	/**
	 * Walks every installed package and stops at the first non-system one whose name is in the
	 * fixed list of nine store package names. If none matches, the flag keeps its default of
	 * false.
	 */
	private void checkMarkets()
	{
		String wandoujia = "com.wandoujia.phoenix2";
		String qq = "com.tencent.android.qqdownloader";
		String xiaomi = "com.xiaomi.market";
		String baidu = "com.baidu.appsearch";
		String lenovo = "com.lenovo.leos.appstore";
		String anzhi = "cn.goapk.market";
		String AppChina = "com.yingyonghui.market";
		String oppo = "com.oppo.market";
		String qihu360 = "com.qihoo.appstore";
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++)
		{
			PackageInfo packageInfo = packages.get(i);
			// Packages with the FLAG_SYSTEM bit set are skipped, so a store that ships
			// preinstalled as a system app does not count.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				if (baidu.equals(packageInfo.packageName) || wandoujia.equals(packageInfo.packageName) || xiaomi.equals(packageInfo.packageName) || qq.equals(packageInfo.packageName) || lenovo.equals(packageInfo.packageName) || anzhi.equals(packageInfo.packageName) || AppChina.equals(packageInfo.packageName) || oppo.equals(packageInfo.packageName) || qihu360.equals(packageInfo.packageName))
				{
					hasInstannMarkets = true;
					break;
				}
			}
		}
	}

	public void initPannel()
	{
		this.title = (ImageView) findViewById(R.id.title);

		this.avatar = (ImageView) findViewById(R.id.avatar);
		this.bg = (ImageView) findViewById(R.id.new_bg);

		this.chose_avatar = (ImageView) findViewById(R.id.chose_avatar);
		this.chose_bg = (ImageView) findViewById(R.id.chose_bg);
		this.uname = (TextView) findViewById(R.id.setting_uanme);
		this.motto = (TextView) findViewById(R.id.setting_motto);
		RelativeLayout notify = (RelativeLayout) findViewById(R.id.setting_notify_area);
		this.name_area = (RelativeLayout) findViewById(R.id.setting_uname_area);
		this.motto_area = (RelativeLayout) findViewById(R.id.setting_motto_area);
		// An empty or missing value and "1" both mean on (selected icon); any other non-empty
		// value means off. For example, "0" shows the unselected icon.
		String needNotify = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY);
		if (!DataHelper.IsEmpty(needNotify) && !"1".equals(needNotify))
		{
			ImageView arrow = (ImageView) findViewById(R.id.notify_arrow);
			arrow.setImageResource(R.drawable.icon_setting_message_remind_unselect);
		}
		else
		{
			ImageView arrow = (ImageView) findViewById(R.id.notify_arrow);
			arrow.setImageResource(R.drawable.icon_setting_message_remind_select);
		}

		notify.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The stored value is re-read on each click instead of being kept in a field, then
				// flipped and written back as "1" or "0". On a first click with nothing stored,
				// the empty value takes the else branch, writes "0" and shows the off icon.
				String needNotify = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY);
				if (!DataHelper.IsEmpty(needNotify) && !"1".equals(needNotify))
				{
					ImageView arrow = (ImageView) findViewById(R.id.notify_arrow);
					arrow.setImageResource(R.drawable.icon_setting_message_remind_select);
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY, "1");
				}
				else
				{
					ImageView arrow = (ImageView) findViewById(R.id.notify_arrow);
					arrow.setImageResource(R.drawable.icon_setting_message_remind_unselect);
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY, "0");
				}
			}
		});


		// Central dispatcher for this screen. It receives broadcast codes, page-switch messages
		// from the rows and header, and its own follow-up messages.
		this.message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Reloads the avatar and, through the same method, the cover image. It is
					// reached from the registered avatar broadcast and from the cover download
					// callbacks.
					case 8237: // Image Load Success
						CheckAvatar();
						break;
					// Opens the sign-out alert; case 59 below routes here.
					case -1:
						Intent intent = new Intent();
						intent.setClass(Settings.this, AlertSignOut.class);
						startActivity(intent);
						break;
					// Clears this user's cached detail by writing an empty string, then lets
					// CacheHelper check the user info cache. It is paired with
					// BROCAST_UPDATE_PROFILE in the registration loop.
					case 8253 :
						//清除个人信息缓存;
						ConfigHelper.WriteConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId(), "");
						CacheHelper.checkUserInfoCache(getApplicationContext(),UserProfile.getId());
						break;
					// The Bundle's int "url" picks the action. The row listeners build these
					// messages with DataHelper.getPageSwitchMsg and codes 59 to 62.
					case 8195 :
						Bundle bundle = (Bundle) msg.obj;
						if(lg.isDebug())
							lg.i(lg.fromHere(), Tag, bundle.toString()+"");
						if (bundle != null)
						{
							// getInt returns 0 when "url" is absent, and 0 matches no case.
							int url = bundle.getInt("url");
							switch (url)
							{
								// Closes the screen with the same animation as the back key in
								// onKeyDown.
								case 54:
									finish();
									overridePendingTransition(R.anim.recover,R.anim.slide_out_right);
									break;
								// Builds the save request: the tidied motto is always included,
								// and an image hash is added only when its path is set and its
								// hash is non-empty. For example, after editing only the motto,
								// the bundle holds just KEY_DESCRIPTION. It is posted to
								// BackgroundService as what=8249.
								case 55:
									Message mm = new Message();
									Bundle bb = new Bundle();
									String motto_ = motto.getText().toString();
									motto_ = DataHelper.TidyMotto(motto_);
									bb.putString(cfg_key.KEY_DESCRIPTION, motto_);
									if (!DataHelper.IsEmpty(avatar_path))
									{
										String hashCode = QiniuHashCalculator.cal_qiniu_hash(avatar_path);
										if (!DataHelper.IsEmpty(hashCode))
										{
											bb.putString(cfg_key.KEY_AVATAR, hashCode);
										}
									}
									if (!DataHelper.IsEmpty(profile_path))
									{
										String hashCode = QiniuHashCalculator.cal_qiniu_hash(profile_path);
										if (!DataHelper.IsEmpty(hashCode))
										{
											bb.putString(cfg_key.KEY_PROFILE_IMAGE, hashCode);
										}
									}
									mm.what = 8249;
									mm.obj = bb;
									if(lg.isDebug())
									{
										lg.i(lg.fromHere(), "avatar_path", avatar_path+"");
										lg.i(lg.fromHere(), "profile_path", profile_path+"");
										lg.i(lg.fromHere(), "bundle", bb.toString()+"");
									}
									BackgroundService.PostMessage(mm);
									break;
								case 59:
									// Re-enters this handler as -1, which starts AlertSignOut.
									message_queue.sendEmptyMessage((-1));
									break;
								case 60:
									Intent intent_ = new Intent();
									intent_.setClass(Settings.this, feedBack.class);
									startActivity(intent_);
									overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
									break;
								case 61:
									Intent intent_s = new Intent();
									intent_s.setClass(Settings.this, AlertMarkets.class);
									startActivity(intent_s);
									break;
							}
						}
						break;
					// Codes not handled here fall through to the base class's DispatchMessage.
					default:
						DispatchMessage(msg);
						break;
				}
			}
		};
		this.header = (NormalTitleView) findViewById(R.id.header);
		this.header.setTitle(R.drawable.title_setting);
		// The header sends its messages to this handler, tagged with Tag. Its done button stays
		// hidden until onActivityResult calls showBtn after an edit.
		this.header.setMsgQ(this.message_queue, Tag);
		this.header.updateMoreButtonResource(R.drawable.icon_comment_done);
		this.header.hideBtn();
		// The base class's registerBrocast is called only after it holds this handler.
		super.message_queue = this.message_queue;
		super.registerBrocast();
		// brocast_types and brocats_codes are parallel lists, so each add must be mirrored in the
		// other. The loop registers broadcast i so that it arrives here as message code i; for
		// example, BROCAST_UPDATE_PROFILE becomes 8253.
		brocast_types.add(cfg_Brocast.BROCAST_UPDATE_PROFILE);
		brocats_codes.add(8253);
		brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		brocats_codes.add(8237);
		int len = brocast_types.size();
		for (int i = 0; i < len; ++i)
		{
			this.receivers.add(super.registerBrocast(this.message_queue, brocast_types.get(i), brocats_codes.get(i)));
		}
		ScrollView sv = (ScrollView) findViewById(R.id.setting_containers);
		// Turns off the overscroll edge effect of the settings scroll view.
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		RelativeLayout logout = (RelativeLayout) findViewById(R.id.logout_area);
		logout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 59, null));
			}
		});

		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.feedback_area);
		feedback.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 60, null));
			}
		});

		// 支持
		RelativeLayout support = (RelativeLayout) findViewById(R.id.support_area);
		support.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 61, null));
			}
		});
		// 关于
		RelativeLayout about = (RelativeLayout) findViewById(R.id.about_area);
		about.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 62, null));
			}
		});
		// With no known store installed, the support row is removed from layout, so its listener
		// above can never fire.
		if(hasInstannMarkets==false)
		{
			RelativeLayout sup = (RelativeLayout) findViewById(R.id.support_area);
			sup.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the avatar from the user pool's current avatar key, and the called method also
	 * refreshes the cover.
	 */
	private void CheckAvatar()
	{
		InitRoundImageViewWithOutWhiteRound(this.avatar, UserProfile.getId(), UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar());
	}

	/**
	 * Does two jobs. The avatar uses the bitmap from AsyncImageLoder.tryToLoadEditAvatar, rounded
	 * under the cache key imgkeys + KEY_EDIT_AVATAR. When no bitmap is returned, the key goes to
	 * ImageStore.loader.loadEditAvatar and the view is left unchanged. The cover then loads only
	 * if bundle was parsed.
	 */
	public void InitRoundImageViewWithOutWhiteRound(ImageView hInstance, String uid, String imgkeys)
	{
		Bitmap editAvatar = AsyncImageLoder.tryToLoadEditAvatar(imgkeys);
		Drawable drawable = editAvatar == null ? null : new BitmapDrawable(getResources(), editAvatar);
		if (drawable != null)
		{
			drawable = ImgHelper.getRoundBitmapWithOutWhiteRound(imgkeys + cfg_key.KEY_EDIT_AVATAR, drawable, false);
			hInstance.setImageDrawable(drawable);
		}

		else
		{
			ImageStore.loader.loadEditAvatar(uid, imgkeys);
		}
		if (this.bundle == null)
		{
			return;
		}
		String imagekey = (String) this.bundle.get(cfg_key.KEY_PROFILE_IMAGE);
		String filePath = UserProfile.getProfileImageDir() + imagekey;
		// A cover already saved under the profile image directory is shown directly. Otherwise it
		// is downloaded to the temp directory at device width by 210 dp, copied into the profile
		// directory, and message 8237 is sent so this method runs again and finds the local file.
		if (FileHelper.isFileExist(filePath))
		{
			drawable = ImageStore.loader.loadLocalDrawable(filePath);
			if (drawable != null)
			{
				this.bg.setBackgroundDrawable(drawable);
			}
		}
		else if (!DataHelper.IsEmpty(imagekey))
		{
			String url = cfgUrl.downloadCover(imagekey, UserProfile.getToken(), cfg_Device.getWidth(getApplicationContext()), DataHelper.dip2px(getApplicationContext(), 210));
			Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey, new Downloader.DownloaderCallback()
			{
				@Override
				public void onProgress(String filePath, int progress)
				{
				}
				
				@Override
				public void onSuccess(String filePath)
				{
					if(lg.isDebug())
						lg.e(lg.fromHere(), "[downloadfile success]", "filePath = "+filePath+"");
					DataHelper.copyFile(filePath, UserProfile.getProfileImageDir() + bundle.get(cfg_key.KEY_PROFILE_IMAGE));
					message_queue.sendEmptyMessage(8237);
				}
				
				@Override
				public void onFail(String filePath)
				{

				}
			});
		}
	}

	/**
	 * First runs the avatar and image cache checks. Everything else, including the listeners on
	 * the name, motto, avatar and cover rows, is set up only when a cached user detail exists for
	 * this user id.
	 */
	public void Assignment()
	{
		UIHelper.getAvatarStore().CheckAvatarCacheifNeedRemove(lg.fromHere());
		UIHelper.getImageStore();
		AvatarStore.CheckImageCacheifNeedRemove(lg.fromHere());
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId());
		if (!DataHelper.IsEmpty(cache))
		{
			try
			{
				// A parse failure is caught and leaves bundle null, so the null checks below skip
				// the motto and cover while the avatar and name still load.
				JSONObject result = new JSONObject(cache);
				UserDetailAckData data = new UserDetailAckData();
				if (data.GetData(result) != null)
				{
					bundle = data.GetMetaData();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The avatar view's tag is compared with the current avatar key. A null or different
			// tag triggers a reload, and a matching tag skips it.
			if (this.avatar != null && (this.avatar.getTag() == null || !this.avatar.getTag().equals(UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar())))
				InitRoundImageViewWithOutWhiteRound(this.avatar, UserProfile.getId(), UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar());
			if(lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "getName = " + UserInfoPool.getUserInfo(UserProfile.getId()).getName());
			UIHelper.InitTextView(getBaseContext(), this.uname, 2, 20, Color.rgb(85, 85, 85), UserInfoPool.getUserInfo(UserProfile.getId()).getName());
			// The motto starts empty and gets KEY_DESCRIPTION from bundle only when that key is
			// present.
			UIHelper.InitTextView(getBaseContext(), this.motto, 2, (float) 14.5, Color.rgb(119, 119, 119), "");
			if (bundle != null && bundle.containsKey(cfg_key.KEY_DESCRIPTION))
			{
				this.motto.setText((String) bundle.get(cfg_key.KEY_DESCRIPTION));
			}
			// Opens ModefyName. onResume re-reads the name, so a changed name shows on return.
			name_area.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent intent = new Intent();
					intent.setClass(Settings.this, ModefyName.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
				}
			});

			// Sends the tidied motto text. AlertModefytMotto's result comes back under
			// MODEFY_DESCRIPTION with the new text in KEY_DESCRIPTION.
			motto_area.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent intent = new Intent();
					String motto_ = motto.getText().toString(); 
					motto_ = DataHelper.TidyMotto(motto_);
					intent.putExtra(cfg_key.KEY_DESCRIPTION,motto_);
					intent.setClass(Settings.this, AlertModefytMotto.class);
					startActivityForResult(intent,MODEFY_DESCRIPTION);
					overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
				}
			});

			// Avatar chain, step one: pick any image from external media, with the result arriving
			// as CHOSE_AVATAR.
			findViewById(R.id.avatar_area).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AnimationHelper.addAvatarAnimation(v,null,null);
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, CHOSE_AVATAR);
				}
			});
			// Cover chain, step one: the result arrives as CHOSE_PROFILE_IMG.
			findViewById(R.id.chose_bg).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					AnimationHelper.addAvatarAnimation(arg0,null,null);
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, CHOSE_PROFILE_IMG);
				}
			});

			// Same local-or-download cover logic as in InitRoundImageViewWithOutWhiteRound, run
			// once at setup.
			if (bundle != null && bundle.containsKey(cfg_key.KEY_PROFILE_IMAGE))
			{
				String imagekey = (String) bundle.get(cfg_key.KEY_PROFILE_IMAGE);
				String filePath = UserProfile.getProfileImageDir() + imagekey;
				Drawable drawable = null;
				if (FileHelper.isFileExist(filePath))
				{
					drawable = ImageStore.loader.loadLocalDrawable(UserProfile.getProfileImageDir() + imagekey);
					if (drawable != null)
					{
						this.bg.setBackgroundDrawable(drawable);
					}
				}
				else if (!DataHelper.IsEmpty(imagekey))
				{
					String url = cfgUrl.downloadCover(imagekey, UserProfile.getToken(), cfg_Device.getWidth(getApplicationContext()), DataHelper.dip2px(getApplicationContext(), 210));
					Downloader.downloadfile(url, UserProfile.getTempDir() + imagekey, new Downloader.DownloaderCallback()
					{
						@Override
						public void onProgress(String filePath, int progress)
						{
						}
						
						@Override
						public void onSuccess(String filePath)
						{
							if(lg.isDebug())
								lg.e(lg.fromHere(), "[downloadfile success]", "filePath = "+filePath+"");
							DataHelper.copyFile(filePath, UserProfile.getProfileImageDir() + bundle.get(cfg_key.KEY_PROFILE_IMAGE));
							message_queue.sendEmptyMessage(8237);
						}
						
						@Override
						public void onFail(String filePath)
						{

						}
					});
				}
			}
		}
	}

	/**
	 * Only RESULT_OK advances a chain; a cancel at any step just logs the code. Avatar chain:
	 * CHOSE_AVATAR, then SCOP_AVATAR, then 1100, then UploadAvatar. Cover chain:
	 * CHOSE_PROFILE_IMG, then SCOP_PROFILE_IMG, then UploadProfileImage. Each step catches its own
	 * exceptions, which ends that chain quietly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case CHOSE_AVATAR:
					try
					{
						startPhotoZoomForAvatar(data);
					}
					catch (Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}

					break;
				case CHOSE_PROFILE_IMG:
					try
					{
						startPhotoZoomForProfile(data);
					}
					catch (Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;

				case SCOP_AVATAR:
					try
					{
						WhirlAvatar();
					}
					catch (Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;
				case SCOP_PROFILE_IMG:
					try
					{
						this.header.showBtn();
						UploadProfileImage();
					}
					catch (Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;
				// The three-space indent is added only for display; the save request and the motto
				// click pass the text through DataHelper.TidyMotto. The done button appears when
				// either text is empty or the two strings differ.
				case MODEFY_DESCRIPTION:
					String last = this.motto.getText().toString();
					String result = data.getStringExtra(cfg_key.KEY_DESCRIPTION);
					if (!DataHelper.IsEmpty(result))
					{
						this.motto.setText("   " + result);
					}
					else
					{
						this.motto.setText("");
					}
					if (DataHelper.IsEmpty(last) || DataHelper.IsEmpty(result) || !last.equals(result))
						this.header.showBtn();
					break;
				// Result of EditPhoto, started by WhirlAvatar.
				case 1100:
					try
					{
						this.header.showBtn();
						UploadAvatar();
					}
					catch (Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
					break;
			}
		}
		else
		{
			if(lg.isDebug())
				lg.i(lg.fromHere(), "resultCode", "resultCode = "+resultCode+"");
		}
	}

	/**
	 * Saves the picked image as a full-quality JPEG named by the current millisecond time in the
	 * temp directory. It then crops that file at a 500:500 ratio, with the result coming back as
	 * SCOP_AVATAR.
	 */
	public void startPhotoZoomForAvatar(Intent data)
	{
		try
		{
			this.originalUri = data.getData();
			ContentResolver resolver = getContentResolver();
			Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, this.originalUri);
			if (bm != null)
			{
				long timeStamp = System.currentTimeMillis();
				String imgPath = UserProfile.getTempDir() + timeStamp + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(imgPath));
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				startPhotoZoom(Uri.fromFile(new File(imgPath)), 500, 500, SCOP_AVATAR);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(lg.isDebug())
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "Before Crop Image Error");
		}
	}

	/**
	 * Decodes the cropped image from originalUri and writes it to a new timestamped temp file. It
	 * posts what=102 with the type key and path, records the path in EditProfile, and copies the
	 * file into the avatar directory under its hash. For KEY_AVATAR it also shows a round bitmap
	 * and makes an edit-suffixed copy; any other key sets the cover. It returns the temp path, or
	 * "" when originalUri is null, decoding fails or anything throws.
	 */
	public String UploadImg(String key)
	{
		String filePath = "";
		try
		{
			if (this.originalUri == null)
			{
				return filePath;
			}
			Bitmap bitmap = this.decodeUriAsBitmap(this.originalUri);
			if (bitmap != null)
			{
				UserProfile.getTempDir();
				long timeStamp = System.currentTimeMillis();

				String imgPath = UserProfile.getTempDir() + timeStamp + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(imgPath));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				Message msg = new Message();

				Bundle bundle = new Bundle();

				bundle.putString(cfg_key.KEY_TYPE, key);

				bundle.putString(cfg_key.KEY_IMG_PATH, imgPath);

				msg.what = 102;
				msg.obj = bundle;

				BackgroundService.PostMessage(msg);
				ConfigHelper.WriteConfig(cfg_cache.EditProfile, getBaseContext(), key, imgPath);
				DataHelper.copyFile(imgPath, UserProfile.getAvatarDir() + QiniuHashCalculator.cal_qiniu_hash(imgPath));
				if (key.equals(cfg_key.KEY_AVATAR))
				{
					avatar.setImageBitmap(ImgHelper.toRoundBitmap(bitmap));
					DataHelper.copyFile(imgPath, UserProfile.getAvatarDir() + QiniuHashCalculator.cal_qiniu_hash(imgPath) + cfg_key.KEY_EDIT_AVATAR);
				}
				else
					bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
				filePath = imgPath;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return filePath;
	}


	/**
	 * Saves the cropped avatar to a new temp file and stores that path under TO_WHIRL_PHOTO. It
	 * then starts EditPhoto with request code 1100, and UploadAvatar later reads the path back
	 * from the same config entry.
	 */
	public void WhirlAvatar()
	{
		try
		{
			if (this.originalUri == null)
			{
				return;
			}
			Bitmap bitmap = this.decodeUriAsBitmap(this.originalUri);
			if (bitmap != null)
			{
				UserProfile.getTempDir();
				long timeStamp = System.currentTimeMillis();

				String imgPath = UserProfile.getTempDir() + timeStamp + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(imgPath));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH, imgPath);
				Intent i = new Intent();
				i.setClass(this, EditPhoto.class);
				startActivityForResult(i, 1100);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void UploadProfileImage()
	{
		// The returned path, possibly "", is what case 55 hashes for KEY_PROFILE_IMAGE.
		this.profile_path = this.UploadImg(cfg_key.KEY_PROFILE_IMAGE);
		return;
	}

	/**
	 * Reads the image path left under TO_WHIRL_PHOTO and posts it as an avatar upload with
	 * what=102. It copies the file into the avatar directory under its hash and clears
	 * AvatarStore's cache before decoding and showing that copy as a round bitmap. Last, it adds a
	 * copy with the KEY_EDIT_AVATAR suffix.
	 */
	public void UploadAvatar()
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.KEY_AVATAR);
		bundle.putString(cfg_key.KEY_IMG_PATH, ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH));
		msg.what = 102;
		msg.obj = bundle;
		BackgroundService.PostMessage(msg);
		ConfigHelper.WriteConfig(cfg_cache.EditProfile, getBaseContext(), cfg_key.KEY_AVATAR, ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH));
		this.avatar_path = UserProfile.getAvatarDir() + QiniuHashCalculator.cal_qiniu_hash(ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH));
		DataHelper.copyFile(ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH), avatar_path);
		AvatarStore.CleanCache();
		avatar.setImageBitmap(ImgHelper.toRoundBitmap(BitmapFactory.decodeFile(avatar_path)));
		DataHelper.copyFile(avatar_path, avatar_path + cfg_key.KEY_EDIT_AVATAR);
	}

	/**
	 * Saves the picked image as an 80-quality JPEG, then crops it at a ratio of device width to
	 * 210 dp in pixels. For example, on a 1080-pixel-wide screen where 210 dp is 630 px, the ratio
	 * is 1080:630. The result comes back as SCOP_PROFILE_IMG.
	 */
	public void startPhotoZoomForProfile(Intent data)
	{
		try
		{
			this.originalUri = data.getData();
			ContentResolver resolver = getContentResolver();
			Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, this.originalUri);
			if(lg.isDebug())
				lg.i(lg.fromHere(), "originalUri", ""+this.originalUri);
			if (bm != null)
			{
				long timeStamp = System.currentTimeMillis();
				String imgPath = UserProfile.getTempDir() + timeStamp + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(imgPath));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
				// Target height is 210 dp in pixels, computed with dip2px(210) as elsewhere.
				startPhotoZoom(Uri.fromFile(new File(imgPath)), cfg_Device.getWidth(getApplicationContext()), DataHelper.dip2px(getApplicationContext(), 210), SCOP_PROFILE_IMG);
			}
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
				ToastHelper.SendToastMessage(BackgroundService.message_queue, "Before Crop Image Error");
			}
		}
	}

	/**
	 * Returns null when the URI cannot be opened; decodeStream also yields null for data it cannot
	 * decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Sends the crop intent with the same URI as both input and EXTRA_OUTPUT, and return-data
	 * false, so the cropped image overwrites the temp file. originalUri is set to that file so the
	 * next step decodes the cropped result. aspectX and aspectY give only the crop ratio.
	 */
	public void startPhotoZoom(Uri uri, int width, int height, int requestCode)
	{
		if(lg.isDebug())
			lg.i(lg.fromHere(), Tag, "width = " + width + " height = " + height);
		Intent intent = new Intent("com.android.camera.action.CROP");
		this.originalUri = uri;
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, requestCode);
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Ends the Umeng page and session that onResume started, both under the same Tag.
	 */
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(getApplicationContext());
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Tag);
		MobclickAgent.onResume(getApplicationContext());
		Analyser.submitEventToUmeng(getApplicationContext(),Tag,".onResume");
		// Refreshes the name each time the screen returns, including after ModefyName.
		UIHelper.InitTextView(getBaseContext(), this.uname, 2, 20, Color.rgb(85, 85, 85), UserInfoPool.getUserInfo(UserProfile.getId()).getName());
	}
	
	/**
	 * Back closes the screen with the same exit animation as url 54 and returns true to consume
	 * the key; any other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.recover,R.anim.slide_out_right);
		}
		else
		{
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}


}
