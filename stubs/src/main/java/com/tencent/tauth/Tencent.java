// Stand-in for the Tencent QQ SDK's Tencent: sharing to QQ and QZone plays a QQ app that accepts
// each share; the listener is called back with success on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("QZone", params, listener);
    }

    private static void share(String to, Bundle params, final IUiListener listener) {
        Log.i("Tencent", "shared to " + to + ": " + params.getString("title") + " " + params.getString("targetUrl"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (org.json.JSONException e) {
                    listener.onError(new UiError(e.toString()));
                }
            }
        });
    }

    /**
     * Checks only that a token is set, not its expiry as the SDK does.
     */
    public boolean isSessionValid() {
        return token.accessToken != null;
    }

    public String getOpenId() {
        return token.openId;
    }
}
