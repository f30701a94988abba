// Stand-in for the XPopup library's builder (com.lxj.xpopup), written from this project's calls.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

public class XPopup {

    public static class Builder {
        private final Context context;
        private XPopupCallback callback;
        private View atView;
        private float borderRadius;
        private boolean autoOpenSoftInput;
        private boolean autoFocusEditText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder borderRadius(float radius) {
            borderRadius = radius;
            return this;
        }

        public Builder autoOpenSoftInput(boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        public Builder autoFocusEditText(boolean focus) {
            autoFocusEditText = focus;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return apply(popupView);
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return apply(new AttachListPopupView(context, data, iconIds, listener));
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return apply(new CenterListPopupView(context, title, data, listener));
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, Object url, XPopupImageLoader imageLoader) {
            return apply(new ImageViewerPopupView(context, srcView, url, imageLoader));
        }

        /**
         * Only these five settings reach the popup; XPopup's Builder has many more, such as
         * dismissOnTouchOutside and popupAnimation.
         */
        private <T extends BasePopupView> T apply(T popupView) {
            popupView.callback = callback;
            popupView.atView = atView;
            popupView.borderRadius = borderRadius;
            popupView.autoOpenSoftInput = autoOpenSoftInput;
            popupView.autoFocusEditText = autoFocusEditText;
            return popupView;
        }
    }
}
