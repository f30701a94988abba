/*
 * Stand-in for the Android-BLE library's write callback (not available from a registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleWriteCallback<T extends BleDevice> {

    public abstract void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic);
}
