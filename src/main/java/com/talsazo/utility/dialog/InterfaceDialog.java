/*
 * Shows four checkboxes preset from the shown array, in this order: 0 top message bar, 1 bottom
 * status bar, 2 system status panel, 3 device QR. The caller's listener reads the boxes back in
 * the same true = shown form that Commands.setInterface takes.
 */
package com.talsazo.utility.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.talsazo.utility.R;

/**
 * Switches for the parts of the display's own interface: top message bar, bottom status bar,
 * system status panel and device QR code.
 */
public class InterfaceDialog extends BaseDialog {
    public CompoundButton topMessageBarCheck;
    public CompoundButton bottomStatusBarCheck;
    public CompoundButton systemStatusPanelCheck;
    public CompoundButton deviceQrCheck;
    /**
     * Four entries even with the no-argument constructor, so createView can index 0 to 3.
     */
    public boolean[] shown = new boolean[4];

    public InterfaceDialog() {
    }

    public InterfaceDialog(View.OnClickListener listener, int viewId, String title, boolean topMessageBar,
                           boolean bottomStatusBar, boolean systemStatusPanel, boolean deviceQr) {
        super(listener, viewId, title);
        this.shown = new boolean[]{topMessageBar, bottomStatusBar, systemStatusPanel, deviceQr};
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_interface, container, false);
        topMessageBarCheck = view.findViewById(R.id.cb_dialog_top_message_bar);
        bottomStatusBarCheck = view.findViewById(R.id.cb_dialog_bottom_status_bar);
        systemStatusPanelCheck = view.findViewById(R.id.cb_dialog_system_status_panel);
        deviceQrCheck = view.findViewById(R.id.cb_dialog_device_qr);
        // Checked means shown. The device's own 0 = shown, 1 = hidden form is produced in
        // Commands.setInterface, not here.
        topMessageBarCheck.setChecked(shown[0]);
        bottomStatusBarCheck.setChecked(shown[1]);
        systemStatusPanelCheck.setChecked(shown[2]);
        deviceQrCheck.setChecked(shown[3]);
        return view;
    }
}
