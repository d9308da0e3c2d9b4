/*
 * Shows a user's large avatar in a square popup with no title bar, sized from the screen width,
 * and closes it on a back press or a quick tap. The uid comes from the launching intent's extras.
 * If the bitmap loads at once it is shown straight away; otherwise a loading animation runs while
 * a Handler retries the load once a second and also handles the broadcast messages routed into it.
 * Each successful load copies the cached large-avatar file into the save directory under a .jpg
 * name and passes that file to the media scanner.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_key;

import model.ImageStore;
import model.UserInfoPool;

import profile.UserProfile;

import util.DataHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;

public class AlertAvatar extends BaseActivity{
	ImageView imageView = null;
	String uid;
	LoadingView headView;
	/**
	 * Side of the square avatar in pixels, set in onCreate to the screen width minus 30 (720 gives
	 * 690). Every load and the view bounds use it.
	 */
	int length;
	/**
	 * Last loaded avatar bitmap. Each handler load replaces it, and onDestroy releases it.
	 */
	Bitmap drawable; 
	final int REQUEST_GET_BIG_AVATAR = 0;
	/**
	 * What value of the delayed retry message that reqBigAvatar posts, handled by the first case
	 * of the handler.
	 */
	final int ACK_REQUEST_GET_BIG_AVATAR = 1; 
	Handler message_queue;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_avatar);
		transferData = getIntent().getExtras();
		// Without extras there is no uid to load, so the popup closes before any view is touched.
		if( transferData == null )
		{
			finish();
			return;
		}
		uid = transferData.getString(cfg_key.KEY_UID);
		
		length = cfg_Device.getWidth(getApplicationContext())-30;
		
		// First attempt is a direct load. Any exception leaves drawable null, which sends onCreate
		// into the loading branch below.
		try {
			drawable = ImageStore.loader.loadLargeAvatar(uid, UserInfoPool.getUserInfo(uid).getAvatar(), length, length);			
		} catch (Exception e) {
			if( lg.isDebug() )   e.printStackTrace();
		}
		imageView = (ImageView)findViewById(R.id.avatar);
		// Equal minimum and maximum bounds pin the view to a length-by-length square.
		imageView.setMinimumWidth(length);
		imageView.setMinimumHeight(length);
		imageView.setMaxWidth(length);
		imageView.setMaxHeight(length);
		headView = (LoadingView)findViewById(R.id.loding_bar);
		headView.setRes(R.drawable.icon_notification_loading_1, R.drawable.icon_notification_loading_2, R.drawable.icon_notification_loading_3, R.drawable.icon_notification_loading_4);
		
		if( drawable != null )
		{
			if( lg.isDebug() ) lg.e(lg.fromHere(), "", "drawable  is not null");
			imageView.setImageDrawable(ImgHelper.makeBigAvatar(length, drawable));
			try {
				// Copies the cached file, named from the avatar id plus the large-avatar suffix,
				// to the save directory under the same name with .jpg appended. A failed copy or
				// an exception only skips the scan.
				boolean copySuccess = DataHelper.copyFile(UserProfile.getAvatarDir()+UserInfoPool.getUserInfo(uid).getAvatar()+cfg_key.KEY_LARGE_AVATAR, UserProfile.getSaveAvatarDir()+UserInfoPool.getUserInfo(uid).getAvatar()+cfg_key.KEY_LARGE_AVATAR+".jpg");
				if(copySuccess)
				{
					// The scan makes the copied file visible to other media apps; the completion
					// callback does nothing.
					MediaScannerConnection.scanFile(AlertAvatar.this, new String[] {UserProfile.getSaveAvatarDir()+UserInfoPool.getUserInfo(uid).getAvatar()+cfg_key.KEY_LARGE_AVATAR+".jpg" }, null,new MediaScannerConnection.OnScanCompletedListener() {
						   public void onScanCompleted(String path, Uri uri) {
						   }
						  });
				}
			} catch (Exception e) {
				if( lg.isDebug() )   e.printStackTrace();
			}
			
		}else{
			if( lg.isDebug() ) lg.e(lg.fromHere(), "", "Request Large Image");
			headView.setVisibility(View.VISIBLE);
			
			// The Handler has to exist before reqBigAvatar posts to it and before the receivers
			// below are built around it.
			InitMessageQueue();
			super.registerBrocast();
			addImageBrocast();
			reqBigAvatar();
			// Reads the types and codes lists in step, pairing the i-th type with the i-th code,
			// so the codes list needs at least as many entries as the types list.
			int len = brocast_types.size();
			for( int i = 0;i<len;i++ )
				receivers.add(DataHelper.MakeBrocastReceiver(this,
						message_queue, brocast_types.get(i), brocats_codes
								.get(i)));			
		}
	}
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue()
	{
		message_queue = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				switch( msg.what)
				{
					// Retry tick: it reloads, and while the result is still null it schedules the
					// next tick. Polling therefore repeats every second until a load returns a
					// bitmap or throws.
					case ACK_REQUEST_GET_BIG_AVATAR:
						try {
							String avatar = UserInfoPool.getUserInfo(uid).getAvatar();
							
							drawable = ImageStore.loader.loadLargeAvatar(uid, avatar, length, length);
							if( drawable == null )
							{
								reqBigAvatar();			
							}else{
								// Shows the bitmap wrapped together with the avatar id, then saves
								// a copy the same way onCreate does.
								imageView.setImageDrawable(new MuzzikBitmapDrawable(drawable, 0,avatar));
								try {
									boolean copySuccess = DataHelper.copyFile(UserProfile.getAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR, UserProfile.getSaveAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR+".jpg");
									if(copySuccess)
									{
										MediaScannerConnection.scanFile(getApplicationContext(), new String[] { UserProfile.getSaveAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR+".jpg" }, null,new MediaScannerConnection.OnScanCompletedListener() {
											   public void onScanCompleted(String path, Uri uri) {
											   }
											  });
									}
								} catch (Exception e) {
									if( lg.isDebug() )   e.printStackTrace(); 
								}
							}
						} catch (Exception e) {
							if( lg.isDebug() )   e.printStackTrace(); 
						}
								
					break;
				// Any other what value triggers the same load. On success it hides the loading
				// view; on null it schedules a retry tick.
				default:
					try {
						String avatar = UserInfoPool.getUserInfo(uid).getAvatar();
						drawable = ImageStore.loader.loadLargeAvatar(uid, avatar, length, length);
						if( drawable != null )
						{
							imageView.setImageDrawable(ImgHelper.makeBigAvatar(length, drawable));
							headView.setVisibility(View.GONE);
							try {
								boolean copySuccess = DataHelper.copyFile(UserProfile.getAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR, UserProfile.getSaveAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR+".jpg");
								if(copySuccess)
								{
									MediaScannerConnection.scanFile(getApplicationContext(), new String[] {UserProfile.getSaveAvatarDir()+avatar+cfg_key.KEY_LARGE_AVATAR+".jpg" }, null,new MediaScannerConnection.OnScanCompletedListener() {
										   public void onScanCompleted(String path, Uri uri) {
										   }
										  });
								}
							} catch (Exception e) {
								if( lg.isDebug() )   e.printStackTrace();
							}
						}else{
							reqBigAvatar();
						}
					} catch (Exception e) {
						if( lg.isDebug() )   e.printStackTrace(); 
					}
					break;
				}
			}			
		};
		// Gives the base class the same Handler through its own field.
		super.message_queue = message_queue;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		imageView = null;
		uid = null;
		headView = null;
		// Frees the bitmap only after the views holding it have been dropped.
		GabageCollectionHelper.ReleaseBitmap(drawable);
		drawable = null;
	}
	
	

	public void reqBigAvatar()
	{
		// Queues a single retry tick 1000 ms ahead; ticks already queued stay queued.
		message_queue.sendEmptyMessageDelayed(ACK_REQUEST_GET_BIG_AVATAR, 1000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch( keyCode )
		{
			// Back is consumed and closes the popup with the fade-out animation; other keys go to
			// the base class.
			case KeyEvent.KEYCODE_BACK:
				ret = true;
				finish();	
				overridePendingTransition(R.anim.nothing, R.anim.disappear);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	long last_click_down = 0;
	long last_click_up = 0;
	/**
	 * Consumes every touch. A press released within 500 ms closes the popup: down at 1000 and up
	 * at 1300 gives 300 and closes, while a 600 ms hold does not. An up with no recorded down is
	 * measured from 0, so it never closes.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			last_click_down = System.currentTimeMillis();
			if(lg.isDebug())lg.e(lg.fromHere(), "last_click_down", "last_click_down = "+last_click_down);
		}
		if (MotionEvent.ACTION_UP == event.getAction())
		{
			last_click_up = System.currentTimeMillis();
			if(lg.isDebug())lg.e(lg.fromHere(), "onTouchEvent", "last_click_up = "+last_click_up +" last_click_down "+last_click_down+" dis = "+(last_click_up-last_click_down));
			if( last_click_up - last_click_down < 500 )
			{
				finish();	
				overridePendingTransition(R.anim.nothing, R.anim.disappear);	
			}
		}
		
		return true;
	}
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this); 
	}
	 	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
