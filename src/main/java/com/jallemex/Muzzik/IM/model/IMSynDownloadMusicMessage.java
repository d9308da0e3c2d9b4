/*
 * Sends a content string and an extra string as a RongCloud custom message tagged "Muzzik:syndl".
 * encode writes the two fields into a JSON object and returns its UTF-8 bytes. The byte-array
 * constructor reverses that and fills each field only if its key exists. writeToParcel, the Parcel
 * constructor and CREATOR move the same fields through a Parcel. obtain and the two-string
 * constructor build outgoing messages.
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
 * 用于告知对方下载此歌曲
 */
@MessageTag(value = "Muzzik:syndl", flag = MessageTag.NONE)
public class IMSynDownloadMusicMessage extends MessageContent {

    String jsString;
    String extra;

    public IMSynDownloadMusicMessage(String content, String extra) {
        this.jsString = content;
        this.extra = extra;
    }

    /**
     * If the bytes cannot be decoded or parsed, the exception is printed only in debug builds and
     * both fields stay null.
     */
    public IMSynDownloadMusicMessage(byte[] data) {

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
                    // Reading each key only when has() confirms it is present keeps a missing key
                    // as null instead of an empty string.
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
     * The order of the writes, content then extra, is the order the Parcel constructor reads.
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

    public IMSynDownloadMusicMessage(Parcel in) {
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
        // The keys written here are the ones the byte-array constructor looks for. Because a null
        // value removes its key, a null field decodes back to null.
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
            // If this conversion fails, the exception is caught and encode returns null.
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (lg.isDebug())
                e.printStackTrace();
        }
        return data;
    }

    public static IMSynDownloadMusicMessage obtain(String content, String extra) {

        return new IMSynDownloadMusicMessage(content, extra);
    }

    public static final Parcelable.Creator<IMSynDownloadMusicMessage> CREATOR = new Parcelable.Creator<IMSynDownloadMusicMessage>() {

        @Override
        public IMSynDownloadMusicMessage createFromParcel(Parcel source) {
            return new IMSynDownloadMusicMessage(source);
        }

        @Override
        public IMSynDownloadMusicMessage[] newArray(int size) {
            return new IMSynDownloadMusicMessage[size];
        }
    };
}
