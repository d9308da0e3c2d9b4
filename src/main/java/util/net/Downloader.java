/*
 * Runs HTTP downloads on new threads, writing each URL's response body to a local file and
 * reporting through a DownloaderCallback. Two static maps hold shared state, and the lock from
 * DownLoadPoolLock guards them. reqHistory keeps the file paths with a download under way, so
 * downloadfile and downloadMusic refuse a second request for the same path. The not-found pool
 * keeps MD5 keys of URLs that failed with a not-found error, so downloadSmallFile does not request
 * them again. The music downloads share static progress fields and one current-URL field, and a
 * running music thread stops and deletes its partial file once that field holds another URL.
 */
package util.net;

import android.os.Bundle;
import android.os.Message;

import config.cfg_Error;
import config.cfg_key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import locks.DownLoadPoolLock;

import service.PlayService;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;
import util.media.DownloadSuccessPool;

public class Downloader
{

	/**
	 * Keys are file paths with a download in progress; the stored value is a placeholder and only
	 * the key matters.
	 */
	private static HashMap<String,Object> reqHistory=null;
	/**
	 * Keys are MD5 strings of URLs, not the URLs themselves, so lookups must hash the URL the same
	 * way.
	 */
	private static HashMap<String,Object> FileNotExistPool=null;
	
	/**
	 * Creates the map on first use. deleteReq and the entry checks of downloadfile and
	 * downloadMusic call it while holding the DownLoadPoolLock lock.
	 */
	private static HashMap<String,Object> getReqHistory()
	{
		if(reqHistory==null)
		{
			reqHistory=new HashMap<String,Object>();
		}
		return reqHistory;
	}
	
