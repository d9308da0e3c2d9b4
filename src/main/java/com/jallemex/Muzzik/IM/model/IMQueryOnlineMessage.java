/*
 * Packs a content string and an extra string into a RongCloud custom message tagged "Muzzik:ping".
 * encode serialises both fields as a UTF-8 JSON object, and the byte-array constructor restores
 * them from it. writeToParcel and the Parcel constructor move the same two fields through a
 * Parcel, and CREATOR ties that constructor to the platform. Senders use obtain or the two-string
 * constructor, and receivers read the fields with the getters.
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
 * 用于做简单的在线查询(查询对方的RongCloud是否在线)
 */
@MessageTag(value = "Muzzik:ping", flag = MessageTag.NONE)
public class IMQueryOnlineMessage extends MessageContent {

    String jsString;
    String extra;

    public IMQueryOnlineMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * Any exception while decoding or parsing is caught and printed only when debugging is on, so
     * this constructor never throws on malformed bytes.
     */
    public IMQueryOnlineMessage(byte[] data) {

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
                    // Keys are read independently, so a payload that lacks one of them still fills
                    // the other field.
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
     * Fields are written in a fixed order, content then extra, and the Parcel constructor depends
     * on that order.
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

    public IMQueryOnlineMessage(Parcel in) {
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
        // Both fields go under the same keys that the byte-array constructor looks up, which is
        // what lets a message survive an encode-and-decode round trip.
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
            // A failure here is caught, and the method then returns null.
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    public static IMQueryOnlineMessage obtain(String content, String extra) {

        return new IMQueryOnlineMessage(content, extra);
    }

    public static final Parcelable.Creator<IMQueryOnlineMessage> CREATOR = new Parcelable.Creator<IMQueryOnlineMessage>() {

        @Override
        public IMQueryOnlineMessage createFromParcel(Parcel source) {
            return new IMQueryOnlineMessage(source);
        }

        @Override
        public IMQueryOnlineMessage[] newArray(int size) {
            return new IMQueryOnlineMessage[size];
        }
    };
}
