/*
 * Keeps three size-capped in-memory Drawable caches keyed by image path: avatars up to 50, images
 * up to 20 and detail images up to 5. Each cache is paired with a map from path to the DataHelper
 * timestamp of its last add or containment check. The get, add, isContain, Check and removeImage
 * methods all lock one shared object. Adding a path beyond a cap evicts the path with the oldest
 * stamp, and the Check methods also sweep out entries whose stamps have aged past a threshold. The
 * isContain calls renew a stamp, so recently checked entries outlast others.
 */
package util.ui;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import util.DataHelper;
import util.data.lg;

public class AvatarStore {
	private static String Tag = "AvatarStore";

	
	/**
	 * Every removal below touches both a cache and its stamp map together, so each pair stays
	 * keyed by the same paths.
	 */
	private static Hashtable<String, Drawable> avatarCache = null;
	private static HashMap<String, Long> addAvatarStamp = null;
	private static Hashtable<String, Drawable> imageCache = null;
	private static HashMap<String, Long> addImageStamp = null;
	private static Hashtable<String, Drawable> detailImageCache = null;
	private static HashMap<String, Long> addDetailImageStamp = null;
	private static Object imageCache_lock = new Object();
	
	/**
	 * Enforced after each new insert: when a new path pushes a cache above its cap, one entry is
	 * dropped, so sizes return to at most 50, 20 and 5.
	 */
	private static int CACHA_AVATAR_TOTAL = 50;
	private static int CACHA_IMAGE_TOTAL = 20;
	private static int CACHA_DETAIL_IMAGE_TOTAL = 5;
	

	/**
	 * -1 means never swept; since now - (-1) = now + 1, the first Check call sweeps whenever the
	 * current stamp is at least 120 (avatars) or 60 (images).
	 */
	private static long lastCheckAvatarTimestamp = -1;
	private static long lastCheckImageTimestamp = -1;
	private static long lastCheckDetailImageTimestamp = -1;
	
	
	
