/*
 * Parses one comment reply into a map of id, author, privacy flag, message and formatted time, and
 * marks it as server data. Anonymous comments and malformed ones come back as null.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class CommentAckData extends AckData{
    public CommentAckData()
    {
        super();
    }
    @Override
    public HashMap<String,Object> GetData(JSONObject content) {
        try
        {
            // An anonymous comment is dropped: DealWithError nulls the map, so this early return
            // yields null.
            if(content.has(cfg_key.LUC.anonymity) && content.getBoolean(cfg_key.LUC.anonymity)){
                DealWithError();
                return super.GetData(content);
            }
            Data.put(cfg_key.KEY_MSGID, content.getString(cfg_key.LUC._id));
            JSONObject user_info = content.getJSONObject(cfg_key.LUC.user);
            // LucAckUser catches its own errors, so bad user fields do not null the entry; only a
            // missing or non-object user value does, through getJSONObject.
            LucAckUser(user_info,false);
            Data.put(cfg_key.KEY_PRIVATE, content.optBoolean(cfg_key.LUC.isPrivate, false));
            Data.put(cfg_key.KEY_MSG, content.getString(cfg_key.LUC.message));
            Object lucString = content.opt(cfg_key.LUC.createAt);
            String Stringtime = "";
            // KEY_TIME is first set to an empty string so the key exists even when createAt is
            // missing, not a string, or empty. Only a non-empty string is formatted by
            // getTimeFromTimeStamp.
            Data.put(cfg_key.KEY_TIME, Stringtime);
            if(lucString != null && lucString instanceof String && !DataHelper.IsEmpty((String)lucString) )
            {
                Stringtime = DataHelper.getTimeFromTimeStamp((String)lucString);
                Data.put(cfg_key.KEY_TIME, Stringtime);
            }
            Data.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
            DealWithError();
        }
        return super.GetData(content);
    }
}
