// Stand-in for the statistics SDK (a service that is not rebuilt): it keeps what it is given, so
// the app's calls run and can be read back.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    /** Each event as "eventId/label" (with "/duration" for timed events), in call order. */
    public static final List<String> events = new ArrayList<>();

    public static String appChannel;
    public static int logSenderDelayed;
    public static SendStrategyEnum sendStrategy;
    public static boolean debugOn;

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    public static void setLogSenderDelayed(int seconds) {
        logSenderDelayed = seconds;
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean onlyWifi) {
        // The interval and onlyWifi arguments are ignored here, while the real SDK uses them to
        // schedule sending and to hold logs until Wi-Fi is on.
        sendStrategy = strategy;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + "/" + label);
    }

    public static synchronized void onEventDuration(Context context, String eventId, String label,
            long duration) {
        events.add(eventId + "/" + label + "/" + duration);
    }
}
