/*
 * Downloads a new APK from the URL in the start intent's extras, shows its progress in a custom
 * notification and then opens the system installer. UpgradeApplication empties the update
 * directory, builds a timestamped file path, sets up the notification and runs Downloader on a
 * worker thread. The download callback updates the progress field and posts
 * UPDATE_DOWNLOAD_PROGRESS to message_queue_. That handler, created in onCreate on the main
 * thread, redraws the notification. Success or failure cancels the notification and stops the
 * service.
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

import profile.UserProfile;

import util.DataHelper;
import util.ToastHelper;
import util.data.lg;
import util.net.Downloader;
import util.ui.ImgHelper;

public class DownloadAppService extends BaseService{

	/**
	 * Used only to give getMessageType a name.
	 */
	private final int UPGRADE_APP				= 177;			//APP版本升级
	private final int INIT_NOTIFICATION			= 178;			//初始化通知栏
	private final int UPDATE_DOWNLOAD_PROGRESS  = 179;
	
	private int progress = 0;
	private RemoteViews view = null;
	/**
	 * One Notification object is reused; InitNofication sets its icon and SetDownloadProgress its
	 * view and intent on each update.
	 */
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private Intent intent = null;
	private PendingIntent pIntent = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The handler must exist before onStartCommand, because UpgradeApplication sends to it.
		InitMessageQueue();
	}
	public void InitMessageQueue(){
		message_queue_ = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case INIT_NOTIFICATION:
						InitNofication();
						break;
					case UPDATE_DOWNLOAD_PROGRESS:
						SetDownloadProgress();
						break;
					default:
						break;
				}
			}
		};
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags , int startId){
		try{
			// Any failure here, including missing extras, is only printed, and the service is
			// still started.
			UpgradeApplication(intent.getExtras());
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void InitNofication(){
		//1.绑定通知栏View
		manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		view = new RemoteViews(getPackageName(), R.layout.notification_download);
		//2.绑定通知栏Notification
		intent = new Intent(this, DownloadAppService.class);

		// Tapping the notification sends a start command to this same service.
		pIntent = PendingIntent.getService(this, 0, intent, 0);
		notification.icon = R.drawable.smallogo;
		view.setImageViewResource(R.id.image, R.drawable.logo);
	}
    
    public void SetDownloadProgress(){
    	
		// The bar is 390 by 3 density-independent units scaled to pixels; at density 2.0 it is 780
		// by 6.
		Drawable drawable = ImgHelper.makeDownloadProgress(
				(int)(390*cfg_Device.getDensity()),
				(int)(3*cfg_Device.getDensity()),
				progress);
		// If no drawable comes back, the previous bar image stays but the percentage text is still
		// updated.
		if(drawable != null){
			view.setImageViewBitmap(R.id.progress_bar, ((BitmapDrawable)drawable).getBitmap());
		}
		
		view.setTextViewText(R.id.download_rate, progress+"%");
		notification.contentView = view;
		notification.contentIntent = pIntent;
		
        try {
			// Notification id 0 is reused, so each update replaces the last, and the callbacks
			// cancel the same id.
			manager.notify(0, notification);
		} catch (Exception e) {
		}
	
    }
	
	public void UpgradeApplication(Bundle bundle){
		
		try{
			final String appdownloadPath = bundle.getString(cfg_key.KEY_WEBSITE_URL);
			final String RootDir = UserProfile.getUpdateDir();
			// The file name is a timestamp, so each run gets a new path.
			final String filePath = RootDir + DataHelper.getCurrentTimeStamp()+".apk";
			String downloadPath = appdownloadPath;
			
			if(lg.isDebug()){
				lg.i(lg.fromHere(), "downloadPath", ""+downloadPath);
			}
			
			//3.清除数据
			File rootDirFile = new File(RootDir);
			File[] files = rootDirFile.listFiles();
			for(File file :files){
				if(file.isFile()){
					file.delete();
				}
			}
			
			//4.判断是否已经下载
			File apkFile = new File(filePath);
			if(apkFile.exists()){
				IntallNewestVersiobApp(filePath);
				return ;
			}
			
			//5.初始化推送
			InitNofication();
			
			//6.开始下载
			progress = 0;
			message_queue_.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
			
			new Thread(){
	    		public void run(){
				Downloader.downloadfile(downloadPath, filePath, new Downloader.DownloaderCallback(){
					
					@Override
					public void onSuccess(String filePath) {
						manager.cancel(0);
						IntallNewestVersiobApp(filePath);
						
						//退出服务
						if (lg.isDebug()) {
							lg.e(lg.fromHere(), "after install", "");
						}
						StopSelf();
					}
					
					@Override
					public void onProgress(String filePath, int percent) {
						// Only a rising percentage is posted, so reports of 12, 12, 13 cause two
						// redraws, not three.
						if(percent > progress){
							progress = percent;
							message_queue_.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
						}
					}
					
					@Override
					public void onFail(String filePath) {
						manager.cancel(0);
						ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.DOWNLOAD_APP_ERROR);
						StopSelf();
					}
				});}}.start();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void StopSelf(){
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(DownloadAppService.this, DownloadAppService.class);
		stopService(serviceIntent);
	}
	
	public void IntallNewestVersiobApp(String AppPath){
		File apkFile = new File(AppPath);
		if(apkFile != null){
			// Nothing is launched if the file is missing.
			if(apkFile.exists()){
				Intent intent = new Intent();
				// NEW_TASK is needed to start an activity from a Service context; the APK MIME
				// type routes the file to the package installer.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Maps a message code to a readable name; any other code, INIT_NOTIFICATION included, gives
	 * "UnKnowMessageType".
	 */
	public String getMessageType(int Type)
	{
		String MessageType = "UnKnowMessageType";
		switch(Type)
		{
			case UPGRADE_APP 				:MessageType = "UPGRADE_APP";					break;
			case UPDATE_DOWNLOAD_PROGRESS 	:MessageType = "UPDATE_DOWNLOAD_PROGRESS";		break;
		}
		return MessageType;
	}
}
