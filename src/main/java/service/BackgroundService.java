/*
 * Runs the app's long-lived background service. It owns the static main-thread Handler
 * `message_queue`, which other classes use as a message bus by posting integer-coded Messages
 * through PostMessage. DispatchMessage routes each code to one of several kinds of work: playback
 * control, HTTP requests on short-lived threads, notification display, IM (RongIMClient)
 * connection setup, or image-cache work. Image-cache work is queued as maps in UITaskQueue and
 * drained by a single worker thread, which loads bitmaps from disk into MuzzikMemoCache. On a
 * cache miss the worker posts a download code, and the download callback re-queues a load task, so
 * each image travels load → download → load. onCreate must build the Handler before registering
 * receivers, because the receivers and the delayed startup messages all hold it. Unless a turn-off
 * timestamp is recorded, onDestroy restarts the service.
 */
package service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallemex.Muzzik.IM.database.DataBaseOperater;
import com.jallemex.Muzzik.IM.model.IMCancelListenTogetherMessage;
import com.jallemex.Muzzik.IM.model.IMEnterOrLeaveChatWindowMessage;
import com.jallemex.Muzzik.IM.model.IMFocusMessage;
import com.jallemex.Muzzik.IM.model.IMListenTogetherMessage;
import com.jallemex.Muzzik.IM.model.IMMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMPlayMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMQueryOnlineMessage;
import com.jallemex.Muzzik.IM.model.IMScanMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMScanProfileMessage;
import com.jallemex.Muzzik.IM.model.IMSynDownloadMusicMessage;
import com.jallemex.Muzzik.IM.model.IMSynMusicMessage;
import com.jallemex.Muzzik.IM.model.IMTypingMessage;
import com.jallemex.Muzzik.IM.service.AsynDoubleFollowFriendlistService;
import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.IMReceiveMessageDispatcher;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.FollowListAckData;
import com.jallemex.Muzzik.ackdata.NotificationAckData;
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.HomePage;
import com.jallemex.Muzzik.activity.NewUserDetailOther;
import com.jallemex.Muzzik.activity.NotificationAts;
import com.jallemex.Muzzik.activity.NotificationComments;
import com.jallemex.Muzzik.activity.NotificationFans;
import com.jallemex.Muzzik.activity.NotificationLikes;
import com.jallemex.Muzzik.activity.NotificationReMuzziks;
import com.jallemex.Muzzik.activity.NotificationTopics;
import com.jallemex.Muzzik.activity.RecommandMuzziks;
import com.jallemex.Muzzik.activity.SearchMusicResult;
import com.jallemex.Muzzik.activity.SearchTopicResult;
import com.jallemex.Muzzik.activity.TwDetail;
import com.jallemex.Muzzik.activity.WebPage;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_Error;
import config.cfg_Notice;
import config.cfg_Operate.OperateType;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import locks.BackgroundTaskQueueLock;
import locks.RequestImageRecordLock;

import model.DeletePool;
import model.DownloadFailRecord;
import model.DownloadPool;
import model.FollowPool;
import model.ImageStore;
import model.SamePosterPool;
import model.TwDetailPool;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.IMProfile;
import profile.NotificationProfile;
import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.NotificationHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.brocast.GeTuiReceiver;
import util.brocast.MuzzikBroadcastReceiver;
import util.brocast.PhoneStatReceiver;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.ErrorHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.QiniuHashCalculator;
import util.data.lg;
import util.media.CopyFileToEncodeDirThread;
import util.media.CopyEncodeFileToCacheThread;
import util.media.MusicScanHelper;
import util.net.Downloader;
import util.net.Downloader.DownloaderCallback;
import util.net.FileTransmiter;
import util.net.GetUrlFromIdThread;
import util.net.GetUrlFromKeyThread;
import util.net.HttpHelper;
import util.net.LoginHelper;
import util.net.LyricHelper;
import util.net.NetWorkHelper;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;

/**
 * Codes this switch does not handle fall through to SystemNotifyBaseService.DispatchMessage, which
 * also supplies TryToReLogin, the Get/Post/Put HTTP helpers and the notification display methods
 * used below.
 */
public class BackgroundService extends SystemNotifyBaseService
{
	/**
	 * Sentinel compared with ErrorHelper.GetErrorType in the toast case; only texts whose error
	 * type is not -1 are eligible for duplicate suppression.
	 */
	static int NOT_FOUND_ERROR = -1;
	/**
	 * Symbolic names for message codes that the switches below also spell as literals, e.g. 8201
	 * toast, 8202 database, 8203 download, 161/162/163/164 database sub-operations and 177
	 * upgrade.
	 */
	final int NOTIFICATION_MSG = 8192;

	final int TOAST_MSG = 8201;
	final int CONFIG_OPERATE = 8206;
	final int WRITE_CONFIG = 192;
	final int CHECK_NETWORK = 8205;
	final int DATABASE_OPERATE = 8202;
	final int INIT_DATABASE = 161;
	final int ADD_RECORD = 162;
	final int UPDATE_RECORD = 163;
	final int DELETE_RECORD = 164;
	final int DOWNLOAD = 8203;
	final int UPGRADE_APP = 177;
	final int NOTICE_TIME_NORMAL = 3;
	final int NOTICE_TIME_IMPORTANT = 4;
	final int NOTICE_TIME_NOT_IMPORTANT = 2;

	/**
	 * Name of the user configuration table; it is not read anywhere in this class.
	 */
	String ConfigName = cfg_cache.UserConfig;
	/**
	 * Texts already shown as toasts, used as a set: only the keys matter and every value is an
	 * empty string. Entries live as long as this service instance.
	 */
	HashMap<String, String> toastHistory = new HashMap<String, String>();
	/**
	 * Created once on the main thread by InitMessageQueue and kept static, so any class can post
	 * through PostMessage without holding the service. It stays null until the first onCreate, and
	 * messages posted before then are dropped.
	 */
	public static Handler message_queue;

	/**
	 * Maps an image key to the timestamp of its last download request and throttles repeated
	 * downloads. It is created lazily by getReqRecord, and every access shown is guarded by
	 * RequestImageRecordLock.
	 */
	static HashMap<String, Long> ReqSet = null;

	// 手机状态变化广播
	PhoneStatReceiver phoneStat;
	// 个推广播接收器
	GeTuiReceiver getuiReceiver;
	// 通知广播接收器
	MuzzikBroadcastReceiver notificcationReceiver;
	// 网络状态监听广播
	MuzzikBroadcastReceiver networkStatuChange;

	/**
	 * True while the image worker thread is alive, which keeps at most one worker draining
	 * UITaskQueue. It is read and written under BackgroundTaskQueueLock.
	 */
	boolean hasRunUIThread = false;
	/**
	 * FIFO of pending image tasks. Each entry is a map holding KEY_OPERATECODE, KEY_IMAGE and
	 * sometimes KEY_UID; the worker removes entries from index 0 and DispatchMessage appends them
	 * at the end.
	 */
	static ArrayList<HashMap<String, Object>> UITaskQueue;

