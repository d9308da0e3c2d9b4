/*
 * Fills the inherited Data map for a reply about users in two ways, both ending with type code 7
 * and the server data-type marker. The JSON overload reads title, message id and formatted time,
 * then turns each string in the users array into a one-entry map holding that uid. The other
 * overload takes an already built list, message id and title and sets no time. A JSON reply
 * without a users array goes to DealWithError. The JSON overload returns the parent's GetData, the
 * list overload GetMetaData.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

/**
 * 处理 关联操作消息的回复
 */
public class OperateUserAckData extends AckData
{
    @Override
    public HashMap<String, Object> GetData(JSONObject obj)
    {
        try
        {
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
            if (obj.has(cfg_key.KEY_USERS))
            {
                JSONArray array = obj.optJSONArray(cfg_key.KEY_USERS);
                ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
                int len = array.length();
                for (int i = 0; i < len; ++i)
                {
                    try
                    {

                        HashMap<String, Object> item = new HashMap<String, Object>();
                        // An exception while reading element i is caught just below, so only that
                        // user is dropped from the list.
                        String uid = array.getString(i);
                        item.put(cfg_key.KEY_UID, uid);
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(arr, item);
                    }
                    catch (Exception e)
                    {
                        if (lg.isDebug())
                        {
                            e.printStackTrace();
                        }
                    }
                }
                if (lg.isDebug())
                {
                    lg.e(lg.fromHere(), lg._FUNC_(), arr + "");
                }
                Data.put(cfg_key.KEY_USERS, arr);
                Data.put(cfg_key.KEY_TYPE, 7);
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

    /**
     * Builds the same type-7 users entry from values the caller already holds; arr is stored as
     * given, with no per-element conversion.
     */
    public HashMap<String, Object> GetData(ArrayList<HashMap<String, Object>> arr, String msgid, String title)
    {
        try
        {
            Data.put(cfg_key.KEY_TITLE, title);
            Data.put(cfg_key.KEY_MSGID, msgid);
            Data.put(cfg_key.KEY_USERS, arr);
            Data.put(cfg_key.KEY_TYPE, 7);
            Data.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);

        }
        catch (Exception e)
        {
            // Only an exception while filling Data leads to DealWithError here; arr, msgid and
            // title are not checked for null or emptiness.
            DealWithError();
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
        return GetMetaData();
    }

}
