package com.talsazo.utility;

import cn.pedant.SweetAlert.SweetAlertDialog;

class SettingFragment$4 implements SweetAlertDialog.OnSweetClickListener {
    public SettingFragment fragment;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        SettingFragment.getBackupTask(fragment).start("exportDatabase");
    }
}
