/*
 * Chooses the next track to play and hands it to the background service as a message, taking it
 * from a server reply listing songs for a user, a server reply naming one track, the cache
 * directory, or the device's local music library. Each path records the artist, title and key or
 * file path in PlayerProfile. Where playback should start, it posts a bundle with a tag, a play
 * type and a file path onto BackgroundService.message_queue, and it posts nothing when that queue
 * is null. The two request methods return whether a track was assigned, and a pick equal to
 * PlayService's current play id resets the local player instead of being posted again.
 */
package util.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.jallemex.Muzzik.ackdata.TwListAckData;

import config.cfg_cache;
import config.cfg_key;

import java.io.File;

import model.MusicStore;
import profile.PlayerProfile;
import model.UserInfoPool;
import profile.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;

public class NextMusicProvider {

    /**
     * Handles a song-list reply: message.obj must be a Bundle carrying the source uid, and the
     * JSON body must hold the muzzik list array. Failures end in PlayService.NotSongList, whether
     * from an empty list, a missing queue or a parse error.
     */
    public static void AckRequestNextMusicInSonglist(Context context, Message message) {
        try {
            Bundle data_bundle = (Bundle) message.obj;
            String source_uid = data_bundle.getString(cfg_key.KEY_UID);
            JSONObject item_obj = JSONHelper.AnalyticJSONMessage(message);

            JSONArray muzzik_array = item_obj.getJSONArray(cfg_key.KEY_MUZZIK_LST);

            // One shared user object is attached to every item, so each muzzik is parsed as posted
            // by the source uid; if getUserInfo returns null for the uid, the outer catch handles
            // the resulting exception.
            JSONObject userinfo = new JSONObject();
            userinfo.put(cfg_key.KEY_ID, source_uid);
            userinfo.put(cfg_key.KEY_NAME, UserInfoPool.getUserInfo(source_uid).getName());
            userinfo.put(cfg_key.KEY_AVATAR, UserInfoPool.getUserInfo(source_uid).getAvatar());

            // Walks the array from the last index down to 0, and every item that parses posts its
            // own play message and overwrites the PlayerProfile fields. With three valid items,
            // indices 2, 1 and 0 are posted in that order, and the profile ends up describing
            // index 0.
            int len = muzzik_array.length() - 1;
            for (int i = len; i >= 0; i--) {
                try {
                    JSONObject muzzik_obj = muzzik_array.getJSONObject(i);
                    TwListAckData Data = new TwListAckData();
                    muzzik_obj.put(cfg_key.KEY_USER, userinfo);
                    // Items for which GetData returns null are skipped silently: no message is
                    // posted and the profile is not changed.
                    if (Data.GetData(muzzik_obj) != null) {
                        if (lg.isDebug())
                            lg.i(lg.fromHere(), "ACK_REQUEST_NEXT_MUSIC_IN_SONG_LIST", Data.GetMetaData().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_TAG, "SONG_LIST_PLAY");
                        bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
                        bundle.putString(cfg_key.KEY_FILEPATH, Data.GetValuefromKey(cfg_key.KEY_MUSICHASH));

                        // A missing queue ends the whole handler at the first valid item and marks
                        // playback as not a song list, so later items are not tried.
                        if (null == BackgroundService.message_queue){
                            PlayService.NotSongList();
                            return;
                        }
                        else
                            BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8257, bundle));
                        // track this song
                        CacheHelper.addMusicCache(context, Data.GetValuefromKey(cfg_key.KEY_MUSICHASH), muzzik_obj.getJSONObject(cfg_key.KEY_MUSIC).toString());
                        // Stores the full item, user included, under its message id, next to the
                        // music cache entry keyed by hash.
                        ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, context, Data.GetValuefromKey(
                                cfg_key.KEY_MSGID), muzzik_obj.toString());

                        // The profile fields are set only after the message is posted, and they
                        // record this item's uid, muzzik id, hash key, artist, name and colour.
                        PlayService.SongList();
                        PlayerProfile.setPlayingUid(source_uid);
                        PlayerProfile.setPlayMuzzikId(Data.GetValuefromKey(cfg_key.KEY_MSGID));
                        PlayerProfile.setPlayKey(Data.GetValuefromKey(cfg_key.KEY_MUSICHASH));
                        PlayerProfile.setNextArtist(lg.fromHere(), Data.GetValuefromKey(cfg_key.KEY_MUSICARTIST));
                        PlayerProfile.setNextMusicName(lg.fromHere(), Data.GetValuefromKey(cfg_key.KEY_MUSICNAME));
                        PlayerProfile.setPlayColor(Data.GetInt(cfg_key.KEY_MUSICCOLOR));
                    }
                } catch (Exception e) {
                    // A bad item is logged in debug builds and skipped, so one malformed entry
                    // does not stop the rest.
                    if(lg.isDebug())
                        e.printStackTrace();
                }
            }
            // An empty list posts nothing and reports not a song list; a non-empty list in which
            // every item failed does not reach this call.
            if (0 == muzzik_array.length()){
                PlayService.NotSongList();
            }
        } catch (Exception e) {
            // Any failure before the loop, such as a bad bundle, a missing array or a failed user
            // lookup, is reported as not a song list.
            if(lg.isDebug())
                e.printStackTrace();
            PlayService.NotSongList();
        }
    }

    public static void AckRequestNextMusic(Context context, Message message) {

        try {
            // Key, artist and name are read with optString, so a missing field becomes an empty
            // string rather than an error.
            JSONObject item_obj = JSONHelper.AnalyticJSONMessage(message);
            if(lg.isDebug())
                lg.e(lg.fromHere(), "ACK_REQUEST_NEXT_MUSIC", ""+item_obj.toString());
            PlayerProfile.setPlayKey(item_obj.optString(cfg_key.KEY_KEY));
            PlayerProfile.setNextArtist(lg.fromHere(), item_obj.optString(cfg_key.KEY_ARTIST));
            PlayerProfile.setNextMusicName(lg.fromHere(), item_obj.optString(cfg_key.KEY_NAME));

            Bundle bundle = new Bundle();
            bundle.putString(cfg_key.KEY_TAG, "RADOM_PLAY");
            bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
            // The file path sent is the key just stored in PlayerProfile, read back from it, and
            // the play type says to play by key.
            bundle.putString(cfg_key.KEY_FILEPATH, PlayerProfile.getPlayKey());

            // Without a queue the play message is dropped silently, yet the profile has already
            // been updated and the track is still cached below.
            if (null != BackgroundService.message_queue)
                BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8257, bundle));

            // track the song
            CacheHelper.addMusicCache(context, item_obj.optString(cfg_key.KEY_KEY), item_obj.toString());

        } catch (Exception e) {
            if(lg.isDebug())
                e.printStackTrace();
        }
    }

    /**
     * Picks a time-based track from the cache directory. Returns false when storage is not
     * mounted, the directory is missing, unreadable or empty, or no usable entry is found. Returns
     * true when the pick is assigned, posted or already playing.
     */
    public static boolean RequestNextMusicInCache(Context context, boolean play_now) {
        boolean assignment_success = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return assignment_success;
        }

        File MusicDir = new File(UserProfile.getCacheDir());
        if (!MusicDir.exists()) {
            return assignment_success;
        }

        // listFiles() returns null if the path is not a readable directory; that counts as no
        // usable cache.
        File[] MusicList = MusicDir.listFiles();
        if (null == MusicList) {
            return assignment_success;
        }
        String file_path, music_key, cache_data;
        String last_cache = "";
        int plsize = MusicList.length;
        if (plsize == 0) {
            return assignment_success;
        }
        // pick a time-based position among the cached entries
        int div = (int) System.currentTimeMillis() % plsize + 1;
        // The cast applies before %, so the clock is truncated to an int that can be negative; the
        // remainder then lies between -(plsize-1) and plsize-1, and adding 1 can give 0. For
        // example, plsize 5 and a truncated time of 12 give div 3.
        if (div == 0) {
            div = 1;
        }
        // Java's remainder takes the sign of plsize, so pos is at least 1 even when div is
        // negative. For example, 5 % 3 + 1 = 3, and 5 % -2 + 1 = 2.
        int pos = plsize % div + 1;
        int cnt = 0;
        for (File playitem : MusicList) {
            file_path = playitem.getPath();
            music_key = DataHelper.GetFileNameFromFilePathEx(file_path);
            // The file name is the lookup key into the cloud-music config, and a file with no
            // stored entry there is not counted.
            cache_data = ConfigHelper.ReadConfig(cfg_cache.cacheCloundMusic, context, music_key);
            if (DataHelper.IsEmpty(cache_data)) {
                if (cnt > pos) {
                    pos = cnt + 1;
                }
                continue;
            }
            // cnt counts only entries that have cache data, so pos selects the pos-th usable
            // entry, not the pos-th file.
            cnt++;
            if (cnt == pos) {
                try {
                    JSONObject item_obj = new JSONObject(cache_data);
                    String new_playid = "RADOM_PLAY:" + music_key;
                    String current_playid = PlayService.getPlayId();
                    // If the pick is what PlayService is already playing, the local player is
                    // reset and the call succeeds without posting.
                    if (new_playid.equals(current_playid)) {
                        PlayService.localPlayerReset();
                        return true;
                    }
                    // With play_now the track is posted for immediate playback; otherwise only the
                    // profile is filled in. A missing queue breaks out to the fallback below.
                    if (play_now) {
                        if (null == BackgroundService.message_queue)
                            break;

                        PlayerProfile.setPlayingUid(UserProfile.getId());
                        PlayerProfile.setNextArtist(lg.fromHere(), item_obj.optString(cfg_key.KEY_ARTIST));
                        PlayerProfile.setNextMusicName(lg.fromHere(), item_obj.optString(cfg_key.KEY_NAME));
                        PlayerProfile.setPlayfilePath(file_path);

                        PlayService.setPlayDetail(item_obj.optString(cfg_key.KEY_ARTIST), item_obj.optString(cfg_key.KEY_NAME));
                        PlayService.setSourcePath("RADOM_PLAY:" + music_key, file_path);

                        Bundle bundle = new Bundle();
                        bundle.putString(cfg_key.KEY_TAG, "RADOM_PLAY");
                        bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
                        bundle.putString(cfg_key.KEY_FILEPATH, file_path);
                        // The request paths post with code 8200, whereas the reply handlers use
                        // 8257.
                        BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8200, bundle));
                    } else {
                        PlayerProfile.setPlayingUid(UserProfile.getId());
                        PlayerProfile.setNextArtist(lg.fromHere(), item_obj.optString(cfg_key.KEY_ARTIST));
                        PlayerProfile.setNextMusicName(lg.fromHere(), item_obj.optString(cfg_key.KEY_NAME));
                        PlayerProfile.setPlayfilePath(file_path);
                        return true;
                    }
                    return true;
                } catch (Exception e) {
                    if(lg.isDebug())
                        e.printStackTrace();
                    break;
                }
            } else if (cnt <= pos) {
                // last_cache keeps the latest counted entry before pos, so the fallback is the
                // entry just before the pick.
                last_cache = cache_data;
            } else if (DataHelper.IsEmpty(last_cache)) {
                last_cache = cache_data;
            }
        }
        // With no earlier usable entry, as when pos is 1 and that first entry fails, nothing is
        // assigned.
        if (DataHelper.IsEmpty(last_cache)) {
            return assignment_success;
        }

        try {
            JSONObject item_obj = new JSONObject(last_cache);
            // Here the path is the cache directory string joined directly to the stored key field,
            // not the path of a listed file.
            file_path = UserProfile.getCacheDir() + item_obj.optString(cfg_key.KEY_KEY);
            String new_playid = "RADOM_PLAY:" + item_obj.optString(cfg_key.KEY_KEY);
            String current_playid = PlayService.getPlayId();
            if (new_playid.equals(current_playid)) {
                PlayService.localPlayerReset();
                return true;
            }
            // The fallback assigns a track only when play_now is set and a queue exists; otherwise
            // it returns false without touching the profile.
            if (play_now && null != BackgroundService.message_queue) {

                PlayerProfile.setPlayingUid(UserProfile.getId());
                PlayerProfile.setNextArtist(lg.fromHere(), item_obj.optString(cfg_key.KEY_ARTIST));
                PlayerProfile.setNextMusicName(lg.fromHere(), item_obj.optString(cfg_key.KEY_NAME));
                PlayerProfile.setPlayfilePath(file_path);

                PlayService.setSourcePath("RADOM_PLAY:" + item_obj.optString(cfg_key.KEY_KEY), file_path);
                PlayService.setPlayDetail(item_obj.optString(cfg_key.KEY_ARTIST), item_obj.optString(cfg_key.KEY_NAME));
                Bundle bundle = new Bundle();
                bundle.putString(cfg_key.KEY_TAG, "RADOM_PLAY");
                bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
                bundle.putString(cfg_key.KEY_FILEPATH, file_path);

                BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8200, bundle));
                return true;
            }
        } catch (Exception e) {
            // This catch prints the stack trace in every build, not only debug builds.
            e.printStackTrace();
            return assignment_success;
        }
        return assignment_success;
    }

    /**
     * Picks a random file from MusicStore's local library. Returns false for an empty pick, or
     * when play_now is set but no queue exists; otherwise returns true, including when the pick is
     * already playing.
     */
    public static boolean RequestNextMusicInLocal(Context context, boolean play_now) {
        boolean assignment_success = false;
        String sdcad_card_path = MusicStore.getRandomLocalMusic();
        String play_id;
        String cur_play_id;
        if (!DataHelper.IsEmpty(sdcad_card_path)) {
            play_id = "RADOM_PLAY:" + sdcad_card_path;
            cur_play_id = PlayService.getPlayId();
            if (play_id.equals(cur_play_id)) {
                PlayService.localPlayerReset();
                return true;
            }

            if (play_now) {
                if (null != BackgroundService.message_queue) {
                    PlayerProfile.setPlayfilePath(sdcad_card_path);
                    // Artist and title come from MusicStore lookups on the path, and each lookup
                    // is made again for PlayService below.
                    PlayerProfile.setNextArtist(lg.fromHere(), MusicStore.GetSinger(context, sdcad_card_path));
                    PlayerProfile.setNextMusicName(lg.fromHere(), MusicStore.GetMusicName(context, sdcad_card_path));
                    PlayerProfile.setPlayfilePath(sdcad_card_path);

                    PlayService.setPlayDetail(MusicStore.GetSinger(context, sdcad_card_path), MusicStore.GetMusicName(context, sdcad_card_path));
                    PlayService.setSourcePath("RADOM_PLAY:" + sdcad_card_path, sdcad_card_path);

                    Bundle bundle = new Bundle();
                    // Local tracks use their own tag and play by id with the device path, unlike
                    // cache picks, which play by key.
                    bundle.putString(cfg_key.KEY_TAG, "RADOM_PLAY_LOCAL");
                    bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
                    bundle.putString(cfg_key.KEY_FILEPATH, sdcad_card_path);

                    BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(BackgroundService.message_queue.obtainMessage(), 8200, bundle));
                    assignment_success = true;
                }
            } else {
                // Without play_now only the profile is prepared, and unlike the cache path the
                // playing uid is left unchanged.
                PlayerProfile.setPlayfilePath(sdcad_card_path);
                PlayerProfile.setNextArtist(lg.fromHere(), MusicStore.GetSinger(context, sdcad_card_path));
                PlayerProfile.setNextMusicName(lg.fromHere(), MusicStore.GetMusicName(context, sdcad_card_path));
                PlayerProfile.setPlayfilePath(sdcad_card_path);
                assignment_success = true;
            }
        }
        return assignment_success;
    }


}
