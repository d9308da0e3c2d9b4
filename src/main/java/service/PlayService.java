/*
 * Runs music playback as an Android service using two players: a platform MediaPlayer for files on
 * disk, and an AnotherPlayer that plays a file while it is still downloading. Commands arrive as
 * start intents carrying an operate code, sent by notification buttons and other callers.
 * Broadcasts and download events become messages on the static Handler message_queue, which also
 * drives a self-rescheduling Timer that polls progress, preloads the next track and detects
 * finished or stalled playback. Players, CURRENT_PLAYER_ID, CurrentState and position are static,
 * so other classes reach them through static methods. End-of-track and loading checks hand work
 * back to PlayQueue and BackgroundService, which send new tracks in through Dispatch.
 */
package service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.ListenTogetherMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.Player;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;
import com.sina.weibo.sdk.utils.NetworkHelper;

import config.cfg_Brocast;
import config.cfg_Time;
import config.cfg_key;

import datatype.TransferProgress;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import model.DownloadPool;
import model.ImageStore;
import model.LikePool;
import model.TwDetailPool;
import model.UserInfoPool;

import org.json.JSONException;
import org.json.JSONObject;

import profile.IMProfile;
import profile.PlayerProfile;
import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.M4aHelper;
import util.data.Mp3Helper;
import util.data.PlayClickTime;
import util.data.TimeCalculator;
import util.data.lg;
import util.media.CopyFileToEncodeDirThread;
import util.media.AnotherPlayer;
import util.media.MediaFactory;
import util.net.Analyser;
import util.net.Downloader;
import util.net.NetWorkHelper;
import util.net.TwHelper;
import util.ui.FontHelper;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;

public class PlayService extends Service
{
	String Tag="PlayService";
	/**
	 * Which of the two players owns playback. It is UNKNOWN from the moment Play releases the old
	 * player until the worker thread picks the new one, and again after a finish.
	 */
	private static final int PLAYER_ID_UNKNOWN =  -1;
	private static final int PLAYER_ID_DEFAULT =  0;
	private static final int PLAYER_ID_ANOTHER =  1;
	
	private static int CURRENT_PLAYER_ID = PLAYER_ID_DEFAULT;
	/**
	 * Player for local and cached files. It is static so the static finish and query methods can
	 * reach it, and playMusicThread replaces it on each Play.
	 */
	private static MediaPlayer mediaPlayer = null;

	/**
	 * Player that reads the temp file while it downloads; created in TryToPlayAsDownloding.
	 */
	private static AnotherPlayer selfDecodeMediaPlayer = null;
	
	/**
	 * Application context for the static methods. Play sets it, and the handler and close paths
	 * fill it lazily, so static callers can see null before the first play.
	 */
	private static Context mContext = null;
	
	/**
	 * Track length in ms. For the default player it is stored in onPrepared or lazily by
	 * getDuration; for the downloading player getDuration re-reads it on each call.
	 */
	private static int duration = 0;
	
	/**
	 * Position in ms, polled by UpdateDefaultPlayerProgress. Zero or below means nothing to show:
	 * PlayFinishBase sets -1, and the Timer turns -1 into -2.
	 */
	private static int currentPosition = 0;
	
	/**
	 * Percent 0..100 of the current track from the last Timer tick; each tick compares the new
	 * percent with it to detect a stall.
	 */
	private static double currentProgress = 0;
	/**
	 * Milliseconds played in the background since the last foreground dispatch or finish;
	 * NoticePlayFinish compares it with the sleep time.
	 */
	private static long playLastTotal = 0;
	
	/**
	 * Handler bound to the thread that ran the first onStartCommand, which is the main thread. It
	 * is null until then and again after onDestroy, and every static Post method drops messages
	 * while it is null.
	 */
	public static Handler message_queue = null;

	/**
	 * The states are not contiguous: no state uses 3.
	 */
	static final int STATE_PLAY = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_STOP = 2;
	static final int STATE_PAUSE = 4;

	private static int CurrentState = STATE_STOP;
	/**
	 * Only setClickButton and getClickButton touch this; nothing in this class reads it.
	 */
	private static String ClickButton = "";
	
	/**
	 * Set by b/pause and cleared by f/resume. While it is set, Play frees caches, the Timer stays
	 * on its 1000 ms tick, and finished tracks count toward the sleep time.
	 */
	static boolean runInBackground = false;
	
	/**
	 * Makes the 50% preload call PlayQueue.RequestNearestMusic only once per track; it is cleared
	 * when a player starts.
	 */
	static boolean hasRequestNext = false;
	
	// 可能失效的Notification
	private RemoteViews view = null;
	/**
	 * Ongoing notification used while loading or playing. Handler cases null it and build a new
	 * one, so its content matches the current task.
	 */
	private Notification notification = null;
	/**
	 * Notification without the ongoing flag, posted under the same id while paused so it can be
	 * swiped away.
	 */
	private Notification notification_can_cancel = null;
	private NotificationManager manager = null;
	
	/**
	 * True once a real avatar, not the logo, is on the notification. The avatar-loaded case (8237)
	 * rebuilds only while this is false and playback runs.
	 */
	static boolean avatar_load_success = false;
	
	static TimeCalculator  playTimeCalculator = new TimeCalculator(PlayService.class.getSimpleName());
	
	/**
	 * Receivers built in RegisterBrocast; each forwards one broadcast to message_queue with its
	 * own code.
	 */
	MuzzikBroadcastReceiver pauseBrocastReceiver;
	MuzzikBroadcastReceiver playingBrocastReceiver;
	MuzzikBroadcastReceiver loadingingBrocastReceiver;
	MuzzikBroadcastReceiver stopBrocastReceiver;
	MuzzikBroadcastReceiver imageloadSuccessReceiver;
	MuzzikBroadcastReceiver likeBrocastReceiver;
	
	// 是否已经提示用户
	boolean hasNoticeNotWifiStatu = false; 
	
	/**
	 * The last cached hash or local path that AckCheckIsLoading replayed. Example: hash "h" still
	 * loading at its check is replayed and stored here; if a later check finds "h" still loading,
	 * the equality test fails and the track is treated as failed.
	 */
	public static String lastFailHashCode = "";
	public static String lastFailFilePath = "";
	
	
	/**
	 * Builds a new RemoteViews into the view field and wires its buttons; callers then add the
	 * avatar, text and icons. The like button exists only when isPlayByMuzzikId is true, and next
	 * is wired only without a listen-together target. Each PendingIntent has its own request code
	 * (0 to 4). PendingIntents that differ only in extras count as the same one, so with flag 0
	 * every button would otherwise reuse the first operate code.
	 */
	private RemoteViews getView()
	{
		if(PlayQueue.isPlayByMuzzikId())
		{
			view = new RemoteViews(getPackageName(),R.layout.notification_playing_has_like);
			// The like button sends operate code 39, which onStartCommand passes to
			// SwitchLikeStatu.
			view.setOnClickPendingIntent(
					R.id.on_going_like, 
					PendingIntent.getService(
							this, 
							0, 
							new Intent(this,PlayService.class).
							putExtra(cfg_key.KEY_OPERATECODE, 39).
							putExtra(cfg_key.KEY_FILEPATH, ""), 
							0));
			// Sets the like icon on the view just created, so it must follow the assignment above.
			UpdateLikeStatu();
		}
		else
		{
			// A non-empty listen target means listening together, which uses the together layout.
			if(DataHelper.IsEmpty(IMProfile.GetListentargetId()))
				view = new RemoteViews(getPackageName(),R.layout.notification_playing);
			else
				view = new RemoteViews(getPackageName(),R.layout.notification_playing_together);
		}
		
			// 播放暂停
		
		view.setOnClickPendingIntent(
				R.id.on_going_play, 
				PendingIntent.getService(
						this, 
						1, 
						new Intent(this,PlayService.class).
						putExtra(cfg_key.KEY_OPERATECODE, 17).
						putExtra(cfg_key.KEY_FILEPATH, ""), 
						0));
		
		// Next (op 22) is wired only outside listen-together; the together layout gets no next
		// action.
		if(DataHelper.IsEmpty(IMProfile.GetListentargetId()))
		{
			// 下一首
			view.setOnClickPendingIntent(
					R.id.on_going_next, 
					PendingIntent.getService(
							this, 
							2, 
							new Intent(this,PlayService.class).
							putExtra(cfg_key.KEY_OPERATECODE, 22).
							putExtra(cfg_key.KEY_FILEPATH, ""), 
							0));
		}

		// 播放器关闭	
		view.setOnClickPendingIntent(
				R.id.on_going_close, 
				PendingIntent.getService(
						this, 
						3, 
						new Intent(this,PlayService.class).
						putExtra(cfg_key.KEY_OPERATECODE, 30).
						putExtra(cfg_key.KEY_FILEPATH, ""), 
						0));
		
		// 打开播放器页面
		view.setOnClickPendingIntent(
				R.id.cover, 
				PendingIntent.getActivity(
						this, 
						4, 
						new Intent(this,Player.class) , 
						0));
		// The returned view is also in the field; callers keep decorating the field before posting
		// it.
		return view;
	}
	
	/**
	 * 更新Notification上的点赞功能
	 */
	
