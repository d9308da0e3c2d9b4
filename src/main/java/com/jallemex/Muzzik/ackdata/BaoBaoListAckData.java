/*
 * Turns one user entry of a list reply into a map of id, name, avatar and count, and registers the
 * user in UserInfoPool.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import datatype.UserInfo;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import util.data.lg;

public class BaoBaoListAckData extends AckData{
    public BaoBaoListAckData()
    {
        super();
    }
    public HashMap<String,Object> GetData(JSONObject content)
    {
        try
        {
            // Id, name and avatar are required through getString; a missing one nulls the map, so
            // GetData returns null and the user is not pooled. Count defaults to 0.
            Data.put(cfg_key.KEY_UID, content.getString(cfg_key.KEY_ID));
            Data.put(cfg_key.KEY_UNAME, content.getString(cfg_key.KEY_NAME));
            Data.put(cfg_key.KEY_AVATAR, content.getString(cfg_key.KEY_AVATAR));
            Data.put(cfg_key.KEY_COUNT, content.optInt(cfg_key.KEY_COUNT));
            // The pooled UserInfo is built from the values just stored, so it matches the map.
            UserInfo info = new UserInfo((String)Data.get(cfg_key.KEY_UID),(String)Data.get(cfg_key.KEY_UNAME),(String)Data.get(cfg_key.KEY_AVATAR));
            UserInfoPool.addUserInfo(info);
        }
        catch (Exception e) {
            DealWithError();
            if(lg.isDebug())
            {
                e.printStackTrace();
                lg.i(lg.fromHere(), "error","GetDataError");
            }
        }
        return super.GetData(content);
    }
}
