/*
 * Works out what kind of network the owner activity is on, turns it into an integer code and
 * passes that code to native code through nativeSendConnectionType. SendConnectionType is the
 * entry point that reads the state and sends it. RegisterNetworkReceiver hooks a
 * NetworkChangeReceiver to connectivity broadcasts. Both depend on NativeBridge.mOwnerActivity
 * being set.
 */
package com.quanonia.application;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    native private static void nativeSendConnectionType(int type);

    /**
     * Returns -1 when the state cannot be read: no owner activity, no ConnectivityManager or no
     * active network. Returns 1 for connected Wi-Fi and a subtype code from 2 to 16 for connected
     * mobile data. Anything else gets 0, including a network that is present but not connected.
     */
    private static int GetConnectionType() {
        int connectionType = -1;

        Context context = (NativeBridge.mOwnerActivity);
        if (context == null) {
            return connectionType;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return -1;
        }
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo == null) {
            return -1;
        }

        if ((activeInfo.getType() == ConnectivityManager.TYPE_WIFI) && activeInfo.isConnected()) {
            connectionType = 1;
        } else if ((activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) && activeInfo.isConnected()) {
            connectionType = 0;
            int networkType = activeInfo.getSubtype();
            // Each listed telephony subtype has its own fixed code; for example LTE gives 16 and
            // EDGE gives 4. An unlisted subtype leaves the code at 0, the same value as a
            // non-mobile, non-Wi-Fi network.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    connectionType  = 7;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    connectionType  = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    connectionType  = 11;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    connectionType  = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    connectionType  = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    connectionType  = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    connectionType  = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    connectionType  = 8;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    connectionType  = 10;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectionType  = 9;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectionType  = 15;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    connectionType  = 13;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionType  = 16;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    connectionType  = 12;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    connectionType  = 14;
                    break;
                default:
                    connectionType  = 0;
                    break;
            }
        } else {
            connectionType = 0;
        }

        return connectionType;
    }

    static void RegisterNetworkReceiver() {
        // Each call registers a new receiver instance, so calling this twice leaves two receivers
        // listening for the same broadcast.
        NativeBridge.mOwnerActivity.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static void SendConnectionType() {
        int connectionType = GetConnectionType();
        // -1 is never forwarded, so native code only ever receives codes from 0 to 16.
        if (connectionType != -1) {
            nativeSendConnectionType(connectionType);
        }
    }

}
