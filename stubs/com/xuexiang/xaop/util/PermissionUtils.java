// Stand-in for XAOP's permission helper (com.xuexiang.xaop): only the denied listener the project sets.
package com.xuexiang.xaop.util;

import java.util.List;

public class PermissionUtils {
    public interface OnPermissionDeniedListener {
        void onDenied(List<String> permissionsDenied);
    }
}
