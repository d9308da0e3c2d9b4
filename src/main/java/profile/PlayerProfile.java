package profile;

import android.content.Context;

import com.jallemex.Muzzik.playQueue.PlayQueue;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import config.cfg_key;

import util.data.CacheHelper;
import util.media.LyricObject;
import util.media.MuzzikLyric;
import util.net.LyricHelper;

/**
 * Process-wide player state: the play mode (loop, shuffle, single repeat), what is playing, how
 * many tracks played on in a row, and the lyric of the current track.
 */
public class PlayerProfile {

	private static final int MODE_LOOP = 0;
	private static final int MODE_SHUFFLE = 1;
	private static final int MODE_SINGLE_RECYCLE = 2;

	private static int playMode = MODE_LOOP;
	private static int continuePlayCount = 0;

	private static String playingUid = "";
	private static String playMuzzikId = "";
	private static String playKey = "";
	private static String playFilePath = "";
	private static String nextMusicName = "";
	private static String nextArtist = "";
	private static int playColor = 0;

	private static MuzzikLyric lyric = new MuzzikLyric();

	public static void SetLoop() {
		playMode = MODE_LOOP;
	}

	public static void SetShuffle() {
		playMode = MODE_SHUFFLE;
	}

	public static void SetSingleRecycle() {
		playMode = MODE_SINGLE_RECYCLE;
	}

	public static boolean isShuffle() {
		return playMode == MODE_SHUFFLE;
	}

	public static boolean isSingleRecycle() {
		return playMode == MODE_SINGLE_RECYCLE;
	}

	public static void ContinuePlayAddOne() {
		continuePlayCount++;
	}

	public static void ContinuePlayReset() {
		continuePlayCount = 0;
	}

	/** The count of tracks played on in a row, as a range of five: 0-4, 5-9, 10-14, ... */
	public static String GetPlayLastRange() {
		int low = continuePlayCount / 5 * 5;
		return low + "-" + (low + 4);
	}

	public static void setPlayingUid(String uid) {
		playingUid = uid;
	}

	public static void setPlayMuzzikId(String msgid) {
		playMuzzikId = msgid;
	}

	public static void setPlayKey(String key) {
		playKey = key;
	}

	public static String getPlayKey() {
		return playKey;
	}

	public static void setPlayfilePath(String filePath) {
		playFilePath = filePath;
	}

	public static void setPlayColor(int color) {
		playColor = color;
	}

	/** from names the caller, for the log only. */
	public static void setNextMusicName(String from, String name) {
		nextMusicName = name;
	}

	public static void setNextArtist(String from, String artist) {
		nextArtist = artist;
	}

	/** Forgets the lyric of the last track. */
	public static synchronized void init() {
		lyric = new MuzzikLyric();
	}

	/**
	 * Reads the current track's lyric from the files fetched from the server's lyric list (cached
	 * per music id), the one used last time first. Returns its index in that list, or -1 when no
	 * such file could be read.
	 */
	public static int ReadLucLyric(Context context, int lastLyricPos) {
		String musicId = PlayQueue.getCurrentPlayMusicId();
		JSONObject cache = CacheHelper.GetLucLyricsCache(context, musicId);
		JSONArray list = cache == null ? null : cache.optJSONArray(cfg_key.LUC.lyrics);
		int len = list == null ? 0 : list.length();
		int first = lastLyricPos >= 0 && lastLyricPos < len ? lastLyricPos : 0;
		for (int n = 0; n < len; n++) {
			int i = (first + n) % len;
			JSONObject item = list.optJSONObject(i);
			if (item == null)
				continue;
			File file = new File(UserProfile.getLyricDir() + musicId + "."
					+ LyricHelper.Encrypt(item.optString(cfg_key.LUC.lyricAddress)));
			MuzzikLyric read = file.exists() ? LyricHelper.readLyricFromFile(file) : null;
			if (read != null && read.isLoadLyricSuccess()) {
				read.setLastUseLyricPos(i);
				synchronized (PlayerProfile.class) {
					lyric = read;
				}
				return i;
			}
		}
		return -1;
	}

	/** Reads the current track's lyric from the lyric folder by hash or name. */
	public static void ReadLyric() {
		MuzzikLyric read = LyricHelper.readLyric(PlayQueue.getCurrentPlayTask());
		synchronized (PlayerProfile.class) {
			lyric = read != null ? read : new MuzzikLyric();
		}
	}

	public static synchronized boolean LyricIsLoadLyricSuccess() {
		return lyric.isLoadLyricSuccess();
	}

	public static synchronized boolean LyricHasTimeStamp() {
		return lyric.hasTimeStamp();
	}

	public static synchronized int LyricGetPositionFromLyric() {
		return lyric.getPositionFromLyric();
	}

	public static synchronized TreeMap<Integer, LyricObject> GetLyricData() {
		return lyric.getMetaData();
	}

	public static synchronized int GetLastUseLyricPosInArray() {
		return lyric.lastLyricPos;
	}
}
