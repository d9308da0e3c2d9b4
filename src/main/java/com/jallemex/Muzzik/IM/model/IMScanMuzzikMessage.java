/*
 * Represents a RongCloud custom message tagged "Muzzik:scanmuzzik" that holds a content string and
 * an extra string. The two fields reach the wire through encode as a UTF-8 JSON object and come
 * back through the byte-array constructor. Within the device they pass through a Parcel by way of
 * writeToParcel, the Parcel constructor and CREATOR. New messages come from obtain or the
 * two-string constructor.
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
 * These two flags ask the library to persist the message and count it as unread.
 */
@MessageTag(value = "Muzzik:scanmuzzik", flag = MessageTag.ISPERSISTED
        | MessageTag.ISCOUNTED)
public class IMScanMuzzikMessage extends MessageContent {

    String jsString;
    String extra;

    public IMScanMuzzikMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * A failed decode or parse is caught. Fields whose keys were never reached keep their default
     * of null.
     */
    public IMScanMuzzikMessage(byte[] data) {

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
                    // If a key is present but holds JSON null, optString returns the string "null"
                    // rather than a Java null.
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
     * writeToParcel and the Parcel constructor must list the fields in the same sequence, content
     * first and then extra.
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

    public IMScanMuzzikMessage(Parcel in) {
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
        // A field that is null is removed instead of being stored, so the JSON may contain only
        // one key or be empty.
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
            // When this step throws, the exception is caught and null is returned.
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    public static IMScanMuzzikMessage obtain(String content, String extra) {

        return new IMScanMuzzikMessage(content, extra);
    }

    public static final Parcelable.Creator<IMScanMuzzikMessage> CREATOR = new Parcelable.Creator<IMScanMuzzikMessage>() {

        @Override
        public IMScanMuzzikMessage createFromParcel(Parcel source) {
            return new IMScanMuzzikMessage(source);
        }

        @Override
        public IMScanMuzzikMessage[] newArray(int size) {
            return new IMScanMuzzikMessage[size];
        }
    };
}
