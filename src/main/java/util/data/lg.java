/*
 * Gates all logging behind a private debug flag that nothing in the class changes from false, so
 * fromHere returns an empty string and v, d, i, w and e write nothing. In debug mode i and e send
 * the text followed by the caller location to Android's Log under a prefixed tag, while w puts the
 * location first. The caller location is read from a fresh exception's stack trace.
 */
package util.data;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import util.DataHelper;

/**
 * 调试信息，禁止使用System.out进行本地输出
 */

public abstract class lg
{
	private static boolean isDebug = false;

	public static boolean isDebug()
	{
		return isDebug;
	}

	/** 获取当前调用位置 */
	public static String fromHere()
	{
		String ret = "";
		if (isDebug)
		{
			// Index 0 is this method, so index 1 is whoever called fromHere; wrapping this call in
			// another helper would report that helper instead.
			StackTraceElement traceElement = ((new Exception())).getStackTrace()[1];
			StringBuffer toStringBuffer = new StringBuffer("[ ")

					.append(DataHelper.GetFileNameFromFilePath("/" + traceElement.getFileName())).append(".")
					.append(traceElement.getMethodName()).append("() ").append(traceElement.getLineNumber())
					.append(" ]");

			ret = toStringBuffer.toString();
		}
		return ret;
	}

	/** 获取当前文件名 */
	public static String _FILE_()
	{
		// Unlike fromHere, these stack helpers ignore the debug flag and build an exception on
		// every call.
		StackTraceElement traceElement = ((new Exception())).getStackTrace()[1];
		return traceElement.getFileName();
	}

	/** 获取当前函数名 */
	public static String _FUNC_()
	{
		StackTraceElement traceElement = ((new Exception())).getStackTrace()[1];
		return traceElement.getMethodName();
	}

	/** 获取当前行号 */
	public static int _LINE_()
	{
		StackTraceElement traceElement = ((new Exception())).getStackTrace()[1];
		return traceElement.getLineNumber();
	}

	/** 获取当前时间 */
	@SuppressLint("SimpleDateFormat")
	public static String _TIME_()
	{
		Date now = new Date();
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(now);
	}

	public static void v(String from, String Tag, String Text)
	{
		if (isDebug)
		{
			StringBuffer sb = new StringBuffer(from);
			sb.append("\n");
			sb.append(Text);
			sb.append("\n");
		}
	}

	public static void d(String from, String Tag, String Text)
	{
		if (isDebug)
		{
			StringBuffer sb = new StringBuffer(from);
			sb.append("\n");
			sb.append(Text);
			sb.append("\n");
		}
	}

	public static void i(String from, String Tag, String Text)
	{
		if (isDebug)
		{
			StringBuffer sb = new StringBuffer(new StringBuilder(String.valueOf(Text)).toString());
			sb.append(" ");
			sb.append(from);
			sb.append("\n");
			Log.i("Muzzik-" + Tag, sb.toString());
		}
	}

	public static void w(String from, String Tag, String Text)
	{
		if (isDebug)
		{
			StringBuffer sb = new StringBuffer(from);
			sb.append("\n");
			sb.append(Text);
			sb.append("\n");
			Log.w("Muzzik-" + Tag, sb.toString());
		}

	}

	public static void e(String from, String Tag, String Text)
	{
		if (isDebug)
		{
			StringBuffer sb = new StringBuffer(new StringBuilder(String.valueOf(Text)).toString());
			sb.append(" ");
			sb.append(from);
			sb.append("\n");
			Log.e("Muzzik-" + Tag, sb.toString());
		}
	}
}
