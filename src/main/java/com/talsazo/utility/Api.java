package com.talsazo.utility;

/**
 * 全局常量
 */
public class Api {
    /**
     * Debug logging (LogUtils, XAOP, BLE, XUpdate) is on only when this is true.
     */
    public static final boolean IS_DEBUG = false;

    /**
     * BLE GATT service of the device, its write characteristic and its notify/read characteristic.
     */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID_READ = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * Storage assumed for a device (bytes) until it reports its own: 1 GiB.
     */
    public static final long DEFAULT_STORAGE = 1024L * 1024 * 1024;

    /**
     * Developer credentials seeded into SysParam and sent to the device. Placeholders.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Version text shown on the start and settings screens, filled by StartActivity from the
     * package's versionName.
     */
    public static String versionName = "";
}
