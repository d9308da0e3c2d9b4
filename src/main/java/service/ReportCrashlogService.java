/*
 * Runs a one-shot maintenance pass each time the service is started. onStartCommand hands off to a
 * worker thread. That thread prunes app storage directories by file age and free space, trims the
 * play cache by play count, and moves saved images to a new directory. It then re-posts failed
 * uploads and failed share records as messages to BackgroundService. The three top-level checks
 * run in a fixed order, and each is wrapped so a failure in one does not stop the rest. The
 * service stops itself at the end, and its state lives only in the config store (ConfigHelper) and
 * the per-file play counts (CacheHelper).
 */
package service;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;

import com.sina.weibo.sdk.utils.NetworkHelper;

import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class ReportCrashlogService extends BaseService{

    /**
     * Log tag, used only for the cache-size debug line in CheckCacheExpire.
     */
    String Tag = "ReportCrashlogService";

    /**
     * Returns null so the service cannot be bound; it works only as a started service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (lg.isDebug()) {
            lg.i(lg.fromHere(), "", "");
        }
    }

    /**
     * Each start launches a new worker thread through ReportCrashlog and returns at once with the
     * base class result, so none of the file work runs on the calling thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (lg.isDebug()) {
            lg.e(lg.fromHere(), "StartToScan logFile", "");
        }
        ReportCrashlog();
        return super.onStartCommand(intent, flags, startId);
    }


    private void ReportCrashlog() {

        new Thread() {
            @Override
            public void run() {
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), "StartToScan logFile","");
                }
                // Pruning touches the storage directories, so it is attempted only while external
                // storage is mounted; its exceptions are swallowed so the later checks still run.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    try{
                        CheckCacheExpire();
                    }catch (Exception ex){
                    }
                }
                // Failed uploads are re-queued only on Wi-Fi; otherwise the stored list is not
                // read or cleared and waits for a later start.
                if(NetworkHelper.isWifiValid(getApplicationContext())){
                    try{
                        CheckUploadFailFiles();
                    }catch (Exception ex){
                    }
                }
                try{
                    // Share records are re-posted whatever the storage or network state.
                    CheckShareRecord();
                }catch (Exception ex){
                }



                // Stopping by class once all checks finish ends the service; the empty bundle
                // carries no data.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setClass(ReportCrashlogService.this, ReportCrashlogService.class);
                stopService(intent);
            }
        }.start();

    }

    public void CheckCacheExpire(){
        // Durations are in seconds to match now below; the FILE_SIZE values are in bytes.
        long life_time_day = 60 * 60 * 24;
        long life_time_5_day = life_time_day * 5;
        long life_time_week = life_time_day * 7;
        long life_time_2_week = life_time_day * 14;
        long life_time_month = life_time_day * 30;
        long FILE_SIZE_1_M = 1048576;
        long FILE_SIZE_128_M = FILE_SIZE_1_M * 128;
        long FILE_SIZE_256_M = FILE_SIZE_1_M * 256;
        long FILE_SIZE_512_M = FILE_SIZE_1_M * 512;
        long FILE_SIZE_1024_M = FILE_SIZE_512_M * 2;
        long FILE_SIZE_2048_M = FILE_SIZE_512_M * 4;

        // Ages are computed in seconds as now minus lastModified()/1000. For example, a file
        // modified 31 days ago has an age of 2,678,400, which exceeds life_time_month (2,592,000).
        long now = System.currentTimeMillis() / 1000;

        // The temp directory is emptied unconditionally on every pass.
        File temp_dir = new File(UserProfile.getTempDir());
        if (temp_dir.exists()) {
            File[] delete_files = temp_dir.listFiles();
            for (File f : delete_files) {
                f.delete();
            }
        }

        File upload_dir = new File(UserProfile.getUploadDir());
        if (upload_dir.exists()) {
            File[] delete_files = upload_dir.listFiles();
            for (File f : delete_files) {
                // Deletes files older than 30 days, or any file while the volume has under 1 GiB
                // free. Free space is re-read per file, so deletions can lift it above 1 GiB and
                // stop further low-space deletions in the same loop.
                if ((((now - f.lastModified() / 1000)>life_time_month )|| (upload_dir.getFreeSpace()< FILE_SIZE_1024_M))) {
                    f.delete();
                }
            }
        }



        File avatar_dir = new File(UserProfile.getAvatarDir());
        if (avatar_dir.exists()) {
            File[] delete_files = avatar_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    // Avatars use a shorter 5-day age limit with the same low-space rule.
                    if ((((now - f.lastModified() / 1000)> life_time_5_day) || (avatar_dir.getFreeSpace() < FILE_SIZE_1024_M))) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }



        File my_dir = new File(UserProfile.getMyDir());
        if (my_dir.exists()) {
            File[] delete_files = my_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    if ((((now - f.lastModified() / 1000)>life_time_month) || (my_dir.getFreeSpace() < FILE_SIZE_1024_M))) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        File image_dir = new File(UserProfile.getDetailImageDir());
        if (image_dir.exists()) {
            File[] delete_files = image_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    // Detail images follow the avatar rule: 5 days, or any file while under 1 GiB
                    // is free.
                    if ((((now - f.lastModified() / 1000)>life_time_5_day) || (image_dir.getFreeSpace() < FILE_SIZE_1024_M))) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        File splash_dir = new File(UserProfile.getSplashDir());
        if (splash_dir.exists()) {
            File[] delete_files = splash_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    // Splash files are removed by age alone; free space is not considered here or
                    // in the lyric directory below.
                    if (((now - f.lastModified() / 1000)>life_time_month)) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }


        File lyric_dir = new File(UserProfile.getLyricDir());
        if (lyric_dir.exists()) {
            File[] delete_files = lyric_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    if (((now - f.lastModified() / 1000)>life_time_month)) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        File update_dir = new File(UserProfile.getUpdateDir());
        if (update_dir.exists()) {
            File[] delete_files = update_dir.listFiles();
            for (File f : delete_files) {
                try
                {
                    // Every regular file in the update directory is deleted regardless of age;
                    // subdirectories are left in place.
                    if (f.isFile()) {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        File cache_dir = new File(UserProfile.getCacheDir());
        if(cache_dir.exists()){
            File[] delete_files = cache_dir.listFiles();
            // Only files no older than a week are summed here. Files aged 7 to 14 days that
            // survive the play-count test are kept but not counted.
            long total_space_cost = 0;
            for (File f : delete_files) {
                try{
                    // Three age buckets apply: over 14 days is always deleted; 7 to 14 days is
                    // deleted when played fewer than 2 times; newer files only add to the size
                    // total. The play count is cleared together with each deleted file.
                    if ((((now - f.lastModified() / 1000)>life_time_2_week))) {
                        //删除2周前文件,无条件删除
                        CacheHelper.ClearPlayCount(getApplicationContext(), DataHelper.GetFileNameFromFilePathWithSuffix(f.getAbsolutePath()));
                        if (lg.isDebug()) {
                            lg.e(lg.fromHere(), "[DELETE CACHE]", "" + f.getAbsolutePath());
                        }
                        f.delete();

                    }else if ((((now - f.lastModified() / 1000)>life_time_week))){
                        //每周播放小于2次,删除
                        int play_count = CacheHelper.getPlayCount(getApplicationContext(), DataHelper.GetFileNameFromFilePathWithSuffix(f.getAbsolutePath()));
                        if(play_count<2){
                            CacheHelper.ClearPlayCount(getApplicationContext(), DataHelper.GetFileNameFromFilePathWithSuffix(f.getAbsolutePath()));
                            if (lg.isDebug()) {
                                lg.e(lg.fromHere(), "[DELETE CACHE]", "" + f.getAbsolutePath());
                            }
                            f.delete();
                        }
                    }else{
                        //其他情况记录已占空间大小
                        total_space_cost += f.length();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            if(lg.isDebug()){
                lg.e(lg.fromHere(), Tag, "total_space_cost = " + total_space_cost );
            }

            long MAX_CACHE_LIMIT = 0;

            // The cache limit scales with free space. Over 2 GiB free allows 1 GiB of cache, over
            // 1 GiB allows 256 MiB, and anything less allows 128 MiB; with 1.5 GiB free, for
            // example, the limit is 256 MiB.
            if(cache_dir.getFreeSpace()> FILE_SIZE_2048_M){
                MAX_CACHE_LIMIT = FILE_SIZE_1024_M;
            }else if(cache_dir.getFreeSpace()>FILE_SIZE_1024_M){
                MAX_CACHE_LIMIT = FILE_SIZE_256_M;
            }else{
                MAX_CACHE_LIMIT = FILE_SIZE_128_M;
            }

            //缓存空间不足时,依照播放次数,删除所与播放次数最低的文件
            while(total_space_cost > MAX_CACHE_LIMIT){
                File[] deletefiles = cache_dir.listFiles();
                // Starting the minimum at 1024 means only files with fewer plays can be chosen.
                // Because the comparison is strict, the first file found wins a tie.
                int smallPlayCount =1024;
                String smallPlayCountFile = "";
                for(File f : deletefiles){
                    int play_count = CacheHelper.getPlayCount(getApplicationContext(), DataHelper.GetFileNameFromFilePathWithSuffix(f.getAbsolutePath()));
                    if(play_count<smallPlayCount){
                        smallPlayCount = play_count;
                        smallPlayCountFile = f.getAbsolutePath();
                    }
                }
                if(!DataHelper.IsEmpty(smallPlayCountFile)){
                    CacheHelper.ClearPlayCount(getApplicationContext(), DataHelper.GetFileNameFromFilePathWithSuffix(smallPlayCountFile));
                    try{
                        File ff = new File(smallPlayCountFile);
                        // The length is read before deleting, since a deleted file reports a
                        // length of 0.
                        total_space_cost -= ff.length();
                        ff.delete();
                        if (lg.isDebug()) {
                            lg.e(lg.fromHere(), "[DELETE CACHE]", ""+smallPlayCountFile);
                        }
                    }catch (Exception ex){
                        if (lg.isDebug()) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // Image migration runs at the end of pruning, so it is skipped when storage is not mounted
        // or an exception escapes the pruning above.
        CheckSaveImages();

    }

    public void CheckSaveImages(){
        try{
            String hasShowImage = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_HAS_NOTIFY_IMAGES);
            // A stored value of "2" marks the migration as finished; an empty or any other value
            // triggers a new migration attempt.
            if(DataHelper.IsEmpty(hasShowImage) || (!"2".equals(hasShowImage))){
                //hasShowImage 为空,或者 不为2,说明从未进行数据迁移,或者还未结束,进行数据迁移
                File old_image_dir = new File(UserProfile.getOldSaveImageDir());
                if(old_image_dir!=null && old_image_dir.exists()){
                    //图片目录存在
                    File[] all_images = old_image_dir.listFiles();
                    for(File img:all_images){
                        try{
                            String img_name = DataHelper.GetFileNameFromFilePathWithSuffix(img.getAbsolutePath());
                            String new_path = UserProfile.getSaveImageDir() + img_name;
                            // Copy first, then register the new path with the media scanner so it
                            // appears in galleries, and only then delete the original. If the copy
                            // throws, the original is kept and the loop moves to the next image.
                            DataHelper.copyFileEx(img.getAbsolutePath(), new_path);
                            MediaScannerConnection.scanFile(this, new String[] { new_path }, null, new MediaScannerConnection.OnScanCompletedListener(){
                                @Override
                                public void onScanCompleted(String path, Uri uri){

                                }
                            });
                            img.delete();
                        }
                        catch (Exception ex){
                            if (lg.isDebug()) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The flag is set to "2" even when some images failed to move, so those images are not
            // retried on later passes.
            ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_HAS_NOTIFY_IMAGES, "2");
        }
        catch (Exception ex){
            if (lg.isDebug()) {
                ex.printStackTrace();
            }
        }
    }

    public void CheckUploadFailFiles(){
        try{
            try
            {
                // The stored value is a JSON object whose keys are file paths; its values are not
                // read.
                String cache = ConfigHelper.ReadConfig(getApplicationContext(), cfg_cache.cacheuploadFail);
                if(!DataHelper.IsEmpty(cache)){
                    // Malformed JSON throws before the reset below, so the stored list is kept as
                    // is and parsed again on the next Wi-Fi pass.
                    JSONObject jsonObject = new JSONObject(cache);
                    Iterator<String> iter = jsonObject.keys();
                    ArrayList<String> ups = new ArrayList<String>();
                    while(iter.hasNext()){
                        String filePath = iter.next();
                        // Only paths whose files still exist are posted, with what 102 and the
                        // path under KEY_IMG_PATH. Entries for missing files are dropped by the
                        // reset.
                        if(FileHelper.isFileExist(filePath)){
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(cfg_key.KEY_IMG_PATH, filePath);
                            msg.what = 102;
                            msg.obj = bundle;
                            BackgroundService.PostMessage(msg);
                        }
                    }
                    for(String path:ups){
                        jsonObject.remove(path);
                    }

                    //单次处理,清空 upload fail的文件集合
                    ConfigHelper.WriteConfig(getApplicationContext(), cfg_cache.cacheuploadFail, "{}");
                }
            }
            catch (Exception ex){
                if (lg.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            if (lg.isDebug()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each key of the stored share-fail record is posted to BackgroundService as a task id with
     * what 12288. The record is not cleared here, so the same keys are posted again on every start
     * until the stored value changes.
     */
    public void CheckShareRecord(){
        try{
            String cache = ConfigHelper.ReadConfig(getApplicationContext(), cfg_cache.ShareFailRecord);
            JSONObject jsonObject = new JSONObject();
            // An empty record posts nothing. Invalid JSON throws, is swallowed, and also posts
            // nothing.
            if(!DataHelper.IsEmpty(cache)){
                jsonObject = new JSONObject(cache);
                Iterator<String> iter = jsonObject.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    Bundle bundle = new Bundle();
                    bundle.putString(cfg_key.KEY_TASK_ID, key);
                    Message report = new Message();
                    report.what = 12288;
                    report.obj = bundle;
                    BackgroundService.PostMessage(report);
                }
            }
        }
        catch (Exception ex){
            if (lg.isDebug()) {
                ex.printStackTrace();
            }
        }
    }
}
