/*
 * Static screen: the back arrow finishes it, and the version text is filled from
 * ContextUtil.getVersionName rather than from Api.versionName.
 */
package com.talsazo.utility;

import android.os.Bundle;
import android.widget.TextView;

import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.utils.ContextUtil;

/**
 * Shows the app's version and its version history.
 */
public class VersionHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_history);
        findViewById(R.id.iv_version_history_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_version)).setText(ContextUtil.getVersionName(this));
    }
}
