/*
 * Worker thread for small-file tasks of type 0: it downloads the task's URL to its file path with
 * a 60-second read timeout, reports percentage progress through the callback, then calls onSuccess
 * or onFail. A failure whose text contains cfg_Error.file_not_found records the URL's MD5 in
 * Downloader's file-not-exist pool. After each task it marks itself sleeping, marks the task done
 * and calls DownloadManager.nextTask.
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
import util.data.lg;

/**
 * 下载小文件的线程
 */
public class DownloadSmallFileThread extends Thread
{
    boolean isSleep     = false;
    /**
     * volatile so a task written by the dispatching thread in Assignment is seen by the loop in
     * run.
     */
    volatile DownloadTask CurrentTask;
    /**
     * start runs only while isSleep is false, which DownloadManager allows only for a newly
     * created worker; after that, a new task is picked up when the loop in run next reads
     * CurrentTask.
     */
    public void Assignment(DownloadTask task)
    {
        CurrentTask = task;

        if(!isSleep)
        {
            start();
        }

        isSleep = false;
    }

    public void run()
    {
        while (true) {

            if(null!=CurrentTask&& !CurrentTask.isDone()&&!DataHelper.IsEmpty(CurrentTask.url)&& !DataHelper.IsEmpty(CurrentTask.filePath)&&
                    null!=CurrentTask.callback
                    )
            {
                try
                {
                    URL myFileUrl = new URL(CurrentTask.url);
                    HttpURLConnection con = (HttpURLConnection) myFileUrl.openConnection();
                    // A read that waits longer than 60 seconds throws and ends in the catch below
                    // as a failure.
                    con.setReadTimeout(60 * 1000);
                    con.setDoInput(true);
                    InputStream in = con.getInputStream();
                    File downloaded = new File(CurrentTask.filePath);
                    FileOutputStream out = new FileOutputStream(downloaded);
                    byte[] bytes = new byte[10240];
                    int c;
                    int fileSize;
                    int sizeReceived;
                    // -1 when the server sends no length; the fileSize > 0 test then suppresses
                    // progress reports.
                    fileSize = con.getContentLength();
                    sizeReceived = 0;
                    while(true)
                    {
                        c = in.read(bytes);
                        if(c == -1)
                            break;
                        out.write(bytes, 0, c);
                        sizeReceived += c;
                        // Progress is reported only when the content length is known and
                        // positive, and it is computed in long so large files stay in range.
                        if(fileSize > 0)
                            CurrentTask.callback.onProgress(CurrentTask.filePath, (int) ((long) sizeReceived * 100 / fileSize));
                    }
                    in.close();
                    out.close();
                    CurrentTask.callback.onSuccess(CurrentTask.filePath);

                } catch(Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                    String error = e.toString();

                    // Only not-found failures are recorded; the key is the URL's MD5 and the value
                    // 0, written under the same lock the task queue uses.
                    if(!DataHelper.IsEmpty(error)&&error.contains(cfg_Error.file_not_found))
                    {
                        synchronized (DownLoadPoolLock.getLock())
                        {
                            Downloader.getFileNotExistPool().put(DataHelper.stringToMD5(CurrentTask.url),0);
                        }
                    }

                    CurrentTask.callback.onFail(CurrentTask.filePath);
                }
                // isSleep is set before nextTask so this worker can be chosen for the next
                // small-file task; Done lets nextTask drop this task from the head.
                isSleep = true;
                CurrentTask.Done();
                DownloadManager.nextTask();
            }
        }
    }

    /**
     * Marks the thread idle and blocks for up to an hour; an interrupt ends the wait early and
     * clears isSleep.
     */
    public void TryToSleep()
    {
        try {
            isSleep = true;
            sleep(60*60*1000);
        } catch (Exception e) {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
            isSleep = false;
        }
    }
}
