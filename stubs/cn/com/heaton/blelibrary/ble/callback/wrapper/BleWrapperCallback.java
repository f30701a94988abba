/*
 * Stand-in for the Android-BLE library's global callback (not available from a registry): Ble
 * calls it for every device, next to the per-call callbacks.
 */
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class BleWrapperCallback<T extends BleDevice> {

    public void onConnectionChanged(T device) {
    }

    public void onReady(T device) {
    }

    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {
    }

    public void onChanged(T device, BluetoothGattCharacteristic characteristic) {
    }
}
