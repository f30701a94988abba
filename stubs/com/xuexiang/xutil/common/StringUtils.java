// Stand-in for XUtil's StringUtils (com.xuexiang.xutil) with the members this project calls:
// isEmpty, and join with a separator.
package com.xuexiang.xutil.common;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String join(List<String> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }
}
