/*
 * Downloads and installs a new app package when the service is started. onStartCommand calls
 * UpgradeApplication, which reads the download URL from stored version-info JSON and deletes the
 * files in the update directory. It then either installs a file already at the target path or
 * starts a background download. Progress moves from the download thread to the main thread through
 * the message_queue_ Handler created in onCreate, which redraws a custom progress notification. On
 * success the package installer is opened and the service stops itself; on failure a toast is
 * queued and the service stops.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Notice;
import config.cfg_key;

import java.io.File;

import org.json.JSONObject;

import profile.NotificationProfile;
import profile.UserProfile;

import util.DataHelper;
import util.ToastHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Downloader;
import util.ui.ImgHelper;

/**
 * 
 * @ClassName: UpgradeService
 * @Description: 升级服务
 * 
 */
public class UpgradeService extends BaseService
{
	/**
	 * The handler acts only on UPDATE_DOWNLOAD_PROGRESS; getMessageType names UPGRADE_APP as well.
	 */
	private final int UPGRADE_APP = 177;
	private final int INIT_NOTIFICATION = 178;
	private final int UPDATE_DOWNLOAD_PROGRESS = 179;
	/**
	 * Highest percentage seen so far; the download callbacks write it and SetDownloadProgress
	 * reads it, and it only rises during a download.
	 */
	private int progress = 0;
	private RemoteViews view = null;
	/**
	 * One Notification reused for every progress update, so each notify redraws the same entry
	 * under id 0.
	 */
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private Intent intent = null;
	private PendingIntent pIntent = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		InitMessageQueue();
	}

	/**
	 * 
	 * Function: 初始化消息队列
	 * 
	 */
	public void InitMessageQueue()
	{
		// A Handler made without arguments in onCreate is bound to the main thread, so progress
		// redraws run there whichever thread sends the message.
		message_queue_ = new Handler() {
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case UPDATE_DOWNLOAD_PROGRESS:
					SetDownloadProgress();
					break;
				}
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// The start Intent's extras are not used; UpgradeApplication takes its data from
			// stored config.
			UpgradeApplication(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * Function: 初始化下载的通知
	 * 
	 */
	public void InitNofication()
	{
		// Must run before SetDownloadProgress, which uses manager, view and pIntent.
		manager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		view = new RemoteViews(getPackageName(),R.layout.notification_download);
		intent = new Intent();
		// The PendingIntent wraps an empty broadcast Intent with no action or component.
		pIntent = PendingIntent.getBroadcast(this,0,intent,0);
		notification.icon = R.drawable.smallogo;
		view.setImageViewResource(R.id.image,R.drawable.logo);
	}

	/**
	 * 
	 * Function: 设置下载的进度
	 * 
	 */
	public void SetDownloadProgress()
	{
		// The bar is 390 by 3 density-scaled units; at density 2.0 that is 780 by 6 pixels.
		Drawable draw = ImgHelper.makeDownloadProgress((int)(390.0F * cfg_Device.getDensity()),(int)(3.0F * cfg_Device.getDensity()),progress);
		// Without a drawable the bar image is left unchanged and only the percentage text updates.
		if (draw != null) view.setImageViewBitmap(R.id.progress_bar,((BitmapDrawable)draw).getBitmap());
		view.setTextViewText(R.id.download_rate,progress + "%");
		notification.contentView = view;
		notification.contentIntent = pIntent;
		try
		{
			manager.notify(0,notification);
			// Also broadcasts the percentage; failures from notify or the broadcast are ignored.
			BrocastHelper.SendDownloadNewVersionProgressBrocast(getApplicationContext(),progress);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * 
	 * Function: 完成升级操作，下载升级文件到相应的目录下
	 * 
	 * @param bundle
	 */
	public void UpgradeApplication(Bundle bundle)
	{
		String downloadPath = "";
		try
		{
			String content = ConfigHelper.ReadConfig(getApplicationContext(),cfg_key.KEY_VERSIONINFO);
			// Missing or malformed version info throws into the outer catch, and nothing is
			// downloaded.
			JSONObject json_data = new JSONObject(content);
			String appdownloadPath = json_data.getString(cfg_key.KEY_APPDOWNLOADPATH);
			String RootDir = UserProfile.getUpdateDir();
			// The target name is the current timestamp plus ".apk" inside the update directory.
			final String filePath = RootDir + DataHelper.getCurrentTimeStamp() + ".apk";
			downloadPath = appdownloadPath;
			if (lg.isDebug()) lg.i(lg.fromHere(),"downloadPath",downloadPath + "");
			File file = new File(RootDir);
			File[] files = file.listFiles();
			// Deletes every plain file in the update directory and leaves subdirectories in place.
			for (File f : files)
			{
				if (f.isFile()) f.delete();
			}
			File app = new File(filePath);
			if (app.exists())
			{
				IntallNewestVersiobApp(filePath);
			}
			else
			{
				InitNofication();
				// Resets progress and shows the 0% notification before the download thread starts.
				progress = 0;
				message_queue_.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
				final String url = downloadPath;
				new Thread()
				{
					public void run()
					{
						Downloader.downloadfile(url,filePath,new Downloader.DownloaderCallback() {
							@Override
							public void onSuccess(String filePath)
							{
								// Stores the final progress and path, removes the progress
								// notification, opens the installer, then stops the service.
								NotificationProfile.SetDownloadProgress(progress);
								NotificationProfile.SetNewAppFilePath(filePath);
								manager.cancel(0);
								IntallNewestVersiobApp(filePath);
								if (lg.isDebug()) lg.e(lg.fromHere(),"after install","");
								StopSelf();
							}

							@Override
							public void onProgress(String filePath,int percent)
							{
								// Only a rise triggers a redraw; for example, reports of 10, 10, 9
								// and 11 send two updates.
								if (percent > progress)
								{
									progress = percent;
									message_queue_.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
									NotificationProfile.SetDownloadProgress(progress);
								}
							}

							@Override
							public void onFail(String filePath)
							{
								// Removes the progress notification and queues an error toast on
								// BackgroundService's message queue before stopping.
								manager.cancel(0);
								ToastHelper.SendToastMessage(BackgroundService.message_queue,cfg_Notice.DOWNLOAD_APP_ERROR);
								StopSelf();
							}
						});
					}
				}.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Function: 关闭当前服务
	 * 
	 */
	public void StopSelf()
	{
		// Stops the service with an explicit Intent that names this class.
		Intent service = new Intent();
		service.setClass(this,UpgradeService.class);
		this.stopService(service);
	}

	/**
	 * 启动新版软件
	 */
	public void IntallNewestVersiobApp(String AppPath)
	{
		// Opens the system package installer through ACTION_VIEW with the package MIME type;
		// FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a service. A missing
		// file does nothing.
		File file = new File(AppPath);
		if (null != file && file.exists())
		{
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	public String getMessageType(int Type)
	{
		// Codes not listed below, such as INIT_NOTIFICATION, give this default.
		String MessageType = "UnKnowMessageType";
		switch (Type)
		{
		case UPGRADE_APP:
			MessageType = "UPGRADE_APP";
			break;
		case UPDATE_DOWNLOAD_PROGRESS:
			MessageType = "UPDATE_DOWNLOAD_PROGRESS";
			break;
		}
		return MessageType;
	}
}
