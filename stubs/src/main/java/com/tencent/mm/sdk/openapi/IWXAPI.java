// Stand-in for the WeChat SDK (a service that is not rebuilt; API as this app calls it): the
// handle the app shares and signs in through.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends a request; its answer comes back to the app's wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Hands the answer an intent carries (one WXEntryActivity was started with) to handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
