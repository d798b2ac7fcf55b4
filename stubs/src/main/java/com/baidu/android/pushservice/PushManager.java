// Stand-in for the push SDK (a service that is not rebuilt; API as this app calls it): no push
// server is reached; it keeps what it was started with, so the app's calls run and can be read
// back.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** The API key push was started with; null until startWork. */
    public static String apiKey;
    public static int loginType;
    public static boolean lbsEnabled;

    /**
     * No push server is bound, so none of the SDK's bind results ever reach the app.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.loginType = loginType;
        PushManager.apiKey = apiKey;
    }

    public static void enableLbs(Context context) {
        lbsEnabled = true;
    }
}
