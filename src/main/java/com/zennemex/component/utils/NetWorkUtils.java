/*
 * Maps the active network to one small code: 0 when nothing is connected or the transport is
 * neither Wi-Fi nor mobile, 1 for Wi-Fi, and 2, 3 or 4 for mobile networks, graded by the
 * connection's subtype.
 */
package com.zennemex.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile 2G, 3 mobile 3G, 4 mobile 4G or newer.
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no default network, and a network that is still connecting
        // also counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any other transport, for example Ethernet, returns 0, the same code as no network.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                // Every subtype not named above, including an unknown value, lands on 3.
                return 3;
        }
    }
}
