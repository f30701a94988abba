/*
 * Generates a 16-character random string when constructed and later checks a hex string against
 * it. verifyRandomStr decodes the hex, passes the bytes with 2 to the native Decrypt, reads the
 * result as text and compares it with this same instance's string.
 */
package com.talsazo.check;

import com.talsazo.utility.utils.ByteUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.SignUtils;

public class CheckDevice {
    public static String TAG = CheckDevice.class.getSimpleName();

    static {
        System.loadLibrary("CheckDevicePavo");
    }
    public static native byte[] Decrypt(int irandsize, byte[] inbuf);

    public String randomStr;

    public CheckDevice() {
        randomStr = SignUtils.randomString(16);
    }

    /** 验证随机码一致 */
    public boolean verifyRandomStr(String encryptedHexStr) {
        LogUtils.info(TAG, "getEncryptData decryptHexStr: "+encryptedHexStr);
        byte[] encrypted = ByteUtils.hexToBytes(encryptedHexStr);
        byte[] decrypted = Decrypt(2, encrypted);
        String randomStr_new = ByteUtils.toText(decrypted);

        LogUtils.info(TAG, "checkDevice randomStr_new: "+randomStr_new+" , "+ByteUtils.toHexString(decrypted));
        // Exact, case-sensitive match; any other decrypted text returns false.
        return randomStr_new.equals(randomStr);
    }

}
