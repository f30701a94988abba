package com.talsazo.utility.device;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import com.talsazo.utility.bean.BleRssiDevice;
import com.talsazo.utility.utils.LogUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE commands to the display device. Each one writes a single UTF-8 line to the write
 * characteristic, in the form DeviceInfoActivity.pollNetworkConfig writes by hand:
 * <pre>
 * +GET-DEVICE:{"types":"volume","Token":""}\r\n
 * +SET-DEVICE:{"types":"volume","value":50,"Token":""}\r\n
 * </pre>
 * "types" names the setting and the other keys carry its values. The device answers a GET with
 * {"key":value} and a SET with "+DONE" (or "+ERROR"), each followed by one terminator byte,
 * through the notify characteristic. Every method returns true when the frame was handed to the
 * BLE stack, false when it could not be sent (not connected, MTU not yet raised).
 */
public class Commands {
    public static final String TAG = "Commands";
    public static final String GET = "+GET-DEVICE:";
    public static final String SET = "+SET-DEVICE:";

    /**
     * The frames are sent without waiting for a result; the answer comes as a notification.
     */
    public static final BleWriteCallback<BleRssiDevice> writeCallback = new BleWriteCallback<BleRssiDevice>() {
        @Override
        public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
            LogUtils.debug(TAG, "onWriteSuccess " + device.getBleAddress());
        }
    };

    /** Asks for one value, e.g. "ip" or "Netmask" (keys as DeviceInfoActivity parses them). */
    public static boolean requestParam(Ble<BleRssiDevice> ble, BleRssiDevice device, String key) {
        return send(ble, device, GET, key);
    }

    /** Static address; ip, netmask and gateway all "" switch the device to DHCP. */
    public static boolean setIpv4(Ble<BleRssiDevice> ble, BleRssiDevice device, String ip, String netmask, String gateway) {
        return send(ble, device, SET, "ipv4", "ip", ip, "netmask", netmask, "gateway", gateway);
    }

    /** Joins the Wi-Fi network; password "" for an open network. */
    public static boolean setWifi(Ble<BleRssiDevice> ble, BleRssiDevice device, String ssid, String password) {
        return send(ble, device, SET, "wifi", "ssid", ssid, "password", password);
    }

    public static boolean setVolume(Ble<BleRssiDevice> ble, BleRssiDevice device, int volume) {
        return send(ble, device, SET, "volume", "value", volume);
    }

    public static boolean setBrightness(Ble<BleRssiDevice> ble, BleRssiDevice device, int brightness) {
        return send(ble, device, SET, "brightness", "value", brightness);
    }

    /**
     * Shows (true) or hides (false) the screen bars. The device keeps them in its own form, 0 =
     * shown and 1 = hidden, which is also what it reports for these keys.
     */
    public static boolean setInterface(Ble<BleRssiDevice> ble, BleRssiDevice device, boolean topMessageBar,
                                       boolean bottomStatusBar, boolean systemStatusPanel, boolean deviceQR) {
        return send(ble, device, SET, "interface"
                , "TopMessageBar", topMessageBar ? 0 : 1
                , "BottomStatusBar", bottomStatusBar ? 0 : 1
                , "SystemStatusPanel", systemStatusPanel ? 0 : 1
                , "DeviceQR", deviceQR ? 0 : 1);
    }

    public static boolean setAppCredentials(Ble<BleRssiDevice> ble, BleRssiDevice device, String appid, String appsecret) {
        return send(ble, device, SET, "app", "appid", appid, "appsecret", appsecret);
    }

    /** e.g. "HTTP-SERVER"; the device reports it back under "Protocol". */
    public static boolean setProtocol(Ble<BleRssiDevice> ble, BleRssiDevice device, String protocol) {
        return send(ble, device, SET, "Protocol", "value", protocol);
    }

    /** Deletes every file the device has stored. */
    public static boolean clearResources(Ble<BleRssiDevice> ble, BleRssiDevice device) {
        return send(ble, device, SET, "clear");
    }

    public static boolean reboot(Ble<BleRssiDevice> ble, BleRssiDevice device) {
        return send(ble, device, SET, "reboot");
    }

    /** Firmware download address for the device. */
    public static boolean sendUpgrade(Ble<BleRssiDevice> ble, BleRssiDevice device, String url) {
        return send(ble, device, SET, "upgrade", "url", url);
    }

    /**
     * Builds {"types":type, name:value..., "Token":""} (token as DeviceInfoActivity.generateToken
     * gives it) and writes command + JSON + CR LF.
     */
    public static boolean send(Ble<BleRssiDevice> ble, BleRssiDevice device, String command, String type, Object... values) {
        if (ble == null || device == null) {
            return false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("types", type);
            for (int i = 0; i + 1 < values.length; i += 2) {
                json.put((String) values[i], values[i + 1] == null ? "" : values[i + 1]);
            }
            json.put("Token", "");
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage());
            return false;
        }
        String s = command + json + "\r\n";
        LogUtils.info(TAG, s);
        return ble.write(device, s.getBytes(StandardCharsets.UTF_8), writeCallback);
    }
}
