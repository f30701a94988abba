// Stand-in for BottomBar's tab listener (com.roughike.bottombar), written from this project's calls.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
