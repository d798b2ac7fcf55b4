// Stand-in for the WeChat SDK (a service that is not rebuilt): WeChat counts as installed (unless
// a test clears installed) and carries out every request at once. Each request is kept in sent;
// its answer starts the app's wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands it to the
// activity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class WXAPIFactory {

    /** Every request sent, in order. */
    public static final List<BaseReq> sent = new ArrayList<>();

    /** Whether WeChat is on the phone; a test sets it false to play a phone without it. */
    public static boolean installed = true;

    private static final String EXTRA_RESP = "_wxapi_resp";
    private static final String EXTRA_ERR_CODE = "_wxapi_err_code";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_AUTH_CODE = "_wxapi_auth_code";
    private static final String RESP_SHARE = "share";
    private static final String RESP_AUTH = "auth";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Always true in this stub, unlike the WeChat SDK, which checks that the installed
                // WeChat version supports the open API.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                String packageName = context.getPackageName();
                // The WeChat SDK hands the request to the WeChat app and answers after the user
                // acts there. This stub builds a successful answer (errCode 0) itself and starts
                // WXEntryActivity with it at once.
                Intent answer = new Intent()
                        .setClassName(packageName, packageName + ".wxapi.WXEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, 0)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    // a one-time code for the app's server to trade for the user
                    answer.putExtra(EXTRA_RESP, RESP_AUTH)
                            .putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString());
                } else {
                    answer.putExtra(EXTRA_RESP, RESP_SHARE);
                }
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent.getStringExtra(EXTRA_RESP);
                BaseResp resp;
                if (RESP_AUTH.equals(kind)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                } else if (RESP_SHARE.equals(kind)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
