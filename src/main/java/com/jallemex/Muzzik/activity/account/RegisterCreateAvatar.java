/*
 * Runs the registration step where the user picks an avatar, then moves on to the gender and
 * birthday screen. Tapping the avatar area opens either the SelectImage picker or the system
 * gallery, and onActivityResult routes each result by request code. A gallery image goes through
 * WhirlAvatar, which saves it as a file, records its path under TO_WHIRL_PHOTO and opens
 * EditPhoto. Every other route ends in UploadAvatar, which reads that path, hashes the file, posts
 * an upload message, copies the file into the avatar directory and shows it. The resulting
 * avatarHashCode is the state that nextPage later reads to save the avatar to the profile.
 */
package com.jallemex.Muzzik.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.ImageSelector.activity.SelectImage;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.BaseActivity;
import com.jallemex.Muzzik.activity.EditPhoto;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;

public class RegisterCreateAvatar extends BaseActivity
{
	/**
	 * Request codes that onActivityResult switches on; the EditPhoto result uses the literal 1100
	 * instead.
	 */
	final int CHOSE_AVATAR=1;
	final int SCOP_IMAGE_AND_ROTE=2;
	
	RelativeLayout avtar_area;
	ImageView next;
	NormalTitleView header;
	/**
	 * Bitmap now drawn as the avatar area background; it stays null until the first UploadAvatar,
	 * and the click handler checks it to report an add or a change action.
	 */
	Bitmap avatarDrawable;
	ImageView notice_add_avatar;
	RelativeLayout notice_add_avatar_image;
	Handler message_queue;
	
