package com.talsazo.utility.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.talsazo.utility.InitApplication;

import java.util.List;

public class ContextUtil {

    /**
     * versionName of the installed package, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtils.error("getVersionName: " + e.getMessage());
            return "";
        }
    }

    /**
     * Name of the process with this pid, null when it is not one of this app's processes.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) InitApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
