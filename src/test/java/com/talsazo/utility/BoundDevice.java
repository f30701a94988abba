package com.talsazo.utility;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;

import java.io.File;
import java.io.FileOutputStream;


/** The phone started with the stand-in device already bound, and QR pictures for the camera. */
class BoundDevice {
    /** Template "Video + 1 good" (800x640 video over an 800x640 label) as StartActivity seeds it. */
    static final String TEMPLATE = "e18475d5adcbd3d57128f0dbd31fba90";
    /** Seeded ids: good 1 "Strawberry", media 1 "Strawberry.png", media 6 "Strawberry_Vertical_HalfScreen.mp4". */
    static final long STRAWBERRY = 1, IMAGE = 1, VIDEO = 6;

    /**
     * Starts the phone and, before its main screen opens, binds each stand-in ("Shelf 1", "Shelf 2",
     * ...) as DeviceInfoActivity's save leaves a device (the BLE add flow is issue 8's): a Device row
     * with the stand-in's mac as client id and BLE address, its BLE name, Wi-Fi and IP (ip "" = none
     * read yet), showing the seeded good and the given media on the template above. Returns the first.
     */
    static DisplayDevice start(Phone phone, String ip, long media) {
        System.setProperty("start.wait", "0");
        try {
            phone.start();
        } finally {
            System.clearProperty("start.wait");
        }
        for (DisplayDevice d : phone.devices) {
            Device device = new Device();
            device.setName("Shelf " + (phone.devices.indexOf(d) + 1));
            device.setBlename(d.name);
            device.setBlemac(d.mac);
            device.setClientid(d.mac);
            device.setIpaddr(ip == null ? d.address : ip);
            device.setWifissid("ShopWifi");
            device.setWidth(d.width);
            device.setHeight(d.height);
            device.setTemplate_uuid(TEMPLATE);
            device.save();
            add(device, "good", STRAWBERRY);
            add(device, "video", media);
        }
        for (int i = 0; i < 300 && !(phone.top() instanceof MainActivity); i++) {
            phone.settle(100);
        }
        // The update check at start shows its prompt: the user closes it.
        for (int i = 0; i < 40 && phone.find("alertTitle") == null; i++) {
            phone.settle(100);
        }
        if (phone.find("alertTitle") != null) {
            phone.step("back");
        }
        phone.settle(500);
        phone.show("bound");
        return phone.devices.get(0);
    }

    static void add(Device device, String type, long id) {
        DeviceDetail detail = new DeviceDetail();
        detail.setType(type);
        detail.setLink_id(id);
        detail.setDevice(device);
        detail.save();
    }

    /** A PNG of the QR code of text, as the camera would photograph it. */
    static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }
}
