/*
 * Holds one saved Wi-Fi network as a LitePal row, pairing an SSID with its password; id has a
 * getter but no setter here.
 */
package com.talsazo.utility.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 已保存的Wi-Fi密码, 每个SSID一条
 */
public class WifiInfo extends LitePalSupport {
    private long id;
    private String ssid;
    private String password;

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
