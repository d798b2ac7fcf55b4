// Stand-in for the Weibo SDK (a service that is not rebuilt): the outcome of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** values holds uid, access_token and expires_in (seconds); see Oauth2AccessToken. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
