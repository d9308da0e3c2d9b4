package util.data;

import android.content.Context;
import android.content.SharedPreferences;

import config.cfg_cache;

/**
 * Keeps the user's settings and the caches as named SharedPreferences files, so they outlive the
 * process. Each cfg_cache name is one file; the two-argument forms use cfg_cache.UserConfig.
 * A key that was never written reads as null.
 */
public class ConfigHelper {

	private static SharedPreferences getProfile(String name, Context context) {
		// MODE_PRIVATE keeps each file readable by this app alone.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String ReadConfig(String name, Context context, String key) {
		// The null default lets callers tell a key never written from one holding an empty string.
		return getProfile(name, context).getString(key, null);
	}

	public static String ReadConfig(Context context, String key) {
		return ReadConfig(cfg_cache.UserConfig, context, key);
	}

	/**
	 * Written with commit, so the value is on disk before the call returns; the app may end its
	 * process right after a write.
	 */
	public static void WriteConfig(String name, Context context, String key, String value) {
		getProfile(name, context).edit().putString(key, value).commit();
	}

	public static void WriteConfig(Context context, String key, String value) {
		WriteConfig(cfg_cache.UserConfig, context, key, value);
	}

	/** Removes every key of the named file. */
	public static void DestoryProfile(Context context, String name) {
		// Only the keys go and the file stays, empty. commit makes the removal durable before the
		// call returns.
		getProfile(name, context).edit().clear().commit();
	}

	/**
	 * Each Destory form clears one cfg_cache file; the data in the other files stays.
	 */
	public static void DestoryChoseMusicProfile(Context context) {
		DestoryProfile(context, cfg_cache.ChoseMusic);
	}

	public static void DestoryUserProfile(Context context) {
		DestoryProfile(context, cfg_cache.UserConfig);
	}

	public static void DestoryMuzzikCache(Context context) {
		DestoryProfile(context, cfg_cache.cacheMuzzikDetail);
	}

	public static void DestoryUserCache(Context context) {
		DestoryProfile(context, cfg_cache.cacheUserDetail);
	}

	public static void DestoryNotificationCache(Context context) {
		DestoryProfile(context, cfg_cache.cacheNotification);
	}
}
