/*
 * Robolectric tests of adding and configuring a display over BLE, run on a 360x640 dp screen with
 * native graphics so bitmaps are really drawn. Each test starts the app through the Phone field
 * and acts through phone.step commands. Results are checked on screen, in the database through
 * DeviceDao and WifiDao, and on the first entry of phone.devices through its value and file
 * methods. until polls a condition, letting the app run in 200 ms steps, and fails on timeout.
 * stop shuts the phone down and clears the bluetooth property after each test.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.WifiDao;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Adding a device over BLE: DeviceScanActivity finds it, DeviceInfoActivity binds and configures it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeviceAddJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh Phone; stop is
     * the matching teardown.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
        // scanWaitsForBluetoothAndAsksForLocation sets this system property. Clearing it here
        // keeps it from carrying over to later tests in the same JVM.
        System.clearProperty("bluetooth");
    }

    /** Done when a device is found, bound with its Wi-Fi and saved, then listed with its IP. */
    @Test
    public void foundDeviceIsBoundWithWifiSavedAndListedWithItsIp() {
        DisplayDevice device = startAtMain();
        phone.step("tap:iv_add_device");
        // The scan list shows the device's BLE name once it is found.
        until(() -> phone.find(device.name) != null, 5000);
        phone.step("choose:0");
        // Connecting shows the device's mac, then a prompt with an upgrade button, which cancel
        // dismisses below. 15 s allows for the connection and the read.
        until(() -> phone.find(device.mac) != null && phone.find(app(R.string.caption_btn_upgrade)) != null, 15000);
        assertEquals(app(R.string.status_ble_connected), phone.text("tv_device_add_status"));
        phone.step("tap:" + app(R.string.caption_btn_cancel));

        phone.step("tap:ll_btn_device_add_name");
        phone.step("type:edt_dialog_single=Shelf 1");
        phone.step("tap:btn_dialog_single_save");
        // Leaving with an unsaved name must ask first. Continue keeps the user on
        // DeviceInfoActivity.
        phone.step("tap:iv_device_add_back");
        assertNotNull(phone.find(app(R.string.msg_data_has_modified)));
        phone.step("tap:" + app(R.string.caption_btn_continue));
        assertTrue(phone.top() instanceof DeviceInfoActivity);
        // Scan results and the DHCP answer are set before the Wi-Fi dialog opens, so it can offer
        // ShopWifi.
        wifiInRange();
        phone.step("tap:ll_btn_device_add_wifi");
        // The 5-character "short" must be rejected with the under-8 message; the 9-character
        // secret123 is accepted next.
        phone.step("type:edt_dialog_wifi_password=short");
        phone.step("tap:btn_dialog_single_save");
        assertNotNull(phone.find(app(R.string.msg_password_length_less_8)));
        phone.step("tap:confirm_button");
        phone.step("type:edt_dialog_wifi_password=secret123");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:confirm_button");
        // Checked on both sides: the device received ssid and password, and WifiDao remembers the
        // password for that SSID.
        until(() -> phone.find(app(R.string.msg_setting_completed)) != null, 20000);
        assertEquals("ShopWifi", device.value("wifi-ssid"));
        assertEquals("secret123", device.value("wifi-password"));
        assertEquals("secret123", WifiDao.findBySsid("ShopWifi").getPassword());
        phone.step("tap:confirm_button");
        phone.step("tap:tv_device_add_save");

        // The saved row is found by BLE name or client id. Its IP must be the device's own
        // address, and it must have a thumbnail.
        Device saved = DeviceDao.getByBleNameOrClientId(device.name, device.mac);
        assertEquals("Shelf 1", saved.getName());
        assertEquals(device.mac, saved.getClientid());
        assertEquals(device.address, saved.getIpaddr());
        assertEquals("ShopWifi", saved.getWifissid());
        assertNotNull(saved.getThumbnail());
        phone.step("tap:confirm_button");
        // A second rename that is never saved: exit discards it, so the main list still shows
        // Shelf 1 with its IP.
        phone.step("tap:ll_btn_device_add_name");
        phone.step("type:edt_dialog_single=Shelf 9");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:iv_device_add_back");
        phone.step("tap:" + app(R.string.caption_btn_exit));
        assertTrue(phone.top() instanceof MainActivity);
        assertNotNull(phone.find(device.address));
        assertNotNull(phone.find("Shelf 1"));
    }

    /** Bluetooth off shows the enable row; turned on, the scan lists the device; location off asks for the settings. */
    @Test
    public void scanWaitsForBluetoothAndAsksForLocation() {
        // Set before startAtMain so the phone starts with Bluetooth off.
        System.setProperty("bluetooth", "off");
        DisplayDevice device = startAtMain();
        phone.step("tap:iv_add_device");
        assertNotNull(phone.find("ll_adapter_tip"));
        assertNull(phone.find(device.name));
        phone.step("tap:tv_bleadapter_enable");
        // phone.pending holds the intent the tap sent; result:ok then answers that enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.pending.getAction());
        phone.step("result:ok");
        // the system tells of the new state
        phone.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        until(() -> phone.find(device.name) != null, 5000);
        assertNull(phone.find("ll_adapter_tip"));

        phone.step("back");
        LocationManager lm = (LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the next opening of the scan screen must ask for location settings
        // instead of listing devices.
        shadowOf(lm).setLocationEnabled(false);
        phone.step("tap:iv_add_device");
        // shown from onResume, before the activity's own window: reached through the dialog itself
        AlertDialog prompt = (AlertDialog) phone.topDialog();
        assertEquals(app(R.string.gps_not_open), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(phone.find(device.name));
        // The positive button must send the user to the location source settings.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.settle(400);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.pending.getAction());
    }

    /** A QR code sets the name prefix, a bad one shows a message; rescan lists every device again; back closes. */
    @Test
    public void qrCodeSetsPrefixAndRescanResetsIt() throws Exception {
        DisplayDevice device = startAtMain();
        phone.step("tap:iv_add_device");
        until(() -> phone.find(device.name) != null, 5000);
        phone.step("tap:iv_device_scan_qrcode");
        // "@ZZ" sets a name prefix that the device's name does not match, so it is still not
        // listed after 2.5 s.
        phone.step("result:" + qr("@ZZ"));
        until(() -> phone.top() instanceof DeviceScanActivity, 3000);
        phone.settle(2500);
        assertNull(phone.find(device.name));

        // The floating button rescans without the prefix, so the device appears again.
        phone.step("tap:floatingButton");
        until(() -> phone.find(device.name) != null, 5000);

        phone.step("tap:iv_device_scan_qrcode");
        // Text without the prefix form must give the invalid QR code message.
        phone.step("result:" + qr("hello"));
        assertNotNull(phone.find(app(R.string.msg_not_valid_qrcode)));
        phone.step("tap:confirm_button");
        phone.step("tap:iv_device_scan_back");
        assertTrue(phone.top() instanceof MainActivity);
    }

    /** A bound device (already on the shop's Wi-Fi) is not listed; opened from its detail screen its settings reach it and its row is updated. */
    @Test
    public void boundDeviceIsConfiguredAndItsRowUpdated() throws Exception {
        DisplayDevice device = startAtMain();
        // Sends the device the same set-device line the app uses, ending in \r\n, so the device is
        // already on ShopWifi with that password.
        device.onWrite("+SET-DEVICE:{\"types\":\"wifi\",\"ssid\":\"ShopWifi\",\"password\":\"secret123\"}\r\n".getBytes());
        wifiInRange();
        phone.step("tap:" + app(R.string.caption_btn_confirm));
        // A row with the device's BLE name, mac and client id, but no IP, makes it bound, so the
        // scan below must leave it out.
        Device row = new Device();
        row.setName("Shelf 2");
        row.setBlename(device.name);
        row.setBlemac(device.mac);
        row.setClientid(device.mac);
        row.save();
        phone.step("tap:iv_add_device");
        phone.settle(2500);
        assertNull(phone.find(device.name));
        phone.step("tap:iv_device_scan_back");
        phone.step("tap:Shelf 2");
        phone.step("tap:iv_device_detail_more");
        phone.step("choose:" + app(R.string.menu_device_config));
        assertTrue(phone.top() instanceof DeviceInfoActivity);

        String upgrade = app(R.string.caption_btn_upgrade);
        until(() -> phone.find(upgrade) != null, 15000);
        phone.step("tap:" + upgrade);
        // The upgrade button must hand the device the app's known download URL.
        assertEquals(InitApplication.updateEntity.getDownloadUrl(), device.value("upgrade-url"));
        phone.step("tap:confirm_button");
        phone.step("tap:ll_btn_device_add_volume");
        phone.step("tap:iv_brightness_up");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:confirm_button");
        phone.step("tap:ll_btn_device_add_brightness");
        phone.step("tap:iv_brightness_down");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:confirm_button");
        phone.step("tap:ll_btn_device_add_interface");
        phone.step("tap:cb_dialog_device_qr");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:confirm_button");
        // Expected after one step up from the device's starting volume, one step down from its
        // brightness, and ticking the device-QR box; TopMessageBar stays 0.
        assertEquals(51, device.value("volume"));
        assertEquals(79, device.value("brightness"));
        assertEquals(1, device.value("DeviceQR"));
        assertEquals(0, device.value("TopMessageBar"));

        phone.step("tap:iv_device_add_more");
        phone.step("choose:" + app(R.string.menu_read_device_info));
        assertNotNull(phone.find(app(R.string.msg_reading_device_info)));
        until(() -> phone.find(upgrade) != null, 15000);
        phone.step("tap:" + app(R.string.caption_btn_cancel));
        // setDoOutput turns the request into a POST, and getInputStream sends it and waits. The
        // uploaded file shows that the clear-resources menu really removes it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + device.address + "/upload?file_path=files/test/a.txt").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(1);
        c.getInputStream().close();
        assertNotNull(device.file("files/test/a.txt"));
        phone.step("tap:iv_device_add_more");
        phone.step("choose:" + app(R.string.menu_clear_device_res));
        assertNull(device.file("files/test/a.txt"));
        phone.step("tap:confirm_button");

        // Static address: the device keeps it, the switch shows DHCP off, the row takes it and is saved.
        String ip = "127.0.1." + device.address.substring(device.address.lastIndexOf('.') + 1);
        // The ip keeps the last octet of the device address on 127.0.1., so an address ending in
        // .5 gives 127.0.1.5. Turning the DHCP switch off opens the static address dialog.
        phone.step("tap:sw_device_dhcp_auto");
        phone.step("type:edt_dialog_ip=" + ip);
        phone.step("type:edt_dialog_netmask=255.255.255.0");
        phone.step("type:edt_dialog_gateway=127.0.1.1");
        phone.step("tap:btn_dialog_single_save");
        until(() -> phone.find(app(R.string.msg_setting_completed)) != null, 20000);
        phone.step("tap:confirm_button");
        assertEquals(ip, device.value("static-ip"));
        assertEquals(ip, DeviceDao.getById(row.getId()).getIpaddr());
        assertEquals(ip, phone.text("tv_device_add_ipaddr"));
        assertEquals(false, ((Checkable) phone.find("sw_device_dhcp_auto")).isChecked());
        assertNotNull(phone.find("ll_btn_device_add_netmask"));
        phone.step("tap:tv_device_add_save");
        assertNotNull(phone.find(app(R.string.msg_save_successful)));
        phone.step("tap:confirm_button");
        // Turning DHCP back on must clear static-ip on the device and restore the row to the
        // device's own address.
        phone.step("tap:sw_device_dhcp_auto");
        assertEquals("", device.value("static-ip"));
        until(() -> phone.find(app(R.string.msg_setting_completed)) != null, 20000);
        phone.step("tap:confirm_button");
        assertEquals(device.address, DeviceDao.getById(row.getId()).getIpaddr());
        phone.step("tap:iv_device_add_more");
        phone.step("choose:" + app(R.string.menu_reboot_device));
        // The reboot menu item must reach the device exactly once.
        assertEquals(1, device.value("reboots"));
        phone.step("tap:confirm_button");

        // Opened from the detail screen, back returns there rather than to MainActivity.
        phone.step("tap:iv_device_add_back");
        assertTrue(phone.top() instanceof DeviceDetailActivity);
    }

    private DisplayDevice startAtMain() {
        // Fails immediately if start does not end on the main screen.
        phone.start();
        assertTrue(phone.top() instanceof MainActivity);
        return phone.devices.get(0);
    }

    /**
     * The condition is checked before the deadline, so one that is already true returns without
     * settling.
     */
    private void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.settle(200);
        }
    }

    /**
     * Strings are resolved through the app, so the test matches the text the current resources
     * give.
     */
    private String app(int id) {
        return phone.app().getString(id);
    }

    /** The phone's network as its last Wi-Fi scan found it, and its DHCP answer. */
    private void wifiInRange() {
        // The address ints use DhcpInfo's packed layout, as WifiUtils reads it. The scan result
        // describes a WPA2 network named ShopWifi.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf((WifiManager) phone.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ScanResult scan = new ScanResult();
        scan.SSID = "ShopWifi";
        scan.BSSID = "02:00:00:00:00:01";
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scan.frequency = 2437;
        scan.level = -50;
        shadowOf((WifiManager) phone.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
    }

    /** A picture of a QR code holding text, for the camera to return. */
    private static String qr(String text) throws Exception {
        // The bitmap takes its size from the matrix, which encode returns at the requested
        // 200x200.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // deleteOnExit removes the picture when the test JVM ends.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }
}
