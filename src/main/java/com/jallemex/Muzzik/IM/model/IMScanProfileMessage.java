/*
 * Holds a content string and an extra string as a RongCloud custom message tagged
 * "Muzzik:scanprofile". encode and the byte-array constructor form the network path: the fields
 * are written as a UTF-8 JSON object and read back under the same two keys. writeToParcel and the
 * Parcel constructor form the in-process path, with CREATOR exposing the constructor to the
 * platform. obtain and the two-string constructor create messages to send, and the getters give
 * receivers the decoded fields.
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
 * Because of these flags, the library stores messages of this type and counts them in unread
 * totals.
 */
@MessageTag(value = "Muzzik:scanprofile", flag = MessageTag.ISPERSISTED
        | MessageTag.ISCOUNTED)
public class IMScanProfileMessage extends MessageContent {

    String jsString;
    String extra;

    public IMScanProfileMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * Both try blocks swallow their exceptions and print them only in debug mode, so the result is
     * an object with null fields, never a throw.
     */
    public IMScanProfileMessage(byte[] data) {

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
                    // A key that is not present leaves its field untouched, and it keeps its
                    // initial null.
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
     * The two writes must line up with the two reads in the Parcel constructor, content first and
     * then extra.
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

    public IMScanProfileMessage(Parcel in) {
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
        // put with a null value removes the key, so a null content or extra is simply absent from
        // the encoded object.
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
     * A static factory that forwards to the two-string constructor without validating its
     * arguments.
     */
    public static IMScanProfileMessage obtain(String content, String extra) {

        return new IMScanProfileMessage(content, extra);
    }

    public static final Parcelable.Creator<IMScanProfileMessage> CREATOR = new Parcelable.Creator<IMScanProfileMessage>() {

        @Override
        public IMScanProfileMessage createFromParcel(Parcel source) {
            return new IMScanProfileMessage(source);
        }

        @Override
        public IMScanProfileMessage[] newArray(int size) {
            return new IMScanProfileMessage[size];
        }
    };
}
