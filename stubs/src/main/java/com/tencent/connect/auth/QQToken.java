// Stand-in for the Tencent QQ SDK's QQToken: the app id and, after sign-in, the user's token.
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public String openId;
    public String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
