/*
 * Tracks image upload results in three lazily created static maps with no locking. Successes are
 * kept by image hash in memory and, once a Context is known, also written through ConfigHelper
 * with the current timestamp, so isImageUploadSuccess can fall back to that stored copy; per-path
 * attempt counts and failure flags live only in memory.
 */
package model;

import android.content.Context;

import config.cfg_cache;

import java.util.HashMap;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.ui.AsyncImageLoder;

public class ImageStore {
	public static AsyncImageLoder loader = new AsyncImageLoder();
	
	private static HashMap<String, String> record;

	private static HashMap<String, String> fail_record;

    private static HashMap<String, Object> upload_record;

	
	private static HashMap<String, String> getRecord(){
		if(record == null)
			record = new HashMap<String, String>();
		return record;
	}

	private static HashMap<String, String> getFail_Record(){
		if(fail_record == null)
			fail_record = new HashMap<String, String>();
		return fail_record;
	}

    private static HashMap<String, Object> getupload_Record(){
        if(upload_record == null)
            upload_record = new HashMap<String, Object>();
        return upload_record;
    }

    /**
     * Set by each Context-taking call and reused by the one-argument addUploadSuccessRecord, which
     * skips persisting while this is still null.
     */
    private static Context mContext = null;

	public static void addUploadSuccessRecord(Context context, String imgHash){
        mContext = context;
        addUploadSuccessRecord(imgHash);
    }

    public static void addUploadSuccessRecord(String imgHash){
        getRecord().put(imgHash, "");

        if(mContext != null){
            try{
                ConfigHelper.WriteConfig(cfg_cache.cacheuploadSuccess, mContext, imgHash, "" + DataHelper.CgetCurrentTimeStamp());
            }catch (Exception e){
                if(lg.isDebug())
                    e.printStackTrace();
            }

        }
    }
	
	public static boolean isImageUploadSuccess(Context context, String imgHash){
        mContext = context;
        boolean isImageUploadSuccess = false;
        // A memory hit also rewrites the stored entry, refreshing its timestamp.
        if(getRecord().containsKey(imgHash)){
            isImageUploadSuccess = true;
            addUploadSuccessRecord(context, imgHash);

        }
		else{
            try{
                // On a memory miss a non-empty stored value counts as success, but it is not
                // copied into memory, so later misses read the config again; a read failure gives
                // false.
                String record = ConfigHelper.ReadConfig(cfg_cache.cacheuploadSuccess, context, imgHash);
                if(!DataHelper.IsEmpty(record)){
                    isImageUploadSuccess = true;
                }
            }catch (Exception e){
                if(lg.isDebug())
                    e.printStackTrace();
            }

        }
		return isImageUploadSuccess;
	}

    public static void addUploadCount(String filePath){
        // The first call stores 0, not 1: after one call the count reads 0, after three it reads
        // 2.
        int count = 0;
        if(getupload_Record().containsKey(filePath)){
            count = (Integer)getupload_Record().get(filePath) + 1;
        }

        getupload_Record().put(filePath, count);

    }

    public static int getUploadCount(String filePath){
        int count = 0;
        if(getupload_Record().containsKey(filePath)){
            count = (Integer)getupload_Record().get(filePath);
        }
        return count;
    }
	
	public static void addUploadFailRecord(String filePath){
		getFail_Record().put(filePath, "");
	}
	
	public static boolean isImageUploadFail(String filePath){
		return getFail_Record().containsKey(filePath);
	}

}