	/**
	 * Creates the not-found map lazily on first use, like getReqHistory.
	 */
	public static HashMap<String,Object> getFileNotExistPool()
	{
		if(FileNotExistPool==null)
		{
			FileNotExistPool=new HashMap<String,Object>();
		}
		return FileNotExistPool;
	}
		
	
	/**
	 * Frees a path so a later download of it is accepted. An empty key is ignored, and an
	 * exception is only printed in debug mode.
	 */
	protected static void deleteReq(String imageUrl)
	{
		if(DataHelper.IsEmpty(imageUrl))
		{
			return;
		}
		try
		{
			synchronized(DownLoadPoolLock.getLock())
			{
				if(getReqHistory().containsKey(imageUrl))
				{
					getReqHistory().remove(imageUrl);
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public static final int DOWN_LOAD_TASK_SMALL_FILE=0;
	public static final int DOWN_LOAD_TASK_NORMAL_FILE=1;
	public static final int DOWN_LOAD_TASK_DOWNLOAD_MUSIC=2;	
	public static final int DOWN_LOAD_TASK_RETRY_DOWNLOAD_MUSIC=3;
	
	/**
	 * Returns without calling the callback when the URL's MD5 is in the not-found pool. Otherwise
	 * a new thread copies the response to filePath in 10 KB reads with a 60-second read timeout,
	 * then calls onSuccess, or onFail on any exception. It neither checks nor records reqHistory.
	 */
	public static void downloadSmallFile(final String url,final String filePath,final DownloaderCallback callback)
	{	
		synchronized(DownLoadPoolLock.getLock())
		{
			if(getFileNotExistPool().containsKey(DataHelper.stringToMD5(url)))
			{
				return;
			}
		}
		new Thread()
		{
			@Override
			public void run() {
				try
				{
					URL myFileUrl=new URL(url);
					HttpURLConnection con=(HttpURLConnection)myFileUrl.openConnection();
					con.setReadTimeout(60*1000);
					con.setDoInput(true);
					InputStream in=con.getInputStream();
					File downloaded=new File(filePath);
					FileOutputStream out=new FileOutputStream(downloaded);
					byte []bytes=new byte[10240];
					int c = 0;
					while( (c=in.read(bytes) ) != -1)
					{
						out.write(bytes,0, c);			
					}
					in.close();
					out.close();			
					callback.onSuccess(filePath);
				}
				catch(Exception e)
				{
					String error=e.toString();
					// Only an exception whose text contains the cfg_Error.file_not_found marker
					// puts the URL in the pool. Timeouts and other errors leave it open to the
					// next call.
					if(!DataHelper.IsEmpty(error)&&error.contains(cfg_Error.file_not_found))
					{
						if(lg.isDebug())
						{
							lg.i(lg.fromHere(), "[downloadSmallFile]", "[404] "+url);
						}
						synchronized(DownLoadPoolLock.getLock())
						{
							getFileNotExistPool().put(DataHelper.stringToMD5(url), 0);
						}
					}
					// onFail is called for every exception, including the not-found case that was
					// just recorded.
					callback.onFail(filePath);
				}
			}
			
		}.start();
	}
	
	/**
	 * The duplicate check, the insert and the final deleteReq all use filePath, so a second call
	 * for the same path is rejected while the first one is still running.
	 */
	public static void downloadfile(final String sourceurl,final String filePath,final DownloaderCallback callback)
	{
		// The check and the insert happen inside one synchronized block, so two threads asking for
		// the same path cannot both pass. A refused call returns without any callback.
		boolean hasTask=false;
		
		synchronized(DownLoadPoolLock.getLock())
		{
			if(getReqHistory().containsKey(filePath))
			{
				hasTask=true;
			}
			else
			{
				getReqHistory().put(filePath, 0);		
			}
			if(hasTask)
			{
				return ;
			}
		}
		

		if(lg.isDebug())
		{
			lg.i(lg.fromHere(),"[download]","sourceurl = "+sourceurl);
			lg.i(lg.fromHere(),"[download]","filePath = "+filePath);
		}
		
		new Thread()
		{			
			@Override
			public void run() {
				
				 TimeCalculator t=new TimeCalculator("downloadfile");
				 t.start();
				 
				File downloaded=new File(filePath);
				try
				{							
					URL url=new URL(sourceurl);
					HttpURLConnection con=(HttpURLConnection)url.openConnection();
					InputStream in=con.getInputStream();
					// Progress is 100 times the bytes received divided by this length. For
					// example, 30720 bytes of 102400 reports 30. sizeReceived is a long, so the
					// product does not overflow an int.
					int fileSize = con.getContentLength();
					FileOutputStream out=new FileOutputStream(downloaded);
					byte []bytes=new byte[10240];
					int c = 0;
					long sizeReceived=0;
					while( (c=in.read(bytes) ) != -1)
					{
						out.write(bytes,0, c);			
						sizeReceived+=c;
						callback.onProgress(filePath, (int) ((100 * sizeReceived) / fileSize));
					}
					in.close();
					out.close();			
					callback.onSuccess(filePath);
					
					t.pause();
					if(lg.isDebug())
					{
						lg.e(
								lg.fromHere(), 
								"[AC] "+DataHelper.getFileSize(sizeReceived)+" "+t.getTimeCostInMinute(),
								 "filePath = "+filePath);
					}				
				}
				catch(Exception e)
				{
					// Clears any sourceurl key; the filePath key stored on entry is removed by
					// deleteReq below, so a failed request can be made again.
					if(getReqHistory().containsKey(sourceurl))
					{
						getReqHistory().remove(sourceurl);
					}
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
					callback.onFail(filePath);
				}
				
				// Runs after both the success path and the caught-exception path, so the path can
				// be downloaded again once this thread ends.
				deleteReq(filePath);
			}
			
		}.start();
	}

    //	点播歌曲
    public static int musicDownloadProgress=0;
    /**
     * download_size counts bytes of the current music download and is reset to 0 when a music
     * thread starts. download_totoal starts at 1 and is replaced by the content length, which may
     * be -1. musicDownloadProgress is updated on each read only by retry_downloadMusic, and both
     * music methods set it to 0 on an exception.
     */
    public static int download_size = 0; //已下载数据大小
    public static int download_totoal = 1; //歌曲总数据大小
    /**
     * The one URL a music thread may keep writing for. Each thread compares it with its own
     * sourceurl on every read, so storing a different value cancels any older thread at its next
     * read.
     */
    private static String downlaoding_music_url ="";

    /**
     * Clearing the URL makes any running music thread delete its file and stop. It calls neither
     * callback and posts no failure message.
     */
    public static void StopDownloadMusic()
    {
        downlaoding_music_url="";
    }

    /**
     * Guards against a duplicate path the same way downloadfile does, then makes sourceurl the
     * current music URL, which cancels any earlier music download.
     */
    public static void downloadMusic(final String sourceurl, final String filePath, final DownloaderCallback callback)
    {
        synchronized(DownLoadPoolLock.getLock()) {
            if (getReqHistory().containsKey(filePath)) {
                return;
            } else {
                getReqHistory().put(filePath, 0);
            }
        }

        if(lg.isDebug())
        {
            lg.e(lg.fromHere(),"downloadMusic","filePath = "+filePath);
        }
        // Set before the thread starts, so the new thread's first comparison succeeds and the
        // older thread sees the change on its next read.
        downlaoding_music_url=sourceurl;
        new Thread()
        {
            @Override
            public void run()
            {

                boolean is_download_success = true;
                download_size=0;
                File downloaded=new File(filePath);
                TimeCalculator t=new TimeCalculator("downloadMusic");
                t.start();
                try
                {
                    URL url=new URL(sourceurl);
                    HttpURLConnection con=(HttpURLConnection)url.openConnection();
                    InputStream in=con.getInputStream();
                    FileOutputStream out=new FileOutputStream(downloaded);

                    int filesize=-1;
                    try
                    {
                        // getContentLength gives -1 when the server sends no length. filesize also
                        // stays -1 if the call throws.
                        filesize = con.getContentLength();
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    download_totoal = filesize;

                    if(lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "conn.getContentLength()", "conn.getContentLength() = " + filesize);
                    }
                    byte [] bytes=new byte[32*1024];
                    int c=-1;
                    int downloadSize=0;
                    boolean is_high_block=false;
                    int MIN_BLOCK_SIZE=128*1024;
                    // The first-block threshold is 128 KB, or 256 KB when the length is over 1 MB.
                    // For a 3 MB file the early notice goes out once at least 256 KB has arrived.
                    // After is_high_block is set this test is always false, so the early notice is
                    // posted at most once.
                    if(filesize>1024*1024)
                    {
                        MIN_BLOCK_SIZE=256*1024;
                    }

                    while((c=in.read(bytes, 0, bytes.length)) != -1)
                    {
                        if(downlaoding_music_url.equals(sourceurl))
                        {
                            out.write(bytes, 0, c);
                            downloadSize+=c;
                            download_size+=c;
                            // notify once the first block has arrived, then switch to 1 MB blocks
                            if(!is_high_block&&(downloadSize/MIN_BLOCK_SIZE)>0)
                            {
                                if(!is_high_block)
                                {
                                    PlayService.PostMessage(
                                            DataHelper.getNoticeDownloadMusicPieceSuccessMessage(filePath)
                                    );
                                }
                                is_high_block=true;
                                MIN_BLOCK_SIZE=1024*1024;
                            }
                        }
                        else
                        {
                            // On cancellation the partial file is deleted and the streams closed.
                            // The check after the loop then fails, so no callback, retry message
                            // or success record follows.
                            if(downloaded!=null)
                            {
                                downloaded.delete();
                                in.close();
                                out.close();
                            }
                            break;
                        }
                    }
                    if(downlaoding_music_url.equals(sourceurl))
                    {
                        in.close();
                        out.close();

                        boolean allDownload=true;
                        // When the length is known, the byte count must match it exactly: a length
                        // of 5000000 with 4800000 bytes received is a failure. With an unknown
                        // length (-1), any nonzero count passes.
                        if(-1!=filesize&&filesize!=downloadSize)
                        {
                            allDownload=false;
                        }

                        if(downloadSize > 0 && allDownload)
                        {
                            t.pause();
                            if(lg.isDebug())
                            {
                                lg.e(lg.fromHere(),"[AC] "+DataHelper.getFileSize(downloadSize)+" "+t.getTimeCostInMinute(), "filePath = "+filePath);
                            }
                            // Before onSuccess, the path is recorded in DownloadSuccessPool and
                            // the same notice builder used for the first block is posted again.
                            DownloadSuccessPool.AddDownloadSuccessRecord(filePath);
                            PlayService.PostMessage(
                                    DataHelper.getNoticeDownloadMusicPieceSuccessMessage(filePath)
                            );

                            callback.onSuccess(filePath);

                        }
                        else
                        {
                            is_download_success = false;
                            if(lg.isDebug())
                            {
                                lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]","[downloadSize] "+DataHelper.getFileSize(downloadSize));
                                lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]","" + downlaoding_music_url);
                            }
                            callback.onFail(filePath);
                        }
                    }
                }
                catch(Exception e)
                {
                    is_download_success = false;
                    if(lg.isDebug())
                    {
                        e.printStackTrace();
                        lg.e(lg.fromHere(), "DOWNLOAD FAIL[0]","" + downlaoding_music_url);
                    }
                    musicDownloadProgress=0;
                    callback.onFail(filePath);
                }

                // Both failure kinds post a message: an incomplete body and an exception. It
                // carries what code 32 and a bundle holding sourceurl under KEY_RECOMMANDHOST and
                // filePath under KEY_FILEPATH. Cancellation leaves is_download_success true, so it
                // posts nothing.
                if(!is_download_success)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString(cfg_key.KEY_RECOMMANDHOST, sourceurl);
                    bundle.putString(cfg_key.KEY_FILEPATH, filePath);
                    PlayService.PostMessage(
                            DataHelper.bundlePackageToMessage(new Message(), 32, bundle));
                }

                // Frees the path after success, failure or cancellation, so downloadMusic accepts
                // it again.
                deleteReq(filePath);
            }
        }.start();
    }

    //	点播歌曲 重新下载
    public static void retry_downloadMusic(final String sourceurl, final String filePath, final DownloaderCallback callback)
    {

        // Unlike downloadMusic, this neither checks nor records reqHistory and never calls
        // deleteReq. It still cancels any other music download by taking over the current URL. It
        // also posts the retry variant of the first-block notice and posts no failure message.
        downlaoding_music_url=sourceurl;
        new Thread()
        {
            @Override
            public void run() {
                download_size=0;
                File downloaded=new File(filePath);
                TimeCalculator t=new TimeCalculator("downloadMusic");

                try
                {
                    URL url=new URL(sourceurl);
                    HttpURLConnection con=(HttpURLConnection)url.openConnection();
                    InputStream in=con.getInputStream();
                    FileOutputStream out=new FileOutputStream(downloaded);

                    int filesize=-1;
                    try
                    {
                        filesize=con.getContentLength();
                    }
                    catch(Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                    download_totoal = filesize;



                    if(lg.isDebug())
                    {
                        lg.e(lg.fromHere(), "conn.getContentLength()", "retry_downloadMusic size = "+filesize);
                    }

                    byte [] bytes=new byte[32*1024];
                    int c=-1;
                    int downloadSize=0;
                    boolean is_high_block=false;
                    int MIN_BLOCK_SIZE=128*1024;
                    if(filesize>1024*1024)
                    {
                        MIN_BLOCK_SIZE=256*1024;
                    }

                    while((c=in.read(bytes, 0, bytes.length) ) != -1)
                    {
                        if(downlaoding_music_url.equals(sourceurl))
                        {
                            out.write(bytes, 0, c);
                            downloadSize+=c;
                            download_size+=c;
                            // An unknown or zero length (-1 or 0) leaves the progress at -1. The
                            // product is taken as a long, so files over 21 MB don't overflow it.
                            musicDownloadProgress=filesize>0?(int)(((long)downloadSize*100)/filesize):-1;
                            // notify once the first block has arrived, then switch to 1 MB blocks
                            if(!is_high_block&&(downloadSize/MIN_BLOCK_SIZE)>0)
                            {
                                if(!is_high_block)
                                {
                                    PlayService.PostMessage(
                                            DataHelper.getRetryNoticeDownloadMusicPieceSuccessMessage(filePath)
                                    );
                                }
                                is_high_block=true;
                                MIN_BLOCK_SIZE=1024*1024;
                            }
                        }
                        else
                        {
                            if(downloaded!=null)
                            {
                                downloaded.delete();
                                in.close();
                                out.close();
                            }
                            break;
                        }
                    }
                    if(downlaoding_music_url.equals(sourceurl))
                    {
                        in.close();
                        out.close();

                        boolean allDownload=true;
                        if(-1!=filesize&&filesize!=downloadSize)
                        {
                            allDownload=false;
                        }
                        if(downloadSize>0&&allDownload)
                        {
                            t.pause();

                            if(lg.isDebug())
                            {
                                lg.e(
                                        lg.fromHere(),
                                        "[AC] "+DataHelper.getFileSize(downloadSize)+" "+t.getTimeCostInMinute(),
                                        "filePath = "+filePath
                                );

                            }
                            DownloadSuccessPool.AddDownloadSuccessRecord(filePath);
                            // Completion posts the same notice as downloadMusic, not the retry
                            // variant.
                            PlayService.PostMessage(
                                    DataHelper.getNoticeDownloadMusicPieceSuccessMessage(filePath)
                            );

                            callback.onSuccess(filePath);
                        }
                        else
                        {
                            if(lg.isDebug())
                            {
                                lg.e(lg.fromHere(), "DOWNLOAD FAIL[1]", "[downloadSize] "+DataHelper.getFileSize(downloadSize));
                                lg.e(lg.fromHere(), "DOWNLOAD FAIL[1]", ""+downlaoding_music_url);
                            }
                            callback.onFail(filePath);
                        }
                    }
                }
                catch(Exception e)
                {
                    if(lg.isDebug())
                    {
                        e.printStackTrace();
                        lg.e(lg.fromHere(), "DOWNLOAD FAIL[1]", ""+downlaoding_music_url);
                    }
                    musicDownloadProgress=0;
                    callback.onFail(filePath);
                }
            }
        }.start();
    }

	/**
	 * In this document onProgress is only called by downloadfile. FileDownloadThread passes its
	 * thread name, not a path, to onSuccess.
	 */
	public interface DownloaderCallback
	{
		public void onSuccess(String filePath);
		public void onFail(String filePath);
		public void onProgress(String filePath,int progress);
	}
}
