/*
 * Looks up DeviceDetail rows by what they display: each query matches type against a fixed tag and
 * link_id against the given id, passed as text to LitePal's placeholder.
 */
package com.talsazo.utility.dao;

import com.talsazo.utility.bean.DeviceDetail;

import java.util.List;

import org.litepal.LitePal;

/**
 * 设备显示内容的查询: 哪些设备在显示某个商品或媒体
 */
public class DeviceDetailDao {

    /**
     * 显示该商品的设备内容
     *
     * @param goodId
     * @return
     */
    public static List<DeviceDetail> getByGoodId(long goodId) {
        return LitePal.where("type = ? AND link_id = ?", "good", String.valueOf(goodId)).find(DeviceDetail.class);
    }

    /**
     * 显示该媒体的设备内容
     *
     * @param mediaId
     * @return
     */
    public static List<DeviceDetail> getByMediaId(long mediaId) {
        // Media links are stored under the type "video", so a media id never matches rows tagged
        // "good".
        return LitePal.where("type = ? AND link_id = ?", "video", String.valueOf(mediaId)).find(DeviceDetail.class);
    }
}
