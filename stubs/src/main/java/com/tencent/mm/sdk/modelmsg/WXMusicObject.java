// Stand-in for the WeChat SDK's WXMusicObject: a song to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
