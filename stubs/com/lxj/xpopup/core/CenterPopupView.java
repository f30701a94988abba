// Stand-in for XPopup's centred popup (com.lxj.xpopup): hosts getImplLayoutId() in a centred Dialog.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
