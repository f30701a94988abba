// Stand-in for XPopup's popup lifecycle callback (com.lxj.xpopup), written from this project's calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);
}
