// Stand-in for XPopup's image loader hook (com.lxj.xpopup), written from this project's calls.
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

public interface XPopupImageLoader {
    void loadImage(int position, Object url, ImageView imageView);
}
