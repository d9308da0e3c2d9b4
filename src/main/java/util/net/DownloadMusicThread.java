/*
 * Worker thread for music downloads of task type 2: it streams a task's URL into its file path,
 * publishes percentage progress through TransferProgress and posts notices to PlayService. One
 * notice goes out when the first block of data has arrived and another on completion, and the task
 * callback gets onSuccess or onFail. On failure the partial file is deleted and a message with
 * code 32 carrying the URL and file path is posted. Downloader.deleteReq is then called for the
 * file path. Assignment and the hand-off of done, then nextTask, work as in the retry worker.
 */
package util.net;

import android.os.Bundle;
import android.os.Message;

import config.cfg_key;

import datatype.TransferProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import service.PlayService;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class DownloadMusicThread extends Thread{
    /**
     * True while the thread has no work; DownloadManager hands this worker a new task only while
     * it is set.
     */
    boolean isSleep     = false;
    DownloadTask CurrentTask;
    /**
     * Called on an existing worker only while isSleep is true, so start runs only on a new thread;
     * a sleeping one is woken by interrupt, which ends the wait in TryToSleep.
     */
    public void Assignment(DownloadTask task)
    {
        CurrentTask = task;

        if(isSleep) interrupt();
        else start();

        isSleep = false;
    }

    public void run()
    {
        while (true) {

            // A finished task is not run again; while there is no task to run the thread sleeps
            // until Assignment gives a new one.
            if(null!=CurrentTask&& !CurrentTask.isDone()&& !DataHelper.IsEmpty(CurrentTask.url)&& !DataHelper.IsEmpty(CurrentTask.filePath)&&
                    null!=CurrentTask.callback
                    )
            {
                try {
                    File downloaded = new File(CurrentTask.filePath);
                    TimeCalculator t = new TimeCalculator("downloadMusic");
                    // Timing starts before the connection opens, so the logged cost covers both
                    // connecting and transfer.
                    t.start();
                    // Starts true; it is cleared by a failed size check or by any exception in the
                    // inner try, and it decides whether the cleanup below runs.
                    boolean is_download_success = true;
                    try {
                        URL url = new URL(CurrentTask.url);

                        HttpURLConnection con = (HttpURLConnection) url.openConnection();

                        InputStream in = con.getInputStream();
                        FileOutputStream out = new FileOutputStream(downloaded);
                        int filesize = -1;

                        try {
                            filesize = con.getContentLength();
                        } catch (Exception e) {
                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }
                        }

                        if (lg.isDebug()) {
                            lg.e(lg.fromHere(),
                                    "conn.getContentLength()",
                                    "conn.getContentLength() = " + filesize);
                        }

                        byte[] bytes = new byte[32768];
                        //标记已经下载的大小
                        int downloadSize = 0;
                        // -1 means unknown progress and stays so for any length that is not
                        // positive.
                        int musicDownloadProgress = -1;

                        int last_block = 0;

                        final int MB_2 = 1024 * 1024;
                        final int KB_MIN_BLOCK = MB_2 / 8;
                        int MIN_BLOCK_SIZE = KB_MIN_BLOCK;

                        //下载超过一个阈值，后续的块扩大
                        if (filesize > MB_2) {
                            // Example: a 3,000,000-byte file raises the first-notice threshold
                            // from 131,072 to 262,144 bytes, eight full 32,768-byte reads.
                            MIN_BLOCK_SIZE = 262144;
                        }

                        while (true) {
                            int c = in.read(bytes, 0, bytes.length);
                            if (c == -1) {
                                in.close();
                                out.close();

                                //分为两种情况，第一是总大小没获取成功，此时只要下载到的大小大于0就ok了，第二种情况，总大小和下载大小一致
                                is_download_success = (-1 == filesize) ? (downloadSize > 0) : (filesize == downloadSize);
                                if (downloadSize > 0 && is_download_success) {
                                    t.pause();

                                    if (lg.isDebug()) {
                                        lg.e(lg.fromHere(), "[AC] " + DataHelper.getFileSize(downloadSize) + " " + t.getTimeCostInMinute(), "filePath = " + CurrentTask.filePath);
                                    }

                                    PlayService.PostMessage(DataHelper.getNoticeDownloadMusicPieceSuccessMessage(CurrentTask.filePath));

                                    CurrentTask.callback.onSuccess(CurrentTask.filePath);

                                } else {
                                    // Set explicitly because a zero length with zero bytes read
                                    // gives true above (0 == 0) but still lands here, and the
                                    // cleanup must still run.
                                    is_download_success = false;
                                    if (lg.isDebug()) {
                                        lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]", "[downloadSize] "  + DataHelper.getFileSize(downloadSize));
                                        lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]", CurrentTask.url);
                                    }
                                    CurrentTask.callback.onFail(CurrentTask.filePath);

                                }
                                break;
                            }

                            out.write(bytes, 0, c);
                            downloadSize += c;
                            // An unknown or zero length (-1 or 0) leaves the progress at -1. The
                            // product is taken as a long, so files over 21 MB don't overflow it.
                            musicDownloadProgress = filesize > 0 ? (int) ((long) downloadSize * 100 / filesize) : -1;
                            //所有下载单个文件的任务中，下载的数据大小至少需要超过KB_MIN_BLOCK
                            if (0 == last_block && (downloadSize / MIN_BLOCK_SIZE) > last_block) {

                                // The outer test only passes while last_block is 0, so this notice
                                // is posted once per task, on the chunk that first reaches
                                // MIN_BLOCK_SIZE.
                                if (0 == last_block) {
                                    PlayService.PostMessage(DataHelper.getNoticeDownloadMusicPieceSuccessMessage(CurrentTask.filePath));
                                }

                                last_block = downloadSize / MIN_BLOCK_SIZE;

                                MIN_BLOCK_SIZE = 1048576;
                            }

                            // Published after every chunk, e.g. 1,500,000 of 3,000,000 bytes gives
                            // 50; with an unknown length, -1 is published each time.
                            TransferProgress.setProgress(CurrentTask.filePath, musicDownloadProgress);
                        }

                    } catch (Exception e) {
                        if (lg.isDebug()) {
                            e.printStackTrace();
                            lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]", CurrentTask.url);
                        }
                        CurrentTask.callback.onFail(CurrentTask.filePath);
                        // Marks failure so the partial file is deleted and the code-32 message is
                        // posted below.
                        is_download_success = false;
                    }

                    if (!is_download_success) {

                        if (null != downloaded) {
                            // Removes whatever was written, so no partial file is left at this
                            // path after a failure.
                            downloaded.delete();
                        }

                        // The failed URL and path travel to PlayService in a Bundle under cfg_key
                        // keys, with 32 as the message code.
                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_RECOMMANDHOST, CurrentTask.url);
                        bundle.putString(cfg_key.KEY_FILEPATH, CurrentTask.filePath);
                        PlayService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), 32, bundle));
                    }

                    // Clears the Downloader request entry for this path after both success and
                    // failure.
                    Downloader.deleteReq(CurrentTask.filePath);

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                    CurrentTask.callback.onFail(CurrentTask.filePath);

                }
                // isSleep is set before nextTask so the dispatcher, running on this thread, may
                // give this worker the next task of its type; Done lets nextTask remove this one.
                isSleep = true;
                CurrentTask.Done();
                DownloadManager.nextTask();
            }
            else
            {
                TryToSleep();
            }
        }
    }

    /**
     * Blocks for up to an hour; an interrupt from Assignment ends it early and clears isSleep, and
     * run then rechecks CurrentTask.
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
