/*
 * One key/value row; the fields are public with no accessors, so callers read and write key_name
 * and Key_value directly.
 */
package com.talsazo.utility.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 系统参数: 键值对 (appid, appsecret, db_version)
 */
public class SysParam extends LitePalSupport {
    private long id;
    public String key_name;
    public String Key_value;

    public SysParam() {
    }

    public SysParam(String key_name, String key_value) {
        this.key_name = key_name;
        this.Key_value = key_value;
    }
}
