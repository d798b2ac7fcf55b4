// Stand-in for the Weibo SDK (a service that is not rebuilt): a request to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    /** Given back unchanged in the response. */
    public String transaction;
}
