// Stand-in for the Sina Weibo SDK's IWeiboShareAPI: the share entry point.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
