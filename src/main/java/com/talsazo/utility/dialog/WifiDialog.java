/*
 * Fills a spinner with the SSIDs of wifiList in list order, so a spinner position is also a
 * wifiList index, and keeps selectedWifi on the entry shown. Each selection fills the password
 * field with the password WifiDao has stored for that SSID, or clears it. The caller's listener
 * reads selectedWifi and passwordEdit on save.
 */
package com.talsazo.utility.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talsazo.utility.R;
import com.talsazo.utility.bean.WifiInfo;
import com.talsazo.utility.dao.WifiDao;
import com.talsazo.utility.utils.WifiScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a network by SSID and takes its password; a password saved earlier for the SSID is filled
 * in.
 */
public class WifiDialog extends BaseDialog {
    public Spinner ssidSpinner;
    public EditText passwordEdit;
    public WifiScanner.WifiInfo selectedWifi;
    public int action;
    public List<WifiScanner.WifiInfo> wifiList = new ArrayList<>();

    public WifiDialog() {
    }

    public WifiDialog(View.OnClickListener listener, int viewId, int action, String title, List wifiList) {
        super(listener, viewId, title);
        this.action = action;
        this.wifiList = wifiList;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_wifi, container, false);
        ssidSpinner = view.findViewById(R.id.sp_dialog_wifi_ssid);
        passwordEdit = view.findViewById(R.id.edt_dialog_wifi_password);
        List<String> ssids = new ArrayList<>();
        for (WifiScanner.WifiInfo wifi : wifiList) {
            ssids.add(wifi.getSsid());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item, ssids);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ssidSpinner.setAdapter(adapter);
        ssidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // applyInput runs first, so selectedWifi is the newly chosen network before its
                // SSID is looked up.
                applyInput();
                // WifiDao returns the bean WifiInfo, a different type from the
                // WifiScanner.WifiInfo in wifiList; the SSID is what links them.
                WifiInfo saved = WifiDao.findBySsid(selectedWifi.getSsid());
                // When no password is saved for the new network, the password typed for the
                // previous network is cleared.
                passwordEdit.setText(saved != null ? saved.getPassword() : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Sets selectedWifi before any selection event, to the first network when the list is not
        // empty.
        applyInput();
        return view;
    }

    /**
     * Makes selectedWifi the network shown in the spinner.
     */
    public void applyInput() {
        int position = ssidSpinner.getSelectedItemPosition();
        // With an empty list the spinner reports -1, and selectedWifi keeps its old value, which
        // is null for a new dialog.
        if (position >= 0 && position < wifiList.size()) {
            selectedWifi = wifiList.get(position);
        }
    }
}
