package com.talsazo.utility.utils.wifi;

/**
 * Told on the main thread when the phone's Wi-Fi connection comes or goes.
 */
public interface WifiStatusCallback {
    void onWifiStatusChanged(boolean isConnected);
}
