/*
 * Carries a content string and an extra string as a RongCloud custom message tagged
 * "Muzzik:playmuzzik". This class works the same way as the share message, with its own tag.
 * encode writes both fields as a UTF-8 JSON object, the byte-array constructor parses that object
 * back, and writeToParcel with the Parcel constructor copies the fields across process boundaries.
 * obtain and the two-string constructor build outgoing instances, and getContent and getExtra read
 * them on the receiving side.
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
 * The combined flags make the library keep these messages and include them in unread counts.
 */
@MessageTag(value = "Muzzik:playmuzzik", flag = MessageTag.ISPERSISTED
        | MessageTag.ISCOUNTED)
public class IMPlayMuzzikMessage extends MessageContent {

    String jsString;
    String extra;

    public IMPlayMuzzikMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * Decoding runs in two guarded steps. A failure in the first leaves the text null, and
     * DataHelper.IsEmpty then skips parsing, so both fields stay null.
     */
    public IMPlayMuzzikMessage(byte[] data) {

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
                    // has() is checked before optString so that an absent key keeps the field null
                    // instead of setting it to an empty string.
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
     * The order content, then extra, must match the reads in the Parcel constructor below.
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

    public IMPlayMuzzikMessage(Parcel in) {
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
        // A null field is not put into the JSON, because put with null removes the key. Decoding
        // therefore gives null again.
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
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    /**
     * Same as calling the two-string constructor; neither argument is checked.
     */
    public static IMPlayMuzzikMessage obtain(String content, String extra) {

        return new IMPlayMuzzikMessage(content, extra);
    }

    public static final Parcelable.Creator<IMPlayMuzzikMessage> CREATOR = new Parcelable.Creator<IMPlayMuzzikMessage>() {

        @Override
        public IMPlayMuzzikMessage createFromParcel(Parcel source) {
            return new IMPlayMuzzikMessage(source);
        }

        @Override
        public IMPlayMuzzikMessage[] newArray(int size) {
            return new IMPlayMuzzikMessage[size];
        }
    };
}
