package com.talsazo.utility;

import cn.pedant.SweetAlert.SweetAlertDialog;

class StartActivity$1 implements SweetAlertDialog.OnSweetClickListener {
    /**
     * This must be set before the listener is attached, or onClick throws.
     */
    public StartActivity activity;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Confirming the dialog closes the start screen.
        activity.finish();
    }
}
