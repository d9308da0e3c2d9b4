/*
 * Shows the signed-in user's profile and lets each field be changed through child activities
 * started for result. The fields are name, motto, avatar, school, company, birthday, gender and
 * music styles, loaded from the cached user-detail config. Each returned result updates its view
 * and usually reveals the header button. A handler message with code 8195 and url 106 collects the
 * current values into a bundle and posts it to BackgroundService. Avatar changes pass the chosen
 * file path between steps through the TO_WHIRL_PHOTO config entry until UploadAvatar posts the
 * upload and copies the file into the avatar directory. onCreate must run initPannel before
 * Assignment, because Assignment fills views that initPannel looks up.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallemex.Muzzik.ImageSelector.activity.SelectImage;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.view.LeftAlignMuiscStyle;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import model.ImageStore;
import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.AsyncImageLoder;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/**
 * 编辑个人信息，修改头像功能
 */
public class EditUserInfo extends BaseActivity {
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the school, company,
	 * birthday, music style and photo-edit flows use the literal codes 1108 to 1111 and 1100, so
	 * any new code must avoid all of these.
	 */
	final int CHOSE_AVATAR = 1;
	final int SCOP_AVATAR = 3;
	final int SCOP_IMAGE_AND_ROTE = 11;
	final int MODEFY_DESCRIPTION	= 5;
	
	UserDetailAckData orgData;
	/**
	 * Metadata parsed from the cached user detail; it stays null when the cache is empty or does
	 * not parse, so readers either check for null or catch the resulting exception.
	 */
	HashMap<String, Object> MyUserInfo;
	Handler message_queue;
	/**
	 * Set by startPhotoZoom and by the fallback branch of startPhotoZoomForAvatar (its first
	 * branch declares a local of the same name); WhirlAvatar does nothing while this is null.
	 */
	Uri originalUri = null;
	/**
	 * Set only by UploadAvatar; while it stays empty, the save handler sends no avatar key.
	 */
	String avatar_path;

	ImageView title;
	ImageView chose_avatar;
	TextView uname;
	TextView description;
	RelativeLayout name_area;
	RelativeLayout description_area;
	TextView school;
	TextView company;
	TextView birthday;
	ImageView new_avatar;
	NormalTitleView header;
	
	LeftAlignMuiscStyle musicStyle;
	TextView noticeChoseMusiStyle;
	
