/*
 * Keeps an in-memory catalogue of local music files, keyed by content hash code, and answers
 * duration, artist, title, add date and bitrate queries for a file path. Each lookup goes first to
 * a per-hash string cache. It then goes, under FileStoreLock, to the store, to MediaStore, and to
 * the ID3v1/ID3v2 tag readers. Any value found is written back into the cache and, where possible,
 * into the store entry. getLocalMusic and getRandomLocalMusic serve from the store only once
 * MusicScanHelper reports the scan finished. Before that, listing falls back to a MediaStore query
 * and the random pick returns an empty string.
 */
package model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import config.cfg_key;

import datatype.Id3v1Info;
import datatype.Mp3ReadId3v2;
import datatype.Musicfile;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import locks.FileStoreLock;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.lg;
import util.media.MusicScanHelper;

public class MusicStore {

	/**
	 * Store of scanned files, keyed by Musicfile.getHashCode() and created on first use by
	 * getFileStore; read and written under FileStoreLock.
	 */
	private static HashMap<String, Musicfile> fileStore = null;
	/**
	 * Caches from hash code to artist, title, add date and duration strings. They are filled by
	 * the add* methods and by successful Get* lookups, and GetSinger, GetMusicName and GetDuration
	 * check them first.
	 */
	private static HashMap<String, String> hashCode_artist = null;
	private static HashMap<String, String> hashCode_musicname = null;
	private static HashMap<String, String> hashCode_addDate = null;
	private static HashMap<String, String> hashCode_duration = null;
	
	/**
	 * Tag readers shared across calls; each lookup re-points them at a new file with init before
	 * reading, so they hold only the last file's state.
	 */
	private static Mp3ReadId3v2 Mp3ReadId3v2er = null;
	private static Id3v1Info Mp3ReadId3v1er = null;
	/**
	 * Set only while GetDuration's fallback probes a file, then released and cleared right after.
	 */
	static  MediaPlayer mp = null;
	
	/**
	 * Creates the map on first call; every other method reaches the store through here, so the
	 * field is not read while null.
	 */
	private static HashMap<String, Musicfile> getFileStore() {
		if(fileStore == null) {
			fileStore = new HashMap<String, Musicfile>();
		}
		
		return fileStore;
	}
	
	private static HashMap<String, String> getArtistFromHashCode() {
		if(hashCode_artist == null) {
			hashCode_artist = new HashMap<String, String>();
		}
		
		return hashCode_artist;
	}
	
	private static HashMap<String, String> getMusicNameFromHashCode() {
		if(hashCode_musicname == null) {
			hashCode_musicname = new HashMap<String, String>();
		}
		
		return hashCode_musicname;
	}
	
	private static HashMap<String, String> getFilePathAddDate() {
		if(hashCode_addDate == null) {
			hashCode_addDate = new HashMap<String, String>();
		}
		
		return hashCode_addDate;
	}
	
	private static HashMap<String, String> getDurationFromHashCode() {
		if(hashCode_duration == null) {
			hashCode_duration = new HashMap<String, String>();
		}
		
		return hashCode_duration;
	}
	
	private static Mp3ReadId3v2 getMp3ReadId3v2er() {
		if(Mp3ReadId3v2er == null) {
			Mp3ReadId3v2er = new Mp3ReadId3v2(null);
		}
		
		return Mp3ReadId3v2er;
	}
	
	private static Id3v1Info getMp3ReadId3v1er() {
		if(Mp3ReadId3v1er == null) {
			Mp3ReadId3v1er = new Id3v1Info(null);
		}
		
		return Mp3ReadId3v1er;
	}
	
	/**
	 * Returns the songs as key/value maps. After a finished scan the store is turned into a sorted
	 * list; before that the songs come from MusicScanHelper's MediaStore query, so callers get a
	 * list either way. The whole call runs under FileStoreLock, which _getLocalMusic relies on.
	 */
	public static ArrayList<HashMap<String, Object>> getLocalMusic(
			Context context) {
		synchronized (FileStoreLock.getLock()) {

			ArrayList<HashMap<String, Object>> ret = null;

			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(),
						"MusicScanHelper.isScanfinish() "
								+ MusicScanHelper.isScanfinish() + " "
								+ MusicScanHelper.lastScanCostTime + " ms ");
			}

