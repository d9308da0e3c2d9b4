/*
 * Uploads images and music files to Qiniu storage and downloads files over HTTP, and reports every
 * outcome as an Android Handler message rather than as a return value. Two static flags, guarded
 * by FileTransmiterLock, let one upload and one download hold a slot at a time: startUpload and
 * startDownload test and set them, and UploadFinish and DownloadFinish clear them. An image upload
 * takes two steps: a background thread fetches a token and posts it, then the receiver calls
 * AsynUploadImageWithToken. A music upload reads its file path and retry count from a PutTask
 * entry, reports progress through a shared file-size cache, and on success queues the task's next
 * step.
 */
package util.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import config.cfgVersion;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_key;

import datatype.TransferProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import locks.FileTransmiterLock;

import model.ImageStore;
import model.PutTask;
import model.PutTaskItem;

import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.JSONHelper;
import util.data.lg;

public class FileTransmiter {
	/**
	 * Upload slot flag, read and written only inside the FileTransmiterLock blocks below.
	 */
	static boolean isUploading = false;
	static boolean isDownloading = false;
	static String TAG = "FileTransmiter";
	/**
	 * Caches file length by path so progress callbacks don't stat the file on every call; an entry
	 * is dropped once its path reaches 100 percent.
	 */
	static HashMap<String, Integer> fileSize = null;
	/**
	 * Last percentage posted by either progress method, shared across all files. Starting at -1
	 * lets the first real value through, and a value equal to it is skipped whichever file
	 * reported it.
	 */
	private static int last_upload_progress = -1;

	
	
	/**
	 * Builds the map on first use, so callers go through this method rather than the field, which
	 * starts as null.
	 */
	public static HashMap<String, Integer> getFileSize(){
		if(fileSize == null){
			fileSize = new HashMap<String, Integer>();	
		}
		return fileSize;
	}
	
