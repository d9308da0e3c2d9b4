/*
 * Tracks which users the current user follows, as an in-memory list of target ids mirrored in the
 * config store under cfg_cache.focus_status. Each entry's key is the current user id, a colon,
 * then the target id. Following writes the current timestamp and unfollowing writes an empty
 * value, which readers treat as not following. IfNullInit copies one target's stored state into
 * the list; add and remove update both the list and the store, while isWatch reads only the list.
 * Exceptions are caught and printed only when lg.isDebug() is true.
 */
package profile;

import android.content.Context;

import config.cfg_cache;

import java.util.ArrayList;

import locks.ActionPoolLock;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class WatchOnlineProfile {
    /**
     * Created lazily by GetWatchOnliner; every method that uses the list calls it first, so the
     * list is never read while null.
     */
    static ArrayList<String> WatchArray;

    private static ArrayList<String> GetWatchOnliner() {
        if (WatchArray == null) {
            WatchArray = new ArrayList<String>();
        }
        return WatchArray;
    }

    /**
     * Adds the target only when the list lacks it and the stored value under myId:targetId is
     * non-empty, so a follow recorded in the store then shows up in isWatch.
     */
    public static void IfNullInit(Context context, String targetId) {
        GetWatchOnliner();

        try {
            if (!isWatch(targetId)) {
                String cache = ConfigHelper.ReadConfig(cfg_cache.focus_status, context, UserProfile.getId() + ":" + targetId);
                if (!DataHelper.IsEmpty(cache)) {
                    WatchArray.add(targetId);
                }
            }
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }

    }

    public static void AddWatchOnliner(Context context, String targetId) {
        if (!DataHelper.IsEmpty(targetId)) {
            synchronized (ActionPoolLock.getLock()) {
                GetWatchOnliner();
                try {
                    int len = WatchArray.size();
                    boolean isExist = false;
                    // The linear duplicate check keeps each id in the list at most once, and the
                    // store is written only for a new follow.
                    for (int i = 0; i < len; i++) {
                        String listener = WatchArray.get(i);
                        if (listener.equals(targetId)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        WatchArray.add(targetId);
                        ConfigHelper.WriteConfig(cfg_cache.focus_status, context,
                                UserProfile.getId() + ":" + targetId,
                                DataHelper.CgetCurrentTimeStamp() + "");
                    }
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }
            }
        }
    }

    public static void RemoveWatchOnliner(Context context, String targetId) {
        if (!DataHelper.IsEmpty(targetId)) {
            synchronized (ActionPoolLock.getLock()) {
                GetWatchOnliner();
                try {
                    int len = WatchArray.size();
                    for (int i = 0; i < len; i++) {
                        String listener = WatchArray.get(i);

                        if (listener.equals(targetId)) {
                            // Stops after the first match: removal shifts later elements and
                            // shrinks the list below len, so continuing would skip an element and
                            // read past the end.
                            WatchArray.remove(i);
                            ConfigHelper.WriteConfig(cfg_cache.focus_status, context, UserProfile.getId() + ":" + targetId, "");
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }
            }
        }
    }

    public static boolean isWatch(String targetId) {
        synchronized (ActionPoolLock.getLock()) {
            GetWatchOnliner();
            try {
                int len = WatchArray.size();
                for (int i = 0; i < len; i++) {
                    String listener = WatchArray.get(i);
                    if (listener.equals(targetId)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                if (lg.isDebug())
                    e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Looks up the reversed key targetId:myId in the store only, without touching the list; it
     * returns true only if that entry is non-empty.
     */
    public static boolean isTargetWatchOnMe(Context mContext, String targetId) {
        boolean isTargetWatchOnMe = false;

        try {
            String cache = ConfigHelper.ReadConfig(cfg_cache.focus_status, mContext, targetId + ":" + UserProfile.getId());
            if (!DataHelper.IsEmpty(cache)) {
                isTargetWatchOnMe = true;
            }

        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }

        return isTargetWatchOnMe;
    }

}