	/**
	 * The service is started, never bound, so binding yields no interface.
	 */
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	/**
	 * Starts the two friend-list sync services. Each start has its own try block, so a failure
	 * starting the first still lets the second start.
	 */
	public void ReadFriends()
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(this, AsynFriendlistService.class);
			startService(intent);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}

		try
		{
			Intent intent = new Intent();
			intent.setClass(this, AsynDoubleFollowFriendlistService.class);
			startService(intent);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: the Handler must exist before RegisterBrocast hands it to the receivers and
	 * before the delayed messages are queued on it.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		InitMessageQueue();
		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), "BackgroundService", "i am born");
		}

		RegisterBrocast();
		// Code 8251 runs RequestAppVersion after 10 seconds, and code 8261 runs
		// getNotificationCount after 7 seconds, but only for a user with a stored token.
		message_queue.sendEmptyMessageDelayed(8251, 1000 * 10);
		if (!DataHelper.IsEmpty(UserProfile.getToken()))
		{
			message_queue.sendEmptyMessageDelayed(8261, 1000 * 7);
		}
		ReadFriends();
		ReportCrashlog();
		// Starts the image worker so any tasks queued by earlier messages begin draining.
		UIThread();
	}

	/**
	 * 是否需要发送请求的判断
	 * 
	 * @param imageUrl
	 *            图片Url
	 * @return
	 */
	private boolean needRequest(String imageUrl)
	{
		boolean needReq = true;
		synchronized (RequestImageRecordLock.getLock())
		{
			if (!DataHelper.IsEmpty(imageUrl))
			{
				if (getReqRecord().containsKey(imageUrl))
				{
					long last = getReqRecord().get(imageUrl);
					int dis = 10;
					if (imageUrl.contains(cfg_key.KEY_LARGE_AVATAR))
					{
						dis = 20;
					}
					if (DataHelper.CgetCurrentTimeStamp() - last < dis)
					{
						needReq = false;
					}
					else
					{
						if (lg.isDebug())
						{
							getReqRecord().put(imageUrl, DataHelper.CgetCurrentTimeStamp());
						}
					}
				}
				else
				{
					getReqRecord().put(imageUrl, DataHelper.CgetCurrentTimeStamp());
				}
			}
			else
			{
				needReq = false;
			}
		}
		return needReq;
	}

	/**
	 * Lazily creates the shared request map. It is not synchronized itself; both shown callers
	 * already hold RequestImageRecordLock when they call it.
	 */
	private static HashMap<String, Long> getReqRecord()
	{
		if (ReqSet == null)
		{
			ReqSet = new HashMap<String, Long>();
		}

		return ReqSet;
	}

	/**
	 * 删除请求记录
	 * 
	 * @param imageUrl
	 */
	protected static void deleteReq(String imageUrl)
	{
		synchronized (RequestImageRecordLock.getLock())
		{
			if (getReqRecord().containsKey(imageUrl))
			{
				getReqRecord().remove(imageUrl);
			}
		}
	}

	/**
	 * Counts consecutive idle polls of the worker thread and is reset to 0 whenever a task is
	 * taken. The worker uses it to decide when to exit.
	 */
	int runInBackgroundCount = 0;

	/**
	 * 启动UI线程
	 */
	private void UIThread()
	{
		synchronized (BackgroundTaskQueueLock.getLock())
		{
			if (hasRunUIThread)
			{
				// 正在运行就直接退出
				return;
			}
		}

		new Thread()
		{
			@Override
			public void run()
			{
				// The running flag is set from inside the new thread, under the same lock that
				// getTask and the enqueue paths use.
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					hasRunUIThread = true;
				}
				while (true)
				{
					// A null task means the queue was empty; that counts as an idle poll followed
					// by a 500 ms sleep.
					HashMap<String, Object> task = getTask();
					if (task == null)
					{
						try
						{
							// Idle exit rules. While PlayService reports running in background,
							// the worker exits after 200 idle polls (about 100 s), first clearing
							// MuzzikMemoCache and calling System.gc. Otherwise it exits once the
							// count reaches 50 (about 25 s). The count can be above 100 on this
							// path only if it was built up in background mode. Example: the count
							// is 150, the app leaves background, and the next poll gives 151,
							// which is over 100, so the count resets to 0 and the worker keeps
							// polling.
							runInBackgroundCount++;
							if (PlayService.isRunInBackground())
							{
								if (runInBackgroundCount >= 200)
								{
									MuzzikMemoCache.CleanCache();
									System.gc();
									runInBackgroundCount = 0;
									synchronized (BackgroundTaskQueueLock.getLock())
									{
										hasRunUIThread = false;
									}
									return;
								}
							}
							else
							{
								if (runInBackgroundCount >= 50)
								{
									if (runInBackgroundCount <= 100)
									{
										runInBackgroundCount = 0;

										synchronized (BackgroundTaskQueueLock.getLock())
										{
											hasRunUIThread = false;
										}

										return;
									}
									else
									{
										runInBackgroundCount = 0;
									}
								}
							}
							// Half-second poll interval; the idle thresholds above are counts of
							// these sleeps.
							Thread.sleep(1000 / 2);
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// A real task resets the idle count, so the exit timers measure time since
						// the last task.
						runInBackgroundCount = 0;
						// Every enqueue path stores KEY_OPERATECODE as an Integer, so this
						// unboxing cast holds for queued tasks.
						int operateCode = (Integer) task.get(cfg_key.KEY_OPERATECODE);
						switch (operateCode)
						{
							// Loads an avatar file from the avatar directory, decoded to about
							// 50×50 dp, rounds it and caches it. It then releases the unrounded
							// source and posts 8237, which broadcasts that the image loaded.
							// OutOfMemoryError is caught so a large bitmap cannot end the worker
							// loop. This task is queued by case 8263 and by the success path of
							// the 8273 avatar download.
							case 8263:
								/**
								 * 从本地加载图片到缓存
								 */
								String imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey))
								{
									Bitmap cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile
											.getAvatarDir()
											+ imgkey, DataHelper.dip2px(getApplicationContext(), 50),
											DataHelper.dip2px(getApplicationContext(), 50));
									if (cacheImage != null)
									{
										try
										{
											MuzzikMemoCache.addAvatar(imgkey, ImgHelper.getRoundBitmapWithOutWhiteRound(imgkey,
													cacheImage, true));
											GabageCollectionHelper.ReleaseBitmap(cacheImage);

											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													8237, bundle));
										}
										catch (OutOfMemoryError e)
										{
											if (lg.isDebug())
											{
												e.printStackTrace();
											}
										}
									}
								}
								break;
							// Same disk-to-cache avatar load as 8263 but without posting 8237; the
							// silent download chain (8272 → 8274) ends here.
							case 8264:
								/**
								 * 从本地加载图片到缓存,不发出通知
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey))
								{
									Bitmap cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile
											.getAvatarDir()
											+ imgkey, DataHelper.dip2px(getApplicationContext(), 50),
											DataHelper.dip2px(getApplicationContext(), 50));
									if (cacheImage != null)
									{
										try
										{
											MuzzikMemoCache.addAvatar(imgkey, ImgHelper.getRoundBitmapWithOutWhiteRound(imgkey,
													cacheImage, true));
											GabageCollectionHelper.ReleaseBitmap(cacheImage);
										}
										catch (OutOfMemoryError e)
										{
											if (lg.isDebug())
											{
												e.printStackTrace();
											}
										}

										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_IMAGE, imgkey);
									}
								}
								break;
							// Loads an avatar, downloading it on a miss, and announces it. A key
							// already in the cache, or an empty key, takes the else branch with
							// load_success set, so 8237 is still posted. Otherwise it tries the
							// pre-rounded avatar first, then rounds the raw file. If neither file
							// is on disk and the throttle allows, it posts 8273 with the uid. That
							// download later queues 8263, which posts 8237 itself, so this branch
							// posts nothing on a miss.
							case 8265:
								/**
								 * 从本地加载图片到缓存,并且没有的话自动下载
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								boolean load_success = false;
								if (!DataHelper.IsEmpty(imgkey) && !MuzzikMemoCache.isContainAvatar(imgkey))
								{
									Bitmap cacheImage = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imgkey);
									if (cacheImage != null)
									{
										MuzzikMemoCache.addAvatar(imgkey, cacheImage);
										load_success = true;
									}
									else
									{
										cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir()
												+ imgkey, DataHelper.dip2px(getApplicationContext(), 50),
												DataHelper.dip2px(getApplicationContext(), 50));
										if (cacheImage != null)
										{
											try
											{
												MuzzikMemoCache.addAvatar(imgkey, ImgHelper.getRoundBitmapWithOutWhiteRound(imgkey,
														cacheImage, true));
												GabageCollectionHelper.ReleaseBitmap(cacheImage);
												load_success = true;
											}
											catch (OutOfMemoryError e)
											{
												if (lg.isDebug())
												{
													e.printStackTrace();
												}
											}
										}
										else
										{
											if (needRequest(imgkey))
											{
												String uid = (String) task.get(cfg_key.KEY_UID);
												if (!DataHelper.IsEmpty(uid))
												{

													Bundle bundle = new Bundle();
													bundle.putString(cfg_key.KEY_UID, uid);
													bundle.putString(cfg_key.KEY_IMAGE, imgkey);
													BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
															8273, bundle));
												}
											}
										}
									}
								}
								else
								{
									load_success = true;
								}
								if (load_success)
								{
									Bundle bundle = new Bundle();
									bundle.putString(cfg_key.KEY_IMAGE, imgkey);
									BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
											8237, bundle));
								}
								break;
							// Same lookup order as 8265 but silent: it never posts 8237, and a
							// miss posts 8274, whose download reloads through the silent 8264
							// task.
							case 8272:
								/**
								 * 从本地加载图片到缓存,并且没有的话自动下载,并且不需要通知到外层
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey) && !MuzzikMemoCache.isContainAvatar(imgkey))
								{
									Bitmap cache = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imgkey);
									if (cache != null)
									{
										MuzzikMemoCache.addAvatar(imgkey, cache);
									}
									else
									{
										cache = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + imgkey,
												DataHelper.dip2px(getApplicationContext(), 50),
												DataHelper.dip2px(getApplicationContext(), 50));
										if (cache != null)
										{
											try
											{
												MuzzikMemoCache.addAvatar(imgkey, ImgHelper.getRoundBitmapWithOutWhiteRound(imgkey,
														cache, true));
												GabageCollectionHelper.ReleaseBitmap(cache);
											}
											catch (OutOfMemoryError e)
											{
												if (lg.isDebug())
												{
													e.printStackTrace();
												}
											}
										}
										else
										{
											if (needRequest(imgkey))
											{
												String uid = (String) task.get(cfg_key.KEY_UID);
												if (!DataHelper.IsEmpty(uid))
												{

													Bundle bundle = new Bundle();
													bundle.putString(cfg_key.KEY_UID, uid);
													bundle.putString(cfg_key.KEY_IMAGE, imgkey);
													BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
															8274, bundle));
												}
											}
										}
									}
								}
								break;
							// Loads a small detail image from the detail-image directory at about
							// 210×210 dp, rounds its corners and stores it in the image cache.
							// CheckImageCacheifNeedRemove runs first so the cache can shed entries
							// before adding one. Only code 8280 posts 8292; 8281 loads silently. A
							// miss posts 8290 for both codes, and 8290's callback queues 8280, so
							// an image fetched from the server is announced even when it was first
							// asked for with 8281.
							case 8280:
							case 8281:
								/**
								 * 加入缓存
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey) && !MuzzikMemoCache.isContainImage(imgkey))
								{
									MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());

									Bitmap cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getDetailImageDir()
											+ imgkey, DataHelper.dip2px(getApplicationContext(), 210),
											DataHelper.dip2px(getApplicationContext(), 210));
									if (cacheImage != null)
									{
										try
										{
											MuzzikMemoCache.addImage(imgkey, ImgHelper.getRoundedCornerBitmap(cacheImage));
											GabageCollectionHelper.ReleaseBitmap(cacheImage);

											if (8280 == ((Integer) task
													.get(cfg_key.KEY_OPERATECODE)).intValue())
											{
												Bundle bundle = new Bundle();
												bundle.putString(cfg_key.KEY_IMAGE, imgkey);
												BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
														8292, bundle));
											}
										}
										catch (OutOfMemoryError e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										if (needRequest(imgkey))
										{
											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													8290, bundle));
										}
									}
								}
								else
								{
									// An image already cached is re-announced for 8280 so a
									// waiting screen still refreshes.
									if (MuzzikMemoCache.isContainImage(imgkey))
									{
										if (8280 == ((Integer) task.get(cfg_key.KEY_OPERATECODE))
												.intValue())
										{
											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													8292, bundle));
										}
									}
								}
								break;
							// Loads a large detail image at about 375×375 dp into the separate
							// detail-image cache and posts 12311. A miss posts 12312, whose
							// download re-queues 12310.
							case 12310:
								/**
								 * 加入缓存
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey) && !MuzzikMemoCache.isContainDetailImage(imgkey))
								{
									MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());

									Bitmap cacheImage = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getDetailImageDir()
											+ imgkey, DataHelper.dip2px(getApplicationContext(), 375),
											DataHelper.dip2px(getApplicationContext(), 375));
									if (cacheImage != null)
									{
										try
										{
											// With cfgVersion.isNewVersion, the decoded bitmap
											// itself is cached, so it must not be released.
											// Otherwise a rounded copy is cached and the source is
											// freed.
											if (cfgVersion.isNewVersion())
											{
												MuzzikMemoCache.addDetailImage(imgkey, cacheImage);
											}
											else
											{
												MuzzikMemoCache.addDetailImage(imgkey, ImgHelper.getRoundedCornerBitmap(cacheImage));
												GabageCollectionHelper.ReleaseBitmap(cacheImage);
											}

											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													12311, bundle));
										}
										catch (OutOfMemoryError e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										if (needRequest(imgkey))
										{
											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													12312, bundle));
										}
									}
								}
								else
								{
									if (MuzzikMemoCache.isContainDetailImage(imgkey))
									{
										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_IMAGE, imgkey);
										BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
												12311, bundle));
									}
								}
								break;
							// Loads a full-size image (no target size) from the detail-image
							// directory into the image cache and announces it with 8292, the same
							// code as 8280. A miss posts 12317, which downloads from the
							// link-image URL and re-queues 12316.
							case 12316:
								/**
								 * 从本地加载原图加入缓存
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								if (!DataHelper.IsEmpty(imgkey) && !MuzzikMemoCache.isContainImage(imgkey))
								{
									MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());

									Bitmap cacheImage = ImageStore.loader.tryToLoadOrginImageFromLocal(UserProfile
											.getDetailImageDir()
											+ imgkey);
									if (cacheImage != null)
									{
										try
										{
											MuzzikMemoCache.addImage(imgkey, ImgHelper.getRoundedCornerBitmap(cacheImage));
											GabageCollectionHelper.ReleaseBitmap(cacheImage);

											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													8292, bundle));
										}
										catch (OutOfMemoryError e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										if (needRequest(imgkey))
										{
											Bundle bundle = new Bundle();
											bundle.putString(cfg_key.KEY_IMAGE, imgkey);
											BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
													12317, bundle));
										}
									}
								}
								else
								{
									if (MuzzikMemoCache.isContainImage(imgkey))
									{
										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_IMAGE, imgkey);
										BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
												8292, bundle));
									}
								}
								break;
							// Loads the large avatar used for sharing at screen-width size. It is
							// cached under imgkey + KEY_SHARE_MUZZIK_AVATAR so it does not replace
							// the small avatar stored under the bare imgkey. A miss posts 8300,
							// which downloads the large file but queues no reload task. A key
							// already cached, or an empty key, takes the else branch and still
							// posts 8237.
							case 12358:
								/**
								 * 从本地加载图片到缓存,并且没有的话自动下载
								 */
								imgkey = (String) task.get(cfg_key.KEY_IMAGE);
								load_success = false;
								if (!DataHelper.IsEmpty(imgkey)
										&& !MuzzikMemoCache.isContainAvatar(imgkey + cfg_key.KEY_SHARE_MUZZIK_AVATAR))
								{
									// 加载大头像
									Bitmap cacheImage = ImageStore.loader.loadLargeAvatar("", imgkey, cfg_Device
											.getWidth(getApplicationContext()), cfg_Device.getWidth(getApplicationContext()));
									if (cacheImage != null)
									{
										try
										{
											MuzzikMemoCache.addAvatar(imgkey + cfg_key.KEY_SHARE_MUZZIK_AVATAR, cacheImage);
											load_success = true;
										}
										catch (OutOfMemoryError e)
										{
											if (lg.isDebug())
											{
												e.printStackTrace();
											}
										}
									}
									else
									{
										if (needRequest(imgkey))
										{
											String uid = (String) task.get(cfg_key.KEY_UID);
											if (!DataHelper.IsEmpty(uid))
											{
												Bundle bundle = new Bundle();
												bundle.putString(cfg_key.KEY_UID, uid);
												bundle.putString(cfg_key.KEY_IMAGE, imgkey);
												BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
														8300, bundle));
											}
										}
									}
								}
								else
								{
									load_success = true;
								}
								if (load_success)
								{
									Bundle bundle = new Bundle();
									bundle.putString(cfg_key.KEY_IMAGE, imgkey);
									BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
											8237, bundle));
								}
								break;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Pops the head of UITaskQueue under the lock and returns null when it is empty. The queue is
	 * created here on demand, so the worker can poll before anything has been enqueued.
	 */
	private static HashMap<String, Object> getTask()
	{
		HashMap<String, Object> msg = null;
		synchronized (BackgroundTaskQueueLock.getLock())
		{
			if (UITaskQueue == null)
			{
				UITaskQueue = new ArrayList<HashMap<String, Object>>();
			}

			try
			{
				if (UITaskQueue.size() != 0)
				{
					msg = UITaskQueue.get(0);
					UITaskQueue.remove(0);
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
		return msg;
	}

	/**
	 * Handles start requests by their "MessageType" extra: 161 initialises the database, 8196
	 * rescans local music and retries login, and SERVICE_RESTART (sent by ReBorn) rebuilds the
	 * Handler if missing, re-registers receivers and rescans. An intent without extras throws at
	 * containsKey; the exception is caught and the intent is logged. A null intent calls
	 * onDestroy, which unregisters receivers and, unless a turn-off was recorded, starts the
	 * service again through ReBorn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				int MessageType = 0;
				if (bundle.containsKey("MessageType"))
				{
					MessageType = bundle.getInt("MessageType");
				}
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "MessageType", getMessageType(MessageType));
				}
				switch (MessageType)
				{
					case 161:
						Bundle database_bundle = new Bundle();
						database_bundle.putInt("OperateType", 161);
						DataBaseOperater.InitDataBase(getBaseContext());
						break;
					case 8196:
						StartToScanLocalFile();
						super.TryToReLogin();
						break;
					case OperateType.SERVICE_RESTART:
						InitMessageQueue();
						ReInit();
						StartToScanLocalFile();
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				if (intent != null)
				{
					if (lg.isDebug())
					{
						lg.w(lg.fromHere(), "", intent.toString());
					}
				}
				else
				{
					if (lg.isDebug())
					{
						lg.w(lg.fromHere(), "", "intent is null");
					}
				}
				if (lg.isDebug())
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (lg.isDebug())
			{
				lg.w(lg.fromHere(), "", "intent is null");
			}
			onDestroy();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Starts ReportCrashlogService with an empty extras bundle.
	 */
	public void ReportCrashlog()
	{
		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), "Start to ReportCrashLog", "ReportCrashlog");
		}
		Intent intent = new Intent();
		Bundle sbundle = new Bundle();
		intent.putExtras(sbundle);
		intent.setClass(this, ReportCrashlogService.class);
		startService(intent);
	}

	/**
	 * The restart path needs only the broadcast receivers again; the Handler is handled by
	 * InitMessageQueue just before.
	 */
	public void ReInit()
	{
		RegisterBrocast();
	}

	/**
	 * Posts 8218, which this class's switch does not handle, so it reaches the base class. Unlike
	 * PostEmptyMessage, it does not check message_queue for null.
	 */
	public static void RequestReportCrashlog()
	{
		BackgroundService.message_queue.sendEmptyMessage(8218);
	}

	/**
	 * Maps a code to a readable label used only in logging. Codes not listed give
	 * "UnKnownMessageType".
	 */
	public String getMessageType(int Type)
	{
		String MessageType = "UnKnownMessageType";
		switch (Type)
		{
			case 8192:
				MessageType = "NOTIFICATION_MSG";
				break;
			case 8196:
				MessageType = "SCAN_LOCAL_FILES";
				break;
			case 8201:
				MessageType = "TOAST_MSG";
				break;
			case 8202:
				MessageType = "DATABASE_OPERATE";
				break;
			case 8203:
				MessageType = "DOWNLOAD";
				break;
			case 161:
				MessageType = "INIT_DATABASE";
				break;
			case 162:
				MessageType = "ADD_RECORD";
				break;
			case 163:
				MessageType = "UPDATE_RECORD";
				break;
			case 164:
				MessageType = "DELETE_DATABASE";
				break;
			case 177:
				MessageType = "UPGRADE_APP";
				break;
			default:
				break;
		}
		return MessageType;
	}

	/**
	 * Idempotent: the Handler and the token check are set up only when message_queue is still
	 * null. A Handler built without a Looper argument binds to the current thread's looper, and
	 * onCreate runs on the main thread, so DispatchMessage runs on the main thread. Each message
	 * is wrapped in try/catch so one failing message cannot stop the queue.
	 */
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue()
	{
		if (lg.isDebug())
		{
			lg.v(lg.fromHere(), "InitMessageQueue", "BackgroundService");
		}

		if (message_queue == null)
		{
			message_queue = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					try
					{
						DispatchMessage(msg);
					}
					catch (Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}
				};
			};
			// The same Handler is stored in the base-class field message_queue_, so base-class
			// code posts into this queue.
			message_queue_ = message_queue;

			/**
			 * 签入融云服务器
			 */
			try
			{
				// The IM token is checked only for a logged-in user, i.e. one with a non-empty
				// stored token.
				if (!DataHelper.IsEmpty(UserProfile.getToken()))
				{
					IMHelper.CheckRongYunToken(getApplicationContext(), message_queue);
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
	}

	/**
	 * Central router for every code posted to message_queue. Most cases treat msg.obj as a Bundle.
	 * Codes sent with sendEmptyMessage carry a null obj, so those codes must only reach cases that
	 * never read bundle (e.g. 8251, 8261, 8238, 8194).
	 */
	@Override
	@SuppressLint("ShowToast")
	public void DispatchMessage(Message msg)
	{
		Bundle bundle = (Bundle) msg.obj;
		switch (msg.what)
		{
			// Asks PlayService to play, using operate code 15 with the resolved host and file path
			// from the bundle.
			case 16:
			case 38:
			{
				// 启动播放服务播放音乐
				String recommandHost = bundle.getString(cfg_key.KEY_RECOMMANDHOST);
				String filePath = bundle.getString(cfg_key.KEY_FILEPATH);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "StartNotificationService", "");
				}
				Intent intent = new Intent();
				intent.putExtra(cfg_key.KEY_OPERATECODE, 15);
				intent.putExtra(cfg_key.KEY_RECOMMANDHOST, recommandHost);
				intent.putExtra(cfg_key.KEY_FILEPATH, filePath);
				intent.setClass(this, PlayService.class);
				startService(intent);
			}
				break;
			// Asks PlayService to run operate code 17 with an empty file path.
			case 17:
			{
				Intent intent = new Intent();
				intent.putExtra("OperateCode", 17);
				intent.putExtra(cfg_key.KEY_FILEPATH, "");
				intent.setClass(this, PlayService.class);
				startService(intent);
			}
				break;
			case 12289:
				try
				{
					BrocastHelper.SendDownloadLyricSuccess(getApplicationContext());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 48:
				// 请求用户资料
				RequestUserInfoDetail((Bundle) msg.obj);
				break;
			case 50:
				// 关注
				try
				{
					String uid = bundle.getString(cfg_key.KEY_UID);
					FollowUser(uid);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 52:
				// 取消关注
				try
				{
					String uid = bundle.getString(cfg_key.KEY_UID);
					UnFollowUser(uid);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 57:
				// 请求用户资料,用于地图
				RequestUserInfoDetailForMap((Bundle) msg.obj);
				break;
			// Only an HTTP 200 response whose JSON has a name field is cached. The server's
			// key/name/artist fields are copied under the hash/name/artist keys that the music
			// cache readers expect, and the entry is stored under the server's key value.
			case 101:
				// 把返回的音乐信息写入缓存
				if (200 == HttpHelper.GetStateCode(msg))
				{
					try
					{
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						if (jsonObject.has(cfg_key.KEY_NAME))
						{
							jsonObject.put(cfg_key.KEY_MUSICHASH, jsonObject.getString(cfg_key.KEY_KEY));
							jsonObject.put(cfg_key.KEY_MUSICNAME, jsonObject.getString(cfg_key.KEY_NAME));
							jsonObject.put(cfg_key.KEY_MUSICARTIST, jsonObject.getString(cfg_key.KEY_ARTIST));
							CacheHelper.addMusicCache(getApplicationContext(), jsonObject.getString(cfg_key.KEY_KEY), jsonObject
									.toString());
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
			case 102:
				// Both uploads receive message_queue so the upload results come back as messages
				// on this queue.
				FileTransmiter.AsynUploadImageWithOutToken(message_queue, bundle.getString(cfg_key.KEY_TYPE), bundle
						.getString(cfg_key.KEY_IMG_PATH));
				break;
			case 103:
				FileTransmiter.AsynUploadImageWithToken(message_queue, bundle.getString(cfg_key.KEY_IMG_PATH), bundle
						.getString(cfg_key.KEY_TOKEN));
				break;
			case 104:
				// 记录上传失败的图片
				try
				{
					addUploadImageFailRecord(bundle.getString(cfg_key.KEY_IMG_PATH));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 177:
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "UPGRADE_APP", "UPGRADE_APP");
				}
				UpgradeApplication(null);
				break;
			// Example: if the stored value for the table/key is empty, the bundle's value is
			// written; if any value is already stored, this message leaves it unchanged.
			case 192:
			{
				// 配置项为空时才写入
				String table = bundle.getString(cfg_key.KEY_CFG_NAME);
				String key = bundle.getString(cfg_key.KEY_CFG_KEY);
				if (DataHelper.IsEmpty(ConfigHelper.ReadConfig(table, getApplicationContext(), key)))
				{
					String value = bundle.getString(cfg_key.KEY_CFG_VALUE);
					ConfigHelper.WriteConfig(table, getApplicationContext(), key, value);
				}
			}
				break;
			case 8192:
				// 显示通知
				ShowNormalNotification(msg);
				break;
			case 8193:
				super.TryToReLogin();
				break;
			// ExitCurrentSession ends in TurnOffMuzzik and System.exit(0), so nothing queued after
			// this code runs.
			case 8194:
				// 注销推送,断开融云并退出当前会话
				LoginHelper.unregister_clientid();
				RongIMClient.getInstance().disconnect();
				ExitCurrentSession();
				break;
			// KEY_OPERATETYPE is removed before the bundle is passed on, so DataBaseOperater
			// receives only record fields. Update (163) has no branch here and is ignored.
			case 8202:
				try
				{
					int OperateType = bundle.getInt(cfg_key.KEY_OPERATETYPE);
					bundle.remove(cfg_key.KEY_OPERATETYPE);
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), "OperateType = " + OperateType, getMessageType(OperateType));
					}

					switch (OperateType)
					{
						case 161:
							// 初始化数据库
							if (lg.isDebug())
							{
								lg.e(lg.fromHere(), "BackgroundService", "INIT_DATABASE");
							}
							DataBaseOperater.InitDataBase(getBaseContext());
							break;
						case 162:
							DataBaseOperater.AddRecord(getBaseContext(), bundle);
							break;
						case 164:
							DataBaseOperater.DeleteRecord(getBaseContext(), bundle);
							break;
						default:
							break;
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			// Only operate code 177 (app upgrade) is acted on here; other codes are logged and
			// dropped.
			case 8203:
				try
				{
					int OperateType = bundle.getInt(cfg_key.KEY_OPERATECODE);
					if (lg.isDebug())
					{
						lg.v(lg.fromHere(), "OperateCode = " + OperateType, getMessageType(OperateType));
					}
					switch (OperateType)
					{
						case 177:
							// 下载更新的app
							UpgradeApplication(bundle);
							break;
						default:
							break;
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			// Both codes forward their bundle unchanged as a move-state broadcast.
			case 69:
			case 1070:
				BrocastHelper.SendMoveStateUpdateBrocast(this.getApplicationContext(), bundle);
				break;
			// Consumed with no action so that code 8239 does not reach the base class.
			case 8239:
				break;
			// Queues a disk-to-cache avatar load. Unlike 8265, this path does not check whether
			// the avatar is already cached. UIThread is called after releasing the lock and does
			// nothing if a worker is already running.
			case 8263:
				// 图片加载进入缓存的消息
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					if (UITaskQueue == null)
					{
						UITaskQueue = new ArrayList<HashMap<String, Object>>();
					}

					if (bundle != null && bundle.containsKey(cfg_key.KEY_IMAGE))
					{
						HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
						msg_hashmap.put(cfg_key.KEY_OPERATECODE, 8263);
						msg_hashmap.put(cfg_key.KEY_IMAGE, bundle.getString(cfg_key.KEY_IMAGE));
						UITaskQueue.add(msg_hashmap);
					}
				}
				UIThread();
				break;
			// The share avatar is skipped when it is already cached under its suffixed key. The
			// task keeps msg.what so the worker runs the 12358 branch.
			case 12358:
				// 图片加载进入缓存的消息
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					if (UITaskQueue == null)
					{
						UITaskQueue = new ArrayList<HashMap<String, Object>>();
					}

					if (bundle != null && bundle.containsKey(cfg_key.KEY_IMAGE))
					{
						String imgkey = bundle.getString(cfg_key.KEY_IMAGE);
						if (!MuzzikMemoCache.isContainAvatar(imgkey + cfg_key.KEY_SHARE_MUZZIK_AVATAR))
						{
							HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
							msg_hashmap.put(cfg_key.KEY_OPERATECODE, msg.what);
							msg_hashmap.put(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
							msg_hashmap.put(cfg_key.KEY_IMAGE, imgkey);
							UITaskQueue.add(msg_hashmap);
						}
					}
				}
				UIThread();
				break;
			// msg.what (8265 or 8272) is stored as the task code, which is what lets the worker
			// tell the announcing load from the silent one.
			case 8265:
			case 8272:
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					if (UITaskQueue == null)
					{
						UITaskQueue = new ArrayList<HashMap<String, Object>>();
					}

					if (bundle != null && bundle.containsKey(cfg_key.KEY_IMAGE))
					{
						String imgkey = bundle.getString(cfg_key.KEY_IMAGE);
						if (!MuzzikMemoCache.isContainAvatar(imgkey))
						{
							HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
							msg_hashmap.put(cfg_key.KEY_OPERATECODE, msg.what);
							msg_hashmap.put(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
							msg_hashmap.put(cfg_key.KEY_IMAGE, imgkey);
							UITaskQueue.add(msg_hashmap);
						}
					}
				}
				UIThread();
				break;
			// Final step of the announcing avatar chain: screens listening for image loads receive
			// the image key.
			case 8237:
				// 广播图片加载成功的消息给有关的页面
				BrocastHelper.SendImageLoadSuccessBrocast(BackgroundService.this, (Bundle) msg.obj);
				break;
			case 8238:
				BrocastHelper.SendCacheTwLoadSuccessBrocast(this);
				break;
			case 8292:
				BrocastHelper.SendSmallImageDetailLoadSuccessBrocast(this, (Bundle) msg.obj);
				break;
			case 12311:
				// 大图加载成功
				BrocastHelper.SendSmallImageDetailForDetailLoadSuccessBrocast(this, (Bundle) msg.obj);
				break;
			case 8261:
				// 获取通知的数量
				getNotificationCount();
				break;
			case 8242:
				// 注册个推推送
				LoginHelper.register_clientid();
				break;
			case 8243:
				// 注销个推推送
				LoginHelper.unregister_clientid();
				break;
			case 8244:
				DealWithNotification(bundle);
				break;
			// Duplicate suppression applies only to texts that ErrorHelper recognises as errors.
			// Example: a recognised network error is toasted once, and the second identical error
			// is skipped for the life of this service instance; an ordinary text is shown every
			// time even though it is also recorded.
			case 8201:
				String toast_msg = bundle.getString(cfg_key.KEY_MSG);
				if (NOT_FOUND_ERROR != ErrorHelper.GetErrorType(lg.fromHere(), toast_msg)
						&& ToastHistory().containsKey(toast_msg))
				{
					// 已经提示过的错误不再重复提示
					break;
				}
				ToastHistory().put(toast_msg, "");
				Toast.makeText(getApplication(), toast_msg, 3).show();
				break;
			// Shows the network-unavailable toast by posting another 8201 message through
			// ToastHelper.
			case 8205:
				// 检查网络
				if (!(NetWorkHelper.isNetworkAvailable(getApplicationContext())))
				{
					ToastHelper.SendToastMessage(message_queue, cfg_Notice.NET_WORK_UNABLE);
				}
				break;
			case 12343:
				ClearRecommandMuzziksNotification();
				break;
			case 12346:
				ClearRecommandMuzzikNotification();
				break;
			case 8307:
				ClearRecommandTopicNotification();
				break;
			case 12350:
				// 私信通知
				ShowPrivateChat(msg);
				break;
			case 12352:
				ClearPrivateChatNotification();
				break;
			case 8305:
				ClearRecommandMusicNotification();
				break;
			case 8309:
				ClearRecommandWebPageNotification();
				break;
			case 12339:
				ClearNormalNotification();
				break;
			case 8296:
				// 显示话题通知
				ShowTopicNotification(msg);
				break;
			case 12340:
				// 取消话题通知
				ClearTopicNotifiCation();
				break;
			// Also reached 10 seconds after onCreate via the delayed 8251 sent there.
			case 8251:
				// 请求最新的app版本
				RequestAppVersion();
				break;
			case 8279:
				// 获取splash
				RequestSplash();
				break;
			// Without KEY_MUSICID an empty id is passed; on the Luc version RequestSamePoster then
			// returns without making a request.
			case 8297:
				try
				{
					if (bundle.containsKey(cfg_key.KEY_MUSICID))
					{
						RequestSamePoster(bundle.getString(cfg_key.KEY_MUSICID), bundle.getString(cfg_key.KEY_MUSICNAME),
								bundle.getString(cfg_key.KEY_MUSICARTIST));
					}
					else
					{
						RequestSamePoster("", bundle.getString(cfg_key.KEY_MUSICNAME), bundle.getString(cfg_key.KEY_MUSICARTIST));
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 8250:
				// 提交反馈
				PostFeedBack(bundle);
				break;
			case 8249:
				ModefyProfile((Bundle) msg.obj);
				break;
			// Resolves a download address for a song hash, passing 8258 as the request code; case
			// 8258 below expects KEY_RECOMMANDHOST and KEY_FILEPATH in its bundle.
			case 8257:
				/**
				 * 请求歌曲的下载地址用于缓存
				 */
				CheckRecommandHostForCacheByKey(bundle.getString(cfg_key.KEY_MUSICHASH), 8258);
				break;
			// Downloads into the temp directory, then copies to the cache directory under the same
			// file name. On failure the song's failure record is updated and 12321 is posted to
			// resolve the address again with code 12322. Failure of that retry only updates the
			// record, so each 8258 chain gets at most one retry.
			case 8258:
				// 下载音乐文件到缓存目录
				Downloader.downloadfile(bundle.getString(cfg_key.KEY_RECOMMANDHOST), UserProfile.getTempDir()
						+ bundle.getString(cfg_key.KEY_FILEPATH), new DownloaderCallback()
				{

					@Override
					public void onSuccess(String filePath)
					{
						String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[onSuccess]", "[QUEUE_MUSIC_DOWNLOAD_SUCCESS] " + " hashCode = "
									+ hashCode);
							ToastHelper.SendToastMessage(message_queue, "[QUEUE MUSIC DOWNLOAD SUCCESS]");
						}
						try
						{
							DataHelper.copyFile(filePath, UserProfile.getCacheDir() + hashCode);
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onProgress(String filePath, int percent)
					{

					}

					@Override
					public void onFail(String filePath)
					{
						try
						{
							String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
							if (lg.isDebug())
							{
								lg.e(lg.fromHere(), "[onFail]", "[QUEUE_DOWNLOAD_FAIL] " + "hashCode = " + hashCode);
							}
							DownloadFailRecord.UpdateBaoBaoCount(hashCode);

							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
							bundle.putString(cfg_key.KEY_FILEPATH, hashCode);
							bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
							if (BackgroundService.message_queue != null)
							{
								BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
										12321, bundle));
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
				});
				break;
			// Downloads the small avatar to the temp directory, copies it into the avatar
			// directory and clears the request throttle. It then queues 8263 (load and announce)
			// and deletes the temp file. Failure only clears the throttle, so the next miss can
			// request again.
			case 8273:
			{
				// 下载小头像,成功后加载到缓存并通知
				try
				{
					String uid = bundle.getString(cfg_key.KEY_UID);
					String img = bundle.getString(cfg_key.KEY_IMAGE);
					if (!DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(img))
					{
						Downloader.downloadSmallFile(cfgUrl.avatarWithOutToken(img), UserProfile.getTempDir() + img,
								new DownloaderCallback()
								{
									@Override
									public void onSuccess(String filePath)
									{
										String imgkey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
										deleteReq(imgkey);
										DataHelper.copyFile(filePath, UserProfile.getAvatarDir() + imgkey);
										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_IMAGE, imgkey);
										BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
												8263, bundle));
										FileHelper.deleteIfExist(filePath);
									}

									@Override
									public void onFail(String filePath)
									{
										deleteReq(DataHelper.GetFileNameFromFilePathWithSuffix(filePath));
									}

									@Override
									public void onProgress(String filePath, int percent)
									{
									}
								});
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				catch (OutOfMemoryError e)
				{
				}
			}
				break;
			// Same download as 8273, but success queues the silent 8264 load instead of 8263.
			case 8274:
			{
				// 下载小头像,成功后加载到缓存不通知
				try
				{
					String uid = bundle.getString(cfg_key.KEY_UID);
					String img = bundle.getString(cfg_key.KEY_IMAGE);
					if (DataHelper.IsEmpty(uid) || DataHelper.IsEmpty(img))
					{

					}
					else
					{
						String url = cfgUrl.avatarWithOutToken(img);
						try
						{
							Downloader.downloadSmallFile(url, UserProfile.getTempDir() + img, new DownloaderCallback()
							{
								@Override
								public void onSuccess(String filePath)
								{
									String imgkey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
									deleteReq(imgkey);
									DataHelper.copyFile(filePath, UserProfile.getAvatarDir() + imgkey);
									Bundle bundle = new Bundle();
									bundle.putString(cfg_key.KEY_IMAGE, imgkey);
									BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
											8264, bundle));
									FileHelper.deleteIfExist(filePath);
								}

								@Override
								public void onFail(String filePath)
								{
									deleteReq(DataHelper.GetFileNameFromFilePathWithSuffix(filePath));
								}

								@Override
								public void onProgress(String filePath, int percent)
								{
								}
							});
						}
						catch (OutOfMemoryError e)
						{
							return;
						}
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
			// The throttle key is img + KEY_LARGE_AVATAR, which makes needRequest use its 20-unit
			// window. It is separate from the small-avatar entry, which the worker checks under
			// the bare key. On success the file is copied into the avatar directory with the large
			// suffix, and also into the user's own directory when it is the logged-in user's
			// avatar. The image-loaded broadcast is sent with an empty bundle.
			case 8300:
			{
				// 下载大头像
				try
				{
					String uid = bundle.getString(cfg_key.KEY_UID);
					String img = bundle.getString(cfg_key.KEY_IMAGE);

					if (needRequest(img + cfg_key.KEY_LARGE_AVATAR))
					{
						if (lg.isDebug())
						{
							lg.i(lg.fromHere(), "onSuccess", "DOWNLOAD LARGE AVATAR - " + img);
							lg.i(lg.fromHere(), "onSuccess", cfgUrl.orginAvatar(img) + "?size=orgin");
						}

						if (DataHelper.IsEmpty(uid) || DataHelper.IsEmpty(img))
						{

						}
						else
						{
							try
							{
								Downloader.downloadSmallFile(cfgUrl.orginAvatar(img) + "?size=orgin", UserProfile.getTempDir() + img
										+ cfg_key.KEY_LARGE_AVATAR, new DownloaderCallback()
								{
									@Override
									public void onSuccess(String filePath)
									{
										if (lg.isDebug())
										{
											lg.i(lg.fromHere(), lg._FUNC_(), "[AC] LARGE AVATAR " + filePath);
										}

										String imgkey = DataHelper.GetFileNameFromFilePath(filePath);
										deleteReq(imgkey + cfg_key.KEY_LARGE_AVATAR);

										if (lg.isDebug())
										{
											lg.i(lg.fromHere(), lg._FUNC_(), "[AC] LARGE AVATAR " + imgkey);

											lg.i(lg.fromHere(), lg._FUNC_(), "[AC] hash "
													+ QiniuHashCalculator.cal_qiniu_hash(filePath, false));
										}

										try
										{
											DataHelper
													.copyFile(filePath, UserProfile.getAvatarDir() + imgkey + cfg_key.KEY_LARGE_AVATAR);
											if (!DataHelper.IsEmpty(UserProfile.getToken()))
											{
												if (imgkey.equals(UserProfile.getAvatar()))
												{
													DataHelper.copyFile(filePath, UserProfile.getMyDir() + imgkey
															+ cfg_key.KEY_LARGE_AVATAR);
												}
											}
										}
										catch (Exception e)
										{
											if (lg.isDebug())
											{
												e.printStackTrace();
											}
										}

										BrocastHelper.SendImageLoadSuccessBrocast(BackgroundService.this.getApplicationContext(),
												new Bundle());
									}

									@Override
									public void onFail(String filePath)
									{
										deleteReq(DataHelper.GetFileNameFromFilePath(filePath) + cfg_key.KEY_LARGE_AVATAR);
									}

									@Override
									public void onProgress(String filePath, int percent)
									{

									}

								});
							}
							catch (OutOfMemoryError e)
							{
								return;
							}
						}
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
			// On success the file is copied into the detail-image directory and an 8280 task is
			// appended straight to UITaskQueue, where the worker picks it up on a later poll.
			// Failure does nothing.
			case 8290:
				// 重新向服务器下载小图进行缓存
				String imagekey = bundle.getString(cfg_key.KEY_IMAGE);
				if (!DataHelper.IsEmpty(imagekey))
				{
					try
					{
						Downloader.downloadSmallFile(cfgUrl.downloadDetailImage(imagekey), UserProfile.getTempDir() + imagekey,
								new DownloaderCallback()
								{
									@Override
									public void onSuccess(String filePath)
									{
										String imagekey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
										DataHelper.copyFile(filePath, UserProfile.getDetailImageDir() + imagekey);
										HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
										msg_hashmap.put(cfg_key.KEY_OPERATECODE, 8280);
										msg_hashmap.put(cfg_key.KEY_IMAGE, imagekey);
										BackgroundService.UITaskQueue.add(msg_hashmap);

										FileHelper.deleteIfExist(filePath);
									}

									@Override
									public void onFail(String filePath)
									{

									}

									@Override
									public void onProgress(String filePath, int percent)
									{

									}
								});
					}
					catch (OutOfMemoryError e)
					{
						return;
					}
				}
				break;
			// Same as 8290 but re-queues the silent 8281 load.
			case 8291:
				// 重新向服务器下载小图进行缓存
				try
				{
					imagekey = bundle.getString(cfg_key.KEY_IMAGE);
					if (DataHelper.IsEmpty(imagekey))
					{
					}
					else
					{
						try
						{
							Downloader.downloadSmallFile(cfgUrl.downloadDetailImage(imagekey), UserProfile.getTempDir() + imagekey,
									new DownloaderCallback()
									{
										@Override
										public void onSuccess(String filePath)
										{
											String imagekey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
											DataHelper.copyFile(filePath, UserProfile.getDetailImageDir() + imagekey);
											HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
											msg_hashmap.put(cfg_key.KEY_OPERATECODE, 8281);
											msg_hashmap.put(cfg_key.KEY_IMAGE, imagekey);
											BackgroundService.UITaskQueue.add(msg_hashmap);

											FileHelper.deleteIfExist(filePath);
										}

										@Override
										public void onFail(String filePath)
										{

										}

										@Override
										public void onProgress(String filePath, int percent)
										{

										}
									});
						}
						catch (OutOfMemoryError e)
						{
							return;
						}
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			// Large images use downloadfile rather than downloadSmallFile. Success copies the file
			// into the detail-image directory and re-queues 12310 so the worker loads it into the
			// detail cache.
			case 12312:
				// 下载大图进行缓存
				imagekey = bundle.getString(cfg_key.KEY_IMAGE);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "imagekey", "imagekey = " + imagekey);
				}
				if (!DataHelper.IsEmpty(imagekey))
				{
					Downloader.downloadfile(cfgUrl.downloadDetailImage(imagekey), UserProfile.getTempDir() + imagekey,
							new DownloaderCallback()
							{
								@Override
								public void onSuccess(String filePath)
								{
									String imagekey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
									DataHelper.copyFile(filePath, UserProfile.getDetailImageDir() + imagekey);
									HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
									msg_hashmap.put(cfg_key.KEY_OPERATECODE, 12310);
									msg_hashmap.put(cfg_key.KEY_IMAGE, imagekey);
									BackgroundService.UITaskQueue.add(msg_hashmap);

									FileHelper.deleteIfExist(filePath);
								}

								@Override
								public void onFail(String filePath)
								{

								}

								@Override
								public void onProgress(String filePath, int percent)
								{

								}
							});
				}
				break;
			// Downloads from the link-image URL rather than the detail-image URL, then re-queues
			// the full-size load 12316.
			case 12317:
				// 下载网页图片进行缓存
				imagekey = bundle.getString(cfg_key.KEY_IMAGE);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "imagekey", "imagekey = " + imagekey);
				}
				if (!DataHelper.IsEmpty(imagekey))
				{
					Downloader.downloadfile(cfgUrl.downloadLinkImage(imagekey), UserProfile.getTempDir() + imagekey,
							new DownloaderCallback()
							{
								@Override
								public void onSuccess(String filePath)
								{
									String imagekey = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
									DataHelper.copyFile(filePath, UserProfile.getDetailImageDir() + imagekey);
									HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
									msg_hashmap.put(cfg_key.KEY_OPERATECODE, 12316);
									msg_hashmap.put(cfg_key.KEY_IMAGE, imagekey);
									BackgroundService.UITaskQueue.add(msg_hashmap);
									FileHelper.deleteIfExist(filePath);
								}

								@Override
								public void onFail(String filePath)
								{
									if (lg.isDebug())
									{
										ToastHelper.SendToastMessage(message_queue, "DOWNLOAD WEB IMAGE FAIL");
									}
								}

								@Override
								public void onProgress(String filePath, int percent)
								{

								}
							});
				}
				break;
			// Queues an image-cache load unless the key is empty or already cached. msg.what
			// decides announce (8280, 12316) or silent (8281).
			case 8280:
			case 8281:
			case 12316:
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					if (UITaskQueue == null)
					{
						UITaskQueue = new ArrayList<HashMap<String, Object>>();
					}

					if (bundle != null && bundle.containsKey(cfg_key.KEY_IMAGE))
					{
						String imgkey1 = bundle.getString(cfg_key.KEY_IMAGE);
						if (!DataHelper.IsEmpty(imgkey1) && !MuzzikMemoCache.isContainImage(imgkey1))
						{
							HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
							msg_hashmap.put(cfg_key.KEY_OPERATECODE, msg.what);
							msg_hashmap.put(cfg_key.KEY_IMAGE, bundle.getString(cfg_key.KEY_IMAGE));
							UITaskQueue.add(msg_hashmap);
						}
					}
				}
				UIThread();
				break;
			// Same as above but checked against the separate detail-image cache that the 12310
			// worker branch fills.
			case 12310:
				synchronized (BackgroundTaskQueueLock.getLock())
				{
					if (UITaskQueue == null)
					{
						UITaskQueue = new ArrayList<HashMap<String, Object>>();
					}

					if (bundle != null && bundle.containsKey(cfg_key.KEY_IMAGE))
					{
						String imgkey1 = bundle.getString(cfg_key.KEY_IMAGE);
						if (!DataHelper.IsEmpty(imgkey1) && !MuzzikMemoCache.isContainDetailImage(imgkey1))
						{
							HashMap<String, Object> msg_hashmap = new HashMap<String, Object>();
							msg_hashmap.put(cfg_key.KEY_OPERATECODE, msg.what);
							msg_hashmap.put(cfg_key.KEY_IMAGE, bundle.getString(cfg_key.KEY_IMAGE));
							UITaskQueue.add(msg_hashmap);
						}
					}
				}
				UIThread();
				break;
			case 8260:
				BrocastHelper.SendPlayStopAtAcitivityBrocast(lg.fromHere(), getApplicationContext());
				break;
			case 8222:
				/**
				 * 停止播放
				 */
				PlayService.PlayerStop();
				BrocastHelper.SendPlayStopBrocast(lg.fromHere(), getApplicationContext());
				break;
			case 8221:
				/**
				 * 开始播放
				 */
				PlayService.PlayerPlay();
				BrocastHelper.SendPlayingingMusicBrocast(getApplicationContext());
				break;
			case 64:
				RequestTwDetail(bundle);
				break;
			// 8231 comes from the notification-update receiver registered in RegisterBrocast. The
			// status-bar notification is cleared only when no unread messages remain.
			case 8231:
				// 没有未读消息时清除通知
				if (NotificationProfile.GetUnReadMessageCount() == 0)
				{
					ClearNotification();
				}
				break;
			// 8217 comes from the connectivity receiver registered in RegisterBrocast. A network
			// change re-checks the IM token when a user is logged in.
			case 8217:
				// 检查融云token
				if (message_queue != null)
				{
					if (!DataHelper.IsEmpty(UserProfile.getToken()))
					{
						IMHelper.CheckRongYunToken(getApplicationContext(), message_queue);
					}
				}
				break;
			// Code 12347 opens the IM connection; listeners are registered only after that
			// connection succeeds.
			case 12347:
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "[IMer]", "REQUEST_RONG_YUN_TOKEN_FINISH");
				}
				/**
				 * 拿到融云的token开始与融云建立连接
				 */
				ConnectToRongYunServer();
				break;
			// Today's date is both key and value in the active-record table, so repeated posts on
			// the same day overwrite one entry and each active day leaves one entry.
			case 8299:
			{
				// 统计日活
				String date = DataHelper.CgetDayFromTimeStamp(DataHelper.CgetCurrentTimeStamp());
				ConfigHelper.WriteConfig(cfg_cache.ActiveRecord, getApplicationContext(), date, date);
			}
				break;
			case 8262:
				TurnOffMuzzik();
				break;
			// Retry path started from the 8258 failure callback; the resolved address comes back
			// as 12322.
			case 12321:
				CheckRecommandHostForCacheByKey(bundle.getString(cfg_key.KEY_MUSICHASH), 12322);
				break;
			case 12322:
				// 重新下载音乐文件到缓存目录
				Downloader.downloadfile(bundle.getString(cfg_key.KEY_RECOMMANDHOST), UserProfile.getTempDir()
						+ bundle.getString(cfg_key.KEY_FILEPATH), new DownloaderCallback()
				{
					@Override
					public void onSuccess(String filePath)
					{
						String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[onSuccess]", "[QUEUE_RETRY_DOWNLOAD_SUCCESS] " + "hashCode = "
									+ hashCode);
							ToastHelper.SendToastMessage(message_queue, "[QUEUE RETRY DOWNLOAD SUCCESS]");
						}

						try
						{
							DataHelper.copyFile(filePath, UserProfile.getCacheDir() + hashCode);
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onProgress(String filePath, int percent)
					{

					}

					@Override
					public void onFail(String filePath)
					{
						String hashCode = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[onFail]", "[QUEUE_RETRY_DOWNLOAD_FAIL] " + "hashCode = " + hashCode);
						}

						DownloadFailRecord.UpdateBaoBaoCount(hashCode);
					}
				});
				break;
			case 12359:
				try
				{
					LyricHelper.DownloadLucLyric(getApplicationContext(), msg);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12326:
				try
				{
					LyricHelper.DownloadGeCiMiLyric(DataHelper.BundleToHashMap(bundle));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12325:
				try
				{
					LyricHelper.DownloadDefaultLyric(DataHelper.BundleToHashMap(bundle));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			case 12324:
				try
				{
					LyricHelper.FetchMusicLyricByGeCiMi(DataHelper.BundleToHashMap(bundle));
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			// A value that is not an mp3 name, not under the cache directory and not an existing
			// local file is treated as a song hash. Loading state is broadcast first, then the
			// address is resolved. Example: "abc123" takes the hash path, while "/sdcard/a.mp3" is
			// sent straight to PlayService with operate code 15. Cache-directory paths also bump
			// the play count. For any non-mp3 value, the queue's current song (not the passed
			// value) is then recorded in the music cache.
			case 8200:
			{
				// 播放音乐,参数可能是文件路径也可能是歌曲hash
				String filePathOrhasCode = bundle.getString(cfg_key.KEY_FILEPATH);
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "Tracer", "filePathOrhasCode = " + filePathOrhasCode);
				}
				if (!DataHelper.IsEmpty(filePathOrhasCode))
				{
					if (!FileHelper.isMp3FileName(filePathOrhasCode) && !filePathOrhasCode.contains(UserProfile.getCacheDir())
							&& !FileHelper.isLocalFile(filePathOrhasCode))
					{
						BrocastHelper.SendPreLoadingMusicBrocast(getApplicationContext());
						PlayService.PlayerLoading();
						// When the queue's current play state is 0, one CopyEncodeFileToCacheThread resolves the
						// hash. Otherwise the URL is looked up by id or by key, depending on
						// KEY_PLAYTYPE, which must be present in this branch.
						if (PlayQueue.getCurrentPlayState() == 0)
						{
							CopyEncodeFileToCacheThread copyEncodeFileToCacheThread = new CopyEncodeFileToCacheThread(filePathOrhasCode);
							copyEncodeFileToCacheThread.start();
						}
						else if (bundle.getString(cfg_key.KEY_PLAYTYPE).equals(cfg_key.KEY_PLAYBYID))
						{
							CheckRecommandHostForPlayById(filePathOrhasCode, bundle.getString(cfg_key.KEY_MUSICHASH));
						}
						else
						{
							CheckRecommandHostForPlayByKey(filePathOrhasCode);
						}
					}
					else
					{
						if (filePathOrhasCode.contains(UserProfile.getCacheDir()))
						{
							CacheHelper.addPlayCount(getApplicationContext(), DataHelper
									.GetFileNameFromFilePathWithSuffix(filePathOrhasCode));
						}
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_OPERATECODE, 15);
						intent.putExtra(cfg_key.KEY_RECOMMANDHOST, "");
						intent.putExtra(cfg_key.KEY_FILEPATH, filePathOrhasCode);
						intent.setClass(this, PlayService.class);
						// When KEY_FROM is present it replaces the empty host extra, so
						// PlayService receives the caller's origin in that slot.
						if (bundle.containsKey(cfg_key.KEY_FROM))
						{
							intent.putExtra(cfg_key.KEY_RECOMMANDHOST, bundle.getString(cfg_key.KEY_FROM));
						}
						startService(intent);
					}
					if (!FileHelper.isMp3FileName(filePathOrhasCode))
					{
						try
						{
							String currentHashCode = PlayQueue.getCurrentPlayMusicHashCode();
							JSONObject jsonObject = new JSONObject();
							jsonObject.put(cfg_key.KEY_MUSICHASH, currentHashCode);
							jsonObject.put(cfg_key.KEY_MUSICARTIST, PlayQueue.getCurrentPlayMusicArtist());
							jsonObject.put(cfg_key.KEY_MUSICNAME, PlayQueue.getCurrentPlayMusicName());
							CacheHelper.addMusicCache(getApplicationContext(), currentHashCode, jsonObject.toString());
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
				break;
			// Acts only when a user id is present. The current hash is marked in DownloadPool, the
			// file is copied to the encode directory on its own thread, and a centred toast is
			// shown.
			case 12337:
				/**
				 * 缓存当前播放的音乐
				 */
				String hashCode = PlayQueue.getCurrentPlayMusicHashCode();
				if (!DataHelper.IsEmpty(UserProfile.getId()))
				{
					DownloadPool.Download(hashCode);
					CopyFileToEncodeDirThread thread = new CopyFileToEncodeDirThread(hashCode);
					thread.start();
					String musicname = PlayQueue.getCurrentPlayMusicName();
					String musicartist = PlayQueue.getCurrentPlayMusicArtist();

					if (musicname.length() > 25)
					{
						musicname = musicname.substring(0, 25);
					}
					if (musicartist.length() > 25)
					{
						musicartist = musicartist.substring(0, 25);
					}

					Toast toast = Toast.makeText(getApplicationContext(), "歌曲已缓存到本地", 3000);
					toast.setGravity(Gravity.CENTER, 0, 0);

					// The icon is inserted at index 0 of the toast's root view, so this depends on
					// the default toast view being a LinearLayout. After addView the view has
					// LinearLayout.LayoutParams, which is what the cast below relies on.
					if (!cfg_Device.isMeiZuDevice())
					{
						ImageView imageView = new ImageView(getApplicationContext());
						imageView.setImageResource(R.drawable.icon_download_music);
						LinearLayout mToastView = (LinearLayout) toast.getView();
						mToastView.setOrientation(LinearLayout.HORIZONTAL);
						mToastView.addView(imageView, 0);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						params.gravity = Gravity.CENTER_VERTICAL;
						params.rightMargin = DataHelper.dip2px(getApplicationContext(), 25);
					}

					toast.show();
				}
				break;
			default:
				super.DispatchMessage(msg);
				break;
		}
	}

	/**
	 * 连接融云服务器
	 */
	public void ConnectToRongYunServer()
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[IMer]", lg._FUNC_());
		}

		RongIMClient.connect(UserProfile.getRongYunToken(), new ConnectCallback()
		{
			@Override
			public void onTokenIncorrect()
			{
				if (lg.isDebug())
				{
					if (message_queue != null)
					{
						ToastHelper.SendToastMessage(message_queue, "onTokenIncorrect");
					}
				}

				IMHelper.CheckRongYunToken(getApplicationContext(), message_queue);
			}

			@Override
			public void onSuccess(String userId)
			{
				if (lg.isDebug())
				{
					lg.e(lg.fromHere(), "[IMer]", "connectSuccess userId:" + userId);
				}

				BrocastHelper.SendRongYunStatuConnected(getApplicationContext());

				if (message_queue != null)
				{
					message_queue.post(new Runnable()
					{
						@Override
						public void run()
						{
							BackgroundService.this.RegisterRongYunLisenters();
						}
					});
				}
			}

			@Override
			public void onError(ErrorCode errorCode)
			{
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(), "errorCode : " + errorCode);
				}
			}
		});
	}

	/**
	 * 注册融云的监听器
	 */
	public void RegisterRongYunLisenters()
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[IMer]", lg._FUNC_());
		}

		RongIMClient.setOnReceiveMessageListener(new OnReceiveMessageListener()
		{
			@Override
			public boolean onReceived(io.rong.imlib.model.Message msg, int left)
			{
				IMReceiveMessageDispatcher.DispatchMesage(BackgroundService.this.getApplicationContext(), msg, left);
				return false;
			}
		});

		RegisterCustomRongYunMessage();
		InitRongYunConnectStatu();
	}

	/**
	 * All types are registered in one try block, so if one class lacks the SDK's message
	 * annotation, the types after it in this list are not registered.
	 */
	private void RegisterCustomRongYunMessage()
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[IMer]", lg._FUNC_());
		}

		try
		{
			// Muzzik消息
			RongIMClient.getInstance().registerMessageType(IMMuzzikMessage.class);
			// 一起听消息
			RongIMClient.getInstance().registerMessageType(IMListenTogetherMessage.class);
			// 进入离开一起听聊天室
			RongIMClient.getInstance().registerMessageType(IMEnterOrLeaveChatWindowMessage.class);
			// 取消一起听
			RongIMClient.getInstance().registerMessageType(IMCancelListenTogetherMessage.class);
			// 音乐下载同步
			RongIMClient.getInstance().registerMessageType(IMSynDownloadMusicMessage.class);
			// 音乐同步
			RongIMClient.getInstance().registerMessageType(IMSynMusicMessage.class);
			// 一起听音乐焦点
			RongIMClient.getInstance().registerMessageType(IMFocusMessage.class);
			// 正在输入
			RongIMClient.getInstance().registerMessageType(IMTypingMessage.class);
			// 查询一起听用户详情
			RongIMClient.getInstance().registerMessageType(IMScanProfileMessage.class);
			// 查询一起听分享的歌
			RongIMClient.getInstance().registerMessageType(IMScanMuzzikMessage.class);
			// 播放Muzzik
			RongIMClient.getInstance().registerMessageType(IMPlayMuzzikMessage.class);
			// 查询当前在线的人
			RongIMClient.getInstance().registerMessageType(IMQueryOnlineMessage.class);
		}
		catch (AnnotationNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化融云的连接状态
	 */
	private void InitRongYunConnectStatu()
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[IMer]", lg._FUNC_());
		}

		IMProfile.UpdateStatuc(ConnectionStatus.CONNECTED);
		RongIMClient.setConnectionStatusListener(new ConnectionStatusListener()
		{
			@Override
			public void onChanged(ConnectionStatus status)
			{
				IMProfile.UpdateStatuc(status);

				switch (status)
				{
					case CONNECTED:
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: CONNECTED");
						}

						BrocastHelper.SendRongYunStatuConnected(getApplicationContext());
						if (8 != PlayQueue.getCurrentPlayState())
						{
							if (2 != PlayService.getCurrentState())
							{
								if (-1 != PlayService.getCurrentState())
								{
									IMHelper.SynPlayInfoToListnersAndWatchers(getApplicationContext());
								}
							}
						}

						break;
					case CONNECTING:
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: CONNECTING");
						}

						BrocastHelper.SendRongYunStatuConnecting(getApplicationContext());
						break;
					case DISCONNECTED:
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: DISCONNECTED");
						}

						BrocastHelper.SendRongYunStatuDisConnected(getApplicationContext());
						break;
					case NETWORK_UNAVAILABLE:
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: NETWORK_UNAVAILABLE");
						}

						BrocastHelper.SendRongYunStatuNetwordUnavaliable(getApplicationContext());
						break;
					case KICKED_OFFLINE_BY_OTHER_CLIENT:
						if (lg.isDebug())
						{
							lg.e(lg.fromHere(), "[IMer]", "ConnectionStatus: KICKED_OFFLINE_BY_OTHER_CLIENT");
						}

						BrocastHelper.SendRongYunStatuKickedOfflineByOtherClient(getApplicationContext());
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Failures while building the private-chat notification are caught.
	 */
	public void ShowPrivateChat(Message msg)
	{
		try
		{
			ShowPrivateChatNotification(getApplicationContext(), (Bundle) msg.obj);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The default target is HomePage. For at, comment, remuzzik and like, more than one unread
	 * item of that kind opens the matching list screen; otherwise TwDetail opens with the bundle's
	 * msgid. For follow, more than one opens the fans list; otherwise that user's detail page
	 * opens. Any other type opens HomePage. The "+ """ turns a missing string into the text
	 * "null". Any exception, e.g. a null type, shows nothing because the catch is empty.
	 */
	public void ShowNormalNotification(Message msg)
	{
		try
		{
			Boolean isMultNotification = false;
			String around = "";
			String title = "";
			String content = "";
			String type = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("title") + "";
			content = bundle.getString("content") + "";
			type = bundle.getString(cfg_key.KEY_TYPE);

			Intent intent = null;
			intent = new Intent();
			intent.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			intent.setClass(this, HomePage.class);
			if (type.equals(cfg_key.ACTION_AT) || type.equals(cfg_key.ACTION_COMMENT) || type.equals(cfg_key.ACTION_REMUZZIK)
					|| type.equals(cfg_key.ACTION_MOVED))
			{
				isMultNotification = false;
				if (type.equals(cfg_key.ACTION_AT))
				{
					isMultNotification = false;
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "count:"
								+ NotificationProfile.GetUnReadAtCount(getApplicationContext()));
					}
					if (NotificationProfile.GetUnReadAtCount(getApplicationContext()) > 1)
					{
						intent.setClass(this, NotificationAts.class);
						isMultNotification = true;
					}
				}
				if (type.equals(cfg_key.ACTION_COMMENT))
				{
					isMultNotification = false;
					if (lg.isDebug())
					{
						lg.i(
								lg.fromHere(),
								lg._FUNC_(),
								"count:"
										+ NotificationProfile.GetUnReadCommentCount(getApplicationContext(), lg._FUNC_()));
					}
					if (NotificationProfile.GetUnReadCommentCount(getApplicationContext(), lg._FUNC_()) > 1)
					{
						intent.setClass(this, NotificationComments.class);
						isMultNotification = true;
					}
				}
				if (type.equals(cfg_key.ACTION_REMUZZIK))
				{
					isMultNotification = false;
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "count:"
								+ NotificationProfile.GetUnReadReMuzzikCount(getApplicationContext()));
					}
					if (NotificationProfile.GetUnReadReMuzzikCount(getApplicationContext()) > 1)
					{
						intent.setClass(this, NotificationReMuzziks.class);
						isMultNotification = true;
					}
				}
				if (type.equals(cfg_key.ACTION_MOVED))
				{
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "count:"
								+ NotificationProfile.GetUnReadLikeCount(getApplicationContext()));
					}
					if (NotificationProfile.GetUnReadLikeCount(getApplicationContext()) > 1)
					{
						intent.setClass(this, NotificationLikes.class);
						isMultNotification = true;
					}
				}
				if (!isMultNotification)
				{
					intent.setClass(this, TwDetail.class);
					intent.putExtra(cfg_key.KEY_MSGID, bundle.getString(cfg_key.KEY_MSGID));
				}
			}
			else
			{
				if (type.equals(cfg_key.ACTION_FOLLOW))
				{
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), "count:"
								+ NotificationProfile.GetUnReadFollowCount(getApplicationContext()));
					}

					if (NotificationProfile.GetUnReadFollowCount(getApplicationContext()) > 1)
					{
						intent.setClass(this, NotificationFans.class);
					}
					else
					{
						intent.setClass(this, NewUserDetailOther.class);
						intent.putExtra(cfg_key.KEY_UID, bundle.getString(cfg_key.KEY_UID));
					}
				}
			}

			intent.putExtra(cfg_key.KEY_TYPE, type);
			if (bundle.containsKey(cfg_key.KEY_NOTIFYID))
			{
				intent.putExtra(cfg_key.KEY_NOTIFYID, bundle.getString(cfg_key.KEY_NOTIFYID));
			}
			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), intent.getExtras().toString() + "");
			}

			// An empty KEY_NEED_NOTIFY or "1" uses showNotification; any other stored value, e.g.
			// "0", uses showNotificationWithOutQuare.
			String needNotify = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY);
			if (!DataHelper.IsEmpty(needNotify) && !"1".equals(needNotify))
			{
				showNotificationWithOutQuare(around, "Muzzik", content, intent, 16990721);
			}
			else
			{
				showNotification(around, "Muzzik", content, intent, 16990721);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Several unread topic participations open the topic list; a single one opens that topic's
	 * search result with its id, name and notify id. KEY_NEED_NOTIFY picks the display method as
	 * in ShowNormalNotification.
	 */
	public void ShowTopicNotification(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			String content = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("title") + "";
			content = bundle.getString("content") + "";
			Intent des = new Intent();
			if (NotificationProfile.GetUnReadParticipateTopicCount(getApplicationContext()) > 1)
			{
				des.setClass(this, NotificationTopics.class);
			}
			else
			{
				des.setClass(this, SearchTopicResult.class);
				des.putExtra(cfg_key.KEY_TOPICID, bundle.getString(cfg_key.KEY_TOPICID));
				des.putExtra(cfg_key.KEY_NAME, bundle.getString(cfg_key.KEY_NAME));
				des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
				des.putExtra(cfg_key.KEY_TYPE, cfg_key.ACTION_USER_PARTICIPATE_TOPIC);

				if (bundle.containsKey(cfg_key.KEY_NOTIFYID))
				{
					des.putExtra(cfg_key.KEY_NOTIFYID, bundle.getString(cfg_key.KEY_NOTIFYID));
				}
			}

			String needNotify = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_NEED_NOTIFY);
			if (!DataHelper.IsEmpty(needNotify) && !"1".equals(needNotify))
			{
				showNotificationWithOutQuare(around, "Muzzik", content, des, 16990721);
			}
			else
			{
				showTopicNotification(around, "Muzzik", content, des, 16990721);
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

	/**
	 * Opens the recommended-muzzik list with the content as title. After showing, it records
	 * today's date under kEY_LAST_READ_RECOMMAND_DATE.
	 */
	public void ShowRecommandMuzziksNotificationAction(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			String content = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("title") + "";
			content = bundle.getString("content") + "";
			Intent des = new Intent();
			des.setClass(this, RecommandMuzziks.class);
			des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			des.putExtra(cfg_key.KEY_TITLE, content);
			ShowRecommandMuzziksNotification(around, "Muzzik", title, des);
			ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.kEY_LAST_READ_RECOMMAND_DATE, DataHelper.CgetDayFromTimeStamp(DataHelper
					.CgetCurrentTimeStamp())
					+ "");
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The notification opens TwDetail for the msgid in the bundle; a missing msgid becomes the
	 * text "null".
	 */
	public void ShowRecommandMuzzikNotificationAction(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			String msgid = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("content") + "";
			msgid = bundle.getString(cfg_key.KEY_MSGID) + "";

			Intent des = new Intent();
			des.setClass(this, TwDetail.class);
			des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			des.putExtra(cfg_key.KEY_MSGID, msgid);
			ShowRecommandMuzzikNotification(around, "Muzzik", title, des);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The notification opens the topic search result for KEY_TOPICID.
	 */
	public void ShowRecommandTopicNotificationAction(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("content") + "";

			Intent des = new Intent();
			des.setClass(this, SearchTopicResult.class);
			des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			des.putExtra(cfg_key.KEY_TOPICID, bundle.getString(cfg_key.KEY_TOPICID));
			ShowRecommandTopicNotification(around, "Muzzik", title, des);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the music id, name, artist and hash through to SearchMusicResult.
	 */
	public void ShowRecommandMusicNotificationAction(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("content") + "";

			Intent des = new Intent();
			des.setClass(this, SearchMusicResult.class);
			des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			des.putExtra(cfg_key.KEY_ID, bundle.getString(cfg_key.KEY_ID));
			des.putExtra(cfg_key.KEY_MUSICNAME, bundle.getString(cfg_key.KEY_MUSICNAME));
			des.putExtra(cfg_key.KEY_MUSICARTIST, bundle.getString(cfg_key.KEY_MUSICARTIST));
			des.putExtra(cfg_key.KEY_MUSICHASH, bundle.getString(cfg_key.KEY_MUSICHASH));
			ShowRecommandMusicNotification(around, "Muzzik", title, des);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens WebPage with the URL, title and message from the bundle plus a fixed image key.
	 */
	public void ShowRecommandWebPageNotificationAction(Message msg)
	{
		try
		{
			String around = "";
			String title = "";
			Bundle bundle = (Bundle) msg.obj;
			around = bundle.getString("around") + "";
			title = bundle.getString("content") + "";

			Intent des = new Intent();
			des.setClass(this, WebPage.class);
			des.putExtra(cfg_key.KEY_FROM, cfg_key.KEY_NOTIFICATION);
			des.putExtra(cfg_key.KEY_WEBSITE_URL, bundle.getString(cfg_key.KEY_WEBSITE_URL));
			des.putExtra(cfg_key.KEY_IMAGE, "FieqckeQDGWACSpDA3P0aDzmGcB6");
			des.putExtra(cfg_key.KEY_TITLE, bundle.getString(cfg_key.KEY_TITLE));
			des.putExtra(cfg_key.KEY_MSG, bundle.getString(cfg_key.KEY_MSG));
			ShowRecommandWebPageNotification(around, "Muzzik", title, des);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录上传失败的图片路径
	 * 
	 * @param filePath
	 */
	private void addUploadImageFailRecord(String filePath)
	{
		try
		{
			String cache = ConfigHelper.ReadConfig(getApplicationContext(), cfg_cache.cacheuploadFail);
			JSONObject jsonObject = new JSONObject();
			if (!DataHelper.IsEmpty(cache))
			{
				jsonObject = new JSONObject(cache);
			}
			jsonObject.put(filePath, "");
			ConfigHelper.WriteConfig(getApplicationContext(), cfg_cache.cacheuploadFail, jsonObject.toString() + "");
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	private void DealWithNotification(Bundle bundle)
	{
		NotificationHelper.DealWithNotification(getApplicationContext(), bundle);
	}

	/**
	 * 请求版本更新
	 */
	private void RequestAppVersion()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_CHANNEL, cfg_Device.Channel()));

				if (!DataHelper.IsEmpty(cfg_Device.LABEL))
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LABEL, cfg_Device.LABEL));
				}

				Message rev = HttpHelper.Get(cfgUrl.version(), 0, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(rev))
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
					if (lg.isDebug())
					{
						lg.e(lg.fromHere(), "RequestAppVersion", jsonObject.toString() + "");
					}
					ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_VERSIONINFO, jsonObject.toString());
					if (DataHelper.frontStringIsSmaller(cfgVersion.Version(), jsonObject.optString(cfg_key.KEY_VERSIONNUM)))
					{
						BrocastHelper.SendAppUpgradeBrocast(getApplicationContext());
					}
				}
			}
		}).start();
	}

	/**
	 * 请求同类型用户
	 * 
	 * @param musicid
	 *            歌曲ID
	 * @param musicname
	 *            歌名
	 * @param musicartist
	 *            歌手
	 */
	private void RequestSamePoster(final String musicid, final String musicname, final String musicartist)
	{
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "musicid    :" + musicid);
			lg.i(lg.fromHere(), lg._FUNC_(), "musicname  :" + musicname);
			lg.i(lg.fromHere(), lg._FUNC_(), "musicartist:" + musicartist);
		}
		// 同类型用户已经在集合中就不发送请求
		if (!SamePosterPool.isContain(musicname + "" + musicartist))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					if (UserProfile.isWifi())
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
					}

					Message msg = null;
					if (cfgVersion.isLucVersion())
					{
						if (DataHelper.IsEmpty(musicid))
						{
							return;
						}
						msg = Get(cfgUrl.searchSamePosters(musicid), 8297, nameValuePairs);
					}
					else
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "1"));
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_NAME, DataHelper.StringToUTF8(musicname)));
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ARTIST, DataHelper.StringToUTF8(musicartist)));

						msg = Get(cfgUrl.searchSamePosters(), 8297, nameValuePairs);
					}

					if (HttpHelper.IsSuccessRequest(msg) || cfgVersion.isLucVersion())
					{
						try
						{
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
							if (lg.isDebug())
							{
								lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject);
							}

							JSONArray jsonArray = null;
							if (cfgVersion.isLucVersion())
							{
								jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
							}
							else
							{
								jsonArray = jsonObject.getJSONArray(cfg_key.KEY_USERS);
							}
							int len = jsonArray.length();
							String key = musicname + "" + musicartist;
							ArrayList<String> users = new ArrayList<String>();

							for (int i = 0; i < len; i++)
							{
								try
								{
									JSONObject item = jsonArray.getJSONObject(i);
									FollowListAckData Data = new FollowListAckData();
									if (Data.GetData(item) != null)
									{
										users.add(Data.GetValuefromKey(cfg_key.KEY_UID));

										UserInfoPool.addUserInfo(new UserInfo(Data.GetValuefromKey(cfg_key.KEY_UID), Data
												.GetValuefromKey(cfg_key.KEY_UNAME), Data.GetValuefromKey(cfg_key.KEY_AVATAR)));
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

							if (users != null && users.size() > 0)
							{
								SamePosterPool.addSamePoster(key, users);
								BrocastHelper.SendSamePosterRecommandBrocast(BackgroundService.this.getApplicationContext());
								ConfigHelper.WriteConfig(cfg_cache.cacheSamePosters, BackgroundService.this.getApplicationContext(),
										musicname + musicartist, jsonObject.toString() + "");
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
				}
			}).start();
		}
	}

	/**
	 * 请求闪屏信息并下载闪屏图片
	 */
	private void RequestSplash()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PLATFORM, "android"));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_CHANNEL, cfg_Device.Channel(getApplicationContext())));

				if (!DataHelper.IsEmpty(cfg_Device.LABEL))
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LABEL, cfg_Device.LABEL));
				}

				Message rev = HttpHelper.Get(cfgUrl.splash(), 0, nameValuePairs);
				if (HttpHelper.IsSuccessRequest(rev))
				{
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
					ConfigHelper.WriteConfig(cfg_cache.cacheSplash, getApplicationContext(), cfg_key.KEY_SPLASH, jsonObject.toString());

					JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_SPLASHES);
					int len = jsonArray == null ? 0 : jsonArray.length();
					for (int i = 0; i < len; i++)
					{
						try
						{
							JSONObject item = (JSONObject) jsonArray.get(i);
							String image = item.optString(cfg_key.KEY_IMAGE);
							if (lg.isDebug())
							{
								lg.i(lg.fromHere(), "[" + "splash" + "]", "image = " + item.toString());
							}
							if (!DataHelper.IsEmpty(image))
							{
								if (!FileHelper.isFileExist(UserProfile.getSplashDir() + image))
								{
									String url = cfgUrl.downloadSplashImage(image);
									if (lg.isDebug())
									{
										lg.i(lg.fromHere(), "[" + "splash" + "]", "url" + " = " + url);
									}

									Downloader.downloadfile(url, UserProfile.getTempDir() + image, new DownloaderCallback()
									{
										@Override
										public void onSuccess(String filePath)
										{
											String image = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
											DataHelper.copyFile(filePath, UserProfile.getSplashDir() + image);
											FileHelper.deleteIfExist(filePath);
										}

										@Override
										public void onFail(String filePath)
										{

										}

										@Override
										public void onProgress(String filePath, int percent)
										{

										}
									});
								}
							}
							// 根据屏幕密度选择文字图片
							if (cfg_Device.getDensity(getApplicationContext()) > 2)
							{
								image = item.optString(cfg_key.KEY_TEXT_IMAGE_EX);
							}
							else
							{
								image = item.optString(cfg_key.KEY_TEXT_IMAGE);
							}
							if (!DataHelper.IsEmpty(image))
							{
								if (!FileHelper.isFileExist(UserProfile.getSplashDir() + image))
								{
									String url = cfgUrl.downloadSplashImage(image);
									if (lg.isDebug())
									{
										lg.i(lg.fromHere(), "[" + "splash" + "]", "url" + " = " + url);
									}
									Downloader.downloadfile(url, UserProfile.getTempDir() + image, new DownloaderCallback()
									{
										@Override
										public void onProgress(String filePath, int percent)
										{
										}

										@Override
										public void onSuccess(String filePath)
										{
											String image = DataHelper.GetFileNameFromFilePathWithSuffix(filePath);
											DataHelper.copyFile(filePath, UserProfile.getSplashDir() + image);
											FileHelper.deleteIfExist(filePath);
										}

										@Override
										public void onFail(String filePath)
										{
										}
									});
								}
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on its own thread and parses only the Luc response format. A response code of 2000
	 * posts 8194, which ends the session. When the "isnotify" setting is empty or "1", each
	 * category's count is added one unit at a time, and the sum goes to the total. Example:
	 * comment 2 and at 1 give two comment increments, one at increment and
	 * UnReadMessageCountUpdate(3), followed by a broadcast.
	 */
	public void getNotificationCount()
	{
		new Thread()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				Message rev = HttpHelper.Get(cfgUrl.notifysum(), 0, nameValuePairs);
				JSONObject jsonObject = null;
				boolean lucVersion = cfgVersion.isLucVersion();
				try
				{
					if (lucVersion)
					{
						jsonObject = JSONHelper.getResponseFromMessageAndLog(rev);
						if (lg.isDebug())
						{
							lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject);
						}
						try
						{
							if (jsonObject.has(cfg_key.LUC.code) && 2000 == jsonObject.optInt(cfg_key.LUC.code))
							{
								/**
								 * 退出当前会话
								 */
								BackgroundService.PostEmptyMessage(8194);
							}
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}

						if (JSONHelper.IsSuccessRequest(jsonObject))
						{
							String state = ConfigHelper.ReadConfig(BackgroundService.this, "isnotify");
							if (DataHelper.IsEmpty(state) || state.equals("1"))
							{
								int ncount = 0;
								int cnt = 0;

								cnt = jsonObject.optInt(cfg_key.LUC.comment);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadCommentCountUpdate(getApplicationContext(), 1,
												"getNotificationCount." + lg._FUNC_());
										cnt--;
									}
								}
								cnt = jsonObject.optInt(cfg_key.LUC.feedLiked);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadLikeCountUpdate(getApplicationContext(), 1);
										cnt--;
									}
								}

								cnt = jsonObject.optInt(cfg_key.LUC.at);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadAtCountUpdate(getApplicationContext(), 1);
										cnt--;
									}
								}

								cnt = jsonObject.optInt(cfg_key.LUC.follow);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadFollowCountUpdate(getApplicationContext(), 1);
										cnt--;
									}
								}

								cnt = jsonObject.optInt(cfg_key.LUC.feedReposted);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadReMuzzikCountUpdate(getApplicationContext(), 1);
										cnt--;
									}
								}

								cnt = jsonObject.optInt(cfg_key.LUC.participateTopic);
								if (cnt > 0)
								{
									ncount += cnt;
									while (cnt > 0)
									{
										NotificationProfile.UnReadParticipateTopicCountUpdate(getApplicationContext(), 1);
										cnt--;
									}
								}

								if (ncount > 0)
								{
									NotificationProfile.UnReadMessageCountUpdate(ncount);
									BrocastHelper.SendNotificationBrocast(BackgroundService.this.getApplicationContext());
								}
							}
						}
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
		}.start();
	}

	/**
	 * 处理JSONarray
	 * 
	 * @param jsonArray
	 * @param len
	 * @return
	 */
	public int DealWithJSONArray(JSONArray jsonArray, int len)
	{
		int AddItemSum = 0;
		for (int i = 0; i < len; i++)
		{
			try
			{
				JSONObject item = jsonArray.getJSONObject(i);
				NotificationAckData Data = new NotificationAckData();
				if (Data.GetData(item) != null)
				{
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), "NOTIFY" + "-" + "DATA", Data.GetMetaData().toString() + "");
					}

					boolean isSaw = (Boolean) Data.GetMetaData().get(cfg_key.KEY_ISSAW);
					boolean isRead = (Boolean) Data.GetMetaData().get(cfg_key.KEY_ISREAD);
					if (!isRead && !isSaw)
					{
						String Type = Data.GetValuefromKey(cfg_key.KEY_NOTIFYACTION);

						if (Type.equals(cfg_key.ACTION_FOLLOW) || Type.equals(cfg_key.ACTION_FRIEND_AT)
								|| Type.equals(cfg_key.ACTION_FRIEND_IN))
						{
							NotificationProfile.UnReadFollowCountUpdate(getApplicationContext(), 1);
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
						else if (Type.equals(cfg_key.ACTION_AT))
						{
							NotificationProfile.UnReadAtCountUpdate(getApplicationContext(), 1);
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
						else if (Type.equals(cfg_key.ACTION_COMMENT))
						{
							NotificationProfile.UnReadCommentCountUpdate(getApplicationContext(), 1, lg._FUNC_());
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
						else if (Type.equals(cfg_key.ACTION_MOVED))
						{
							NotificationProfile.UnReadLikeCountUpdate(getApplicationContext(), 1);
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
						else if (Type.equals(cfg_key.ACTION_REMUZZIK))
						{
							NotificationProfile.UnReadReMuzzikCountUpdate(getApplicationContext(), 1);
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
						else if (Type.equals(cfg_key.ACTION_USER_PARTICIPATE_TOPIC))
						{
							NotificationProfile.UnReadParticipateTopicCountUpdate(getApplicationContext(), 1);
							NotificationProfile.UnReadMessageCountUpdate(-1);
							AddItemSum++;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return AddItemSum;
	}

	/**
	 * 反馈
	 */
	private void PostFeedBack(final Bundle bundle)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message rev = null;

				if (cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.content, bundle.getString(cfg_key.KEY_MSG)));
					rev = Put(cfgUrl.feedback(), 50, nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MSG, bundle.getString(cfg_key.KEY_MSG)));
					rev = Post(cfgUrl.feedback(), 50, nameValuePairs);
				}

				if (HttpHelper.IsSuccessRequest(rev))
				{
					ToastHelper.SendToastMessage(message_queue, UserProfile.isChinese() ? "提交成功！谢谢反馈" : "Thanks for you feeback!");
				}
				else
				{
					ToastHelper.SendToastMessage(message_queue, UserProfile.isChinese() ? "提交失败！请检查你的设备联网状态"
							: "Please Check your device's network connetion");
				}
			}
		}).start();
	}

	/**
	 * 修改用户资料
	 * 
	 * @param bundle
	 */
	private void ModefyProfile(final Bundle bundle)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (lg.isDebug())
					{
						lg.i(lg.fromHere(), "bundle", bundle.toString() + "");
					}
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					if (bundle.containsKey(cfg_key.KEY_AVATAR))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_AVATAR, bundle.getString(cfg_key.KEY_AVATAR)));
					}
					if (bundle.containsKey(cfg_key.KEY_DESCRIPTION))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_DESCRIPTION, bundle.getString(cfg_key.KEY_DESCRIPTION)));
					}
					if (bundle.containsKey(cfg_key.KEY_COMPANY))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_COMPANY, bundle.getString(cfg_key.KEY_COMPANY)));
					}
					if (bundle.containsKey(cfg_key.KEY_SCHOOL))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_SCHOOL, bundle.getString(cfg_key.KEY_SCHOOL)));
					}
					if (bundle.containsKey(cfg_key.KEY_BIRTHDAY))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_BIRTHDAY, bundle.getString(cfg_key.KEY_BIRTHDAY)));
					}
					if (bundle.containsKey(cfg_key.KEY_GENDER))
					{
						nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_GENDER, bundle.getString(cfg_key.KEY_GENDER)));
					}
					if (bundle.containsKey(cfg_key.KEY_MUSIC_STYLE))
					{

						try
						{
							ArrayList<String> list = bundle.getStringArrayList(cfg_key.KEY_MUSIC_STYLE);
							JSONArray jsonArray = new JSONArray();
							for (String item : list)
							{
								if (cfgVersion.isLucVersion())
								{
									jsonArray.put(item);
								}
								else
								{
									JSONObject jsonObject = new JSONObject();
									jsonObject.put(cfg_key.KEY_ID, item);
									jsonArray.put(jsonObject);
								}
							}
							nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MUSIC_STYLE, jsonArray.toString()));
						}
						catch (Exception e)
						{
							if (lg.isDebug())
							{
								e.printStackTrace();
							}
						}
					}
					Message rev = Post(cfgUrl.modeftProfile(), 50, nameValuePairs);
					if (HttpHelper.IsSuccessRequest(rev))
					{
						ToastHelper.SendToastMessage(message_queue, UserProfile.isChinese() ? "修改成功" : "Update Success");
						// 广播至Activity
						Bundle b = new Bundle();
						if (bundle.containsKey(cfg_key.KEY_AVATAR))
						{
							b.putString(cfg_key.KEY_AVATAR, bundle.getString(cfg_key.KEY_AVATAR));
						}
						if (bundle.containsKey(cfg_key.KEY_DESCRIPTION))
						{
							b.putString(cfg_key.KEY_DESCRIPTION, bundle.getString(cfg_key.KEY_DESCRIPTION));
						}
						if (bundle.containsKey(cfg_key.KEY_AVATAR))
						{
							ConfigHelper.WriteConfig(getBaseContext(), cfg_key.KEY_UIMG, bundle.getString(cfg_key.KEY_AVATAR));
							UserProfile.setImg(lg.fromHere(), bundle.getString(cfg_key.KEY_AVATAR));
							UserInfoPool.addUserInfo(new UserInfo(UserProfile.getId(), UserProfile.getName(), UserProfile.getAvatar()));
						}
						BrocastHelper.SendUpdateProfileBrocast(BackgroundService.this.getApplicationContext(), b);
					}
					else
					{
						ToastHelper.SendToastMessage(message_queue, UserProfile.isChinese() ? "修改失败" : "Update Profile Fail");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 关注某人
	 * 
	 * @param _userid
	 */
	public void FollowUser(final String _userid)
	{
		new Thread()
		{
			public void run()
			{
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "FollowUser", _userid);
				}

				Message msg = null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.followerId, _userid));
					msg = Post(cfgUrl.follow(), 0, nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
					msg = Post(cfgUrl.follow(), 0, nameValuePairs);
				}
				if (HttpHelper.IsSuccessRequest(msg))
				{
					FollowPool.FollowUser(_userid);
					CacheHelper.updateUserDetailCache(BackgroundService.this.getApplicationContext(), _userid, true);
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_UID, _userid);
					BrocastHelper.FollowSuccessBrocast(getApplicationContext(), bundle);
				}
			}
		}.start();
	}

	/**
	 * 取消关注某人
	 * 
	 * @param _userid
	 */
	public void UnFollowUser(final String _userid)
	{
		new Thread()
		{
			public void run()
			{
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "FollowUser", _userid);
				}

				Message msg = null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (cfgVersion.isLucVersion())
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.followerId, _userid));
					msg = Post(cfgUrl.unfollow(), 0, nameValuePairs);
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, _userid));
					msg = Post(cfgUrl.unfollow(), 0, nameValuePairs);
				}

				if (HttpHelper.IsSuccessRequest(msg))
				{
					FollowPool.UnFollowUser(_userid);
					CacheHelper.updateUserDetailCache(BackgroundService.this.getApplicationContext(), _userid, false);
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_UID, _userid);
					BrocastHelper.UnFollowSuccessBrocast(getApplicationContext(), bundle);
				}
			}
		}.start();
	}

	/**
	 * 请求muzzik详细信息
	 * 
	 * @param bundle
	 */
	public void RequestTwDetail(final Bundle bundle)
	{
		if (DataHelper.IsEmpty(UserProfile.getToken()))
		{
			// 未登录不请求
		}
		else
		{
			String msgid = bundle.getString(cfg_key.KEY_MSGID);
			String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), msgid);
			if (DataHelper.IsEmpty(cache))
			{
				if (DataHelper.IsEmpty(msgid))
				{
					// 无效的msgid
				}
				else if (DataHelper.mayBeIsTimeStamp(msgid))
				{
					// 无效的msgid,可能是时间戳
				}
				else
				{
					new Thread()
					{
						public void run()
						{
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							Message msg = Get(cfgUrl.mdetail(bundle.getString(cfg_key.KEY_MSGID)), 64,
									nameValuePairs);
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);

							if (JSONHelper.IsRequestSuccess(jsonObject))
							{
								CacheHelper.addTwCache(getApplicationContext(), bundle.getString(cfg_key.KEY_MSGID), jsonObject
										.toString()
										+ "");
								// 通知数据刷新
								BackgroundService.PostEmptyMessage(8238);
								TwDetailAckData Data = new TwDetailAckData();
								if (Data.GetData(jsonObject) != null)
								{
									TwDetailPool.addTwDetailInfo(Data.GetMetaData());
								}
							}
							else
							{
								int StataeCode = ((Bundle) msg.obj).getInt(cfg_key.KEY_STATECODE);
								if (404 == StataeCode)
								{
									String mid = bundle.getString(cfg_key.KEY_MSGID);
									// 不存在或已经被删除
									DeletePool.DeleteTw(mid);
									ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, getApplicationContext(), mid,
											cfg_Error.msg_deleted);
								}
							}
						}
					}.start();
				}
			}
			else
			{
				// 数据已经存在了,不需要重新请求了
			}
		}
	}

	/**
	 * 请求用户资料
	 * 
	 * @param bundle
	 */
	private void RequestUserInfoDetail(Bundle bundle)
	{
		final String uid = bundle.getString(cfg_key.KEY_UID);
		String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail, getApplicationContext(), uid);
		if (DataHelper.IsEmpty(cache))
		{
			if (DataHelper.IsEmpty(uid))
			{
			}
			else if (DataHelper.mayBeIsTimeStamp(uid))
			{
			}
			else
			{
				new Thread()
				{
					public void run()
					{
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						Message msg = Get(cfgUrl.udetailSimple(uid), 48, nameValuePairs);
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						if (JSONHelper.IsRequestSuccess(jsonObject))
						{
							UserDetailAckData Data = new UserDetailAckData();
							if (Data.GetData(jsonObject) != null)
							{
								CacheHelper.addUserInfoCache(getApplicationContext(), uid, jsonObject.toString() + "");
								BrocastHelper.SendCacheUdetailLoadSuccessBrocast(getApplicationContext());
								if (Data.Contains(cfg_key.KEY_UID))
								{
									try
									{
										String uid = Data.GetValuefromKey(cfg_key.KEY_UID);
										if (UserInfoPool.isContainUser(uid))
										{
											String imgkey = UserInfoPool.getUserInfo(uid).getAvatar();
											if (message_queue != null)
											{
												Bundle bundle = new Bundle();
												bundle.putInt(cfg_key.KEY_OPERATECODE, 8265);
												bundle.putString(cfg_key.KEY_UID, uid);
												bundle.putString(cfg_key.KEY_IMAGE, imgkey);
												BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(),
														8265, bundle));
											}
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
							}
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 请求用户资料,为了在地图上显示
	 * 
	 * @param bundle
	 */
	private void RequestUserInfoDetailForMap(Bundle bundle)
	{
		final String uname = bundle.getString(cfg_key.KEY_UNAME);
		String cache = ConfigHelper.ReadConfig(cfg_cache.mapNameToId, getApplicationContext(), uname);
		if (DataHelper.IsEmpty(cache))
		{
			new Thread()
			{
				public void run()
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					Message msg = HttpHelper
							.Get(cfgUrl.udetail(DataHelper.StringToUTF8(uname)), 55, nameValuePairs);
					JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					if (JSONHelper.IsRequestSuccess(jsonObject))
					{
						try
						{
							UserDetailAckData data = new UserDetailAckData();

							data.GetData(jsonObject);
							CacheHelper.addUserInfoCache(getApplicationContext(), data.GetValuefromKey(cfg_key.KEY_UID), jsonObject
									.toString()
									+ "");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 根据音乐id请求播放音乐
	 * 
	 * @param _id
	 *            音乐id
	 * @param music_hashcode
	 *            bundle里面带过来的music hashcode
	 */
	private void CheckRecommandHostForPlayById(String _id, String music_hashcode)
	{
		GetUrlFromIdThread t = new GetUrlFromIdThread(getApplicationContext(), _id, music_hashcode);
		t.needReq();
		t.start();
	}

	/**
	 * 根据hashcode去请求播放音乐
	 * 
	 * @param _key
	 */
	private void CheckRecommandHostForPlayByKey(String _key)
	{
		if (!DataHelper.IsEmpty(_key))
		{
			if (_key.contains("Muzzik"))
			{
				CheckRecommandHostForKey(DataHelper.GetFileNameFromFilePathWithSuffix(_key), 16);
			}
			else
			{
				CheckRecommandHostForKey(_key, 16);
			}
		}
	}

	/**
	 * 根据hashcode去缓存文件
	 * 
	 * @param _key
	 */
	private void CheckRecommandHostForCacheByKey(String _key, int Code)
	{
		if (!DataHelper.IsEmpty(_key))
		{
			if (_key.contains("Muzzik"))
			{
				CheckRecommandHostForKey(DataHelper.GetFileNameFromFilePathWithSuffix(_key), Code);
			}
			else
			{
				CheckRecommandHostForKey(_key, Code);
			}
		}
	}

	/**
	 * 根据歌曲的HashCode值自动去请求云端服务
	 * 
	 * @param _key
	 *            歌曲的HashCode值
	 */
	private void CheckRecommandHostForKey(String _key, int RequestCode)
	{
		GetUrlFromKeyThread t = new GetUrlFromKeyThread(getApplicationContext(), _key, RequestCode);
		if (t.needReq())
		{
			t.start();
		}
	}

	/**
	 * 获取显示过的提示历史记录,防止重复提示
	 * 
	 * @return
	 */
	public HashMap<String, String> ToastHistory()
	{
		if (toastHistory == null)
		{
			toastHistory = new HashMap<String, String>();
		}
		return toastHistory;
	}

	/**
	 * 关闭应用程序
	 */
	public void TurnOffMuzzik()
	{
		/**
		 * 停止推送服务
		 */
		PushService.TurnOff();
		Intent intent = new Intent();
		intent.setClass(this, PushService.class);
		stopService(intent);

		/**
		 * 停止播放服务,如果有
		 */
		if (PlayService.isPlaying())
		{
			PlayService.forceStop();
			intent = new Intent();
			intent.setClass(this, PlayService.class);
			stopService(intent);
		}

		/*
		 * 写入关闭时间戳
		 */
		ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_IS_TURN_OFF, System.currentTimeMillis() + "");
		String is_turn_off = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_IS_TURN_OFF);
		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), "[TurnOffMuzzik]", "is_turn_off" + " = " + is_turn_off);
		}

		/**
		 * 应用销毁
		 */
		MuzzikApp.MuzzikAppInstance().exit();
		intent = new Intent();
		intent.setClass(this, BackgroundService.class);
		stopService(intent);
	}

	/**
	 * 退出当前的会话
	 */
	public void ExitCurrentSession()
	{
		/**
		 * 结束友盟统计
		 */
		MobclickAgent.onKillProcess(getApplicationContext());

		int width = cfg_Device.getWidth(getApplicationContext());
		int height = cfg_Device.getHeight(getApplicationContext());
		float density = cfg_Device.getDensity(getApplicationContext());
		String rootDir = ConfigHelper.ReadConfig(getBaseContext(), cfg_key.KEY_ROOTDIR);

		// 清空整个删除池
		DeletePool.InitDeletePool();

		// 清空TwDetail的缓存
		TwDetailPool.clear();

		// 清空User的缓存
		UserInfoPool.clear();

		// 清空用户资料配置
		ConfigHelper.DestoryUserProfile(this);

		// 清空Muzzik缓存
		ConfigHelper.DestoryMuzzikCache(this);

		// 清空用户缓存
		ConfigHelper.DestoryUserCache(this);

		// 清空通知缓存
		ConfigHelper.DestoryNotificationCache(this);

		// 其他配置写入
		cfg_Device.init(width, height, density, 0, 0);
		ConfigHelper.WriteConfig(getBaseContext(), "height", height + "");
		ConfigHelper.WriteConfig(getBaseContext(), "width", width + "");
		ConfigHelper.WriteConfig(getBaseContext(), "density", density + "");
		ConfigHelper.WriteConfig(getBaseContext(), cfg_key.KEY_ROOTDIR, rootDir);

		/**
		 * 关闭程序和音乐服务
		 */
		TurnOffMuzzik();

		System.exit(0);
	}

	public static void CalculateFileHashCode(final String filePath)
	{
		new Thread()
		{
			public void run()
			{
			}
		}.start();
	}

	/**
	 * 开始扫描本地音乐文件
	 */
	public void StartToScanLocalFile()
	{
		new Thread()
		{
			public void run()
			{
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), "function call", "StartToScanLocalFile");
				}

				getMediaStoreMusic();
			}
		}.start();
	}

	/**
	 * 取的本地文件音乐
	 */
	public void getMediaStoreMusic()
	{
		MusicScanHelper.getMediaStoreMusicForChoseMusic(getApplicationContext(), false);
		MusicScanHelper.getMediaStoreMusic(this);
		MusicScanHelper.ScanMp3File(this);
	}

	/**
	 * 更新应用
	 * 
	 * @param bundle
	 */
	public void UpgradeApplication(final Bundle bundle)
	{
		if (BackgroundService.message_queue != null)
		{
			ToastHelper.SendToastMessage(message_queue, UserProfile.isChinese() ? "后台下载新版Muzzik中..." : "");
		}

		Intent intent = new Intent();
		intent.setClass(this, UpgradeService.class);
		startService(intent);
	}

	/**
	 * 注册需要用到的广播
	 */
	public void RegisterBrocast()
	{

		MessageManager.getInstance().initialize(this);

		// 注册接听电话状态监听
		phoneStat = new PhoneStatReceiver();
		IntentFilter phoneStatintentFilter = new IntentFilter();
		phoneStatintentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneStat, phoneStatintentFilter);

		// 注册接听推送
		getuiReceiver = new GeTuiReceiver();
		IntentFilter getuiFilter = new IntentFilter();
		getuiFilter.addAction(cfg_Brocast.BROCAST_PLAY_GETUI);
		registerReceiver(getuiReceiver, getuiFilter);

		// 注册通知更新广播
		notificcationReceiver = new MuzzikBroadcastReceiver(message_queue, 8231);
		IntentFilter noticationFilter = new IntentFilter();
		noticationFilter.addAction(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE);
		registerReceiver(notificcationReceiver, noticationFilter);

		// 监听网络变化
		networkStatuChange = new MuzzikBroadcastReceiver(message_queue, 8217);
		IntentFilter netWorkChangeFilter = new IntentFilter();
		netWorkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStatuChange, netWorkChangeFilter);
	}

	/**
	 * 取消广播的注册
	 */
	public void UnRegisterBrocast()
	{
		unregisterReceiver(notificcationReceiver);
		unregisterReceiver(getuiReceiver);
		try
		{
			unregisterReceiver(phoneStat);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		try
		{
			unregisterReceiver(networkStatuChange);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A restart happens only when KEY_IS_TURN_OFF is empty or "0". TurnOffMuzzik writes a
	 * millisecond timestamp there, so a user-requested shutdown keeps the service down.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UnRegisterBrocast();

		String is_turn_off = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_IS_TURN_OFF);
		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), "[onDestroy]", "is_turn_off" + " = " + is_turn_off);
		}

		if (DataHelper.IsEmpty(is_turn_off) || "0".equals(is_turn_off))
		{
			/**
			 * 非用户主动关闭,服务后自动复活
			 */
			ReBorn();
		}
	}

	/**
	 * 重新启动服务
	 */
	private void ReBorn()
	{
		// startService from onDestroy creates a fresh instance whose onStartCommand receives the
		// restart code.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// SERVICE_RESTART makes onStartCommand recreate the Handler if it is missing, register the broadcasts
		// again and rescan local music.
		bundle.putInt("MessageType", OperateType.SERVICE_RESTART);
		intent.setClass(this, BackgroundService.class);
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * Static entry point for other classes. With no Handler yet, the message is dropped and only
	 * logged.
	 */
	public static void PostMessage(Message msg)
	{
		if (message_queue != null)
		{
			message_queue.sendMessage(msg);
		}
		else
		{
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), "PostMessage", "F**k, BackgroundService is NULL");
			}
		}
	}

	/**
	 * Same null handling as PostMessage, delivering after delayMillis.
	 */
	public static void PostMessageDelay(Message msg, int delayMillis)
	{
		if (message_queue != null)
		{
			message_queue.sendMessageDelayed(msg, delayMillis);
		}
		else
		{
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), "PostMessage", "F**k, BackgroundService is NULL");
			}
		}
	}

	/**
	 * Sends a message with null obj, so the code must be one DispatchMessage handles without
	 * reading a bundle.
	 */
	public static void PostEmptyMessage(int what)
	{
		if (message_queue != null)
		{
			message_queue.sendEmptyMessage(what);
		}
		else
		{
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), "PostMessage", "F**k, BackgroundService is NULL");
			}
		}
	}
}
