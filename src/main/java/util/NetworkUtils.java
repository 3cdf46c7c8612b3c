/*
 * Names the current connection type, checking Wi-Fi before mobile, so a device connected to both
 * reports WIFI.
 */
package util;

import android.content.Context;

import com.zenrira.warrior.core.NetWatchDog;

public class NetworkUtils {

    /**
     * "WIFI", "MOBILE", or "NONE" without a connection.
     */
    public static String getNetworkType(Context context) {
        if (NetWatchDog.isWifiConnected(context)) {
            return "WIFI";
        }
        if (NetWatchDog.isMobileConnected(context)) {
            return "MOBILE";
        }
        return "NONE";
    }
}
