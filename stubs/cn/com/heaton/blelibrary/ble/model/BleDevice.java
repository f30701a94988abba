/*
 * Stand-in for the Android-BLE library's device model (not available from a registry), written
 * from the app's calls. Ble sets the connection state.
 */
package cn.com.heaton.blelibrary.ble.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String bleAddress;
    private final String bleName;
    private volatile int connectionState = DISCONNECTED;
    private volatile boolean autoConnecting;
    private ScanRecord scanRecord;

    protected BleDevice(String address, String name) {
        this.bleAddress = address;
        this.bleName = name;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == CONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECTED;
    }

    public void setConnectionState(int state) {
        this.connectionState = state;
    }

    public boolean isAutoConnecting() {
        return autoConnecting;
    }

    public void setAutoConnecting(boolean autoConnecting) {
        this.autoConnecting = autoConnecting;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    /** Every device reached through this stand-in is a BLE-only device. */
    public int getDeviceType() {
        return BluetoothDevice.DEVICE_TYPE_LE;
    }
}
