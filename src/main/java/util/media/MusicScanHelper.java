/*
 * Builds the app's local music list in two ways: a recursive walk of external storage and a
 * MediaStore query. The walk (ScanMp3File into getAllFiles) adds files that pass the size and mp3
 * checks to MusicStore. It also writes per-directory music lists, child-directory lists and
 * directory modification times into ConfigHelper's cache, which getAllFilesFromCache can walk back
 * to refill MusicStore without listing the disk. getMediaStoreMusic reads MediaStore, fills
 * MusicStore's per-path singer, name, duration and date, and returns maps newest first, which
 * getMediaStoreMusicForChoseMusic keeps. A static state flag tells callers whether a walk is
 * running or done.
 */
package util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import config.cfg_cache;
import config.cfg_key;

import datatype.Musicfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model.MostArtists;
import model.MusicStore;
import profile.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class MusicScanHelper {
	/**
	 * Values of CurrentState; each ScanMp3File run that gets past its checks moves it to scanning
	 * and then to finished.
	 */
	private static final int STATE_NOT_SCAN_YET = 0;
	private static final int STATE_SCANNING = 1;
	private static final int STATE_SCAN_FINISH = 2;
	/**
	 * Replacement artist name used when a MediaStore row's artist is null, empty or equal to
	 * UnKnownArtistTag.
	 */
	private static final String UnKnownArtist = "unknown artist";
	private static final String UnKnownArtistTag = "<unknown>";
	static private String TAG = "MusicScanHelper";
	/**
	 * Size window in bytes for walked files: over 307200 and at most 12582912; MediaStore rows use
	 * only the lower bound.
	 */
	static private long FILE_SIZE_300K = (300 * 1024);
	static private long FILE_SIZE_12M = (12 * 1024 * 1024);
	/**
	 * Guards reads and writes of the per-directory scan-time entries.
	 */
	static private Object modefy_lock = new Object();
	static private int CurrentState = STATE_NOT_SCAN_YET;
	/** How long the last file scan took, in ms. */
	public static long lastScanCostTime = 0;
	/** MediaStore's music as read last for ChoseMusic; null until the first read. */
	static private ArrayList<HashMap<String, Object>> mediaStoreMusicForChoseMusic = null;

	private static void SetStateSanning() {
		CurrentState = STATE_SCANNING;
	}

	private static void SetStateScanfinish() {
		CurrentState = STATE_SCAN_FINISH;
	}

	public static boolean isScanfinish() {
		return (STATE_SCAN_FINISH == CurrentState);
	}

	public static boolean isScanning() {
		return (STATE_SCANNING == CurrentState);
	}

	/**
	 * Runs one full walk from the external storage root on the calling thread. It returns at once
	 * if a walk is already marked running, or if storage is neither mounted nor mounted read-only.
	 */
	public static void ScanMp3File(Context context) {
		if (isScanning()) {
			return;
		}

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// 可以访问SDCard
		} else {
			if (lg.isDebug()) {
				lg.e(lg.fromHere(),
						"Fail @ Environment.getExternalStorageState() ",
						"" + Environment.getExternalStorageState());
			}
			return;
		}

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), TAG, "start ScanMp3File");
		}

		TimeCalculator t = new TimeCalculator(TAG);
		t.start();

		// The flag stays on scanning for the whole walk, so a second call made meanwhile returns
		// at once; isScanfinish turns true only after the walk returns.
		SetStateSanning();
		getAllFiles(Environment.getExternalStorageDirectory(), context, 0);
		SetStateScanfinish();

		t.end();
		lastScanCostTime = t.getEnd() - t.getStart();
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "music scan finish", "-----*-----"
					+ " time = " + t.getTimeCost() + " -----*-----");
		}
		if (lg.isDebug()) {
			ToastHelper.SendToastMessage(BackgroundService.message_queue,
					"Scan finish cost time = " + t.getTimeCost());
		}
	}

	/**
	 * The lock is created when the class loads, so every caller gets the same lock object.
	 */
	private static Object get_modefy_lock() {
		if (modefy_lock == null) {
			modefy_lock = new Object();
		}

		return modefy_lock;
	}

	/**
	 * Returns the directory modification time last stored for Path, or 0 when nothing is stored or
	 * the value won't parse as a long, so any real time counts as newer.
	 */
	public static long getLastScanTime(String Path, Context context) {
		long lastModefy = 0;
		synchronized (get_modefy_lock()) {
			try {
				String strlastModefy = ConfigHelper.ReadConfig(
						cfg_cache.cacheDirChangeTime, context, "" + Path);
				if (!DataHelper.IsEmpty(strlastModefy)) {
					lastModefy = Long.parseLong(strlastModefy);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}

		return lastModefy;
	}

	private static void addPathScanTime(Context context, String Path,
			long modefyTime) {
		synchronized (get_modefy_lock()) {
			ConfigHelper.WriteConfig(cfg_cache.cacheDirChangeTime, context, ""
					+ Path, "" + modefyTime);
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private static void getAllFiles(File root, Context cotext, int deep) {
		// The root is depth 0, so directories up to 12 levels below it are listed and deeper ones
		// are ignored.
		if (deep >= 13) {
			return;
		}

		File[] files = root.listFiles();
		// listFiles gives null for a path that isn't a directory or can't be read; nothing is
		// cached for it.
		if (null == files) {
			return;
		}

		LinkedList<String> music_files_arr = new LinkedList<String>();
		LinkedList<String> child_dirs_arr = new LinkedList<String>();
		for (File f : files) {
			// Only directories whose absolute path contains the root's are descended; any other
			// entry, including a directory failing this test, goes to the file branch, where the
			// size and mp3 checks decide.
			if (f.isDirectory() && f.getAbsolutePath()
					.contains(root.getAbsolutePath())) {
				String dirname = DataHelper
						.GetFileNameFromFilePathEx(f.getPath());
				if (FileHelper.NeedNotScan(dirname)) {
					continue;
				}

				try {
					long modefyTime = f.lastModified();
					// The stored time only grows: it is rewritten only when the directory's
					// lastModified is newer than the stored one.
					if (modefyTime > getLastScanTime(f.getPath(), cotext)) {
						addPathScanTime(cotext, f.getPath(), modefyTime);
					}
					// The child is listed under this directory only if its own walk returns
					// without an exception; a failure in the subtree leaves it out of this
					// directory's cached child list.
					getAllFiles(f, cotext, deep + 1);
					child_dirs_arr.add(DataHelper.DirtoJsonString(dirname));
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			} else {
				String fileName = f.getName();
				long fileSize   = f.length();
				// Example: 307200 bytes (300 KB) is skipped, 307201 passes, and 12582912 (12 MB)
				// still passes.
				if (fileSize > FILE_SIZE_300K && fileSize <= FILE_SIZE_12M) {
					if (FileHelper.isMp3FileName(fileName)) {
						String filePath = f.getPath();
						String forbiddenTime = ConfigHelper.ReadConfig(
								cfg_cache.hideLocal, cotext, f.getPath());
						// A file is hidden only when its hideLocal entry looks like a timestamp;
						// an empty or other value lets it through.
						if (DataHelper.IsEmpty(forbiddenTime)
								|| !DataHelper
										.mayBeIsTimeStamp(forbiddenTime)) {
							try {
								long lastModified = f.lastModified();
								// After the rename, filePath holds the new name, so MusicStore and
								// the cache both use it.
								if (FileHelper.isUnlegalFileName(filePath)) {
									String newFilePath = FileHelper
											.updateUnlegalFileNameTolegal(
													filePath);
									f.renameTo(new File(newFilePath));
									filePath = newFilePath;
								}
								// The store is keyed by path (MusicStore.GetMusicName, remove), so the
								// path is the file's key here.
								MusicStore.addFile(new Musicfile(filePath, "",
										filePath, "" + lastModified, ""));
								music_files_arr.add(DataHelper
										.MusicFiletoJsonString(
												DataHelper
														.GetFileNameFromFilePath(
																filePath),
												"" + fileSize,
												"" + lastModified));
							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}

		// cached music file paths in the directory.
		int totalSize = music_files_arr.size();
		// Lists of 100 or more are written in chunks of 100 under keys path-0, path-1 and so on,
		// followed by an empty entry; shorter lists go under the bare path. Example: 250 files
		// give len 2, chunks [0,100), [100,200) and [200,250) under -0 to -2, and an empty -3,
		// where getAllFilesFromCache stops.
		if (0 != totalSize) {
			if (totalSize >= 100) {
				int len = totalSize / 100;
				for (int i = 0; i <= len; i++) {
					int end = i * 100 + 100;
					if (totalSize <= end) {
						end = totalSize;
					}
					List<String> son = music_files_arr.subList(i * 100, end);
					ConfigHelper.WriteConfig(cfg_cache.cacheMusicFiles, cotext,
							root.getPath() + "-" + i,
							DataHelper.MusicFileListtoJsonString(son));
				}
				// an empty entry after the last chunk ends the list
				ConfigHelper.WriteConfig(cfg_cache.cacheMusicFiles, cotext,
						root.getPath() + "-" + (len + 1), "");
			} else {
				ConfigHelper.WriteConfig(cfg_cache.cacheMusicFiles, cotext,
						"" + root.getPath(),
						DataHelper.MusicFileListtoJsonString(music_files_arr));
			}
			music_files_arr.clear();
		}

		totalSize = child_dirs_arr.size();
		// Child directory names use the same chunked or bare-path key scheme as the music list.
		if (0 != totalSize) {
			if (totalSize >= 100) {
				int len = totalSize / 100;
				for (int i = 0; i <= len; i++) {
					int end = i * 100 + 100;
					if (totalSize <= end) {
						end = totalSize;
					}
					List<String> son = child_dirs_arr.subList(i * 100, end);
					ConfigHelper.WriteConfig(cfg_cache.cacheChildDirs, cotext,
							root.getPath() + "-" + i,
							DataHelper.childDirListtoJsonString(son));
				}
				// an empty entry after the last chunk ends the list
				ConfigHelper.WriteConfig(cfg_cache.cacheChildDirs, cotext,
						root.getPath() + "-" + (len + 1), "");
			} else {
				ConfigHelper.WriteConfig(cfg_cache.cacheChildDirs, cotext,
						"" + root.getPath(),
						DataHelper.childDirListtoJsonString(child_dirs_arr));
			}
		}
	}

	@SuppressWarnings("unused")
	private static void getAllFilesFromCache(File root, Context context,
			int deep) {
		// Replays a walk from the cache instead of the disk; with a cap of 10, only directories up
		// to 9 levels below the root are replayed, fewer than getAllFiles caches.
		if (deep >= 10) {
			return;
		}

		// cached music file paths in the directory.
		String arrCache = "";
		lg.isDebug();
		// A non-empty -0 entry means the chunked form was written, so chunks are read in order
		// until the first empty one; otherwise the bare-path entry is used.
		if (!DataHelper.IsEmpty(ConfigHelper.ReadConfig(
				cfg_cache.cacheMusicFiles, context, root.getPath() + "-" + 0))) {
			for (int i = 0;; i++) {
				arrCache = ConfigHelper.ReadConfig(cfg_cache.cacheMusicFiles,
						context, root.getPath() + "-" + i);
				if (DataHelper.IsEmpty(arrCache)) {
					break;
				}

				addMusicInDir(context, root, arrCache);
			}
		} else {
			arrCache = ConfigHelper.ReadConfig(cfg_cache.cacheMusicFiles,
					context, "" + root.getPath());
			if (!DataHelper.IsEmpty(arrCache)) {
				addMusicInDir(context, root, arrCache);
			}
		}

		// Child directories are read with the same key rule, and the names in each chunk are
		// replayed recursively.
		if (!DataHelper.IsEmpty(ConfigHelper.ReadConfig(
				cfg_cache.cacheChildDirs, context, root.getPath() + "-" + 0))) {
			for (int i = 0;; i++) {
				arrCache = ConfigHelper.ReadConfig(cfg_cache.cacheChildDirs,
						context, root.getPath() + "-" + i);
				if (DataHelper.IsEmpty(arrCache)) {
					break;
				}

				scanCacheDir(context, root, arrCache, deep);
			}
		} else {
			arrCache = ConfigHelper.ReadConfig(cfg_cache.cacheChildDirs,
					context, "" + root.getPath());
			if (!DataHelper.IsEmpty(arrCache)) {
				scanCacheDir(context, root, arrCache, deep);
			}
		}
	}

	/**
	 * Parses one cached child-directory chunk: each item's dirname is joined to root with "/" and
	 * replayed one level deeper. A bad item is skipped, while unparsable JSON or a missing list
	 * ends the whole chunk through the outer catch.
	 */
	private static void scanCacheDir(Context context, File root, String arr,
			int deep) {
		try {
			JSONObject jsonObject = new JSONObject(arr);
			JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_LST);
			int size = jsonArray.length();
			String rootPath = root.getPath() + "/";
			for (int i = 0; i < size; i++) {
				try {
					JSONObject item = (JSONObject) jsonArray.get(i);
					String filePath = rootPath
							+ item.getString(cfg_key.KEY_DIRNAME);
					File subRoot = new File(filePath);
					getAllFilesFromCache(subRoot, context, deep + 1);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Adds each cached file of one chunk to MusicStore, rebuilding its path as root + "/" + stored
	 * name + ".mp3". Unlike the disk walk, any non-empty hideLocal entry hides the file here,
	 * whether or not it looks like a timestamp.
	 */
	private static void addMusicInDir(Context context, File root, String arr) {
		try {
			JSONObject jsonObject = new JSONObject(arr);
			JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_LST);
			int size = jsonArray.length();
			String rootPath = root.getPath() + "/";
			for (int i = 0; i < size; i++) {
				try {
					JSONObject item = (JSONObject) jsonArray.get(i);
					String filePath = rootPath
							+ item.getString(cfg_key.KEY_FILEPATH) + ".mp3";
					String forbiddenTime = ConfigHelper.ReadConfig(
							cfg_cache.hideLocal, context, filePath);
					if (DataHelper.IsEmpty(forbiddenTime)) {
						MusicStore.addFile(new Musicfile(filePath, "", filePath,
								item.getString(cfg_key.KEY_ADDDATE) + "", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * The music MediaStore knows, newest first, for ChoseMusic while the file scan is not done.
	 * With useCache the list read last time is given when there is one; otherwise MediaStore is
	 * read again (BackgroundService does that at start).
	 */
	public static synchronized ArrayList<HashMap<String, Object>> getMediaStoreMusicForChoseMusic(
			Context context, boolean useCache) {
		if (!useCache || mediaStoreMusicForChoseMusic == null) {
			mediaStoreMusicForChoseMusic = new ArrayList<HashMap<String, Object>>(
					getMediaStoreMusic(context));
		}
		// A fresh ArrayList is returned so callers can add, remove or reorder entries without
		// changing the kept list; the maps inside are shared.
		return new ArrayList<HashMap<String, Object>>(mediaStoreMusicForChoseMusic);
	}

	/**
	 * Reads every external audio row from MediaStore in ascending date_added order and inserts
	 * each kept row at the front, so the result is newest first. Rows of 300 KB or less, or with
	 * an empty size, are skipped; there is no upper bound here.
	 */
	public static LinkedList<HashMap<String, Object>> getMediaStoreMusic(
			Context context) {
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), TAG, "getMediaStoreMusic");
		}

		LinkedList<HashMap<String, Object>> ret = new LinkedList<HashMap<String, Object>>();
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					null, null, "date_added");

			if (null == c) {
				return ret;
			}

			if (!c.moveToFirst()) {
				return ret;
			}

			TimeCalculator t = new TimeCalculator();
			t.start();
			while (!c.isAfterLast()) {
				String Singer = "";
				String MusicName = "";
				String duration = "";
				String filePath = "";
				String addDate = "";

				// A size that isn't a number throws, and the outer catch takes it, ending the read
				// and returning the rows gathered so far.
				String fileSize = c.getString(c
						.getColumnIndexOrThrow(Media.SIZE));
				long fileSize_ = 0;
				if (!DataHelper.IsEmpty(fileSize)) {
					fileSize_ = Long.parseLong(fileSize);
				}

				if (fileSize_ > FILE_SIZE_300K) {
					Singer = c.getString(c.getColumnIndexOrThrow(Media.ARTIST));
					MusicName = c.getString(c.getColumnIndexOrThrow(Media.TITLE));
					filePath = c.getString(c.getColumnIndexOrThrow(Media.DATA));
					duration = c.getString(c.getColumnIndexOrThrow(Media.DURATION));
					// addDate is taken from the modification column, not from date_added.
					addDate = c.getString(c
							.getColumnIndexOrThrow(Media.DATE_MODIFIED));

					HashMap<String, Object> map = new HashMap<String, Object>();
					// A null, empty or unknown-tag artist falls back to the unknown artist.
					if (Singer == null || Singer.equals(UnKnownArtistTag) || DataHelper.IsEmpty(Singer)) {
						Singer = UnKnownArtist;
					}
					// A missing or tag-marked title falls back to the file name taken from the
					// path.
					if (MusicName == null || MusicName.equals(UnKnownArtistTag)
							|| DataHelper.IsEmpty(MusicName)) {
						MusicName = DataHelper.GetFileNameFromFilePath(filePath);
					}

					map.put(cfg_key.KEY_MUSICARTIST, Singer);
					map.put(cfg_key.KEY_MUSICNAME, MusicName);
					map.put(cfg_key.KEY_FILEPATH, filePath);
					map.put(cfg_key.KEY_FILESIZE, fileSize);
					map.put(cfg_key.KEY_MUSICDURATION, duration);
					map.put(cfg_key.KEY_ADDDATE, addDate);

					// MusicStore's per-file details are keyed by path, the same key the disk walk
					// stores files under.
					MusicStore.addSinger(filePath, Singer);
					MusicStore.addMusicName(filePath, MusicName);
					MusicStore.addDuration(filePath, duration);
					MusicStore.addAddDate(filePath, addDate);

					ret.add(0, map);

					// Artist counts are gathered only when no user token is set.
					if (DataHelper.IsEmpty(UserProfile.getToken())) {
						MostArtists.addCounter(Singer);
					}
				}

				c.moveToNext();
			}

			c.close();
			t.end();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
