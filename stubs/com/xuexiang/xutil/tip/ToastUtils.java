// Stand-in for XUtil's ToastUtils (com.xuexiang.xutil): a short toast on the main thread.
package com.xuexiang.xutil.tip;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

public class ToastUtils {
    public static void toast(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(XUtil.context, msg, Toast.LENGTH_SHORT).show());
    }
}
