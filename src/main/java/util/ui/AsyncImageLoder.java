/*
 * Loads user avatars and other images from external storage as down-scaled bitmaps, and fetches
 * missing avatars from the server in the background. A missing avatar is not returned in the same
 * call: the loader returns null, starts a download into the temp directory, and, on success,
 * copies the file into the avatar directory and posts message 8237 with the image key, so callers
 * can load again later. A shared, lock-guarded map of request times keeps the same key from being
 * downloaded more than once in 30 seconds. Each local read first checks that external storage is
 * mounted.
 */
package util.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import config.cfgUrl;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import locks.RequestImageRecordLock;

import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;
import util.net.Downloader;

public class  AsyncImageLoder {

	/**
	 * Maps an image key to the time, in milliseconds, of its last download request; it is created
	 * lazily and shared by all instances.
	 */
	private static Hashtable<String, Long> ReqSet = null;

	
	/**
	 * Writes the bitmap as a PNG to the avatar directory under the key plus the round-avatar
	 * suffix. It returns without writing if storage is not mounted or the file cannot be opened,
	 * and it still closes the stream when flush fails.
	 */
	public static void storeRoundDrawableToDisk(String imagekey, Bitmap mBitmap)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File mFile = new File(UserProfile.getAvatarDir()+ imagekey + cfg_key.KEY_ROUND_AVATAR);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(mFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public AsyncImageLoder() {
	}

	/**
	 * The width and height are passed on unchanged as pixels, unlike loadLocalAvatarDrawable,
	 * which treats them as dp.
	 */
	public Bitmap loadLocalDrawable(final String filePath, int width, int height) {
		return tryToLoadImageFromLocal(filePath, width, height);
	}

	public Drawable loadLocalDrawable(final String filePath) {
		Bitmap bitmap = tryToLoadOrginImageFromLocal(filePath);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public Drawable loadLocalAvatarDrawable(final String imageUrl, final int width, final int height) {
		return tryToLoadAvatarFromLocal(imageUrl,width,height);
	}
	


	/**
	 * Returns the 50 dp avatar stored under the bare key, or null. On null it starts a download
	 * unless the key is empty or was requested within 30 seconds, so the caller must retry after
	 * message 8237 arrives.
	 */
	public Bitmap loadOrginAvatar(String uid, String imageKey){
		Bitmap drawable = tryToLoadImageFromLocal(UserProfile.getAvatarDir()+ imageKey,DataHelper.dip2px(50), DataHelper.dip2px(50)); 
		if (drawable == null) {
			if (!hasReq(imageKey)) {
				downloadAvatarAndSaveToLocal(uid, imageKey);
			}
		}else {
			return drawable;
		}
		return null;
	}
	
	/**
	 * Returns a square large avatar, or null if the file is missing, cannot be decoded or runs out
	 * of memory while cropping. A missing file with a non-empty uid posts request 8300 carrying
	 * the uid and the avatar that the user pool holds for it.
	 */
	public Bitmap loadLargeAvatar(String uid, String imageKey,int width,int height){	
		String filePath = UserProfile.getAvatarDir()+ imageKey + cfg_key.KEY_LARGE_AVATAR;
		Bitmap drawable = null;
		if(FileHelper.isFileExist(filePath))
		{
			drawable = tryToLoadImageFromLocal(filePath,width,height);
			if(drawable != null)
			{
				if(drawable.getWidth() == drawable.getHeight())
				{
					return drawable;
				}
				else
				{
					// crop the image to a square
					Bitmap tBitmap = null;
					Canvas canvas = null;
					Paint paint = null;
					try
					{
						// A landscape image keeps its centre. For example, 300x200 gives left =
						// (300-200)/2 = 50, so source columns 50 to 250 become a 200x200 bitmap.
						if(drawable.getWidth() > drawable.getHeight())
						{
							tBitmap = Bitmap.createBitmap(drawable.getHeight(), drawable.getHeight(), Bitmap.Config.ARGB_8888);  
							canvas = new Canvas(tBitmap);    
							paint = new Paint();    
							paint.setAntiAlias(true);    
							int left = (drawable.getWidth() - drawable.getHeight()) / 2;
							canvas.drawBitmap(drawable, new Rect(left, 0, left + drawable.getHeight(),drawable.getHeight()), new Rect(0, 0, drawable.getHeight(),drawable.getHeight()), paint);
							// The source is recycled only after it has been drawn into the new
							// bitmap, so it must not be used once this method returns.
							drawable.recycle();
							return tBitmap;
						}
						else if(drawable.getWidth() < drawable.getHeight())
						{
							tBitmap = Bitmap.createBitmap(drawable.getWidth(), drawable.getWidth(), Bitmap.Config.ARGB_8888);  
							canvas = new Canvas(tBitmap);    
							paint = new Paint();    
							paint.setAntiAlias(true);    
							canvas.drawBitmap(drawable, new Rect(0,0, drawable.getWidth(),drawable.getWidth()), new Rect(0, 0, drawable.getWidth(),drawable.getWidth()), paint);
							drawable.recycle();
							return tBitmap;
						}
					}catch (OutOfMemoryError e) {
						if(lg.isDebug())e.printStackTrace();
					}
				}
			}
		}
		else
		{
			if(!DataHelper.IsEmpty(uid))
			{
				Bundle bundle = new Bundle();
				bundle.putInt(cfg_key.KEY_OPERATECODE, 8300);
				bundle.putString(cfg_key.KEY_UID,uid);
				bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo(uid).getAvatar());
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8300, bundle));
			}
		}
		return null;
	}
	
	/**
	 * Same lookup and fallback as tryToLoadImageFromLocal but for the round-avatar suffix at a
	 * fixed 50 dp, and without catching decode exceptions.
	 */
	public Bitmap tryToLoadRoundAvatarleFromLocal(String imagekey) {
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String filePath = UserProfile.getAvatarDir()+ imagekey + cfg_key.KEY_ROUND_AVATAR;
			if (FileHelper.isFileExist(filePath)) {
				bitmap = ImgHelper.getImageFromFile(filePath, DataHelper.dip2px(50), DataHelper.dip2px(50));
			}
			else
			{
				if(!filePath.contains("Muzzik"))
				{
					filePath = "/mnt/sdcard/Muzzik" + filePath;
					if(FileHelper.isFileExist(filePath))
					{
						bitmap = ImgHelper.getImageFromFile(filePath,DataHelper.dip2px(50), DataHelper.dip2px(50));
					}
				}
			}
		}
		return bitmap;
	}
	
	public static Bitmap tryToLoadEditAvatar(String imagekey)
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String filePath = UserProfile.getAvatarDir() + imagekey + cfg_key.KEY_EDIT_AVATAR;
			if(FileHelper.isFileExist(filePath))
			{
				return ImgHelper.getImageFromFile(UserProfile.getAvatarDir()+imagekey+cfg_key.KEY_EDIT_AVATAR,DataHelper.dip2px(50),DataHelper.dip2px(50));
			}
		}
		return null;
	}

	/**
	 * Returns null when storage is not mounted, the file is absent at both paths, or decoding
	 * throws. Decode errors are swallowed and logged only in debug builds.
	 */
	public Bitmap tryToLoadImageFromLocal(String filePath, int width, int height)
	{
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if(FileHelper.isFileExist(filePath))
			{
				try {
					bitmap = ImgHelper.getImageFromFile(filePath, width, height);
				} catch (Exception e) {
					if(lg.isDebug())e.printStackTrace();
				}
			}
			else
			{
				// When the path is not found and does not already contain the fixed folder name,
				// the method retries once with that external-storage folder prefixed. The check
				// keeps the prefix from being added twice.
				if(!filePath.contains("Muzzik"))
				{
					filePath = "/mnt/sdcard/Muzzik" + filePath;
					if(FileHelper.isFileExist(filePath))
					{
						try {
							bitmap = ImgHelper.getImageFromFile(filePath, width, height);
						} catch (Exception e) {
							if(lg.isDebug())e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	public Bitmap tryToLoadOrginImageFromLocal(String filePath)
	{
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if(FileHelper.isFileExist(filePath))
			{
				try {
					bitmap = ImgHelper.getOrginImageFromFile(filePath);
				} catch (Exception e) {
					if(lg.isDebug())e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * The file name is resolved against the avatar directory, and width and height are treated as
	 * dp and converted to pixels. Any decode exception leaves the result null.
	 */
	private Drawable tryToLoadAvatarFromLocal(String fileName, final int width, final int height) {
		Drawable drawable = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = null;

			file = new File(UserProfile.getAvatarDir() + fileName);
			if (file.exists()){
				try {
					Bitmap bitmap = ImgHelper.getImageFromFile(UserProfile.getAvatarDir()+ fileName, DataHelper.dip2px(width), DataHelper.dip2px(height));				
					drawable = new BitmapDrawable(bitmap);
				} catch (Exception e) {
				}
			}
		}
		return drawable;
	}

	/**
	 * Downloads into a temporary path. On success it clears the request record and copies the file
	 * to the avatar directory under the large or edit suffix found in the path, or under the plain
	 * key when neither is present. It then posts
	 * message 8237 with the key, if the service queue exists, and deletes the temporary file. On
	 * failure it only clears the record, so a retry is allowed at once.
	 */
	private void loadFromServerAndSaveToLoaclBase(final String url,final String imageKey,String filePath) {
		if(lg.isDebug())lg.e(lg.fromHere(), "updateAvatar",filePath);
		Downloader.downloadSmallFile(url,filePath,new Downloader.DownloaderCallback(){

			@Override
			public void onSuccess(String filePath) {
				// The key passed in is used, which is the key that was recorded in hasReq.
				AsyncImageLoder.deleteReq(imageKey);
				if(filePath.contains(cfg_key.KEY_LARGE_AVATAR))
				{
					if(lg.isDebug())
					{
						lg.e(lg.fromHere(), "updateAvatar",filePath);
						lg.i(lg.fromHere(), "updateAvatar",UserProfile.getAvatarDir()+imageKey+cfg_key.KEY_LARGE_AVATAR);
					}
					DataHelper.copyFile(filePath, UserProfile.getAvatarDir()+imageKey+cfg_key.KEY_LARGE_AVATAR);
				}
				if(filePath.contains(cfg_key.KEY_EDIT_AVATAR))
				{
					if(lg.isDebug())
					{
						lg.e(lg.fromHere(), "editAvatar",filePath);
						lg.i(lg.fromHere(), "editAvatar",UserProfile.getAvatarDir()+imageKey+cfg_key.KEY_EDIT_AVATAR);
					}
					DataHelper.copyFile(filePath, UserProfile.getAvatarDir()+imageKey+cfg_key.KEY_EDIT_AVATAR);
				}
				if(!filePath.contains(cfg_key.KEY_LARGE_AVATAR) && !filePath.contains(cfg_key.KEY_EDIT_AVATAR))
				{
					DataHelper.copyFile(filePath, UserProfile.getAvatarDir()+imageKey);
				}
				if(BackgroundService.message_queue!= null)
				{
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_IMAGE, imageKey);
					
					BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 8237, bundle));
				}
				FileHelper.deleteIfExist(filePath);	
			}

			@Override
			public void onFail(String filePath) {
				AsyncImageLoder.deleteReq(DataHelper.GetFileNameFromFilePath(filePath));
			}

			@Override
			public void onProgress(String filePath, int percent) {
			}			
		});
	}
	
	/**
	 * An empty key or unmounted storage does nothing. Without a login token the original-avatar
	 * URL is used; otherwise the token URL at size 100 is used.
	 */
	private void downloadAvatarAndSaveToLocal(String uid, String imageKey) {		
		if(!DataHelper.IsEmpty(imageKey))
		{			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				if(lg.isDebug())lg.i(lg.fromHere(), uid, imageKey);
				String imageUrl;		
				if(DataHelper.IsEmpty(UserProfile.getToken()))imageUrl = cfgUrl.orginAvatar(imageKey);
				else imageUrl = cfgUrl.downloadAvatar(imageKey,UserProfile.getToken(),100);
				if(lg.isDebug())
				{
					String path = UserProfile.getAvatarDir();
					lg.i(lg.fromHere(),"path",path);
					lg.i(lg.fromHere(), "imageUrl",imageUrl);
				}
				// The temp path has no suffix, so a successful download is copied to avatar
				// directory plus key, the same path that loadOrginAvatar reads.
				loadFromServerAndSaveToLoaclBase(imageUrl, imageKey,UserProfile.getTempDir()+imageKey);
			}
		}
	}
	
	/**
	 * This does not consult or record the request map, so repeated calls each start a download.
	 * The edit suffix in the temp path makes success copy the file to the path read by
	 * tryToLoadEditAvatar.
	 */
	public void loadEditAvatar(String uid, String imageKey)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(lg.isDebug())lg.i(lg.fromHere(), uid, imageKey);
			String imageUrl = cfgUrl.getImageUrl(imageKey);
			// The size parameter is appended with '&', which assumes the URL from getImageUrl
			// already has a query string.
			imageUrl += "&size=200";
			loadFromServerAndSaveToLoaclBase(imageUrl, imageKey,UserProfile.getTempDir()+imageKey+cfg_key.KEY_EDIT_AVATAR);
		}
	}

	// true if the key is empty or was requested within the last 30 seconds; otherwise records the request
	private boolean hasReq(String imageUrl)
	{
		boolean has_req = false;
		if(DataHelper.IsEmpty(imageUrl))
		{
			has_req = true;
		}
		else
		{
			synchronized (RequestImageRecordLock.getLock()) 
			{
				if(!DataHelper.IsEmpty(imageUrl))
				{
					if(getReqSet().containsKey(imageUrl))
					{
						long last_req = getReqSet().get(imageUrl);
						has_req = System.currentTimeMillis()- last_req < 30000 ? true : false; 
					}
				}
				if(!has_req)
				{
					getReqSet().put(imageUrl, System.currentTimeMillis());
					if(lg.isDebug())lg.e(lg.fromHere(), "req_img",imageUrl);
				}
			}
		}
		return has_req;
	}
	
	/**
	 * Not synchronized itself; in this class it is called only inside the request lock.
	 */
	private static Hashtable<String, Long> getReqSet()
	{
		if(ReqSet == null)
		{
			ReqSet = new Hashtable<String,Long>();
		}
		return ReqSet;
	}

	/**
	 * Removing the key lets the next hasReq call for it return false at once, regardless of the
	 * 30-second window.
	 */
	protected static void deleteReq(String imageUrl) 
	{
		if(!DataHelper.IsEmpty(imageUrl))
		{
			try{
				synchronized (RequestImageRecordLock.getLock()) 
				{
					if(getReqSet().containsKey(imageUrl))
					{
						getReqSet().remove(imageUrl);
					}
				}
			}catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
	}
}
