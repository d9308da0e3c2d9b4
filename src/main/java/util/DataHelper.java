package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import config.cfgVersion;
import config.cfg_Operate.OperateType;
import config.cfg_cache;
import config.cfg_emotions;
import config.cfg_key;
import model.DeletePool;
import model.TopicPool;
import profile.UserProfile;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.ConfigHelper;
import util.data.lg;
import util.media.LyricObject;
import util.ui.SequenceInString;
import util.ui.cfg_SquenceType;

/**
 * Shared conversions: strings, times, sizes, bundles and maps, list rows, handler messages.
 * Times named C* work on Unix seconds (long); the others take the server's strings.
 */
public class DataHelper {

	/* ---------------- strings ---------------- */

	public static boolean IsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String toLowCase(String s) {
		return s == null ? "" : s.toLowerCase(Locale.getDefault());
	}

	/**
	 * A name read as "" + null comes in as "null"; that and null give "".
	 */
	public static String toNameString(String s) {
		if (s == null || "null".equals(s)) {
			return "";
		}
		return s.trim();
	}

	public static String DeleteEnterKey(String s) {
		return s == null ? "" : s.replace("\r", "").replace("\n", "");
	}

	/**
	 * A motto is one line: line breaks become spaces and the ends are trimmed.
	 */
	public static String TidyMotto(String s) {
		return s == null ? "" : s.replace("\r", "").replace('\n', ' ').trim();
	}

	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}

	public static boolean containChineseChar(String s) {
		if (IsEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The media store's placeholders for a missing artist are not names.
	 */
	public static boolean isValidArtistName(String s) {
		if (IsEmpty(s) || IsEmpty(s.trim())) {
			return false;
		}
		String low = s.trim().toLowerCase(Locale.US);
		return !low.equals("unknown artist") && !low.equals("<unknown>") && !low.equals("unknown");
	}

	public static String translateTopicName(String name) {
		return name == null ? "" : name.trim();
	}

	/**
	 * Dotted numbers ("1.2.10") and digit strings compare part by part as numbers; other text
	 * compares as text.
	 */
	private static int compareString(String a, String b) {
		if (a == null) a = "";
		if (b == null) b = "";
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int len = Math.max(pa.length, pb.length);
		for (int i = 0; i < len; i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d{1,18}") && y.matches("\\d{1,18}")) {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean frontStringIsBigger(String front, String back) {
		return compareString(front, back) > 0;
	}

	public static boolean frontStringIsSmaller(String front, String back) {
		return compareString(front, back) < 0;
	}

	public static String StringToUTF8(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Text that is not URL-encoded (a stray '%') comes back unchanged.
	 */
	public static String UTF8ToString(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String stringToMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reversible encoding for stored tokens and cache file names: URL-safe Base64 without padding
	 * or line breaks, so the result is also a legal file name.
	 */
	public static String Encrypt(String s) {
		if (s == null) {
			return "";
		}
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String Decrypt(String s) {
		if (IsEmpty(s)) {
			return "";
		}
		try {
			return new String(java.util.Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The password goes out hashed with the phone number as salt, through PBKDF2 (HMAC-SHA256,
	 * 600,000 rounds), as lower-case hex. The phone must not be empty; the callers check it first.
	 */
	public static String EecryptUserPassword(String phone, String password) {
		try {
			PBEKeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(),
					(phone == null ? "" : phone).getBytes(StandardCharsets.UTF_8), 600000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/* ---------------- emotions, topics, @names, urls ---------------- */

	public static boolean isEmotion(int codePoint) {
		return cfg_emotions.isEmotionChar(codePoint);
	}

	/**
	 * The low surrogate (second char) of an emotion code point.
	 */
	public static boolean isEmotionTail(int c) {
		if (!Character.isLowSurrogate((char) c) || c > 0xFFFF) {
			return false;
		}
		for (int v : cfg_emotions.emotion_value) {
			if (Character.lowSurrogate(v) == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One sequence per emotion: start is its first char, end its last (inclusive).
	 */
	public static ArrayList<SequenceInString> getEmotions(String text) {
		ArrayList<SequenceInString> ret = new ArrayList<SequenceInString>();
		if (IsEmpty(text)) {
			return ret;
		}
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			int n = Character.charCount(cp);
			if (isEmotion(cp)) {
				ret.add(new SequenceInString(i, i + n - 1, cfg_SquenceType.SQUENCE_TYPE_EMOTION));
			}
			i += n;
		}
		return ret;
	}

	/**
	 * "#name#": start is the opening '#', end the closing one.
	 */
	public static ArrayList<SequenceInString> getTopics(String text) {
		ArrayList<SequenceInString> ret = new ArrayList<SequenceInString>();
		if (IsEmpty(text)) {
			return ret;
		}
		int start = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '#' || c == '＃') {
				if (start < 0) {
					start = i;
				} else if (i - start > 1) {
					ret.add(new SequenceInString(start, i, cfg_SquenceType.SQUENCE_TYPE_TOPIC));
					start = -1;
				} else {
					start = i;
				}
			}
		}
		return ret;
	}

	private static boolean isNameEnd(char c) {
		return Character.isWhitespace(c) || "@#＃:：,，.。!！?？;；、()（）".indexOf(c) >= 0;
	}

	/**
	 * "@name": start is the '@', end the index just after the name.
	 */
	public static ArrayList<SequenceInString> getAtPersons(String text) {
		ArrayList<SequenceInString> ret = new ArrayList<SequenceInString>();
		if (IsEmpty(text)) {
			return ret;
		}
		int i = 0;
		while (i < text.length()) {
			if (text.charAt(i) == '@') {
				int j = i + 1;
				while (j < text.length() && !isNameEnd(text.charAt(j)) && !isEmotion(text.codePointAt(j))) {
					j++;
				}
				if (j > i + 1) {
					ret.add(new SequenceInString(i, j, cfg_SquenceType.SQUENCE_TYPE_AT_PERSON));
				}
				i = j;
			} else {
				i++;
			}
		}
		return ret;
	}

	private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'*+,;=%]+",
			Pattern.CASE_INSENSITIVE);

	/**
	 * start is the url's first char, end the index just after it.
	 */
	public static ArrayList<SequenceInString> getUrlSequences(String text) {
		ArrayList<SequenceInString> ret = new ArrayList<SequenceInString>();
		if (IsEmpty(text)) {
			return ret;
		}
		Matcher m = URL_PATTERN.matcher(text);
		while (m.find()) {
			ret.add(new SequenceInString(m.start(), m.end(), cfg_SquenceType.SQUENCE_TYPE_URL));
		}
		return ret;
	}

	/**
	 * Emotions, topics and @names of a message, in text order.
	 */
	public static ArrayList<SequenceInString> getSpecialSequences(String text) {
		ArrayList<SequenceInString> ret = new ArrayList<SequenceInString>();
		ret.addAll(getEmotions(text));
		ret.addAll(getTopics(text));
		ret.addAll(getAtPersons(text));
		Collections.sort(ret, new Comparator<SequenceInString>() {
			@Override
			public int compare(SequenceInString a, SequenceInString b) {
				return a.start - b.start;
			}
		});
		return ret;
	}

	/**
	 * First case-insensitive match of keyword in text; end is the last matched char. The
	 * sequence is valid only when found.
	 */
	public static SequenceInString getMatchSequence(String text, String keyword) {
		SequenceInString ret = new SequenceInString(0, 0);
		if (IsEmpty(text) || IsEmpty(keyword)) {
			return ret;
		}
		int pos = text.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
		if (pos >= 0) {
			ret.start = pos;
			ret.end = pos + keyword.length() - 1;
			ret.Valid();
		}
		return ret;
	}

	/* ---------------- times ---------------- */

	/**
	 * Unix seconds.
	 */
	public static long CgetCurrentTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Milliseconds.
	 */
	public static long getCurrentTimeStamp() {
		return System.currentTimeMillis();
	}

	private static String format(String pattern, long millis, TimeZone zone) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if (zone != null) {
			sdf.setTimeZone(zone);
		}
		return sdf.format(new Date(millis));
	}

	/**
	 * A server time in milliseconds: ISO 8601 text ("2015-06-01T08:30:00.000Z" or with an offset)
	 * or a number (seconds below 10^11, else milliseconds). -1 when it cannot be read.
	 */
	private static long parseServerTime(String time) {
		if (IsEmpty(time)) {
			return -1;
		}
		time = time.trim();
		try {
			if (time.matches("-?\\d+(\\.\\d+)?")) {
				long v = (long) Double.parseDouble(time);
				return Math.abs(v) < 100000000000L ? v * 1000 : v;
			}
			String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss",
					"yyyy-MM-dd" };
			for (String p : patterns) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.US);
					sdf.setLenient(false);
					return sdf.parse(time).getTime();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * A server time (ISO text or number) as milliseconds text; unreadable input comes back as is.
	 */
	public static String translateServerTimeStamp(String time) {
		long ms = parseServerTime(time);
		return ms < 0 && !(time != null && time.trim().startsWith("-")) ? time : String.valueOf(ms);
	}

	/**
	 * Age of a time as the screens show it: "刚刚" under a minute, then minutes, hours and days
	 * ago; a month or older shows the date.
	 */
	private static String relativeTime(long diffSeconds, long millis, TimeZone zone) {
		boolean cn = UserProfile.isChinese();
		if (diffSeconds < 60) {
			return cn ? "刚刚" : "Now";
		}
		if (diffSeconds < 3600) {
			return diffSeconds / 60 + (cn ? "分钟前" : " min ago");
		}
		if (diffSeconds < 86400) {
			return diffSeconds / 3600 + (cn ? "小时前" : " h ago");
		}
		if (diffSeconds < 30 * 86400) {
			return diffSeconds / 86400 + (cn ? "天前" : " d ago");
		}
		return format("yyyy-MM-dd", millis, zone);
	}

	public static String getTimeFromTimeStamp(String time) {
		long ms = parseServerTime(time);
		if (ms < 0) {
			return "";
		}
		return relativeTime((System.currentTimeMillis() - ms) / 1000, ms, null);
	}

	/**
	 * Takes Unix seconds already shifted into local wall-clock time (the callers add the zone
	 * offset), so "now" is shifted the same way and the date is printed as UTC.
	 */
	public static String getTimeFromTimeStampForNotification(Integer localSeconds) {
		if (localSeconds == null) {
			return "";
		}
		long nowMs = System.currentTimeMillis();
		long nowLocal = (nowMs + TimeZone.getDefault().getOffset(nowMs)) / 1000;
		return relativeTime(nowLocal - localSeconds, localSeconds * 1000L, TimeZone.getTimeZone("UTC"));
	}

	/**
	 * "HH:mm" of Unix seconds.
	 */
	public static String getTimeFromTimeStampForChat(int seconds) {
		return format("HH:mm", seconds * 1000L, null);
	}

	public static String getTimeFromTimeStampForSonglist(String time) {
		long ms = parseServerTime(time);
		return ms < 0 ? "" : format("yyyy-MM-dd", ms, null);
	}

	public static String getDayFromTimeStamp(String time) {
		long ms = parseServerTime(time);
		return ms < 0 ? "" : format("yyyy-MM-dd", ms, null);
	}

	/**
	 * Shown as "yyyy.MM.dd", the form EditBirth reads back.
	 */
	public static String getBirthDayFromServerTimeStamp(long millis) {
		return format("yyyy.MM.dd", millis, null);
	}

	public static String getDetailTimeFromTimeStamp(String seconds) {
		long ms = parseServerTime(seconds);
		return ms < 0 ? "" : format("yyyy-MM-dd HH:mm", ms, null);
	}

	public static String CgetDayFromTimeStamp(long seconds) {
		return format("yyyy-MM-dd", seconds * 1000, null);
	}

	public static String CgetTimeFromTimeStamp(long seconds) {
		return format("HH:mm", seconds * 1000, null);
	}

	/**
	 * Local placeholder ids are clock values: digits only, 10 (seconds) to 13 (milliseconds) long.
	 */
	public static boolean mayBeIsTimeStamp(String s) {
		return s != null && s.matches("\\d{10,13}");
	}

	/**
	 * "m:ss" (or "h:mm:ss") to seconds.
	 */
	public static int CosttimeToDuration(String time) {
		int ret = 0;
		if (IsEmpty(time)) {
			return 0;
		}
		for (String part : time.trim().split(":")) {
			ret = ret * 60 + Integer.parseInt(part.trim());
		}
		return ret;
	}

	/**
	 * Milliseconds to "mm:ss".
	 */
	public static String durationToTime(int millis) {
		int sec = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}

	public static String durationToTimeForPosition(int millis) {
		return durationToTime(millis);
	}

	/* ---------------- sizes and screen ---------------- */

	/**
	 * Bytes as "512B", "1.50KB", "2.25MB", "1.00GB".
	 */
	public static String getFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	public static String getFileSize(int size) {
		return getFileSize((long) size);
	}

	/**
	 * The settings screen shows the cache total in megabytes with one decimal, e.g. "12.5M".
	 */
	public static String getFileSizeForCache(long size) {
		return String.format(Locale.US, "%.1fM", Math.max(size, 0) / (1024.0 * 1024));
	}

	public static int dip2px(Context context, float dp) {
		if (context == null) {
			return dip2px(dp);
		}
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/* ---------------- file names and files ---------------- */

	private static String lastPart(String path) {
		if (path == null) {
			return "";
		}
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	/**
	 * Name without directory and without its last suffix: "/a/b/c.mp3" gives "c".
	 */
	public static String GetFileNameFromFilePath(String path) {
		String name = lastPart(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Name with its suffix: "/a/b/c.mp3" gives "c.mp3".
	 */
	public static String GetFileNameFromFilePathWithSuffix(String path) {
		return lastPart(path);
	}

	/**
	 * Last path element, also for a directory path that ends in '/': "/a/b/" gives "b".
	 */
	public static String GetFileNameFromFilePathEx(String path) {
		if (path == null) {
			return "";
		}
		while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
			path = path.substring(0, path.length() - 1);
		}
		return lastPart(path);
	}

	/**
	 * Copies src to dest, making dest's folder. false when src is missing or the copy fails.
	 */
	public static boolean copyFile(String src, String dest) {
		if (IsEmpty(src) || IsEmpty(dest)) {
			return false;
		}
		File in = new File(src);
		if (!in.isFile()) {
			return false;
		}
		File out = new File(dest);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try (FileInputStream fis = new FileInputStream(in); FileOutputStream fos = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = fis.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
			return false;
		}
	}

	/**
	 * Like copyFile, but an existing dest is kept.
	 */
	public static boolean copyFileEx(String src, String dest) {
		if (!IsEmpty(dest) && new File(dest).exists()) {
			return true;
		}
		return copyFile(src, dest);
	}

	/**
	 * The whole stream as UTF-8 text, lines joined with '\n'. The stream is closed.
	 */
	public static String ReadContentFromFiles(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
		return sb.toString();
	}

	/* ---------------- JSON ---------------- */

	public static HashMap<String, Object> JsonToHashMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (json == null) {
			return map;
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object v = json.opt(key);
			map.put(key, v == JSONObject.NULL ? null : v);
		}
		return map;
	}

	public static HashMap<String, Object> JsonStringToHashMap(String s) {
		try {
			return JsonToHashMap(new JSONObject(s));
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	/**
	 * A draft's params as JSON: JSON arrays and objects (images, music) as they are, every other
	 * value as text, since DraftBox reads the values back as Strings (duration, type, names).
	 */
	public static String HashMaptoJsonStringForDraft(HashMap<String, Object> map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				try {
					Object v = e.getValue();
					json.put(e.getKey(), v instanceof JSONArray || v instanceof JSONObject || v == null ? v : String.valueOf(v));
				} catch (Exception ex) {
				}
			}
		}
		return json.toString();
	}

	private static String listToJsonString(List<String> items) {
		JSONArray arr = new JSONArray();
		for (String item : items) {
			try {
				arr.put(new JSONObject(item));
			} catch (Exception e) {
			}
		}
		try {
			return new JSONObject().put(cfg_key.KEY_LST, arr).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * One scanned file: its name (no ".mp3"), size and modified time, read back by MusicScanHelper.
	 */
	public static String MusicFiletoJsonString(String name, String size, String addDate) {
		try {
			return new JSONObject().put(cfg_key.KEY_FILEPATH, name).put(cfg_key.KEY_SIZE, size)
					.put(cfg_key.KEY_ADDDATE, addDate).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String MusicFileListtoJsonString(List<String> items) {
		return listToJsonString(items);
	}

	public static String DirtoJsonString(String dirname) {
		try {
			return new JSONObject().put(cfg_key.KEY_DIRNAME, dirname).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String childDirListtoJsonString(List<String> items) {
		return listToJsonString(items);
	}

	/**
	 * {"lst":[...]} of the rows; string values are URL-encoded (ChoseMusic decodes them with
	 * UTF8ToString).
	 */
	public static String toAddMusicJsonString(LinkedList<HashMap<String, Object>> rows) {
		JSONArray arr = new JSONArray();
		for (HashMap<String, Object> row : rows) {
			JSONObject item = new JSONObject();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				try {
					Object v = e.getValue();
					item.put(e.getKey(), v instanceof String ? StringToUTF8((String) v) : JSONObject.wrap(v));
				} catch (Exception ex) {
				}
			}
			arr.put(item);
		}
		try {
			return new JSONObject().put(cfg_key.KEY_LST, arr).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sets the follow flag in a cached user detail JSON; "" when the JSON cannot be read.
	 */
	public static String UpdateUdetailCacheFollowSate(String jsString, boolean isFollow) {
		try {
			JSONObject json = new JSONObject(jsString);
			json.put(cfgVersion.isLucVersion() ? cfg_key.LUC.isFollowed : cfg_key.KEY_ISFOLLOW, isFollow);
			return json.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/* ---------------- recent topics ---------------- */

	private static final int MAX_RECENT_TOPICS = 10;

	private static JSONArray readRecentUseTopics(Context context) throws JSONException {
		String saved = ConfigHelper.ReadConfig(cfg_cache.recent_use_topics, context, cfg_key.KEY_LST);
		return new JSONArray(IsEmpty(saved) ? "[]" : saved);
	}

	/**
	 * Topics used lately, newest first; each row holds KEY_NAME and KEY_TOPICID.
	 */
	public static ArrayList<HashMap<String, Object>> GetRecentUseTopic(Context context) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray arr = readRecentUseTopics(context);
			for (int i = 0; i < arr.length(); i++) {
				String name = arr.getString(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put(cfg_key.KEY_NAME, name);
				String id = TopicPool.getTopicIdFromName(name);
				item.put(cfg_key.KEY_TOPICID, id == null ? "" : id);
				ret.add(item);
			}
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Moves the topics named in a posted text to the front of the recent list.
	 */
	public static void ReFreshRecentUseTopic(Context context, String text) {
		ArrayList<SequenceInString> topics = getTopics(text);
		if (topics.isEmpty()) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		try {
			JSONArray arr = readRecentUseTopics(context);
			for (int i = 0; i < arr.length(); i++) {
				names.add(arr.getString(i));
			}
		} catch (Exception e) {
		}
		for (SequenceInString seq : topics) {
			String name = translateTopicName(text.substring(seq.start + 1, seq.end));
			if (IsEmpty(name)) {
				continue;
			}
			names.remove(name);
			names.add(0, name);
		}
		while (names.size() > MAX_RECENT_TOPICS) {
			names.remove(names.size() - 1);
		}
		ConfigHelper.WriteConfig(cfg_cache.recent_use_topics, context, cfg_key.KEY_LST, new JSONArray(names).toString());
	}

	/* ---------------- bundles, maps, pairs ---------------- */

	public static HashMap<String, Object> BundleToHashMap(Bundle bundle) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				map.put(key, bundle.get(key));
			}
		}
		return map;
	}

	private static void putInBundle(Bundle b, String key, Object v) {
		if (v == null || v instanceof String) {
			b.putString(key, (String) v);
		} else if (v instanceof Integer) {
			b.putInt(key, (Integer) v);
		} else if (v instanceof Long) {
			b.putLong(key, (Long) v);
		} else if (v instanceof Boolean) {
			b.putBoolean(key, (Boolean) v);
		} else if (v instanceof Double) {
			b.putDouble(key, (Double) v);
		} else if (v instanceof Float) {
			b.putFloat(key, (Float) v);
		} else if (v instanceof Bundle) {
			b.putBundle(key, (Bundle) v);
		} else if (v instanceof Parcelable) {
			b.putParcelable(key, (Parcelable) v);
		} else if (v instanceof Serializable) {
			b.putSerializable(key, (Serializable) v);
		} else {
			b.putString(key, v.toString());
		}
	}

	public static Bundle HashMapToBundle(HashMap<String, Object> map) {
		Bundle b = new Bundle();
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				putInBundle(b, e.getKey(), e.getValue());
			}
		}
		return b;
	}

	public static Intent BundleToIntent(Bundle bundle) {
		Intent i = new Intent();
		if (bundle != null) {
			i.putExtras(bundle);
		}
		return i;
	}

	/**
	 * null for a null bundle.
	 */
	public static ContentValues BundleToContentValues(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		for (String key : bundle.keySet()) {
			Object v = bundle.get(key);
			if (v == null) {
				values.putNull(key);
			} else if (v instanceof Integer) {
				values.put(key, (Integer) v);
			} else if (v instanceof Long) {
				values.put(key, (Long) v);
			} else if (v instanceof Boolean) {
				values.put(key, (Boolean) v);
			} else if (v instanceof Double) {
				values.put(key, (Double) v);
			} else if (v instanceof Float) {
				values.put(key, (Float) v);
			} else if (v instanceof byte[]) {
				values.put(key, (byte[]) v);
			} else {
				values.put(key, v.toString());
			}
		}
		return values;
	}

	public static List<NameValuePair> HashMapToNameValuePair(HashMap<String, String> map) {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				ret.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return ret;
	}

	/**
	 * "a=1&b=x%20y" query text, names and values URL-encoded.
	 */
	public static String NameValuePairToString(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(StringToUTF8(p.getName())).append('=')
						.append(p.getValue() == null ? "" : StringToUTF8(p.getValue()));
			}
		}
		return sb.toString();
	}

	public static Bundle NameValuePairToBundle(List<NameValuePair> pairs) {
		Bundle b = new Bundle();
		if (pairs != null) {
			for (NameValuePair p : pairs) {
				b.putString(p.getName(), p.getValue());
			}
		}
		return b;
	}

	/* ---------------- list rows ---------------- */

	public static void appendElemIntoHashMapWithoutCheckRepeat(ArrayList<HashMap<String, Object>> list,
			HashMap<String, Object> item) {
		list.add(item);
	}

	public static void pushFrontElemIntoHashMapWithoutCheckRepeat(ArrayList<HashMap<String, Object>> list,
			HashMap<String, Object> item) {
		list.add(0, item);
	}

	/**
	 * An index past the end appends.
	 */
	public static void insertElemIntoHashMapWithOutCheckRepeat(ArrayList<HashMap<String, Object>> list, int index,
			HashMap<String, Object> item) {
		list.add(Math.max(0, Math.min(index, list.size())), item);
	}

	/**
	 * Appends unless a row already has the same value under key: 1 when added, 0 when repeated.
	 */
	public static int appendElemIntoHashMap(ArrayList<HashMap<String, Object>> list, HashMap<String, Object> item,
			String key) {
		Object v = item.get(key);
		for (HashMap<String, Object> row : list) {
			Object o = row.get(key);
			if (o == null ? v == null : o.equals(v)) {
				return 0;
			}
		}
		list.add(item);
		return 1;
	}

	/**
	 * Removes the first row whose key holds value; its index, or -1.
	 */
	public static int remove(ArrayList<HashMap<String, Object>> list, String key, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (value != null && value.equals(list.get(i).get(key))) {
				list.remove(i);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the rows from index start on whose muzzik was deleted (DeletePool); how many.
	 */
	public static int getDeleteTwSum(ArrayList<HashMap<String, Object>> list, int start) {
		int sum = 0;
		for (int i = list.size() - 1; i >= Math.max(start, 0); i--) {
			Object msgid = list.get(i).get(cfg_key.KEY_MSGID);
			if (msgid instanceof String && DeletePool.isTwDeleted((String) msgid)) {
				list.remove(i);
				sum++;
			}
		}
		return sum;
	}

	public static void modefyElemInLinkedList(ArrayList<HashMap<String, Object>> list, String matchKey,
			String matchValue, String key, Object value) {
		for (HashMap<String, Object> row : list) {
			if (matchValue != null && matchValue.equals(row.get(matchKey))) {
				row.put(key, value);
			}
		}
	}

	/**
	 * Flips a flag held as Boolean, 1/0 or "1"/"0" on the rows that match.
	 */
	public static void oppositeOneZeroElemInLinkedList(ArrayList<HashMap<String, Object>> list, String matchKey,
			String matchValue, String key) {
		for (HashMap<String, Object> row : list) {
			if (matchValue == null || !matchValue.equals(row.get(matchKey))) {
				continue;
			}
			Object v = row.get(key);
			if (v instanceof Integer) {
				row.put(key, ((Integer) v) == 0 ? 1 : 0);
			} else if (v instanceof String) {
				row.put(key, "0".equals(v) || "".equals(v) ? "1" : "0");
			} else {
				row.put(key, !Boolean.TRUE.equals(v));
			}
		}
	}

	/**
	 * An uploading placeholder row (KEY_DATATYPE cache) whose music hash or key is hash gets the
	 * upload progress.
	 */
	public static void UpdateProgress(HashMap<String, ?> uploading, ArrayList<HashMap<String, Object>> list,
			String hash, int progress, BaseAdapter adapter) {
		if (IsEmpty(hash)) {
			return;
		}
		boolean changed = false;
		for (HashMap<String, Object> row : list) {
			if (cfg_key.KEY_DATATYPE_CACHE.equals(row.get(cfg_key.KEY_DATATYPE))
					&& (hash.equals(row.get(cfg_key.KEY_MUSICHASH)) || hash.equals(row.get(cfg_key.KEY_KEY)))) {
				row.put(cfg_key.KEY_PROGRESS, progress);
				changed = true;
			}
		}
		if (changed && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * When a post with a file is on the server: its placeholder row (same file path) takes the
	 * server id, becomes server data at 100%, and leaves the uploading queue.
	 */
	public static void DataTypeChange(HashMap<String, ?> uploading, ArrayList<HashMap<String, Object>> list,
			String filePath, String msgid, BaseAdapter adapter) {
		if (IsEmpty(filePath)) {
			return;
		}
		boolean changed = false;
		for (HashMap<String, Object> row : list) {
			if (cfg_key.KEY_DATATYPE_CACHE.equals(row.get(cfg_key.KEY_DATATYPE))
					&& filePath.equals(row.get(cfg_key.KEY_FILEPATH))) {
				if (!IsEmpty(msgid)) {
					row.put(cfg_key.KEY_MSGID, msgid);
				}
				row.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
				row.put(cfg_key.KEY_PROGRESS, 100);
				if (uploading != null) {
					uploading.remove(row.get(cfg_key.KEY_MUSICHASH));
					uploading.remove(row.get(cfg_key.KEY_KEY));
				}
				changed = true;
			}
		}
		if (changed && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/* ---------------- play ids ---------------- */

	/**
	 * The play id that PlayService is playing.
	 */
	private static String currentPlayId() {
		String id = service.PlayService.getPlayId();
		return id == null ? "" : id;
	}

	/**
	 * Whether playId (a muzzik id or a file path) is the one playing now.
	 */
	public static boolean isSamePlayPath(String playId) {
		return !IsEmpty(playId) && playId.equals(currentPlayId());
	}

	/**
	 * A play started from a muzzik carries its id; local files (paths) and random plays
	 * ("RADOM_PLAY:...") do not.
	 */
	public static boolean isListenByMuzzikid(String playId) {
		return !IsEmpty(playId) && !playId.contains("/") && !playId.startsWith("RADOM_PLAY");
	}

	/**
	 * The id after a "TAG:" prefix, or the play id itself.
	 */
	public static String getMuzzikidFromPlayId(String playId) {
		if (playId == null) {
			return "";
		}
		int pos = playId.lastIndexOf(':');
		return pos >= 0 ? playId.substring(pos + 1) : playId;
	}

	/* ---------------- lyrics ---------------- */

	private static final Pattern LRC_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	/**
	 * Reads one LRC line such as "[00:12.50][01:30.00]text": one LyricObject per time tag, keyed
	 * by its time in ms. Returns how many tags were read (0 for a line without times).
	 */
	public static int getLyricObjectFromString(int index, TreeMap<Integer, LyricObject> read, String line) {
		if (IsEmpty(line)) {
			return 0;
		}
		Matcher m = LRC_TAG.matcher(line);
		List<Integer> times = new ArrayList<Integer>();
		int textStart = 0;
		while (m.find() && m.start() == textStart) {
			int ms = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
			if (m.group(3) != null) {
				String frac = m.group(3);
				ms += Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
			}
			times.add(ms);
			textStart = m.end();
		}
		String text = line.substring(textStart).trim();
		for (Integer t : times) {
			LyricObject obj = new LyricObject();
			obj.beginTime = t;
			obj.lyric = text;
			read.put(t, obj);
		}
		return times.size();
	}

	/* ---------------- socket ---------------- */

	/**
	 * Fixed-width length header: the length as 8 zero-padded digits.
	 */
	public static String makeSockPackageHeader(int length) {
		return String.format(Locale.US, "%08d", length);
	}

	/* ---------------- receivers ---------------- */

	/**
	 * Registers a receiver for action that hands each broadcast's extras to handler as a message
	 * of type what.
	 */
	public static MuzzikBroadcastReceiver MakeBrocastReceiver(Context context, Handler handler, String action, int what) {
		MuzzikBroadcastReceiver receiver = new MuzzikBroadcastReceiver(handler, what);
		context.registerReceiver(receiver, new IntentFilter(action));
		return receiver;
	}

	/* ---------------- messages ---------------- */

	private static Message newMessage(Handler handler) {
		return handler != null ? handler.obtainMessage() : new Message();
	}

	public static Message bundlePackageToMessage(Message msg, int what, Bundle bundle) {
		msg.what = what;
		msg.obj = bundle;
		return msg;
	}

	/**
	 * PAGE_SWITCH (8195) whose Bundle holds the map and the target page under "url".
	 */
	public static Message getPageSwitchMsg(Handler handler, int url, HashMap<String, Object> params) {
		Message msg = newMessage(handler);
		Bundle bundle = HashMapToBundle(params);
		bundle.putInt("url", url);
		return bundlePackageToMessage(msg, OperateType.PAGE_SWITCH, bundle);
	}

	private static Bundle withUrl(HashMap<String, Object> params, int url) {
		Bundle bundle = HashMapToBundle(params);
		bundle.putInt("url", url);
		return bundle;
	}

	/**
	 * Page switch data for the user detail page (url 22).
	 */
	public static Bundle getUserDetailBundle(HashMap<String, Object> params) {
		return withUrl(params, 22);
	}

	/**
	 * Page switch data for the muzzik detail page (url 23).
	 */
	public static Bundle getTwDetailBundle(HashMap<String, Object> params) {
		return withUrl(params, 23);
	}

	public static Message getEmotionClickMessage(int index) {
		Message msg = new Message();
		msg.what = 8255;
		msg.arg1 = index;
		return msg;
	}

	private static Message oneStringMessage(int what, String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundlePackageToMessage(new Message(), what, bundle);
	}

	/** PlayService 18: a downloaded piece of filePath can play. */
	public static Message getNoticeDownloadMusicPieceSuccessMessage(String filePath) {
		return oneStringMessage(18, cfg_key.KEY_FILEPATH, filePath);
	}

	/** PlayService 33: the same after a retried download. */
	public static Message getRetryNoticeDownloadMusicPieceSuccessMessage(String filePath) {
		return oneStringMessage(33, cfg_key.KEY_FILEPATH, filePath);
	}

	/** PlayService 19 (DOWNLOAD_SUCCESS): filePath is complete. */
	public static Message getNoticeDownloadMusicSuccessMessage(String filePath) {
		return oneStringMessage(19, cfg_key.KEY_FILEPATH, filePath);
	}

	/** 8214: upload progress of filePath in percent. */
	public static Message getUploadProgressMessage(String filePath, int progress) {
		Message msg = oneStringMessage(8214, cfg_key.KEY_FILEPATH, filePath);
		((Bundle) msg.obj).putInt(cfg_key.KEY_PROGRESS, progress);
		return msg;
	}

	/** 8233: filePath is uploaded. */
	public static Message getUploadSuccessMessage(String filePath) {
		return oneStringMessage(8233, cfg_key.KEY_FILEPATH, filePath);
	}

	/** BackgroundService 64: fetch a muzzik's detail. */
	public static Message getRequestTwDetailMessage(String msgid) {
		return oneStringMessage(64, cfg_key.KEY_MSGID, msgid);
	}

	/** BackgroundService 48: fetch a user's detail. */
	public static Message getRequestUserInfoMessage(String uid) {
		return oneStringMessage(48, cfg_key.KEY_UID, uid);
	}

	/** BackgroundService 57: look a user up by name. */
	public static Message getRequestUserInfoMapMessage(String uname) {
		return oneStringMessage(57, cfg_key.KEY_UNAME, uname);
	}

	/** 8215: a reply waits for its file upload. */
	public static Message getReplyWithFileMessage(Bundle bundle) {
		return bundlePackageToMessage(new Message(), 8215, bundle);
	}

	/** 8216: a post waits for its file upload. */
	public static Message getPushTwWithFileMessage(Bundle bundle) {
		return bundlePackageToMessage(new Message(), 8216, bundle);
	}

	/**
	 * Queues a task for the page's timer, which polls the queue and runs it by what.
	 */
	public static void DistributeTask(Queue<Message> queue, int what, Bundle bundle) {
		if (queue != null) {
			queue.offer(bundlePackageToMessage(new Message(), what, bundle));
		}
	}

	public static Bundle getMovedMusicBundle(String msgid, String musichash, String artist, String name, int duration) {
		Bundle b = new Bundle();
		b.putString(cfg_key.KEY_MSGID, msgid);
		b.putString(cfg_key.KEY_MUSICHASH, musichash);
		b.putString(cfg_key.KEY_MUSICARTIST, artist);
		b.putString(cfg_key.KEY_MUSICNAME, name);
		b.putInt(cfg_key.KEY_MUSICDURATION, duration);
		return b;
	}

	/* ---------------- intents ---------------- */

	private static final String ACTIVITY = "com.jallemex.Muzzik.activity.";

	/**
	 * Extras only; the caller sets the class.
	 */
	public static Intent getUserDetailIntent(Bundle bundle) {
		return BundleToIntent(bundle);
	}

	public static Intent getTwDetailIntent(Context context, HashMap<String, Object> params) {
		Intent i = BundleToIntent(HashMapToBundle(params));
		i.setClassName(context, ACTIVITY + "TwDetail");
		return i;
	}

	/**
	 * The comment list of a muzzik: Dialogs, or TwDetail opened on its list in the LUC build.
	 */
	public static Intent getCommentListIntent(Context context, HashMap<String, Object> params) {
		Intent i = BundleToIntent(HashMapToBundle(params));
		if (cfgVersion.isLucVersion()) {
			i.setClassName(context, ACTIVITY + "TwDetail");
			i.putExtra(cfg_key.KEY_IS_TO_DIALOG_LIST, true);
		} else {
			i.setClassName(context, ACTIVITY + "Dialogs");
		}
		return i;
	}

	/**
	 * The poster's hide-or-delete choice for a reply.
	 */
	public static Intent getShowPusherDeleteTwIntent(Context context, Bundle bundle) {
		Intent i = BundleToIntent(bundle);
		i.setClassName(context, ACTIVITY + "AlertHideOrDelete");
		return i;
	}
}
