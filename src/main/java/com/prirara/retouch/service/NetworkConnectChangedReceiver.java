/*
 * Turns connectivity broadcasts into a boolean callback on networkListener. The callback gets true
 * when the active network is a connected Wi-Fi or mobile link and false when there is no active
 * network; other states are only logged.
 */
package com.prirara.retouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.base.core.listener.NetworkChangeListener;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * The owner of the receiver sets this; while it is null, changes are only logged.
     */
    public NetworkChangeListener networkListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other broadcast actions are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Log.i("xxx", "CONNECTIVITY_ACTION");
            // Null means there is no default network, and that is the only case reported as false.
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info != null) {
                if (info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.e("netlog", "当前WiFi连接可用 ");
                        if(networkListener!=null){
                            networkListener.onNetworkChanged(true);
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("netlog", "当前移动网络连接可用 ");
                        if(networkListener!=null){
                            networkListener.onNetworkChanged(true);
                        }
                    }
                } else {
                    // An active network that is known but not connected only logs here and does
                    // not call the listener, the same as a connected network of any type other
                    // than Wi-Fi or mobile.
                    Log.e("netlog", "当前没有网络连接，请确保你已经打开网络 ");
                }

                // Diagnostic dump of the network details, run whenever an active network exists.
                Log.e("xxx", "info.getTypeName()" + info.getTypeName());
                Log.e("xxx", "getSubtypeName()" + info.getSubtypeName());
                Log.e("xxx", "getState()" + info.getState());
                Log.e("xxx", "getDetailedState()" + info.getDetailedState().name());
                Log.e("xxx", "getDetailedState()" + info.getExtraInfo());
                Log.e("xxx", "getType()" + info.getType());
            } else {
                Log.e("netlog", "当前没有网络连接，请确保你已经打开网络 ");
                if(networkListener!=null){
                    networkListener.onNetworkChanged(false);
                }
            }
        }
    }
}
