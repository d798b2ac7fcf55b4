/*
 * Starts the push service with an API key read from the application's meta-data and turns on its
 * location-based delivery. A clicked notification becomes a launch of MainActivity carrying the
 * push action and the notification title, so that activity can tell it was opened from a push.
 */
package com.baidu.gif.push;

import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.gif.MyApplication;
import com.baidu.gif.ui.MainActivity;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;

public class BaiduPushManager {

  public static final String INTENT_ACTION_FROM_PUSH_RECEIVER = "from_push_receiver";
  public static final String INTENT_EXTRA_NAME_PUSH_TITLE = "push_title";

  public static void init() {
    PushManager.startWork(MyApplication.getContext(), 0,
        ApplicationUtils.getMetaDataByKey(MyApplication.getContext(), "BaiduPush_AppKey"));
    PushManager.enableLbs(MyApplication.getContext());
  }

  public static void onNotificationClicked(String title) {
    Intent intent = new Intent();
    intent.setClass(MyApplication.getContext(), MainActivity.class);
    // NEW_TASK is required here because the application context, not an activity, starts the
    // activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(INTENT_ACTION_FROM_PUSH_RECEIVER);
    intent.putExtra(INTENT_EXTRA_NAME_PUSH_TITLE, title);
    MyApplication.getContext().startActivity(intent);
    LogUtils.d("BaiduPushManager", String.format("context = %s,is service %b",
        MyApplication.getContext(), MyApplication.isActivityProcess()));
  }
}
