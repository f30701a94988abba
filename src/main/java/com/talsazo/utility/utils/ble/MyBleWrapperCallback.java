/*
 * Overrides four of the library's per-device callbacks to log connection changes, readiness,
 * confirmed writes and notified values. Connection events are logged at info level. Writes and
 * notifications are logged at debug level, with the characteristic's bytes shown as UTF-8 text
 * next to the device's BLE address.
 */
package com.talsazo.utility.utils.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;

import com.talsazo.utility.bean.BleRssiDevice;
import com.talsazo.utility.utils.LogUtils;

import java.nio.charset.StandardCharsets;

/**
 * Global BLE hooks set in InitApplication.initBle; they only log what happens to every device.
 */
public class MyBleWrapperCallback extends BleWrapperCallback<BleRssiDevice> {
    public static final String TAG = "MyBleWrapperCallback";

    @Override
    public void onConnectionChanged(BleRssiDevice device) {
        LogUtils.info(TAG, "onConnectionChanged " + device.getBleAddress() + " connected=" + device.isConnected());
    }

    @Override
    public void onReady(BleRssiDevice device) {
        LogUtils.info(TAG, "onReady " + device.getBleAddress());
    }

    @Override
    public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
        // getValue holds the bytes that were written. Bytes that are not valid UTF-8 show up as
        // replacement characters in the log.
        LogUtils.debug(TAG, "onWriteSuccess " + device.getBleAddress() + ": " + new String(characteristic.getValue(), StandardCharsets.UTF_8));
    }

    @Override
    public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
        LogUtils.debug(TAG, "onChanged " + device.getBleAddress() + ": " + new String(characteristic.getValue(), StandardCharsets.UTF_8));
    }
}
