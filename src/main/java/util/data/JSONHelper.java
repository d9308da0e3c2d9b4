package util.data;

import org.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import config.cfg_key;

/**
 * Reads the server's answers. HttpHelper puts the body of each reply as text under
 * KEY_REQ_RESPONSE in the Bundle that is the message's obj. A reply counts as a success unless it
 * is an error answer ("ret": "error", as HttpHelper makes for an empty body, or "success": false);
 * a failed one names its cause under "message" (or "reason").
 */
public class JSONHelper {

	/** The reply body as JSON, or null when the message has no body or the body is no JSON object. */
	public static JSONObject getResponseFromMessage(Message msg) {
		// An obj of any other type, or none, counts as a message with no body.
		if (msg == null || !(msg.obj instanceof Bundle)) {
			return null;
		}
		String response = ((Bundle) msg.obj).getString(cfg_key.KEY_REQ_RESPONSE);
		if (response == null || response.length() == 0) {
			return null;
		}
		// Any parse failure, including a body that is a JSON array or plain text, gives null
		// rather than throwing.
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Logs "null" when the body was missing or could not be parsed.
	 */
	public static JSONObject getResponseFromMessageAndLog(Message msg) {
		JSONObject jsonObject = getResponseFromMessage(msg);
		Log.d("JSONHelper", "response: " + jsonObject);
		return jsonObject;
	}

	public static JSONObject AnalyticJSONMessage(Message msg) {
		return getResponseFromMessage(msg);
	}

	public static boolean IsRequestSuccess(JSONObject jsonObject) {
		// A reply with neither "ret" nor "success" counts as a success, since optBoolean falls
		// back to true when the key is absent.
		return jsonObject != null && !"error".equals(jsonObject.optString("ret"))
				&& jsonObject.optBoolean(cfg_key.LUC.success, true);
	}

	public static boolean IsSuccessRequest(JSONObject jsonObject) {
		return IsRequestSuccess(jsonObject);
	}

	/** The server's error text: "message", else "reason"; "" when there is none. from names the caller. */
	public static String GetErrorMsg(String from, JSONObject jsonObject) {
		if (jsonObject == null) {
			return "";
		}
		// optString with a "" default never yields null, so the length check needs no null check.
		String msg = jsonObject.optString(cfg_key.LUC.message, "");
		if (msg.length() == 0) {
			msg = jsonObject.optString(cfg_key.KEY_REASON, "");
		}
		return msg;
	}

	public static String GetErrorReason(String from, JSONObject jsonObject) {
		if (jsonObject == null) {
			return "";
		}
		String reason = jsonObject.optString(cfg_key.KEY_REASON, "");
		return reason;
	}

	/** The Qiniu upload token of an uploadToken answer; "" when it has none. */
	public static String getUploadToken(JSONObject jsonObject) {
		// jsonObject must not be null here.
		return jsonObject.optString(cfg_key.KEY_QINNIU_TOKEN, "");
	}
}
