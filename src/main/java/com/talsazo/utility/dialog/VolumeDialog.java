package com.talsazo.utility.dialog;

import android.view.View;

/**
 * The same seek bar dialog as BrightnessDialog, for the volume.
 */
public class VolumeDialog extends BrightnessDialog {

    public VolumeDialog() {
    }

    public VolumeDialog(View.OnClickListener listener, int viewId, String title, int value) {
        super(listener, viewId, title, value);
    }
}
