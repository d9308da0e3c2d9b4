// Stand-in for the Tencent QQ SDK's QQAuth: sign-in plays a user who accepts at once. It calls the
// listener back on the main thread with {"ret":0,"openid":..,"access_token":..,"expires_in":..},
// the openid and token made by the stand-in.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.UUID;

import org.json.JSONObject;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * The activity and scope are ignored here; the SDK opens QQ's sign-in with them.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        token.openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", token.openId)
                            .put("access_token", token.accessToken).put("expires_in", 7776000));
                } catch (org.json.JSONException e) {
                    listener.onError(new UiError(e.toString()));
                }
            }
        });
    }
}
