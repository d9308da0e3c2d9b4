/*
 * Keeps up to ten drawables in a static in-memory cache keyed by image path. A parallel map of
 * last-touched timestamps is used to evict the oldest entry once the cap is passed. The get, add
 * and contains methods synchronize on one shared lock object.
 */
package util.ui;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import util.DataHelper;

public class ImageStore
{
	private static final int CACHA_TOTAL = 10;
	private static Hashtable<String, Drawable> imageCache = null;
	private static HashMap<String, Long> addStamp = null;
	private static Object imageCache_lock = new Object();

	public static Drawable getchacheDrawable(String imgPath)
	{
		synchronized (getimageCachelock())
		{
			// Hashtable cannot store null values, so null here means a miss, and the removals keep
			// both maps free of the key. A hit does not refresh the timestamp.
			Drawable ret = getimageCache().get(imgPath);
			if (ret == null)
			{
				getimageCache().remove(imgPath);
				getStamp().remove(imgPath);
				ret = null;
			}
			return ret;
		}
	}
	public static void addDrawable(String imgPath, Drawable drawable)
	{
		if(drawable == null || DataHelper.IsEmpty(imgPath))
			return ;
		synchronized (getimageCachelock())
		{
			if (!getimageCache().containsKey(imgPath))
			{
				getimageCache().put(imgPath, drawable);
				getStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
				// Runs when an eleventh entry arrives. It scans for the smallest timestamp below
				// the current time, reuses imgPath to hold that key, and evicts it from both maps.
				if (getimageCache().size() > CACHA_TOTAL)
				{
					Set<String> keySet = getStamp().keySet();
					Iterator<String> iter = keySet.iterator();
					String key;
					long val;
					long smallest = DataHelper.CgetCurrentTimeStamp();
					while (iter.hasNext())
					{
						key = iter.next();
						val = getStamp().get(key);
						if(val < smallest)
						{
							smallest = val;
							imgPath = key;
						}
					}
					getimageCache().remove(imgPath);
					getStamp().remove(imgPath);
				}

			} else
			{
				// An existing key is replaced and its timestamp refreshed, so the cache size does
				// not change on this branch.
				getimageCache().put(imgPath, drawable);
				getStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
	}
	public static boolean isContainCacheDrawable(String imgPath)
	{
		boolean isContainCacheDrawable_ = false;
		synchronized (getimageCachelock())
		{
			if (getimageCache().containsKey(imgPath))
			{
				isContainCacheDrawable_ = true;
				// A positive check counts as a use and refreshes the timestamp, which keeps the
				// entry away from eviction.
				getStamp().put(imgPath,
						DataHelper.CgetCurrentTimeStamp());
			}
			return isContainCacheDrawable_;
		}
	}

	public static HashMap<String, Long> getStamp()
	{
		if (addStamp == null)
		{
			addStamp = new HashMap<String, Long>();
		}
		return addStamp;
	}

	public static Hashtable<String, Drawable> getimageCache()
	{
		if (imageCache == null)
		{
			imageCache = new Hashtable<String, Drawable>();
		}
		return imageCache;
	}

	private static Object getimageCachelock()
	{
		if (imageCache_lock == null)
		{
			imageCache_lock = new Object();
		}
		return imageCache_lock;
	}
	public static void CleanCache()
	{
		getimageCache().clear();
		getStamp().clear();
	}
}
