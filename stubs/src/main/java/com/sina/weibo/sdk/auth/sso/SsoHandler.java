// Stand-in for the Weibo SDK (a service that is not rebuilt; API as this app calls it): Weibo
// signs the user in at once and hands uid, access_token and expires_in to the listener on the main
// thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private final Activity mActivity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        // No Weibo app or sign-in page is shown, unlike the Weibo SDK, so the user can't cancel or
        // fail and onWeiboException and onCancel are never called.
        final Bundle values = new Bundle();
        // one Weibo user per device: the same uid every time
        values.putString("uid", String.valueOf(Math.abs(mActivity.getPackageName().hashCode())));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * The outcome goes straight to the listener given to authorize, so no activity result carries
     * one: nothing to do.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
