/*
 * Models a RongCloud custom message tagged "Muzzik:synmusic" that carries a content string and an
 * extra string. Across the network, encode produces a UTF-8 JSON object of the two fields, and the
 * byte-array constructor parses it back key by key. Across processes, writeToParcel and the Parcel
 * constructor pair up through CREATOR. Outgoing instances come from obtain or the two-string
 * constructor, and both fields are read through getContent and getExtra.
 */
package com.jallemex.Muzzik.IM.model;

import android.os.Parcel;
import android.os.Parcelable;

import config.cfg_key;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

/**
 * ISPERSISTED | ISCOUNTED asks the library to keep these messages in history and count them as
 * unread.
 */
@MessageTag(value = "Muzzik:synmusic", flag = MessageTag.ISPERSISTED
        | MessageTag.ISCOUNTED)
public class IMSynMusicMessage extends MessageContent {

    String jsString;
    String extra;

    public IMSynMusicMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * Errors in either stage are caught rather than thrown. For example, bytes that are not JSON
     * leave both content and extra null.
     */
    public IMSynMusicMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }

        try {

            if (!DataHelper.IsEmpty(jsonStr)) {
                JSONObject jsonObj = new JSONObject(jsonStr);

                if (jsonObj != null) {
                    // The fields are filled independently, so a payload with only the extra key
                    // sets extra and leaves content null.
                    if (jsonObj.has(cfg_key.KEY_JSONSTR)) {
                        jsString = jsonObj.optString(cfg_key.KEY_JSONSTR);
                    }
                    if (jsonObj.has(cfg_key.IM.EXTRA)) {
                        extra = jsonObj.optString(cfg_key.IM.EXTRA);
                    }
                }
            }

        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
    }

    public String getContent() {
        return jsString;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Content is written first and extra second, matching the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            ParcelUtils.writeToParcel(dest, jsString);
            ParcelUtils.writeToParcel(dest, extra);
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
    }

    public IMSynMusicMessage(Parcel in) {
        jsString = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    /**
     * 将当前消息内容对象译成bytes数组
     *
     * @return 消息内容对象转化的bytes数组
     */
    @Override
    public byte[] encode() {
        // Null fields are dropped from the object, so their keys are missing when the message is
        // decoded.
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put(cfg_key.KEY_JSONSTR, jsString);
            jsonObject.put(cfg_key.IM.EXTRA, extra);

        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }

        byte[] data = null;
        try {
            // A failure at this step is caught, and the method returns null in place of the bytes.
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    public static IMSynMusicMessage obtain(String content, String extra) {

        return new IMSynMusicMessage(content, extra);
    }

    public static final Parcelable.Creator<IMSynMusicMessage> CREATOR = new Parcelable.Creator<IMSynMusicMessage>() {

        @Override
        public IMSynMusicMessage createFromParcel(Parcel source) {
            return new IMSynMusicMessage(source);
        }

        @Override
        public IMSynMusicMessage[] newArray(int size) {
            return new IMSynMusicMessage[size];
        }
    };
}
