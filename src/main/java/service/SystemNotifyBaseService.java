/*
 * Posts and cancels status-bar notifications from a service, giving each kind a fixed notification
 * id so that its matching Clear method removes exactly that kind. The plain show methods build a
 * Notification with the small logo icon, auto-cancel and some default effects, wrap the caller's
 * Intent in a PendingIntent, and post it through a NotificationManager that is fetched once and
 * cached. The private-chat path goes further. ShowPrivateChatNotification cancels the previous
 * chat notification and builds a fresh one through getNotification. It inflates a custom
 * RemoteViews layout, fills the avatar through setPrivateChatAvatar, sets name, text and time, and
 * posts it. The manager, the chat RemoteViews and the chat Notification live in fields shared
 * across these calls.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;

import config.cfg_cache;
import config.cfg_key;

import model.ImageStore;
import model.UserInfoPool;

import org.json.JSONObject;

import profile.IMProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.ui.ImgHelper;

public class SystemNotifyBaseService extends BaseService
{
	/**
	 * Created on first use by getNotificationManager; every show and clear method calls that
	 * first, so later lines can read this field directly.
	 */
	private NotificationManager manager=null ;
	/**
	 * RemoteViews of the chat notification being built; setPrivateChatAvatar writes into it, so it
	 * must be assigned before that call.
	 */
	private RemoteViews view=null ;
	/**
	 * Replaced by getNotification, then filled in and posted by ShowPrivateChatNotification.
	 */
	private Notification privateChatNotification = null ;
	public SystemNotifyBaseService()
	{
		super();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Binding always fails with this exception, so this service can only be used in its
		// started form.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Fetches the system NotificationManager once and caches it in manager; callers ignore the
	 * return value and use the field.
	 */
	private NotificationManager getNotificationManager()
	{
		if (null == manager)
		{
			manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		}
		return manager ;
	}
	
	/**
	 * Posts with all default effects under the id that ClearNotification and
	 * ClearNormalNotification cancel; because the id is fixed, each call replaces the notification
	 * from the previous one.
	 */
	public void showNotification(String around,String title,String content,Intent desActivity,int new_notification_id)
	{
		getNotificationManager();
    	if (lg.isDebug())
    	{	lg.i(lg.fromHere(), "showNotification",content+" ( null == desActivity ) is " + (null == desActivity));}
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_ALL;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		// With no target Intent nothing is posted, even though the Notification object was already
		// built.
		if(desActivity==null) return ;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Any exception while building or posting is printed and swallowed, so a failure only
			// means no notification appears.
			manager.notify(16990721, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as showNotification but with lights as the only default effect; it shares that method's
	 * id, so the two replace each other.
	 */
	public void showNotificationWithOutQuare(String around,String title,String content,Intent desActivity,int new_notification_id)
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		if(desActivity==null) return ;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990721, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Posts with lights and sound under its own id, which ClearNotification and
	 * ClearTopicNotifiCation cancel, so it can be shown alongside the showNotification one.
	 */
	public void showTopicNotification(String around,String title,String content,Intent desActivity,int new_notification_id)
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990724, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The first cancel runs outside the try block, so an exception from it reaches the caller; the
	 * second is caught and printed only in debug builds.
	 */
	public void ClearNotification()
	{
		getNotificationManager();
		manager.cancel (16990721);
		try
		{
			manager.cancel (16990724);
		} 
		catch (Exception e)
		{
			if (lg.isDebug()){e.printStackTrace ();}
		}
	}
	
	/**
	 * Cancels only the id shared by showNotification and showNotificationWithOutQuare, ignoring
	 * any error.
	 */
	public void ClearNormalNotification()
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990721);
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Cancels only the showTopicNotification id, ignoring any error.
	 */
	public void ClearTopicNotifiCation() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990724);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Each ShowRecommand method below uses lights, sound and auto-cancel under its own id, and the
	 * Clear method after it cancels that id.
	 */
	public void ShowRecommandMuzziksNotification(String around,String title,String content,Intent desActivity) 
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990723, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the notification posted by ShowRecommandMuzziksNotification.
	 */
	public void ClearRecommandMuzziksNotification() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990723);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Its id differs from the plural variant above, so both can be on screen at once.
	 */
	public void ShowRecommandMuzzikNotification(String around,String title,String content,Intent desActivity) 
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990725, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the notification posted by ShowRecommandMuzzikNotification.
	 */
	public void ClearRecommandMuzzikNotification() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990725);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	public void ShowRecommandMusicNotification(String around,String title,String content,Intent desActivity) 
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990727, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the notification posted by ShowRecommandMusicNotification.
	 */
	public void ClearRecommandMusicNotification() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990727);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	public void ShowRecommandTopicNotification(String around,String title,String content,Intent desActivity) 
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990726, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the notification posted by ShowRecommandTopicNotification.
	 */
	public void ClearRecommandTopicNotification() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990726);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	public void ShowRecommandWebPageNotification(String around,String title,String content,Intent desActivity) 
	{
		getNotificationManager();
		Notification notification = new Notification(R.drawable.smallogo, around, System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.flags= Notification.FLAG_AUTO_CANCEL;
		try
		{
			PendingIntent pt = PendingIntent.getActivity(this, 0, desActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(this, title, content, pt);
			if(manager==null)manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.notify(16990728, notification);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the notification posted by ShowRecommandWebPageNotification.
	 */
	public void ClearRecommandWebPageNotification() 
	{
		try 
		{
			getNotificationManager();
			manager.cancel (16990728);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * 产生新的通知，并设置默认参数
	 * @param ticker_message 在状态栏显示的通知
	 * @return
	 */
	private Notification getNotification(Context mContext,String ticker_message) 
	{
		// Each call replaces the shared field with a new Notification; ShowPrivateChatNotification
		// ignores the return value and reads the field.
		privateChatNotification = new Notification(R.drawable.smallogo, ticker_message, System.currentTimeMillis());
		privateChatNotification.icon = R.drawable.smallogo;
		privateChatNotification.flags = Notification.FLAG_AUTO_CANCEL;
		try 
		{
			String needImNotify  = ConfigHelper.ReadConfig (getApplicationContext(), cfg_key.KEY_NEED_IM_NOTIFY);
			if (lg.isDebug()){lg.i(lg.fromHere(), "[IMer]", "needImNotify "+needImNotify);}
			// Sound and vibration are enabled when the stored setting is missing or "1"; any other
			// value, for example "0", leaves no default effects, so the chat notification still
			// appears but silently.
			if (DataHelper.IsEmpty(needImNotify)||"1".equals(needImNotify))
			{
				if (lg.isDebug()){lg.i(lg.fromHere(), "[IMer]", "Yeah, needImNotify ");}
				privateChatNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			}
		}
		catch (Exception e) 
		{
			// A failure while reading the setting also leaves the defaults unset.
			if (lg.isDebug())
			{
				e.printStackTrace ();
			}
		}
		return privateChatNotification;
	}
	
	/**
	 * When the user is missing from UserInfoPool or has no avatar, reloads that user's cached
	 * detail JSON and parses it with UserDetailAckData.GetData; the parsed object is discarded, so
	 * only what GetData does while parsing takes effect.
	 */
	private void CheckIsAvatarInCache (String uid) 
	{
		if (!UserInfoPool.isContainUser(uid) || DataHelper.IsEmpty (UserInfoPool.getUserInfo(uid).getAvatar ()) ) 
		{
			try 
			{
				String jsonString = ConfigHelper.ReadConfig (cfg_cache.cacheUserDetail, getApplicationContext() ,uid );
				// An empty or missing cache entry skips parsing and leaves the pool unchanged.
				if (!DataHelper.IsEmpty (jsonString)) 
				{
					UserDetailAckData uda = new UserDetailAckData ();
					uda.GetData (new JSONObject (jsonString));
				}
			}
			catch (Exception e) 
			{
				if (lg.isDebug()){e.printStackTrace ();}
			}
		}
	}
	
	/**
	 * Puts an avatar on the current view by trying, in order, the locally stored round avatar,
	 * then the original avatar rounded here, then the app logo.
	 */
	private void setPrivateChatAvatar (String uid) 
	{
		try 
		{
			CheckIsAvatarInCache (uid);
			if (lg.isDebug()){lg.i(lg.fromHere(), lg._FUNC_(), "avatar: " + UserInfoPool.getUserInfo (uid).getAvatar ());}
			if (UserInfoPool.isContainUser(uid)) 
			{
				try
				{
					String avatar = UserInfoPool.getUserInfo (uid).getAvatar ();
					Bitmap cacheImage = ImageStore.loader.tryToLoadRoundAvatarleFromLocal (avatar);
					if (null != cacheImage)
					{
						if (view instanceof RemoteViews)
						{
							view.setImageViewBitmap(R.id.avatar, cacheImage);
						}
						// Returning after a hit keeps the logo fallback below from overwriting the
						// avatar.
						return ;
					}
					// On a local miss, loads the original image so that it can be rounded here.
					cacheImage = ImageStore.loader.loadOrginAvatar (uid, avatar);
					if (null != cacheImage)
					{
						try
						{
							Bitmap des = ImgHelper.getRoundBitmapWithOutWhiteRound(avatar, cacheImage, true) ;
							if (view instanceof RemoteViews)
							{
								view.setImageViewBitmap(R.id.avatar, des);
							}
							return ;
						}
						catch (OutOfMemoryError e)
						{
							// Running out of memory while rounding returns without setting any
							// avatar and skips the logo fallback.
							return ;
						}
					}
				}
				catch (OutOfMemoryError e) {}
			}
			// Reached when the user is not in the pool, when neither image loaded, or when loading
			// ran out of memory.
			if (view instanceof RemoteViews)
			{
				view.setImageViewResource (R.id.avatar, R.drawable.smallogo);
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug()){e.printStackTrace ();}
		} 
	}
	
	public void ShowPrivateChatNotification(Context mContext,Bundle bundle) 
	{
		try
		{
			getNotificationManager();
			// The cancel has its own try block, so a failure here does not stop the new
			// notification from being posted.
			manager.cancel (16990729);
		}
		catch (Exception e) 
		{
			if (lg.isDebug())
			{
				e.printStackTrace ();
			}
		}
		
		try
		{
			privateChatNotification = null ;
			// The bundle's push content becomes the ticker text of the fresh notification.
			getNotification (mContext,bundle.getString (cfg_key.IM.PUSH_CONTENT));
			getNotificationManager();
			view = null ;
			// A new RemoteViews for each message keeps avatar and text from the previous chat from
			// carrying over.
			view = new RemoteViews(getPackageName(),R.layout.notification_private_chat);
			String targetId = bundle.getString (cfg_key.IM.TARGET_ID);
			// 设置头像
			setPrivateChatAvatar (targetId);
			
			view.setTextColor (R.id.target_name, Color.rgb (255, 255, 255));
			view.setTextViewText (R.id.target_name, "Muzzik");// 默认名称
			
			
			// Name precedence: a non-empty name in UserInfoPool overrides the bundle's name, which
			// overrides the default label.
			String name = bundle.getString (cfg_key.IM.TARGET_NAME);					
			if (!DataHelper.IsEmpty(name)) 
			{
				view.setTextViewText (R.id.target_name, name);
			}
			// 优先从UserInfoPool 中获取
			if (UserInfoPool.isContainUser(targetId) && !DataHelper.IsEmpty (UserInfoPool.getUserInfo (targetId).getName ())) 
			{
				view.setTextViewText (R.id.target_name, UserInfoPool.getUserInfo (targetId).getName ());
			}
			
			view.setTextColor (R.id.content, Color.rgb (255, 255, 255));
			view.setTextViewText (R.id.content, bundle.getString (cfg_key.IM.PUSH_CONTENT));
			
            view.setTextColor(R.id.time, Color.rgb(255, 255, 255));
            // Shows the time this notification is built, not the time the message was sent.
            view.setTextViewText(R.id.time, DataHelper.CgetTimeFromTimeStamp(DataHelper.CgetCurrentTimeStamp()));
			
			// The tap intent carries every bundle extra plus the target id and a marker saying the
			// chat was opened from a notification.
			Intent intent = new Intent ();
			intent.putExtras (bundle);
			intent.setClass (mContext, PrivateChatActivity.class);
			intent.putExtra(cfg_key.IM.TARGET_ID, targetId) ;
			intent.putExtra (cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with this chat's bundle.
			view.setOnClickPendingIntent (R.id.cover, PendingIntent.getActivity (mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			privateChatNotification.contentView = view;
			
			
			// Also set as the content intent, so tapping the notification itself opens the chat
			// and not only the cover view.
			privateChatNotification.contentIntent = PendingIntent.getActivity (mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.notify(16990729, privateChatNotification);
			// Records which conversation the shown notification belongs to; this line runs only
			// after notify has succeeded.
			IMProfile.setNotificationTargetId (targetId);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	
	/**
	 * Cancels the chat notification; the target id stored in IMProfile is not reset here.
	 */
	public void ClearPrivateChatNotification() 
	{
		try
		{
			getNotificationManager();
			manager.cancel (16990729);
		}
		catch (Exception e) 
		{
			
		}
	}
}
