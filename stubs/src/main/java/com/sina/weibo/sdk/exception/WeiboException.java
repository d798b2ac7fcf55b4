// Stand-in for the Weibo SDK (a service that is not rebuilt): a failed sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
