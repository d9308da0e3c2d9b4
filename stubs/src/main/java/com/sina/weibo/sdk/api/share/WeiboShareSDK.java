// Stand-in for the Sina Weibo SDK's WeiboShareSDK: makes a share API that plays an installed
// Weibo app; each share is logged and reported as sent.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            boolean registered;

            public boolean registerApp() {
                registered = true;
                return true;
            }

            // Always true here; the SDK checks whether Weibo is installed.
            public boolean isWeiboAppInstalled() {
                return true;
            }

            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                if (!registered || request.multiMessage == null) return false;
                Log.i("WeiboShareSDK", "shared " + request.transaction + ": "
                        + (request.multiMessage.textObject == null ? "" : request.multiMessage.textObject.text));
                return true;
            }
        };
    }
}
