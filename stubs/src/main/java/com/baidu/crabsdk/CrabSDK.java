// Stand-in for the crash-reporting SDK (a service that is not rebuilt): it keeps what it is given.
package com.baidu.crabsdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class CrabSDK {

    public static String appKey;
    public static String uid;
    public static String channel;
    public static boolean nativeCrashHandler;
    public static final List<Throwable> uploaded = new ArrayList<>();

    public static void init(Application application, String key) {
        appKey = key;
    }

    public static void setUid(String id) {
        uid = id;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    public static void openNativeCrashHandler() {
        nativeCrashHandler = true;
    }

    /**
     * Nothing leaves the device: each Throwable only joins the list, which is never cleared.
     */
    public static synchronized void uploadException(Throwable t) {
        uploaded.add(t);
    }
}
