/*
 * Main screen that hosts a BottomBar. Each selected tab swaps the matching FragmentFactory
 * fragment into R.id.content. onCreate also triggers an XUpdate check through a custom prompter.
 * currentTab records the last selected tab so activity results can be forwarded to that tab's
 * fragment.
 */
package com.talsazo.utility;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.update.AppCustomUpdatePrompter;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.xuexiang.xupdate.XUpdate;

public class MainActivity extends BaseActivity {

    public FragmentManager fragmentManager;
    public BottomBar bottomBar;
    public int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        bindTabListener();
        checkUpdate();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();

        bottomBar = findViewById(R.id.bottomBar);

        // The device tab is selected here, before bindTabListener attaches the listener.
        bottomBar.selectTabWithId(R.id.tab_device);
    }

    private void bindTabListener() {
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Recorded so onActivityResult can find the fragment that should receive results.
                currentTab = tabId;
                fragmentManager.beginTransaction().replace(R.id.content, FragmentFactory.getInstance().getFragment(tabId)).commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void checkUpdate() {
        XUpdate.newBuild(this)
                .updateUrl("https://update.example/update/app/pricetag/utility/android/release/product")
                .updatePrompter(new AppCustomUpdatePrompter(this))
                .update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment FragmentFactory returns for currentTab; currentTab
        // stays 0 until the listener has run once.
        FragmentFactory.getInstance().getFragment(currentTab).onActivityResult(requestCode, resultCode, data);
    }
}
