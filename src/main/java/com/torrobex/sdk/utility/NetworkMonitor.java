package com.torrobex.sdk.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the device is connected each time connectivity changes.
 */
public class NetworkMonitor {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    private final Context context;
    private final ConnectivityListener listener;

    public NetworkMonitor(Context context, ConnectivityListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                listener.onConnectivityChanged(isConnected());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
