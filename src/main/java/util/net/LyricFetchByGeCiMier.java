/*
 * Background thread that queries a lyric search URL by song name, adding the artist when it is
 * known, and reports through LyricHelper.FetchCallback. If the request succeeds and the JSON
 * "result" array is non-empty, it tags the response Bundle with name, known artist and music id
 * and calls onSuccess. Otherwise it calls onFail with a map of name, artist and any music id.
 * Callbacks run on this thread.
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

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;

public class LyricFetchByGeCiMier extends Thread
{
    String name;
    String artist;
    String musicId ;
    LyricHelper.FetchCallback callback;
    public LyricFetchByGeCiMier(final HashMap<String, Object> map, final LyricHelper.FetchCallback callback)
    {
        // Unless the map has both name and artist, the fields stay null and the callback is not
        // kept, so run reports nothing. Music id is optional.
        if(map!=null && map.containsKey(cfg_key.KEY_MUSICNAME) && map.containsKey(cfg_key.KEY_MUSICARTIST))
        {
            this.artist = (String)map.get(cfg_key.KEY_MUSICARTIST);
            this.name   = (String)map.get(cfg_key.KEY_MUSICNAME);
            if(map.containsKey(cfg_key.KEY_MUSICID))
            {
                this.musicId   = (String)map.get(cfg_key.KEY_MUSICID);
            }
            this.callback = callback;
        }
    }
    @Override
    public void run()
    {
        try
        {
            boolean isSuccess = false;
            // Placeholder names such as "<unknown>" skip the request and go straight to the
            // failure report.
            if(!"unknown name".equals(name) && !"Unknown Name".equals(name) && !"<unknown>".equals(name))
            {
                String HttpUrl = null;
                // An unknown artist is dropped from the query, so the search uses the name only.
                if(!"unknown artist".equals(artist) && !"Unknown Artist".equals(artist) && !"<unknown>".equals(artist))
                {
                    // Spaces become %20 after the URL is built; other characters are left as
                    // cfgUrl produced them.
                    HttpUrl = cfgUrl.lyricGeCiMi(name,artist).replace(" ", "%20");
                }
                else
                {
                    HttpUrl = cfgUrl.lyricGeCiMi(name).replace(" ", "%20");
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Message messageStatus = HttpHelper.Get(HttpUrl, 0, params);
                if (HttpHelper.IsSuccessRequest(messageStatus))
                {
                        /**
                         * 解析歌词
                         */
                    try
                    {
                        JSONObject lyricData = JSONHelper.getResponseFromMessage(messageStatus);
                        // optJSONArray returns null when "result" is missing or is not an array.
                        // The length call then throws, the inner catch absorbs it, and the outcome
                        // is a failure report.
                        JSONArray result = lyricData.optJSONArray("result");
                        int len = result.length();
                        /**
                         * 对歌词进行处理
                         */
                        if(len>0 && callback!=null)
                        {
                            isSuccess = true;
                            // The response Bundle is reused, so the callback receives the server
                            // data and these tags in one message.
                            Bundle bundle = (Bundle)messageStatus.obj;
                            bundle.putString(cfg_key.KEY_MUSICNAME, name);
                            if(!"unknown artist".equals(artist) && !"Unknown Artist".equals(artist) && !"<unknown>".equals(artist))
                            {
                                bundle.putString(cfg_key.KEY_MUSICARTIST, artist);
                            }
                            if(!DataHelper.IsEmpty(musicId))
                            {
                                bundle.putString(cfg_key.KEY_MUSICID, musicId);
                            }
                            // If onSuccess throws, isSuccess is already true, so no failure report
                            // follows.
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
            }
            // Reached after skipped names, failed requests, and empty or unparsable results.
            // Nothing is reported when no callback is set.
            if(!isSuccess)
            {
                if(callback!=null)
                {
                    HashMap<String , Object > retData = new HashMap<String, Object>();
                    retData.put(cfg_key.KEY_MUSICNAME, name);
                    retData.put(cfg_key.KEY_MUSICARTIST, artist);
                    if(!DataHelper.IsEmpty(musicId))
                    {
                        retData.put(cfg_key.KEY_MUSICID, musicId);
                    }
                    callback.onFail(retData);
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions reaching here, such as from building the URL or from onFail, end the
            // thread without any further callback.
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
}
