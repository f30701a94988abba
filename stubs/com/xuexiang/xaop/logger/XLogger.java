// Stand-in for XAOP's logger (com.xuexiang.xaop) under the name this project calls: c = error.
package com.xuexiang.xaop.logger;

import android.util.Log;

public class XLogger {
    public static void c(String msg) {
        Log.e("XAOP", msg);
    }
}
