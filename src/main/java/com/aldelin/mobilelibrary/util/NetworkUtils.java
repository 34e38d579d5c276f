/*
 * Both checks ask ConnectivityManager for the active network and report whether it is connected.
 */
package com.aldelin.mobilelibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 网络是否可用
     *
     * @return true when the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service there is no way to tell, so this counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 同 {@link #isNetworkAvailable(Context)}
     */
    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }
}
