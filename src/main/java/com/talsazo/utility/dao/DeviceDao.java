/*
 * Reads and updates device rows stored through LitePal, keyed by BLE name or client id, and logs
 * every failure instead of throwing. Lookups return null, false or an empty list when the input is
 * missing or the query fails, so callers see no exceptions. Both update methods first check that a
 * row with the given client id exists and then write through updateAll with a where clause on
 * clientid. They change only existing rows and never insert one.
 */
package com.talsazo.utility.dao;

import android.content.ContentValues;

import com.talsazo.utility.bean.Device;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DeviceDao {
    public static String TAG = "DeviceDao";


    /**
     * 获取所有数据
     */
    public static List getAll() {
        // Starts as an empty list so that a failed query still returns a usable, empty result
        // rather than null.
        List devices = new ArrayList<>();
        try {
            // Orders by last_time descending, so the device seen most recently comes first.
            devices = LitePal.order("last_time desc").find(Device.class);
        } catch (Exception e) {
            LogUtils.error(TAG, "getAlldata异常: " + e.getMessage());
        }
        return devices;
    }


    /**
     * 通过id获取数据
     *
     * @param id
     */
    public static Device getById(long id) {
        // Stays null both when no row has this id and when the lookup throws, so callers cannot
        // tell the two cases apart.
        Device device = null;
        try {
            device = LitePal.find(Device.class, id);
        } catch (Exception e) {
            LogUtils.error(TAG, "getDevice异常 id=" + id + ", " + e.getMessage());
        }
        return device;
    }

    /**
     * 通过BleName或者clientid获取设备数据
     *
     * @param bleName
     * @param clientId
     */
    public static Device getByBleNameOrClientId(String bleName, String clientId) {
        Device device = null;
        // At least one key is needed; with both null no query runs and null is returned at once.
        if (bleName == null && clientId == null) {
            LogUtils.error(TAG, "getDeviceByBlename blename和clientid均为空");
            return null;
        }
        LogUtils.info(TAG, bleName);
        try {
            List<Device> devices;
            // Only a key that is present goes into the where clause, so a null key is never bound
            // as a query argument.
            if (bleName == null) {
                devices = LitePal.where("clientid = ?", clientId).find(Device.class);
                if (devices != null && devices.size() > 0) {
                    device = devices.get(0);
                }
            } else if (clientId == null) {
                devices = LitePal.where("blename = ?", bleName).find(Device.class);
                if (devices != null && devices.size() > 0) {
                    device = devices.get(0);
                }
            } else {
                // With both keys given, a row matching either key qualifies, and no order is set,
                // so which match comes back first is left to the database.
                devices = LitePal.where("blename = ? or clientid = ?", bleName, clientId).find(Device.class);
                if (devices != null && devices.size() > 0) {
                    device = devices.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getDeviceByBlename异常: " + e.getMessage());
        }
        return device;
    }


    /**
     * 判断blname是否已经存在
     *
     * @param blename
     */
    public static boolean hasBleName(String blename) {
        boolean has = false;
        // A null name gives false without touching the database.
        if (blename == null) {
            LogUtils.error(TAG, "isHaveBleName blename为空");
            return has;
        }
        LogUtils.info(TAG, blename);
        try {
            List<Device> devices = LitePal.where("blename = ?", blename).find(Device.class);
            // Any matching row counts, so duplicate names also give true.
            if (devices != null && devices.size() > 0) {
                has = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "isHaveBleName异常: " + e.getMessage());
        }
        return has;
    }


    /**
     * 更新数据
     *
     * @param clientid
     * @param device
     */
    public static void updateDevice(String clientid, Device device) {
        // Without a client id to match or a device to copy from, nothing is written.
        if (clientid == null || device == null) {
            LogUtils.error(TAG, "updateStatus clientid或device为空");
            return;
        }
        try {
            List<Device> devices = LitePal.where("clientid = ?", clientid).find(Device.class);
            // The update runs only when at least one row has this client id; otherwise the call
            // does nothing.
            if (devices != null && devices.size() > 0) {
                ContentValues values = new ContentValues();
                // ipaddr and firmware are written only when non-null, so a device object without
                // them keeps the stored values.
                if (device.getIpaddr() != null) {
                    values.put("ipaddr", device.getIpaddr());
                }
                // These columns are written unconditionally, so whatever the passed device holds
                // replaces the stored value.
                values.put("last_time", device.getLast_time());
                values.put("online", device.getOnline());

                values.put("width", device.getWidth());
                values.put("height", device.getHeight());

                values.put("storage", device.getStorage());
                if (device.getFirmware() != null) {
                    values.put("firmware", device.getFirmware());
                }
                values.put("slideshowEnabled", device.isSlideshowEnabled());

                // LitePal takes the where clause as the first array element and its arguments
                // after it; every row with this client id is updated.
                String where[] = new String[]{"clientid=?", clientid};
                LitePal.updateAll(Device.class, values, where);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "updateStatus(含Device)异常: " + e.getMessage());
        }
    }

    /**
     * 更新状态
     *
     * @param clientid
     * @param ipaddr
     * @param last_time
     * @param online
     */
    public static void updateOnlineStatus(String clientid, String ipaddr, long last_time, int online) {
        if (clientid == null) {
            LogUtils.error(TAG, "updateStatus clientid为空");
            return;
        }
        try {
            List<Device> devices = LitePal.where("clientid = ?", clientid).find(Device.class);
            if (devices != null && devices.size() > 0) {
                ContentValues values = new ContentValues();
                // Only the online column goes into the values, so this call changes no other
                // stored field.
                values.put("online", online);
                String where[] = new String[]{"clientid=?", clientid};
                LitePal.updateAll(Device.class, values, where);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "updateStatus异常: " + e.getMessage());
        }
    }


}
