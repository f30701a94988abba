/*
 * Stand-in for the Android-BLE library's connection callback (not available from a registry),
 * written from the app's calls. Ble calls it on the main thread.
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleConnectCallback<T extends BleDevice> {

    /** Called after every change of device.isConnecting()/isConnected()/isDisconnected(). */
    public abstract void onConnectionChanged(T device);

    public void onConnectFailed(T device, int errorCode) {
    }

    public void onConnectCancel(T device) {
    }

    /** This stand-in has no GATT client, so gatt is null. */
    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }

    /** The device is connected and can take writes. */
    public void onReady(T device) {
    }
}
