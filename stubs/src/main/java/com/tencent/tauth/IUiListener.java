// Stand-in for the Tencent QQ SDK's IUiListener: the sign-in and share callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
