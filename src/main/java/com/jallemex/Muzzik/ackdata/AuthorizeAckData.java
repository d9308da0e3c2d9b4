/*
 * Parses a reply carrying an account token into token, user id, avatar, display name and, when
 * sent, a rename flag. GetData delegates to getMuzzikAccount, which catches its own errors. A
 * reply without a token therefore ends with the map nulled and null returned.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class AuthorizeAckData extends AckData{
    public AuthorizeAckData()
    {
        super();
    }
    public HashMap<String,Object> GetData(JSONObject content)
    {
        try
        {
            getMuzzikAccount(content);
        }
        catch (Exception e){
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        return super.GetData(content);
    }
    public HashMap<String,Object> getMuzzikAccount(JSONObject content)
    {
        try
        {
            // getString makes the token mandatory: without it the catch calls DealWithError and
            // null is returned. The other fields use optString and fall back to empty strings.
            String token = content.getString(cfg_key.KEY_TOKEN);
            String userid = content.optString(cfg_key.KEY_ID);
            String img = content.optString(cfg_key.KEY_AVATAR);
            String name = content.optString(cfg_key.KEY_NAME);
            if(content.has(cfg_key.KEY_NEED_RENAME))
            {
            	Data.put(cfg_key.KEY_NEED_RENAME, content.optBoolean(cfg_key.KEY_NEED_RENAME));
            }
            Data.put(cfg_key.KEY_TOKEN, token);
            Data.put(cfg_key.KEY_UID, userid);
            Data.put(cfg_key.KEY_UIMG, img);
            // Only the name passes through DataHelper.toNameString; the id and avatar are stored
            // as received.
            Data.put(cfg_key.KEY_UNAME, DataHelper.toNameString(name));
            if(lg.isDebug())
            {
                // the token is left out of the log
                HashMap<String,Object> logged = new HashMap<String, Object>(Data);
                logged.remove(cfg_key.KEY_TOKEN);
                lg.i(lg.fromHere(), "AuthorizeAckData", logged.toString());
            }

        }
        catch (Exception e)
        {
            DealWithError();
            if(lg.isDebug())
            {
                lg.i(lg.fromHere(), "AuthorizeAckData",  "GetData error");
                e.printStackTrace();
            }
        }
        return super.GetData(content);
    }
}
