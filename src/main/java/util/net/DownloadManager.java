/*
 * Queues download tasks in one shared list and hands the task at the head to one of four worker
 * threads, each created on first use and chosen by the task's type number, 0 to 3. Adding and
 * dispatching both hold DownLoadPoolLock. Each worker calls nextTask again after it marks its task
 * done, so finished tasks are dropped from the head and the next one is handed on. Only the head
 * task is examined, so a task queued behind one whose worker is busy waits, even if its own worker
 * is idle.
 */
package util.net;

import java.util.ArrayList;

import locks.DownLoadPoolLock;

import util.data.lg;

public class DownloadManager {
    /**
     * Shared FIFO of pending and running tasks, created on first use by GetTasks; every access in
     * this class goes through GetTasks while DownLoadPoolLock is held.
     */
    static ArrayList<DownloadTask> tasks;

    static ArrayList<DownloadTask> GetTasks()
    {
        if(null==tasks)
        {
            tasks = new ArrayList<DownloadTask>();
        }
        return tasks;
    }

    /**
     * One worker per task type (0 small file, 1 file, 2 music, 3 music retry), created for the
     * first task of that type and reused for later ones.
     */
    static DownloadSmallFileThread  downloadSmallFileTask = null;
    static DownloadFileThread       downloadFileTask      = null;
    static DownloadMusicThread      downMusicThread       = null;
    static DownloadMusicRetryThread downloadMusicRetryThread = null;

    public static void AddDownLoadTask(int downLoadTashType,String hashCode, String filePath, String url, Downloader.DownloaderCallback callback) {
        DownloadTask newTask = new DownloadTask(downLoadTashType,hashCode, filePath, url, callback);
        synchronized (DownLoadPoolLock.getLock()) {
            GetTasks().add(newTask);
        }
        // Dispatch runs after the add lock is released; nextTask takes the lock itself, and if the
        // matching worker is busy the new task simply stays queued.
        nextTask();
    }

    public static void nextTask() {

        synchronized (DownLoadPoolLock.getLock()) {
            while (true) {
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "GetTasks().size() " + GetTasks().size());
                }

                if (0 == GetTasks().size()) {
                    return;
                }
                try {
                    DownloadTask task = GetTasks().get(0);
                    if (null != task) {
                        // A done task is removed and released, and the loop then looks at the new
                        // head; this is how a worker's call after finishing moves the queue
                        // forward.
                        if (task.isDone()) {
                            task = GetTasks().remove(0);
                            task.release();
                            continue;
                        } else {
                            if (0 == task.downLoadTashType) {
                                if (null == downloadSmallFileTask) {
                                    downloadSmallFileTask = new DownloadSmallFileThread();
                                    downloadSmallFileTask.Assignment(task);
                                } else {
                                    // An existing worker gets a task only when isSleep is true, so
                                    // Assignment interrupts it rather than calling start on a
                                    // running thread; a busy worker leaves the task at the head
                                    // until it finishes and calls nextTask.
                                    if (downloadSmallFileTask.isSleep) {
                                        downloadSmallFileTask.Assignment(task);
                                    }
                                }
                            } else if (1 == task.downLoadTashType) {
                                if (null == downloadFileTask) {
                                    downloadFileTask = new DownloadFileThread();
                                    downloadFileTask.Assignment(task);
                                } else {
                                    if (downloadFileTask.isSleep) {
                                        downloadFileTask.Assignment(task);
                                    }
                                }
                            } else if (2 == task.downLoadTashType) {
                                if (null == downMusicThread) {
                                    downMusicThread = new DownloadMusicThread();
                                    downMusicThread.Assignment(task);
                                } else {
                                    if (downMusicThread.isSleep) {
                                        downMusicThread.Assignment(task);
                                    }
                                }
                            } else if (3 == task.downLoadTashType) {
                                if (null == downloadMusicRetryThread) {
                                    downloadMusicRetryThread = new DownloadMusicRetryThread();
                                    downloadMusicRetryThread.Assignment(task);
                                } else {
                                    if (downloadMusicRetryThread.isSleep) {
                                        downloadMusicRetryThread.Assignment(task);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                    // An exception while dispatching is logged in debug builds and the loop starts
                    // over from the head instead of returning.
                    continue;
                }
                // Reached after one dispatch attempt or a null head; a task whose type is not 0 to
                // 3 is left at the head with nothing dispatched.
                return;
            }
        }
    }
}
