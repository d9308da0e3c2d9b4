/*
 * Keeps process-wide static caches of decoded bitmaps: a splash and a slogan image, a single TV
 * frame, drawable resources keyed by resource id, and three path-keyed pools (avatars, images,
 * detail images), each paired with a map of last-touched timestamps. A running byte total is
 * raised by addMemoCache and lowered by removeMemoCache, and isLimitUseTooMuch compares it with
 * the heap limit. When a path-keyed pool is added to or checked, the entry with the oldest stamp
 * is evicted once the pool's count cap or the byte limit is reached, and the Check*IfNeedRemove
 * methods also sweep out entries older than a fixed age. Lookups through the isContain* methods
 * refresh a stamp, so the oldest stamp is the least recently used entry. Access to the resource
 * and path-keyed pools holds the lock from MuzzikMemoCacheLock, while the player, TV and splash
 * caches are used without it.
 */
package util.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;

import config.cfg_key;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import locks.MuzzikMemoCacheLock;

import util.DataHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;

public class MuzzikMemoCache
{
    /**
     * Set by setSplashCache, which also adds its bytes to memoCacheUse; ReleaseSplaceCache
     * releases it and sets it back to null.
     */
    private static Bitmap SplashCache;

    private static Bitmap Slogen;

    /**
     * Bitmaps decoded from app resources, keyed by resource id. getBitmapFromResource and
     * getResource share it and create it lazily while holding the lock, so both can hand out the
     * same decoded bitmap.
     */
    private static HashMap<Integer, Bitmap> resourcePool = null;

    /**
     * Running byte total: each bitmap passed to addMemoCache adds its getByteCount and each passed
     * to removeMemoCache subtracts it. It is a plain static long, and only some of its updates run
     * under the lock.
     */
    private static long memoCacheUse = 0L;

    /**
     * Lazily recreates the map after ReleasePlayerCache has nulled it. Values may be any object,
     * but only Bitmap values are released when the cache is dropped.
     */
    public static HashMap<Object, Object> getPlayerCache()
    {
        if (playerImageCache == null) {
            playerImageCache = new HashMap<Object, Object>();
        }
        return playerImageCache;
    }

    public static HashMap<Object, Bitmap> getPlayerAvatarCache()
    {
        if (playeravatarCache == null) {
            playeravatarCache = new HashMap<Object, Bitmap>();
        }
        return playeravatarCache;
    }