			if (MusicScanHelper.isScanfinish()) {
				ret = _getLocalMusic(context);
			} else {
				if (lg.isDebug()) {
					ToastHelper.SendToastMessage(BackgroundService.message_queue, "努力加载中... ");
				}
				ret = MusicScanHelper.getMediaStoreMusicForChoseMusic(context, true);
			}

			return ret;
		}
	}
	
	// 获取一首随机的歌曲
	public static String getRandomLocalMusic() {
		String filePath = "";
		
		synchronized (FileStoreLock.getLock()) {
			if(!MusicScanHelper.isScanfinish()) {
				return filePath;
			} else {
				Iterator<Map.Entry<String, Musicfile>> iter = getFileStore().entrySet().iterator();
				int total = getFileStore().entrySet().size();
				if(total == 0) {
					return filePath;
				} else {
					// The cast applies to the clock value before the modulo, so the truncated int
					// may be negative; adding 1 gives div in -total+2..total, and the zero case is
					// bumped to 1 so the next modulo cannot divide by zero.
					int div = (int) System.currentTimeMillis() % total + 1;
					if(div == 0) {
						div = 1;
					}
					// pos always lands in 1..total. Example: total 10 and a truncated clock value
					// of 12347 give 12347 % 10 = 7, div 8, pos 10 % 8 + 1 = 3, so the third entry
					// in HashMap iteration order is picked; div -3 would give 10 % -3 + 1 = 2.
					int pos = (total % div) + 1;
					int cnt = 0;
					// The loop walks the whole map even after the match; filePath keeps the path
					// of the entry at position pos.
					while (iter.hasNext()) {
						Map.Entry<String, Musicfile> entry = iter.next();
						Musicfile val = entry.getValue();
						cnt ++;
						if(cnt == pos) {
							filePath = val.getFilePath();
						}
					}
					return filePath;
				}
			}
		}		
	}
	
	/**
	 * Must be called with FileStoreLock held, as getLocalMusic does. Each Musicfile becomes a map
	 * via toHashMap; an entry whose conversion throws is left out rather than failing the whole
	 * list.
	 */
	private static ArrayList<HashMap<String, Object>> _getLocalMusic(
			Context context) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();

		Iterator<Map.Entry<String, Musicfile>> iter = getFileStore().entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Musicfile> entry = iter.next();
			Musicfile val = entry.getValue();

			try {
				ret.add(val.toHashMap());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}

		}

		if (ret != null) {
			try {
				// A sorting failure is swallowed, and the list is then returned in HashMap order.
				Collections.sort(ret, new LocalMusicItemComparator());
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	/**
	 * Takes the same lock as addFile and getFile. The argument is the file's hash code, the key
	 * the store uses, not its path.
	 */
	public static void remove (String hashCode) {
		synchronized (FileStoreLock.getLock()) {
			if(getFileStore().containsKey(hashCode)) {
				getFileStore().remove(hashCode);
			}
		}
	}
	
	
	/**
	 * Selection sort in place on the KEY_ADDDATE strings. For each position k it scans the rest
	 * for the entry that wins DataHelper.frontStringIsSmaller against the running candidate, then
	 * swaps that entry into k. Values are cast to String, so a non-string add date throws
	 * ClassCastException. Takes no lock.
	 */
	public static void Sort (LinkedList<HashMap<String,Object>> list) {
		int len = list.size() ;
		int tmpi;
		String cur, tmp;
		HashMap<String, Object> t;
		for(int k=0; k<len;k++){
			tmp = (String) list.get(k).get(cfg_key.KEY_ADDDATE);
			tmpi = k;
	        for(int i=k+1; i<len; i++){
	        	cur = (String) list.get(i).get(cfg_key.KEY_ADDDATE);
	            if(DataHelper.frontStringIsSmaller(tmp, cur)){
	                tmp = cur;
	                tmpi = i;
	            }
	        }
	 
	        //只有位置变化时才交换，否则不操作
	        if(tmpi != k){
	            // Swaps by insert and remove; tmpi is always greater than k, so the first pair
	            // does not shift index tmpi. Example with [A,B,C], k 0, tmpi 2: add gives
	            // [C,A,B,C], remove gives [C,B,C], adding A at 2 gives [C,B,A,C], remove gives
	            // [C,B,A].
	            t = list.get(k);
	            list.add(k, list.get(tmpi));
	            list.remove(k+1);
	            
	            list.add(tmpi, t);
	            list.remove(tmpi+1);
	        }
	    }
		
		
	      if (lg.isDebug()) {
				lg.i(lg.fromHere(), "", "len = "
						+ len);
			}
	}
	
	
	
	/**
	 * Returns 1 when the hash code was new and 0 when it merged into an existing entry, so callers
	 * can sum results to count new files. On a duplicate the stored object is kept, updated by
	 * merge with newFile, and put back under the same key.
	 */
	public static int addFile(Musicfile newFile) {
		synchronized (FileStoreLock.getLock()) {
			int hasNew = 0;
			if (getFileStore().containsKey(newFile.getHashCode())) {
				Musicfile oldFile = getFileStore().get(
						newFile.getHashCode());
				oldFile.merge(newFile);
				getFileStore().put(newFile.getHashCode(), oldFile);
			} else {
				getFileStore().put(newFile.getHashCode(), newFile);
				hasNew++;
			}
			
			return hasNew;
		}
		
	}

	/**
	 * An empty hash code returns null without taking the lock; an unknown hash code also yields
	 * null.
	 */
	public static Musicfile getFile(String hashCode) {
		Musicfile ret = null;

		if (DataHelper.IsEmpty(hashCode)) {
			return ret;
		}

		synchronized (FileStoreLock.getLock()) {
			if (getFileStore().containsKey(hashCode)) {
				ret = getFileStore().get(hashCode);
			}
		}

		return ret;
	}
	
	/**
	 * The add* methods only fill the hash-code caches; they do not touch the Musicfile in the
	 * store.
	 */
	public static void addSinger (String hashCode, String Singer) {
		getArtistFromHashCode().put(hashCode, Singer);
	}
	
	public static void addMusicName (String hashCode, String musicName) {
		getMusicNameFromHashCode().put(hashCode, musicName);
	}
	
	public static void addAddDate (String hashCode, String addDate) {
		
		getFilePathAddDate().put(hashCode, addDate);
	}
	
	public static void addDuration (String hashCode, String duration) {
		
		getDurationFromHashCode().put(hashCode, duration);
	}
	
	/**
	 * Uses FileHelper's path-only hash overload, while the path-only Get* overloads below use the
	 * overload that also takes a Context.
	 */
	public static String GetFileHashCode (String Path) {
		return FileHelper.getFileQiniuHashCode(Path);
	}

	/**
	 * Each path-only overload computes the hash code, then delegates to the three- or
	 * four-argument form.
	 */
	public static String GetDuration (Context context, String Path) {
		return GetDuration(context, Path, FileHelper.getFileQiniuHashCode(context, Path));
	}

	public static String GetSinger (Context context, String Path) {
		return GetSinger(context, Path, FileHelper.getFileQiniuHashCode(context, Path));
	}

	public static String GetMusicName (Context context, String Path) {
		return GetMusicName(context, Path, FileHelper.getFileQiniuHashCode(context, Path));
	}

	public static int GetMusicBitrate (Context context, String Path, int length) {
		return GetMusicBitrate(context, Path, FileHelper.getFileQiniuHashCode(context, Path), length);
	}

	/**
	 * Returns the duration as a millisecond string. The order is the duration cache by hashCode,
	 * then the MediaStore row whose DATA column equals Path, then a MediaPlayer probe of the file.
	 * It ends with 240000 (four minutes) when every source fails or yields an empty string. A
	 * cache hit returns at once without taking the lock.
	 */
	public static String GetDuration (Context context, String Path, String hashCode) {
		String Duration ;
		
		if(getDurationFromHashCode().containsKey(hashCode)) {
			Duration = getDurationFromHashCode().get(hashCode);
		} else {
		Duration = "";
		boolean getTime = false;
		
		synchronized (FileStoreLock.getLock()) {
			
			Cursor c = null;
			try {
				ContentResolver cr = context.getContentResolver();

				c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { "*" }, MediaStore.Audio.Media.DATA + "=?",
						new String[] { Path }, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

				if(c != null) {
					if (c.moveToFirst()) {
						Duration = c
								.getString(c
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

						if (DataHelper.IsEmpty(Duration) == false) {
							if (lg.isDebug()) {
								lg.e(lg.fromHere(), "Duration",
										"" + Duration);
							}

							// The cache key is recomputed from Path rather than taken from the
							// hashCode argument, so the two must agree for later cache hits.
							addDuration(FileHelper.getFileQiniuHashCode(context, Path),Duration);
							getTime = true;
						}
					}

					c.close();
				}

				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(c != null) {
				c.close();
			}
		}
			
		// Runs outside FileStoreLock. Duration is preset to 240000, so a failing setDataSource or
		// prepare still leaves a usable value; the player is released whether or not probing
		// succeeded.
		if(getTime == false) {
			Duration = "240000";
			mp = new MediaPlayer();
			 try {
				// prepare() is called before getDuration().
				mp.setDataSource(Path);
				mp.prepare();
				Duration=mp.getDuration()+"";
				
				addDuration(FileHelper.getFileQiniuHashCode(context, Path),Duration);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			mp.release();
			mp = null;
		
		}
		
		if(DataHelper.IsEmpty(Duration)) {
			Duration = "240000";
		}
		}
		
		return Duration;
	}
	
	/**
	 * Returns an artist name, or unknown artist when nothing usable is found. The order is the
	 * artist cache by hashCode, then the store entry looked up with Path as key, then MediaStore
	 * ARTIST, which is rejected if empty or <unknown>. After that come the ID3v1 tag and then the
	 * ID3v2 tag within the first 102400 bytes, each rejected on unknown artist. Everything after
	 * the cache check runs under FileStoreLock.
	 */
	public static String GetSinger (Context context, String Path, String hashCode) {
		
		 String Singer = "unknown artist";
		
		if(getArtistFromHashCode().containsKey(hashCode)) {
			Singer = getArtistFromHashCode().get(hashCode);
			
		} else {
		
		
		
		synchronized (FileStoreLock.getLock()) {
			
			boolean getSinger = false;
			
			
			
			if(getFileStore().containsKey(Path)) {
				Singer = getFileStore().get(Path).getSinger();
				
				if(DataHelper.IsEmpty (Singer) == false) {
					getSinger = true;
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "Singer " + Singer, "Path " + Path);
					}
				}
			} 
			
			Cursor c = null;

			if(getSinger == false) {
				try {
					ContentResolver cr = context.getContentResolver();

					c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { "*" }, MediaStore.Audio.Media.DATA + "=?",
							new String[] { Path }, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

					if(c != null) {
						if (c.moveToFirst()) {
							Singer = c
									.getString(c
											.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
							if (lg.isDebug()) {
								lg.e(lg.fromHere(), "Singer " + Singer, "Path " + Path);
							}
							if (DataHelper.IsEmpty(Singer) == false && Singer.equals("<unknown>") == false) {
								getSinger = true;
							}
						}

						c.close();
						c = null;
					}

					
					if(getSinger == false) {
						try {
							getMp3ReadId3v1er().init(Path);

							if (getMp3ReadId3v1er().initialize()) {
								Singer = getMp3ReadId3v1er().GetArtist();
								if (DataHelper.IsEmpty(Singer) == false && Singer.equals("unknown artist") == false) {
									getSinger = true;
									if (lg.isDebug()) {
										lg.e(lg.fromHere(), "",
												"" + getMp3ReadId3v1er().toString());
									}
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								lg.e(lg.fromHere(), "[SINGER]",
										"[Exception] Singer = " + Singer);
							}
						}
						
						if(getSinger == false) {
							try {
								getMp3ReadId3v2er().init(new FileInputStream(Path));
								if (getMp3ReadId3v2er().readId3v2(100 * 1024)) {
									Singer = getMp3ReadId3v2er().getAuthor();
									if (DataHelper.IsEmpty(Singer) == false &&  Singer.equals("unknown artist") == false) {
										getSinger = true;
									}
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									lg.e(lg.fromHere(), "[SINGER]",
											"[Exception] Singer = " + Singer);
								}
							}
						}
					}
					
					// Writes the name back to the store entry for this file's hash code and to the
					// cache. If the store has no such entry, get returns null and the resulting
					// exception goes to the outer catch, so the cache write is skipped while the
					// found name is still returned.
					if(getSinger == true) {
						getFileStore().get(FileHelper.getFileQiniuHashCode(context, Path)).setSinger(Singer);
						addSinger(FileHelper.getFileQiniuHashCode(context, Path), Singer);
							
					}
					
				} catch (Exception e) {
					if (lg.isDebug()) {
						lg.e(lg.fromHere(), "[SINGER]",
								"[Exception] Singer = " + Singer);
					}
				}
			}
			
			if(c != null) {
				c.close();
			}
			// Any path that did not confirm a name ends as unknown artist, including one that left
			// an empty or <unknown> value in Singer.
			if(getSinger == false) {
				Singer = "unknown artist";
			}
			
			
		}
		}
		
		return Singer;
	}
	
	/**
	 * Estimates bitrate in kbit/s from file size and duration, since bytes times 8 divided by
	 * milliseconds equals kilobits per second. Example: 4,000,000 bytes over 200000 ms gives
	 * 32,000,000 / 200000 = 160, which falls in the 128 bucket. The result is rounded down to 320,
	 * 256, 192, 128 or 64.
	 */
	public static int GetMusicBitrate (Context context, String Path, String hashCode) {
		int i = 320;
		
		// Parsed before the try, so a non-numeric duration propagates a NumberFormatException
		// instead of returning 0.
		int time = Integer.parseInt(GetDuration( context,  Path,  hashCode)) ;
		
		try {
            File f=new File(Path);

            int bitrate = ((int)f.length())*8/time;
          
            if (bitrate >= 320) {
            	i = 320;
			}else if(bitrate >= 256 && bitrate < 320) {
				i = 256;
			}else if(bitrate >= 192 && bitrate < 256) {
				i = 192;
			}else if(bitrate >= 128 && bitrate < 192) {
				i = 128;
			}else {
				i = 64;
			}
		} catch (Exception e) {
			// A zero duration makes the division throw ArithmeticException, which is reported as
			// 0.
			i = 0;
			e.printStackTrace();
		}
		
		
		return i;
	}
	
	/**
	 * Same buckets as the three-argument form, but the byte count comes from the length argument
	 * instead of the file's size on disk; a zero duration again gives 0.
	 */
	public static int GetMusicBitrate (Context context, String Path, String hashCode, int length) {
		int i = 320;
		
		int time = Integer.parseInt(GetDuration( context,  Path,  hashCode)) ;
		
		try {
            
            int Length = length * 8;

            int bitrate = Length/time;
          
            if (bitrate >= 320) {
            	i = 320;
			}else if(bitrate >= 256 && bitrate < 320) {
				i = 256;
			}else if(bitrate >= 192 && bitrate < 256) {
				i = 192;
			}else if(bitrate >= 128 && bitrate < 192) {
				i = 128;
			}else {
				i = 64;
			}
		} catch (Exception e) {
			i = 0;
			e.printStackTrace();
		}
		
		
		return i;
	}
	
	/**
	 * Returns a title, falling back to the file name taken from the path. The order is the title
	 * cache by hashCode, then the store entry looked up with Path as key, then MediaStore TITLE,
	 * ID3v1, and ID3v2 within the first 102400 bytes. A title equal to unknown artist is rejected
	 * like an empty one.
	 */
	public static String GetMusicName (Context context, String Path, String hashCode) {
		String MusicName = "unknown name";
		
		if(getMusicNameFromHashCode().containsKey(hashCode)) {
			MusicName = getMusicNameFromHashCode().get(hashCode);
		} else {
		
		synchronized (FileStoreLock.getLock()) {
			
			boolean getMusicName = false;
			
			if(getFileStore().containsKey(Path)) {
				MusicName = getFileStore().get(Path).getMusicName();
				
				if(DataHelper.IsEmpty (MusicName) == false) {
					getMusicName = true;
				}
			} 
			
			Cursor c = null;

			if(getMusicName == false) {
				try {
					ContentResolver cr = context.getContentResolver();

					c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { "*" }, MediaStore.Audio.Media.DATA + "=?",
							new String[] { Path }, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
					if(c != null) {
						if (c.moveToFirst()) {
							MusicName = c
									.getString(c
											.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
							// A MediaStore <unknown> title puts the file name into MusicName but
							// leaves getMusicName false, so the tag readers are still tried and
							// may replace it.
							if (MusicName.equals("<unknown>")) {
								MusicName = DataHelper.GetFileNameFromFilePath(Path);
							}else if (DataHelper.IsEmpty(MusicName) == false && MusicName.equals("unknown artist") == false) {
								getMusicName = true;
								if (lg.isDebug()) {
									lg.e(lg.fromHere(), "MusicName", "" + MusicName);
								}
							}
						}
						c.close();
						c = null;
						
					}

					if(getMusicName == false) {
						try {
							getMp3ReadId3v1er().init(Path);
						
							if (getMp3ReadId3v1er().initialize()) {
								MusicName = getMp3ReadId3v1er().GetMusicName();
								if (DataHelper.IsEmpty(MusicName) == false && MusicName.equals("unknown artist") == false) {
									getMusicName = true;
									if (lg.isDebug()) {
										lg.e(lg.fromHere(), "",
												"" + getMp3ReadId3v1er().toString());
									}
								}
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "[NAME]", "[Excption] MusicName = " + MusicName);
							}
						}
						
						if(getMusicName == false) {
							try {
								getMp3ReadId3v2er().init(new FileInputStream(Path));
								if (getMp3ReadId3v2er().readId3v2(100 * 1024)) {
									MusicName = getMp3ReadId3v2er().getName();
									if (DataHelper.IsEmpty(MusicName) == false && MusicName.equals("unknown artist") == false) {
										getMusicName = true;
									}
								}
							} catch (Exception e) {
								if (lg.isDebug()) {
									lg.i(lg.fromHere(), "[NAME]", "[Excption] MusicName = " + MusicName);
								}
							}
						}
					}
					
					// As in GetSinger, a missing store entry for this hash code makes the setter
					// call throw into the outer catch, skipping the cache write but keeping the
					// found title.
					if(getMusicName == true) {
						getFileStore().get(FileHelper.getFileQiniuHashCode(context, Path)).setMusicName(MusicName);
						addMusicName(FileHelper.getFileQiniuHashCode(context, Path), MusicName);
					}
					
				} catch (Exception e) {
					lg.isDebug();
				}
			}
			
			if(c != null) {
				c.close();
			}
			if(getMusicName == false) {
				MusicName = DataHelper.GetFileNameFromFilePath(Path);
			}
			
			
		}
		
		}
		
		return MusicName;
	}
	
	/**
	 * Returns the add date string, or unknown. Unlike the other getters it neither reads the
	 * add-date cache nor uses its hashCode argument. It checks the store entry under Path, then
	 * the MediaStore DATE_ADDED column, which that table records in seconds since the epoch. All
	 * of it runs under FileStoreLock.
	 */
	public static String GetaddDate (Context context, String Path, String hashCode) {
		String addDate = null;
		
		synchronized (FileStoreLock.getLock()) {
			
			boolean getaddDate = false;
			
			if(getFileStore().containsKey(Path)) {
				addDate = getFileStore().get(Path).getAddDate();
				
				if(DataHelper.IsEmpty (addDate) == false) {
					getaddDate = true;
				}
			} 
			
			
			if(getaddDate == false) {
				try {
					ContentResolver cr = context.getContentResolver();

					Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { "*" }, MediaStore.Audio.Media.DATA + "=?",
							new String[] { Path }, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

					if(c != null) {
						if (c.moveToFirst()) {
							addDate = c
									.getString(c
											.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
							// Runs before getaddDate is set. If the store has no entry, only the
							// hash-code cache is updated.
							Musicfile storedFile = getFileStore().get(FileHelper.getFileQiniuHashCode(context, Path));
							if (storedFile != null) {
								storedFile.setAddDate(addDate);
							}
							addAddDate(FileHelper.getFileQiniuHashCode(context, Path), addDate);
							getaddDate = true;
							if (lg.isDebug()) {
								lg.i(lg.fromHere(), "getaddDate", addDate);
							}
						}

						c.close();
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(getaddDate == false) {
				addDate ="unknown" ;
			}
			
			
		}
		
		return addDate;
	}
	
	
}
