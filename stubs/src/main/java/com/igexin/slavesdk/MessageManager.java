// Stand-in for the Getui push SDK (MessageManager). initialize() hands the app a client id and
// push() delivers a payload, both as the broadcasts the real push service sends to the app's
// receiver (util.brocast.GeTuiReceiver): intent action "com.igexin.sdk.action." + the PUSH_APPID
// meta-data of the manifest, extra "action" 10002 with "clientid", 10001 with "payload".
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;

    public static MessageManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        Intent intent = new Intent();
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        deliver(intent);
    }

    /** The push server's side: hands one payload to the app, as a pushed message would arrive. */
    public void push(byte[] payload) {
        Intent intent = new Intent();
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload);
        deliver(intent);
    }

    // The service answers later, on the main thread, to the action the app listens on.
    private void deliver(final Intent intent) {
        if (context == null) return;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            intent.setAction("com.igexin.sdk.action." + meta.getString("PUSH_APPID"));
        } catch (Exception e) {
            Log.w("MessageManager", "no PUSH_APPID meta-data in the manifest", e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