	/**
	 * Hash of the last uploaded file, also used as its file name in the avatar directory; while
	 * empty, nextPage skips saving an avatar.
	 */
	String avatarHashCode="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The tag is the source file name, used for the analytics calls and for registering the
		// header.
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_create_avatar);
		initPannel();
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
		// Once a later step has marked registration as successful, coming back to this screen
		// closes it instead of showing it again.
		if (UserProfile.isRegisterSuccess())
		{
			finish();
		}		
	}

	
	public void initPannel()
	{
		header=(NormalTitleView) this.findViewById(R.id.header);
		header.register(message_queue,Tag);
		header.hideBtn();
		header.setTitle(R.drawable.title_register_add_avatar);
		
		avtar_area=(RelativeLayout) this.findViewById(R.id.avatar_area);
		next=(ImageView) this.findViewById(R.id.next);
		notice_add_avatar=(ImageView) this.findViewById(R.id.notice_add_avatar);
		notice_add_avatar_image=(RelativeLayout) this.findViewById(R.id.notice_add_avatar_image);
		 
		// The layout params are changed in place so that the avatar area's height equals the
		// device width reported by cfg_Device.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)avtar_area.getLayoutParams();
		lp.height=cfg_Device.getWidth(getApplicationContext());
		next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnimationHelper.addAvatarAnimation(v,null,null);
				nextPage();
			}
		});

		avtar_area.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (avatarDrawable==null)
				{
					Analyser.submitUserActionToUmeng(RegisterCreateAvatar.this.getApplicationContext() , Tag, cfg_key.UserAction.KEY_UA_ADD_IMAGE);
				}
				else
				{
					Analyser.submitUserActionToUmeng(RegisterCreateAvatar.this.getApplicationContext() , Tag, cfg_key.UserAction.KEY_UA_CHANGE_IMAGE);
				}
				
				if (cfgVersion.isLucVersion())
				{
					try
					{
						Intent intent=new Intent();
						intent.setClass(RegisterCreateAvatar.this, SelectImage.class);
						startActivityForResult(intent, CHOSE_AVATAR);
						overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
					}
					catch(Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					// The gallery returns a content uri, which onActivityResult passes to
					// WhirlAvatar.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, CHOSE_AVATAR);
				}
			}
		});
	}

	
	public void nextPage()
	{
		// With no avatar uploaded, the profile is left untouched; navigation below happens in both
		// cases.
		if (!DataHelper.IsEmpty(avatarHashCode))
		{
			// Stores the hash as the profile image, refreshes the cached UserInfo and asks
			// BackgroundService (message 8249) to save the avatar key.
			UserProfile.setImg(lg.fromHere(), avatarHashCode);
			UserInfoPool.addUserInfo(new UserInfo(UserProfile.getId(),UserProfile.getName(),UserProfile.getAvatar()));
			Message msg=new Message();
			Bundle data=new Bundle();
			data.putString(cfg_key.KEY_AVATAR, avatarHashCode);
			msg.what=8249;
			msg.obj=data;
			BackgroundService.PostMessage(msg);
		}
		
		Intent intent=new Intent();
		intent.setClass(this, RegisterCreateGenderBirthDay.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.shrink);
	}

	@SuppressLint("HandlerLeak") 
	public void InitMessageQueue()
	{
		// Forwards every message to the BaseActivity dispatcher.
		message_queue = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int what = msg.what;
				DispatchMessage(msg);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed picks are only logged, so the current avatar stays unchanged.
		if (resultCode != RESULT_OK)
		{
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(),"resultCode", "resultCode = "+resultCode);
			}
		}
		else
		{
			switch (requestCode)
			{
				case CHOSE_AVATAR:
				{
					try
					{
						// Luc builds, or a gallery result that has no uri, take the else branch,
						// which relies on the picker having already written the image path under
						// TO_WHIRL_PHOTO.
						if (!cfgVersion.isLucVersion() && data != null && data.getData() != null)
						{
							// The system gallery returns the chosen image as a uri; it is saved and
							// opened in EditPhoto, whose result (1100) uploads it.
							originalUri = data.getData();
							WhirlAvatar();
						}
						else
						{
							// Copies that path to the ChoseMusic config under the same key before
							// uploading.
							String path= ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);
							ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH,path);
							UploadAvatar();
						}
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
				
				case SCOP_IMAGE_AND_ROTE:
				{
					try
					{
						String path= ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH,path);
						UploadAvatar();
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
			
				// Result of the EditPhoto screen opened by WhirlAvatar; the edited image is read
				// from the TO_WHIRL_PHOTO path.
				case 1100:
				{
					try
					{
						UploadAvatar();
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}
	
	public void UploadAvatar()
	{
		String path=ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);		
		// The hash comes from the file content, so the same image gives the same upload key and
		// local file name.
		avatarHashCode=FileHelper.getFileQiniuHashCode(path);
		
		Message msg=new Message();
		Bundle data=new Bundle();
		data.putString(cfg_key.KEY_TYPE, cfg_key.KEY_AVATAR);
		data.putString(cfg_key.KEY_IMG_PATH,path);
		// Message 102, with type avatar and the file path, asks BackgroundService to upload the
		// image.
		msg.what=102;
		msg.obj=data;
		BackgroundService.PostMessage(msg);

		ConfigHelper.WriteConfig(cfg_cache.EditProfile, getBaseContext(), cfg_key.KEY_AVATAR, ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH));
			
		// The file is copied twice into the avatar directory: once under the plain hash and once
		// with the KEY_LARGE_AVATAR suffix; the display below decodes the plain copy.
		String target_path=UserProfile.getAvatarDir()+avatarHashCode;
		DataHelper.copyFile(path,target_path);
		DataHelper.copyFile(path,target_path+cfg_key.KEY_LARGE_AVATAR);
		try
		{
			notice_add_avatar.setVisibility(View.VISIBLE);
			notice_add_avatar_image.setVisibility(View.GONE);
			// The previous bitmap is released before the new one is decoded; an OutOfMemoryError
			// is only logged, and the upload posted above still goes ahead.
			GabageCollectionHelper.ReleaseBitmap(avatarDrawable);
			avatarDrawable = BitmapFactory.decodeFile(target_path);
			avtar_area.setBackgroundDrawable(new BitmapDrawable(avatarDrawable));
		}
		catch(OutOfMemoryError e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();;
			}
		}
		// A third copy, with the KEY_EDIT_AVATAR suffix, is made even when decoding failed.
		DataHelper.copyFile(target_path,target_path+cfg_key.KEY_EDIT_AVATAR);

	}

	/**
	 * Set by a gallery result or by startPhotoZoom, and read by WhirlAvatar.
	 */
	Uri originalUri=null;
	public void WhirlAvatar()
	{
		try
		{
			if (originalUri!=null)
			{
				Bitmap image=decodeUriAsBitmap(originalUri);
				if (image!=null)
				{
					// Naming the file by the current time in milliseconds gives each pick a new
					// file; PNG output is lossless.
					String path=UserProfile.getUploadDir()+System.currentTimeMillis();
		            FileOutputStream out= new FileOutputStream(new File(path));
		            image.compress(Bitmap.CompressFormat.PNG, 100, out);

		            // Only the saved file is needed from here on, so the decoded bitmap is
		            // recycled at once.
		            if (image!=null&&!image.isRecycled())
		            {
		            	image.recycle();
		            }

					// UploadAvatar reads this key after EditPhoto returns.
					ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH, path);
					
					Intent intent=new Intent();
					intent.setClass(this, EditPhoto.class);
					startActivityForResult(intent, 1100);
				}
			}
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when the uri cannot be opened or the image does not fit in memory; WhirlAvatar
	 * then does nothing.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		}
		catch(OutOfMemoryError e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * Opens the system crop action with an aspect ratio of width:height, writes the output back
	 * over the same uri as JPEG, and returns under the given code.
	 */
	public void startPhotoZoom(Uri uri, int width, int height, int code)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), Tag, "width = "+width + " height = "+height);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		originalUri=uri;
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, code);
	}
}
