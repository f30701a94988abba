/*
 * Stand-in for the Android-BLE library's logger (not available from a registry). Logs only when
 * Ble.options().setLogBleEnable(true) was set.
 */
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    static volatile boolean isDebug;

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }
}
