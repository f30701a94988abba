// Stand-in for the BottomBar library (com.roughike.bottombar), written from this project's calls: a row of
// tabs read from the XML resource named by app:bb_tabXmlResource, e.g.
// <tabs><tab id="@+id/tab_device" icon="@drawable/..." title="@string/..." /></tabs>.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<View> tabs = new ArrayList<>();
    private int currentTabId;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                addTabs(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    private void addTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                // Each tab here is a plain TextView with its icon above its title and no badge or
                // animation, unlike the library's own tab views, which animate between the active
                // and inactive look.
                TextView tab = new TextView(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                int title = parser.getAttributeResourceValue(null, "title", 0);
                tab.setText(title != 0 ? getResources().getString(title) : parser.getAttributeValue(null, "title"));
                tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, 12, 0, 12);
                tab.setOnClickListener(v -> selectTabWithId(v.getId()));
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                tabs.add(tab);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the tabs of BottomBar", e);
        }
        if (!tabs.isEmpty()) {
            showSelected(tabs.get(0).getId());
        }
    }

    private void showSelected(int tabId) {
        currentTabId = tabId;
        for (View tab : tabs) {
            tab.setSelected(tab.getId() == tabId);
            tab.setAlpha(tab.getId() == tabId ? 1f : 0.6f);
        }
    }

    public void selectTabWithId(int tabId) {
        if (tabId == currentTabId || findViewById(tabId) == null) {
            return;
        }
        showSelected(tabId);
        if (listener != null) {
            listener.onTabSelected(tabId);
        }
    }

    /** The listener hears of the current tab at once, then of each change. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && currentTabId != 0) {
            listener.onTabSelected(currentTabId);
        }
    }
}
