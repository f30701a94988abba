// Stand-in for the XAOP library's setup (com.xuexiang.xaop), written from this project's calls. Without
// AspectJ weaving the @Permission aspect does not run, so the denied listener is only kept.
package com.xuexiang.xaop;

import android.app.Application;

import com.xuexiang.xaop.util.PermissionUtils;
import com.xuexiang.xutil.XUtil;

public class XAOP {
    static PermissionUtils.OnPermissionDeniedListener permissionDeniedListener;
    static boolean debug;

    public static void init(Application application) {
        // The project never inits XUtil itself; its toasts use this application.
        XUtil.context = application;
    }

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setOnPermissionDeniedListener(PermissionUtils.OnPermissionDeniedListener listener) {
        permissionDeniedListener = listener;
    }
}
