/*
 * Stand-in for the Android-BLE library's notification callback (not available from a registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleNotifyCallback<T extends BleDevice> {

    /** One notification; characteristic.getValue() holds its bytes. */
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);
}
