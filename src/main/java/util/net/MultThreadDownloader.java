/*
 * Downloads a URL into a local file using FileDownloadThread pieces, with all state kept in static
 * fields shared by one download at a time and by forceStop and isDownloading. downloadMusic first
 * calls getDownloadFileInfo, which reads the content length and pre-sizes the target file. It then
 * fills the from/to byte ranges and has dispatchDonwloadTask create and start the pieces. After
 * that it polls every 50 ms, restarting any piece that reports needRedo, until all pieces finish,
 * forceStop is set, or the restart count passes 20. The combined piece results decide whether the
 * callback gets onSuccess or onFail.
 */
package util.net;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import service.PlayService;

import util.DataHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class MultThreadDownloader {
	private static String TAG = "MultThreadDownloader";

	/**
	 * Content length from the last getDownloadFileInfo call; -1 means it was not read, and
	 * downloadMusic turns that into onFail.
	 */
	private static int fileSize = 0;
	/**
	 * Static, so the value carries between calls; both range branches of downloadMusic set it to
	 * 1, and later calls split the file by whatever value remains.
	 */
	private static int threadNum = 8;
	private static int blockSize;
	/**
	 * Bytes left over by the integer split in downloadMusic; 1,000,003 bytes over 8 threads leaves
	 * 3.
	 */
	private static int downloadSizeMore;
	

	/**
	 * Piece threads indexed like from/to; the poll loop, the restart logic and forceStop all read
	 * this shared array.
	 */
	static FileDownloadThread[] fds;
	static int[] from;
	static int[] to;

	private static String urlStr;
    private static String fileName;

    private static boolean isDownloading = false;
	private static boolean acceptRanges = false;
	/**
	 * Set by forceStop and reset at the start of each downloadMusic call; the poll loop checks it
	 * before every pass, restart and sleep.
	 */
	private static boolean forceStop = false;

	public static void downloadMusic(String sourceurl, final String filePath,
			final Downloader.DownloaderCallback callback) {
	    // URL and path go into static fields because getDownloadFileInfo and dispatchDonwloadTask
	    // read them from there, so only one download can be described at a time.
	    urlStr = sourceurl;
		fileName = filePath;
		forceStop = false;
		
		try {
			int redotimes = 0;
			TimeCalculator t = null;
			getDownloadFileInfo();

			lg
					.e(lg.fromHere(), TAG, "[FILE_SIZE] " + fileSize);
			
			// -1 covers both a response without a length and any exception while probing.
			if (fileSize == -1) 
			{
				callback.onFail(filePath);
				return;
			}

			if (!acceptRanges) {// 服务器不支持文件断点下载
				threadNum = 1;
			}

			// Integer split: 1,000,003 bytes over 8 threads gives blocks of 125,000 bytes with 3
			// bytes left over.
			blockSize = fileSize / threadNum;// 计算每条线程下载的数据长度
			downloadSizeMore = (fileSize % threadNum);// 确定最后一条线程的下载长度

			File file = new File(fileName);

			// Two slots beyond threadNum leave room for the extra range made when the first block
			// is split below.
			from = new int[threadNum + 2];
			to = new int[threadNum + 2];

			int i = 0;

			for (i = 0; i < threadNum; i++) {
				// Ranges are inclusive: with 125,000-byte blocks, index 1 covers bytes 125,000 to
				// 249,999.
				from[i] = blockSize * i;
				to[i] = (i + 1) * blockSize - 1;
			}

			t = new TimeCalculator("downloadMusic");
			t.start();
 
			final int MIN_BLOCK_SIZE = 256 * 1024;
			if (blockSize > MIN_BLOCK_SIZE) {
				threadNum++;
				fds = new FileDownloadThread[threadNum + 1];

				for (i = threadNum - 1; i > 1; i--) {
					from[i] = from[i - 1];
					to[i] = to[i - 1];
				}
				from[0] = 0;
				to[0] = MIN_BLOCK_SIZE - 1;

				from[1] = MIN_BLOCK_SIZE;
				to[1] = blockSize - 1;

				// Whatever ranges were set above, both branches end with one range from 0 to
				// fileSize - 1 and threadNum 1, so a single piece fetches the whole file.
				from[0] = 0;
				to[0] = fileSize - 1;

				threadNum = 1;

				dispatchDonwloadTask(file, filePath);
			} else {
				from[0] = 0;
				to[0] = fileSize - 1;

				threadNum = 1;

				fds = new FileDownloadThread[threadNum + 1];

				dispatchDonwloadTask(file, filePath);
			}

			if (threadNum > 1 && downloadSizeMore > 0) {
				fds[threadNum - 1]
						.resetEndposition(threadNum * blockSize - 1
								+ downloadSizeMore + to[threadNum - 1] + 1);

			}

			// Each pass assumes success, then clears finished at the first piece that has not
			// finished.
			boolean finished = false;
			while (!finished && !forceStop) {
				finished = true;
				
				// The flag becomes true on every polling pass and is cleared only after the loop
				// ends.
				isDownloading = finished;

				for (i = 0; i < threadNum; i++) {
					if (fds[i] == null) {
						lg.i(lg.fromHere(), "fds[i]",
								fds[i] != null ? fds[i].getName()
										: i + " is NULL");
					}
					if (!fds[i].isFinished()) {
						finished = false;
						break;
					}
				}

				if (!finished) {
					for (i = 0; (!forceStop) && (i < threadNum); i++) {
						if (fds[i] == null) {
							lg.i(lg.fromHere(), "fds[i]",
									fds[i] != null ? fds[i].getName()
											: i + " is NULL");
						}

						// restart a failed piece with the same range and name
						if ((!forceStop) && fds[i].needRedo()) {
							// The replacement gets an empty callback, so a restarted piece posts
							// no piece-success notice to PlayService.
							FileDownloadThread fdt = new FileDownloadThread(
									fds[i].Url(), file, filePath, fds[i]
											.StartPosition(),
									fds[i].EndPosition(),
									new Downloader.DownloaderCallback() {

										@Override
										public void onSuccess(String filePath) {
										}

										@Override
										public void onProgress(
												String filePath, int percent) {
										}

										@Override
										public void onFail(String filePath) {
										}

									});

							fdt.setName(fds[i].getName());
							fdt.start();

							// The new thread takes the failed one's slot, so the next pass polls
							// it instead.
							fds[i] = fdt;
							// Counts restarts across all pieces and passes, not per piece; past 20
							// the loop stops and the piece results decide the outcome.
							redotimes++;
						}
					}
				}

				if (!forceStop)
					Thread.sleep(50);

				if (redotimes > 20) {
					break;
				}
			}

			boolean result = true;
			// Every piece must report a true result; a single false result leads to onFail.
			for (i = 0; i < threadNum; i++) {
				result &= fds[i].getResult();
			}

			if (result == true) {
				t.end();
				// The one-second guard keeps the divisor in the speed formula at one or more; a
				// 5,242,880-byte file in 2,000 ms logs 5,120 / 2 = 2,560 k/s.
				if (t.getLongTimeCost() > 1000) {
					lg.i(
							lg.fromHere(),
							t.Reason,
							"time = "
									+ t.getLongTimeCost()
									+ " speed = "
									+ ((fileSize / 1024) / (t
											.getLongTimeCost() / 1000))
									+ " k/s");
				} else {
					lg.e(lg.fromHere(), t.Reason,
							"time = " + t.getLongTimeCost()
									+ " God, less than 1s, speed faster than "
									+ (fileSize / 1024) + "k/s");
				}

				callback.onSuccess(filePath);
			} else {
				callback.onFail(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();

			callback.onFail(filePath);
		}

		// Cleared after both success and failure; the early return for fileSize -1 happens before
		// this call ever sets the flag.
		isDownloading = false;
	}

	/**
	 * 创建各下载线程，只启动第一个
	 * 
	 */
	private static void dispatchDonwloadTask(File file, String filePath) {
		for (int i = 0; i < threadNum; i++) {
			FileDownloadThread fdt = new FileDownloadThread(urlStr, file,
					filePath, from[i], to[i],
					new Downloader.DownloaderCallback() {

						@Override
						public void onSuccess(String string) {
							// Each piece that succeeds tells PlayService that a piece of filePath
							// has been downloaded.
							PlayService
									.PostMessage(DataHelper
											.getNoticeDownloadMusicPieceSuccessMessage(filePath));
						}

						@Override
						public void onProgress(String filePath, int percent) {
						}

						@Override
						public void onFail(String filePath) {
						}
					});

			fdt.setName("Thread-" + i);

			fds[i] = fdt;
		}

		fds[0].start();
	}

	private static void dispatchDonwloadTaskWithBigBlockFirst(File file,
			String filePath) {
		for (int i = 0; i < threadNum; i++) {
			FileDownloadThread fdt = new FileDownloadThread(urlStr, file,
					filePath, from[i], to[i],
					new Downloader.DownloaderCallback() {

						@Override
						public void onSuccess(String string) {
							if (string.equals(fds[0].getName())
									|| string.equals(fds[1].getName())) {
								if (fds[0].isFinished() && fds[1].isFinished()) {
									fds[2].start();
									fds[3].start();

									PlayService
											.PostMessage(DataHelper
													.getNoticeDownloadMusicPieceSuccessMessage(filePath));
								}
							} else if (string.equals(fds[2].getName())
									|| string.equals(fds[3].getName())) {
								if (fds[2].isFinished() && fds[3].isFinished()) {
									for (int i = 4; i < threadNum; i++) {
										fds[i].start();
									}
								}
							}

							if (fds[0].isFinished()) {
								PlayService
										.PostMessage(DataHelper
												.getNoticeDownloadMusicPieceSuccessMessage(filePath));
							}
						}

						@Override
						public void onProgress(String filePath, int percent) {
						}

						@Override
						public void onFail(String filePath) {
						}
					});

			fdt.setName("Thread-" + i);

			fds[i] = fdt;
		}

		fds[0].start();
		fds[1].start();
	}

	// Reads the content length and pre-sizes the target file; fileSize stays -1 on failure.
	private static void getDownloadFileInfo() {
		fileSize = -1;

		try {
			TimeCalculator t = new TimeCalculator("getDownloadFileInfo");
			t.start();

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			// Only a read timeout of 50 seconds is set on the probe connection.
			conn.setReadTimeout(50000);

			conn.setRequestMethod("GET");

			// getContentLength returns -1 when the response carries no length, and downloadMusic
			// treats that as a failure.
			fileSize = conn.getContentLength();

			acceptRanges = true;
			t.end();

			File file = new File(fileName);
			// Sizing the file to its full length up front lets each piece write its byte range at
			// its own offset; "rwd" mode writes content through to storage synchronously.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();

			conn.disconnect();
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the flag the poll loop checks, then interrupts each piece, which ends its read loop.
	 * An exception, such as from an unfilled slot, is swallowed and ends the loop early.
	 */
	public static void forceStop() {
		forceStop = true;

		try {
			for (int i = 0; i < threadNum; i++) {
				fds[i].interrupt();
			}
		} catch (Exception e) {

		}
	}

	public static boolean isDownloading() {
		return isDownloading;
	}
}
