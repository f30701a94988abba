// Stand-in for XXPermissions' result callback (com.hjq.permissions), written from this project's calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them is denied for good ("don't ask again"). */
    void onDenied(List<String> permissions, boolean never);
}
