// Stand-in for the Weibo SDK (a service that is not rebuilt): the handle the app shares through.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    /** Sends a request; the response comes back in an intent to the app (see WeiboShareSDK). */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** Hands the response an intent carries to handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
