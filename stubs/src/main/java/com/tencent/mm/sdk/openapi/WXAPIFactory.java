// Stand-in for the WeChat SDK's WXAPIFactory. The API plays an installed WeChat app whose user
// accepts at once: a sign-in request (SendAuth.Req) starts the app's wxapi.WXEntryActivity with a
// SendAuth answer holding a code made by the stand-in; a share (SendMessageToWX.Req) is logged and
// answered with success to the handler last given to handleIntent, on the main thread.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    /**
     * The appId and checkSignature arguments are ignored here, while the real SDK uses the app id
     * to reach WeChat and, when asked, checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            String registered;
            IWXAPIEventHandler handler;

            // This always succeeds here, with no WeChat app to register with.
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            // This is a fixed value here, while the real SDK reads the supported level from the
            // installed WeChat app.
            public int getWXAppSupportAPI() {
                return 0x21020001;
            }

            public boolean sendReq(BaseReq req) {
                if (registered == null) return false;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    resp.code = UUID.randomUUID().toString().replace("-", "");
                    resp.openId = "o" + UUID.randomUUID().toString().replace("-", "");
                    resp.state = ((SendAuth.Req) req).state;
                    resp.transaction = req.transaction;
                    Bundle extras = new Bundle();
                    resp.toBundle(extras);
                    Intent intent = new Intent().setClassName(context.getPackageName(),
                            context.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras);
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    if (share.message == null) return false;
                    Log.i("WXAPI", "shared to scene " + share.scene + ": " + share.message.title);
                    final BaseResp resp = new BaseResp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    resp.transaction = req.transaction;
                    final IWXAPIEventHandler h = handler;
                    if (h != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                h.onResp(resp);
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
                handler = h;
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("wx_errcode")) return false;
                h.onResp(new SendAuth.Resp(extras));
                return true;
            }
        };
    }
}
