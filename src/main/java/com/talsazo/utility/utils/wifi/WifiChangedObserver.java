/*
 * start registers a ConnectivityManager callback limited to the Wi-Fi transport. onAvailable and
 * onLost arrive on a system thread and are reposted to the main looper, where each registered
 * callback receives true or false in list order. Callbacks can be added at any time: the
 * copy-on-write list lets the main-thread loop iterate while another thread adds.
 */
package com.talsazo.utility.utils.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the Wi-Fi connection and tells every registered callback, on the main thread, when it is
 * connected or lost.
 */
public class WifiChangedObserver {
    public Context context;
    public final List<WifiStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WifiChangedObserver(Context context) {
        // Only the application context is kept, so the observer holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Call start once: each call registers a further system callback, and each one posts its own
     * notification.
     */
    public void start() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyCallbacks(true);
            }

            @Override
            public void onLost(Network network) {
                notifyCallbacks(false);
            }
        });
    }

    public void registerCallback(WifiStatusCallback callback) {
        callbacks.add(callback);
    }

    private void notifyCallbacks(boolean isConnected) {
        // The flag is captured for each event, so callbacks see events in the order they were
        // posted.
        mainHandler.post(() -> {
            for (WifiStatusCallback callback : callbacks) {
                callback.onWifiStatusChanged(isConnected);
            }
        });
    }
}