	private void UpdateLikeStatu()
	{
		// Shows the like icon when LikePool has the current id or its cached detail has
		// KEY_ISMOVED true, and the not-like icon otherwise. It changes only the held view, which
		// shows once that view is posted in a notification. Failures, such as a null or
		// non-Boolean KEY_ISMOVED, are swallowed.
		try
		{
			if(PlayQueue.isPlayByMuzzikId())
			{
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				boolean isLike = LikePool.isTwLiked(msgid);
				if(TwDetailPool.isContain(msgid)&&
				   TwDetailPool.getTwDetailInfo(msgid).containsKey(cfg_key.KEY_ISMOVED))
				{
					isLike|=(Boolean)TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_ISMOVED);
				}
				
				if(isLike)
				{
					// instanceof is false for null, so these checks skip the update when view has
					// been cleared.
					if(view instanceof RemoteViews)
					view.setImageViewBitmap(R.id.icon_on_going_like,MuzzikMemoCache.decodeResource(getResources(),R.drawable.icon_ongoing_like));
				}
				else
				{
					if(view instanceof RemoteViews)
					view.setImageViewBitmap(R.id.icon_on_going_like,MuzzikMemoCache.decodeResource(getResources(),R.drawable.icon_ongoing_not_like));
				}
			}
				
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	
	private void SwitchLikeStatu()
	{
		// Sends an unlike or like request depending on LikePool alone and flips the icon at once,
		// without waiting for the result. Unlike UpdateLikeStatu it ignores KEY_ISMOVED. The icon
		// reaches the screen only when the notification is next posted.
		try
		{
			if(PlayQueue.isPlayByMuzzikId())
			{
				String msgid = PlayQueue.getCurrentPlayMuzzikId();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_MSGID, msgid);
				if(LikePool.isTwLiked(msgid))
				{
					// 曾经喜欢过
					TwHelper.RequestUnLikeTw(lg.fromHere(), bundle);
					if(view instanceof RemoteViews)
					view.setImageViewBitmap(R.id.icon_on_going_like,MuzzikMemoCache.decodeResource(getResources(),R.drawable.icon_ongoing_not_like));
				}
				else
				{
					// 不曾喜欢 
					TwHelper.RequestLikeTw(lg.fromHere(), bundle);
					if(view instanceof RemoteViews)
					view.setImageViewBitmap(R.id.icon_on_going_like,MuzzikMemoCache.decodeResource(getResources(),R.drawable.icon_ongoing_like));
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}

	/**
	 * Puts the current track's user avatar on the view in three steps: a locally cached round
	 * avatar, else the original avatar rounded here, else the small logo. avatar_load_success
	 * records whether a real avatar was set, so the later avatar-loaded broadcast can retry. An
	 * OutOfMemoryError from decoding or rounding is caught, and the notification still goes out
	 * without the avatar.
	 */
	private void setPlayingAvatar()
	{
		String playing_uid = PlayQueue.getCurrentPlayUid();
		if(UserInfoPool.isContainUser(PlayQueue.getCurrentPlayUid()))
		{
			try{
				Bitmap cacheImage = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(UserInfoPool.getUserInfo(playing_uid).getAvatar());
				if(cacheImage != null)
				{
					if(view instanceof RemoteViews)
					{
						view.setImageViewBitmap(R.id.avatar,cacheImage);
						avatar_load_success = true;
					}
				}
				else
				{
					// No round copy on disk; the original is loaded by uid and image key, then
					// rounded below.
					cacheImage = ImageStore.loader.loadOrginAvatar(playing_uid,UserInfoPool.getUserInfo(playing_uid).getAvatar());
					if(cacheImage != null)
					{	
						try
						{
							final Bitmap des = ImgHelper.getRoundBitmapWithOutWhiteRound(UserInfoPool.getUserInfo(playing_uid).getAvatar(),cacheImage, true);
							if(view instanceof RemoteViews)
							{
								view.setImageViewBitmap(R.id.avatar, des);
								avatar_load_success = true;
							}
						}
						catch(OutOfMemoryError e)
						{
							if(lg.isDebug())e.printStackTrace();
						}
					}
					else
					{
						if(view instanceof RemoteViews)
						{
							view.setImageViewBitmap(R.id.avatar, MuzzikMemoCache.decodeResource(getResources(),R.drawable.smallogo));
							avatar_load_success = false;
						}
					}
				}
			}
			catch(OutOfMemoryError e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		else
		{
			if(view instanceof RemoteViews)
			{
				view.setImageViewBitmap(R.id.avatar, MuzzikMemoCache.decodeResource(getResources(),R.drawable.smallogo));
				avatar_load_success = false;
			}
		}
	}
	
	private void setMusicInfo()
	{
		// Debug log only; the text is written below.
		if(lg.isDebug())lg.i(lg.fromHere(),lg._FUNC_() , PlayQueue.getCurrentPlayMusicArtist() + ":" + PlayQueue.getCurrentPlayMusicName());
		if(view instanceof RemoteViews)
		{
			// Name and artist are drawn in white.
			view.setTextColor(R.id.music_name,Color.rgb(255, 255, 255));
			view.setTextViewText(R.id.music_name, PlayQueue.getCurrentPlayMusicName());
			view.setTextColor(R.id.music_artist,Color.rgb(255, 255, 255));
			view.setTextViewText(R.id.music_artist, PlayQueue.getCurrentPlayMusicArtist());
		}
	}
	
	private Notification getNotification()
	{
		// Created once and reused until a caller nulls the field; FLAG_ONGOING_EVENT keeps it from
		// being dismissed.
		if(notification == null)
		{
			/*
			 * 通知的图标
			 */
			
			notification = new Notification();
			notification.icon = R.drawable.smallogo;
			
			// 通知的标志
	
			notification.flags|=Notification.FLAG_ONGOING_EVENT;
			notification.number = 1;
		}
		return notification;
	}
	
	private Notification getNotificationCanBeCancel()
	{
		// Same as getNotification but without the ongoing flag; it is posted only while paused.
		if(notification_can_cancel == null)
		{
			/*
			 * 通知的图标
			 */
			
			notification_can_cancel = new Notification();
			notification_can_cancel.icon = R.drawable.smallogo;
	
			notification_can_cancel.number = 1;
		}
		return notification_can_cancel;
	}
	
	private NotificationManager getNotificationManager()
	{
		// Several paths call this only for its side effect and then use the manager field
		// directly, so the call must stay before manager is used.
		if (manager == null)
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		return manager;
	}
	
	public void RegisterBrocast()
	{
		// Builds receivers that forward to message_queue with the codes handled in onStartCommand:
		// avatar loaded 8237, loading 8220, playing 8221, pause 8227, stop 8222, move state 8234.
		// It reads message_queue, so it must run after the handler exists.
		pauseBrocastReceiver = null;
		playingBrocastReceiver = null;
		stopBrocastReceiver = null;
		imageloadSuccessReceiver = null;
		likeBrocastReceiver = null;
		loadingingBrocastReceiver = null;
		
		imageloadSuccessReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS,8237);
		loadingingBrocastReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_LOADING_MUSIC,8220);
		playingBrocastReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_PLAYING_MUSIC,8221);
		pauseBrocastReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_PLAY_PAUSE,8227);
		stopBrocastReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_PLAY_STOP,8222);
		likeBrocastReceiver = DataHelper.MakeBrocastReceiver(this, PlayService.message_queue, cfg_Brocast.BROCAST_MOVE_STATE_UPDATE,8234);
	}
	
