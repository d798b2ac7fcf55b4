// Stand-in for the WeChat SDK (a service that is not rebuilt): a link to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
