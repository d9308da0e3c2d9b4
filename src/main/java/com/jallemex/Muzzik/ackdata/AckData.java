/*
 * Base holder that turns server JSON replies into a flat key-value map. Subclasses override
 * GetData to fill Data from one JSON object, then end with super.GetData, which returns the map
 * itself. On a parse failure they call DealWithError, which empties the map and sets it to null,
 * so callers receive null. The Ack and LucAck helpers copy user, music, image and message fields
 * into the map, differing in which JSON names they read. The user helpers also update the shared
 * UserInfoPool and UnFollowPool.
 */
package com.jallemex.Muzzik.ackdata;

import android.os.Bundle;

import config.cfg_key;

import datatype.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import model.OtherReMuzzikAcitionRecord;
import model.UnFollowPool;
import model.UserInfoPool;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class AckData {
    /**
     * Once DealWithError has nulled this, Contains returns false while the getters and addData
     * throw NullPointerException.
     */
    public HashMap<String,Object> Data = new HashMap<String, Object>();

    public AckData()
    {

    }
    /**
     * A failed entry is signalled by emptying the map and setting it to null, so every GetData
     * afterwards returns null.
     */
    public void DealWithError()
    {
        if(Data != null)
        {
            Data.clear();
        }
        Data = null;
    }
    /**
     * Ignores its argument and returns the live map rather than a copy; subclasses fill Data first
     * and finish with this call.
     */
    public HashMap<String,Object> GetData(JSONObject content)
    {
        return Data;
    }

    public HashMap<String,Object> GetData(Bundle data){return Data;}

    public String GetValuefromKey(String key)
    {
        return (String)Data.get(key);
    }
    /**
     * The cast unboxes, so a missing key throws NullPointerException, and a value stored through
     * the int overload throws ClassCastException.
     */
    public long GetLong(String key)
    {
        return (Long)Data.get(key);
    }
    /**
     * Returns null for a missing key; a value stored through the long overload throws
     * ClassCastException.
     */
    public Integer GetInt(String key)
    {
        return (Integer)Data.get(key);
    }
    public HashMap<String,Object> GetMetaData()
    {
        return Data;
    }

    public void addData(String key,String str_data)
    {
        Data.put(key,str_data);
    }
    public void addData(String key,long num_data)
    {
        Data.put(key,num_data);
    }
    public void addData(String key,int num_data)
    {
        Data.put(key,num_data);
    }
    public void addData(String key,boolean num_data)
    {
        Data.put(key,num_data);
    }
    public boolean Contains(String key)
    {
        boolean flag = false;
        if(Data != null)
        {
            flag = Data.containsKey(key);
        }
        return flag;
    }

    public void inCaseOfEmpty()
    {
        String postMsg = GetValuefromKey(cfg_key.KEY_MSG);
        String cmpMsg = "@"+GetValuefromKey(cfg_key.KEY_TONAME);
        postMsg = DataHelper.StringToUTF8(postMsg);
        cmpMsg = DataHelper.StringToUTF8(cmpMsg);
        cmpMsg = cmpMsg+"+";
        if(DataHelper.IsEmpty(postMsg))
        {
            this.addData(cfg_key.KEY_MSG,"I Love this Muzzik : )");
        }
        else
        {
            if(postMsg.equals(cmpMsg))
            {
                postMsg = DataHelper.UTF8ToString(postMsg);
                this.addData(cfg_key.KEY_MSG,postMsg+" I Love this Muzzik : )");
            }
        }
        Data.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_CACHE_BUT_POST_SUCCESS_NEED_RECOMMAND);
        Data.put(cfg_key.KEY_NEED_RECOMMAND,true);
    }

    public void AckMusic(JSONObject content)
    {
        // optString and optInt give an empty string and 0 for absent fields instead of throwing,
        // so every music key is always written.
        Data.put(cfg_key.KEY_MUSICHASH, content.optString(cfg_key.KEY_KEY));
        Data.put(cfg_key.KEY_MUSICARTIST, "" + content.optString(cfg_key.KEY_ARTIST));
        Data.put(cfg_key.KEY_MUSICNAME, "" + content.optString(cfg_key.KEY_NAME));
        Data.put(cfg_key.KEY_MUSICDURATION, content.optInt(cfg_key.KEY_DURATION));
        Data.put(cfg_key.KEY_MUSICID,content.optString(cfg_key.KEY_ID));
    }

    /**
     * Stores the user id and adds the user to UserInfoPool. UnFollowPool is updated only when
     * needlog is false and the JSON has an isFollow flag: true marks the user followed, false
     * unfollowed. Exceptions are printed only in debug builds, leaving whatever was already
     * stored.
     */
    public void AckUser(JSONObject muziker_user_info,boolean needlog)
    {
        try
        {
            String muziker_userid = muziker_user_info.optString(cfg_key.KEY_ID);
            Data.put(cfg_key.KEY_UID, muziker_userid);
            UserInfo user = new UserInfo(muziker_userid,muziker_user_info.optString(cfg_key.KEY_NAME),muziker_user_info.optString(cfg_key.KEY_AVATAR));
            UserInfoPool.addUserInfo(user);
            if(!needlog &&muziker_user_info.has(cfg_key.KEY_ISFOLLOW))
            {
                if(!muziker_user_info.optBoolean(cfg_key.KEY_ISFOLLOW)){
                    UnFollowPool.UnFollowUser(muziker_userid);
                }
                else{
                    UnFollowPool.FollowUser(muziker_userid);
                }
            }
        }
        catch (Exception e) {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Adds the reposting user to UserInfoPool, passes the muzzik id and the user name to
     * OtherReMuzzikAcitionRecord, and stores that name under KEY_REMUZZIKER.
     */
    public void AckReMuzziker(String muzzik_id,JSONObject muziker_user_info)
    {
        try
        {
            UserInfo user = new UserInfo(muziker_user_info.optString(cfg_key.KEY_ID),
                    muziker_user_info.optString(cfg_key.KEY_NAME),muziker_user_info.optString(cfg_key.KEY_AVATAR));
            UserInfoPool.addUserInfo(user);
            OtherReMuzzikAcitionRecord.ReMuzzikTw(muzzik_id,muziker_user_info.optString(cfg_key.KEY_NAME));
            Data.put(cfg_key.KEY_REMUZZIKER, muziker_user_info.optString(cfg_key.KEY_NAME));
        }
        catch (Exception e) {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    public void AckNotificationMuzzik(JSONObject content,boolean needTopic)
    {
        Data.put(cfg_key.KEY_MSG,content.optString(cfg_key.KEY_MSG));
        Data.put(cfg_key.KEY_MSGID,content.optString(cfg_key.KEY_ID));
        // Without a music object, optJSONObject yields null and the first optString throws. The
        // empty catch then leaves the music keys unset, while the message and id stay stored.
        try
        {
            JSONObject music = content.optJSONObject(cfg_key.KEY_MUSIC);
            Data.put(cfg_key.KEY_MUSICNAME, music.optString(cfg_key.KEY_NAME));
            Data.put(cfg_key.KEY_MUSICARTIST, music.optString(cfg_key.KEY_ARTIST));
            Data.put(cfg_key.KEY_MUSICHASH,music.optString(cfg_key.KEY_KEY));
        }
        catch (Exception e) {

        }
        if(needTopic)
        {
            if(content.has(cfg_key.KEY_TOPIC))
            {
                try
                {
                    JSONObject topic = content.optJSONObject(cfg_key.KEY_TOPIC);
                    Data.put(cfg_key.KEY_TOPICID, topic.optString(cfg_key.KEY_ID));
                    // The topic name is stored under the plain KEY_NAME key, apart from
                    // KEY_MUSICNAME.
                    Data.put(cfg_key.KEY_NAME, topic.optString(cfg_key.KEY_NAME));
                }
                catch (Exception e) {

                }
            }
        }
    }
    /**
     * Works like AckUser but reads the id, name and avatar under the LUC key names; name and
     * avatar fall back to LUC.empty_string.
     */
    public void LucAckUser(JSONObject muziker_user_info,boolean needlog)
    {
        try
        {
            String muziker_userid = muziker_user_info.optString(cfg_key.LUC._id);
            Data.put(cfg_key.KEY_UID, muziker_userid);
            UserInfo user = new UserInfo(muziker_userid,
                    muziker_user_info.optString(cfg_key.LUC.name,cfg_key.LUC.empty_string),
                    muziker_user_info.optString(cfg_key.LUC.avatar,cfg_key.LUC.empty_string));
            UserInfoPool.addUserInfo(user);
            if(!needlog && muziker_user_info.has(cfg_key.KEY_ISFOLLOW)) {
                if (!muziker_user_info.optBoolean(cfg_key.KEY_ISFOLLOW)) {
                    UnFollowPool.UnFollowUser(muziker_userid);
                } else {
                    UnFollowPool.FollowUser(muziker_userid);
                }
            }
        }
        catch (Exception e) {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    public void LucAckMusic(JSONObject music)
    {
        Data.put(cfg_key.KEY_MUSICID, music.optString(cfg_key.LUC._id,cfg_key.LUC.empty_string));
        Data.put(cfg_key.KEY_MUSICHASH, music.optString(cfg_key.LUC.key, cfg_key.LUC.empty_string));
        Data.put(cfg_key.KEY_MUSICARTIST, music.optString(cfg_key.LUC.artist, cfg_key.LUC.empty_string));
        Data.put(cfg_key.KEY_MUSICNAME, music.optString(cfg_key.LUC.name, cfg_key.LUC.empty_string));
    }
    /**
     * Stores the first entry under KEY_IMAGE and all entries in order under KEY_IMAGES, then sets
     * KEY_TYPE to 3; a null or empty array changes nothing. A non-string entry throws
     * ClassCastException, which is swallowed. If that entry is not the first, KEY_IMAGE is already
     * set while KEY_IMAGES and KEY_TYPE are not.
     */
    public void LucAckImages(JSONArray feed)
    {
        if(feed != null)
        {
            int count = feed.length();
            if(count >0) {
                try {
                    Data.put(cfg_key.KEY_IMAGE, (String) feed.get(0));
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < count; i++) {
                        String str = (String) feed.get(i);
                        images.add(str);
                    }
                    Data.put(cfg_key.KEY_IMAGES, images);
                    Data.put(cfg_key.KEY_TYPE, 3);
                }
                catch (Exception e)
                {
                    if(lg.isDebug())
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Each field is copied only when present, so absent ones stay unset rather than empty. A music
     * value that is not a JSON object makes getJSONObject throw, which skips LucAckMusic.
     */
    public void LucAckNotifyMuzzik(JSONObject feed)
    {
        try
        {
            if (feed.has(cfg_key.LUC._id)) {
                Data.put(cfg_key.KEY_MSGID, feed.optString(cfg_key.LUC._id));
            }
            if (feed.has(cfg_key.LUC.message)) {
                Data.put(cfg_key.KEY_MSG, feed.optString(cfg_key.LUC.message));
            }
            if (feed.has(cfg_key.LUC.music)) {
                JSONObject music = feed.getJSONObject(cfg_key.LUC.music);
                LucAckMusic(music);
            }
        }
        catch (Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
}
