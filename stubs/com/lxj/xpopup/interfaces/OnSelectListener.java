// Stand-in for XPopup's list selection listener (com.lxj.xpopup), written from this project's calls.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
