/*
 * Wraps two strings, a content string and an extra string, as a custom message for the RongCloud
 * messaging library, tagged "Muzzik:sharemuzzik". For sending over the network, encode turns both
 * fields into a UTF-8 JSON object, and the byte-array constructor reads it back. For passing
 * between processes, writeToParcel and the Parcel constructor carry the fields, and CREATOR calls
 * that constructor. Outgoing messages come from obtain or the two-string constructor, and
 * receivers read the fields through the getters.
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
 * With ISPERSISTED | ISCOUNTED, the library stores this message type and counts it toward unread
 * totals.
 */
@MessageTag(value = "Muzzik:sharemuzzik", flag = MessageTag.ISPERSISTED
        | MessageTag.ISCOUNTED)
public class IMMuzzikMessage extends MessageContent {

    String jsString;
    String extra;

    public IMMuzzikMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * Failures in UTF-8 decoding or JSON parsing are caught and printed only in debug builds, so
     * bad input gives an object whose fields stay null instead of throwing.
     */
    public IMMuzzikMessage(byte[] data) {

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
                    // Each key is read only when present, so a payload that holds only the content
                    // key gives a set content and a null extra.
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
     * Content is written before extra, and the Parcel constructor reads them in that same order;
     * changing one side alone would swap the two fields.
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

    public IMMuzzikMessage(Parcel in) {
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
        // Android's JSONObject removes a key when it is put with a null value, so a null field is
        // left out here and decodes back to null.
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
            // If this conversion throws, the exception is caught and the method returns null
            // instead of bytes.
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    public static IMMuzzikMessage obtain(String content, String extra) {

        return new IMMuzzikMessage(content, extra);
    }

    public static final Parcelable.Creator<IMMuzzikMessage> CREATOR = new Parcelable.Creator<IMMuzzikMessage>() {

        @Override
        public IMMuzzikMessage createFromParcel(Parcel source) {
            return new IMMuzzikMessage(source);
        }

        @Override
        public IMMuzzikMessage[] newArray(int size) {
            return new IMMuzzikMessage[size];
        }
    };
}
