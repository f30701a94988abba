package com.talsazo.utility;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * One fragment per bottom tab, kept so that MainActivity can forward results to the visible one.
 * An unknown tab id gets the devices tab.
 */
public class FragmentFactory {
    private static final FragmentFactory instance = new FragmentFactory();
    private final Map<Integer, Fragment> fragments = new HashMap<>();

    public static FragmentFactory getInstance() {
        return instance;
    }

    public Fragment getFragment(int tabId) {
        int key = (tabId == R.id.tab_goods || tabId == R.id.tab_settings) ? tabId : R.id.tab_device;
        Fragment fragment = fragments.get(key);
        if (fragment == null) {
            if (key == R.id.tab_goods) {
                fragment = new GoodsFragment();
            } else if (key == R.id.tab_settings) {
                fragment = new SettingFragment();
            } else {
                fragment = new DevicesFragment();
            }
            fragments.put(key, fragment);
        }
        return fragment;
    }
}
