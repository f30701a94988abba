/*
 * Stand-in for the Android-BLE library's Bluetooth on/off callback (not available from a registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {

    void onBluetoothStatusChanged(boolean isOn);
}
