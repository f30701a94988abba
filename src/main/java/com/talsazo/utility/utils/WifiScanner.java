package com.talsazo.utility.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {

    public Context context;
    public WifiManager wifiManager;

    public WifiScanner(Context context) {
        // The application context keeps the scanner from holding on to an Activity.
        this.context = context.getApplicationContext();
        // This can be null on devices without Wi-Fi, and each method checks for that.
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Convert frequency (MHz) to WiFi channel number.
     * Supports 2.4GHz and 5GHz WiFi bands.
     * 
     * @param frequency WiFi frequency in MHz
     * @return WiFi channel number, or -1 if frequency is not in a standard WiFi band
     */
    public final int frequencyToChannel(int frequency) {
        // 2.4 GHz band
        if (frequency >= 2412 && frequency <= 2484) {
            // Integer division with a 5 MHz step: 2412 gives 1, and 2437 gives 25 / 5 + 1 = 6.
            // Channel 14 (2484) lies 12 MHz above channel 13, off that step.
            return frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        }
        // 5 GHz band
        if (frequency >= 5170 && frequency <= 5825) {
            // 5180 gives 36 and 5825 gives 165. Anything outside both ranges, e.g. 6 GHz, falls
            // through to -1.
            return (frequency - 5170) / 5 + 34;
        }
        return -1;
    }

    /**
     * Returns at most one entry: the first scan result whose SSID matches the connected network.
     * Other access points with the same SSID are dropped by the break.
     */
    public List<WifiInfo> findConnectedWifi() {
        if (wifiManager == null) {
            return new ArrayList<>();
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (TextUtils.isEmpty(ssid)) {
            return new ArrayList<>();
        }
        // getSSID wraps UTF-8 names in double quotes, while ScanResult.SSID does not, so the
        // quotes are stripped before comparing.
        ssid = ssid.replace("\"", "");
        List<WifiInfo> wifiInfos = new ArrayList<>();
        // These results come from the last completed scan, which may be older than the current
        // connection.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || results.size() <= 0) {
            LogUtils.error("没有搜索到wifi");
            return wifiInfos;
        }
        for (int j = 0; j < results.size(); j++) {
            ScanResult result = results.get(j);
            LogUtils.debug("搜索的wifi-ssid:" + result.SSID);
            if (result.SSID.isEmpty() || !result.SSID.equals(ssid)) {
                continue;
            }

            WifiInfo wifiInfo=new WifiInfo();

            wifiInfo.setSsid(result.SSID);
            wifiInfo.setBssid(result.BSSID);
            wifiInfo.setSignalStrength(result.level);
            wifiInfo.setFrequency(result.frequency);
            // Convert frequency to channel number
            wifiInfo.setChannel(frequencyToChannel(result.frequency));
            // determine wifi type
            /*

             - if contains "EAP" (802.1X, e.g. "[WPA2-EAP-CCMP]") → ENTERPRISE
             - else if contains "WPA" / "WPA2" / "WPA3" → PASSWORD_PROTECTED
             - else if contains "WEP" → WEP_PROTECTED
             - else → OPEN
             */
            if(result.capabilities.contains("EAP")) {
                wifiInfo.setWifiType(WifiType.ENTERPRISE);
            } else if(result.capabilities.contains("WPA") || result.capabilities.contains("WPA2") || result.capabilities.contains("WPA3")) {
                wifiInfo.setWifiType(WifiType.PASSWORD_PROTECTED);
            } else if(result.capabilities.contains("WEP")) {
                wifiInfo.setWifiType(WifiType.WEP_PROTECTED);
            } else {
                wifiInfo.setWifiType(WifiType.OPEN);
            }
            wifiInfos.add(wifiInfo);
            break;
        }

        return wifiInfos;
    }

    /**
     * Start WiFi scan
     * 
     * @return true if scan was started successfully, false otherwise
     */
    public boolean startScan() {
        if (wifiManager == null) {
            LogUtils.info("wifiManager == null");
            return false;
        }else{
            LogUtils.info("wifiManager not null");
        }
        // This is also false when the system declines to start a scan. getScanResults then returns
        // the results of an earlier scan.
        return wifiManager.startScan();
    }


    /** Security classification of a network. */
    public enum WifiType {
        /** No security, no password. */
        OPEN,
        /** Uses WEP */
        WEP_PROTECTED,
        /** Uses a pre-shared password (PSK / WPA / WPA2 / WPA3). */
        PASSWORD_PROTECTED,
        /** Requires username/identity + password (802.1X / EAP). */
        ENTERPRISE
        ;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static WifiType[] getAll() {
            return new WifiType[]{OPEN, WEP_PROTECTED, PASSWORD_PROTECTED, ENTERPRISE};
        }
    }

    public static class WifiInfo {

        public String ssid;
        public String bssid;
        public int signalStrength;
        public int frequency;
        public int channel;  // WiFi channel number
        public WifiType wifiType;
        public boolean isDuplicate;

        public String getSsid() {
            return ssid;
        }

        public int getChannel() {
            return channel;
        }

        public int getSignalStrength() {
            return signalStrength;
        }

        public String getBssid() {
            return bssid;
        }

        public WifiType getWifiType() {
            return wifiType;
        }

        public boolean isDuplicate() {
            return isDuplicate;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setSignalStrength(int signalStrength) {
            this.signalStrength = signalStrength;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setWifiType(WifiType wifiType) {
            this.wifiType = wifiType;
        }

        @Override
        public String toString() {
            return "WifiInfo{" +
                    "ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    ", signalStrength=" + signalStrength +
                    ", frequency=" + frequency +
                    ", channel=" + channel +
                    ", wifiType=" + wifiType +
                    ", isDuplicate=" + isDuplicate +
                    '}';
        }
    }
}
