// Stand-in for the WeChat SDK (a service that is not rebuilt): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    /** 0 when the request was carried out. */
    public int errCode;
    /** The request's transaction. */
    public String transaction;
}
