// Stand-in for XUtil's JsonUtil (com.xuexiang.xutil) under the name this project calls: b = to JSON (gson).
package com.xuexiang.xutil.net;

import com.google.gson.Gson;

public class JsonUtil {
    public static String b(Object object) {
        return new Gson().toJson(object);
    }
}
