// Stand-in for the Weibo SDK (a service that is not rebuilt; API as this app calls it): Weibo
// counts as installed (unless a test clears installed) and carries out every request at once.
// Each request is kept in sent; the response goes back to the app as an intent with the action
// ACTION_SDK_REQ_ACTIVITY (the app's activity for it declares that action), and
// handleWeiboResponse reads it there.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class WeiboShareSDK {

    private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    /** Every request sent, in order. */
    public static final List<BaseRequest> sent = new ArrayList<>();

    /** Whether Weibo is on the phone; a test sets it false to play a phone without it. */
    public static boolean installed = true;

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                // Always true in this stub, unlike the Weibo SDK, which checks whether the
                // installed Weibo app is recent enough to support the share API.
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                sent.add(request);
                // No Weibo app is involved here: the request is answered at once with errCode 0.
                // The Weibo SDK instead opens the Weibo app and answers only after the user
                // finishes or cancels there.
                Intent response = new Intent(ACTION_SDK_REQ_ACTIVITY)
                        .setPackage(activity.getPackageName())
                        .putExtra(EXTRA_ERR_CODE, 0)
                        .putExtra(EXTRA_TRANSACTION, request.transaction);
                activity.startActivity(response);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
