// Stand-in for XAOP's logger (com.xuexiang.xaop) with the member this project calls: e, an error log.
package com.xuexiang.xaop.logger;

import android.util.Log;

public class XLogger {
    public static void e(String msg) {
        Log.e("XAOP", msg);
    }
}
