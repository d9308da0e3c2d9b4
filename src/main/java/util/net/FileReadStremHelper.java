/*
 * Sends a file to an output while that file is still growing. It first waits until filePath is
 * readable. Then, about once a second, it reads whatever has been appended to filePath +
 * ".low.mp3" since the last pass and sends it, either as framed packages to a DataOutputStream or
 * as a bracketed header and text to a PrintWriter. After each pass with new data it reports
 * progress to the Progresser. It returns 0 after ten passes in a row without growth, and -1 on a
 * null stream, an empty path or an exception.
 */
package util.net;

import datatype.FileBlockPackage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class FileReadStremHelper
{

	DataOutputStream outputStream = null;
	PrintWriter outWriter = null;
	FileBlockPackage pData = null;
	

	final int BY_HTTP_CLIENT = 0;
	final int BY_SOCKET = 1;
	int MODE = BY_HTTP_CLIENT; // 0 http client , 1 socket
	String filePath = null;

	public FileReadStremHelper()
	{

	}

	public int setInputStream(DataOutputStream stream, String filePath, int fileLength, Progresser progresser)
	{
		if (stream == null || DataHelper.IsEmpty(filePath)) return -1;
		outputStream = stream;
		this.filePath = filePath;
		MODE = BY_HTTP_CLIENT;
		return TryToReadStrem(progresser, fileLength);
	}

	public int setInputStreamUseSocket(PrintWriter stream, String filePath, int fileLength, Progresser progresser)
	{
		if (stream == null || DataHelper.IsEmpty(filePath)) return -1;

		outWriter = stream;
		this.filePath = filePath;
		MODE = BY_SOCKET;
		return TryToReadStrem(progresser, fileLength);
	}

	/**
	 * The readability wait polls every 100 ms and has no limit.
	 */
	private int TryToReadStrem(Progresser progresser, int fileLength)
	{
		// wait until the file can be read
		while (true)
		{
			try
			{
				File file = new File(filePath);
				if (file != null && file.canRead()) break;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				Thread.sleep(100);
			}
			catch (Exception ex)
			{

			}
		}
		int success_count = 0;
		int filesize = 0;

		byte[] buffer = new byte[1024];

		TimeCalculator t = new TimeCalculator();
		t.start();
		try
		{
			while (true)
			{
				File file = new File(filePath + ".low.mp3");
				// filesize counts the bytes sent so far. A pass that finds the file at that same
				// length counts toward ten, and any growth resets the count. For example, a file
				// that stops at 500 KB makes the method return about ten seconds later.
				if (file == null || file.length() == filesize)
				{
					success_count++;
					// try at most 10s will break
					if (success_count == 10)
					{
						t.end();
						lg.i(lg.fromHere(), "[DATA SEND]", "filesize = " + filesize + " time = " + t.getLongTimeCost());
						return 0;
					}
				}
				else
				{
					success_count = 0;
					FileInputStream fis = new FileInputStream(filePath + ".low.mp3");
					// Skips the bytes already sent, so each pass sends only the newly appended
					// tail.
					fis.skip(filesize);

					int count = -1;
					int send = 0;
					while ( (count = fis.read(buffer, 0, buffer.length)) != -1)
					{
						switch (MODE)
						{
							case BY_HTTP_CLIENT :
							{
								String slen = DataHelper.makeSockPackageHeader(count);

								if (pData == null)
								{
									pData = new FileBlockPackage();
								}

								pData.setData(buffer, count);

								outputStream.write(slen.toString().getBytes());
								outputStream.write(pData.getPackageData(), 0, pData.getPackageData().length);
								outputStream.flush();							
								break;
							}
							case BY_SOCKET :
							{
								// The header uses the buffer length, 1024, rather than count,
								// padded with ']' to nine characters: "[1024]" becomes
								// "[1024]]]]".
								int len = buffer.length;

								String slen = "[" + len + "]";
								while (slen.length() < 9)
								{
									slen += "]";
								}
								lg.i(lg.fromHere(), "header", "" + buffer.toString().length());
								lg.i(lg.fromHere(), "header", "" + buffer.toString());
								outWriter.print(slen);
								outWriter.print(buffer.toString());
								outWriter.flush();
								break;
							}
						}
						filesize += count;
						send += count;
					}
					// For example, 512000 of 1024000 bytes gives 50. A fileLength of 0 throws
					// here, which lands in the outer catch and returns -1.
					int progress = (filesize * 100) / fileLength;
					progresser.onProgress(filePath, progress);
					lg.i(lg.fromHere(), "[DATA SEND]", "filesize = " + filesize + " send = " + send);
					fis.close();
				}
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception ex)
				{
					// an interrupted sleep just continues polling
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}

	public interface Progresser
	{
		public void onProgress(String filePath, int pergersss);
	}
}