	/**
	 * Runs at most one age sweep per 2*60 stamp units, dropping every avatar stamped more than
	 * 2*60 before now. Then, if the cache holds exactly CACHA_AVATAR_TOTAL entries, it drops the
	 * single oldest one.
	 */
	public static void CheckAvatarCacheifNeedRemove(String from){
		synchronized (getimageCachelock()){ 
			Set<String> keySet = getStamp().keySet();
			Iterator<String> iter = keySet.iterator();
			String image = "";
			long val = 0;
			// smallest starts at now, so only stamps strictly older than the current time can be
			// chosen for eviction; otherwise image stays empty and nothing is removed.
			long smallest = DataHelper.CgetCurrentTimeStamp();
			long now = smallest;
			
			if(now - lastCheckAvatarTimestamp > 2*60)
			{
				int delete_sum = 0;
				while(iter.hasNext()){
					String key = iter.next();
					val = getStamp().get(key);
					if(now - val > 2*60){
						getAvatarCache().remove(key);
						getStamp().remove(key);
						delete_sum++;
						// Using the old HashMap iterator after a removal would throw
						// ConcurrentModificationException, so the scan restarts from the first
						// key.
						iter = getStamp().keySet().iterator();
					}
				}
				if(lg.isDebug()){
					lg.e( lg.fromHere(), lg._FUNC_(),"cache avatar delete_sum = "+delete_sum+" lastCheckAvatarTimestamp = "+lastCheckAvatarTimestamp);
				}
				lastCheckAvatarTimestamp = now;
			}
			
			
			// Example: at 49 entries the method returns without evicting; at exactly 50 the path
			// with the lowest stamp, say 95 among 95, 97 and 100, is removed.
			if(getAvatarCache().size()==CACHA_AVATAR_TOTAL){
				iter = getStamp().keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					val = getStamp().get(key);
					if(val < smallest){
						smallest = val;
						image = key;
					}
				}
			}else{
				return;
			}
			if(!DataHelper.IsEmpty(image)){
				getAvatarCache().remove(image);
				getStamp().remove(image);
			}

		}
		
	}
	
	/**
	 * @param imgPath:所请求图片的路径
	 * @return 如果缓存区存在，则返回imgPath对应的Drawable，否则返回null
	 */
	public static Drawable getAvatarChacheDrawable(String imgPath) {
		synchronized (getimageCachelock()) {
			// A miss also clears any leftover stamp for the path; a hit does not renew the stamp,
			// only isContainAvatar does.
			Drawable ret = getAvatarCache().get(imgPath);
			if(ret == null){
				getAvatarCache().remove(imgPath);
				getStamp().remove(imgPath);
				ret = null;
			}
			return ret;
		}
	}
	
	
	public static void addAvatar(String imgPath,Drawable drawable){
		if(drawable == null){
			return;
		}
		if(DataHelper.IsEmpty(imgPath)){
			return;
		}
		
		synchronized (getimageCachelock()) {
			// A new path is inserted and stamped, then the cap is enforced; an existing path only
			// has its Drawable replaced and stamp renewed, with no eviction.
			if(!getAvatarCache().containsKey(imgPath)){
				getAvatarCache().put(imgPath,drawable);
				getStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
				
				if(getAvatarCache().size() > CACHA_AVATAR_TOTAL){
					Set<String> keySet = getStamp().keySet();
					Iterator<String> iter = keySet.iterator();
					long val = 0;
					// imgPath is reused to hold the oldest key. Example: stamps a=5, b=9 and the
					// new entry 12 with now 12 pick a; if every stamp equals now, imgPath keeps
					// the new path and the entry just added is the one removed.
					long smallest = DataHelper.CgetCurrentTimeStamp();
					while(iter.hasNext()){
						String key = iter.next();
						val = getStamp().get(key);
						if(val < smallest){
							smallest = val;
							imgPath = key;
						}
					}
					getAvatarCache().remove(imgPath);
					getStamp().remove(imgPath);
				}
			}else{
				getAvatarCache().put(imgPath,drawable);
				getStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
	}
	
	/**
	 * @param imgPath：所请求的图片路径
	 * @return 如果缓存中含有，则返回true，否则返回false
	 */
	public static boolean isContainAvatar(String imgPath) {
		boolean isContainCacheDrawable_ = false;
		synchronized (AvatarStore.getimageCachelock()) {
			if(getAvatarCache().containsKey(imgPath)) {
				isContainCacheDrawable_ = true;
				// Containment counts as a use: the renewed stamp makes both the age sweep and the
				// full-cache eviction pick this path later.
				getStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
		return isContainCacheDrawable_;
	}
	

	public static HashMap<String, Long> getStamp() {
		if(addAvatarStamp == null){
			addAvatarStamp = new HashMap<String,Long>();
		}
		return addAvatarStamp;
	}
	public static Hashtable<String, Drawable> getAvatarCache() {
		if(avatarCache == null){
			avatarCache = new Hashtable<String, Drawable>();
		}
		return avatarCache;
	}
	
	/**
	 * Lazily recreates the lock if the field is null; this one object guards all three caches and
	 * their stamp maps.
	 */
	private static Object getimageCachelock() {
		if(imageCache_lock == null){
			imageCache_lock = new Object();
		}
		return imageCache_lock;
	}
	
	
	//清空缓存
	public static void CleanCache(){
		getAvatarCache().clear();
		getStamp().clear();
		getImageCache().clear();
		getAddImageStamp().clear();

		getDetailImageCache().clear();
	}

	/**
	 * Same lookup rule as getAvatarChacheDrawable for the image cache: a miss drops the path's
	 * stamp, a hit leaves the stamp unchanged.
	 */
	public static Drawable getImageChacheDrawable(String imgPath) {
		synchronized (getimageCachelock()) {
			Drawable ret = getImageCache().get(imgPath);
			if(ret == null){
				getImageCache().remove(imgPath);
				getAddImageStamp().remove(imgPath);
				ret = null;
			}
			return ret;
		}
	}
	public static void addImage(String imgPath,Drawable drawable){
		if(drawable == null){
			return;
		}
		if(DataHelper.IsEmpty(imgPath)){
			return;
		}
		
		synchronized (getimageCachelock()) {
			// Mirrors addAvatar with cap CACHA_IMAGE_TOTAL: when the 21st distinct path arrives,
			// the oldest-stamped entry is removed, or the new one if no stamp is strictly older
			// than now.
			if(!getImageCache().containsKey(imgPath)){
				getImageCache().put(imgPath,drawable);
				getAddImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
				
				if(getImageCache().size() > CACHA_IMAGE_TOTAL){
					Set<String> keySet = getAddImageStamp().keySet();
					Iterator<String> iter = keySet.iterator();
					long val = 0;
					long smallest = DataHelper.CgetCurrentTimeStamp();
					while(iter.hasNext()){
						String key = iter.next();
						val = getAddImageStamp().get(key);
						if(val < smallest){
							smallest = val;
							imgPath = key;
						}
					}
					getImageCache().remove(imgPath);
					getAddImageStamp().remove(imgPath);
				}
			}else{
				getImageCache().put(imgPath,drawable);
				getAddImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
	}
	
	/**
	 * @param imgPath：所请求的图片路径
	 * @return 如果缓存中含有，则返回true，否则返回false
	 */
	public static boolean isContainImage(String imgPath) {
		boolean isContainCacheDrawable_ = false;
		synchronized (AvatarStore.getimageCachelock()) {
			if(getImageCache().containsKey(imgPath)) {
				isContainCacheDrawable_ = true;
				// Renewing the stamp keeps a just-checked image out of the next age sweep and the
				// full-cache eviction.
				getAddImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
		return isContainCacheDrawable_;
	}
	

	public static HashMap<String, Long> getAddImageStamp() {
		if(addImageStamp == null){
			addImageStamp = new HashMap<String,Long>();
		}
		return addImageStamp;
	}
	public static Hashtable<String, Drawable> getImageCache() {
		if(imageCache == null){
			imageCache = new Hashtable<String, Drawable>();
		}
		return imageCache;
	}


	/**
	 * Unlike the rest of the class this is an instance method, so callers need an AvatarStore
	 * object; it drops the path from both image maps under the shared lock.
	 */
	public void removeImage(String imagekey) {
		synchronized (getimageCachelock()) {
			getImageCache().remove(imagekey);
			getAddImageStamp().remove(imagekey);
		}
	
	}

	/**
	 * Image variant of CheckAvatarCacheifNeedRemove with an interval and age limit of 1*60 stamp
	 * units. Example: with now = 500 and the last sweep at 430, 70 > 60 so a sweep runs and
	 * entries stamped below 440 are removed.
	 */
	public static void CheckImageCacheifNeedRemove(String from) {
		synchronized (getimageCachelock()){ 
			Set<String> keySet = getAddImageStamp().keySet();
			Iterator<String> iter = keySet.iterator();
			String image = "";
			long val = 0;
			long smallest = DataHelper.CgetCurrentTimeStamp();
			
	
			long now = smallest;
			if(now - lastCheckImageTimestamp > 1*60)
			{
				int delete_sum = 0;
				while(iter.hasNext()){
					String key = iter.next();
					val = getAddImageStamp().get(key);
					if(now - val > 1*60){
						getImageCache().remove(key);
						getAddImageStamp().remove(key);
						delete_sum++;
						// Restarted after each removal for the same iterator reason as in the
						// avatar sweep.
						iter = getAddImageStamp().keySet().iterator();
					}
				}
				if(lg.isDebug()){
					lg.e( lg.fromHere(), lg._FUNC_(),"cache image delete_sum = "+delete_sum+" lastCheckImageTimestamp = "+lastCheckImageTimestamp);
				}
				lastCheckImageTimestamp = now;
			}
			
			// Only when the image cache is exactly full is its oldest entry removed here.
			if(getImageCache().size()==CACHA_IMAGE_TOTAL){
				iter = getAddImageStamp().keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					val = getAddImageStamp().get(key);
					if(val < smallest){
						smallest = val;
						image = key;
					}
				}
			}else{
				return;
			}
			if(!DataHelper.IsEmpty(image)){
				getImageCache().remove(image);
				getAddImageStamp().remove(image);
			}
		}

	}
	
	
	public static Hashtable<String, Drawable> getDetailImageCache(){
		if(detailImageCache ==null){
			detailImageCache = new Hashtable<String, Drawable>();
		}
		return detailImageCache;
	}
	public static HashMap<String, Long> getAddDetailImageStamp() {
		if(addDetailImageStamp == null){
			addDetailImageStamp = new HashMap<String,Long>();
		}
		return addDetailImageStamp;
	}
	
	/**
	 * Detail-image sweep using the same 1*60 interval and age limit as the image sweep, timed by
	 * lastCheckDetailImageTimestamp.
	 */
	public static void CheckDetailImageCacheifNeedRemove(String from) {
		synchronized (getimageCachelock()){ 
			Set<String> keySet = getAddDetailImageStamp().keySet();
			Iterator<String> iter = keySet.iterator();
			String image = "";
			long val = 0;
			long smallest = DataHelper.CgetCurrentTimeStamp();
			
			long now = smallest;
			if(now - lastCheckDetailImageTimestamp > 1*60)
			{
				int delete_sum = 0;
				while(iter.hasNext()){
					String key = iter.next();
					val = getAddDetailImageStamp().get(key);
					if(now - val > 1*60){
						getDetailImageCache().remove(key);
						getAddDetailImageStamp().remove(key);
						delete_sum++;
						iter = getAddDetailImageStamp().keySet().iterator();
					}
				}
				if(lg.isDebug()){
					lg.e( lg.fromHere(), lg._FUNC_(),"cache image delete_sum = "+delete_sum+" lastCheckImageTimestamp = "+lastCheckImageTimestamp);
				}
				lastCheckDetailImageTimestamp = now;
			}
			
			if(getDetailImageCache().size()==CACHA_IMAGE_TOTAL){
				iter = getAddDetailImageStamp().keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					val = getAddDetailImageStamp().get(key);
					if(val < smallest){
						smallest = val;
						image = key;
					}
				}
			}else{
				return;
			}
			if(!DataHelper.IsEmpty(image)){
				getDetailImageCache().remove(image);
				getAddDetailImageStamp().remove(image);
			}
		}
		
	}
	
	/**
	 * @param imgPath:所请求图片的路径
	 * @return 如果缓存区存在，则返回imgPath对应的Drawable，否则返回null
	 */
	public static Drawable getDetailImageChacheDrawable(String imgPath) {
		// Detail lookups follow the same rule: a miss cleans the stamp, a hit leaves it untouched.
		synchronized (getimageCachelock()) {
			Drawable ret = getDetailImageCache().get(imgPath);
			if(ret == null){
				getDetailImageCache().remove(imgPath);
				getAddDetailImageStamp().remove(imgPath);
				ret = null;
			}
			return ret;
		}
	}

	public static void addDetailImage(String imgPath,Drawable drawable){
		if(drawable == null){
			return;
		}
		if(DataHelper.IsEmpty(imgPath)){
			return;
		}
		
		synchronized (getimageCachelock()) {
			if(!getDetailImageCache().containsKey(imgPath)){
				getDetailImageCache().put(imgPath,drawable);
				getAddDetailImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
				
				// With a cap of 5, the sixth distinct path triggers removal of the oldest-stamped
				// detail image.
				if(getDetailImageCache().size() > CACHA_DETAIL_IMAGE_TOTAL){
					Set<String> keySet = getAddDetailImageStamp().keySet();
					Iterator<String> iter = keySet.iterator();
					long val = 0;
					long smallest = DataHelper.CgetCurrentTimeStamp();
					while(iter.hasNext()){
						String key = iter.next();
						val = getAddDetailImageStamp().get(key);
						if(val < smallest){
							smallest = val;
							imgPath = key;
						}
					}
					getDetailImageCache().remove(imgPath);
					getAddDetailImageStamp().remove(imgPath);
				}
			}else{
				getDetailImageCache().put(imgPath,drawable);
				getAddDetailImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
	}
	
	/**
	 * @param imgPath：所请求的图片路径
	 * @return 如果缓存中含有，则返回true，否则返回false
	 */
	public static boolean isContainDetailImage(String imgPath) {
		boolean isContainCacheDrawable_ = false;
		synchronized (AvatarStore.getimageCachelock()) {
			if(getDetailImageCache().containsKey(imgPath)) {
				isContainCacheDrawable_ = true;
				// Renews the detail stamp the same way isContainAvatar does for avatars.
				getAddDetailImageStamp().put(imgPath, DataHelper.CgetCurrentTimeStamp());
			}
		}
		return isContainCacheDrawable_;
	}
		
}
