/*
 * Builds the string map of common request fields: channel, current month, day of month, weekday
 * character, app version, and a login flag, plus the login type when a token exists. Small helpers
 * convert Calendar fields; the hour is only logged in debug mode and never added to the map.
 */
package util.data;

import android.content.Context;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_key;

import java.util.Calendar;
import java.util.HashMap;

import profile.UserProfile;

import util.DataHelper;

public class SubmitParams
{

	/**
	 * Calendar.MONTH counts from 0, so January's 0 becomes 1.
	 */
	public static int getMonth(int month)
	{
		return month + 1;
	}

	public static int getDay(int day)
	{
		return day;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values (Sunday 1 to Saturday 7) to Chinese weekday characters; any
	 * other value falls back to Sunday's.
	 */
	public static String getDate(int day)
	{
		String ret = "日";
		switch (day)
		{
		case Calendar.SUNDAY:
			ret = "日";
			break;
		case Calendar.MONDAY:
			ret = "一";
			break;
		case Calendar.TUESDAY:
			ret = "二";
			break;
		case Calendar.WEDNESDAY:
			ret = "三";
			break;
		case Calendar.THURSDAY:
			ret = "四";
			break;
		case Calendar.FRIDAY:
			ret = "五";
			break;
		case Calendar.SATURDAY:
			ret = "六";
			break;
		}
		return ret;
	}

	public static int getHour(int hour)
	{
		return hour;
	}

	public static HashMap<String, String> getSubmitParams(Context context)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(cfg_key.KEY_CHANNEL, cfg_Device.Channel(context));
		Calendar c = Calendar.getInstance();
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), new StringBuilder(String.valueOf(getMonth(c
					.get(Calendar.MONTH)))).append("月,").append(getDay(c.get(Calendar.DAY_OF_MONTH))).append("日,星期")
					.append(getDate(c.get(Calendar.DAY_OF_WEEK))).append(",").append(getHour(c.get(Calendar.HOUR_OF_DAY)))
					.append("点").toString());
		}
		params.put(cfg_key.KEY_MONTH, new StringBuilder(String.valueOf(getMonth(c.get(Calendar.MONTH)))).toString());
		params.put(cfg_key.KEY_DAY_OF_MONTH,
				new StringBuilder(String.valueOf(getDay(c.get(Calendar.DAY_OF_MONTH)))).toString());
		params.put(cfg_key.KEY_DAY_OF_WEEK,
				new StringBuilder(String.valueOf(getDate(c.get(Calendar.DAY_OF_WEEK)))).toString());

		params.put(cfg_key.KEY_VERSIONNUM, cfgVersion.Version());

		// An empty token counts as logged out, and then no login type is sent.
		boolean isLogin = DataHelper.IsEmpty(UserProfile.getToken()) ? false : true;
		if (isLogin)
		{
			params.put(cfg_key.KEY_AUTHOR, "true");
			params.put(cfg_key.KEY_LOGINTYPE, UserProfile.LoginType());
		}
		else
		{
			params.put(cfg_key.KEY_AUTHOR, "false");
		}
		return params;
	}

	/**
	 * Adds one extra entry to the common fields, replacing any common field with the same key.
	 */
	public static HashMap<String, String> getSubmitParams(Context context, String key, String value)
	{
		HashMap<String, String> params = getSubmitParams(context);
		params.put(key, value);
		return params;
	}

	/**
	 * Builds a map with only the given entry; context is not used.
	 */
	public static HashMap<String, String> getSubmitParam(Context context, String key, String value)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}

}
