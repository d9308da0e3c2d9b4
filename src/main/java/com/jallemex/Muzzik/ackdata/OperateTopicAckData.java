/*
 * Flattens a server reply about topics into the inherited Data map. Title, id (stored as the
 * message id) and time are read from the top level. Each element of the topic list becomes a map
 * holding a topic id and name, and these maps are collected into one list. The list is stored with
 * type code 5 and the server data-type marker. A reply without the list key goes to DealWithError,
 * and the parent's GetData gives the result either way.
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
 * 处理话题操作消息的回复
 */
public class OperateTopicAckData extends AckData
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
            // Only a non-empty timestamp is converted, so an empty value is stored unchanged and a
            // missing time stays an empty string.
            if (!DataHelper.IsEmpty(time))
            {
                time = DataHelper.getTimeFromTimeStamp(time);
            }

            Data.put(cfg_key.KEY_TIME, time);
            if (obj.has(cfg_key.KEY_TOPIC_LST))
            {
                JSONArray array = obj.optJSONArray(cfg_key.KEY_TOPIC_LST);
                ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();

                int len = array.length();
                for (int i = 0; i < len; ++i)
                {
                    // A failure on one element is caught here, so a malformed entry is skipped
                    // while the remaining topics are still added.
                    try
                    {
                        JSONObject jsonObject = array.getJSONObject(i);
                        HashMap<String, Object> item = new HashMap<String, Object>();

                        item.put(cfg_key.KEY_TOPICID, jsonObject.optString(cfg_key.KEY_ID));
                        item.put(cfg_key.KEY_NAME, jsonObject.optString(cfg_key.KEY_NAME));
                        DataHelper.appendElemIntoHashMapWithoutCheckRepeat(arr, item);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Data.put(cfg_key.KEY_TOPIC_LST, arr);
                Data.put(cfg_key.KEY_TYPE, 5);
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
