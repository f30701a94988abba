// Stand-in for the XUtil library's setup (com.xuexiang.xutil), written from this project's calls.
package com.xuexiang.xutil;

import android.content.Context;

public class XUtil {
    public static Context context;
    static boolean debug;

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }
}
