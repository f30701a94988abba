/*
 * Stand-in for the Android-BLE library's device factory (not available from a registry): Ble asks
 * it for the device object of each scan result.
 */
package cn.com.heaton.blelibrary.ble.model;

public class BleFactory<T extends BleDevice> {

    @SuppressWarnings("unchecked")
    public T create(String address, String name) {
        return (T) new BleDevice(address, name);
    }
}
