/*
 * One shared instance keeps the listener list. addListener registers the receiver with the
 * application on the first listener, and removeListener unregisters it when the last one leaves.
 * onReceive turns each connectivity broadcast into a Wi-Fi yes or no and compares it with the
 * recorded state.
 */
package com.zennolor.ap.tv.vieraremote3.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import java.util.LinkedList;

import app.log.Logger;

/**
 * Watches the Wi-Fi connection and tells the listeners when it comes up or goes down. The
 * connectivity receiver is registered while at least one listener is added.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    private static NetworkManager instance = new NetworkManager();

    private LinkedList<ConnectionListener> listeners = new LinkedList<>();
    /**
     * The last state seen; null until the first broadcast, which only records it.
     */
    private Boolean wifiConnected = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only an active, connected Wi-Fi network counts, so a switch from Wi-Fi to mobile
            // data reads as false and is reported as a disconnect.
            boolean connected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            Logger.logVerbose(TAG, "Wi-Fi connected: " + connected);
            // Listeners hear only changes: recorded true and now false gives one onDisconnected
            // each, while a repeated true does nothing.
            if (wifiConnected != null && wifiConnected != connected) {
                // Iterates over a copy, so a listener can add or remove itself inside its callback
                // without breaking the loop.
                for (ConnectionListener listener : new LinkedList<>(listeners)) {
                    if (connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                }
            }
            wifiConnected = connected;
        }
    };

    public static NetworkManager getInstance() {
        return instance;
    }

    public synchronized void addListener(ConnectionListener listener) {
        // Null and repeated listeners are ignored, so each listener gets one call per change.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            ElreliaRemoteApplication.getInstance().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(ConnectionListener listener) {
        // remove returns false for a listener never added, which leaves the receiver registered.
        // Clearing the state makes the first broadcast after a new registration only record again.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            ElreliaRemoteApplication.getInstance().unregisterReceiver(receiver);
            wifiConnected = null;
        }
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
