/*
 * Background thread that searches for lyrics by song name and reports through
 * LyricHelper.FetchCallback. The name goes in a "q" query parameter with spaces turned into "+".
 * Any successful HTTP request counts as a hit: name and artist are added to the response Bundle,
 * which goes to onSuccess without its contents being checked. A failed request sends name and
 * artist to onFail.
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
import org.apache.http.message.BasicNameValuePair;

import util.DataHelper;
import util.data.lg;

public class LyricFetcher extends Thread
{
    String name;
    String artist;
    LyricHelper.FetchCallback callback;
    public LyricFetcher(final HashMap<String, Object> map, final LyricHelper.FetchCallback callback)
    {
        // Without both keys the fields and callback stay null, so run reports nothing.
        if(map!=null && map.containsKey(cfg_key.KEY_MUSICNAME) && map.containsKey(cfg_key.KEY_MUSICARTIST))
        {
            this.artist = (String)map.get(cfg_key.KEY_MUSICARTIST);
            this.name   = (String)map.get(cfg_key.KEY_MUSICNAME);
            this.callback = callback;
        }
    }
    @Override
    public void run()
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Either branch puts only the name into q; the artist is not sent.
            if(!"unknown artist".equals(artist) && !"Unknown Artist".equals(artist) && !"<unknown>".equals(artist))
                params.add(new BasicNameValuePair("q", DataHelper.StringToUTF8(name).replace(" ", "+")));
            else
                params.add(new BasicNameValuePair("q", DataHelper.StringToUTF8(name).replace(" ", "+")));
            Message messageStatus = HttpHelper.Get(cfgUrl.lyric(), 0, params);
            if (HttpHelper.IsSuccessRequest(messageStatus))
            {
                if(callback!=null)
                {
                    Bundle bundle = (Bundle)messageStatus.obj;
                    bundle.putString(cfg_key.KEY_MUSICNAME, name);
                    // Unlike the other fetchers, this adds the artist even when it is a
                    // placeholder.
                    bundle.putString(cfg_key.KEY_MUSICARTIST, artist);
                    callback.onSuccess(messageStatus);
                }
            }
            else
            {
                if(callback!=null)
                {
                    HashMap<String , Object > retData = new HashMap<String, Object>();
                    retData.put(cfg_key.KEY_MUSICNAME, name);
                    retData.put(cfg_key.KEY_MUSICARTIST, artist);
                    callback.onFail(retData);
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions, for example from encoding the name or from a callback, end the thread
            // with no further report.
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
}
