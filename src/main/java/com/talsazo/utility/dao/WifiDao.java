/*
 * Fetches a saved Wi-Fi password entry by exact SSID through LitePal.
 */
package com.talsazo.utility.dao;

import com.talsazo.utility.bean.WifiInfo;

import java.util.List;

import org.litepal.LitePal;

/**
 * 已保存的Wi-Fi密码
 */
public class WifiDao {

    /**
     * 根据SSID获取, 找不到时返回null
     *
     * @param ssid
     * @return
     */
    public static WifiInfo findBySsid(String ssid) {
        List<WifiInfo> list = LitePal.where("ssid = ?", String.valueOf(ssid)).find(WifiInfo.class);
        // If several rows share the SSID the first returned wins; a null ssid is queried as the
        // text "null".
        return list.isEmpty() ? null : list.get(0);
    }
}
