// Stand-in for the Sina Weibo SDK's SsoHandler: sign-in plays a user who accepts at once. It calls
// the listener back on the main thread with a uid and access token that the stand-in makes.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000L)));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        // A fixed 86400 s (one day); the SDK gives what the server grants.
        values.putString("expires_in", "86400");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    // The stand-in signs in without opening another activity, so no result is waiting here.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
