// Stand-in for XUtil's StringUtils (com.xuexiang.xutil) under the names this project calls:
// b = is empty, c = join with a separator.
package com.xuexiang.xutil.common;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {
    public static boolean b(String s) {
        return s == null || s.length() == 0;
    }

    public static String c(List<String> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }
}
