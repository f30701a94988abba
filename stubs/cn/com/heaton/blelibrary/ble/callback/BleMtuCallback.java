/*
 * Stand-in for the Android-BLE library's MTU callback (not available from a registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleMtuCallback<T extends BleDevice> {

    public void onMtuChanged(BleDevice device, int mtu, int status) {
    }
}
