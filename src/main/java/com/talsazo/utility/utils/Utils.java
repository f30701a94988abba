/*
 * Small helpers: a running-service check by class name, a debug log passthrough, and a short toast
 * shown on the application context from a string resource.
 */
package com.talsazo.utility.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.talsazo.utility.InitApplication;

import java.util.List;

public class Utils {

    /**
     * Whether a service of this class runs in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, and matching is by fully qualified class name.
        // On recent Android versions getRunningServices lists only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void print(String msg) {
        LogUtils.debug(msg);
    }

    public static void showToast(int resId) {
        Toast.makeText(InitApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
