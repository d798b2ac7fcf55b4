/*
 * Sorts the active connection into one of the NETWORKTYPE constants and, as a broadcast receiver,
 * notifies registered listeners when a broadcast finds the device newly on mobile data. One shared
 * instance, created lazily by getInstance, holds the listener list and the type seen at the last
 * broadcast. onReceive compares the fresh type with that stored one and then overwrites it.
 * getNetworkType and isMobile are static, so callers can query the live type without the instance,
 * whereas isCurMobile reports only what the last broadcast saw.
 */
package com.baidu.gif.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.gif.MyApplication;
import com.baidu.sw.library.utils.LogUtils;

import java.util.ArrayList;

public class NetStatusReceiver extends BroadcastReceiver{
    /**
     * Codes returned by getNetworkType; WAP, 2G and 3G all count as mobile in isMobile.
     */
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_WAP = 1;
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_WIFI = 4;
    private static NetStatusReceiver mInstance = null;
    private static String TAG = "NetStatusReceiver";

    private ArrayList<Listener> mListeners;
    /**
     * Type seen at the previous broadcast; it starts INVALID, so a first broadcast that already
     * finds mobile data notifies.
     */
    private int mLastNetworkType;

    private NetStatusReceiver() {
        LogUtils.d(TAG, "NetStatusReceiver new");
        mListeners = new ArrayList<>();
        mLastNetworkType = NETWORKTYPE_INVALID;
    }

    /**
     * Created on the first call under the class lock; every later call returns that same object.
     */
    public static NetStatusReceiver getInstance() {
        if (mInstance == null) {
            synchronized (NetStatusReceiver.class) {
                if (mInstance == null) {
                    mInstance = new NetStatusReceiver();
                }
            }
        }
        return mInstance;
    }

    public void addListener(Listener listener) {
        if (mListeners != null) {
            mListeners.add(listener);
            LogUtils.d(TAG, "NetStatusReceiver add listener");
        }
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
            LogUtils.d(TAG, "NetStatusReceiver remove listener");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = getNetworkType();
        LogUtils.d(TAG, String.format("onReceive, %d", networkType));

        // Only the step into mobile notifies: WIFI to 3G or INVALID to 2G does, while 3G to 2G or
        // mobile to WIFI does not.
        if (!isMobile(mLastNetworkType) && isMobile(networkType) && mListeners != null) {
            for (Listener listener : mListeners) {
                listener.onNetworkTypeChangeToMobile();
            }
        }

        // Stored after notifying, so the check above always compares against the previous
        // broadcast's type.
        mLastNetworkType = networkType;
    }

    /**
     * Reflects the last broadcast, not a fresh query, and stays false until one arrives.
     */
    public boolean isCurMobile() {
        return isMobile(mLastNetworkType);
    }


    public static boolean isMobile(int networkType) {
        return networkType != NETWORKTYPE_INVALID && networkType != NETWORKTYPE_WIFI;
    }

    public static int getNetworkType() {
        int netWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager connectivityManager = (ConnectivityManager)MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as INVALID.
        if (info == null || (!info.isConnected())) {
            netWorkType = NETWORKTYPE_INVALID;
        } else {
            String type = info.getTypeName();

            // Type names other than WIFI and MOBILE fall through both branches and stay INVALID.
            if (type.equalsIgnoreCase("WIFI")) {
                netWorkType = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // A mobile link with a default proxy host is classed as WAP before any speed
                // check; without a proxy host, the radio technology decides between 3G and 2G.
                String proxyHost = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(proxyHost)) {
                    netWorkType = isFastMobileNetwork(MyApplication.getContext()) ? NETWORKTYPE_3G : NETWORKTYPE_2G;
                } else {
                    netWorkType = NETWORKTYPE_WAP;
                }
            }
        }
        return netWorkType;
    }

    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Splits radio technologies into fast (EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPAP, UMTS, EHRPD,
        // LTE) and slow (1xRTT, CDMA, EDGE, GPRS, iDEN). Unknown and any unlisted value count as
        // slow, and LTE is reported as 3G.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    /**
     * The only callback; nothing is sent when the device switches back to wifi or loses its
     * connection.
     */
    interface Listener {
        void onNetworkTypeChangeToMobile();
    }
}
