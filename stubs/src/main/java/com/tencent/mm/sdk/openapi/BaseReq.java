// Stand-in for the WeChat SDK (a service that is not rebuilt): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    /** Given back unchanged in the answer. */
    public String transaction;
}
