/*
 * Static getters for the phone's model name, OS release string and the default locale's country
 * and language codes, read fresh on each call. The Android ID is read from secure settings through
 * the application's content resolver.
 */
package com.talsazo.utility.utils;

import android.os.Build;
import android.provider.Settings;

import com.talsazo.utility.InitApplication;

import java.util.Locale;

/**
 * 手机的型号、系统版本、地区与语言
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(InitApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
