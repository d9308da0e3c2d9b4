/*
 * Turns a server reply about a music item into the inherited Data map. Title, id (stored as the
 * message id) and a formatted time are copied from the top level, and then the id, name, artist
 * and key of the nested music object are stored with type code 6 and the server data-type marker.
 * Without a music object, DealWithError is called instead. Both cases return the parent's GetData.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

/**
 * 服务器端回复操作音乐的消息
 */
public class OperateMusicAckData extends AckData
{
    @Override
    public HashMap<String, Object> GetData(JSONObject obj)
    {
        try
        {
            // optString yields an empty string for a missing key, so an absent title or id is
            // stored as empty text rather than null.
            String title = obj.optString(cfg_key.KEY_TITLE);
            Data.put(cfg_key.KEY_TITLE, title);

            String msgid = obj.optString(cfg_key.KEY_ID);
            Data.put(cfg_key.KEY_MSGID, msgid);

            String time = obj.optString(cfg_key.KEY_TIME);
            if (!DataHelper.IsEmpty(time))
            {
                time = DataHelper.getTimeFromTimeStamp(time);
            }

            Data.put(cfg_key.KEY_TIME, time);
            if (obj.has(cfg_key.KEY_MUSIC))
            {
                JSONObject ob = obj.optJSONObject(cfg_key.KEY_MUSIC);
                Data.put(cfg_key.KEY_ID, ob.optString(cfg_key.KEY_ID));
                Data.put(cfg_key.KEY_MUSICNAME, ob.optString(cfg_key.KEY_NAME));
                Data.put(cfg_key.KEY_MUSICARTIST, ob.optString(cfg_key.KEY_ARTIST));
                Data.put(cfg_key.KEY_MUSICHASH, ob.optString(cfg_key.KEY_KEY));
                Data.put(cfg_key.KEY_TYPE, 6);
                Data.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
            }
            else
            {
                DealWithError();
            }
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        return super.GetData(obj);
    }
}
