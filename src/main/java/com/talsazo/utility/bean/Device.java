/*
 * Device record stored through LitePal, holding identity, Bluetooth, network, display and playback
 * settings for one device. Most members are plain accessors. The few that reach the database look
 * up related rows on demand: detail rows by this device's id and a type, and the assigned template
 * by id or by uuid through TemplateDao. The int overloads of the four display-flag setters turn a
 * numeric code into a flag.
 */
package com.talsazo.utility.bean;

import com.talsazo.utility.Api;
import com.talsazo.utility.dao.TemplateDao;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * 设备类
 */
public class Device extends LitePalSupport {
    /**
     * Row id; getDeviceDetails matches detail rows on it, so it must hold the stored id for that
     * query to find anything.
     */
    private long id;
    private String name;
    private String desc;
    private String model;//型号
    private String clientid;
    private String blename;//蓝牙名称
    private String blemac;//蓝牙地址
    private String firmware;
    private long last_time;

    private String wifissid;
    private String wifipwd;
    private String ipaddr;
    private String netmask;
    private String gateway;
    private boolean dhcp;
    private boolean show_TopMessageBar, show_BottomStatusBar, show_DeviceQR, show_SystemStatusPanel;
    private int volume;
    private int brightness;//亮度
    private int width, height;
    /**
     * Starts as an empty list, so the getter gives an empty list rather than null until a setter
     * replaces it.
     */
    private List<String> supportedFormats = new ArrayList<>();

    /**
     * Starts at Api.DEFAULT_STORAGE rather than zero until a value is set.
     */
    private long storage = Api.DEFAULT_STORAGE;
    /**
     * Online state kept as an int, 0 until set.
     */
    private int online = 0;

    private boolean slideshowEnabled = false;
    /**
     * The template is held both by id and by uuid: getTemplateById reads the id, getTemplateByUuid
     * reads the uuid, and nothing in this class keeps the two in step.
     */
    private long template_id;
    private String template_uuid;
    /**
     * getDeviceDetails does not read this list; it queries stored rows instead.
     */
    private List<DeviceDetail> deviceDetails = new ArrayList<>();//一个host含有多个detail对象
    /**
     * The getter and setter hand over this array itself, not a copy.
     */
    private byte[] thumbnail;

    public String getBlemac() {
        return blemac;
    }

    public void setBlemac(String blemac) {
        this.blemac = blemac;
    }

    public String getBlename() {
        return blename;
    }

    public void setBlename(String blename) {
        this.blename = blename;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    //根据type与host和dao取得该host下的对象
    public List<DeviceDetail> getDeviceDetails(String type) {
        // Builds a new query on each call, binding this device's id as a string and the given
        // type; for id 5 the arguments are "5" and the type. A device whose id is still 0 only
        // matches rows stored with device_id 0.
        return LitePal.where("device_id = ? AND type = ?", String.valueOf(id), type).find(DeviceDetail.class);
    }

    public void setDeviceDetails(List<DeviceDetail> deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getStorage() {
        return storage;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this device's list.
     */
    public List<String> getSupportedFormats() {
        return supportedFormats;
    }

    public void setSupportedFormats(List<String> supportedFormats) {
        this.supportedFormats = supportedFormats;
    }

    //根据host找到dao得到该template对象
    public Template getTemplateById() {
        // Delegates to TemplateDao with the numeric template_id and returns whatever the DAO gives
        // back.
        return TemplateDao.findTemplateById(template_id);
    }

    public long getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(long template_id) {
        this.template_id = template_id;
    }

    public Template getTemplateByUuid() {
        // Looks the template up by template_uuid, which the full constructor does not set, so a
        // device built with it needs setTemplate_uuid before this lookup can use a uuid.
        return TemplateDao.findTemplateByUuid(template_uuid);
    }

    public String getTemplate_uuid() {
        return template_uuid;
    }

    public void setTemplate_uuid(String template_uuid) {
        this.template_uuid = template_uuid;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getWifipwd() {
        return wifipwd;
    }

    public void setWifipwd(String wifipwd) {
        this.wifipwd = wifipwd;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public boolean isShow_BottomStatusBar() {
        return show_BottomStatusBar;
    }

    public void setShow_BottomStatusBar(boolean show_BottomStatusBar) {
        this.show_BottomStatusBar = show_BottomStatusBar;
    }
    /**
     * Numeric form of the flag: only 0 turns it on, and any other value turns it off, so 0 gives
     * true while 1 or -1 give false.
     */
    public void setShow_BottomStatusBar(int s) {
        if(s==0)
            this.show_BottomStatusBar = true;
        else
            this.show_BottomStatusBar = false;
    }

    public boolean isShow_DeviceQR() {
        return show_DeviceQR;
    }

    public void setShow_DeviceQR(boolean show_DeviceQR) {
        this.show_DeviceQR = show_DeviceQR;
    }
    /**
     * Same code as the other int setters: 0 shows the QR flag, anything else clears it.
     */
    public void setShow_DeviceQR(int s) {
        if(s==0)
            this.show_DeviceQR = true;
        else
            this.show_DeviceQR = false;
    }

    public boolean isShow_SystemStatusPanel() {
        return show_SystemStatusPanel;
    }

    public void setShow_SystemStatusPanel(boolean show_SystemStatusPanel) {
        this.show_SystemStatusPanel = show_SystemStatusPanel;
    }
    /**
     * 0 sets the panel flag, any other value clears it.
     */
    public void setShow_SystemStatusPanel(int s) {
        if(s==0)
            this.show_SystemStatusPanel = true;
        else
            this.show_SystemStatusPanel = false;
    }

    public boolean isShow_TopMessageBar() {
        return show_TopMessageBar;
    }

    public void setShow_TopMessageBar(boolean show_TopMessageBar) {
        this.show_TopMessageBar = show_TopMessageBar;
    }
    /**
     * 0 sets the top bar flag, any other value clears it.
     */
    public void setShow_TopMessageBar(int s) {
        if(s==0)
            this.show_TopMessageBar = true;
        else
            this.show_TopMessageBar = false;
    }

    public boolean isSlideshowEnabled() {
        return slideshowEnabled;
    }

    public void setSlideshowEnabled(boolean slideshowEnabled) {
        this.slideshowEnabled = slideshowEnabled;
    }
    /**
     * Leaves every field at its declared default.
     */
    public Device() {
    }

    /**
     * Fills identity, Bluetooth, network, volume, brightness and template id. Model, last_time,
     * width, height, template_uuid, the display flags and slideshow keep their defaults, so
     * storage stays Api.DEFAULT_STORAGE and online stays 0.
     */
    public Device(String name, String desc, String clientid, String blename, String blemac, String firmware, String wifissid, String wifipwd, String ipaddr, String netmask, String gateway, int volume, int brightness, long template_id) {
        this.name = name;
        this.desc = desc;
        this.clientid = clientid;
        this.blename = blename;
        this.blemac = blemac;
        this.firmware = firmware;
        this.wifissid = wifissid;
        this.wifipwd = wifipwd;
        this.ipaddr = ipaddr;
        this.netmask = netmask;
        this.gateway = gateway;
        this.volume = volume;
        this.brightness = brightness;
        this.template_id = template_id;
    }
}
