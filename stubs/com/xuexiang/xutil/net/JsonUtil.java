// Stand-in for XUtil's JsonUtil (com.xuexiang.xutil) with the member this project calls: toJson (gson).
package com.xuexiang.xutil.net;

import com.google.gson.Gson;

public class JsonUtil {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