	public static boolean isOtherFileUploading(){
		boolean _isOtherFileUploading = false;
		try {
			synchronized (FileTransmiterLock.getLock()) {
				_isOtherFileUploading = isUploading;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isOtherFileUploading;
	}
	/**
	 * Test-and-set under the lock: only the caller that flips isUploading from false gets true.
	 * UploadFinish clears the flag without checking, so a caller that got false would release
	 * someone else's slot if it called it.
	 */
	public static boolean startUpload(){
		boolean startSuccess = false;
		try {
			synchronized (FileTransmiterLock.getLock()) {
				if(!isUploading){
					isUploading = true;
					startSuccess = true;
					lg.i(lg.fromHere(), TAG, "startUpload");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return startSuccess;
	}
	public static void UploadFinish(){
		try {
			synchronized (FileTransmiterLock.getLock()) {
				isUploading = false;
				if(lg.isDebug())
					lg.i(lg.fromHere(), TAG, "UploadFinish");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static boolean isOtherFileDownloading(){
		boolean _isOtherFileDownloading = false;
		try {
			synchronized (FileTransmiterLock.getLock()) {
				_isOtherFileDownloading = isDownloading;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isOtherFileDownloading;
	}
	/**
	 * Same test-and-set as startUpload, applied to the download flag.
	 */
	public static boolean startDownload(){
		boolean startSuccess = false;
		try {
			synchronized (FileTransmiterLock.getLock()) {
				if(!isDownloading){
					isDownloading = true;
					startSuccess = true;
					if(lg.isDebug())
						lg.i(lg.fromHere(), TAG, "startDownload");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return startSuccess;
	}
	public static void DownloadFinish(){
		try {
			synchronized (FileTransmiterLock.getLock()) {
				isDownloading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 获取图片上传参数,成功后发送带上传token的消息,失败则发送重新上传的消息.
	 * @param Type 倾诉类型
	 * @param imagePath 图片路径
	 */
	public static void AsynUploadImageWithOutToken(final Handler message_queue, 
            final String Type , 
            final String imagePath){
		// The result reaches the caller only through message_queue: message 103 on success, 102
		// otherwise.
		new Thread(){
			public void run() {
				boolean is_get_param_success = false;
				try {
					if(lg.isDebug()){
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "getting upload token");
					}
					Message par = TwHelper.getUploadImageParam();
					if(par != null){
						String up_token = null;
						// When isLucVersion() is true, the response is parsed without the
						// IsSuccessRequest check that the other branch applies.
						if(cfgVersion.isLucVersion()){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(par);
							if(lg.isDebug())
							lg.i(lg.fromHere(),"getUploadParam",jsonObject.toString());
							up_token = JSONHelper.getUploadToken(jsonObject);
						}else if(HttpHelper.IsSuccessRequest(par)){
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(par);
							if(lg.isDebug())
							lg.i(lg.fromHere(),"getUploadParam",jsonObject.toString());
							up_token  = JSONHelper.getUploadToken(jsonObject);
						}
						// Success means a non-empty token. A null reply, a failed request or a
						// thrown exception all leave is_get_param_success false and fall through
						// to message 102.
						if(!DataHelper.IsEmpty(up_token)){
							is_get_param_success = true;
							if(message_queue != null){
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString(cfg_key.KEY_TYPE, Type);
								bundle.putString(cfg_key.KEY_IMG_PATH, imagePath);
								bundle.putString(cfg_key.KEY_TOKEN, up_token);
								msg.what = 103;
								msg.obj = bundle;
								message_queue.sendMessage(msg);	
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				// Message 102 carries only the image path, the same payload
				// AsynUploadImageWithToken posts when it retries.
				if(!is_get_param_success){
					if(message_queue != null){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_IMG_PATH, imagePath);
						msg.what = 102;
						msg.obj = bundle;
						message_queue.sendMessage(msg);	
					} 
							
				}
				return;
			}	
		}.start();
	}
	public static void AsynUploadImageWithToken(final Handler message_queue, final String imagePath , final String up_token){
		//===上传图片===
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:a", "-----");
		// The attempt is recorded before putFile starts, so the count that onFailure compares with
		// MAX_REPLY_RETRY_TIMES already includes the attempt that just failed.
		ImageStore.addUploadCount(imagePath);
		IO.putFile(up_token, key, new File(imagePath), extra,
				new JSONObjectRet() {
					@Override
					public void onProcess(long current, long total) {
					}
					@Override
					public void onSuccess(JSONObject resp) {
						if(lg.isDebug()){
							lg.e(lg.fromHere(),"UploadImag",""+resp.toString());
							lg.e(lg.fromHere(),"imagePath",""+imagePath);
							ToastHelper.SendToastMessage(BackgroundService.message_queue, "Upload Image Success");
						}
						// Success is recorded under the file's Qiniu hash, while the retry count
						// and the fail record are keyed by path.
						String hash = FileHelper.getFileQiniuHashCode(imagePath);
						ImageStore.addUploadSuccessRecord(hash);
					}
					@Override
					public void onFailure(Exception ex) {
						if(lg.isDebug()){
							ToastHelper.SendToastMessage(BackgroundService.message_queue, "Upload Image Fail");
						}
						// Below the retry limit, and with a queue to post to, the path goes back
						// as message 102. Otherwise the failure is recorded and message 104 ends
						// the attempts.
						if(ImageStore.getUploadCount(imagePath) < cfg_Time.MAX_REPLY_RETRY_TIMES && message_queue != null){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_IMG_PATH, imagePath);
							msg.what = 102;
							msg.obj = bundle;
							message_queue.sendMessage(msg);	
						}else{
							ImageStore.addUploadFailRecord(imagePath);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_IMG_PATH, imagePath);
							msg.what = 104;
							msg.obj = bundle;
							message_queue.sendMessage(msg);	
						}
			}});
	}
	
	
	public static void UploadMusic(Handler message_queue,int upload_reason,long taskId,String qiu_niu_token){
		AsynUploadMusicAtWifiState(message_queue,upload_reason,taskId,qiu_niu_token);	
	}
	/**
	 * Uploads the music file of a PutTask. Every return path after startUpload succeeds calls
	 * UploadFinish, so the slot it claimed is released on each outcome.
	 */
	public static void AsynUploadMusicAtWifiState(final Handler message_queue,final int upload_reason,final long taskid, String qi_niu_token){
			if(!startUpload()){
				if(lg.isDebug()){
					lg.i(lg.fromHere(), TAG, "[fail]"+"  @ startUpload");
				}
				// If the slot is busy, the task is queued again and counts as a retry. The slot
				// stays with the running upload, which releases it.
				ReUploadMusic(message_queue,upload_reason,taskid);
				return;
			}
				
			// The task is looked up only after the slot is claimed, so a missing task has to
			// release the slot here.
			PutTaskItem task = PutTask.getTask(taskid);
			if(task == null){
				if(lg.isDebug()){
					lg.i(lg.fromHere(), TAG, "Oh, God! task IS NULL ! ");
				}
				UploadFinish();
				return;
			}
			// qi_niu_token is a JSON document, not the token itself. The upload token is pulled
			// from it, and a document that fails to parse leaves up_token null.
			if(!DataHelper.IsEmpty(qi_niu_token)){
				String up_token = null;
				try {
					JSONObject jsonObject = new JSONObject(qi_niu_token);
					up_token = JSONHelper.getUploadToken(jsonObject);
				} catch (Exception e1) {
				}
				// An unusable token counts as a failed attempt and goes through ReUploadMusic. An
				// empty qi_niu_token, handled in the else branch, only releases the slot, with no
				// retry and no message.
				if(DataHelper.IsEmpty(up_token)){
					ReUploadMusic(message_queue,upload_reason,taskid);
					UploadFinish();
					return;
				}
			
				//===上传文件===
				String key = IO.UNDEFINED_KEY;
				PutExtra extra = new PutExtra();
				extra.params = new HashMap<String, String>();
				extra.params.put("x:a", "-----");
				// Called with 0 bytes to prime the file-size cache. Zero percent is below the 5
				// percent floor, so nothing is posted.
				UpdateUploadProgressMessage(message_queue,(String) task.params.get(cfg_key.KEY_FILEPATH),0);
				// The file is copied into the cache dir under its music hash before uploading, so
				// the local copy exists whatever the upload's outcome.
				CopyFileToCache((String) PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH), (String) PutTask.getTask(taskid).params.get(cfg_key.KEY_MUSICHASH));
				IO.putFile(up_token, key, new File((String) task.params.get(cfg_key.KEY_FILEPATH)), extra,
						new JSONObjectRet() {
							@Override
							public void onProcess(long current, long total) {
								// current is a byte count narrowed to int;
								// UpdateUploadProgressMessage turns it into a percentage.
								UpdateUploadProgressMessage(message_queue,(String) PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH),(int) current);
							}

							@Override
							public void onSuccess(JSONObject resp) {
								// The success message goes out first, then the next step is
								// queued, then the slot is released and the stored Qiniu token is
								// reset after every successful upload.
								UploadSuccessMessage(message_queue,(String) PutTask.getTask(taskid).params.get(cfg_key.KEY_FILEPATH));
								DealWithUploadSuccess(message_queue,upload_reason,taskid);
								UploadFinish();
								UserProfile.ResetQiNiuToken();
							}

							@Override
							public void onFailure(Exception ex) {
								ReUploadMusic(message_queue,upload_reason,taskid);
								UploadFinish();
							}

						
						});
			}else{
				UploadFinish();
			}
	}
	/**
	 * The retry count lives in the task's params map, so it stays with the task across attempts.
	 * Below MAX_RETRY_PUSHTW_TIMES the count is incremented and the same push-task message is
	 * posted again; at the limit the task is no longer requeued.
	 */
	public static void ReUploadMusic(final Handler message_queue,int UPLOAD_REASON,long taskid){
		PutTaskItem task = PutTask.getTask(taskid);
		int retryTimes = 0;
		if(task.params.containsKey(cfg_key.KEY_RETRY_TIMES)){
			retryTimes = (Integer) task.params.get(cfg_key.KEY_RETRY_TIMES);
		}else{
			retryTimes = 0;
		}
		
		if(retryTimes < cfg_Time.MAX_RETRY_PUSHTW_TIMES){
			task.params.put(cfg_key.KEY_RETRY_TIMES, retryTimes + 1);
			message_queue.sendMessage(PutTask.makePuskTaskMessage(UPLOAD_REASON,taskid));
		}else{
			// At the limit, task types 96, 98, 10095 and 10097 are shifted by 1024 before the task
			// is saved (96 becomes 1120). Shifted values fall outside this list, so a task is
			// never shifted twice.
			if(96 == task.taskType || 98 == task.taskType || 10095 == task.taskType ||  10097 == task.taskType){
				task.taskType += 1024;
			}
			PutTask.updateTask(task);
			ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.pushTw.PUSH_TW_FAIL_TITLE());
		}
	}
	public static void CopyFileToCache(String filePath, String hashCode){
		if(lg.isDebug()){
			lg.e(lg.fromHere(), ""+hashCode, ""+filePath);
		}
		// The cache file is named by the hash alone, so files with the same hash share one copy,
		// and an existing copy is never overwritten.
		String desPath = UserProfile.getCacheDir()+hashCode;
		if(!FileHelper.isFileExist(desPath)){
			DataHelper.copyFile(filePath, UserProfile.getCacheDir()+hashCode);
		}
	}
	public static void DealWithUploadSuccess(final Handler message_queue,int upload_reason,long taskid){
		if(lg.isDebug()){
			lg.i(lg.fromHere(), "[DealWithUploadSuccess]", "upload_reason = " + upload_reason + " taskid = " + taskid);
		}
		// The next step is queued under upload_reason + 1; for example, a task uploaded for reason
		// 5 is pushed again with reason 6.
		message_queue.sendMessage(PutTask.makePuskTaskMessage(upload_reason+1,taskid));
	
	}
	/**
	 * Turns a byte count into a whole percentage of the file's length and posts only multiples of
	 * 5 from 5 upward. For a 1,000,000-byte file, 150,000 bytes gives 15 and is posted, while
	 * 160,000 gives 16 and is dropped. A zero-length file makes the division throw
	 * ArithmeticException, which the empty catch swallows, so nothing is posted.
	 */
	public static void UpdateUploadProgressMessage(final Handler message_queue,String Path,int transfer){
		try {
			int length = 0;
			if(getFileSize().containsKey(Path)){
				length = getFileSize().get(Path);
			}else{
				File f = new File(Path);
				length = (int) f.length(); 
				getFileSize().put(Path, length);
			}
			// The product is taken as a long, so transfers over 21 MB don't overflow it.
			int progress = (int) ((long) transfer*100/length) ;

			// 增加进度条更新的时间间隔
			if( progress%5==0 && progress>=5 && progress!=last_upload_progress){
				Message msg = DataHelper.getUploadProgressMessage(Path,progress);
				message_queue.sendMessage(msg);
				last_upload_progress = progress;
				TransferProgress.setProgress(Path, progress);
				if(100 == progress ){
					getFileSize().remove(Path);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Takes a ready-made percentage and posts any change from the last value sent, without the
	 * multiple-of-5 filter above. It shares last_upload_progress with that method.
	 */
	public static void UpdateUploadProgressMessageEx(final Handler message_queue,String Path,int progress){
		try {
			if( progress!=last_upload_progress){
				if(lg.isDebug()){
					lg.i(lg.fromHere(), "[progress]", "progress = " + progress);
				}
				Message msg = DataHelper.getUploadProgressMessage(Path,progress);
				message_queue.sendMessage(msg);
				last_upload_progress = progress;
				TransferProgress.setProgress(Path, progress);
				if(100 == progress ){
					getFileSize().remove(Path);
				}
			}
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
		}
	}
	
	public static void UploadSuccessMessage(final Handler message_queue,String Path){
		Message msg = DataHelper.getUploadSuccessMessage(Path);
		message_queue.sendMessage(msg);
	}
	/**
	 * DownloadFinish runs once AsynDownloadFile returns, success or failure, so the download flag
	 * is cleared either way.
	 */
	public static void DownloadFile(final Handler message_queue, final HashMap<String, Object> bundle){
		new Thread(){
			public void run() {
				AsynDownloadFile(message_queue, bundle);
				DownloadFinish();
				return;
			}	
		}.start();
	}
	/**
	 * The map must hold KEY_FILEPATH (destination) and KEY_URL (source). The body is copied in 4
	 * KB chunks, and message 8237 signals success.
	 */
	public static void AsynDownloadFile(final Handler message_queue, HashMap<String, Object> bundle){
		if(bundle == null){
			if(lg.isDebug())
				lg.i(lg.fromHere(), TAG, "Oh, God! BUNDLE IS NULL ! ");
			return ;
		}
		File dir = null;
		try {
			if(lg.isDebug())
				lg.i(lg.fromHere(), TAG, "TRYING " + bundle.get(cfg_key.KEY_URL));
			dir = new File((String)bundle.get(cfg_key.KEY_FILEPATH));
			// The destination is opened before connecting, so a failed request leaves an empty
			// file behind; the catch below deletes it.
			OutputStream output = new FileOutputStream(dir);  
	        byte[] buffer = new byte[1024*4];  
	        URL url = new URL((String)bundle.get(cfg_key.KEY_URL));  
	        HttpURLConnection  urlConn = (HttpURLConnection) url.openConnection(); 
	        InputStream inputStream = urlConn.getInputStream();  
	        int len;
	        while((len = inputStream.read(buffer)) != -1){  
	            output.write(buffer, 0, len);  
	        }  
	        output.flush(); 
	        output.close(); 
	        lg.e(lg.fromHere(), TAG, "SUCCESS " + bundle.get(cfg_key.KEY_URL));
	        message_queue.sendEmptyMessage(8237);
	        return ;
		} catch (Exception e) {
			e.printStackTrace();
			// The retry is posted before the partial file is deleted, as message 182 carrying the
			// same map converted to a Bundle.
			ReDownloadMusic( message_queue,  bundle);
			if(dir != null && dir.exists()){
				dir.delete();
			}
		}
	}
	private static void  ReDownloadMusic(final Handler message_queue,HashMap<String, Object> map) {
		Message msg  = new Message();
		Bundle bundle = DataHelper.HashMapToBundle(map);
		msg.what = 182;
		msg.obj = bundle;
		message_queue.sendMessage(msg);
	}
	
}
