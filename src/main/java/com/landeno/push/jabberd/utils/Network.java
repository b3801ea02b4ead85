/*
 * Reports connectivity state from the active network through ConnectivityManager and classifies
 * the carrier through TelephonyManager. The three connectivity queries share getActiveNetworkInfo,
 * which returns null when no network is active, so each checks for null first. The carrier check
 * works on its own and returns one of the three int constants.
 */
package com.landeno.push.jabberd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
* @description 网络状态工具类
 * @todo 获取网络状态或类型等
*/
public class Network {
    private static final String TAG = "Network";

    public static final int CUC_WCDMA = 1;
    public static final int CNC_CDMA = 2;
    public static final int OTHER = -1;

    /**
     * True only when an active network exists and is fully connected; one still connecting yields
     * false.
     */
    public static boolean isNetworkUsable(Context context) {
        NetworkInfo anInfo = getActiveNetworkInfo(context);
        return anInfo != null && anInfo.isConnected();
    }

    /**
     * Looser than isNetworkUsable, because an active network that is still connecting also counts.
     */
    public static boolean isNetworkGood(Context context) {
        NetworkInfo anInfo = getActiveNetworkInfo(context);
        return anInfo != null && anInfo.isConnectedOrConnecting();
    }

    /**
     * Null when no network is active, when it is neither connected nor connecting, or when its
     * type name is null.
     */
    public static String getActiveNetworkType(Context context) {
        String result = null;
        NetworkInfo anInfo = getActiveNetworkInfo(context);
        if (anInfo != null && anInfo.isConnectedOrConnecting() && anInfo.getTypeName() != null) {
            result = anInfo.getTypeName();
        }

        return result;
    }

    /**
     * Stays OTHER unless the subscriber ID starts with one of the two prefixes and the network
     * type is not GPRS; for example, a 46001 ID on GPRS still gives OTHER.
     */
    public static int getActiveCarrierType(Context context) {
        int result = OTHER;

        try {
            TelephonyManager telMan = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int activeType = telMan.getNetworkType();
            String imsi = telMan.getSubscriberId();

            if (imsi != null) {
                if (imsi.startsWith("46001")) {
                	//联通
                    result = activeType != TelephonyManager.NETWORK_TYPE_GPRS ? CUC_WCDMA : OTHER;
                } else if (imsi.startsWith("46003")) {
                	//电信
                    result = activeType != TelephonyManager.NETWORK_TYPE_GPRS ? CNC_CDMA : OTHER;
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cmManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cmManager.getActiveNetworkInfo();
    }
}
