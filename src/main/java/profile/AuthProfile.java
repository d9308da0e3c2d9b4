package profile;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The page a signed-out user was on when sign-in was asked for (its Tag, the activity's simple
 * class name) and the extras that reopen it, so that the app can return there after sign-in.
 */
public class AuthProfile {

	private static String pageName = "";
	private static final HashMap<String, String> params = new HashMap<String, String>();

	/** Starts a new record: the params of an earlier page are dropped. */
	public static synchronized void setPageName(String name) {
		// null is stored as an empty name, which means no page is recorded.
		pageName = name == null ? "" : name;
		params.clear();
	}

	public static synchronized String GetPageName() {
		return pageName;
	}

	/**
	 * Call after setPageName, which drops all params.
	 */
	public static synchronized void setParams(String key, String value) {
		params.put(key, value);
	}

	public static synchronized void release() {
		pageName = "";
		params.clear();
	}

	/** The intent that reopens the recorded page with its params, or null when none is recorded. */
	public static synchronized Intent GetRecoverBeforeAuthIntent(Context context) {
		if (pageName.length() == 0)
			return null;
		Intent intent = new Intent();
		// pageName must be a simple class name inside the activity package, appended to this
		// prefix.
		intent.setClassName(context, "com.jallemex.Muzzik.activity." + pageName);
		// Every param goes in as a String extra.
		for (Map.Entry<String, String> e : params.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		return intent;
	}
}
