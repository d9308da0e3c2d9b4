// Stand-in for the WeChat SDK's SendAuth: the sign-in request and its answer. The answer travels
// to the app's wxapi.WXEntryActivity in the launch intent's extras.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String openId;
        public String state;

        public Resp() {
        }

        public Resp(Bundle extras) {
            errCode = extras == null ? ErrCode.ERR_USER_CANCEL : extras.getInt("wx_errcode", ErrCode.ERR_USER_CANCEL);
            if (extras == null) return;
            code = extras.getString("wx_code");
            openId = extras.getString("wx_openid");
            state = extras.getString("wx_state");
            transaction = extras.getString("wx_transaction");
        }

        public void toBundle(Bundle extras) {
            extras.putInt("wx_errcode", errCode);
            extras.putString("wx_code", code);
            extras.putString("wx_openid", openId);
            extras.putString("wx_state", state);
            extras.putString("wx_transaction", transaction);
        }
    }
}
