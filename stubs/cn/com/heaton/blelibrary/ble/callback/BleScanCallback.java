/*
 * Stand-in for the Android-BLE library's scan callback (not available from a registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleScanCallback<T extends BleDevice> {

    /** One advertisement: the device, its signal strength in dBm and the raw advertising data. */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onScanFailed(int errorCode) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
