/*
 * Maps one recommended-user JSON object into the inherited Data map and registers the user's id,
 * name and avatar in UserInfoPool. cfgVersion.isLucVersion chooses between two sets of JSON keys
 * that fill the same output keys. Id, name and avatar are read with getString and so are required,
 * while gender falls back to an empty string and the counts to 0. ISFOLLOW is set to false, and
 * both paths return the parent's GetData.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfgVersion;
import config.cfg_key;

import datatype.UserInfo;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import util.data.lg;

public class RecommendUserAckData extends AckData
{
    @Override
    public HashMap<String, Object> GetData(JSONObject obj)
    {
        // The Luc branch returns straight away, so none of the default-key code below runs for it.
        if (cfgVersion.isLucVersion())
        {
            return LucGetData(obj);
        }

        try
        {
            // getString throws when id, name or avatar is missing, which jumps to the catch before
            // the pool is updated; entries already put stay in Data.
            Data.put(cfg_key.KEY_UID, obj.getString(cfg_key.KEY_ID));
            Data.put(cfg_key.KEY_UNAME, obj.getString(cfg_key.KEY_NAME));
            Data.put(cfg_key.KEY_AVATAR, obj.getString(cfg_key.KEY_AVATAR));
            Data.put(cfg_key.KEY_GENDER, obj.optString(cfg_key.KEY_GENDER));
            Data.put(cfg_key.KEY_FOLLOWERSUM, obj.optInt(cfg_key.KEY_FOLLOWERSUM));
            Data.put(cfg_key.KEY_MUZZIKTOTAL, obj.optInt(cfg_key.KEY_MUZZIKTOTAL));
            Data.put(cfg_key.KEY_MOVEDTOTAL, obj.optInt(cfg_key.KEY_MOVEDTOTAL));

            Data.put(cfg_key.KEY_ISFOLLOW, false);

            // The String casts hold because all three entries were just stored from getString.
            UserInfoPool.addUserInfo(new UserInfo((String) Data.get(cfg_key.KEY_UID), (String) Data.get(cfg_key.KEY_UNAME), (String) Data.get(cfg_key.KEY_AVATAR)));
        }
        catch (Exception e)
        {
            DealWithError();
            if (lg.isDebug())
            {
                e.printStackTrace();
                lg.i(lg.fromHere(), "error", "GetDataError");
            }
        }

        return super.GetData(obj);
    }

    public HashMap<String, Object> LucGetData(JSONObject obj)
    {
        try
        {
            Data.put(cfg_key.KEY_UID, obj.getString(cfg_key.LUC._id));
            Data.put(cfg_key.KEY_UNAME, obj.getString(cfg_key.LUC.name));
            Data.put(cfg_key.KEY_AVATAR, obj.getString(cfg_key.LUC.avatar));
            Data.put(cfg_key.KEY_GENDER, obj.optString(cfg_key.LUC.gender));
            Data.put(cfg_key.KEY_FOLLOWERSUM, obj.optInt(cfg_key.LUC.followingCount));
            Data.put(cfg_key.KEY_MUZZIKTOTAL, obj.optInt(cfg_key.LUC.feedCount));
            Data.put(cfg_key.KEY_MOVEDTOTAL, obj.optInt(cfg_key.LUC.loveCount));

            Data.put(cfg_key.KEY_ISFOLLOW, false);

            UserInfoPool.addUserInfo(new UserInfo((String) Data.get(cfg_key.KEY_UID), (String) Data.get(cfg_key.KEY_UNAME), (String) Data.get(cfg_key.KEY_AVATAR)));
        }
        catch (Exception e)
        {
            // Unlike the default path, a failure here is only printed in debug builds and
            // DealWithError is not called.
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }

        return super.GetData(obj);
    }

}
