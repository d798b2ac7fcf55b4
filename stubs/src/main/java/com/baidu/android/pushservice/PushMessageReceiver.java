// Stand-in for the push SDK's message receiver (a service that is not rebuilt; API as this app
// calls it): the SDK broadcasts ACTION_NOTIFICATION_CLICKED when its notification is tapped, and
// this base class hands that tap to the app's receiver.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Sent when a push notification is tapped; EXTRA_TITLE holds the notification's title. */
    public static final String ACTION_NOTIFICATION_CLICKED =
            "com.baidu.android.pushservice.NOTIFICATION_CLICKED";
    public static final String EXTRA_TITLE = "title";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE));
        }
    }

    /**
     * The SDK's callback also carries the notification's description and custom content; here only
     * the title arrives.
     */
    public abstract void onNotificationClicked(Context context, String title);
}
