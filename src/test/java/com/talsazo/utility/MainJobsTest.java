/*
 * Drives the app through a simulated phone from launch. It waits for the update prompt, checks the
 * parsed update's version and that no update error was logged, then switches the bottom tabs by id
 * and checks one view on each. Last, it scans a generated QR picture and checks that the answer
 * reaches the Devices tab. The Phone instance is started inside the test and torn down by stop
 * after it, so servers, services and activities do not carry over into the next test.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** MainActivity: the update check at start, the bottom bar's tabs, results handed to the current tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone with
     * empty activity and service lists.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Encodes text as a 200 by 200 QR matrix and paints one pixel per cell, black where the bit is
     * set and white elsewhere. It saves the result as a PNG in a temp file and returns the path,
     * in the form the result step takes as a picked file.
     */
    private static String qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void updateCheckPromptsNewerVersionTabsSwitchAndScanResultReachesDevicesTab() throws Exception {
        phone.start();
        StartJobsTest.waitFor(phone, "update prompt", () -> phone.find("New version 2.5") != null);
        // The version held by InitApplication.updateEntity must match the prompt text, so the
        // prompt came from the parsed update and not from fixed text.
        assertEquals("2.5", InitApplication.updateEntity.getVersionName());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("UpdateError")));
        phone.step("tap:OK");

        // Each tab is checked by a view that only it shows: a goods row, the backup button and the
        // scan button.
        phone.step("tap:tab_goods");
        assertNotNull(phone.find("Coca-Cola"));
        phone.step("tap:tab_settings");
        assertNotNull(phone.find("ll_btn_sysparam_data_backup"));
        phone.step("tap:tab_device");
        assertNotNull(phone.find("iv_scan_ip_qrcode"));

        // the QR scanner's answer goes to the Devices tab: a device not bound yet is offered for binding
        phone.step("tap:iv_scan_ip_qrcode");
        // The tap above must have left the scanner's intent pending; result answers it with this
        // picture as data.
        phone.step("result:" + qrPicture("@PT-9"));
        assertTrue(phone.top() instanceof MainActivity);
        // MainActivity stays on top and the Devices tab shows the not-bound message for a device
        // it does not know.
        assertNotNull(phone.find(phone.app().getString(R.string.error_not_bound)));
    }
}
