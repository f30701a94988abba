/*
 * Connects to one BLE device, reads its settings as JSON replies and lets the user change its
 * name, description, Wi-Fi, IPv4 setup, volume, brightness and display flags. onResume registers a
 * Bluetooth status callback and calls checkBleState, which leads to connectDevice; once the link
 * is ready, onReady enables notifications and readDeviceInfo asks for each key. notifyCallback
 * parses every reply into editedDevice, the values shown in the rows, and savedDevice, the record
 * written to storage. Dialog listeners change one of the two records and send a Commands call,
 * sometimes starting a polling loop that waits for notifyCallback to set deviceIp. Background
 * threads reach the views only through numbered handler messages.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.BleRssiDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.WifiInfo;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.SysParamDao;
import com.talsazo.utility.dao.WifiDao;
import com.talsazo.utility.device.Commands;
import com.talsazo.utility.dialog.BrightnessDialog;
import com.talsazo.utility.dialog.InterfaceDialog;
import com.talsazo.utility.dialog.Ipv4Dialog;
import com.talsazo.utility.dialog.SingleEditDialog;
import com.talsazo.utility.dialog.VolumeDialog;
import com.talsazo.utility.dialog.WifiDialog;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.ByteUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.Utils;
import com.talsazo.utility.utils.WifiScanner;
import com.talsazo.utility.utils.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The six status codes are the case labels of updateStatus; statusIdle has no case there, so
     * passing it leaves the status row unchanged.
     */
    public final int statusConnected = 1;
    public final int statusConnecting = 2;
    public final int statusDisconnected = 3;
    public final int statusIdle = 4;
    public final int statusReady = 5;
    public final int statusFailed = 6;
    /**
     * Filled by scanWifi from the phone's Wi-Fi scan and handed to the Wi-Fi dialog; a failed scan
     * leaves it cleared.
     */
    public List wifiList = new ArrayList();
    /**
     * Overwritten by generateToken before each request built in pollNetworkConfig, where it fills
     * the Token field.
     */
    public String token = "asekey";
    public LinearLayout adapterTipLayout;
    public TextView enableBleView;
    public ImageView backButton;
    public TextView saveButton;
    public ImageView moreButton;
    public ImageView newVersionIcon;
    public LinearLayout nameRow;
    public LinearLayout descRow;
    public LinearLayout wifiRow;
    public LinearLayout interfaceRow;
    public LinearLayout volumeRow;
    public LinearLayout brightnessRow;
    public LinearLayout firmwareRow;
    public LinearLayout ipAddrRow;
    public ImageView ipAddrIcon;
    public LinearLayout netmaskRow;
    public LinearLayout gatewayRow;
    public TextView nameView;
    public TextView descView;
    public TextView wifiSsidView;
    public TextView ipAddrView;
    public TextView netmaskView;
    public TextView gatewayView;
    public TextView volumeView;
    public TextView brightnessView;
    public TextView bleNameView;
    public TextView bleMacView;
    public TextView clientIdView;
    public TextView firmwareView;
    public TextView heightView;
    public TextView widthView;
    public TextView statusView;
    public ImageView statusIcon;
    public Switch dhcpSwitch;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Shared BLE library instance; every connect, write, notify and MTU call below goes through
     * it.
     */
    public Ble ble = Ble.getInstance();
    /**
     * Created in initData from the address and name passed in the intent; connectDevice,
     * readDeviceInfo, the polling loops and every Commands call use this one object.
     */
    public BleRssiDevice bleDevice;
    public VolumeDialog volumeDialog;
    public BrightnessDialog brightnessDialog;
    public SingleEditDialog singleEditDialog;
    public WifiDialog wifiDialog;
    public InterfaceDialog interfaceDialog;
    public Ipv4Dialog ipv4Dialog;
    public LinearLayout infoLayout;
    /**
     * Set to this in onCreate so the inner listeners and the handler can pass the screen to toast,
     * popup and scanner helpers.
     */
    public DeviceInfoActivity activity;
    /**
     * True when the screen opens for a device not yet stored; it decides between insert and update
     * and whether the info block is shown.
     */
    public boolean isAdd;
    /**
     * Changed only through refreshViews and saveDevice; when true the save button replaces the
     * menu button and leaving asks for confirmation.
     */
    public boolean dataModified;
    public String bleName;
    public String bleAddress;
    public String ipAddress;
    public long deviceId;
    /**
     * The stored record: name and description are edited here directly, and it is what saveDevice
     * writes.
     */
    public Device savedDevice;
    /**
     * Holds the values read back from the device and shown in the rows; volume, brightness,
     * firmware and the display flags are kept only here.
     */
    public Device editedDevice;
    /**
     * Mirrors whether the device reported a static IP; message 501 copies it into the switch and
     * hides or shows the netmask and gateway rows.
     */
    public boolean dhcpAuto = true;
    /**
     * Null until a reply brings a usable IP; both polling loops clear it and wait for
     * notifyCallback to set it again, and the save button sends server settings only when it is
     * set.
     */
    public String deviceIp = null;
    public String gateway;
    public String netmask;
    public boolean firmwareNewVersion;
    public boolean doneReceived;
    /**
     * 1.0 is the "not read" value: readDeviceInfo resets it, and message 100 treats it still being
     * 1.0 as a failed read.
     */
    public float firmwareVersion = 1.0f;
    /**
     * Parsed in onCreate from the update entity's version name; it stays 0 if that fails, so it
     * never exceeds the firmware version.
     */
    public float appVersion;
    /**
     * Last "Protocol" value from the device; sendServerConfig sends the HTTP-SERVER setting only
     * when this is empty or different.
     */
    public String protocol = null;
    public boolean readingInfo;
    /**
     * Turning the switch on sends an empty address, netmask and gateway; turning it off opens the
     * IPv4 dialog with the stored values.
     */
    public CompoundButton.OnCheckedChangeListener dhcpCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.sw_device_dhcp_auto:
                    if (isChecked) {
                        Commands.setIpv4(ble, bleDevice, "", "", "");
                    } else {
                        showIpv4Dialog(R.id.ll_btn_device_add_ipadddr
                                , savedDevice.getIpaddr()
                                , savedDevice.getNetmask()
                                , savedDevice.getGateway());
                    }
                    break;
            }
        }
    };
    /**
     * Drives the status row from library connection events and stops automatic reconnection after
     * repeated changes.
     */
    public BleConnectCallback<BleRssiDevice> connectCallback = new BleConnectCallback<BleRssiDevice>() {
        @Override
        public void onConnectionChanged(BleRssiDevice device) {
            // Counts every change, connected ones included. connectDevice starts it at 2, so the
            // fourth change brings it to 6, which passes the limit below.
            bleDevice.setReConnectNum(bleDevice.getReConnectNum() + 1);
            if (device.isConnected()) {
                device.setAutoConnecting(false);
                // On connect the stored record takes the name, address and network values held by
                // the library's device object.
                savedDevice.setBlename(device.getBleName());
                savedDevice.setBlemac(device.getBleAddress());
                savedDevice.setIpaddr(device.getIp_address());
                savedDevice.setNetmask(device.getNetmask());
                savedDevice.setGateway(device.getGateway());
                updateStatus(statusConnected);
            } else if (device.isConnecting()) {
                updateStatus(statusConnecting);
            } else if (device.isDisconnected()) {
                updateStatus(statusDisconnected);
            }
            // An automatic reconnect in progress overrides whatever status the branches above set.
            if (device.isAutoConnecting()) {
                updateStatus(statusConnecting);

            }
            // Stops reconnecting and shows the failure status; with a start value of 2 this
            // happens on the fourth change (2, 3, 4, 5, 6).
            if (bleDevice.getReConnectNum() > 5) {
                bleDevice.setAutoConnecting(false);
                ble.cancelAutoConnects();
                updateStatus(statusFailed);
            }
        }

        @Override
        public void onConnectFailed(BleRssiDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            LogUtils.debug("DeviceInfoActivity", "onConnectFailed: " + device.isConnecting() + "连接异常，异常状态码:" + errorCode);
        }

        @Override
        public void onConnectCancel(BleRssiDevice device) {
            super.onConnectCancel(device);
            LogUtils.debug("DeviceInfoActivity", "onConnectCancel: " + device.getBleName());
        }

        @Override
        public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
        }

        @Override
        public void onReady(BleRssiDevice device) {
            super.onReady(device);
            // The MTU request waits 400 ms on its own thread, while notifications are enabled at
            // once below.
            new Thread(() -> {
                try {
                    Thread.sleep(400);
                    ble.setMTU(device.getBleAddress(), 500, mtuCallback);
                } catch (InterruptedException e) {
                    LogUtils.error(e.getMessage());
                }
            }).start();

            // Notifications must be on before readDeviceInfo sends requests, since every reply
            // arrives through notifyCallback.
            ble.enableNotify(bleDevice, true, notifyCallback);
            updateStatus(statusConnected);
            // readDeviceInfo sleeps for several seconds, so it runs off the callback thread.
            new Thread(() -> {
                readDeviceInfo();
            }).start();
        }
    };
    /**
     * Only the success callback is overridden, and its body is empty, so writes need no follow-up
     * here.
     */
    public BleWriteCallback<BleRssiDevice> writeCallback = new BleWriteCallback<BleRssiDevice>() {
        @Override
        public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
        }
    };
    /**
     * Logs the result of the MTU request; onReady asks for 500.
     */
    public BleMtuCallback<BleRssiDevice> mtuCallback = new BleMtuCallback<BleRssiDevice>() {
        @Override
        public void onMtuChanged(BleDevice device, int mtu, int status) {
            super.onMtuChanged(device, mtu, status);
            LogUtils.info("DeviceInfoActivity", "onMtuChanged " + device.getBleAddress() + ":" + device.getBleName() + ":" + status);
        }
    };
    public BleNotifyCallback<BleRssiDevice> notifyCallback = new BleNotifyCallback<BleRssiDevice>() {

        // Parses each JSON reply of the device and copies the values into both device records.
        @Override
        public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
            // s keeps the whole value for logging and for the "+DONE" check. json is built with one
            // byte fewer and is the text parsed as JSON.
            String s = ByteUtils.toText(characteristic.getValue());
            String json = ByteUtils.toTextPrefix(characteristic.getValue(), characteristic.getValue().length - 1);
            LogUtils.info("DeviceInfoActivity", "onChanged " + device.getBleAddress() + ": " + s);
            // A reply starting with "+DONE" sets doneReceived; such text does not start with a
            // brace, so every JSON block below throws and only logs.
            if (s.startsWith("+DONE")) {
                doneReceived = true;
            }

            // Each key sits in its own try block, so a reply missing a key (getString or getInt
            // throws) skips only that key and the other blocks still apply.
            try {
                String ssid = new JSONObject(json).getString("wifi-ssid");
                if (ssid != null) {
                    editedDevice.setWifissid(ssid);
                    savedDevice.setWifissid(ssid);
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                String mac = new JSONObject(json).getString("mac");
                if (!TextUtils.isEmpty(mac)) {
                    editedDevice.setClientid(mac);
                    savedDevice.setClientid(mac);
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                String ip = new JSONObject(json).getString("ip");
                // An empty value or the all-zero address counts as no IP: deviceIp goes back to
                // null, which keeps the polling loops waiting.
                if (!TextUtils.isEmpty(ip) && !ip.equals("000.000.000.000")) {
                    deviceIp = ip;
                    editedDevice.setIpaddr(deviceIp);
                    savedDevice.setIpaddr(deviceIp);
                } else {
                    deviceIp = null;
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                // A usable static IP takes over deviceIp and both records and means DHCP is off;
                // the literal text "null" is treated like an empty value.
                String deviceStaticIp = new JSONObject(json).getString("static-ip");
                LogUtils.debug("static-ip = " + deviceStaticIp);
                if (!TextUtils.isEmpty(deviceStaticIp) && !deviceStaticIp.equals("000.000.000.000") && !deviceStaticIp.equals("null")) {

                    deviceIp = deviceStaticIp;
                    editedDevice.setIpaddr(deviceIp);
                    savedDevice.setIpaddr(deviceIp);
                    dhcpAuto = false;
                } else {

                    dhcpAuto = true;
                }
                // Posted only when this key parsed, so the DHCP switch and rows are refreshed
                // through the handler after static-ip replies.
                handler.sendEmptyMessage(501);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                // A missing key throws before the assignment and keeps the previous gateway, while
                // an empty value clears the field to null.
                gateway = new JSONObject(json).getString("gateway");
                LogUtils.debug("gateway = " + gateway);
                if (!TextUtils.isEmpty(gateway)) {
                    editedDevice.setGateway(gateway);
                    savedDevice.setGateway(gateway);
                } else {
                    gateway = null;
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }

            try {
                netmask = new JSONObject(json).getString("Netmask");
                LogUtils.debug("Netmask = " + netmask);
                if (!TextUtils.isEmpty(netmask)) {
                    editedDevice.setNetmask(netmask);
                    savedDevice.setNetmask(netmask);
                } else {
                    netmask = null;
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }

            try {
                // Display flags, volume and brightness go only to editedDevice; savedDevice stores
                // none of them here.
                int showTopMessageBar = new JSONObject(json).getInt("TopMessageBar");
                editedDevice.setShow_TopMessageBar(showTopMessageBar);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }

            try {
                int showBottomStatusBar = new JSONObject(json).getInt("BottomStatusBar");
                editedDevice.setShow_BottomStatusBar(showBottomStatusBar);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                int showSystemStatusPanel = new JSONObject(json).getInt("SystemStatusPanel");
                editedDevice.setShow_SystemStatusPanel(showSystemStatusPanel);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }

            try {
                int showDeviceQR = new JSONObject(json).getInt("DeviceQR");
                editedDevice.setShow_DeviceQR(showDeviceQR);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                int volume = new JSONObject(json).getInt("volume");
                editedDevice.setVolume(volume);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                int brightness = new JSONObject(json).getInt("brightness");
                editedDevice.setBrightness(brightness);
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                // app_version feeds both the firmware row and the number that message 100 compares
                // with appVersion.
                String app_version = new JSONObject(json).getString("app_version");
                if (app_version != null) {
                    editedDevice.setFirmware(app_version);
                    // The first character is dropped before parsing, so a value such as "v2.3"
                    // gives 2.3; text that does not parse leaves firmwareVersion unchanged.
                    String version = app_version.substring(1);
                    firmwareVersion = Float.parseFloat(version);
                }
            } catch (Exception ex) {
                LogUtils.error(ex.getMessage());
            }
            try {
                // Read by sendServerConfig; a missing key keeps the previous value, which
                // readDeviceInfo resets to null.
                protocol = new JSONObject(json).getString("Protocol");
            } catch (Exception ex) {
            }
            try {
                int statusBar = new JSONObject(json).getInt("status-bar");
            } catch (Exception ex) {
            }
            try {
                // The reported screen size replaces the 800 by 1280 default from initData in both
                // records.
                int lcd_screen_width = new JSONObject(json).getInt("lcd_screen_width");
                editedDevice.setWidth(lcd_screen_width);
                savedDevice.setWidth(lcd_screen_width);
            } catch (Exception ex) {
            }
            try {
                int lcd_screen_height = new JSONObject(json).getInt("lcd_screen_height");
                editedDevice.setHeight(lcd_screen_height);
                savedDevice.setHeight(lcd_screen_height);
            } catch (Exception ex) {
            }

            // An existing device is written to storage on every reply; a new one waits for the
            // save button.
            if (!isAdd) {
                savedDevice.update(savedDevice.getId());
            }
            // statusReady posts message 401, so every reply redraws the rows from editedDevice.
            updateStatus(statusReady);
        }
    };
    /**
     * Handles cancel and save from the Wi-Fi dialog; save checks the password and asks for
     * confirmation before anything is sent.
     */
    public View.OnClickListener wifiDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    wifiDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    wifiDialog.applyInput();
                    String ssid = wifiDialog.ssidSpinner.getSelectedItem().toString();
                    String password = wifiDialog.passwordEdit.getText().toString();
                    // The chosen network's type decides below whether a password is needed.
                    WifiScanner.WifiInfo wifiInfo = wifiDialog.selectedWifi;
                    // The SSID row changes before the password check, so a rejected password still
                    // leaves the new name shown.
                    editedDevice.setWifissid(ssid);
                    wifiSsidView.setText(editedDevice.getWifissid());

                    switch (wifiInfo.getWifiType()) {
                        // Open networks send an empty password whatever was typed.
                        case OPEN:
                            password = "";
                            break;
                        default:
                            // Secured networks need at least 8 characters; shorter input shows an
                            // error and returns with the dialog still open.
                            if (password.length() < 8) {
                                ToastUtils.showError(activity
                                        , ""
                                        , getString(R.string.msg_password_length_less_8));
                                return;
                            }
                            break;
                    }

                    // The confirm handler carries SSID, password and screen; saveWifi runs only
                    // when the user confirms the warning.
                    SaveWifiOnConfirmListener confirmListener = new SaveWifiOnConfirmListener();
                    confirmListener.ssid = ssid;
                    confirmListener.password = password;
                    confirmListener.activity = activity;
                    ToastUtils.showWarning(activity, ssid, getString(R.string.msg_ask_continue)).setCancelText(getString(R.string.caption_btn_cancel)).setConfirmClickListener(confirmListener);

            }
        }
    };
    /**
     * Applies a static IPv4 setup entered in the dialog.
     */
    public View.OnClickListener ipv4DialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    ipv4Dialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    String ipaddr = ipv4Dialog.ipEdit.getText().trim();
                    String netmask2 = ipv4Dialog.netmaskEdit.getText().trim();
                    String gateway2 = ipv4Dialog.gatewayEdit.getText().trim();

                    // Blank fields keep the current value in editedDevice but are still passed as
                    // blanks to setIpv4 below.
                    if (!ipaddr.isEmpty()) {
                        editedDevice.setIpaddr(ipaddr);
                    }
                    if (!netmask2.isEmpty()) {
                        editedDevice.setNetmask(netmask2);
                    }
                    if (!gateway2.isEmpty()) {
                        editedDevice.setGateway(gateway2);
                    }
                    // Server settings go first; this call sleeps 200 ms after each write on the
                    // calling thread.
                    sendServerConfig();
                    boolean b = Commands.setIpv4(ble, bleDevice, ipaddr, netmask2, gateway2);
                    // pollNetworkConfig can block for over a minute, so it runs on its own thread.
                    if (b) {
                        new Thread(() -> {
                            pollNetworkConfig();
                        }).start();

                    } else {
                        ToastUtils.showError(activity
                                , ""
                                , getString(R.string.error_cmd_send_failed));
                    }
                    ipv4Dialog.dismiss();
                    // Marks the screen as modified so the save button appears.
                    refreshViews(true);
                    break;
            }
        }
    };
    public View.OnClickListener volumeDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    volumeDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    // The value is applied only when the dialog was opened from the volume row.
                    if (volumeDialog.getViewId() == R.id.ll_btn_device_add_volume) {
                        int volume = volumeDialog.seekBar.getProgress();
                        editedDevice.setVolume(volume);
                        boolean done = Commands.setVolume(ble, bleDevice, volume);
                        if (done) {

                            ToastUtils.showSuccess(activity
                                    , ""
                                    , getString(R.string.msg_setting_completed));
                        } else {
                            ToastUtils.showError(activity
                                    , ""
                                    , getString(R.string.error_cmd_send_failed));
                        }
                    }
                    volumeDialog.dismiss();
                    // The row shows the new value even when sending failed, since editedDevice was
                    // already changed.
                    volumeView.setText("" + editedDevice.getVolume());
                    break;
            }
        }
    };
    public View.OnClickListener brightnessDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    brightnessDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    if (brightnessDialog.getViewId() == R.id.ll_btn_device_add_brightness) {
                        int brightness = brightnessDialog.seekBar.getProgress();
                        // As with volume, the value is stored in editedDevice before sending, so
                        // the row shows it whatever the result.
                        editedDevice.setBrightness(brightness);
                        boolean done = Commands.setBrightness(ble, bleDevice, brightness);
                        if (done) {

                            ToastUtils.showSuccess(activity
                                    , ""
                                    , getString(R.string.msg_setting_completed));
                        } else {
                            ToastUtils.showError(activity
                                    , ""
                                    , getString(R.string.error_cmd_send_failed));
                        }
                    }
                    brightnessDialog.dismiss();
                    brightnessView.setText("" + editedDevice.getBrightness());
                    break;
            }
        }
    };
    public View.OnClickListener interfaceDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    interfaceDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    // The four checkbox states go to editedDevice and are then sent together in
                    // one setInterface command; the dialog closes whatever the result.
                    if (interfaceDialog.getViewId() == R.id.ll_btn_device_add_interface) {
                        boolean showTopMessageBar = interfaceDialog.topMessageBarCheck.isChecked();
                        boolean showBottomStatusBar = interfaceDialog.bottomStatusBarCheck.isChecked();
                        boolean showSystemStatusPanel = interfaceDialog.systemStatusPanelCheck.isChecked();
                        boolean showDeviceQR = interfaceDialog.deviceQrCheck.isChecked();

                        editedDevice.setShow_TopMessageBar(showTopMessageBar);
                        editedDevice.setShow_BottomStatusBar(showBottomStatusBar);
                        editedDevice.setShow_SystemStatusPanel(showSystemStatusPanel);
                        editedDevice.setShow_DeviceQR(showDeviceQR);

                        boolean done = Commands.setInterface(ble, bleDevice
                                , showTopMessageBar
                                , showBottomStatusBar
                                , showSystemStatusPanel
                                , showDeviceQR
                        );

                        if (done) {
                            ToastUtils.showSuccess(activity
                                    , ""
                                    , getString(R.string.msg_setting_completed));
                        } else {
                            ToastUtils.showError(activity
                                    , ""
                                    , getString(R.string.error_cmd_send_failed));
                        }
                    }
                    interfaceDialog.dismiss();
                    break;
            }
        }
    };
    public View.OnClickListener singleEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_single_cancel:
                    singleEditDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    int type = singleEditDialog.getViewId();
                    String val = singleEditDialog.editText.getText().toString().trim();
                    // An empty entry returns without closing the dialog and changes nothing.
                    if (val.isEmpty()) {
                        return;
                    }
                    // Name and description are written to savedDevice, the stored record, and
                    // refreshViews(true) then shows the save button.
                    switch (type) {
                        case R.id.ll_btn_device_add_name:
                            savedDevice.setName(val);
                            break;
                        case R.id.ll_btn_device_add_desc:
                            savedDevice.setDesc(val);
                            break;
                    }
                    singleEditDialog.dismiss();
                    refreshViews(true);
                    break;
            }
        }
    };
    /**
     * Runs the view updates that background threads request by message number; the numbers have
     * meaning only inside this switch.
     */
    public Handler handler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.hide();
                    // Still 1.0 means no app_version reply was parsed during readDeviceInfo;
                    // otherwise a newer app-side version, such as 2.1 against 2.0, flags an
                    // upgrade and posts 201.
                    if (firmwareVersion == 1.0f) {
                        ToastUtils.showWarning(activity
                                , ""
                                , getString(R.string.error_read_device_failed));
                    } else if (appVersion > firmwareVersion) {
                        firmwareNewVersion = true;
                        sendEmptyMessage(201);
                    }
                    break;
                case 101:
                    // Shows the loading toast that message 100 hides.
                    readingInfo = true;
                    ToastUtils.showLoading(activity
                            , ""
                            , getString(R.string.msg_reading_device_info));
                    break;
                case 201:
                    LogUtils.info("isFirmwareNewVersion = " + firmwareNewVersion);
                    // The icon follows the flag, and the upgrade prompt opens only when the flag
                    // is set.
                    newVersionIcon.setVisibility(firmwareNewVersion ? View.VISIBLE : View.GONE);
                    if (firmwareNewVersion) {
                        showUpgradeDialog();
                    }
                    break;
                case 202:
                    ToastUtils.hide();
                    ToastUtils.showError(activity
                            , ""
                            , String.format(getString(R.string.msg_error_firmware_version), String.valueOf(firmwareVersion)));

                    break;
                case 301:
                    // Loading toast for the polling loops; message 302 replaces it on timeout and
                    // 300 on success.
                    readingInfo = true;
                    ToastUtils.showLoading(activity
                            , ""
                            , getString(R.string.msg_wifi_get_ip));
                    break;
                case 302:
                    ToastUtils.hide();
                    ToastUtils.showError(activity
                            , ""
                            , getString(R.string.errot_wifi_get_ip));
                    break;
                case 300:
                    ToastUtils.hide();
                    ToastUtils.showSuccess(activity
                            , ""
                            , getString(R.string.msg_setting_completed));
                    break;
                case 401:
                    showEditedDevice();
                    break;
                case 501:
                    // With DHCP on, the netmask and gateway rows are hidden and the IP row can't
                    // be tapped; with a static IP they show and the row opens the IPv4 dialog.
                    dhcpSwitch.setChecked(dhcpAuto);
                    if (dhcpAuto) {
                        netmaskRow.setVisibility(View.GONE);
                        gatewayRow.setVisibility(View.GONE);
                        ipAddrRow.setClickable(false);
                        ipAddrIcon.setVisibility(View.INVISIBLE);
                    } else {
                        netmaskRow.setVisibility(View.VISIBLE);
                        gatewayRow.setVisibility(View.VISIBLE);
                        ipAddrRow.setClickable(true);
                        ipAddrIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Starts a connection to bleDevice; called from checkBleState and when the adapter turns on.
     */
    public final void connectDevice() {
        // On Android 6 and later without location services, prompts to open location settings
        // (request code 4), but the connect below runs either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cn.com.heaton.blelibrary.ble.utils.Utils.isGpsOpen(DeviceInfoActivity.this)) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("")
                    .setMessage(R.string.gps_not_open)
                    .setPositiveButton("OK", (dialogInterface, i) -> {
                        Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableBtIntent, 4);
                    }).setNegativeButton("Cancel", null)
                    .create()
                    .show();
        }

        // Starting at 2 leaves four connection changes before onConnectionChanged gives up.
        bleDevice.setReConnectNum(2);
        bleDevice.setAutoConnecting(true);

        ble.connect(bleDevice, connectCallback);

    }

    private void initListeners() {
        enableBleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        descRow.setOnClickListener(this);
        wifiRow.setOnClickListener(this);
        interfaceRow.setOnClickListener(this);
        volumeRow.setOnClickListener(this);
        brightnessRow.setOnClickListener(this);
        firmwareRow.setOnClickListener(this);
        ipAddrRow.setOnClickListener(this);
        netmaskRow.setOnClickListener(this);
        gatewayRow.setOnClickListener(this);
        // The switch is handled as a click in onClick, where isChecked already holds the new
        // state.
        dhcpSwitch.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; readDeviceInfo shows its own loading toast and
                // sleeps, so it runs on a new thread.
                refreshLayout.setRefreshing(false);
                new Thread(() -> {
                    readDeviceInfo();
                }).start();

            }
        });
    }

    /**
     * Must run after initView, since refreshViews writes to the views.
     */
    private void initData() {
        // editedDevice always starts empty; savedDevice is a new record in add mode or the stored
        // one loaded by deviceId.
        editedDevice = new Device();
        if (isAdd) {
            savedDevice = new Device();
        } else {
            savedDevice = DeviceDao.getById(deviceId);
        }

        editedDevice.setBlename(bleName);
        editedDevice.setBlemac(bleAddress);
        editedDevice.setIpaddr(ipAddress);

        // Both records take the BLE name, address and IP given by the intent, replacing any stored
        // values.
        savedDevice.setBlename(bleName);
        savedDevice.setBlemac(bleAddress);
        savedDevice.setIpaddr(ipAddress);

        // A zero size means unknown; 800 by 1280 is used until the device reports lcd_screen_width
        // and lcd_screen_height.
        if (savedDevice.getWidth() == 0) {
            savedDevice.setWidth(800);
        }
        if (savedDevice.getHeight() == 0) {
            savedDevice.setHeight(1280);
        }
        editedDevice.setWidth(savedDevice.getWidth());
        editedDevice.setHeight(savedDevice.getHeight());
        refreshViews(false);

        // Built after refreshViews; onResume, which runs after onCreate, uses it to connect.
        bleDevice = new BleRssiDevice(bleAddress, bleName);
    }

    private void initView() {
        refreshLayout = findViewById(R.id.sv_devices);

        adapterTipLayout = findViewById(R.id.ll_adapter_tip);
        // The Bluetooth-off tip starts hidden; checkBleState and the status callback show it.
        adapterTipLayout.setVisibility(View.GONE);
        enableBleView = findViewById(R.id.tv_bleadapter_enable);

        infoLayout = findViewById(R.id.ll_device_add_info);
        backButton = findViewById(R.id.iv_device_add_back);
        saveButton = findViewById(R.id.tv_device_add_save);
        moreButton = findViewById(R.id.iv_device_add_more);
        ipAddrIcon = findViewById(R.id.iv_device_add_ipaddr);

        nameRow = findViewById(R.id.ll_btn_device_add_name);
        descRow = findViewById(R.id.ll_btn_device_add_desc);
        wifiRow = findViewById(R.id.ll_btn_device_add_wifi);
        interfaceRow = findViewById(R.id.ll_btn_device_add_interface);
        volumeRow = findViewById(R.id.ll_btn_device_add_volume);
        brightnessRow = findViewById(R.id.ll_btn_device_add_brightness);
        firmwareRow = findViewById(R.id.ll_btn_device_firmware_version);
        ipAddrRow = findViewById(R.id.ll_btn_device_add_ipadddr);
        netmaskRow = findViewById(R.id.ll_btn_device_add_netmask);
        gatewayRow = findViewById(R.id.ll_btn_device_add_gateway);
        dhcpSwitch = findViewById(R.id.sw_device_dhcp_auto);

        nameView = findViewById(R.id.tv_device_add_name);
        descView = findViewById(R.id.tv_device_add_desc);
        wifiSsidView = findViewById(R.id.tv_device_add_wifissid);
        ipAddrView = findViewById(R.id.tv_device_add_ipaddr);
        netmaskView = findViewById(R.id.tv_device_add_netmask);
        gatewayView = findViewById(R.id.tv_device_add_gateway);

        bleNameView = findViewById(R.id.tv_device_add_blename);
        bleMacView = findViewById(R.id.tv_device_add_blemac);
        clientIdView = findViewById(R.id.tv_device_add_clintid);
        volumeView = findViewById(R.id.tv_device_add_volume);
        brightnessView = findViewById(R.id.tv_device_add_brightness);
        firmwareView = findViewById(R.id.tv_device_firmware_version);
        widthView = findViewById(R.id.tv_device_width);
        heightView = findViewById(R.id.tv_device_height);

        statusView = findViewById(R.id.tv_device_add_status);
        statusIcon = findViewById(R.id.iv_client_status);
        newVersionIcon = findViewById(R.id.iv_new_version);
    }

    /**
     * Called before every request in pollNetworkConfig; its result goes into the Token field.
     */
    public String generateToken() {
        String s = "";
        return s;
    }

    /**
     * Run from onResume: missing BLE support shows a toast and closes the screen, a disabled
     * adapter shows the tip row, and an enabled one connects.
     */
    public final void checkBleState() {
        if (!ble.isSupportBle(this)) {
            Utils.showToast(R.string.ble_not_supported);
            finish();
        }

        if (!ble.isBleEnable()) {
            adapterTipLayout.setVisibility(View.VISIBLE);
        } else {
            connectDevice();
        }
    }

    /**
     * Blocks the calling thread; an interrupt only prints the trace and returns early.
     */
    public void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With unsaved changes the user picks continue, which only closes the prompt, or exit; both
     * exit paths return RESULT_OK with an empty intent.
     */
    public void confirmExit() {
        if (dataModified) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.msg_data_has_modified))
                    .setContentText("")
                    .setConfirmText(getString(R.string.caption_btn_continue))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sd) {
                            sd.dismissWithAnimation();

                        }
                    })
                    .setCancelButton(getString(R.string.caption_btn_exit), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sd) {
                            sd.dismissWithAnimation();
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    })
                    .show();
        } else {
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Registered again on every onResume. Turning Bluetooth off shows the tip; turning it on hides
     * it and reconnects.
     */
    public final void registerBleStatusCallback() {
        ble.setBleStatusCallback(new BleStatusCallback() {

            @Override
            public void onBluetoothStatusChanged(boolean isOn) {
                BleLog.i("DeviceInfoActivity", "onBluetoothStatusOn: 蓝牙是否打开>>>>:" + isOn);
                adapterTipLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
                if (isOn) {
                    connectDevice();
                }

            }
        });
    }

    /**
     * Returns whether the scan started; on success wifiList is replaced by findConnectedWifi's
     * result, on failure it stays cleared and onClick shows no dialog.
     */
    public final boolean scanWifi() {
        boolean b = true;
        wifiList.clear();
        WifiScanner wifiScanner = new WifiScanner(activity);
        b = wifiScanner.startScan();
        if (b) {
            wifiList = wifiScanner.findConnectedWifi();
            LogUtils.info("wifi list size: " + wifiList.size());
        }
        return b;
    }

    /**
     * Same wait as after a Wi-Fi save; both go through pollWifiIp.
     */
    public final void pollWifiIpForDhcp() {
        pollWifiIp();
    }

    public final void pollWifiIpAfterSave() {

        pollWifiIp();
    }

    /**
     * Labels and icons are matched by index, and onSelect's position uses the same order: 0 reads
     * info, 1 clears resources, 2 reboots.
     */
    public void showMoreMenu(View anchor) {
        new XPopup.Builder(activity)
                .atView(anchor)
                .asAttachList(new String[]{getString(R.string.menu_read_device_info), getString(R.string.menu_clear_device_res), getString(R.string.menu_reboot_device)},
                        new int[]{R.drawable.ic_menu_read, R.drawable.ic_menu_clear, R.drawable.ic_menu_restore},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {
                                    case 0:
                                        // readDeviceInfo sleeps, so it runs on a new thread.
                                        new Thread(() -> {
                                            readDeviceInfo();
                                        }).start();

                                        break;
                                    case 1:
                                        boolean cleared = Commands.clearResources(ble, bleDevice);
                                        if (cleared) {

                                            ToastUtils.showSuccess(activity
                                                    , ""
                                                    , getString(R.string.msg_sended_clear_resources));
                                        } else {
                                            ToastUtils.showError(activity
                                                    , ""
                                                    , getString(R.string.error_cmd_send_failed));
                                        }
                                        break;
                                    case 2:
                                        boolean rebooted = Commands.reboot(ble, bleDevice);
                                        if (rebooted) {

                                            ToastUtils.showSuccess(activity
                                                    , ""
                                                    , getString(R.string.msg_sended_reboot_device));
                                        } else {
                                            ToastUtils.showError(activity
                                                    , ""
                                                    , getString(R.string.error_cmd_send_failed));
                                        }
                                        break;
                                }
                            }
                        })
                .setContentGravity(Gravity.LEFT)
                .show();
    }

    /**
     * Returns at once when not connected. It resets firmware version and protocol so message 100
     * can tell whether app_version came back, shows a loading toast, waits 1 s, then requests each
     * key.
     */
    public void readDeviceInfo() {
        if (!bleDevice.isConnected()) return;

        bleDevice.setFirmware_version("");
        firmwareVersion = 1.0f;
        protocol = null;
        handler.sendEmptyMessage(101);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // These names must match the keys parsed in notifyCallback, case included, as with
        // "Netmask" and "Protocol".
        String[] sArray = {"app_version"
                , "wifi-ssid"
                , "mac"
                , "ip"
                , "static-ip"
                , "gateway"
                , "Netmask"
                , "Protocol"
                , "volume"
                , "brightness"
                , "BottomStatusBar"
                , "SystemStatusPanel"
                , "TopMessageBar"
                , "DeviceQR"
                , "lcd_screen_width"
                , "lcd_screen_height"
        };
        // Each of the 16 requests goes out on its own thread, 200 ms apart, so the loop takes
        // about 3.2 s after the 1 s wait.
        for (String key : sArray) {
            new Thread() {
                public void run() {
                    Commands.requestParam(ble, bleDevice, key);
                }
            }.start();

            sleepMs(200);
        }
        // Sent once the last request is out; replies arriving later still update the rows through
        // notifyCallback.
        handler.sendEmptyMessage(100);
    }

    // Keeps asking the device for its IP address and SSID until an IP arrives or the wait times out.
    public void pollWifiIp() {
        if (!bleDevice.isConnected()) return;

        handler.sendEmptyMessage(301);
        deviceIp = null;
        // Waits 5 s before the first request.
        sleepMs(5000);

        int i = 0;
        // i grows by 100 per pass and each pass sleeps about 100 ms, so the 120000 limit ends the
        // wait about 120 s after the 5 s pause, with message 302.
        int maxWait = 120000;
        while (deviceIp == null) {
            sleepMs(100);
            i += 100;
            if (i > maxWait) {
                handler.sendEmptyMessage(302);
                return;
            }
            // A new thread starts on every pass while its two requests take about 400 ms, so
            // several request threads overlap.
            new Thread() {
                public void run() {
                    String key = "ip";
                    Commands.requestParam(ble, bleDevice, key);
                    sleepMs(200);
                    key = "wifi-ssid";
                    Commands.requestParam(ble, bleDevice, key);
                    sleepMs(200);
                }
            }.start();
        }
        // Reached only once deviceIp was set; message 300 replaces the loading toast with success.
        handler.sendEmptyMessage(300);
    }

    // Keeps asking the device for its static IP settings until an IP arrives or the wait times out.
    public void pollNetworkConfig() {
        if (!bleDevice.isConnected()) return;

        handler.sendEmptyMessage(301);
        // Same start as pollWifiIp: loading toast, cleared deviceIp, 5 s pause.
        deviceIp = null;
        sleepMs(5000);

        int i = 0;
        // Each pass sleeps 100 ms, plus 200 ms after each of the three requests, about 700 ms in
        // all, so i grows by 700. The 60000 limit is passed about 60 s after the 5 s pause.
        int maxWait = 60000;
        while (deviceIp == null) {
            sleepMs(100);
            i += 700;
            if (i > maxWait) {
                handler.sendEmptyMessage(302);
                return;
            }

            // The three static settings are asked for on every pass; replies fill gateway and
            // netmask, and a usable static-ip ends the loop.
            String[] sArray = {
                    "static-ip"
                    , "gateway"
                    , "Netmask"
            };
            for (String v : sArray) {
                token = generateToken();
                byte[] data = null;
                // The request line is built here: for the key gateway the text is
                // +GET-DEVICE:{"types":"gateway","Token":...} followed by CR and LF.
                String s = "+GET-DEVICE:"
                        + "{"
                        + "\"types\":" + "\"" + v + "\""
                        + ",\"Token\":" + "\"" + token + "\""
                        + "}\r\n"
                        ;
                try {
                    // Java always supports UTF-8, so in practice this does not throw and data is
                    // set.
                    data = s.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtils.info("GETDEVICE", s + ByteUtils.toHexString(data));
                byte[] finalData = data;
                // The write runs on its own thread while this loop sleeps 200 ms before the next
                // key.
                new Thread() {
                    public void run() {
                        ble.write(bleDevice, finalData, writeCallback);
                    }
                }.start();

                sleepMs(200);
            }
        }
        handler.sendEmptyMessage(300);
    }

    /**
     * Handles taps on the header buttons, the editable rows and the DHCP switch; ids without a
     * case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bleadapter_enable:
                // Asks the system to turn Bluetooth on (request code 1); the status callback then
                // connects.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableBtIntent, 1);
                return;
            case R.id.iv_device_add_back:
                confirmExit();
                return;
            case R.id.iv_device_add_more:
                showMoreMenu(v);
                return;
            case R.id.tv_device_add_save:
                // Save acts only with pending changes; server settings go first when a device IP
                // is known, and sendServerConfig sleeps on this thread.
                if (dataModified) {
                    if (deviceIp != null) {
                        sendServerConfig();
                    }
                    saveDevice();
                }
                return;
            case R.id.ll_btn_device_add_name:
                showSingleEditDialog(v.getId(), InputType.TYPE_CLASS_TEXT, 100, getString(R.string.item_title_name), savedDevice.getName());
                return;
            case R.id.ll_btn_device_add_desc:
                showSingleEditDialog(v.getId(), InputType.TYPE_CLASS_TEXT, 200, getString(R.string.item_title_desc), savedDevice.getDesc());
                return;
            case R.id.ll_btn_device_add_ipadddr:
                showIpv4Dialog(v.getId()
                        , savedDevice.getIpaddr()
                        , savedDevice.getNetmask()
                        , savedDevice.getGateway());
                return;

            case R.id.sw_device_dhcp_auto:
                // The click arrives after the toggle, so checked means DHCP was just turned on: an
                // empty address, netmask and gateway are sent and the IP is polled on a new
                // thread.
                if (dhcpSwitch.isChecked()) {
                    boolean b = Commands.setIpv4(ble, bleDevice, "", "", "");
                    if (b) {
                        new Thread(() -> {
                            pollWifiIpForDhcp();
                        }).start();

                    } else {
                        ToastUtils.showError(activity
                                , ""
                                , getString(R.string.error_cmd_send_failed));
                    }
                } else {
                    // Turning DHCP off opens the IPv4 dialog, whose save sends the static
                    // settings.
                    showIpv4Dialog(R.id.ll_btn_device_add_ipadddr
                            , savedDevice.getIpaddr()
                            , savedDevice.getNetmask()
                            , savedDevice.getGateway());

                }

                return;
            case R.id.ll_btn_device_add_wifi:
                // The dialog opens only if the Wi-Fi scan started.
                boolean b = scanWifi();
                if (b) {
                    showWifiDialog(v.getId(), 1, getString(R.string.item_title_wifi), wifiList);
                }
                return;
            case R.id.ll_btn_device_add_interface:
                showInterfaceDialog(v.getId(), getString(R.string.item_title_interface)
                        , editedDevice.isShow_TopMessageBar()
                        , editedDevice.isShow_BottomStatusBar()
                        , editedDevice.isShow_SystemStatusPanel()
                        , editedDevice.isShow_DeviceQR()
                );
                return;
            case R.id.ll_btn_device_add_volume:
                showVolumeDialog(v.getId(), getString(R.string.item_title_volume), editedDevice.getVolume());
                return;
            case R.id.ll_btn_device_add_brightness:
                showBrightnessDialog(v.getId(), getString(R.string.item_title_brightness), editedDevice.getBrightness());
                return;
            // The netmask, gateway and firmware rows have listeners but take no action here.
            case R.id.ll_btn_device_add_netmask:
                return;
            case R.id.ll_btn_device_add_gateway:
                return;
            case R.id.ll_btn_device_firmware_version:
                return;
        }
    }

    public void showIpv4Dialog(int id
            , String ipaddr
            , String netmask2
            , String gateway2) {
        // The dialog is prefilled from the phone's current Wi-Fi connection: its IP and two
        // gateway values read through WifiUtils.
        String ssid2ip = WifiUtils.getSsidIp(activity);
        WifiUtils.getWifiInfo(activity);
        String stationGw = WifiUtils.getStationGateway();
        String ssidGw = WifiUtils.getSsidGateway(activity);
        ipv4Dialog = new Ipv4Dialog(ipv4DialogListener
                , id
                , ssid2ip
                , stationGw
                , ssidGw
        );
        // Every dialog uses the tag "myDialog2"; each show replaces its field, so the listeners
        // act on the latest dialog of each kind.
        ipv4Dialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showVolumeDialog(int id
            , String title
            , int volume
    ) {
        // The current volume presets the dialog; volumeDialogListener applies it only when the id
        // is the volume row.
        volumeDialog = new VolumeDialog(volumeDialogListener
                , id
                , title
                , volume
        );
        volumeDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showBrightnessDialog(int id
            , String title
            , int brightness
    ) {
        brightnessDialog = new BrightnessDialog(brightnessDialogListener
                , id
                , title
                , brightness
        );
        brightnessDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showWifiDialog(int id
            , int action
            , String title
            , List list) {

        // wifiDialogListener later reads the chosen SSID, password and network type back from this
        // dialog.
        wifiDialog = new WifiDialog(wifiDialogListener
                , id
                , action
                , title
                , list
        );
        wifiDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showInterfaceDialog(int id
            , String title
            , boolean show_TopMessageBar
            , boolean show_BottomStatusBar
            , boolean show_SystemStatusPanel
            , boolean show_DeviceQR

    ) {

        interfaceDialog = new InterfaceDialog(interfaceDialogListener
                , id
                , title
                , show_TopMessageBar
                , show_BottomStatusBar
                , show_SystemStatusPanel
                , show_DeviceQR
        );
        interfaceDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showSingleEditDialog(int id
            , int inputType
            , int maxlength
            , String title
            , String text) {

        // maxlength comes from onClick: 100 for the name and 200 for the description; the id tells
        // singleEditListener which field to write.
        singleEditDialog = new SingleEditDialog(singleEditListener
                , id
                , inputType
                , maxlength
                , title
                , text
        );
        singleEditDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    /**
     * statusReady changes no text; it posts message 401 so the rows are redrawn from editedDevice.
     */
    public final void updateStatus(int status) {
        switch (status) {

            case statusConnected:
                statusView.setText(getString(R.string.status_ble_connected));
                statusIcon.setImageResource(R.drawable.ble_green);
                break;
            case statusConnecting:
                statusView.setText(getString(R.string.status_ble_connecting));
                statusIcon.setImageResource(R.drawable.ble_yellow);
                break;
            case statusDisconnected:
                statusView.setText(getString(R.string.status_ble_disconnected));
                statusIcon.setImageResource(R.drawable.ble_red);
                break;

            case statusReady:
                handler.sendEmptyMessage(401);
                break;
            case statusFailed:
                statusView.setText(getString(R.string.status_ble_connect_fialed));
                statusIcon.setImageResource(R.drawable.ble_red);
                break;
        }
    }

    /**
     * Shows editedDevice in every value row; unlike refreshViews it leaves name, description,
     * buttons and dataModified alone.
     */
    public final void showEditedDevice() {

        wifiSsidView.setText(editedDevice.getWifissid());
        ipAddrView.setText(editedDevice.getIpaddr());
        netmaskView.setText(editedDevice.getNetmask());
        gatewayView.setText(editedDevice.getGateway());

        volumeView.setText("" + editedDevice.getVolume());
        brightnessView.setText("" + editedDevice.getBrightness());

        bleNameView.setText(editedDevice.getBlename());
        bleMacView.setText(editedDevice.getBlemac());
        clientIdView.setText(editedDevice.getClientid());
        firmwareView.setText(editedDevice.getFirmware());
        widthView.setText("" + editedDevice.getWidth());
        heightView.setText("" + editedDevice.getHeight());

    }

    public final void showUpgradeDialog() {
        // The title shows the version from the app's update entity, and the upgrade button sends
        // that entity's download URL to the device; the dialog is not cancelable, so only its
        // buttons close it.
        new AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.msg_need_to_upgrade), InitApplication.updateEntity.getVersionName()))
                .setMessage(getString(R.string.msg_need_to_upgrade_msg))
                .setPositiveButton(getString(R.string.caption_btn_upgrade), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean b = Commands.sendUpgrade(ble, bleDevice, InitApplication.updateEntity.getDownloadUrl());
                        if (b) {

                            ToastUtils.showSuccess(activity
                                    , ""
                                    , getString(R.string.msg_sended_upgrade));
                        } else {
                            ToastUtils.showError(activity
                                    , ""
                                    , getString(R.string.error_cmd_send_failed));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.caption_btn_cancel), null)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Runs only while connected and only when protocol is empty (not read yet, or reset by
     * readDeviceInfo) or differs from "HTTP-SERVER": stored appid and appsecret go first when both
     * exist, then the protocol. Each write is followed by a 200 ms sleep on the calling thread.
     */
    public void sendServerConfig() {
        if (!bleDevice.isConnected()) return;

        String appid = SysParamDao.getValue("appid");
        String appsecret = SysParamDao.getValue("appsecret");
        if (TextUtils.isEmpty(protocol)) {
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appsecret)) {
                Commands.setAppCredentials(ble, bleDevice, appid, appsecret);
                sleepMs(200);
            }
            Commands.setProtocol(ble, bleDevice, "HTTP-SERVER");
            sleepMs(200);
        } else {
            // A device that already reports HTTP-SERVER gets nothing.
            if (!protocol.equals("HTTP-SERVER")) {
                if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appsecret)) {
                    Commands.setAppCredentials(ble, bleDevice, appid, appsecret);
                    sleepMs(200);
                }
                Commands.setProtocol(ble, bleDevice, "HTTP-SERVER");
                sleepMs(200);
            }
        }
    }

    public final void saveWifi(String ssid, String password) {

        // Keeps the password for this SSID in local storage, updating the existing row or adding
        // one, before anything is sent.
        WifiInfo wi = WifiDao.findBySsid(ssid);
        if (wi != null) {
            wi.setPassword(password);
            wi.save();
        } else {
            wi = new WifiInfo();
            wi.setSsid(ssid);
            wi.setPassword(password);
            wi.save();
        }

        // Server settings go before the Wi-Fi command; when the command is sent,
        // pollWifiIpAfterSave waits for an IP on a new thread.
        sendServerConfig();

        if (Commands.setWifi(ble, bleDevice, ssid, password)) {
            new Thread(() -> {
                pollWifiIpAfterSave();
            }).start();
        } else {
            ToastUtils.showError(activity
                    , ""
                    , getString(R.string.error_cmd_send_failed));
        }
    }

    private void saveDevice() {
        // A new device gets the default image as thumbnail and is inserted; an existing one is
        // updated by its id. dataModified is then cleared and the save button hidden.
        if (isAdd) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_unkown);
            byte[] thumb = BitmapUtils.bitmapToBytes(bmp, 300);
            savedDevice.setThumbnail(thumb);

            savedDevice.save();
        } else {
            savedDevice.update(savedDevice.getId());
        }
        dataModified = false;

        ToastUtils.showSuccess(activity
                , ""
                , getString(R.string.msg_save_successful));
        refreshViews(false);
    }

    private void refreshViews(boolean dataModified) {
        // Returns before savedDevice exists; otherwise dataModified takes the argument, so callers
        // pass true after an edit and false after loading or saving.
        if (savedDevice == null) return;
        this.dataModified = dataModified;
        // The info block is shown only in add mode.
        if (isAdd) {
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        if (dataModified) {
            saveButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // Name and description come from savedDevice; every other row comes from editedDevice.
        nameView.setText(savedDevice.getName());
        descView.setText(savedDevice.getDesc());
        wifiSsidView.setText(editedDevice.getWifissid());

        ipAddrView.setText(editedDevice.getIpaddr());
        netmaskView.setText(editedDevice.getNetmask());
        gatewayView.setText(editedDevice.getGateway());

        volumeView.setText("" + editedDevice.getVolume());
        brightnessView.setText("" + editedDevice.getBrightness());

        bleNameView.setText(editedDevice.getBlename());
        bleMacView.setText(editedDevice.getBlemac());
        clientIdView.setText(editedDevice.getClientid());
        firmwareView.setText(editedDevice.getFirmware());
        widthView.setText("" + editedDevice.getWidth());
        heightView.setText("" + editedDevice.getHeight());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_bleinfo);

        activity = this;

        Intent intent = getIntent();
        // Extras: deviceId (0 if absent), isAdd, BLE name, BLE address and IP.
        deviceId = intent.getLongExtra("deviceId", 0);
        isAdd = intent.getBooleanExtra("isAdd", false);
        bleName = intent.getStringExtra("bleName");
        bleAddress = intent.getStringExtra("bleAddress");
        ipAddress = intent.getStringExtra("ipAddress");
        try {
            // A missing or non-numeric version name leaves appVersion at 0, so message 100 never
            // flags an upgrade.
            appVersion = Float.parseFloat(InitApplication.updateEntity.getVersionName());
        } catch (Exception e) {
        }

        // A null address becomes empty before initData builds bleDevice from it.
        if (bleAddress == null) bleAddress = "";
        // Order matters: views first, then listeners on them, then initData, which fills the
        // views.
        initView();
        initListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending connection or disconnects, stops automatic reconnection and detaches
        // the four callbacks from the library.
        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
            ble.cancelAutoConnects();
            ble.cancelCallback(connectCallback);
            ble.cancelCallback(writeCallback);
            ble.cancelCallback(mtuCallback);
            ble.cancelCallback(notifyCallback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event opens confirmExit; repeats from a held key are
                // ignored.
                if (event.getRepeatCount() == 0) {
                    confirmExit();
                }
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        registerBleStatusCallback();
        checkBleState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same teardown as onDestroy; when the screen returns, onResume reconnects through
        // checkBleState.
        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
            ble.cancelAutoConnects();
            ble.cancelCallback(connectCallback);
            ble.cancelCallback(writeCallback);
            ble.cancelCallback(mtuCallback);
            ble.cancelCallback(notifyCallback);
        }
    }

    /**
     * Holds only a weak reference to the activity it is built for.
     */
    public static class NoLeakHandler extends Handler {
        public WeakReference activityRef;

        public NoLeakHandler(DeviceInfoActivity activity) {
            activityRef = new WeakReference(activity);
        }

    }
}
