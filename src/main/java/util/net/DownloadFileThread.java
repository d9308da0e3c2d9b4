/*
 * Runs one download at a time on a reusable thread. Assignment hands it a DownloadTask, and run
 * streams the task's URL into its file path, reporting progress, success or failure through the
 * task's callback. It then marks the task done and calls DownloadManager.nextTask. The isSleep
 * flag tells Assignment whether to call start, which it does only while isSleep is false, as it is
 * before the first task.
 */
package util.net;

import config.cfg_Error;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import locks.DownLoadPoolLock;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class DownloadFileThread extends Thread {
	/**
	 * volatile so the polling loop sees a task set by Assignment from another thread.
	 */
	volatile DownloadTask CurrentTask ;
	boolean isSleep = false;
	public DownloadFileThread() {
		
	}
	public void Assignment(DownloadTask task){
		CurrentTask = task;
		if(!isSleep){
			start();
		}
		isSleep = false;
	}
	@Override
	public void run(){
		// Polls without waiting. A null or finished task, or one with an empty url or path or no
		// callback, is passed over on each round.
		while (true) {
			if (CurrentTask != null
					&& !CurrentTask.isDone()
					&& !DataHelper.IsEmpty(CurrentTask.url)
					&& !DataHelper.IsEmpty(CurrentTask.filePath)
					&& CurrentTask.callback != null
					) {
				try {
					TimeCalculator t = new TimeCalculator("downloadfile");
					t.start();
					
					File downloaded = new File(CurrentTask.filePath);
					
					
					try {
						URL url = new URL(CurrentTask.url);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						InputStream in = con.getInputStream();
						int fileSize = con.getContentLength();
						FileOutputStream out = new FileOutputStream(downloaded);

						byte bytes[] = new byte[1024 * 10];
						int c;
						long sizeReceived = 0;
						while ((c = in.read(bytes)) != -1) {
							
							out.write(bytes, 0, c);
							// Progress example: 10240 of 50000 bytes gives 100*10240/50000 = 20.
							// sizeReceived is a long, so the multiplication does not overflow int.
							sizeReceived+=c;
							// Progress is reported only when the content length is known and
							// positive.
							if(fileSize > 0)
								CurrentTask.callback.onProgress(CurrentTask.filePath, (int)(100*sizeReceived/fileSize));
							
						}
						in.close();
						out.close();
						
						CurrentTask.callback.onSuccess(CurrentTask.filePath);
						
						t.pause();
						
						if(lg.isDebug()){
						    lg.e(lg.fromHere(), "[AC] " + DataHelper.getFileSize(sizeReceived) + " " + t.getTimeCostInMinute(), "filePath = " + CurrentTask.filePath);
						}
					} catch (Exception e) {
						if(lg.isDebug()){
							e.printStackTrace();
						}
						CurrentTask.callback.onFail(CurrentTask.filePath);
					}
					// Runs after both success and the inner failure path, so the request entry is
					// cleared either way.
					Downloader.deleteReq(CurrentTask.filePath);
					
				} catch (Exception e) {
					if(lg.isDebug()){
						e.printStackTrace();
					}
					String error = e.toString();
					// Errors whose text contains cfg_Error.file_not_found put the URL's MD5 into
					// the not-exist pool with value 0, under the pool lock.
					if (!DataHelper.IsEmpty(error) && error.contains(cfg_Error.file_not_found)) {
						synchronized (DownLoadPoolLock.getLock()) {
							Downloader.getFileNotExistPool().put(DataHelper.stringToMD5(CurrentTask.url), 0);
						}
					}
					CurrentTask.callback.onFail(CurrentTask.filePath);
				}
				// Set before nextTask, so a later Assignment only swaps in the new task and does
				// not call start on this already started thread.
				isSleep = true;
				CurrentTask.Done();
				DownloadManager.nextTask();
			}
		}
	}
	/**
	 * sleep is static, so this pauses the calling thread for an hour. An interrupt or other
	 * exception clears isSleep again.
	 */
	public void TryToSleep(){
		try {
			isSleep = true;
			sleep(1000 * 60 * 60);
		} catch (Exception e) {
			if(lg.isDebug()){
				e.printStackTrace();
			}
			isSleep = false;
		}
		
	}
}
