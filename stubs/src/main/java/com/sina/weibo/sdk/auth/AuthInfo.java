// Stand-in for the Weibo SDK (a service that is not rebuilt): the app's Weibo key and what it asks
// for at sign-in (nothing reads them here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
