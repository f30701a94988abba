package com.talsazo.utility.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * 设备显示的内容: type "good" 时 link_id 是商品id, type "video" 时是媒体id
 */
public class DeviceDetail extends LitePalSupport {
    private long id;
    private String type;
    private long link_id;
    private long device_id;
    private Device device;//与Device的relation

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLink_id() {
        return link_id;
    }

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }

    /**
     * Loads by device_id; null when the device was deleted.
     */
    public Device getDevice() {
        return LitePal.find(Device.class, device_id);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    //link_id指向的商品, 已删除时为null
    public Good getGood() {
        return LitePal.find(Good.class, link_id);
    }

    //link_id指向的媒体, 已删除时为null
    public Media getVideo() {
        return LitePal.find(Media.class, link_id);
    }
}