	RelativeLayout btn_male;
	RelativeLayout btn_female;
	ImageView gender_chose_male;
	ImageView gender_chose_female;
	/**
	 * Current gender pick; origenGender holds the value last loaded or sent and is the baseline
	 * the save handler compares against.
	 */
	String sexChoice;
	String origenGender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		setContentView(R.layout.activity_edit_userinfo);
		// initPannel looks up the views, builds the handler and registers the receivers that
		// Assignment and later callbacks depend on, so it must run first.
		initPannel();
		Assignment();
		MuzzikMemoCache.ReleasePlayerCache();
		MuzzikMemoCache.ReleaseTvCache();
	}

	@SuppressLint("HandlerLeak")
	public void initPannel() {
		title = (ImageView) findViewById(R.id.title);
		new_avatar = (ImageView) findViewById(R.id.avatar);
		chose_avatar = (ImageView) findViewById(R.id.chose_avatar);
		uname = (TextView) findViewById(R.id.setting_uanme);
		description = (TextView) findViewById(R.id.setting_description);
		name_area = (RelativeLayout) findViewById(R.id.setting_uname_area);
		description_area = (RelativeLayout) findViewById(R.id.setting_description_area);
		school = (TextView) findViewById(R.id.edit_userinfo_school);
		company = (TextView) findViewById(R.id.edit_userinfo_company);
		birthday = (TextView) findViewById(R.id.edit_userinfo_birth);
		musicStyle = (LeftAlignMuiscStyle) findViewById(R.id.edit_userinfo_music_style);
		noticeChoseMusiStyle = (TextView) findViewById(R.id.edit_userinfo_notice_add_music_style);
		
		// Both music style views start hidden; AssignmentUserInfo or the music style result later
		// makes one of them visible.
		musicStyle.setVisibility(View.GONE);
		noticeChoseMusiStyle.setVisibility(View.GONE);
		
		btn_male = (RelativeLayout) findViewById(R.id.btn_male);
		btn_female = (RelativeLayout) findViewById(R.id.btn_female);
		gender_chose_male = (ImageView) findViewById(R.id.gender_chose_male);
		gender_chose_female = (ImageView) findViewById(R.id.gender_chose_female);
		// A gender tap only updates the check icons, the pending choice and the header button;
		// nothing is sent until the save handler runs.
		btn_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSexMale();
				sexChoice = cfg_key.KEY_MALE;
				header.showBtn();
			}
		});

		btn_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSexFemal();
				sexChoice = cfg_key.KEY_FEMALE;
				header.showBtn();
			}
		});
		
		school.setTextColor(Color.rgb(85, 85, 85));
		company.setTextColor(Color.rgb(85, 85, 85));
		birthday.setTextColor(Color.rgb(85, 85, 85));
		noticeChoseMusiStyle.setTextColor(Color.rgb(221, 221, 221));
		noticeChoseMusiStyle.setText("选择喜欢的音乐类型");

		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 8195 carries a Bundle whose int "url" picks the action: url 106 builds the
				// profile save request, and any other url goes to DispatchMessage.
				case 8195: {
					Bundle bundle = (Bundle) msg.obj;
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), Tag, "" + bundle.toString());
					}
					if (bundle != null) {
						int url = bundle.getInt("url");
						switch (url) {
						case 106: {
							Message mm = new Message();
							Bundle bb = new Bundle();
							// The motto is tidied the same way as the text handed to EditMotto, so
							// both see the same form.
							String motto_ = description.getText().toString();
							motto_ = DataHelper.TidyMotto(motto_);
							bb.putString(cfg_key.KEY_DESCRIPTION, motto_);
							
							// The avatar key is added only after an avatar was uploaded in this
							// screen and its hash code is non-empty; otherwise the bundle has no
							// avatar entry.
							if (!DataHelper.IsEmpty(avatar_path)) {
								String hashCode = FileHelper.getFileQiniuHashCode(avatar_path);
								if (!DataHelper.IsEmpty(hashCode)) {
									bb.putString(cfg_key.KEY_AVATAR, hashCode);
								}
							}
							
							try {
								// The displayed birthday is dot-separated, and parseInt drops
								// leading zeros, so "1990.01.05" is sent as "1990-1-5". Text that
								// does not split into exactly three parts sends no birthday. A
								// non-numeric part throws before putString, also sending none.
								if (!DataHelper.IsEmpty(birthday.getText().toString())) {
									String[] arr = birthday.getText().toString().split("\\.");
									if (arr != null && 3 == arr.length) {
										// 格式为 年-月-日
										bb.putString(cfg_key.KEY_BIRTHDAY, 
												Integer.parseInt(arr[0]) + "-" +
												Integer.parseInt(arr[1]) + "-" +
												Integer.parseInt(arr[2]));
									}
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							
							// Gender is sent only when it differs from the last sent value, and
							// the baseline then moves forward. A null origenGender counts as no
							// value sent yet, so any chosen gender is added.
							try {
								if (origenGender == null ? sexChoice != null : !origenGender.equals(sexChoice)) {
									bb.putString(cfg_key.KEY_GENDER, sexChoice);
								}
								origenGender = sexChoice;
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
							
							// School and company are sent on every save, as empty strings when
							// blank, unlike birthday, gender and avatar, which are conditional.
							bb.putString(cfg_key.KEY_SCHOOL, "" + school.getText().toString());
							bb.putString(cfg_key.KEY_COMPANY, "" + company.getText().toString());
							
							// The bundle goes to the background service as message 8249, and the
							// handler returns right after posting it.
							mm.what = 8249;
							mm.obj = bb;
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "avatar_path", "" + avatar_path);
								lg.i(lg.fromHere(), "bundle", "" + bb.toString());
							}
							BackgroundService.PostMessage(mm);
							break;
						}
						default: {
							DispatchMessage(msg);
							break;
						}
						}
					}
					break;
				}

				// 8237 is the code paired below with the avatar-image-load broadcast; it redraws
				// the avatar through CheckAvatar.
				case 8237: {
					CheckAvatar();
					break;
				}

				// 8253 is the code paired with the profile-update broadcast; it is consumed here
				// so it never reaches DispatchMessage.
				case 8253: {
					break;
				}

				default: {
					DispatchMessage(msg);
					break;
				}
				}
			}
		};
		header = (NormalTitleView) findViewById(R.id.header);
		header.setTitle(R.drawable.title_edit_userinfo);
		header.register(message_queue, Tag);
		header.updateMoreButtonResource(R.drawable.icon_comment_done);
		// The header button starts hidden and is revealed by the change paths that call showBtn.
		header.hideBtn();
		// The receivers built below are given super.message_queue, so it has to be assigned before
		// the loop runs.
		super.message_queue = message_queue;
		
		super.registerBrocast();
		// brocast_types and brocats_codes are parallel lists: the i-th broadcast type reaches the
		// handler as the i-th code, for example the avatar load broadcast becomes 8237, and the
		// loop builds one receiver per pair.
		super.brocast_types.add(cfg_Brocast.BROCAST_UPDATE_PROFILE);
		super.brocats_codes.add(Integer.valueOf(8253));
		
		super.brocast_types.add(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		super.brocats_codes.add(Integer.valueOf(8237));
		int len = super.brocast_types.size();
		for (int i = 0; i < len; ++i) {
			super.receivers.add(DataHelper.MakeBrocastReceiver(this, super.message_queue, 
					super.brocast_types.get(i), super.brocats_codes.get(i)));
		}
		
		((ScrollView)findViewById(R.id.setting_containers)).setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// 点击学校  
		findViewById(R.id.school_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// 1108 is both the type extra and the request code, so the result lands in the
					// school case of onActivityResult; the current text is passed only when it is
					// non-empty. Company, birthday and music style follow the same pattern with
					// 1109, 1110 and 1111.
					intent.putExtra(cfg_key.KEY_TYPE, 1108);
					intent.setClass(EditUserInfo.this, EditSchoolOrCompany.class);
					if (!DataHelper.IsEmpty(((TextView)findViewById(R.id.edit_userinfo_school)).getText().toString())) {
						intent.putExtra(cfg_key.KEY_DESCRIPTION, school.getText().toString());
					}
					startActivityForResult(intent, 1108);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});

		// 点击公司
		findViewById(R.id.company_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_TYPE, 1109);
					intent.setClass(EditUserInfo.this, EditSchoolOrCompany.class);
					if (!DataHelper.IsEmpty(company.getText().toString())) {
						intent.putExtra(cfg_key.KEY_DESCRIPTION, ((TextView)findViewById(R.id.edit_userinfo_company)).getText().toString());
					}
					startActivityForResult(intent, 1109);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});

		// 点击生日
		findViewById(R.id.birth_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_TYPE, 1110);
					intent.setClass(EditUserInfo.this, EditBirth.class);
					if (!DataHelper.IsEmpty(birthday.getText().toString())) {
						intent.putExtra(cfg_key.KEY_BIRTHDAY, birthday.getText().toString());
					}
					startActivityForResult(intent, 1110);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// 点击音乐类型
		findViewById(R.id.interest_music_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {					
					Intent intent = new Intent();
					intent.putExtra(cfg_key.KEY_TYPE, 1111);
					intent.setClass(EditUserInfo.this, UpdateMusicStyle.class);
					startActivityForResult(intent, 1111);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void CheckAvatar() {
		// Uses the signed-in user's current avatar key from UserInfoPool, so a broadcast that
		// arrives after a load draws the newest key.
		InitRoundImageViewWithOutWhiteRound(this.new_avatar,
				UserProfile.getId(),
				UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar());
	}

	
	/**
	 * 加载指定的头像图片到ImageView
	 * 
	 * @param hInstance
	 *            目标ImageView
	 * @param uid
	 *            头像图片关联的用户
	 * @param imgkeys
	 *            头像图片的key
	 */
	public void InitRoundImageViewWithOutWhiteRound(ImageView hInstance,
			String uid, String imgkeys) {
		// avatarDrawable is shared with UploadAvatar and onDestroy; the old bitmap is recycled
		// before it is replaced so its pixels are freed.
		if (avatarDrawable != null && !avatarDrawable.isRecycled()) {
			avatarDrawable.recycle();
		}
		avatarDrawable = null;
		avatarDrawable = AsyncImageLoder.tryToLoadEditAvatar(imgkeys);
		// When the edit-sized image is not available yet, the else branch starts a load through
		// ImageStore; when the avatar load broadcast arrives, CheckAvatar calls this method again.
		if (avatarDrawable != null) {
			try {
				// The rounded bitmap is keyed by the image key plus the edit-avatar suffix; an
				// OutOfMemoryError is swallowed and the view keeps what it showed before.
				Bitmap des = ImgHelper.getRoundBitmapWithOutWhiteRound(imgkeys
						+ cfg_key.KEY_EDIT_AVATAR, avatarDrawable, false);
				hInstance.setImageDrawable(new MuzzikBitmapDrawable(des));
			} catch (OutOfMemoryError e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				// Nothing for OOM
			}
		} else {
			ImageStore.loader.loadEditAvatar(uid, imgkeys);
		}
	}

	/**
	 * Bitmap currently shown in the avatar view; it is released when replaced and in onDestroy.
	 */
	Bitmap avatarDrawable;

	/**
	 * 初始化主面板显示内容
	 */
	public void Assignment() {
		MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
		// The cached detail is keyed by the user id. With no cache, none of the fields below are
		// filled and the views keep their layout defaults.
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), UserProfile.getId());
		if (!DataHelper.IsEmpty(cache)) {
			try {
				
				UserDetailAckData data = new UserDetailAckData();
				// MyUserInfo is set only when GetData accepts the JSON. A parse failure is caught
				// and leaves it null, but the name and avatar still load below, because they come
				// from UserInfoPool.
				if (data.GetData(new JSONObject(cache)) != null) {
					MyUserInfo = data.GetMetaData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 初始化用户昵称及签名
			AssignmentUserNameAndMotto();
			// 初始化签名内容
			if (MyUserInfo != null && MyUserInfo.containsKey(cfg_key.KEY_DESCRIPTION)) {
				description.setText((String)MyUserInfo.get(cfg_key.KEY_DESCRIPTION));
			}
			AssignmentAvatar();
			AssignmentUserInfo();
			AssignmentGender();
		}
	}
	
	/**
	 * 初始化用户昵称及用户签名
	 */
	private void AssignmentUserNameAndMotto() {
		// 初始化用户昵称
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), lg._FUNC_(), "getName = " + UserInfoPool.getUserInfo(UserProfile.getId()).getName());
		}
		// The name comes from UserInfoPool rather than the cached detail. The description is
		// cleared here and then filled by Assignment from MyUserInfo.
		UIHelper.InitTextView(getBaseContext(), this.uname, 
				2, 20, Color.rgb(0x55, 0x55, 0x55), UserInfoPool.getUserInfo(UserProfile.getId()).getName());
		UIHelper.InitTextView(getBaseContext(), this.description, 
				2, 14.5f, Color.rgb(0x55, 0x55, 0x55), "");
		name_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(EditUserInfo.this, EditUserName.class);
				// Name editing is started without a result, so no save follows from it; onResume
				// redraws the name when the user comes back.
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});
		description_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				String motto_ = description.getText().toString();
				motto_ = DataHelper.TidyMotto(motto_);
				intent.putExtra(cfg_key.KEY_DESCRIPTION, motto_);
				intent.setClass(EditUserInfo.this, EditMotto.class);
				startActivityForResult(intent, MODEFY_DESCRIPTION);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
			}
		});
	}
	
	/**
	 * 设置男性选中状态
	 */
	private void setSexMale() {
		gender_chose_male.setImageResource(R.drawable.icon_male_select);
		gender_chose_female.setImageResource(R.drawable.icon_gender_select);
	}

	/**
	 * 设置女性选中状态
	 */
	private void setSexFemal() {
		gender_chose_female.setImageResource(R.drawable.icon_female_select);
		gender_chose_male.setImageResource(R.drawable.icon_gender_select);
	}
	
	/**
	 * 初始化性别状态
	 */
	private void AssignmentGender() {
		try {
			// Choice and baseline start equal, so a save sends no gender until the user picks a
			// different one. Any value other than the male key, null included, shows the female
			// icon. A null MyUserInfo throws before the assignment and leaves both null.
			origenGender = sexChoice = (String)MyUserInfo.get(cfg_key.KEY_GENDER);
			if (cfg_key.KEY_MALE.equals(origenGender)){
				setSexMale();
			} else {
				setSexFemal();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化用户头像
	 */
	private void AssignmentAvatar() {
		if (null != new_avatar) {
			// The avatar is redrawn only when the view's tag is absent or differs from the current
			// avatar key.
			if (null == new_avatar.getTag() 
					|| !new_avatar.getTag().equals(UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar()) ) {
				InitRoundImageViewWithOutWhiteRound(this.new_avatar, UserProfile.getId(), UserInfoPool.getUserInfo(UserProfile.getId()).getAvatar());
			}
		}
		
		// 预定义头像点击事件
		findViewById(R.id.avatar_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image comes back through the TO_WHIRL_PHOTO config entry, which the
				// CHOSE_AVATAR case reads instead of the result intent.
				AnimationHelper.addAvatarAnimation(v, null, null);				
				try {					
					Intent intent = new Intent();
					intent.setClass(EditUserInfo.this, SelectImage.class);
					startActivityForResult(intent, CHOSE_AVATAR);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 初始化公司，学校，生日等信息
	 */
	private void AssignmentUserInfo() {
		// Each field is set only when its key is present, so missing keys leave the layout text in
		// place.
		if (MyUserInfo != null && MyUserInfo.containsKey(cfg_key.KEY_COMPANY)) {
			company.setText((String)MyUserInfo.get(cfg_key.KEY_COMPANY));
		}
		if (MyUserInfo != null && MyUserInfo.containsKey(cfg_key.KEY_SCHOOL)) {
			school.setText((String)MyUserInfo.get(cfg_key.KEY_SCHOOL));
		}
		if (MyUserInfo != null && MyUserInfo.containsKey(cfg_key.KEY_BIRTHDAY)) {
			// The birthday is stored in two forms. When isLucVersion() is true it is a string
			// timestamp turned into a dash-separated date with the dashes replaced by dots, the
			// form the save handler splits. Otherwise it is a Long formatted by
			// getBirthDayFromServerTimeStamp.
			if (cfgVersion.isLucVersion()) {
				String birth = DataHelper.getDayFromTimeStamp((String)MyUserInfo.get(cfg_key.KEY_BIRTHDAY));
				birthday.setText(birth.replace('-', '.'));
			} else {
				birthday.setText(DataHelper.getBirthDayFromServerTimeStamp((Long)MyUserInfo.get(cfg_key.KEY_BIRTHDAY)));
			}
		}
		if (MyUserInfo != null) {
			if (MyUserInfo.containsKey(cfg_key.KEY_MUSIC_STYLE)) {
				try {
					
					JSONArray jsonArray = (JSONArray)MyUserInfo.get(cfg_key.KEY_MUSIC_STYLE);
					// Styles are shown only when the array has more than one entry; length 0 or 1,
					// like a missing key, shows the prompt instead.
					if (jsonArray != null && jsonArray.length() > 1) {
						musicStyle.setData(jsonArray);
						musicStyle.setVisibility(View.VISIBLE);
					} else {
						noticeChoseMusiStyle.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			} else {
				noticeChoseMusiStyle.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * 当点击了修改头像按钮并进行了头像选择之后 在onActivityResult中处理头像剪切并显示
	 * 
	 * @param requestCode 请求码
	 * 
	 * @param resultCode 结果码
	 * 
	 * @param data 携带的信息
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, including a cancelled child, is only logged, so no field or button
		// state changes.
		if (resultCode != RESULT_OK) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), "resultCode",
						"resultCode = " + resultCode);
			}
		} else {
			switch (requestCode) {
			case SCOP_AVATAR: {
				try {
					WhirlAvatar();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}
			case SCOP_IMAGE_AND_ROTE: {
				try {
					header.showBtn();
					UploadAvatar();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}

			case 1100: {
				try {
					header.showBtn();
					UploadAvatar();
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}

			// The picked path is read from the TO_WHIRL_PHOTO config entry, not from data, and the
			// upload starts only when a path is stored; the memo cache is cleared first.
			case CHOSE_AVATAR: {
				try {
					MuzzikMemoCache.CleanCache();
					String filePath = ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);
					if (!DataHelper.IsEmpty(filePath)) {
						header.showBtn();
						UploadAvatar();
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}

			case MODEFY_DESCRIPTION: {
				// The button shows when either side is empty or the texts differ: "hi" to "hi"
				// leaves it hidden, while "" to "" still shows it, because an empty side counts as
				// a change.
				String last = description.getText().toString();
				String result = data.getStringExtra(cfg_key.KEY_DESCRIPTION);
				if (!DataHelper.IsEmpty(result)) {
					description.setText(result);
					description.setHint("");
				} else {
					description.setText("");
					description.setHint("点击编辑个性签名");
				}
				
				if (DataHelper.IsEmpty(last) || DataHelper.IsEmpty(result) || !last.equals(result)) {
					header.showBtn();
				}
				break;
			}
			
			// 修改学校
			case 1108: {
				try {
					header.showBtn();
					if (null != data && data.hasExtra(cfg_key.KEY_DESCRIPTION)) {
						school.setText(data.getStringExtra(cfg_key.KEY_DESCRIPTION));
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}
			
			// 修改公司
			case 1109: {
				try {
					header.showBtn();
					if (null != data && data.hasExtra(cfg_key.KEY_DESCRIPTION)) {
						company.setText(data.getStringExtra(cfg_key.KEY_DESCRIPTION));
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}
			
			// 修改生日
			case 1110: {
				try {
					header.showBtn();
					if (null != data && data.hasExtra(cfg_key.KEY_BIRTHDAY)) {
						birthday.setText(data.getStringExtra(cfg_key.KEY_BIRTHDAY));
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}
			
			// 修改音乐类型
			case 1111: {
				try {
					if (data.hasExtra(cfg_key.KEY_MUSIC_STYLE)) {
						String strMusicStyle = data.getStringExtra(cfg_key.KEY_MUSIC_STYLE);
						JSONArray jsonArray = new JSONArray(strMusicStyle);
						if (jsonArray != null && jsonArray.length() > 1) {
							musicStyle.setData(jsonArray);
							musicStyle.setVisibility(View.VISIBLE);
							noticeChoseMusiStyle.setVisibility(View.GONE);
						} else {
							musicStyle.setVisibility(View.GONE);
							noticeChoseMusiStyle.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Copies a picked gallery image into the upload directory under a millisecond timestamp name
	 * and opens CropImageActivity with SCOP_IMAGE_AND_ROTE, whose result starts the upload.
	 */
	public void startPhotoZoomForAvatar(Intent data) 
	{
		boolean getChoseImagePathSuccess = false;
		try {
			Uri originalUri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };
			// First attempt: resolve the real file path through the media DATA column; any
			// exception on this path falls through to the decode-based fallback below.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String orgImagePath = cursor.getString(column_index);
			String imgPath = UserProfile.getUploadDir() + System.currentTimeMillis();
			
			// Debug builds add a .jpg extension to the copied file's name.
			if (lg.isDebug()) {
				imgPath += ".jpg";
				lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
			}
			
			DataHelper.copyFileEx(orgImagePath, imgPath);
			
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.setData(Uri.fromFile(new File(imgPath)));
			startActivityForResult(intent, SCOP_IMAGE_AND_ROTE);
			getChoseImagePathSuccess = true;
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

		// Fallback: decode the image through the content resolver and write it as JPEG at quality
		// 100; a null bitmap means no crop screen is opened.
		if (!getChoseImagePathSuccess) {
			try {
				originalUri = data.getData();
				ContentResolver resolver = getContentResolver();
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (bm != null) {
					String imgPath = UserProfile.getUploadDir() + System.currentTimeMillis();
					if (lg.isDebug()) {
						imgPath += ".jpg";
						lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
					}
					FileOutputStream out = new FileOutputStream(new File(imgPath));
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
								
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.setData(Uri.fromFile(new File(imgPath)));
					
					if (lg.isDebug()) {
						lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
					}
					
					startActivityForResult(intent, SCOP_IMAGE_AND_ROTE);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
					ToastHelper.SendToastMessage(BackgroundService.message_queue, "Before Crop Image Error");
				}
			}
		}
	}
	
	/**
	 * 保存选中的图片并打开图片编辑
	 */
	public void WhirlAvatar()
	{
		// Reached on SCOP_AVATAR. It decodes the image at originalUri, saves it as PNG under a
		// timestamp name, records that path in TO_WHIRL_PHOTO and opens EditPhoto with 1100, whose
		// result calls UploadAvatar.
		try {
			// With no originalUri, or an image that does not decode, nothing happens and no editor
			// opens.
			if (originalUri != null) {
				Bitmap bitmap = decodeUriAsBitmap(originalUri);
				if (bitmap != null) 
				{	
					String imgPath = UserProfile.getUploadDir()
							+ System.currentTimeMillis();
					FileOutputStream out = new FileOutputStream(new File(imgPath));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					
					ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), 
							cfg_key.KEY_IMG_PATH, imgPath);
					Intent i = new Intent();
					i.setClass(this, EditPhoto.class);
					startActivityForResult(i, 1100);
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	public void UploadAvatar() {
		// The pending path is read from TO_WHIRL_PHOTO, so a step earlier in the flow must have
		// written it.
		String filePath = ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);
		String imgkey = FileHelper.getFileQiniuHashCode(filePath);
		// 上传头像
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_TYPE, cfg_key.KEY_AVATAR);
		bundle.putString(cfg_key.KEY_IMG_PATH, filePath);
		// Posts the upload to the background service as message 102; the local copies below let
		// the new avatar show at once.
		msg.what = 102;
		msg.obj = bundle;
		BackgroundService.PostMessage(msg);
		
		// 复制一下图片
		ConfigHelper.WriteConfig(cfg_cache.EditProfile, getBaseContext(), cfg_key.KEY_AVATAR,
				ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH));
		// Setting avatar_path is what makes the next save include the avatar key; the file is
		// stored under its hash code with a large-avatar copy beside it.
		avatar_path = UserProfile.getAvatarDir() + imgkey;
		DataHelper.copyFile(filePath, avatar_path);
		DataHelper.copyFile(filePath, avatar_path + cfg_key.KEY_LARGE_AVATAR);

		MuzzikMemoCache.CleanCache();// 清理缓存
		
		try {
			// 刷新头像
			GabageCollectionHelper.ReleaseBitmap(avatarDrawable);
			// The old bitmap is released first, then the copied file is decoded and rounded for
			// display.
			avatarDrawable = ImgHelper.toRoundBitmap(BitmapFactory.decodeFile(avatar_path));
			new_avatar.setImageBitmap(avatarDrawable);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
		// 复制一下编辑专用的图片
		DataHelper.copyFile(avatar_path, avatar_path + cfg_key.KEY_EDIT_AVATAR);
	}
	
	/**
	 * Returns null when the stream cannot be opened or decoding runs out of memory; WhirlAvatar
	 * treats null as nothing to do.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(uri));
			} catch (FileNotFoundException e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				bitmap = null;
			}
		} catch (OutOfMemoryError e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void startPhotoZoom(Uri uri, int width, int height, int requestCode) {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), Tag, "width = " + width + " height = " + height);
		}
		// Uses the crop intent action with aspect width:height, writing into the same uri instead
		// of returning data; originalUri is stored so that WhirlAvatar can read the result when
		// requestCode is SCOP_AVATAR.
		Intent intent = new Intent("com.android.camera.action.CROP");
		originalUri = uri;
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		GabageCollectionHelper.ReleaseBitmap(avatarDrawable);
		if (this.new_avatar != null) {
			new_avatar.setBackgroundResource(0);
		}
		this.new_avatar = null;
		// UserProfile's birth value is shared; clearing it keeps a later instance's onResume from
		// treating it as a fresh edit.
		UserProfile.setBirth("");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Redrawn on each resume so a name changed in EditUserName shows on return; failures
			// are only logged.
			UIHelper.InitTextView(getApplicationContext(), this.uname, 
					2, 20, Color.rgb(0x55, 0x55, 0x55), UserInfoPool.getUserInfo(UserProfile.getId()).getName());
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// A non-empty shared birth value counts as a pending birthday edit: it replaces the text
		// and shows the header button until onDestroy clears it.
		if (!DataHelper.IsEmpty(UserProfile.getBirth())) {
			birthday.setText(UserProfile.getBirth());
			header.showBtn();
		}
	}
}
