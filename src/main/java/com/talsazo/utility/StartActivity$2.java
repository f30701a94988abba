package com.talsazo.utility;

import android.content.DialogInterface;

class StartActivity$2 implements android.content.DialogInterface.OnDismissListener {
    public StartActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog closes the screen, unless it is already finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
