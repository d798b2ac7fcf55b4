// Stand-in for the QQ SDK (a service that is not rebuilt; API as this app calls it): QQ carries
// out every share and sign-in at once. Each share's parameters are kept in shared; the outcome is
// handed to the given IUiListener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {

    /** The parameters of every share, in order. */
    public static final List<Bundle> shared = new ArrayList<>();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // No QQ app is opened, unlike the QQ SDK: the share succeeds at once with ret 0, so the
        // listener's onError and onCancel are never called.
        shared.add(new Bundle(params));
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
    }

    /** Signs in; the answer holds the user's openid, an access_token and expires_in (seconds). */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            // one QQ user per device: the same openid every time
            response.put("openid", UUID.nameUUIDFromBytes((mAppId + "/" + activity.getPackageName())
                    .getBytes()).toString().replace("-", "").toUpperCase());
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
        return 0;
    }

    /**
     * Outcomes go straight to the listener given with the request, so no activity result carries
     * one: always false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // The QQ SDK passes the outcome of a share or sign-in to listener from here; this stub
        // never does.
        return false;
    }

    private static void complete(final IUiListener listener, final Object response) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
