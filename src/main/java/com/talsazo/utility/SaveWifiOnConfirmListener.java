/*
 * Confirm handler for the Wi-Fi save prompt: closes the prompt and the Wi-Fi dialog, then passes
 * the stored SSID and password to saveWifi.
 */
package com.talsazo.utility;

import cn.pedant.SweetAlert.SweetAlertDialog;

class SaveWifiOnConfirmListener implements SweetAlertDialog.OnSweetClickListener {

    public String ssid;
    public String password;
    public DeviceInfoActivity activity;

    @Override
    public void onClick(SweetAlertDialog sd) {
        sd.dismissWithAnimation();
        activity.wifiDialog.dismiss();
        activity.saveWifi(ssid, password);
    }
}
