/*
 * Runs a one-shot QR scan. On first creation it asks the camera app for a picture, takes the small
 * bitmap that app returns, decodes it with ZXing's QRCodeReader and hands the text back wrapped in
 * an HmsScan. Every failure, from having no camera app to finding no code, goes through cancel,
 * which shows a toast, sets RESULT_CANCELED and finishes.
 */
package com.talsazo.utility;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.ml.scan.HmsScan;
import com.talsazo.utility.base.BaseActivity;

import java.util.Collections;

/**
 * QR scanner: takes a picture with the camera app and returns the QR code found in it as an HmsScan
 * under "scanResult". A cancelled or unreadable picture ends with RESULT_CANCELED and a message.
 */
public class ScanActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Only on first creation: after a recreation the capture request is already pending, and
        // starting it again would open a second camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                // No app handles the capture intent, so the scan ends at once.
                cancel(R.string.msg_scan_cancelled);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are not this screen's capture and are left alone.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            cancel(R.string.msg_scan_cancelled);
            return;
        }
        // Without EXTRA_OUTPUT the camera app returns a small picture as the "data" extra.
        Bitmap bitmap = data.getParcelableExtra("data");
        // A missing bitmap is treated like a picture with no code in it.
        String text = bitmap == null ? null : decode(bitmap);
        if (text == null) {
            cancel(R.string.msg_not_valid_qrcode);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("scanResult", new HmsScan(text)));
        finish();
    }

    /**
     * Copies the ARGB pixels row by row (stride equals width) into one array, so a 160x120 picture
     * gives 19200 ints. HybridBinarizer thresholds them locally and TRY_HARDER lets the reader
     * search more thoroughly. Returns null when no code is found or it cannot be read.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void cancel(int message) {
        // Uses the application context, so the toast does not depend on this finishing activity.
        Toast.makeText(InitApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
