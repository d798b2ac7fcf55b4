// Stand-in for the Weibo SDK (a service that is not rebuilt): what handleWeiboResponse calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
