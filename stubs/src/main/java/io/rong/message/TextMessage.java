// Stand-in for the Rong IM SDK's TextMessage: a text with an optional extra, encoded as
// {"content":..,"extra":..}.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {

    private String content;
    private String extra;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = json.optString("content", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            // Not a text message body: content and extra stay null.
        }
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).put("extra", extra).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only content and extra are written, and this stub has no CREATOR to read them back, unlike
     * the real TextMessage.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }
}
