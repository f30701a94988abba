// Stand-in for the XHttp2 library's setup (com.xuexiang.xhttp2), written from this project's calls; no
// request of the project goes through XHttp2.
package com.xuexiang.xhttp2;

import android.app.Application;

public class XHttpSDK {
    static Application application;
    static String logTag;

    public static void init(Application app) {
        application = app;
    }

    /** Turns on request logging under this tag. */
    public static void debug(String tag) {
        logTag = tag;
    }
}