    /**
     * Releases every Bitmap in both player maps, then clears and nulls each map, so
     * ContainPlayerCache reports false until a getter recreates them. Each map has its own try
     * block, so a failure while dropping the first map does not skip the second. The inner try
     * lets one failing release leave the rest of the loop running.
     */
    public static void ReleasePlayerCache()
    {
        try
        {
            // Going through the getter instead of the field means the map exists, so the clear and
            // null below act on a real map.
            Collection<Object> items = getPlayerCache().values();
            for (Object item : items) {
                try
                {
                    if ((item instanceof Bitmap)) {
                        ReleaseSoftReference((Bitmap) item);
                    }
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            playerImageCache.clear();
            playerImageCache = null;
        }
        catch (Exception e) {
        }
        try {
            Collection<Bitmap> items = getPlayerAvatarCache().values();
            for (Object item : items) {
                try
                {
                    if ((item instanceof Bitmap))
                        ReleaseSoftReference((Bitmap) item);
                    }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            playeravatarCache.clear();
            playeravatarCache = null;
        }
        catch (Exception e) {
        }
    }

    /**
     * True only while both player maps exist. Both are created by field initializers, so it starts
     * true and becomes false after ReleasePlayerCache, until getPlayerCache and
     * getPlayerAvatarCache have both been called again.
     */
    public static boolean ContainPlayerCache() {
        boolean ContainPlayerCache = true;
        if ((playerImageCache == null) || (playeravatarCache == null)) {
            ContainPlayerCache = false;
        }

        if (lg.isDebug()) {
            lg.e(lg.fromHere(), lg._FUNC_(), "ContainPlayerCache : " + ContainPlayerCache);
        }

        return ContainPlayerCache;
    }

    /**
     * Replaces the stored reference and counts the new bitmap's bytes. A null bitmap is stored but
     * not counted, because addMemoCache ignores null.
     */
    public static void setSplashCache(Bitmap bitmap) {
        SplashCache = bitmap;
        addMemoCache(bitmap);
    }

    public static Bitmap getSplashCache() {
        return SplashCache;
    }

    public static void setSlogenCache(Bitmap bitmap) {
        Slogen = bitmap;
        addMemoCache(bitmap);
    }

    public static Bitmap getSlogenCache() {
        return Slogen;
    }

    /**
     * Releases both start-up bitmaps through GabageCollectionHelper and nulls the fields, so
     * getSplashCache and getSlogenCache return null afterwards.
     */
    public static void ReleaseSplaceCache() {
        GabageCollectionHelper.ReleaseBitmap(SplashCache);
        SplashCache = null;
        GabageCollectionHelper.ReleaseBitmap(Slogen);
        Slogen = null;
    }

    /**
     * Holds at most one entry, keyed by cfg_key.MEMO_FRAME_TV. It is null until setTvCache or
     * getTvCache creates it, and null again after ReleaseTvCache.
     */
    private static HashMap<Object, Object> TvCache = null;

    /**
     * When TvCache is already null, the values() call throws a NullPointerException that the outer
     * catch swallows, so calling this twice in a row does nothing the second time.
     */
    public static void ReleaseTvCache() {
        try {
            Collection<Object> items = TvCache.values();
            for (Object item : items) {
                try
                {
                    if ((item instanceof Bitmap))
                        ReleaseSoftReference((Bitmap) item);
                    }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            TvCache.clear();
            TvCache = null;
        }
        catch (Exception e) {
        }
    }

    /**
     * Releases any previous frame before storing the new one, so only one TV bitmap is held. This
     * cache does not touch memoCacheUse.
     */
    public static void setTvCache(Bitmap bitmap) {
        if (TvCache == null) {
            TvCache = new HashMap<Object, Object>();
        }
        if (TvCache.containsKey(cfg_key.MEMO_FRAME_TV)) {
            Bitmap old = (Bitmap) TvCache.remove(cfg_key.MEMO_FRAME_TV);
            GabageCollectionHelper.ReleaseBitmap(old);
        }
        TvCache.put(cfg_key.MEMO_FRAME_TV, bitmap);
    }

    /**
     * Returns the stored frame unless it has been recycled. A recycled entry is removed, so later
     * calls skip the check. A stored null stays in the map, and the method returns null for it.
     */
    public static Bitmap getTvCache()
    {
        if (TvCache == null) {
            TvCache = new HashMap<Object, Object>();
        }
        if (TvCache.containsKey(cfg_key.MEMO_FRAME_TV)) {
            Bitmap ret = (Bitmap) TvCache.get(cfg_key.MEMO_FRAME_TV);
            if (ret != null) {
                if (!ret.isRecycled())
                    return ret;
                TvCache.remove(cfg_key.MEMO_FRAME_TV);
            }

        }

        return null;
    }

    /**
     * Adds the bitmap's getByteCount. For example, a 1080x1920 ARGB_8888 bitmap adds 1080 * 1920 *
     * 4 = 8,294,400 bytes. Null is ignored, and any exception from the size query leaves the total
     * unchanged.
     */
    public static void addMemoCache(Bitmap cache)
    {
        if (cache != null)
            try
            {
                memoCacheUse += cache.getByteCount();
            }
            catch (Exception e)
            {
            }
    }

    /**
     * Mirror of addMemoCache. ReleaseSoftReference calls it before handing the bitmap to
     * GabageCollectionHelper.ReleaseBitmap, so the size is read first.
     */
    public static void removeMemoCache(Bitmap cache)
    {
        if (cache != null)
            try
            {
                memoCacheUse -= cache.getByteCount();
            }
            catch (Exception e)
            {
            }
    }

    /**
     * The cast binds before the division, so memoCacheUse is narrowed to int and then divided by
     * 1048576 (one MiB) with truncation. For example, 8,294,400 bytes gives 7.
     */
    public static int getMemoCachUseInM()
    {
        return (int)memoCacheUse / 1048576;
    }

    /**
     * Worked example: with maxMemory 268,435,456 bytes, 268,435,456 / 100 truncates to 2,684,354,
     * and times 50 that is 134,217,700. Any tracked total at or above that returns true.
     */
    public static boolean isLimitUseTooMuch()
    {
        boolean isLimitUseTooMuch = false;
        // Compares the tracked byte total against half of Runtime.maxMemory(). All three eviction
        // paths trigger on this as well as on the count cap.
        if (memoCacheUse >= Runtime.getRuntime().maxMemory() / 100L * 50L) {
            isLimitUseTooMuch = true;
        }

        return isLimitUseTooMuch;
    }

    /**
     * Removes the pooled bitmap for this id, subtracts its bytes and releases it. An unknown id,
     * or a pool that has not been created yet, is a no-op.
     */
    public static void removeResource(int resId)
    {
        synchronized (MuzzikMemoCacheLock.getLock())
        {
            if ((resourcePool != null) && 
              (resourcePool.containsKey(Integer.valueOf(resId)))) {
                Bitmap tmp = resourcePool.remove(Integer.valueOf(resId));
                removeMemoCache(tmp);
                GabageCollectionHelper.ReleaseBitmap(tmp);
            }
        }
    }

    /**
     * Under the lock, returns the pooled bitmap when it is present and not recycled. Otherwise it
     * discards the stale entry, decodes the resource again, and stores and counts the result. On
     * the first call the pool is only created, so the containsKey lookup is skipped. If decoding
     * throws OutOfMemoryError, nothing is stored. If decodeResource returns null, null is stored
     * uncounted, and the next call treats that entry as stale.
     */
    @SuppressLint({"UseSparseArrays"})
    public static Bitmap getBitmapFromResource(Context context, int resId)
    {
        Bitmap ret = null;
        synchronized (MuzzikMemoCacheLock.getLock()) {
            boolean isInCache = false;
            if (resourcePool == null) {
                resourcePool = new HashMap<Integer, Bitmap>();
            }
            else if (resourcePool.containsKey(resId)) {
                ret = resourcePool.get(resId);
                if ((ret != null) && (!ret.isRecycled())) {
                    isInCache = true;
                }
                else {
                    // Subtracting the bytes before releasing keeps memoCacheUse in step with the
                    // bitmap's removal from the pool.
                    Bitmap tmp = resourcePool.remove(Integer.valueOf(resId));
                    removeMemoCache(tmp);
                    GabageCollectionHelper.ReleaseBitmap(tmp);
                }
            }

            if (!isInCache)
            {
                try {
                    ret = decodeResource(context.getResources(), resId);
                    resourcePool.put(resId, ret);
                    addMemoCache(ret);
                }
                catch (OutOfMemoryError e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return ret;
        }
    }

    /**
     * openRawResource with a TypedValue fills value.density with the density folder the resource
     * came from. Setting inTargetDensity to that same density makes the decode scale factor 1, so
     * the bitmap keeps the file's pixel size instead of being scaled to the screen. For example, a
     * 100x100 image from a 240 dpi folder stays 100x100 on a 480 dpi screen rather than becoming
     * 200x200.
     */
    public static Bitmap decodeResource(Resources resources, int resId) {
        TypedValue value = new TypedValue();
        resources.openRawResource(resId, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, resId, opts);
    }

    /**
     * Shares resourcePool with getBitmapFromResource but wraps the bitmap in a new
     * MuzzikBitmapDrawable on each call. A null or recycled entry is not removed first; it is
     * overwritten by the put after a fresh decode. If decoding throws OutOfMemoryError, ret stays
     * null and nothing is stored.
     */
    @SuppressLint({"UseSparseArrays"})
    public static MuzzikBitmapDrawable getResource(Context context, int resId) {
        MuzzikBitmapDrawable ret = null;
        synchronized (MuzzikMemoCacheLock.getLock())
        {
            boolean isInCache = false;
            if (resourcePool == null) {
                resourcePool = new HashMap<Integer, Bitmap>();
            }
            else if (resourcePool.containsKey(resId)) {
                Bitmap cache = resourcePool.get(resId);
                if ((cache != null) && (!cache.isRecycled())) {
                    ret = new MuzzikBitmapDrawable(cache);
                    isInCache = true;
                }
            }

            if (!isInCache)
                try
                {
                    Bitmap bitmap = decodeResource(context.getResources(), resId);
                    resourcePool.put(resId, bitmap);
                    ret = new MuzzikBitmapDrawable(bitmap);
                    addMemoCache(bitmap);
                }
                catch (OutOfMemoryError e)
                {
                    if (lg.isDebug())
                        e.printStackTrace();
                    }
        }
        return ret;
    }

    /**
     * Subtracts the bitmap's bytes and then releases it. The eviction and clear paths of the
     * player, TV and path-keyed pools go through here, which keeps memoCacheUse in step with those
     * pools.
     */
    private static void ReleaseSoftReference(Bitmap deleteDrawable)
    {
        removeMemoCache(deleteDrawable);
        GabageCollectionHelper.ReleaseBitmap(deleteDrawable);
    }

    /**
     * Works in two phases under the lock. First, if the avatar pool holds at least
     * CACHA_AVATAR_TOTAL entries or the byte limit is reached, the one entry with the oldest stamp
     * is evicted. Second, at most once every 300000 ms (five minutes), every avatar untouched for
     * more than five minutes is evicted.
     */
    public static void CheckAvatarCacheifNeedRemove(String from)
    {
        String key;
        synchronized (MuzzikMemoCacheLock.getLock())
        {
            Set<String> keySet = getAddAvatarStamp().keySet();
            Iterator<String> iter = keySet.iterator();

            String image = "";
            // Because smallest starts at the current time, only stamps strictly earlier than now
            // qualify. If every stamp equals now, image stays empty and the IsEmpty guard below
            // skips eviction.
            long smallest = System.currentTimeMillis();
            long now = smallest;
            if ((getAvatarCache().size() >= CACHA_AVATAR_TOTAL) || (isLimitUseTooMuch())) {
                for (iter = getAddAvatarStamp().keySet().iterator(); iter.hasNext();) {
                    key = iter.next();

                    long val = getAddAvatarStamp().get(key).longValue();
                    if (val < smallest) {
                        smallest = val;
                        image = key;
                    }
                }

                if (!DataHelper.IsEmpty(image)) {
                    Bitmap deleteDrawable = getAvatarCache().remove(image);
                    getAddAvatarStamp().remove(image);
                    ReleaseSoftReference(deleteDrawable);
                }

            }

            // lastCheckAvatarTimestamp starts at -1, so the first call always sweeps. For example,
            // an entry stamped at 1,000,000 ms is evicted when now is 1,400,000 ms, because
            // 400,000 exceeds 300,000.
            if (now - lastCheckAvatarTimestamp > 300000L) {
                int delete_sum = 0;
                for (iter = getAddAvatarStamp().keySet().iterator(); iter.hasNext();) {
                    key = iter.next();
                    long val = getAddAvatarStamp().get(key).longValue();
                    if (now - val > 300000L) {
                        Bitmap deleteDrawable = getAvatarCache().remove(key);
                        getAddAvatarStamp().remove(key);
                        delete_sum++;
                        // restart the scan, the key set was modified
                        iter = getAddAvatarStamp().keySet().iterator();

                        ReleaseSoftReference(deleteDrawable);
                    }
                }
                if (lg.isDebug()) {
                    lg.e(lg.fromHere(), "[CHECK_SIZE]", "[DEL  AVATAR] sum:" + delete_sum + " lts = " + lastCheckAvatarTimestamp);
                }

                // Recording the sweep time here makes the next sweep wait another five minutes, no
                // matter how many entries were removed.
                lastCheckAvatarTimestamp = now;
            }
        }
    }

    /**
     * isContainAvatar both refreshes this path's stamp and purges a dead entry. The map is then
     * read again under the lock, and a bitmap that has since been recycled is returned as null.
     */
    public static Bitmap getAvatarChacheBitmap(String imgPath)
    {
        Bitmap cache = null;
        if (isContainAvatar(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock()) {
                cache = getAvatarCache().get(imgPath);
                if ((cache != null) && (cache.isRecycled())) {
                    cache = null;
                }
            }
        }

        return cache;
    }

    /**
     * Wraps a live avatar with kind 0 and its path. The else branch drops an entry that became
     * null or recycled after isContainAvatar released the lock.
     */
    public static MuzzikBitmapDrawable getAvatarChacheDrawable(String imgPath)
    {
        MuzzikBitmapDrawable ret = null;
        if (isContainAvatar(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock()) {
                Bitmap cache = getAvatarCache().get(imgPath);

                if ((cache != null) && (!cache.isRecycled())) {
                    ret = new MuzzikBitmapDrawable(cache, 0, imgPath);
                }
                else {
                    getAvatarCache().remove(imgPath);
                    getAddAvatarStamp().remove(imgPath);
                }
            }

        }

        return ret;
    }

    /**
     * The bytes are counted before the containsKey test, so an existing path also adds the new
     * bitmap's bytes. A new path is stored with the current stamp, and then the oldest-stamped
     * avatar is evicted if the count cap or byte limit is reached. For example, adding the 50th
     * avatar triggers eviction, leaving 49 entries. An existing path only has its bitmap and stamp
     * replaced, with no eviction check. A null bitmap or an empty path is ignored.
     */
    public static void addAvatar(String imgPath, Bitmap drawable)
    {
        if ((drawable != null) && (!DataHelper.IsEmpty(imgPath)))
        {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                addMemoCache(drawable);
                if (!getAvatarCache().containsKey(imgPath)) {
                    getAvatarCache().put(imgPath, drawable);
                    getAddAvatarStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));

                    if ((getAvatarCache().size() >= CACHA_AVATAR_TOTAL) || (isLimitUseTooMuch())) {
                        Set<String> keySet = getAddAvatarStamp().keySet();
                        Iterator<String> iter = keySet.iterator();

                        String key = "";
                        long smallest = System.currentTimeMillis();

                        String removeKey = "";

                        try {
                            while (iter.hasNext()) {
                                key = iter.next();
                                long val = getAddAvatarStamp().get(key).longValue();
                                if (val < smallest) {
                                    smallest = val;
                                    removeKey = key;
                                }

                            }

                            Bitmap deleteDrawable = getAvatarCache().remove(removeKey);
                            getAddAvatarStamp().remove(removeKey);
                            ReleaseSoftReference(deleteDrawable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                } else {
                    getAvatarCache().put(imgPath, drawable);
                    getAddAvatarStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * True only for a non-empty path that maps to a live bitmap. A hit rewrites the stamp to now,
     * which makes the oldest-stamp evictions drop the least recently looked-up avatar. A null or
     * recycled entry is purged along with its stamp.
     */
    public static boolean isContainAvatar(String imgPath) {
        boolean ret = false;
        if (!DataHelper.IsEmpty(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                if (getAvatarCache().containsKey(imgPath)) {
                    Bitmap res = getAvatarCache().get(imgPath);

                    if ((res != null) && (!res.isRecycled()))
                    {
                        ret = true;
                        getAddAvatarStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));
                    }
                    else {
                        getAvatarCache().remove(imgPath);
                        getAddAvatarStamp().remove(imgPath);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Removes both the stamp and the bitmap, then subtracts and releases it. A path that is not
     * cached is a no-op.
     */
    public static void removeAvatar(String key)
    {
        synchronized (MuzzikMemoCacheLock.getLock()) {
            if (getAvatarCache().containsKey(key)) {
                getAddAvatarStamp().remove(key);
                Bitmap cache = getAvatarCache().remove(key);
                ReleaseSoftReference(cache);
            }
        }
    }

    /**
     * All three last-check times start at -1, so the first call to each Check method runs its age
     * sweep.
     */
    private static long lastCheckAvatarTimestamp = -1L;
    /**
     * The player maps are created eagerly here, while the path-keyed pools below start null and
     * are created by their getters.
     */
    private static HashMap<Object, Object> playerImageCache = new HashMap<Object, Object>();

    private static HashMap<Object, Bitmap> playeravatarCache = new HashMap<Object, Bitmap>();

    /**
     * avatarCache and addAvatarStamp are kept in step: every put and remove shown for one is
     * paired with the same key on the other, so a stamp scan finds every cached avatar.
     */
    private static HashMap<String, Bitmap> avatarCache = null;

    private static HashMap<String, Long> addAvatarStamp = null;
    private static long lastCheckImageTimestamp = -1L;
    private static HashMap<String, Bitmap> imageCache = null;
    private static HashMap<String, Long> addImageStamp = null;
    private static long lastCheckDetailImageTimestamp = -1L;

    private static HashMap<String, Bitmap> detailImageCache = null;

    private static HashMap<String, Long> addDetailImageStamp = null;

    /**
     * Count caps: eviction fires when size reaches the cap (size >= cap), so after an add of a new
     * path a pool holds at most cap - 1 entries. For example, the 10th image triggers eviction
     * back to 9.
     */
    private static int CACHA_AVATAR_TOTAL = 50;

    private static int CACHA_IMAGE_TOTAL = 10;

    private static int CACHA_DETAIL_IMAGE_TOTAL = 5;

    /**
     * Lazy getter. Callers use it instead of the field, so the map exists even after the field was
     * left null.
     */
    public static HashMap<String, Long> getAddAvatarStamp()
    {
        if (addAvatarStamp == null) {
            addAvatarStamp = new HashMap<String, Long>();
        }
        return addAvatarStamp;
    }

    public static HashMap<String, Bitmap> getAvatarCache() {
        if (avatarCache == null) {
            avatarCache = new HashMap<String, Bitmap>();
        }
        return avatarCache;
    }

    /**
     * Releases every avatar bitmap, then clears both avatar maps, and finally runs
     * CleanCacheExceptAvatar for the image and detail pools. The maps are cleared only after the
     * loop, because changing the map while iterating values() would throw
     * ConcurrentModificationException. This method does not take the lock.
     */
    public static void CleanCache()
    {
        try
        {
            Collection<Bitmap> items = getAvatarCache().values();
            for (Bitmap item : items) {
                try {
                    ReleaseSoftReference(item);
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
        }
        getAvatarCache().clear();
        getAddAvatarStamp().clear();
        CleanCacheExceptAvatar();
    }

    /**
     * Does the same release-then-clear for the image pool and then the detail pool. The avatar,
     * resource, player, TV and splash caches are left as they are.
     */
    public static void CleanCacheExceptAvatar()
    {
        try
        {
            Collection<Bitmap> items = getImageCache().values();
            for (Bitmap item : items) {
                try {
                    ReleaseSoftReference(item);
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
        }
        getImageCache().clear();
        getAddImageStamp().clear();
        try {
            Collection<Bitmap> items = getDetailImageCache().values();
            for (Bitmap item : items) {
                try {
                    ReleaseSoftReference(item);
                }
                catch (Exception e)
                {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
        }
        getDetailImageCache().clear();
        getAddDetailImageStamp().clear();
    }

    /**
     * Same flow as getAvatarChacheDrawable, but for the image pool, with kind 1 passed to
     * MuzzikBitmapDrawable.
     */
    public static MuzzikBitmapDrawable getImageChacheDrawable(String imgPath)
    {
        MuzzikBitmapDrawable ret = null;
        if (isContainImage(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                Bitmap res = getImageCache().get(imgPath);

                if ((res != null) && (!res.isRecycled())) {
                    ret = new MuzzikBitmapDrawable(res, 1, imgPath);
                }
                else
                {
                    getImageCache().remove(imgPath);
                    getAddImageStamp().remove(imgPath);
                }
            }
        }

        return ret;
    }

    /**
     * isContainImage refreshes the stamp and purges a dead entry. A bitmap recycled after that
     * check is returned as null.
     */
    public static Bitmap getImageChache(String imgPath) {
        Bitmap ret = null;
        if (isContainImage(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                ret = getImageCache().get(imgPath);
                if ((ret != null) && (ret.isRecycled())) {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Same flow as addAvatar for the image pool, using CACHA_IMAGE_TOTAL. A new path can evict the
     * oldest image once 10 are held or the byte limit is reached.
     */
    public static void addImage(String imgPath, Bitmap drawable)
    {
        if ((drawable != null) && (!DataHelper.IsEmpty(imgPath)))
        {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                addMemoCache(drawable);
                if (!getImageCache().containsKey(imgPath)) {
                    getImageCache().put(imgPath, drawable);
                    getAddImageStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));

                    if ((getImageCache().size() >= CACHA_IMAGE_TOTAL) || (isLimitUseTooMuch())) {
                        Set<String> keySet = getAddImageStamp().keySet();
                        Iterator<String> iter = keySet.iterator();

                        String key = "";
                        long smallest = System.currentTimeMillis();

                        String removeKey = "";

                        try {
                            while (iter.hasNext()) {
                                key = iter.next();
                                long val = getAddImageStamp().get(key).longValue();
                                if (val < smallest) {
                                    smallest = val;
                                    removeKey = key;
                                }

                            }

                            Bitmap deleteDrawable = getImageCache().remove(removeKey);
                            getAddImageStamp().remove(removeKey);
                            ReleaseSoftReference(deleteDrawable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                } else {
                    getImageCache().put(imgPath, drawable);
                    getAddImageStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Same check-and-touch rule as isContainAvatar: a live hit refreshes its stamp, and a null or
     * recycled entry is purged.
     */
    public static boolean isContainImage(String imageKey) {
        boolean ret = false;
        if (!DataHelper.IsEmpty(imageKey)) {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                if (getImageCache().containsKey(imageKey)) {
                    Bitmap res = getImageCache().get(imageKey);

                    if ((res != null) && (!res.isRecycled()))
                    {
                        ret = true;
                        getAddImageStamp().put(imageKey, Long.valueOf(System.currentTimeMillis()));
                    }
                    else {
                        getImageCache().remove(imageKey);
                        getAddImageStamp().remove(imageKey);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Lazy getter for the image stamps, kept in step with getImageCache by every add and remove
     * shown.
     */
    public static HashMap<String, Long> getAddImageStamp()
    {
        if (addImageStamp == null) {
            addImageStamp = new HashMap<String, Long>();
        }
        return addImageStamp;
    }
    public static HashMap<String, Bitmap> getImageCache() {
        if (imageCache == null) {
            imageCache = new HashMap<String, Bitmap>();
        }
        return imageCache;
    }

    /**
     * Unmaps the key and its stamp under the lock and nothing more. An empty key is ignored.
     */
    public static void removeImage(String imagekey)
    {
        if (!DataHelper.IsEmpty(imagekey))
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                getImageCache().remove(imagekey);
                getAddImageStamp().remove(imagekey);
            }
    }

    /**
     * Same two phases as CheckAvatarCacheifNeedRemove for the image pool. The count cap is
     * CACHA_IMAGE_TOTAL, and both the sweep interval and the maximum entry age are 60000 ms (one
     * minute).
     */
    public static void CheckImageCacheifNeedRemove(String from)
    {
        String key;
        synchronized (MuzzikMemoCacheLock.getLock())
        {
            Set<String> keySet = getAddImageStamp().keySet();
            Iterator<String> iter = keySet.iterator();

            String image = "";
            long smallest = System.currentTimeMillis();
            long now = smallest;
            if ((getImageCache().size() >= CACHA_IMAGE_TOTAL) || (isLimitUseTooMuch())) {
                try {
                    for (iter = getAddImageStamp().keySet().iterator(); iter.hasNext();) {
                        key = iter.next();

                        long val = getAddImageStamp().get(key).longValue();
                        if (val < smallest) {
                            smallest = val;
                            image = key;
                        }
                    }

                    if (!DataHelper.IsEmpty(image)) {
                        Bitmap deleteDrawable = getImageCache().remove(image);
                        getAddImageStamp().remove(image);
                        ReleaseSoftReference(deleteDrawable);
                    }
                }
                catch (Exception e) {
                }

            }

            // For example, with lastCheckImageTimestamp at 100,000 and now at 170,000, the gap
            // 70,000 exceeds 60,000, so the sweep runs. An entry stamped at 105,000 is 65,000 ms
            // old and is evicted.
            if (now - lastCheckImageTimestamp > 60000L) {
                int delete_sum = 0;
                for (iter = getAddImageStamp().keySet().iterator(); iter.hasNext();) {
                    key = iter.next();
                    long val = getAddImageStamp().get(key).longValue();
                    if (now - val > 60000L) {
                        Bitmap deleteDrawable = getImageCache().remove(key);
                        getAddImageStamp().remove(key);
                        delete_sum++;
                        // Same reason as in the avatar sweep: removing through the stamp map
                        // invalidates the old iterator, so the scan restarts from a fresh one.
                        iter = getAddImageStamp().keySet().iterator();

                        ReleaseSoftReference(deleteDrawable);
                    }
                }
                if (lg.isDebug()) {
                    lg.e(lg.fromHere(), "[CHECK_SIZE]", "[DEL NOR-IMG] sum:" + delete_sum + " lts = " + lastCheckImageTimestamp);
                }

                lastCheckImageTimestamp = now;
            }
        }
    }

    /**
     * Lazy getter for the detail pool, which addDetailImage caps at CACHA_DETAIL_IMAGE_TOTAL
     * entries.
     */
    public static HashMap<String, Bitmap> getDetailImageCache() {
        if (detailImageCache == null) {
            detailImageCache = new HashMap<String, Bitmap>();
        }
        return detailImageCache;
    }

    public static HashMap<String, Long> getAddDetailImageStamp()
    {
        if (addDetailImageStamp == null) {
            addDetailImageStamp = new HashMap<String, Long>();
        }
        return addDetailImageStamp;
    }

    /**
     * Two phases for the detail pool under the lock: evict the single oldest entry when the count
     * or byte test passes, then at most once a minute evict every entry older than 60000 ms. Both
     * phases are wrapped in try blocks.
     */
    public static void CheckDetailImageCacheifNeedRemove(String from)
    {
        synchronized (MuzzikMemoCacheLock.getLock())
        {
            Set<String> keySet = getAddDetailImageStamp().keySet();
            Iterator<String> iter = keySet.iterator();

            String image = "";
            long smallest = System.currentTimeMillis();
            long now = smallest;
            if ((getDetailImageCache().size() >= CACHA_IMAGE_TOTAL) || (isLimitUseTooMuch())) {
                try {
                    for (iter = getAddDetailImageStamp().keySet().iterator(); iter.hasNext();) {
                        String key = iter.next();

                        long val = getAddDetailImageStamp().get(key).longValue();
                        if (val < smallest) {
                            smallest = val;
                            image = key;
                        }
                    }

                    if (!DataHelper.IsEmpty(image)) {
                        Bitmap deleteDrawable = getDetailImageCache().remove(image);
                        getAddDetailImageStamp().remove(image);
                        ReleaseSoftReference(deleteDrawable);
                    }
                }
                catch (Exception e) {
                }

            }

            // The catch sits inside this branch, so a failure in the sweep still reaches the
            // timestamp update and delays the next sweep by a minute.
            if (now - lastCheckDetailImageTimestamp > 60000L) {
                int delete_sum = 0;

                try {
                    for (iter = getAddDetailImageStamp().keySet().iterator(); iter.hasNext(); ) {
                        String key = iter.next();
                        long val = getAddDetailImageStamp().get(key).longValue();
                        if (now - val > 60000L) {
                            Bitmap deleteDrawable = getDetailImageCache().remove(key);
                            getAddDetailImageStamp().remove(key);
                            delete_sum++;
                            iter = getAddDetailImageStamp().keySet().iterator();

                            ReleaseSoftReference(deleteDrawable);
                        }
                    }

                    if (lg.isDebug()) {
                        lg.e(lg.fromHere(), "[CHECK_SIZE]", "[DEL LAR-IMG] sum:" + delete_sum + " lts = " + lastCheckDetailImageTimestamp);
                    }
                }
                catch (Exception e) {
                }

                lastCheckDetailImageTimestamp = now;
            }
        }
    }

    /**
     * Same flow as getImageChacheDrawable, but for the detail pool, with kind 2 passed to
     * MuzzikBitmapDrawable.
     */
    public static MuzzikBitmapDrawable getDetailImageChacheDrawable(String imgPath)
    {
        MuzzikBitmapDrawable ret = null;
        if (isContainDetailImage(imgPath)) {
            synchronized (MuzzikMemoCacheLock.getLock()) {
                Bitmap res = getDetailImageCache().get(imgPath);

                if ((res != null) && (!res.isRecycled()))
                {
                    ret = new MuzzikBitmapDrawable(res, 2, imgPath);
                } else {
                    getDetailImageCache().remove(imgPath);
                    getAddDetailImageStamp().remove(imgPath);
                }
            }
        }

        return ret;
    }

    /**
     * Unlike addAvatar and addImage, removeKey starts as the new path. If no stamp is strictly
     * older than the scan start time, the image just added is the one evicted. For example, with
     * all stamps equal to now, the new detail image is removed immediately and its bytes are
     * subtracted again.
     */
    public static void addDetailImage(String imgPath, Bitmap drawable) {
        if ((drawable != null) && (!DataHelper.IsEmpty(imgPath)))
        {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                addMemoCache(drawable);
                if (!getDetailImageCache().containsKey(imgPath)) {
                    getDetailImageCache().put(imgPath, drawable);
                    getAddDetailImageStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));

                    if ((getDetailImageCache().size() >= CACHA_DETAIL_IMAGE_TOTAL) || (isLimitUseTooMuch())) {
                        Set<String> keySet = getAddDetailImageStamp().keySet();
                        Iterator<String> iter = keySet.iterator();

                        String key = "";

                        String removeKey = imgPath;

                        try {
                            long smallest = System.currentTimeMillis();
                            while (iter.hasNext()) {
                                key = iter.next();
                                long val = getAddDetailImageStamp().get(key).longValue();
                                if (val < smallest) {
                                    smallest = val;
                                    removeKey = key;
                                }

                            }

                            Bitmap deleteDrawable = getDetailImageCache().remove(removeKey);
                            getAddDetailImageStamp().remove(removeKey);
                            ReleaseSoftReference(deleteDrawable);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                } else {
                    getDetailImageCache().put(imgPath, drawable);
                    getAddDetailImageStamp().put(imgPath, Long.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Same check-and-touch rule as the other isContain methods, applied to the detail pool and its
     * stamps.
     */
    public static boolean isContainDetailImage(String imageKey)
    {
        boolean ret = false;
        if (!DataHelper.IsEmpty(imageKey)) {
            synchronized (MuzzikMemoCacheLock.getLock())
            {
                if (getDetailImageCache().containsKey(imageKey)) {
                    Bitmap res = getDetailImageCache().get(imageKey);

                    if ((res != null) && (!res.isRecycled()))
                    {
                        ret = true;
                        getAddDetailImageStamp().put(imageKey, Long.valueOf(System.currentTimeMillis()));
                    } else {
                        getDetailImageCache().remove(imageKey);
                        getAddDetailImageStamp().remove(imageKey);
                    }
                }

            }

        }

        return ret;
    }

    /**
     * Only a live entry passes isContainDetailImage, which purges a dead one. The lock is then
     * taken again to remove, subtract and release the bitmap, so an empty or unknown key does
     * nothing.
     */
    public static void removeDetailImageCache(String imageKey) {
        if (isContainDetailImage(imageKey))
            synchronized (MuzzikMemoCacheLock.getLock()) {
                Bitmap deleteDrawable = getDetailImageCache().remove(imageKey);
                getAddDetailImageStamp().remove(imageKey);
                ReleaseSoftReference(deleteDrawable);
            }
    }
}
