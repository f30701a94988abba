package com.talsazo.utility.bean;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.List;

/**
 * BLE device found by a scan: the library device plus its signal strength, the time that strength
 * was last taken, the connection-change count of DeviceInfoActivity and the network values shown
 * for it.
 */
public class BleRssiDevice extends BleDevice {
    private int rssi;
    private long rssiUpdateTime;
    private int reConnectNum;
    private String ip_address;
    private String netmask;
    private String gateway;
    private String firmware_version;

    public BleRssiDevice(String address, String name) {
        super(address, name);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getRssiUpdateTime() {
        return rssiUpdateTime;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }

    public int getReConnectNum() {
        return reConnectNum;
    }

    public void setReConnectNum(int reConnectNum) {
        this.reConnectNum = reConnectNum;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    /**
     * Sorts the list in place, strongest signal first (-40 dBm before -70 dBm), and returns it.
     * Devices with equal RSSI keep their order.
     */
    public static List<BleRssiDevice> sortByRssi(List<BleRssiDevice> list) {
        list.sort((a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
        return list;
    }
}
