/*
 * Finds, reads and fetches lyric files kept in the user's lyric directory, where each file is
 * stored under a cache key. The key is either the music hash, the MD5 of the lowercased artist
 * plus name, or the MD5 of the lowercased name alone. The readers try those keys in that order and
 * parse the chosen file into a TreeMap indexed from 0, which getPositionInPool then searches by
 * playback time. The fetch methods hand requests to fetcher objects whose callbacks post numbered
 * Messages to BackgroundService, and FetchMusicLyricByLuc falls back to FetchMusicLyricByGeCiMi.
 * The download methods copy a fetched file into the lyric directory under the same keys the
 * readers check, then post empty message 12289, so writers and readers must keep building keys the
 * same way.
 */
package util.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_key;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.media.LyricObject;
import util.media.MuzzikLyric;

/**
 * Holds only static methods and no fields, so there is no shared state here beyond the files in
 * the lyric and temp directories.
 */
public class LyricHelper {

    /**
     * Callback contract for the fetchers. The handlers in this class cast the success Message's
     * obj to a Bundle holding the requested song fields and read the server response through
     * JSONHelper.getResponseFromMessage. On failure they get back the request map, which they can
     * use to retry.
     */
    public interface FetchCallback {
        void onSuccess(Message msg);

        void onFail(HashMap<String, Object> data);
    }

    /**
     * Returns the index of the last lyric line that has already begun. It assumes the pool is
     * keyed 0..size-1 in time order, as readLyricFromFile builds it. With begin times 0, 1000 and
     * 2500 and a position of 1500, two entries count, so pos goes from -1 to 1. A position of 0
     * counts nothing and is clamped to 0.
     */
    public static int getPositionInPool(TreeMap<Integer, LyricObject> pool, int currentPostion) {
        int pos = -1;
        int len = pool.size();
        for (int i = 0; i < len; i++) {
            try {
                // A key missing from the pool gives null here, and the resulting exception is
                // caught, so that index is simply not counted.
                LyricObject lyricObject = pool.get(i);
                // The comparison is strict, so a line that begins exactly at the current position
                // is not counted yet.
                if (lyricObject.beginTime < currentPostion) {
                    pos++;
                }
            } catch (Exception e) {
                if (lg.isDebug())
                    e.printStackTrace();
            }
        }
        // Keeps the result a usable index when the position comes before every line or the pool is
        // empty.
        if (pos < 0)
            pos = 0;
        return pos;

    }

    /**
     * Returns null for a null task; otherwise it looks up the cache using the task's hash, name
     * and artist.
     */
    public static MuzzikLyric readLyric(PlayTask task) {
        MuzzikLyric lyric = null;
        if (task != null) {
            String musichash = task.getPlayMusicHashCode();
            String musicname = task.getPlayMusicName();
            String musicartist = task.getPlayMusicArtist();
            lyric = readLyric(musichash, musicname, musicartist);
        }
        return lyric;
    }

