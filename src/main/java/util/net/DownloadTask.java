/*
 * Holds one queued download: the type number that picks its worker, a hash code, the target file
 * path, the URL, the callback, and a done flag that workers set and DownloadManager checks to drop
 * the task from the queue.
 */
package util.net;

public class DownloadTask {
    String hashCode = "";
    String filePath = "";
    String url = "";
    int downLoadTashType = -1;
    boolean isDone = false;
    Downloader.DownloaderCallback callback;

    public DownloadTask(int downLoadTashType,String hashCode, String filePath, String url, Downloader.DownloaderCallback callback) {
        this.downLoadTashType = downLoadTashType;
        this.hashCode = hashCode;
        this.filePath = filePath;
        this.url = url;
        this.callback = callback;
        isDone = false;
    }

    /**
     * Called by DownloadManager after removal from the queue; it nulls the strings and callback.
     */
    public void release()
    {
        hashCode = null;
        filePath = null;
        url = null;
        callback = null;
    }

    public String GetTashHashCode() {
        return hashCode;
    }

    public boolean isDone() {
        return isDone;
    }

    public void Done()
    {
        isDone = true;
    }
}
