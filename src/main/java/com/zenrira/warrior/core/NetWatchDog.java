/*
 * Listens for connectivity broadcasts and tells one NetChangeListener when the network is lost,
 * when Wi-Fi is reported, or when mobile data is active; static helpers also query the current
 * state directly. The constructor prepares a CONNECTIVITY_ACTION filter, startWatch registers the
 * receiver on the application context and stopWatch unregisters it. Both swallow any exception, so
 * an unmatched or repeated call has no visible effect. The listener may be null or replaced at any
 * time.
 */
package com.zenrira.warrior.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class NetWatchDog {
    private static final String TAG = "NetWatchDog";

    private Context mContext;
    private NetChangeListener mNetChangeListener;
    private IntentFilter mNetIntentFilter = new IntentFilter();

    /**
     * Compares the active network with the network carried in the broadcast's EXTRA_NETWORK_INFO.
     * No active network means disconnected. Wi-Fi is reported only when both the active network
     * and the extra are Wi-Fi, and mobile whenever the active network is mobile. For example, an
     * active Wi-Fi network with a mobile extra, or with no extra at all, triggers no callback.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            Bundle extras = intent.getExtras();

            NetworkInfo preInfo = null;
            if(extras != null){
                preInfo = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            }

            if (info == null) {

                if (mNetChangeListener != null) {
                    mNetChangeListener.onNetDisconnected();
                }
            }else if(info.getType() == ConnectivityManager.TYPE_WIFI && preInfo != null && preInfo.getType() == ConnectivityManager.TYPE_WIFI){
                if (mNetChangeListener != null) {
                    mNetChangeListener.onWifiConnected();
                }
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                if (mNetChangeListener != null) {
                    mNetChangeListener.onMobileConnected();
                }
            }
        }
    };

    public NetWatchDog(Context context) {
        // Keeping the application context means startWatch and stopWatch always use the same
        // context, which unregisterReceiver needs.
        mContext = context.getApplicationContext();
        mNetIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * True only when an active network exists and is connected or still connecting.
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Asks for the mobile network by type rather than the active network, so the answer does not
     * depend on which network is active. A null info for that type gives false.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnectedOrConnecting();
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        mNetChangeListener = netChangeListener;
    }

    public void startWatch() {
        try {
            mContext.registerReceiver(mReceiver, mNetIntentFilter);
        }catch(Exception e){

        }
    }

    public void stopWatch() {
        try {
            mContext.unregisterReceiver(mReceiver);
        }catch(Exception e){

        }
    }

    public static interface NetChangeListener {
        /**
         * 当连接到mobile网络
         */
        public void onMobileConnected();

        /**
         * 当连接到wifi网络
         */
        public void onWifiConnected();

        /**
         * 当前无网络
         */
        public void onNetDisconnected();

    }
}
