/*
 * Background thread that fetches lyrics for a track by music id and reports through
 * LyricHelper.FetchCallback. The constructor accepts the map only when it has music id, name and
 * artist, records that in initSuccess, and run does nothing otherwise. If the JSON reply passes
 * JSONHelper's success check and its lyrics array is non-empty, the response Bundle is tagged with
 * name, id and known artist and sent to onSuccess. Otherwise onFail receives name and artist.
 */
package util.net;

import android.os.Bundle;
import android.os.Message;

import config.cfgUrl;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.data.JSONHelper;
import util.data.lg;

public class LyricFetchByLuc extends Thread
{
    String musicname;
    String musicartist;
    String musicid;
    LyricHelper.FetchCallback callback;
    boolean initSuccess = false;
    public LyricFetchByLuc(final HashMap<String, Object> map, final LyricHelper.FetchCallback callback)
    {
        // All three keys are required, but only the music id is used in the request.
        if(map!=null && map.containsKey(cfg_key.KEY_MUSICID) && map.containsKey(cfg_key.KEY_MUSICNAME) && map.containsKey(cfg_key.KEY_MUSICARTIST))
        {
            this.musicid     = (String)map.get(cfg_key.KEY_MUSICID);
            this.musicname   = (String)map.get(cfg_key.KEY_MUSICNAME);
            this.musicartist = (String)map.get(cfg_key.KEY_MUSICARTIST);
            this.callback = callback;
            initSuccess = true;
        }
        if(lg.isDebug())
        {
            lg.i(lg.fromHere(), lg._FUNC_(), "initSuccess:" + initSuccess);
            if(!map.containsKey(cfg_key.KEY_MUSICID))
            {
                lg.i(lg.fromHere(), lg._FUNC_(), "less:" + cfg_key.KEY_MUSICID);
            }
            if(!map.containsKey(cfg_key.KEY_MUSICNAME))
            {
                lg.i(lg.fromHere(), lg._FUNC_(), "less:" + cfg_key.KEY_MUSICNAME);
            }
            if(!map.containsKey(cfg_key.KEY_MUSICARTIST))
            {
                lg.i(lg.fromHere(), lg._FUNC_(), "less:" + cfg_key.KEY_MUSICARTIST);
            }
        }
    }
    /**
     * Lets a caller check whether the map was accepted before starting the thread, since run does
     * nothing when it was not.
     */
    public boolean IsInitSuccess()
    {
        return initSuccess;
    }
    @Override
    public void run()
    {
        if(initSuccess)
        {
            try
            {
                boolean isSuccess = false;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Name and artist are not sent; they only tag the result.
                Message messageStatus = HttpHelper.Get(cfgUrl.lyricLuc(musicid), 0, params);
                JSONObject lyricData = JSONHelper.getResponseFromMessage(messageStatus);
                // Success is judged from the JSON body through JSONHelper, not from the HTTP
                // status check the other fetchers use.
                if (JSONHelper.IsSuccessRequest(lyricData))
                {
                        /**
                         * 解析歌词
                         */
                    try
                    {
                        // A missing lyrics array makes length throw. The inner catch turns that
                        // into a failure report.
                        JSONArray result = lyricData.optJSONArray(cfg_key.LUC.lyrics);
                        int len = result.length();
                        if(lg.isDebug())
                        {
                            lg.i(lg.fromHere(), "LyricFetchByLuc", "len:" + len);
                        }
                        /**
                         * 对歌词进行处理
                         */
                        if(len>0 && callback!=null)
                        {
                            isSuccess = true;
                            Bundle bundle = (Bundle)messageStatus.obj;
                            bundle.putString(cfg_key.KEY_MUSICNAME, musicname);
                            bundle.putString(cfg_key.KEY_MUSICID, musicid);
                            // Placeholder artist names are left out of the bundle, so the receiver
                            // never sees them as a real artist.
                            if(!"unknown artist".equals(musicartist) && !"Unknown Artist".equals(musicartist) && !"<unknown>".equals(musicartist))
                            {
                                bundle.putString(cfg_key.KEY_MUSICARTIST, musicartist);
                            }
                            callback.onSuccess(messageStatus);
                        }
                    }
                    catch(Exception e)  //没有歌名歌词
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Failure reports carry name and artist but, unlike success, no music id.
                if(!isSuccess)
                {
                    if(callback!=null)
                    {
                        HashMap<String , Object > retData = new HashMap<String, Object>();
                        retData.put(cfg_key.KEY_MUSICNAME, musicname);
                        retData.put(cfg_key.KEY_MUSICARTIST, musicartist);
                        callback.onFail(retData);
                    }
                }
            }
            catch(Exception e)
            {
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
