/*
 * Stores string settings as key and value rows through LitePal. It reads the value of the first
 * row with a given key, seeds the application id, the application key from Api, and a db_version
 * of "0", and it either inserts a new row for a key or updates the existing one.
 */
package com.talsazo.utility.dao;

import android.content.ContentValues;

import com.talsazo.utility.Api;
import com.talsazo.utility.bean.SysParam;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SysParamDao {

    public static int getCount() {
        int count = LitePal.count(SysParam.class);
        LogUtils.verbose("db1", count + "");
        return count;
    }


    /**
     * 根据主键,获取字段的值
     *
     * @param key_name
     * @return key_value
     */
    public static String getValue(String key_name) {
        // Returns the value of the first row with this key, or null when the key is missing.
        List<SysParam> params = LitePal.where("key_name = ?", key_name).find(SysParam.class);
        if (params.size() > 0) {
            return params.get(0).Key_value;
        }
        return null;
    }


    /**
     * 增加开发者id和密钥
     */
    public static void initDefaultParams() {

        //build the param list
        List<SysParam> list = new ArrayList<>();

        // Saved without checking for existing rows, so running this again creates duplicate keys,
        // and getValue still returns only the first row for each key.
        list.add(new SysParam("appid", Api.APP_ID));
        list.add(new SysParam("appsecret", Api.APP_SECRET));
        list.add(new SysParam("db_version", "0"));

        //save all
        LitePal.saveAll(list);
    }

    /**
     * 保存数据
     *
     * @param keyname
     * @param value
     */
    public static void saveValue(String keyname, String value) {
        List<SysParam> params = LitePal.where("key_name = ?", String.valueOf(keyname)).find(SysParam.class);
        // Inserts when the key is missing; otherwise every row with this key is set to the new
        // value.
        if (params.size() == 0) {
            SysParam param = new SysParam();

            param.key_name = keyname;
            param.Key_value = value;
            param.save();
        } else {
            ContentValues values = new ContentValues();
            values.put("key_value", value);
            String where[] = new String[]{"key_name=?", keyname};
            LitePal.updateAll(SysParam.class, values, where);
        }
    }
}
