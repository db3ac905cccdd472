/*
 * Reports connectivity from the active network only: a null context, a missing ConnectivityManager
 * or no active network all make isConnected return false.
 */
package com.sylelio.es2installer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Get the network info
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) return cm.getActiveNetworkInfo();
        return null;
    }

    /**
     * Check is there any connectivity
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected());
    }
}
