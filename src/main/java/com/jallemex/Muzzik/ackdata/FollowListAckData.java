/*
 * Parses one user entry of a list reply into id, name, avatar, gender, last post, follow and fan
 * flags and an optional type. It also registers the user in UserInfoPool.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import datatype.UserInfo;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import util.data.lg;

public class FollowListAckData extends AckData{
    public FollowListAckData()
    {
        super();
    }
    public HashMap<String,Object> GetData(JSONObject content)
    {
        try
        {
            // Id, name and avatar are required; a missing one makes getString throw, the map is
            // nulled, null is returned and the user is not pooled.
            Data.put(cfg_key.KEY_UID, content.getString(cfg_key.KEY_ID));
            Data.put(cfg_key.KEY_UNAME, content.getString(cfg_key.KEY_NAME));
            Data.put(cfg_key.KEY_AVATAR, content.getString(cfg_key.KEY_AVATAR));
            Data.put(cfg_key.KEY_GENDER, content.optString(cfg_key.KEY_GENDER));
            Data.put(cfg_key.KEY_LASTPOST,""+content.optString(cfg_key.KEY_LASTPOST));
            // The flags are read under the LUC names isFollowed and isFan but stored under
            // KEY_ISFOLLOW and KEY_ISFANS, both defaulting to false.
            Data.put(cfg_key.KEY_ISFOLLOW, content.optBoolean(cfg_key.LUC.isFollowed,false));
            Data.put(cfg_key.KEY_ISFANS, content.optBoolean(cfg_key.LUC.isFan, false));
            // KEY_TYPE is set only when the reply has it, so readers must not assume the key
            // exists.
            if(content.has(cfg_key.KEY_TYPE)) {
                Data.put(cfg_key.KEY_TYPE, content.optString(cfg_key.KEY_TYPE));
            }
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
