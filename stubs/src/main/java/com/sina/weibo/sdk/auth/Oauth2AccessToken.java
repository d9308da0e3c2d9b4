// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the token a sign-in answers with.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Keeps no refresh token in this stub, unlike the Weibo SDK's class, whose parseAccessToken also
 * reads "refresh_token" from the bundle.
 */
public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = values.getString("uid");
        t.token = values.getString("access_token");
        t.expiresTime = System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0"));
        return t;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String toString() {
        return "uid: " + uid + ", expires: " + expiresTime;
    }
}
