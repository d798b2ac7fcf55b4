// Stand-in for the Weibo SDK (a service that is not rebuilt): Weibo's response to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 done, 1 cancelled, 2 failed (with errMsg). */
    public int errCode;
    public String errMsg;
    /** The request's transaction. */
    public String transaction;
}
