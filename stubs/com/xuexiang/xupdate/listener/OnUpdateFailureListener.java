// Stand-in for XUpdate's failure listener (com.xuexiang.xupdate), written from this project's calls.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
