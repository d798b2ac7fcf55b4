// Stand-in for the WeChat SDK (a service that is not rebuilt): an animated image to share.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements IMediaObject {
    public byte[] emojiData;
}
