/*
 * Each instance downloads the byte range from startPosition to endPosition of a URL with an HTTP
 * Range request and writes it at the same offset of a file through RandomAccessFile. Other threads
 * read its progress through getDownloadSize, which shares the lock object o with run. They read
 * its state through isFinished, getResult and needRedo. On success run calls onSuccess with the
 * thread name. On failure it deletes the file and calls onFail with the path.
 */
package util.net;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import service.PlayService;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class FileDownloadThread extends Thread
{
	private static final int BUFFER_SIZE = 1024;
	
	private static final String TAG = "FileDownloadThread";

	private File file;

	private int startPosition;

	private int endPosition;

	private int curPosition;
	// 判断该线程是否完成下载
	private boolean finished = false;
	
	private boolean result=false;
	
	/**
	 * Starts true and is set to false only when run fails.
	 */
	private boolean needRedo=true;
	
	private int downloadSize = 0;

	private String url;
	private String filePath;
	private Object o=new Object();
	private Downloader.DownloaderCallback callback;
	
	public FileDownloadThread(String url, File file, String filePath,int startPosition, int endPosition,Downloader.DownloaderCallback callback)
	{
		this.url = url;
		this.file = file;
		this.filePath=filePath;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
		this.callback=callback;
	}
	
	/**
	 * getDownloadSize locks on o and run uses every field cleared here, so call this only after
	 * the thread has ended.
	 */
	public void release()
	{
		o=null;
		url=null;
		file=null;
		filePath=null;
		callback=null;
	}
	
	public String Url()
	{
		return url;
	}
	
	public int StartPosition()
	{
		return startPosition;
	}
	
	public int EndPosition()
	{
		return endPosition;
	}
	/**
	 * The new positions take effect only in a later run, because run reads them once for the seek
	 * and the Range header. curPosition is not changed here.
	 */
	public void resetStartposition(int position)
	{
		startPosition=position;
	}
	public void resetEndposition(int position)
	{
		endPosition=position;
	}
	public boolean needRedo()
	{
		return needRedo;
	}
	@Override
	public void run()
	{
		byte[] buf = new byte[BUFFER_SIZE];

		TimeCalculator t =new TimeCalculator(getName());
		t.start();
		
		try
		{				
			if(file==null)
			{
				file=new File(filePath);
			}
			// Mode "rwd" writes file content to storage on every write. The seek puts this range
			// at its own offset in the shared file.
			RandomAccessFile fos = new RandomAccessFile(file, "rwd");
			fos.seek(startPosition);
	
			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			
			InputStream bis=conn.getInputStream();
			
			if(lg.isDebug())
			{
				lg.e(lg.fromHere(), "conn.getContentLength()", "conn.getContentLength() = "+conn.getContentLength());
			}
			
			int last_block=0;
			int MIN_BLOCK_SIZE=128*1024;
			
			// Stops once curPosition passes endPosition or the stream ends. The last read may
			// overshoot, and that overshoot is also written to the file.
			while (curPosition <= endPosition)
			{
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1)
				{
					break;
				}
				fos.write(buf, 0, len);
				// A forced stop interrupts the piece; it ends through the failure path below.
				if (isInterrupted())
				{
					throw new InterruptedException();
				}
				curPosition = curPosition + len;
				synchronized(o)
				{
					if (curPosition > endPosition)
					{
						// Counts only the bytes up to endPosition. With endPosition 1999 and
						// curPosition 1500 before a 1024-byte read, curPosition becomes 2524 and
						// 1024 - 525 + 1 = 500 bytes are counted, which are bytes 1500 to 1999.
						downloadSize += len - (curPosition - endPosition) + 1;
					}
					else
					{
						downloadSize += len;
					}
				}				
				// Posts the first-block notice once, when 128 KB have been counted. last_block
				// then becomes nonzero and the test stays false.
				if(downloadSize/MIN_BLOCK_SIZE>last_block&&last_block==0)
				{
					if(last_block==0)
					{
						PlayService.PostMessage(
                                DataHelper.getNoticeDownloadMusicPieceSuccessMessage(filePath)
                        );
					}
					last_block=downloadSize/MIN_BLOCK_SIZE;
				}
			}
			t.end();
			// Above one second, speed is kilobytes divided by whole seconds. For example, 2048 KB
			// in 2.5 s gives 2048 / 2 = 1024 k/s.
			if(t.getLongTimeCost()>1000)
			{
				lg.i(lg.fromHere(), TAG, getName()+ ": [" + curPosition + "," + endPosition + "], " +
						"downloadSize:" + downloadSize + " speed = "+ ((downloadSize/1024)/(t.getLongTimeCost()/1000))+"k/s");
			}
			else
			{
				lg.e(lg.fromHere(), TAG, getName()+ ": [" + curPosition + "," + endPosition + "]," +
						"God, less than 1s , speed faster than "+((downloadSize/1024))+"k/s");
			}
			
			finished = true;
			result=true;
			bis.close();
			fos.close();
			callback.onSuccess(getName());
		}
		catch (Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
			result=false;
			// Deletes the whole file, including ranges written by other threads for the same file.
			if(file!=null)
			{
				file.delete();
			}			
			callback.onFail(filePath);
			needRedo=false;
		}
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getDownloadSize()
	{
		synchronized(o)
		{
			return downloadSize;
		}		
	}

	public boolean getResult()
	{
		return result;
	}

	public void setResult(boolean result)
	{
		this.result = result;
	}
}
