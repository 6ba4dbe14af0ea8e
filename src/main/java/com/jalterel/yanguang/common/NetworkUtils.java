/*
 * Reads the active network from the connectivity service and reports whether it is connected and
 * what kind it is.
 */
package com.jalterel.yanguang.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    public enum NetType {Wifi, Mobile, Other, None}

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected();
    }

    public static NetType getConnectedType(Context context) {
        NetworkInfo ni = active(context);
        // No active network and a network that is still connecting both count as None, matching
        // isConnected being false.
        if (ni == null || !ni.isConnected()) return NetType.None;
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) return NetType.Wifi;
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) return NetType.Mobile;
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, is Other.
        return NetType.Other;
    }
}
