/*
 * Stand-in for the Android-BLE library's advertising-data parser (not available from a registry).
 * Reads the length/type/data structures of an advertisement: flags and the local name.
 */
package cn.com.heaton.blelibrary.ble.model;

import java.nio.charset.StandardCharsets;

public class ScanRecord {
    private final int advertiseFlags;
    private final String deviceName;

    private ScanRecord(int advertiseFlags, String deviceName) {
        this.advertiseFlags = advertiseFlags;
        this.deviceName = deviceName;
    }

    /** Returns null when the bytes are not well-formed advertising data. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int flags = -1;
        String name = null;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i++] & 0xff;
            if (length == 0) {
                break;
            }
            if (i + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[i] & 0xff;
            if (type == 0x01) {
                flags = scanRecord[i + 1] & 0xff;
            } else if (type == 0x08 || type == 0x09) {
                name = new String(scanRecord, i + 1, length - 1, StandardCharsets.UTF_8);
            }
            i += length;
        }
        return new ScanRecord(flags, name);
    }
}
