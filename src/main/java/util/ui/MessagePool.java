/*
 * Caches styled message text by message id in static maps guarded by the lock from
 * RenderMessagePoolLock. Each entry is stamped with the time it was added or last checked. Adding
 * a message also sweeps out stale entries, at most once per 120 units of the DataHelper timestamp.
 */
package util.ui;

import android.text.SpannableString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import locks.RenderMessagePoolLock;

import util.DataHelper;
import util.data.lg;

public class MessagePool
{
	private static HashMap<String, SpannableString> pool = null;
	private static HashMap<String, Long> stamp = null;
	/**
	 * Starts at zero, so the first addMessage always runs a sweep.
	 */
	static long lastCheckTimestamp = 0;

	public static HashMap<String, Long> getStamp()
	{
		if (stamp == null)
		{
			stamp = new HashMap<String, Long>();
		}
		return stamp;
	}

	private static HashMap<String, SpannableString> getPool()
	{
		if (pool == null)
			pool = new HashMap<String, SpannableString>();
		return pool;
	}

	public static SpannableString getMessage(String msgid)
	{
		synchronized (RenderMessagePoolLock.getLock())
		{
			SpannableString ret = null;
			if (getPool().containsKey(msgid))
			{
				ret = getPool().get(msgid);
			}
			return ret;
		}
	}
	public static void addMessage(String msgid, SpannableString spannableString)
	{
		synchronized (RenderMessagePoolLock.getLock())
		{
			long now = DataHelper.CgetCurrentTimeStamp();
			getPool().put(msgid, spannableString);
			getStamp().put(msgid, now);
			if (now - lastCheckTimestamp > 120)
			{
				Set<String> keySet = getStamp().keySet();
				Iterator<String> iter = keySet.iterator();
				String key;
				long val;
				int delete_sum = 0;
				while (iter.hasNext())
				{
					key = iter.next();
					val = getStamp().get(key);
					// Drops entries older than 120 units. After each removal the iterator restarts
					// from the beginning, because the map was changed directly and the old
					// iterator would fail on its next step.
					if (now - val > 120)
					{
						getPool().remove(key);
						getStamp().remove(key);
						delete_sum++;
						iter = getStamp().keySet().iterator();
					}
				}
				if (lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(),
							"cache Message delete_sum = " + delete_sum);
				}
				lastCheckTimestamp = now;
			}
		}
	}

	public static boolean isContain(String msgid)
	{
		synchronized (RenderMessagePoolLock.getLock())
		{
			boolean isContain = false;
			if (getPool().containsKey(msgid))
			{
				isContain = true;
				// isContain refreshes the stamp, whereas getMessage does not.
				getStamp().put(msgid, DataHelper.CgetCurrentTimeStamp());
			}
			return isContain;
		}
	}
}
