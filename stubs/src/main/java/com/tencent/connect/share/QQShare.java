// Stand-in for the Tencent QQ SDK's QQShare: holds the token a QQ share is made with.
package com.tencent.connect.share;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class QQShare {
    final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }
}