    /**
     * Picks a single cache file by priority: a file named after the music hash, then
     * MD5(lowercased artist + lowercased name), then MD5(lowercased name). Returns null when none
     * exists or the lookup throws; otherwise it returns the parsed file.
     */
    public static MuzzikLyric readLyric(String musichash, String musicname, String musicartist) {
        if (lg.isDebug()) {
            lg.i(lg.fromHere(), lg._FUNC_(), "HASH:" + musichash);
            lg.i(lg.fromHere(), lg._FUNC_(), "NAME:" + musicname);
            lg.i(lg.fromHere(), lg._FUNC_(), "ARTIST:" + musicartist);
        }
        File lyricFile = null;
        try {
            // Because both tests share one condition, a non-empty hash with no file still falls
            // through to the name-based keys below.
            if (!DataHelper.IsEmpty(musichash) && FileHelper.isFileExist(UserProfile.getLyricDir() + musichash)) {
                lyricFile = new File(UserProfile.getLyricDir() + musichash);
            } else if (!DataHelper.IsEmpty(musicname) && !"unknown name".equals(musicname) && !"Unknown Name".equals(musicname) && !"<unknown>".equals(musicname)) {
                boolean hasAbsoluteMatch = false;
                // The lowercasing must match DownloadDefaultLyric and DownloadGeCiMiLyric, which
                // build the same MD5 keys from lowercased text.
                String s = DataHelper.toLowCase(musicname);
                // The artist is concatenated in front of the name with no separator, for example
                // artist "a" and name "b" hash "ab". Placeholder artists skip this key.
                if (!DataHelper.IsEmpty(musicartist) && !"unknown artist".equals(musicartist) && !"Unknown Artist".equals(musicartist) && !"<unknown>".equals(musicartist)) {
                    String s1 = DataHelper.toLowCase(musicartist);
                    if (FileHelper.isFileExist(UserProfile.getLyricDir() + Encrypt(s1 + s))) {
                        lyricFile = new File(UserProfile.getLyricDir() + Encrypt(s1 + s));
                        hasAbsoluteMatch = true;
                    }
                }
                // The name-only key is used only when the artist+name file was not found, so a
                // more specific cache wins.
                if (!hasAbsoluteMatch && FileHelper.isFileExist(UserProfile.getLyricDir() + Encrypt(s))) {
                    lyricFile = new File(UserProfile.getLyricDir() + Encrypt(s));
                }
            }
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        if (lyricFile != null) {
            return readLyricFromFile(lyricFile);
        }
        return null;
    }

    /**
     * Always returns a MuzzikLyric, even when the file cannot be opened or parsed. In that case
     * cache_data stays an empty map, because it is created before the stream is opened.
     */
    public static MuzzikLyric readLyricFromFile(File lyricFile){
        MuzzikLyric lyric = null;
        boolean hasTimeStamp = false;
        TreeMap<Integer,LyricObject> cache_data = null;
        try{
            cache_data = new TreeMap<Integer, LyricObject>();
            FileInputStream inputStream = new FileInputStream(lyricFile);

            // Lines are decoded as UTF-8, whatever the platform default is.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String data = null;
            int recommandIndex = 0;
            LyricObject lyricObject = null;
            TreeMap<Integer,LyricObject> read = new TreeMap<Integer, LyricObject>();
            while ((data = br.readLine()) != null) {
                try {
                    // Each line is passed with its line index, and DataHelper adds the parsed
                    // entries to read itself. A positive result marks that at least one line
                    // carried a timestamp, which decides how the data is set at the end.
                    int result = DataHelper.getLyricObjectFromString(recommandIndex, read, data);
                    if(result > 0){
                        if(!hasTimeStamp)
                            hasTimeStamp = true;
                    }
                } catch (Exception e) {
                    if(lg.isDebug())
                        e.printStackTrace();
                }
                // The index is advanced even when a line throws, so indices stay aligned with file
                // line numbers.
                recommandIndex++;
            }
            br.close();
            if(lg.isDebug()){
                lg.i(lg.fromHere(),lg._FUNC_(),
                        "lyric total:"+recommandIndex);
            }
            // Re-keys the entries of read, in ascending key order, to consecutive indices starting
            // at 0, which getPositionInPool relies on.
            int index = 0;
            lyricObject = null;
            Iterator<Integer> it = read.keySet().iterator();
            while (it.hasNext()){
                Integer key = it.next();
                LyricObject obj = read.get(key);
                // Each step stores the entry from the step before, and the final entry is stored
                // once the iterator is exhausted. For keys k1, k2 and k3 this gives 0→k1 and 1→k2
                // inside the loop, then 2→k3 through the !hasNext branch. A single entry goes
                // straight to index 0.
                if (lyricObject!=null){
                    new LyricObject();
                    cache_data.put(index, lyricObject);
                    index ++;
                }
                lyricObject = obj;
                if(!it.hasNext()){
                    cache_data.put(index,obj);
                }
            }
        }catch (Exception e){
            if(lg.isDebug())
                e.printStackTrace();
        }
        lyric = new MuzzikLyric();
        if (cache_data!=null){
            // Timestamped data and plain text are set through different setters, so the same map
            // is treated differently depending on whether any line reported a timestamp.
            if(hasTimeStamp){
                lyric.setLyricDataHasTimeStamp(cache_data);
            }else{
                lyric.setLyricData(cache_data);
            }
        }
        if (lg.isDebug()){
            lg.i(lg.fromHere(),lg._FUNC_(),
                    "isLoadLyricSuccess:"+ lyric.isLoadLyricSuccess()+" hasTimeStamp:"+lyric.hasTimeStamp());
        }
        return lyric;
    }

    /**
     * 检查指定歌曲是否有歌词缓存
     * @param task 当前歌曲播放任务
     * @return 返回int -1 代表未缓存;0 代表已缓存;1 代表仅有按歌名的缓存
     */
    public static int getLyricCacheState(PlayTask task){
        // Stays -1 for a null task. Otherwise it delegates with a map holding the hash, name and
        // artist.
        int CacheState = -1;
        if (task!=null){
            HashMap<String,Object> data = new HashMap<String, Object>();
            data.put(cfg_key.KEY_MUSICHASH,task.getPlayMusicHashCode());
            data.put(cfg_key.KEY_MUSICNAME,task.getPlayMusicName());
            data.put(cfg_key.KEY_MUSICARTIST,task.getPlayMusicArtist());
            CacheState = getLyricCacheState(data);
        }
        return CacheState;
    }

    /**
     * 检查指定名称的歌词缓存
     */
    public static void checkCache(PlayTask task){
        // A null task makes the getters throw, and the exception is caught, so nothing is fetched.
        try{
            HashMap<String,Object> data = new HashMap<String, Object>();
            data.put(cfg_key.KEY_MUSICHASH,task.getPlayMusicHashCode());
            data.put(cfg_key.KEY_MUSICNAME,task.getPlayMusicName());
            data.put(cfg_key.KEY_MUSICARTIST,task.getPlayMusicArtist());
            // The music id is added only when it is non-empty, and later steps test for it with
            // containsKey.
            if(!DataHelper.IsEmpty(task.getPlayMusicId()))
                data.put(cfg_key.KEY_MUSICID,task.getPlayMusicId());
            checkCache(data);
        }catch (Exception e){
            if(lg.isDebug()){
                e.printStackTrace();
            }
        }
    }

    /**
     * @param data MUSICNAME
     *          MUSICHASH
     *          MUSICARTIST
     */
    public static void checkCache(HashMap<String,Object> data){
        // Only state 0 skips the fetch. State 1, a name-only cache, still calls
        // FetchMusicLyricByLuc, so a match including the artist can still be looked for.
        if (getLyricCacheState(data) == 0) {
            if(lg.isDebug())
                lg.i(lg.fromHere(), lg._FUNC_(), "Lyric Cache Exist");
        }else {
            FetchMusicLyricByLuc(data);
        }
    }


    /**
     * Returns DataHelper.stringToMD5 of the input. This string is the file name for the name-based
     * cache keys.
     */
    public static String Encrypt(String input){
        return DataHelper.stringToMD5(input);
    }

    /**
     * 检查歌词的缓存状态
     * @param data
     *  KEY_KEY
     * @return 返回int -1 代表未缓存;0 代表已缓存;1 代表仅有按歌名的缓存
     */
    public static int getLyricCacheState(HashMap<String,Object> data){
        // Returns 0 for a file under the explicit key or for the artist+name key, 1 for the
        // name-only key, and -1 otherwise or on any exception.
        int LyricCacheExistState = -1;
        try{
            String key = "";
            if (data.containsKey(cfg_key.KEY_KEY))
                key = (String) data.get(cfg_key.KEY_KEY);
            // KEY_MUSICHASH overrides KEY_KEY when both are present, so the hash is checked first.
            if (data.containsKey(cfg_key.KEY_MUSICHASH))
                key = (String) data.get(cfg_key.KEY_MUSICHASH);
            if (FileHelper.isFileExist(UserProfile.getLyricDir()+key)){
                /**
                 * 歌词文件已经存在，返回正常
                 */
                LyricCacheExistState = 0;
            }else{
                String artist = (String) data.get(cfg_key.KEY_MUSICARTIST);
                String name = (String) data.get(cfg_key.KEY_MUSICNAME);
                // Unlike readLyric, this applies no placeholder filtering to name or artist before
                // hashing.
                artist = DataHelper.toLowCase(artist);
                name = DataHelper.toLowCase(name);
                if(FileHelper.isFileExist(UserProfile.getLyricDir() + Encrypt(artist + name))) {
                    LyricCacheExistState = 0;
                }else{
                    if (FileHelper.isFileExist(UserProfile.getLyricDir() + Encrypt(name))) {
                        LyricCacheExistState = 1;
                    }
                }
            }
        }catch (Exception e){
            if(lg.isDebug()){
                e.printStackTrace();
            }
        }
        return LyricCacheExistState;
    }

    /**
     * 根据本地名称获取歌词缓存
     */
    public static void FetchMusicLyricByDefault(HashMap<String,Object> data){
        // Searches a result list and posts message 12325 with the chosen item's key, lyric URL and
        // name. The background service is expected to turn that message into a download. Nothing
        // is done on failure.
        LyricFetcher fetcher = new LyricFetcher(data, new FetchCallback() {
            @Override
            public void onSuccess(Message msg) {
                try {
                    // msg.obj is expected to be a Bundle carrying the requested name and artist. A
                    // different type throws, and the outer catch then ends the handler without
                    // posting anything.
                    Bundle orgBundle = (Bundle) msg.obj;
                    String musicName = (String) orgBundle.get(cfg_key.KEY_MUSICNAME);
                    String musicArtist = (String) orgBundle.get(cfg_key.KEY_MUSICARTIST);
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    // If the response has no such array, jsonArray is null and len throws, so
                    // nothing is posted.
                    JSONArray jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUSIC);
                    int len = jsonArray.length();
                    /**
                     * get exactly the right lyric which name and artist equals species name and artist
                     */
                    boolean hasAbsouleMatch = false;
                    // First pass: exact, case-sensitive equality on both name and artist. Only
                    // this pass puts the artist into the posted bundle.
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject item = jsonArray.optJSONObject(i);
                            String name = item.optString(cfg_key.KEY_NAME);
                            String artist = item.optString(cfg_key.KEY_ARTIST);
                            if(name.equals(musicName) && artist.equals(musicArtist)){
                                Message task = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString(cfg_key.KEY_KEY, item.optString(cfg_key.KEY_KEY));
                                bundle.putString(cfg_key.KEY_URL, item.optString(cfg_key.KEY_LYRIC));
                                bundle.putString(cfg_key.KEY_MUSICNAME, name);
                                bundle.putString(cfg_key.KEY_MUSICARTIST, artist);
                                task.what = 12325;
                                task.obj = bundle;
                                BackgroundService.PostMessage(task);
                                hasAbsouleMatch = true;
                                break;
                            }
                        } catch (Exception e) {
                            if (lg.isDebug())
                                e.printStackTrace();
                        }
                    }

                    boolean hasMatchSuccess = false;
                    /**
                     * get Maybe right lyric which name equals these species name
                     */
                    if(!hasAbsouleMatch) {
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject item = jsonArray.optJSONObject(i);
                                String key = item.optString(cfg_key.KEY_KEY);
                                String url = item.optString(cfg_key.KEY_LYRIC);
                                String name = item.optString(cfg_key.KEY_NAME);
                                if (name.equals(musicName)) {
                                    Message task = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(cfg_key.KEY_KEY, key);
                                    bundle.putString(cfg_key.KEY_URL, url);
                                    bundle.putString(cfg_key.KEY_MUSICNAME, name);
                                    task.what = 12325;
                                    task.obj = bundle;
                                    BackgroundService.PostMessage(task);
                                    hasMatchSuccess = true;
                                    break;
                                }
                            } catch (Exception e) {
                                if (lg.isDebug())
                                    e.printStackTrace();
                            }
                        }
                    }
                    // Third pass, gated only on hasMatchSuccess, which only the second pass and
                    // this pass set: containment in either direction. For example, a result "Song
                    // (Live)" matches a request "Song". It posts the requested name instead of the
                    // result's name.
                    if(!hasMatchSuccess) {
                        // partial match: one name contains the other
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject item = jsonArray.optJSONObject(i);
                                String key = item.optString(cfg_key.KEY_KEY);
                                String url = item.optString(cfg_key.KEY_LYRIC);
                                String name = item.optString(cfg_key.KEY_NAME);
                                // A null musicName makes contains throw, and the per-item catch
                                // then moves on to the next item.
                                if (name.contains(musicName) || musicName.contains(name)) {
                                    Message task = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(cfg_key.KEY_KEY, key);
                                    bundle.putString(cfg_key.KEY_URL, url);
                                    bundle.putString(cfg_key.KEY_MUSICNAME, musicName);
                                    task.what = 12325;
                                    task.obj = bundle;
                                    BackgroundService.PostMessage(task);
                                    hasMatchSuccess = true;
                                    break;
                                }
                            } catch (Exception e) {
                                if (lg.isDebug())
                                    e.printStackTrace();
                            }
                        }
                    }
                    // Last resort: the loop bound of 1 means only item 0 is tried. An empty array
                    // makes optJSONObject return null, so nothing is posted.
                    if(!hasMatchSuccess){
                        // fall back to the first result
                        for (int i = 0; i < 1; i++) {
                            try {
                                JSONObject item = jsonArray.optJSONObject(i);
                                if (lg.isDebug()) {
                                    if (item == null) {
                                        lg.e(lg.fromHere() , lg._FUNC_() , "FetchMusicLyricByDefault ret is NULL");
                                    } else {
                                        lg.i(lg.fromHere() , lg._FUNC_() , "" + item.toString());
                                    }
                                }
                                if (item!=null) {
                                    String key = item.optString(cfg_key.KEY_KEY);
                                    String url = item.optString(cfg_key.KEY_LYRIC);
                                    Message task = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(cfg_key.KEY_KEY, key);
                                    bundle.putString(cfg_key.KEY_URL, url);
                                    bundle.putString(cfg_key.KEY_MUSICNAME, musicName);
                                    task.what = 12325;
                                    task.obj = bundle;
                                    BackgroundService.PostMessage(task);
                                    break;
                                }
                            } catch (Exception e) {
                                if (lg.isDebug())
                                    e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug())
                        e.printStackTrace();
                }

            }

            @Override
            public void onFail(HashMap<String, Object> data) {
            }
        });
        fetcher.start();
    }

    /**
     * 根据歌名和艺术家获取歌词
     */
    public static void FetchMusicLyricByLuc(HashMap<String,Object> data){
        // Succeeds by forwarding the fetcher's msg.obj unchanged as message 12359. Both a failed
        // fetch and a fetcher that failed to initialise fall back to FetchMusicLyricByGeCiMi with
        // the request data.
        LyricFetchByLuc fetcher = new LyricFetchByLuc(data, new FetchCallback() {
            @Override
            public void onSuccess(Message msg) {
                try{
                    if (lg.isDebug())
                        lg.i(lg.fromHere() , lg._FUNC_() , "FetchMusicLyricByLuc.onSuccess");
                    Message m = new Message();
                    m.what = 12359;
                    m.obj = msg.obj;
                    BackgroundService.PostMessage(m);
                }catch (Exception e){
                    if(lg.isDebug()){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(HashMap<String, Object> data) {
                FetchMusicLyricByGeCiMi(data);
            }
        });
        // Checked before start, so a fetcher that failed to initialise never runs and the request
        // goes straight to the fallback.
        if(!fetcher.IsInitSuccess()) {
            FetchMusicLyricByGeCiMi(data);
        }else
            fetcher.start();
    }

    /**
     * 根据歌名和艺术家二者或其一，在歌词迷上获取歌词
     */
    public static void FetchMusicLyricByGeCiMi(HashMap<String ,Object> data){
        // Takes the response's "result" array, of which only the first item that parses is used,
        // and posts message 12326 with its "lrc" URL and "song" name. The request artist is
        // included when the original bundle had one. Other outcomes post retry messages 12323 or
        // 12324.
        LyricFetchByGeCiMier fetcher = new LyricFetchByGeCiMier(data, new FetchCallback() {
            @Override
            public void onSuccess(Message msg) {
                try{
                    Bundle orgBundle = (Bundle) msg.obj;
                    JSONArray jsonArray = JSONHelper.getResponseFromMessage(msg).optJSONArray("result");
                    int len = jsonArray.length();
                    boolean hasAbsouleMatch = false;
                    // The break at the end of the try stops after the first item that gets that
                    // far. An item that throws earlier lets the loop try the next one.
                    for(int i = 0; i < len; i++) {
                        try {
                            JSONObject item = jsonArray.optJSONObject(i);
                            String name = item.optString("song");
                            String url = item.optString("lrc");
                            Message task = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(cfg_key.KEY_URL, url);
                            bundle.putString(cfg_key.KEY_MUSICNAME, name);
                            // The artist is copied from the request, not from the result.
                            // hasAbsouleMatch therefore only records whether the request carried
                            // an artist key.
                            if(orgBundle.containsKey(cfg_key.KEY_MUSICARTIST)){
                                bundle.putString(cfg_key.KEY_MUSICARTIST, orgBundle.getString(cfg_key.KEY_MUSICARTIST));
                                hasAbsouleMatch = true;
                            }
                            task.what = 12326;
                            task.obj = bundle;
                            BackgroundService.PostMessage(task);
                            // Without a request artist, a follow-up message 12323 is posted as
                            // well. It carries the original name, artist, hash and, when present,
                            // the music id.
                            if(!hasAbsouleMatch) {
                                Bundle newbundle = new Bundle();
                                newbundle.putString(cfg_key.KEY_MUSICNAME, (String) orgBundle.get(cfg_key.KEY_MUSICNAME));
                                newbundle.putString(cfg_key.KEY_MUSICARTIST, (String) orgBundle.get(cfg_key.KEY_MUSICARTIST));
                                newbundle.putString(cfg_key.KEY_MUSICHASH, (String) orgBundle.get(cfg_key.KEY_MUSICHASH));
                                if(orgBundle.containsKey(cfg_key.KEY_MUSICID))
                                    newbundle.putString(cfg_key.KEY_MUSICID,(String)orgBundle.get(cfg_key.KEY_MUSICID));
                                Message newtask = new Message();
                                newtask.what = 12323;
                                newtask.obj = newbundle;
                                BackgroundService.PostMessage(newtask);
                            }
                            break;
                        } catch (Exception e) {
                            if (lg.isDebug())
                                e.printStackTrace();
                        }
                    }
                    // No results for a request that had an artist posts message 12324 with the
                    // artist set to "unknown artist". readLyric treats that spelling as no artist.
                    if(len == 0 && orgBundle.containsKey(cfg_key.KEY_MUSICARTIST)){
                        Bundle newbundle = new Bundle();
                        newbundle.putString(cfg_key.KEY_MUSICNAME, (String) orgBundle.get(cfg_key.KEY_MUSICNAME));
                        newbundle.putString(cfg_key.KEY_MUSICHASH, (String) orgBundle.get(cfg_key.KEY_MUSICHASH));
                        newbundle.putString(cfg_key.KEY_MUSICARTIST, "unknown artist");
                        Message newtask = new Message();
                        newtask.what = 12324;
                        newtask.obj = newbundle;
                        BackgroundService.PostMessage(newtask);
                    }
                }catch (Exception e){
                    if (lg.isDebug())
                        e.printStackTrace();
                }
            }

            // Failure posts message 12323 with the name and artist from the request map only. The
            // hash and music id are not carried over.
            @Override
            public void onFail(HashMap<String, Object> data) {
                /**
                 * 发起第二次尝试
                 */
                Bundle bundle = new Bundle();
                bundle.putString(cfg_key.KEY_MUSICNAME, (String) data.get(cfg_key.KEY_MUSICNAME));
                bundle.putString(cfg_key.KEY_MUSICARTIST, (String) data.get(cfg_key.KEY_MUSICARTIST));
                Message task = new Message();
                task.what = 12323;
                task.obj = bundle;
                BackgroundService.PostMessage(task);
            }
        });
        fetcher.start();
    }

    /**
     * Downloads to temp/key and, on success, copies the file to lyric/key and to the MD5 name key.
     * Because the raw copy uses KEY_KEY, readLyric's hash lookup finds it when that key equals the
     * music hash. It then posts empty message 12289.
     */
    public static void DownloadDefaultLyric(final HashMap<String,Object> data){
        try{
            String key = (String) data.get(cfg_key.KEY_KEY);
            String url = (String) data.get(cfg_key.KEY_URL);
            // Both target paths are checked against their directories after canonical resolution.
            // A key such as "../x" resolves outside them, and the method returns before any
            // download.
            if (!isInsideDir(UserProfile.getTempDir(), UserProfile.getTempDir() + key)
                    || !isInsideDir(UserProfile.getLyricDir(), UserProfile.getLyricDir() + key)) {
                return;
            }
            Downloader.downloadSmallFile(
                    url,
                    UserProfile.getTempDir()+key,
                    new Downloader.DownloaderCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            try{
                                File file = new File(filePath);
                                if (file!=null){
                                    // Files over 500 * 1024 = 512000 bytes return before any copy,
                                    // so they never reach the lyric directory and 12289 is not
                                    // posted.
                                    if(file.length() <=(500 * 1024)){
                                        /**
                                         * 歌词文件不应该大于500KB
                                         */
                                    }else{
                                        return;
                                    }
                                }
                                String key = (String) data.get(cfg_key.KEY_KEY);
                                String name = (String) data.get(cfg_key.KEY_MUSICNAME);
                                //Save A Raw Cache For this Playing Music
                                DataHelper.copyFileEx(
                                        filePath,
                                        UserProfile.getLyricDir()+key);
                                name = DataHelper.toLowCase(name);
                                // With an artist the file is stored under MD5(lowercased artist +
                                // lowercased name) only; without one it is stored under
                                // MD5(lowercased name). This matches the keys readLyric and
                                // getLyricCacheState look for.
                                if (data.containsKey(cfg_key.KEY_MUSICARTIST)){
                                    String artist = (String) data.get(cfg_key.KEY_MUSICARTIST);
                                    artist = DataHelper.toLowCase(artist);
                                    DataHelper.copyFileEx(
                                            filePath,
                                            UserProfile.getLyricDir()+Encrypt(artist+name));
                                }else{
                                    DataHelper.copyFileEx(
                                            filePath,
                                            UserProfile.getLyricDir()+Encrypt(name));
                                }
                                //Make A BroadCast to Inform Cache Downline Success
                                BackgroundService.PostEmptyMessage(12289);
                            }catch (Exception e){
                                if(lg.isDebug())
                                    e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(String filePath, int current) {

                        }

                        @Override
                        public void onFail(String filePath) {

                        }
                    });
        }catch (Exception e){
            if(lg.isDebug()){
                e.printStackTrace();
            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * The separator suffix stops a sibling such as "/d/lyricX" from passing for a base of
     * "/d/lyric". The canonical lookups can throw IOException, which DownloadDefaultLyric's catch
     * absorbs, and nothing is downloaded.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * download From GeCiMi
     */
    public static void DownloadGeCiMiLyric(final HashMap<String,Object> data){
        try{
            String url = (String) data.get(cfg_key.KEY_URL);
            // The temp file name comes from the current timestamp, because this source supplies no
            // key.
            Downloader.downloadSmallFile(
                    url,
                    UserProfile.getTempDir()+ DataHelper.CgetCurrentTimeStamp(),
                    new Downloader.DownloaderCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            try{
                                String name = (String) data.get(cfg_key.KEY_MUSICNAME);
                                name = DataHelper.toLowCase(name);
                                if (data.containsKey(cfg_key.KEY_MUSICARTIST)){
                                    String artist = (String) data.get(cfg_key.KEY_MUSICARTIST);
                                    artist = DataHelper.toLowCase(artist);
                                    DataHelper.copyFileEx(
                                            filePath,
                                            UserProfile.getLyricDir()+Encrypt(artist+name));
                                }else{
                                    DataHelper.copyFileEx(
                                            filePath,
                                            UserProfile.getLyricDir()+Encrypt(name));
                                }
                                //Make A BroadCast to Inform Cache Downline Success
                                BackgroundService.PostEmptyMessage(12289);
                            }catch (Exception e){
                                if(lg.isDebug())
                                    e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(String filePath, int current) {

                        }

                        @Override
                        public void onFail(String filePath) {
                            if(lg.isDebug())
                                ToastHelper.SendToastMessage(
                                        BackgroundService.message_queue,
                                        "Download From Gecime Fail");
                            try{
                                if(data.containsKey(cfg_key.KEY_MUSICARTIST)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(cfg_key.KEY_MUSICNAME, (String) data.get(cfg_key.KEY_MUSICNAME));
                                    bundle.putString(cfg_key.KEY_MUSICARTIST, (String) data.get(cfg_key.KEY_MUSICARTIST));
                                    Message task = new Message();
                                    task.what = 12323;
                                    task.obj = bundle;
                                    BackgroundService.PostMessage(task);
                                }
                            }catch (Exception e){
                                if(lg.isDebug()){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }catch (Exception e){
            if(lg.isDebug()){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the whole response with CacheHelper under the music id before looking at any item. It
     * then constructs a LyricDownloader for each listed lyric whose file, lyric/musicId.MD5(url),
     * does not exist yet.
     */
    public static void DownloadLucLyric(Context mContext, Message msg){
        try{
            Bundle bundle = (Bundle) msg.obj;
            JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
            // getJSONArray throws when the array is missing, so the outer catch then skips both
            // the cache write and the downloads.
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.LUC.lyrics);
            int len = jsonArray.length();
            CacheHelper.AddLucLyricCache(mContext , bundle.getString(cfg_key.KEY_MUSICID) ,jsonObject.toString());
            String musicId = bundle.getString(cfg_key.KEY_MUSICID);
            for (int i = 0; i < len; i++) {
                try{
                    JSONObject item = jsonArray.getJSONObject(i);
                    String url = item.optString(cfg_key.LUC.lyricAddress);
                    String orgUrl = item.optString(cfg_key.LUC.orginalAddress);
                    // Hashing the URL gives each lyric of the same music id its own file, so
                    // several versions can be kept side by side, and the existence check avoids
                    // fetching one twice.
                    String lyricPath = UserProfile.getLyricDir() + musicId + "." +
                            DataHelper.stringToMD5(url);
                    if (!FileHelper.isFileExist(lyricPath))
                        new LyricDownloader(musicId, url , orgUrl);
                }catch (Exception e){
                    if(lg.isDebug())
                        e.printStackTrace();
                }
            }
        }catch (Exception e){
            if(lg.isDebug())
                e.printStackTrace();
        }
    }
}
