// Stand-in for the Weibo SDK (a service that is not rebuilt): a message to post.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