	public void unregisterBrocast()
	{
		// 当音乐服务停止的时候，去除音乐播放状态的监听器
		
		try
		{
			if(imageloadSuccessReceiver != null)
			unregisterReceiver(imageloadSuccessReceiver);
			if(loadingingBrocastReceiver != null)
			unregisterReceiver(loadingingBrocastReceiver);
			if(playingBrocastReceiver != null)
			unregisterReceiver(playingBrocastReceiver);
			if(pauseBrocastReceiver != null)
			unregisterReceiver(pauseBrocastReceiver);
			if(stopBrocastReceiver != null)
			unregisterReceiver(stopBrocastReceiver);
			if(likeBrocastReceiver != null)
			unregisterReceiver(likeBrocastReceiver);
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		// The fields are cleared even when unregistering threw, so a second call does nothing.
		playingBrocastReceiver = null;
		pauseBrocastReceiver = null;
		stopBrocastReceiver = null;
		imageloadSuccessReceiver = null;
		likeBrocastReceiver = null;
		loadingingBrocastReceiver = null;
	}
	
	private static TimeCalculator getPlayTimeCalculator()
	{
		// Recreates the calculator if it was cleared; every start and pause of play-time measuring
		// goes through here.
		if(playTimeCalculator == null)
		{
			playTimeCalculator = new TimeCalculator(PlayService.class.getSimpleName());
		}
		return playTimeCalculator;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; start intents and static methods drive the service.
		return null;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs one command per start intent by operate code. 15 dispatches a track, 13 pauses, 17
		// (notification) and 11 toggle, 22 forces the next task, 30 and 31 close playback and stop
		// the service, and 39 toggles like. The first start then creates message_queue, starts the
		// Timer and registers receivers, so that first command runs before the handler exists. A
		// null intent, as on a sticky restart, does nothing and returns 0
		// (START_STICKY_COMPATIBILITY).
		int OperateCode = 0;
		String filePath = "";
		if(intent != null)
		{
			try 
			{
				// Missing extras give code 0, which the switch ignores, and a null path.
				OperateCode = intent.getIntExtra(cfg_key.KEY_OPERATECODE, 0);
				filePath = intent.getStringExtra(cfg_key.KEY_FILEPATH);
			} 
			catch (Exception e) 
			{e.printStackTrace();}
			
			// OpCodeToString names only some codes; others are logged as unknown.
			if(lg.isDebug())lg.i(lg.fromHere(),cfg_key.KEY_OPERATECODE +":" + OperateCode,""+ OpCodeToString(OperateCode));
			switch(OperateCode)
			{
				case 15:
				{
					Bundle bundle = intent.getExtras();
					Dispatch(bundle);
				}
				break;
				
				case 13:
				{
					Pause();
				}
				break;
				case 17:
					// The notification sends an empty path; SwitchPlayerSate acts on the current
					// player state alone.
					SwitchPlayerSate("");
				break;
				case 11:
					SwitchPlayerSate(filePath);
				break;
				
				case 22:
					PlayQueue.forceNextTask();
				break;
				
				case 30:
				{
					// Play-length statistics are sent only when playback was not already stopped.
					if(PlayService.STATE_STOP != CurrentState && -1 != CurrentState)
					{
						Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_PLAY_LAST_COUNT, PlayerProfile.GetPlayLastRange());
						Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_CLOSE_PLAYER_AT_NOTIFICATION, PlayQueue.getCurrentPlayStateToString());
					}
					// The listen-together session ends first, so listeners and watchers learn that
					// playback stopped.
					IMHelper.SynListenersAndWatchersToStop(getApplicationContext());
					IMHelper.CancelListenRelation(getApplicationContext());
					
					Intent i ;
					// The default player is stopped, released and nulled here. The downloading
					// player is only stopped and its download cancelled; CloseAtActivity releases
					// it through PlayFinishBase.
					switch(CURRENT_PLAYER_ID)
					{
						case PLAYER_ID_DEFAULT:
						{
							if(mediaPlayer != null)
							{
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
						break;
						
						case PLAYER_ID_ANOTHER:
						{
							if(selfDecodeMediaPlayer != null)
							{
								selfDecodeMediaPlayer.stop();
							}
							Downloader.StopDownloadMusic();
						}
						break;
					}
					
					// PlayFinishBase uses mContext for statistics, so it is filled before
					// CloseAtActivity.
					if(null == mContext)
						mContext = getApplicationContext();
					
					// Posts 8260 to BackgroundService, records play time and resets the player id
					// and position.
					CloseAtActivity();
					getNotificationManager();
					// 16990722 is the id every notification here is posted under, so one cancel
					// removes the ongoing or the paused one.
					manager.cancel(16990722);
					
					
					// Dropped so the next start builds new notification objects.
					view = null;
					notification = null;
					notification_can_cancel = null;
					manager = null;
					
					MuzzikMemoCache.ReleasePlayerCache();
					PlayQueue.ReleaseTask();
					i = new Intent();
					i.setClass(this, PlayService.class);
					// Stopping the service leads to onDestroy, which clears message_queue and
					// pending Timer runs.
					stopService(i);
				}
				break;
				case 31:
				{
					// Same as 30, but it neither sends the close-at-notification statistic nor
					// stops the music download.
					if(PlayService.STATE_STOP != CurrentState && -1 != CurrentState)
					{
						Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_PLAY_LAST_COUNT, PlayerProfile.GetPlayLastRange());
					}
					IMHelper.SynListenersAndWatchersToStop(getApplicationContext());
					IMHelper.CancelListenRelation(getApplicationContext());
					
					Intent i ;
					switch(CURRENT_PLAYER_ID)
					{
						case PLAYER_ID_DEFAULT:
						{
							if(mediaPlayer != null)
							{
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
						break;
						
						case PLAYER_ID_ANOTHER:
						{
							if(selfDecodeMediaPlayer != null)
							{
								selfDecodeMediaPlayer.stop();
							}
						}
						break;
					}
					
					if(null == mContext)
						mContext = getApplicationContext();
					
					CloseAtActivity();
					getNotificationManager();
					manager.cancel(16990722);
					
					view = null;
					notification = null;
					notification_can_cancel = null;
					manager = null;
					
					MuzzikMemoCache.ReleasePlayerCache();
					PlayQueue.ReleaseTask();
					i = new Intent();
					i.setClass(this, PlayService.class);
					stopService(i);
				}
				break;
				case 39:
				{
					SwitchLikeStatu();
				}
				break;
				default:
				break;
			}
			
			// Only the first start with an intent builds the handler; later starts reuse it.
			if(message_queue == null)
			{
				// Created on the thread running onStartCommand, the main thread, so every case
				// below and the Timer run there.
				message_queue = new Handler()
				{
					@Override  
					public void handleMessage(Message msg)
					{
						switch(msg.what)
						{
							case 18:
							{
								// Download notice: if the file name ends with the current hash and
								// the service is still loading, the downloading player starts on
								// the path playMusicThread stored in MediaFactory. Notices for
								// tracks that are no longer current are ignored.
								if(mContext == null)
									mContext = getApplicationContext();
								String filePath = ((Bundle)msg.obj).getString(cfg_key.KEY_FILEPATH);
								String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
								if(!DataHelper.IsEmpty(hashCode) && !DataHelper.IsEmpty(PlayQueue.getCurrentPlayMusicHashCode())
										&& hashCode.endsWith(PlayQueue.getCurrentPlayMusicHashCode()) && isLoading())
								{
									TryToPlayAsDownloding(lg.fromHere(), MediaFactory.getPLayingPath(), 0);
								}
							}
							break;
							case 32:
							{
								// Retries a failed download from the recommended host, stopping
								// any downloading player first and scheduling a release 2000 ms
								// later. On success the file is copied to the cache, the queue
								// gets nextTask, and the downloading player receives the full
								// duration from a throwaway MediaPlayer. On failure the state
								// returns to loading and the queue moves on. Having no break, this
								// case then runs the loading check below.
								if(lg.isDebug())lg.e(lg.fromHere(), "PlayService" , "PlayServiceOpCode.PLAY_RETRY_DOWNLOAD");
								/*
								 * 如果当前下载还在进行中，将当前下载中断
								 */
								if(selfDecodeMediaPlayer != null)
								{
									selfDecodeMediaPlayer.stop();
									message_queue.postDelayed(new Runnable()
		    						{
		    							public void run()
		    							{
		    								if(mediaPlayer != null)
		    								{
		    									selfDecodeMediaPlayer.release();
		    								}
		    							}
		    						},2000);
								}
								Bundle bundle = (Bundle)msg.obj;
								final String recommandhost = bundle.getString(cfg_key.KEY_RECOMMANDHOST);
			    				final String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
			    				Downloader.retry_downloadMusic(recommandhost,filePath,new Downloader.DownloaderCallback()
								{
									@Override
									public void onSuccess(String filePath) 
									{
										PostMessage(DataHelper.getNoticeDownloadMusicSuccessMessage(filePath));				
										String hashCode = DataHelper.GetFileNameFromFilePath(filePath + ".mp3");
										DataHelper.copyFile(filePath, UserProfile.getCacheDir()+hashCode);
										/*
										 * 获取下一首音乐
										 */
										PlayQueue.nextTask();
										
										// The CopyFileToEncodeDirThread copy starts only when a
										// user id is set and DownloadPool still needs the hash.
										if(! DataHelper.IsEmpty(UserProfile.getId()) && DownloadPool.isNeedDownload(hashCode))
										{
											CopyFileToEncodeDirThread copyFileToEncodeDirThread = new CopyFileToEncodeDirThread(hashCode);
											copyFileToEncodeDirThread.start();
										}
										/*
										 * 为边下边播的播放器设置完整时长
										 */
										if(selfDecodeMediaPlayer != null)
										{
											MediaPlayer m = null;
											try
											{
												m = new MediaPlayer();
												m.setDataSource(filePath);
												m.prepare();
												int duration = m.getDuration();
												m.release();
												selfDecodeMediaPlayer.SetRecommandDuration(duration);
											}
											catch(Exception e)
											{
												if(lg.isDebug())e.printStackTrace();
												if(m != null)
													m.release();
											}
										}
									}

									@Override
									public void onProgress(String filePath,
											int percent) {
										
									}

									@Override
									public void onFail(String filePath) 
									{
										PlayClickTime.reset();
										PlayerLoading();
										PlayQueue.nextTask();
									}
		    					});
							}
							// 继续检查加载状态
							case 12327:
								// Posted by CheckInCaseLoadingTooLong with the task that was
								// current then; AckCheckIsLoading runs only if the service is
								// still loading.
								if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "CHECHK_PLAYER_STATE_INCASE_OF_DOWNLOAD_FAIL STATE:" + getCurrentState());
								if(PlayService.STATE_LOADING == getCurrentState())
								{
									PlayService.AckCheckIsLoading(msg);
								}
								
								break;
							case 33:
							{
								// Like 18, but first drops the reference to any downloading player
								// before starting a new one on the playing path.
								if(mContext == null)
									mContext = getApplicationContext();
								String filePath = ((Bundle)msg.obj).getString(cfg_key.KEY_FILEPATH);
								String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
								if(!DataHelper.IsEmpty(hashCode) && !DataHelper.IsEmpty(PlayQueue.getCurrentPlayMusicHashCode())
										&& hashCode.endsWith(PlayQueue.getCurrentPlayMusicHashCode()) && isLoading())
								{
									if(selfDecodeMediaPlayer != null)
									{
										selfDecodeMediaPlayer = null;
									}
									TryToPlayAsDownloding(lg.fromHere(), MediaFactory.getPLayingPath(), 0);
								}
							}
							break;
							case 37:
								// 拖动播放进度
								if(CURRENT_PLAYER_ID == PLAYER_ID_DEFAULT)
								{
									try
									{
										mediaPlayer.pause();
										int duration = mediaPlayer.getDuration();
										int pos = msg.arg1 * duration / 100;
										if(lg.isDebug())lg.e(lg.fromHere(), "[UPDATE_PLAY_PROGRESS]", "progress = " + msg.arg1 + " pos = " + pos + " duration = " + duration);
										mediaPlayer.seekTo(pos);
										currentPosition = mediaPlayer.getCurrentPosition();
										mediaPlayer.start();
									}
									catch(Exception e)
									{
										if(lg.isDebug())e.printStackTrace();
									}
									break;
								}
								if(lg.isDebug())lg.e(lg.fromHere(), "[Downloader.progress]", TransferProgress.getProgress(MediaFactory.getPLayingPath()) + "% " + MediaFactory.getPLayingPath());
								// The downloading player is seeked only once the file is fully
								// downloaded. Then the cached copy plays on the default player,
								// and the same seek is re-posted 1000 ms later to apply to
								// whichever player is current by then. Below 100% the request is
								// ignored.
								if(100 == TransferProgress.getProgress(MediaFactory.getPLayingPath()))
								{
									if(selfDecodeMediaPlayer != null)
									{
										selfDecodeMediaPlayer.pause();
									}
									String filePath = MediaFactory.getPLayingPath();
									String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
									// An empty host and a path inside the cache directory take
									// playMusicThread's disk branch.
									Play("", UserProfile.getCacheDir() + hashCode);
									if(message_queue != null)
									{
										Message mm = new Message();
										mm.what = 37;
										mm.arg1 = msg.arg1;
										message_queue.sendMessageDelayed(mm, 1000);
									}
								}
								break;
							case 8237:
								// Avatar loaded: this acts only while the notification shows the
								// logo and something plays. With the avatar in the memory cache,
								// the whole notification is rebuilt with it and a play icon that
								// matches the pause state. Otherwise BackgroundService is asked,
								// with op 8265, uid and image key, to load it, and nothing is
								// posted now.
								if(!avatar_load_success && PlayService.isPlaying())
								{
									try{
										BitmapDrawable bd = null;
										if(UserInfoPool.isContainUser(PlayQueue.getCurrentPlayUid()))
										{
											String imgkey = UserInfoPool.getUserInfo(PlayQueue.getCurrentPlayUid()).getAvatar();
											try{
												Drawable cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(imgkey);
												if(cacheAvatar != null)
												{
													bd = (BitmapDrawable)cacheAvatar;
												}
												else
												{
													if(BackgroundService.message_queue != null)
								    				{
								    					Bundle bundle = new Bundle();
								    					bundle.putInt(cfg_key.KEY_OPERATECODE,8265);
								    					bundle.putString(cfg_key.KEY_UID, PlayQueue.getCurrentPlayUid());
								    					bundle.putString(cfg_key.KEY_IMAGE, imgkey);
								    					BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8265, bundle));
								    				}
												}
											}catch(Exception e)
											{e.printStackTrace();}
										}
										if(bd != null)
										{
											view = null;
											notification = null;
											
											getView();
						    				if(view instanceof RemoteViews)
											view.setImageViewBitmap(R.id.avatar, bd.getBitmap());
						    				
						    				getNotification();
						    				getNotificationManager();
						    				
						    				setMusicInfo();
						    				
											if(PlayService.STATE_PAUSE == CurrentState)
											{
												if(view instanceof RemoteViews)
												view.setImageViewBitmap(R.id.icon_on_going_play, MuzzikMemoCache.decodeResource(getResources(), R.drawable.icon_ongoing_play));
											}
											else
											{
												if(view instanceof RemoteViews)
												view.setImageViewBitmap(R.id.icon_on_going_play, MuzzikMemoCache.decodeResource(getResources(), R.drawable.icon_ongoing_stop));
											}
											
						    				notification.contentView = view;
											notification.contentIntent = PendingIntent.getActivity(PlayService.this, 4, new Intent(PlayService.this,Player.class) , 0);
											
											try
											{
												manager.notify(16990722, notification);
												// Set only after notify succeeds, so a failed post
												// lets the next broadcast try again.
												avatar_load_success = true;
											}
											catch(Exception e)
											{
												if(lg.isDebug())e.printStackTrace();
											}
										}
									}catch(Exception e)
									{
										e.printStackTrace();
									}
								}	
								break;
								case 8220:
								case 8234:
								{
									// Loading and like-state changes rebuild the ongoing
									// notification with avatar, text and like icon; the play
									// button icon is not set here.
									try
									{
										view = null;
										notification = null;
										
										getView();
										
										getNotification();
										getNotificationManager();
										
										setPlayingAvatar();
										setMusicInfo();
										
										UpdateLikeStatu();
										
										notification.contentView = view;
										notification.contentIntent = PendingIntent.getActivity(PlayService.this, 4, new Intent(PlayService.this,Player.class) , 0);
										manager.notify(16990722, notification);
									}catch(Exception e)
									{
										if(lg.isDebug())e.printStackTrace();
									}
								}
								break;
								case 8221:
								{
									// Playing: the ongoing notification gets the stop icon on the
									// play button, whose op 17 then pauses.
									try{
										view = null;
										notification = null;
										
										getView();
										getNotification();
										getNotificationManager();
										setPlayingAvatar();
										setMusicInfo();
										
										if(view instanceof RemoteViews)
										view.setImageViewBitmap(R.id.icon_on_going_play, MuzzikMemoCache.decodeResource(getResources(), R.drawable.icon_ongoing_stop));
										
					    				notification.contentView = view;
										notification.contentIntent = PendingIntent.getActivity(PlayService.this, 4, new Intent(PlayService.this,Player.class) , 0);
										manager.notify(16990722, notification);
									}catch(Exception e)
									{
										if(lg.isDebug())e.printStackTrace();
									}
								}
								break;
								case 8227:
								{
									
									// Paused: the cancelable notification replaces the ongoing one
									// under the same id and shows the play icon. The ongoing
									// notification field is left for the next playing message to
									// reset.
									try{
										view = null;
										notification_can_cancel = null;
										
										getView();
										getNotificationCanBeCancel();
										
										getNotificationManager();
										setPlayingAvatar();
										setMusicInfo();
										if(view instanceof RemoteViews)
										view.setImageViewBitmap(R.id.icon_on_going_play, MuzzikMemoCache.decodeResource(getResources(), R.drawable.icon_ongoing_play));
										
										notification_can_cancel.contentView = view;
										notification_can_cancel.contentIntent = PendingIntent.getActivity(PlayService.this, 4, new Intent(PlayService.this,Player.class) , 0);
										manager.notify(16990722, notification_can_cancel);
									}catch(Exception e)
									{
										if(lg.isDebug())e.printStackTrace();
									}
								}
								break;
								case 8222:
								{
									// Stop: removes the notification, ends listen-together, frees
									// the player cache and queue task, and stops the service.
									// avatar_load_success is reset so the next track's avatar is
									// fetched again.
									getNotificationManager();
									manager.cancel(16990722);
									
									view = null;
									notification = null;
									notification_can_cancel = null;
									manager = null;
									avatar_load_success = false;
									
									
									IMHelper.SynListenersAndWatchersToStop(getApplicationContext());
									IMHelper.CancelListenRelation(getApplicationContext());
									
									MuzzikMemoCache.ReleasePlayerCache();
									PlayQueue.ReleaseTask();
									Intent i = new Intent();
									i.setClass(PlayService.this, PlayService.class);
									stopService(i);
								}
								break;
								default:
								break;
						}
					}
				};
				// The Timer and receivers start only after message_queue exists, because both post
				// to it.
				Timer();
				RegisterBrocast();
			}
			// Commands with an intent get the platform's default restart mode from super.
			return super.onStartCommand(intent, flags, startId);
		}
		else
		{
			return 0;
		}
	}
	
	
	public static void AckCheckIsLoading(Message msg)
	{
		// Acts only if the message's task is still the current one, so checks for replaced tracks
		// do nothing. For queue states other than 8 it looks for the hash in the cache directory;
		// for state 8 it looks at the task's file path. If the file exists and was not the last
		// item replayed, BackgroundService gets 8200 to play it by key or as local. Otherwise the
		// queue moves on, except in queue state 10, where the playing path is posted to play by
		// key again.
		try{
			Object data = msg.obj;
			if(data != null)
			{
				if(data instanceof PlayTask)
				{
					PlayTask loadingTask = (PlayTask)data;
					if(loadingTask.isSameTask(PlayQueue.getCurrentPlayTask()))
					{
						boolean isDownloadSuccess = false;
						if(8 != loadingTask.getPlayQueueState())
						{
							String hashCode = loadingTask.getPlayMusicHashCode();
							if(FileHelper.isFileExist(UserProfile.getCacheDir()+hashCode)
									&& (DataHelper.IsEmpty(lastFailHashCode) || !lastFailHashCode.equals(hashCode)))
							{
								// Stored before posting, so a second stall on the same hash is
								// treated as failed.
								lastFailHashCode = hashCode;
								isDownloadSuccess = true;
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
								bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
								bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8200,bundle));	
								if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "[CHACHE EXISTS] --> [PLAY_BY_KEY] hashCode:" + hashCode);
								
							}
						}
						else
						{
							if(FileHelper.isFileExist(loadingTask.getPlayMusicFilePath())
									&& (DataHelper.IsEmpty(lastFailFilePath) || !lastFailFilePath.equals(loadingTask.getPlayMusicFilePath())))
							{
								lastFailFilePath = loadingTask.getPlayMusicFilePath();
								isDownloadSuccess = true;
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYLOCAL);
								bundle.putString(cfg_key.KEY_FILEPATH, loadingTask.getPlayMusicFilePath());
								bundle.putString(cfg_key.KEY_MUSICHASH, loadingTask.getPlayMusicFilePath());
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8200,bundle));	
							}
						}
						if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "isDownloadSuccess:" + isDownloadSuccess);
						if(!isDownloadSuccess)
						{
							if(10 != PlayQueue.getCurrentPlayState())
							{
								PlayQueue.nextTask();
							}
							else
							{
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
								bundle.putString(cfg_key.KEY_FILEPATH, MediaFactory.getPLayingPath());
								bundle.putString(cfg_key.KEY_FROM, lg._FUNC_());
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8200,bundle));
							}
						}
					}
				}
				else
				{
					if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "" + data.toString());
				}
			}
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	/**
	 * 更改播放类的状态
	 */
	
	/*
	 * 非线程不安全
	 */
	public static void PlayerPlay()
	{
		CurrentState =  STATE_PLAY;
	}
	
	/*
	 * 非线程不安全
	 */
	public static void PlayerStop()
	{
		CurrentState =  STATE_STOP;
	}
	
	public static void PlayerLoading()
	{
		// Set by Dispatch before a new track and by a failed retry; isLoading and the loading
		// checks read it.
		CurrentState =  STATE_LOADING;
	}
	
	public static int getCurrentState()
	{
		return CurrentState;
	}
	
	public static void setClickButton(String ClickButton_)
	{
		ClickButton = ClickButton_	;
	}
	
	public static String getClickButton()
	{
		return  ClickButton;
	}
	
	
	/*
	 * 播放
	 */
	
	private void Dispatch(Bundle bundle)
	{
		// Starts a track from a dispatch bundle. KEY_FILEPATH is a local path, cache path or hash,
		// and the optional recommended host is used for downloading. An empty path does nothing.
		String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
		String url = "";
		
		if(bundle.containsKey(cfg_key.KEY_RECOMMANDHOST))
		{
			url = bundle.getString(cfg_key.KEY_RECOMMANDHOST);
		}
		if(!DataHelper.IsEmpty(filePath))
		{
			if(lg.isDebug())lg.i(lg.fromHere(), "url", "url:" + url);
			if(lg.isDebug())lg.i(lg.fromHere(), "uri", "uri:" + filePath);
			if(lg.isDebug())lg.e(lg.fromHere(), "[Dispatch]", "getCurrentState() = " + getCurrentState());
			// The same task, with no host, while paused or playing only toggles pause, so
			// re-selecting the current song does not restart it.
			if(DataHelper.IsEmpty(url) && PlayQueue.isSameTaskToLast() && (PlayService.STATE_PAUSE == getCurrentState() ||PlayService.STATE_PLAY == getCurrentState()))
			{
				//同一首歌曲
				SwitchPlayerSate(filePath);
				if(lg.isDebug())lg.e(lg.fromHere(), "[Same filePath]", "");
			}
			else
			{
				PlayerLoading();
				// The loading broadcast comes back as 8220 and rebuilds the notification.
				BrocastHelper.SendLoadingMusicBrocast(getApplicationContext(),lg.fromHere()); 
				// Foreground dispatches reset the background total, so the sleep time counts only
				// tracks played in a row in the background.
				if(runInBackground == false)
				{
					calcelPlayLastTotal();
				}
				Play(url, filePath);
			}
		}
	}
	
	private boolean SwitchPlayerSate(String filePath)
	{
		// Returns whether it toggled. While playing it pauses, stops the play-time calculator and
		// records time against the track hash, which is computed from the file for local tracks.
		// While paused it resumes and restarts the calculator. Loading or stopped does nothing and
		// returns false.
		boolean is_switch_play_state = false;
		try
		{
			if(lg.isDebug())lg.i(lg.fromHere(),"isPlaying() = "+isPlaying(), "");
			if(isPlaying())
			{
				Pause();  
				is_switch_play_state = true;
				getPlayTimeCalculator().pause();
				String hash = "";
				try
				{
					if(PlayQueue.isPlayLocal())
						hash = FileHelper.getFileQiniuHashCode(getApplicationContext(),PlayQueue.getCurrentPlayMusicFilePath());
					else
						hash = PlayQueue.getCurrentPlayMusicHashCode();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Records the span measured since the last start against the hash; an empty hash
				// is still passed here.
				Analyser.AddPlayUseTime(lg.fromHere(), hash, getPlayTimeCalculator().getStart(), getPlayTimeCalculator().getEnd());
			}
			else if(PlayService.STATE_PAUSE == CurrentState)
			{
				{
					RecoverPlay();
					is_switch_play_state = true;
					getPlayTimeCalculator().start();
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		if(lg.isDebug())lg.i(lg.fromHere(), "is_switch_play_state", "is_switch_play_state = " + is_switch_play_state);
		return is_switch_play_state;
	}
	
	
	
	/*
	 * 前台/后台
	 */
	
	public static  void setRunInBackground()
	{
		runInBackground = true;
	}
	
	public static void clearRunInBackground()
	{
		runInBackground = false;
	}
	
	public static boolean isRunInBackground()
	{
		return runInBackground;
	}
	
	/**
	 * The forms the activities call from onResume (f, resume: the app is in front) and onPause
	 * (b, pause: it may go to the background).
	 */
	public static void f()
	{
		clearRunInBackground();
	}
	
	public static void b()
	{
		setRunInBackground();
	}
	
	public static void resume()
	{
		clearRunInBackground();
	}
	
	public static void pause()
	{
		setRunInBackground();
	}
	
	/*
	 * 当前播放的歌曲
	 */
	
	/**
	 * The id that play buttons compare with: the muzzik id of a track played by id, the music id
	 * of a search result, otherwise the path or hash that is played (getPlayingPath).
	 */
	public static String getPlayId()
	{
		if(PlayQueue.isPlayByMuzzikId())
			return PlayQueue.getCurrentPlayMuzzikId();
		if(PlayQueue.isPlaySearchMusic())
			return PlayQueue.getCurrentPlayMusicId();
		return getPlayingPath();
	}
	
	/**
	 * The file of a local track, otherwise the music hash.
	 */
	public static String getPlayingPath()
	{
		return PlayQueue.isPlayLocal() ? PlayQueue.getCurrentPlayMusicFilePath() : PlayQueue.getCurrentPlayMusicHashCode();
	}
	
	public static String getPlayingMusicName()
	{
		return PlayQueue.getCurrentPlayMusicName();
	}
	
	public static String getPlayingArtist()
	{
		return PlayQueue.getCurrentPlayMusicArtist();
	}
	
	/**
	 * A random pick (NextMusicProvider) becomes the current task: the file at filePath, played as
	 * a local file, so its play id is that path. It keeps the artist and name that setPlayDetail
	 * gave the current task just before.
	 */
	public static void setSourcePath(String playId, String filePath)
	{
		if(lg.isDebug())lg.i(lg.fromHere(), "[setSourcePath]", playId + " " + filePath);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(cfg_key.KEY_FILEPATH, filePath);
		PlayTask current = PlayQueue.getCurrentPlayTask();
		if(current != null)
		{
			data.put(cfg_key.KEY_MUSICARTIST, current.getPlayMusicArtist());
			data.put(cfg_key.KEY_MUSICNAME, current.getPlayMusicName());
		}
		PlayTask task = new PlayTask();
		task.setLocalInfo(data);
		PlayQueue.setCurrentTask(task);
	}
	
	/**
	 * Names the current task's artist and music name.
	 */
	public static void setPlayDetail(String artist, String musicName)
	{
		PlayTask task = PlayQueue.getCurrentPlayTask();
		if(task != null)
			task.setBaseInfo(task.getPlayUid(), artist, musicName, task.getPlayColr());
	}
	
	/**
	 * Whether the play queue is a user's song list; set as a song list is fetched for playing.
	 */
	static boolean songList = false;
	
	public static void SongList()
	{
		songList = true;
	}
	
	public static void NotSongList()
	{
		songList = false;
	}
	
	/**
	 * The track on the default (local file) player is played again from its start.
	 */
	public static void localPlayerReset()
	{
		if(PLAYER_ID_DEFAULT == CURRENT_PLAYER_ID && mediaPlayer != null)
		{
			// Only the default player can restart this way; the playing broadcast refreshes the
			// notification.
			try
			{
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				PlayerPlay();
				BrocastHelper.SendPlayingingMusicBrocast(mContext);
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
	}
	
	/**
	 * The loop the notification shows: one track repeated.
	 */
	public static boolean isLoop()
	{
		return PlayerProfile.isSingleRecycle();
	}
	
	/*
	 * 播放
	 */
	private void Play(final String recommandhost,final String filePath )
	{	
		
		/*
		 * 进入后台播放
		 */
		if(runInBackground)
		{
			// In the background, memory caches and fonts are freed before each new track.
			MuzzikMemoCache.CleanCache();
			FontHelper.release();
		}
		
		/*
		 * 停止当前播放并统计播放时长
		 */
		
		if(mediaPlayer != null)
		{
			// A playing default player is stopped and its time recorded with PlayQueue's last-task
			// values, which describe the track being replaced. It is then reset and released, but
			// the field is set to null only in playMusicThread.
			try
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					
					String hash = "";
					JSONObject jsonObjectPlayData = new JSONObject();
					int currentPosition = PlayService.currentPosition;
					try {
						if(PlayQueue.isLastTaskPlayLocal())
						{
							hash = FileHelper.getFileQiniuHashCode(getApplicationContext(),PlayQueue.getLastTaskPlayMusicFilePath()); 
							jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYLOCAL);
						}
						else
						{
							hash = PlayQueue.getLastTaskPlayMusicHashCode();
							if(PlayQueue.isLastTaskPlayByMuzzikId())
							{
								jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYID);
							}
							else
							{
								jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYKEY);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					getPlayTimeCalculator().pause();
					Analyser.AddPlayUseTime(lg.fromHere(), hash, getPlayTimeCalculator().getStart(), getPlayTimeCalculator().getEnd());
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
			try
			{
				mediaPlayer.reset();
				mediaPlayer.release();;
				
				if(lg.isDebug())lg.i(lg.fromHere(), "mediaPlayer", "mediaPlayer release success");
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		// The downloading player is released whether or not it was playing; when playing, its time
		// is recorded first.
		if(selfDecodeMediaPlayer != null)
		{
			try
			{
				/*
				 * 统计代码
				 */
				if(selfDecodeMediaPlayer.isPlaying())
				{
					selfDecodeMediaPlayer.stop();
					JSONObject jsonObjectPlayData = new JSONObject();
					selfDecodeMediaPlayer.release();
					if(PlayQueue.isLastTaskPlayByMuzzikId())
					{
						jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYID);
					}
					else
					{
						jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYKEY);
					}
					String hash = PlayQueue.getLastTaskPlayMusicHashCode();
					getPlayTimeCalculator().pause();
					Analyser.AddPlayUseTime(lg.fromHere(), hash, getPlayTimeCalculator().getStart(), getPlayTimeCalculator().getEnd());
				}
				
				/*
				 * 播放代码
				 */
				selfDecodeMediaPlayer.release();
				
				if(lg.isDebug())lg.i(lg.fromHere(), "selfDecodeMediaPlayer", "selfDecodeMediaPlayer release success");
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
			
		// No player is active until the worker thread picks one, so the Timer, isPlaying and the
		// duration getters treat the gap as idle.
		CURRENT_PLAYER_ID = PLAYER_ID_UNKNOWN;
		
		
		mContext = getApplicationContext();
			
		// Starts a new thread, so Play returns before the track is ready.
		playMusicThread(recommandhost,filePath);
		
	}
	
	
	private void RecoverPlay() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		// Resumes the active player. Only when it exists do the state become play and the playing
		// broadcast go out, which sets the stop icon.
		switch(CURRENT_PLAYER_ID)
		{
			case PLAYER_ID_DEFAULT:
			{
			
				if(mediaPlayer != null)
				{
					mediaPlayer.start();
				}
				else
				{
					return;
				}
			}
			break;
			case PLAYER_ID_ANOTHER:
			{
				if(selfDecodeMediaPlayer != null)
				{
					selfDecodeMediaPlayer.start();
				}
				else
				{
					return;
				}
			}
			break;
		}
		PlayerPlay();
		BrocastHelper.SendPlayingingMusicBrocast(getApplicationContext());
	}
	
	/*
	 * 暂停
	 */
	private void Pause()
	{
		
		try
		{
			// Runs on a new thread, so CurrentState becomes PAUSE and the pause broadcast goes out
			// after Pause returns. A player that is not playing is left alone with the state
			// unchanged, and an unknown id is handled as the default player.
			Thread pause_thread = new Thread()
			{
				public void run()
				{
					switch(CURRENT_PLAYER_ID)
					{
						case PLAYER_ID_ANOTHER:
							if(selfDecodeMediaPlayer != null )
							{
								if(selfDecodeMediaPlayer.isPlaying())
								{
									selfDecodeMediaPlayer.pause();
									PlayService.CurrentState = STATE_PAUSE;
									BrocastHelper.SendPlayPauseBrocast(getApplicationContext());
								}
							}
							break;
						case PLAYER_ID_DEFAULT:
						default:
							if(mediaPlayer != null && mediaPlayer.isPlaying())
							{
								mediaPlayer.pause();
								PlayService.CurrentState = STATE_PAUSE;
								BrocastHelper.SendPlayPauseBrocast(getApplicationContext());
							}
							break;
					}
				}
			};
			pause_thread.start();
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	
	public static boolean isPlaying()
	{
		// Asks the active player. It is false with no player or an unknown id, and a player
		// exception counts as not playing.
		boolean state = false;
		switch(CURRENT_PLAYER_ID)
		{
			case PLAYER_ID_DEFAULT:
				if(mediaPlayer != null)
				{
					try
					{
						state = mediaPlayer.isPlaying();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case PLAYER_ID_ANOTHER:
				if(selfDecodeMediaPlayer != null)
				{
					try
					{
						state = selfDecodeMediaPlayer.isPlaying();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				case PLAYER_ID_UNKNOWN:
					break;
		}
		return state;
	}
	/**
	 * 非线程不安全
	 */
	public static boolean isLoading()
	{
		return   PlayService.STATE_LOADING == CurrentState;
	}
	
	public static void forceStop()
	{
		try{
			// Setting the id to unknown before PlayFinish skips PlayFinishBase's player-specific
			// release, so both players are stopped and released here and both fields end null.
			CURRENT_PLAYER_ID = PLAYER_ID_UNKNOWN;
			PlayFinish();
			if(mediaPlayer != null)
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
				try
				{
					mediaPlayer.reset();
					mediaPlayer.release();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				mediaPlayer = null;
			}
			if(selfDecodeMediaPlayer != null)
			{
				if(selfDecodeMediaPlayer.isPlaying())
				{
					selfDecodeMediaPlayer.stop();
				}
				try
				{
					selfDecodeMediaPlayer.release();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				selfDecodeMediaPlayer = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static String OpCodeToString(int OpCode)
	{
		// Names operate codes for logging only. Codes that are not listed, such as 22, 31 and 39,
		// come back as "UnKnown OpCode" followed by the number.
		String Result = "UnKnown OpCode "+ OpCode;
		switch(OpCode)
		{
			case 9:Result = "PLAY_NET_MUSIC";
			break;
			case 10:Result = "PLAY_LOCAL_MUSIC";
			break;
			case 15:Result = "PLAY_DISPATCH";
			break;
			case 12:Result = "PLAY_START";
			break;
			case 13:Result = "PLAY_STOP";
			break;
			case 14:Result = "PLAY_ERROR";
			break;
			case 11:Result = "SWITCH_PLAY_STATU";
			break;
			case 17:Result = "PLAY_NOTICE_CLICK";
			break;
			case 30:Result = "PLAY_CLOSE_AT_NOTIFICATION";
			break;
		}
		return Result;
	}
	
	/**
	 * 在线程中播放，分为三种情况：
	 * 网络
	 * 存在硬盘的cache
	 * 本地文件
	 */
	
	private void playMusicThread(final String recommandhost,final String pathOrhashCode)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				// needSynMusic starts true and is cleared for .mp3 names, a failed disk start or
				// any exception; if it is still true, listen-together partners get the play info.
				boolean needSynMusic = true;
				try
				{
					currentPosition = 0;
					mediaPlayer = null;
					if(lg.isDebug())lg.i(lg.fromHere(), "playMusicThread", "pathOrhashCode " + pathOrhashCode);
					if(lg.isDebug())lg.i(lg.fromHere(), "playMusicThread", "FileHelper.isMp3FileName() " + FileHelper.isMp3FileName(pathOrhashCode));
					if(lg.isDebug())lg.i(lg.fromHere(), "playMusicThread", "pathOrhashCode.contains(UserProfile.getCacheDir()) " + pathOrhashCode.contains(UserProfile.getCacheDir()));
					if(lg.isDebug())lg.i(lg.fromHere(), "playMusicThread", "FileHelper.isLocalFile() " + FileHelper.isLocalFile(pathOrhashCode));
					// A .mp3 name, a path inside the cache directory, or a local file plays from
					// disk on the default player. Anything else is a hash: its cache copy plays if
					// present; otherwise the download starts, and the handler starts the
					// downloading player when the notice arrives.
					if(FileHelper.isMp3FileName(pathOrhashCode) || pathOrhashCode.contains(UserProfile.getCacheDir()) || FileHelper.isLocalFile(pathOrhashCode))
					{
						needSynMusic = playFileInLocal(pathOrhashCode);
						CURRENT_PLAYER_ID = PLAYER_ID_DEFAULT;
						if(FileHelper.isMp3FileName(pathOrhashCode))
						{
							needSynMusic = false;
						}
					}
					else
					{
						boolean downloadSuccess = false;
						String filePath = UserProfile.getCacheDir()+pathOrhashCode;
						/**
						* 缓存中已存在则直接播放
						**/
						if(FileHelper.isFileExist(filePath))
						{
							{
								downloadSuccess = true;
								needSynMusic = playFileInCache(filePath);
								CURRENT_PLAYER_ID = PLAYER_ID_DEFAULT;
							}
						}
						else
						{
							if(lg.isDebug())lg.e(lg.fromHere(), "[CACHE NOT EXISTS]","[CACHE NOT EXISTS] " + pathOrhashCode);
							filePath = UserProfile.getTempDir() + pathOrhashCode;
							
							File downloaded = new File(filePath);
							if(downloaded.exists())
							{
								// A leftover temp file for this hash is removed before the
								// download starts.
								downloaded.delete();
							}
						}
						
						
						// Stored for the handler, which starts the downloading player from this
						// path, and for seeking and end-of-track handling.
						MediaFactory.setPlayingPath(filePath);
						
						if(downloadSuccess == false)
						{
							DownloadMusicAndNotifyPlayer(recommandhost,filePath);
							
							// The mobile data warning is shown once per service instance, and only
							// on a mobile network.
							if(hasNoticeNotWifiStatu || !NetworkHelper.isMobileNetwork(getApplicationContext()))
							{
								
							}
							else
							{
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "非Wifi状态,请注意流量消耗");
								hasNoticeNotWifiStatu = true;
							}
						}
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())e.printStackTrace();
					needSynMusic = false;
				}
				if(needSynMusic)
				{
					IMHelper.SynPlayInfoToListnersAndWatchers(getApplicationContext());
				}
			}
		}).start();
		
		/***
		 * 可能下载失败，设置一个定时器检查加载状态
		 */
		
		int delayCheckTime = cfg_Time.TIMER_IN_CASE_OF_DOWNLOAD_FAIL;
		// Chosen on the calling thread while the worker runs. An .mp3 name, a cache path or a
		// cached hash gets the shorter local check time; anything else gets the download-fail
		// timer. Example: hash "abc" with cacheDir+"abc" present gets the local time, and without
		// it the download time.
		if(FileHelper.isMp3FileName(pathOrhashCode) || pathOrhashCode.contains(UserProfile.getCacheDir()))
		{
			delayCheckTime = cfg_Time.TIMER_LOCAL_CHECK_IN_CASE_OF_DOWNLOAD_FAIL;
		}
		else
		{
			String filePath = UserProfile.getCacheDir()+pathOrhashCode;
			
			if( FileHelper.isFileExist(filePath))
			{
				delayCheckTime  = cfg_Time.TIMER_LOCAL_CHECK_IN_CASE_OF_DOWNLOAD_FAIL;
			}
		}
		CheckInCaseLoadingTooLong(delayCheckTime);
	}
	
	private static void CheckInCaseLoadingTooLong(int waitTime)
	{
		// Posts 12327 after waitTime ms with the task current now; the handler compares it with
		// the task current then. Nothing is posted while message_queue is null.
		if(message_queue != null)
		{
			Message inCaseOfDownloadFailTask = new Message();
			inCaseOfDownloadFailTask.what = 12327;
			inCaseOfDownloadFailTask.obj = PlayQueue.getCurrentPlayTask();
			message_queue.sendMessageDelayed(inCaseOfDownloadFailTask,waitTime);
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "CheckInCaseLoadingTooLong:" + waitTime);
		}
	}
	
	// 返回值true  : 需要同步完歌曲，然后才能同步歌曲，再接着播放歌曲
	// 返回值false : 不需要同步完歌曲，可以直接播放歌曲
	
	private static boolean playFileInLocal(final String filePath)
	{
		// Creates the default player for a file on disk and prepares it synchronously on the
		// worker thread. The data source is set from a file descriptor, then from the path if that
		// fails. If both fail, the player is released, the queue moves on and false is returned.
		// Playback starts in the prepared listener, which sets the play state, posts 8221 to
		// BackgroundService, clears hasRequestNext, starts the calculator and stores the duration.
		boolean initSuccess = true;
		try
		{
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),""+filePath);
			if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "isMp3File " + Mp3Helper.isMp3File(filePath));
			if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "isM4aFile " + M4aHelper.isM4aFile(filePath));
			mediaPlayer = MediaFactory.newMediaPlayer();
			try
			{
				FileInputStream  fis = new FileInputStream(new File(filePath));
				mediaPlayer.setDataSource(fis.getFD()); 
			}catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
				/**
			 	* 尝试传统的直接使用路径的方式
			 	**/
				try
				{
					mediaPlayer.setDataSource(filePath);
				}
				catch(Exception ee)
				{
					if(lg.isDebug())ee.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
					PlayQueue.nextTask();
					initSuccess = false;
					return initSuccess;
				}
			}
			// Set only after a data source was accepted, so a file that failed never becomes the
			// playing path.
			MediaFactory.setPlayingPath(filePath);

			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					/*
					 * 更改状态
					 */
					PlayerPlay();
					BackgroundService.PostEmptyMessage(8221);
					hasRequestNext = false;
					getPlayTimeCalculator().start();
					try
					{
						mp.start();
						duration = mp.getDuration();
					}catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
					}
				}
			});
			
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),"mediaPlayer init finish");
			
			// A fast loading check is scheduled in case playback never starts.
			CheckInCaseLoadingTooLong(cfg_Time.TIMER_FAST_CHECK_IN_CASE_OF_DOWNLOAD_FAIL);
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
			initSuccess = false;
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),"mediaPlayer init fail");
		}
		return  initSuccess;
	}
	
	private static boolean playFileInCache(final String filePath)
	{
		// Same as playFileInLocal for a cache copy, with two differences. When no data source can
		// be set, the cached file is deleted, so the next play of that hash downloads it again.
		// The prepared listener also calls PlayQueue.isNextTaskReady.
		boolean initSuccess = true;
		try
		{
			
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),""+filePath);
			if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "isMp3File " + Mp3Helper.isMp3File(filePath));
			if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "isM4aFile " + M4aHelper.isM4aFile(filePath));
			new MediaFactory();
			mediaPlayer = MediaFactory.newMediaPlayer();
			try
			{
				FileInputStream  fis = new FileInputStream(new File(filePath));
				mediaPlayer.setDataSource(fis.getFD()); 
			}catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
				/**
			 	* 尝试传统的直接使用路径的方式
			 	**/
				try
				{
					mediaPlayer.setDataSource(filePath);
				}
				catch(Exception ee)
				{
					if(lg.isDebug())ee.printStackTrace();
					mediaPlayer.release();

					FileHelper.deleteIfExist(filePath);
					PlayQueue.nextTask();
					initSuccess = false;
					return initSuccess;
				}
			}
			MediaFactory.setPlayingPath(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					/*
					 * 更改状态
					 */
					PlayerPlay();
					BackgroundService.PostEmptyMessage(8221);
					hasRequestNext = false;
					getPlayTimeCalculator().start();
					PlayQueue.isNextTaskReady();
					try
					{
						mp.start();
						duration = mp.getDuration();
					}catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
					}
				}
			});
			
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),"mediaPlayer init finish");
			
			CheckInCaseLoadingTooLong(cfg_Time.TIMER_FAST_CHECK_IN_CASE_OF_DOWNLOAD_FAIL);
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
			initSuccess = false;
			if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(),"mediaPlayer init fail");
		}
		return  initSuccess;
	}
	
	private static void DownloadMusicAndNotifyPlayer(String url,String filePath)
	{
		// Downloads the track to the temp path. On success it notifies this service's handler and
		// copies the file into the cache directory. It starts a CopyFileToEncodeDirThread when a
		// user is set and DownloadPool needs the hash. It gives the downloading player the full
		// duration, measured by preparing a throwaway MediaPlayer on the finished file; exceptions
		// there are caught and the temp player released. On failure only the click time is reset,
		// and the scheduled loading check handles the track.
		Downloader.downloadMusic(url, filePath,new Downloader.DownloaderCallback()
		{
			@Override
			public void onSuccess(String filePath) 
			{
				PostMessage(DataHelper.getNoticeDownloadMusicSuccessMessage(filePath));
				String hashCode = DataHelper.GetFileNameFromFilePath(filePath + ".mp3");
				DataHelper.copyFile(filePath, UserProfile.getCacheDir()+hashCode);
				if(! DataHelper.IsEmpty(UserProfile.getId()) && DownloadPool.isNeedDownload(hashCode))
				{
					CopyFileToEncodeDirThread copyFileToEncodeDirThread = new CopyFileToEncodeDirThread(hashCode);
					copyFileToEncodeDirThread.start();
				}
				/*
				 * 为边下边播的播放器设置完整时长
				 */
					MediaPlayer m = null;
					try
					{
						m = new MediaPlayer();
						m.setDataSource(filePath);
						m.prepare();
						int duration = m.getDuration();
						m.release();
						selfDecodeMediaPlayer.SetRecommandDuration(duration);
					}
					catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
						if(m != null)
							m.release();
					}
				}
			@Override
			public void onProgress(String filePath, int percent) 
			{
				
			}
			@Override
			public void onFail(String filePath) 
			{
				PlayClickTime.reset();
			}
		});
	}
	
	private static void TryToPlayAsDownloding(String from,final String sourcePath,final int currentPosition_)
	{
		try{
			// The play state is set first, and the calculator and preload flag are reset as for a
			// disk start; the downloading player becomes the active one only after Run returns.
			PlayerPlay();
			if(lg.isDebug())lg.i(lg.fromHere(), from, "currentPosition_ = "+currentPosition_);
			selfDecodeMediaPlayer = new AnotherPlayer(from,mContext);
			selfDecodeMediaPlayer.setfilePath(sourcePath);
			selfDecodeMediaPlayer.Run();
			CURRENT_PLAYER_ID = PLAYER_ID_ANOTHER;
			getPlayTimeCalculator().start();
			hasRequestNext = false;
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
	}
	
	public static void setDuration(String from,int _duration)
	{
		// Lets other classes set the duration; for the downloading player getDuration overwrites
		// it from the player.
		duration = _duration;
		if(lg.isDebug())lg.i(lg.fromHere(),from, "duration = " + duration);
	}
	public static int getIntDuration()
	{
		return duration;
	}
	
	public static String getDuration()
	{
		// Formats the duration for display. The default player uses the stored value and asks the
		// player only when it is zero or less; the downloading player is asked on every call and
		// its answer stored. An unknown id, a null downloading player or an exception gives
		// "00:00".
		String ret = "00:00";
		try
		{
			switch(CURRENT_PLAYER_ID)
			{
				case PLAYER_ID_DEFAULT:
					if(duration <= 0 && mediaPlayer != null)
						duration = mediaPlayer.getDuration();
					ret = DataHelper.durationToTimeForPosition(duration);
					break;
				case PLAYER_ID_ANOTHER:
					if(selfDecodeMediaPlayer != null)
					{
						duration = selfDecodeMediaPlayer.getDuration();
						ret = DataHelper.durationToTimeForPosition(duration);
					}
					else
					{
						if(lg.isDebug())lg.i(lg.fromHere(), "[getDuration]", "selfDecodeMediaPlayer is NULL CURRENT_PLAYER_ID = " + CURRENT_PLAYER_ID);
					}
					break;
				case PLAYER_ID_UNKNOWN:
					break;
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		
		if(ret.equals("00:00"))
		{
			if(lg.isDebug())lg.i(lg.fromHere(),"[getDuration]", "ret = "+ ret +" duration = " + duration + " CURRENT_PLAYER_ID = "+CURRENT_PLAYER_ID);
		}
		return ret;
	}
	
	public static String getforaceDuration()
	{
		// Always re-reads the active player instead of the stored value; a null player throws,
		// which is caught and gives "00:00".
		String ret = "00:00";
		try
		{
			switch(CURRENT_PLAYER_ID)
			{
				case PLAYER_ID_DEFAULT:
					duration = mediaPlayer.getDuration();
					ret = DataHelper.durationToTimeForPosition(duration);
					break;
				case PLAYER_ID_ANOTHER:
					ret = DataHelper.durationToTimeForPosition(selfDecodeMediaPlayer.getDuration());
					break;
				case PLAYER_ID_UNKNOWN:
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(ret.equals("00:00"))
		{
			if(lg.isDebug())lg.i(lg.fromHere(),"[getCurrentPosition]", "ret = "+ ret +" duration = " + duration + " CURRENT_PLAYER_ID = "+CURRENT_PLAYER_ID);
		}
		return ret;
	}
	
	public static double getPlayProgress()
	{
		// The percent from the last Timer tick, not read live from the player.
		return currentProgress;
	}
	
	
	public static int getIntCurrentPosition()
	{
		// The markers -1 and -2 are reported as 0.
		return currentPosition > 0?currentPosition:0;
	}
	
	
	public static String getCurrentPosition()
	{
		// The default player shows the polled position, or KEY_PLAY_FINISH at zero or below; the
		// downloading player is read live.
		String ret = "00:00";
		switch(CURRENT_PLAYER_ID)
		{
			case PLAYER_ID_DEFAULT:
				/*
				 * 总共三种情况
				 * >0 :正常播放状态，由秒表记录
				 * -2 :情况1完成一轮播放，这个时候进入播放转换状态 
				 * -1 :情况2：单曲循环的时候，Player刚刚reset，还未prepare
				 */
				if(currentPosition > 0)
				{
					ret = DataHelper.durationToTime(currentPosition);
				}
				else
				{
					ret = cfg_key.KEY_PLAY_FINISH;
				}
				break;
			case PLAYER_ID_ANOTHER:
				ret = DataHelper.durationToTime(selfDecodeMediaPlayer.getCurrentPosition());
				break;
			case PLAYER_ID_UNKNOWN:
				break;
		}
		return ret;
	}

	
	private static void calcelPlayLastTotal()
	{
		playLastTotal = 0;
	}
	
	private static long getPlayLastTotal()
	{
		if(lg.isDebug())lg.i(lg.fromHere(), lg._FUNC_(), "playLastTotal = " + playLastTotal);
		return playLastTotal;
	}
	
	private static void addPlayLastTime(int playLast)
	{
		// Adds the finished track's last polled position in ms to the background total and records
		// its play time. If a local track's hash cannot be computed because mContext is null, the
		// hash stays empty and nothing is recorded.
		playLastTotal += playLast;//单位是毫秒
		String hash = "";
		try
		{
			if(PlayQueue.isPlayLocal())
			{
				if(mContext != null)
				hash = FileHelper.getFileQiniuHashCode(mContext,PlayQueue.getCurrentPlayMusicFilePath());
			}
			else
				hash = PlayQueue.getCurrentPlayMusicHashCode();
			
		}
		catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		getPlayTimeCalculator().pause();
		if(!DataHelper.IsEmpty(hash))
		Analyser.AddPlayUseTime(lg.fromHere(), hash, getPlayTimeCalculator().getStart(), getPlayTimeCalculator().getEnd());
	}
	
	/*******************************************************************************************************************
	 * 播放结束
	 */
	
	public static void PlayFinishBase(int Code)
	{
		// Ends playback and posts the code to BackgroundService: 8222 from PlayFinish, 8260 from
		// CloseAtActivity. It records play time and releases the player: the downloading one in
		// the first switch, the default one in the second. It then sets position -1, clears the
		// active player and resets the background total, sleep time and continuous play count.
		PlayerStop();
		BackgroundService.PostEmptyMessage(Code);
		String hash = "";
		JSONObject jsonObjectPlayData = new JSONObject();
		switch(CURRENT_PLAYER_ID)
		{
			case PLAYER_ID_DEFAULT:
				int playlast = currentPosition;
				break;
			case PLAYER_ID_ANOTHER:
				playlast = selfDecodeMediaPlayer.release();
				if(-1 == playlast)
				{
					playlast = currentPosition;
				}
				break;
			case PLAYER_ID_UNKNOWN:
				break;
		}
		
		try {
			hash = PlayQueue.getCurrentPlayMusicHashCode();
			if(PlayQueue.isPlayByMuzzikId())
			{
				jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYID);
			}
			else
			{
				if(PlayQueue.isPlayLocal())
				{
					hash  = FileHelper.getFileQiniuHashCode(mContext,PlayQueue.getCurrentPlayMusicFilePath());
					jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYLOCAL);
				}
				else
				{
					jsonObjectPlayData.put(cfg_key.KEY_TYPE, cfg_key.KEY_PLAYBYKEY);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Play time is recorded only once a context exists, because local hashes need it.
		if(null != mContext)
		{
			getPlayTimeCalculator().pause();
			Analyser.AddPlayUseTime(lg.fromHere(), hash, getPlayTimeCalculator().getStart(), getPlayTimeCalculator().getEnd());
		}
		switch(CURRENT_PLAYER_ID)
		{
			case PLAYER_ID_DEFAULT:
				if(mediaPlayer != null)mediaPlayer.release();
				mediaPlayer = null;
				break;
			case PLAYER_ID_ANOTHER:
				break;
			case PLAYER_ID_UNKNOWN:
				break;
		}
		
		currentPosition = -1;
		CURRENT_PLAYER_ID =PLAYER_ID_UNKNOWN;
		calcelPlayLastTotal();
		cfg_Time.setSleepTime(cfg_Time.TIMER_SLEEP_MODE);
		PlayerProfile.ContinuePlayReset();
	}
	
	public static void PlayFinish()
	{
		PlayFinishBase(8222);
	}
	
	public static void CloseAtActivity()
	{
		PlayFinishBase(8260);
	}
	
	public static void NoticePlayFinish(final String playingPath)
	{
		// Called when a track ends. In the background, each finish adds the last polled position
		// to the total, and once the total reaches the sleep time PlayFinish stops playback and
		// nothing else plays. Example: with a sleep time of 1800000 ms and 240000 ms tracks, the
		// eighth background finish brings the total to 1920000 and stops. Otherwise the active
		// player's own finish handling runs.
		boolean needContinuePlay = true;
		if(runInBackground)
		{
			addPlayLastTime(currentPosition);//单位是毫秒
			if(getPlayLastTotal() >= cfg_Time.getSleepTime())
			{
				needContinuePlay = false;
				calcelPlayLastTotal();
				cfg_Time.setSleepTime(cfg_Time.TIMER_SLEEP_MODE);
				PlayFinish();
			}
		}
		if(lg.isDebug())lg.i(lg.fromHere(), "PlayService", "["+CURRENT_PLAYER_ID+"] getPlayLastTotal = " + getPlayLastTotal());
		
		if(needContinuePlay)
		{
			switch(CURRENT_PLAYER_ID)
			{
				case PLAYER_ID_DEFAULT:
					DealWithPlayLocalFinish();
					break;
				case PLAYER_ID_ANOTHER:
					DealWithPlayNetFinish();
					break;
				case PLAYER_ID_UNKNOWN:
					break;
			}
		}
	}

	private static void DealWithPlayNetFinish()
	{
		// End of a streamed track. Without single-track loop and outside queue state 10, the
		// continuous count grows and the queue moves on. Otherwise the track repeats from its
		// cache copy through SwitchNetPlayerToLocal; queue state 10 also sends the continuous play
		// statistic.
		if(!PlayerProfile.isSingleRecycle() && 10 != PlayQueue.getCurrentPlayState())
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_CONTINUOUS_PLAY,PlayQueue.getCurrentPlayStateToString());
			PlayerProfile.ContinuePlayAddOne();
			PlayQueue.nextTask();
		}
		else
		{
			if(10 == PlayQueue.getCurrentPlayState())
			{
				Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_CONTINUOUS_PLAY,PlayQueue.getCurrentPlayStateToString());
			}
			PlayerProfile.ContinuePlayAddOne();
			SwitchNetPlayerToLocal();
		}
	}
	
	private static void SwitchNetPlayerToLocal()
	{
		
		// Asks BackgroundService, with 8200, to play the cache copy named after the downloading
		// player's file, then releases that player. Any error, such as no downloading player,
		// advances the queue instead. When listening together with an online target, a
		// ListenTogetherMessageSender is created for that target.
		currentPosition = 0;
		try
		{
			CURRENT_PLAYER_ID = PLAYER_ID_UNKNOWN;
			if(lg.isDebug())	
			lg.i(lg.fromHere(), "getfilePath", "getfilePath : " + selfDecodeMediaPlayer.getfilePath());
			String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(selfDecodeMediaPlayer.getfilePath());
			Bundle bundle = new Bundle();
			bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
			bundle.putString(cfg_key.KEY_FILEPATH, UserProfile.getCacheDir()+hashCode);
			bundle.putString(cfg_key.KEY_FROM, lg._FUNC_());
			BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8200,bundle));
			
			selfDecodeMediaPlayer.release();
			selfDecodeMediaPlayer = null;
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
			PlayQueue.nextTask();
		}
		
		if(!DataHelper.IsEmpty(IMProfile.GetListentargetId()))
		{
			if(IMHelper.isTargetOnline(lg.fromHere(), IMProfile.GetListentargetId()))
			try
			{
				new ListenTogetherMessageSender(mContext,IMProfile.GetListentargetId(),Conversation.ConversationType.PRIVATE);
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		
	}

	private static void DealWithPlayLocalFinish()
	{
		// A local finish always counts toward the continuous play count before the next step is
		// chosen.
		PlayerProfile.ContinuePlayAddOne();
		AckRealPlayLocalFinish();
	}
	
	private static boolean AckRealPlayLocalFinish()
	{
		// Chooses what follows a finished default-player track and always returns true; stall
		// detection also calls it. Without loop and outside queue state 10, it plays the next task
		// if ready. Otherwise it repeats the current one: posted by key (8200) when the path does
		// not end in .mp3, by seeking to 0 otherwise. With loop it restarts. In queue state 10
		// without loop, an online listen-together target gets a ListenTogetherMessageSender and
		// the track does not restart; otherwise it restarts.
		if(lg.isDebug())lg.i(lg.fromHere(), "PlayService", "["+CURRENT_PLAYER_ID+"] isLoop = " + PlayerProfile.isSingleRecycle() +" " +lg._FUNC_());
		boolean assignment_task_success = true;
		if(!PlayerProfile.isSingleRecycle() && 10 != PlayQueue.getCurrentPlayState() )
		{
			if(PlayQueue.isNextTaskReady())
			{
				Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_CONTINUOUS_PLAY,PlayQueue.getCurrentPlayStateToString());
				PlayQueue.nextTask();
			}
			else
			{
				boolean needReplay = false; 
				if(!MediaFactory.getPLayingPath().endsWith(".mp3"))
				{
					try
					{
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
						bundle.putString(cfg_key.KEY_FILEPATH, MediaFactory.getPLayingPath());
						bundle.putString(cfg_key.KEY_FROM, lg._FUNC_());
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),8200,bundle));
						needReplay = true;
					}
					catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
					}
				}
				if(!needReplay)
				{
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
					currentPosition = 0;
				}
			}
		}
		else
		{
			if(PlayerProfile.isSingleRecycle())
			{
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				currentPosition = 0;
			}
			else
			{
				if(!DataHelper.IsEmpty(IMProfile.GetListentargetId())
						&& IMHelper.isTargetOnline(lg.fromHere(), IMProfile.GetListentargetId()))
				{
					try
					{
						new ListenTogetherMessageSender(mContext,IMProfile.GetListentargetId(),Conversation.ConversationType.PRIVATE);
					}
					catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
					}
				}
				else
				{
					// 直接重新开始
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
					currentPosition = 0;
				}
			}
		}
		return assignment_task_success;
	}
	
	private void Timer()
	{
		// Each run updates the active player's progress unless paused, then re-posts itself on
		// message_queue. It ticks every 100 ms in the foreground while progress changes, otherwise
		// every 1000 ms (background, paused, no player or stalled). It runs until onDestroy
		// removes the handler's callbacks; a second call would start a second loop.
		int DELAY_TIME = 1000;

		if(STATE_PAUSE != CurrentState)
		{
			try
			{
				boolean playProgressUpdate = false;
				switch(CURRENT_PLAYER_ID)
				{
					case PLAYER_ID_DEFAULT:
					{
						playProgressUpdate = UpdateDefaultPlayerProgress();
					}
					break;
					case PLAYER_ID_ANOTHER:
					{
						playProgressUpdate = UpdateDownloadPlayerProgress();
					}
					break;
					case PLAYER_ID_UNKNOWN:
					break;
				}
				// -1 is PLAYER_ID_UNKNOWN; the fast tick needs an active player.
				if(!runInBackground && playProgressUpdate && - 1 != CURRENT_PLAYER_ID)
				DELAY_TIME = 100;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		message_queue.postDelayed(new Runnable()
		{
			public void run()
			{
				Timer();
			}
		},DELAY_TIME);
	}
	
	/**
	 * 更新默认Player的进度条
	 */
	
	int samePositionCount = 0;
	private boolean UpdateDefaultPlayerProgress()
	{
		// While the default player plays, this broadcasts the position, updates the percent and
		// counts ticks where the percent did not change. The percent uses the position polled on
		// the previous tick: 90000 ms of a 180000 ms track gives 50.0, which starts the one-time
		// preload on Wi-Fi. A true return, a changed percent, selects the fast tick.
		boolean playProgressUpdate = false;
		if(mediaPlayer != null)
		{
			try
			{
				if(mediaPlayer.isPlaying())
				{
					double newProgress = ((double)(currentPosition*100))*1.0/mediaPlayer.getDuration();
					if(newProgress == currentProgress)
					{
						samePositionCount++;
					}
					else
					{
						samePositionCount = 0;
					}
					currentPosition = mediaPlayer.getCurrentPosition();
					BrocastHelper.SendPlayPositionBrocast(getApplicationContext());
					if(currentProgress != newProgress)
					{
						playProgressUpdate = true;
					}
					currentProgress = newProgress;
					/**
					 * 播放到50%的时候预先加载下一首
					 */
					if(hasRequestNext == false && currentProgress >= 50)
					{
						hasRequestNext = true;
						if(lg.isDebug())lg.e(lg.fromHere(), "[Timer]", "currentProgress:" + currentProgress);
						if(NetWorkHelper.isWifiEnabled(getApplicationContext()))
							PlayQueue.RequestNearestMusic();
					}
				}
				// The -1 finish marker is replaced by -2 and broadcast, so later ticks skip this
				// step.
				if(-1 == currentPosition)
				{
					currentPosition = -2;
					BrocastHelper.SendPlayPositionBrocast(getApplicationContext());
				}
				else
				{
					try
					{
						/*
						 * 这里判断了下一首切换的动作
						 */
						
						if(CurrentState == STATE_PLAY && samePositionCount>= 80)//进度连续80次未变化
						{
							samePositionCount = 0;
							AckRealPlayLocalFinish();
						}
					}
					catch(Exception e)
					{
						if(lg.isDebug())e.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		return playProgressUpdate;
	}
	
	
	private boolean UpdateDownloadPlayerProgress()
	{
		// Same bookkeeping for the downloading player, which reports its own percent. After 80
		// unchanged ticks in the play state it ends the track through NoticePlayFinish, so the
		// sleep time and loop rules apply.
		boolean playProgressUpdate = false;
		if(selfDecodeMediaPlayer != null)
		{
			if(selfDecodeMediaPlayer.isPlaying())
			{
				double newProgress = selfDecodeMediaPlayer.playProgress();
				if(newProgress == currentProgress)
				{
					samePositionCount++;
				}
				else
				{
					samePositionCount = 0;
				}
				if(currentProgress != newProgress)
				{
					playProgressUpdate = true;
				}
				currentProgress = newProgress;
				if(hasRequestNext == false && currentProgress >= 50)
				{
					hasRequestNext = true;
					if(lg.isDebug())lg.e(lg.fromHere(), "[Timer]", "currentProgress:" + currentProgress);
					if(NetWorkHelper.isWifiEnabled(getApplicationContext()))
						PlayQueue.RequestNearestMusic();
				}
				currentPosition = selfDecodeMediaPlayer.getCurrentPosition();
				BrocastHelper.SendPlayPositionBrocast(getBaseContext());
			}
			try
			{
				if(CurrentState == STATE_PLAY && samePositionCount>= 80)//进度连续80次未变化
				{
					samePositionCount = 0;
					NoticePlayFinish(selfDecodeMediaPlayer.getfilePath());
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		return playProgressUpdate;
	}
	
	@Override
	public void onDestroy() 
	{
		// Ends listen-together, sends play-length statistics, unregisters receivers and cancels
		// the notification. Callbacks are removed before message_queue is nulled; otherwise the
		// pending Timer run would re-post through a null handler. Static Post calls are dropped
		// from then on. CurrentState ends as STOP so the toggle and loading checks see no
		// playback.
		super.onDestroy();
		
		IMHelper.SynListenersAndWatchersToStop(getApplicationContext());
		IMHelper.CancelListenRelation(getApplicationContext());
			
		Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_PLAY_LAST_COUNT, PlayerProfile.GetPlayLastRange());
		PlayerProfile.ContinuePlayReset();
		unregisterBrocast();
		
		try{
			if(manager != null)
			manager.cancel(16990722);
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		
		if(message_queue != null)
		{
			message_queue.removeCallbacksAndMessages(null);
		}
		message_queue = null;
		
		view = null;
		notification = null;
		notification_can_cancel = null;
		manager = null;
		
		try{
			mediaPlayer = null;
			selfDecodeMediaPlayer = null;
		}catch(Exception e)
		{
			if(lg.isDebug())e.printStackTrace();
		}
		CurrentState = STATE_STOP;
	}
	
	public static void PostEmptyMessage(int MessageType)
	{
		// Sends a code to this service's handler. If the service has not started or is destroyed,
		// the message is dropped and logged only in debug builds.
		if(message_queue != null)
		{
			message_queue.sendEmptyMessage(MessageType);
		}
		else
		{
			if(lg.isDebug())lg.e(lg.fromHere(), "PostEmptyMessage", "F**k =  message_queue is NULL");
		}
	}
	
	public static void PostMessage(Message msg)
	{
		// Same drop rule for full messages, such as download notices.
		if(message_queue != null)
		{
			message_queue.sendMessage(msg);
		}
		else
		{
			if(lg.isDebug())lg.e(lg.fromHere(), "PostEmptyMessage", "F**k =  message_queue is NULL");
		}
	}
}
