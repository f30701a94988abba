/*
 * Shows a seek bar set to the value passed in, with two buttons that move it one step down or up.
 * The caller's listener reads seekBar once cancel or save is clicked.
 */
package com.talsazo.utility.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.talsazo.utility.databinding.FragmentDialogBrightnessBinding;

/**
 * A seek bar with one-step down and up buttons; seekBar holds the chosen value.
 */
public class BrightnessDialog extends BaseDialog {
    public SeekBar seekBar;
    public int value;

    public BrightnessDialog() {
    }

    public BrightnessDialog(View.OnClickListener listener, int viewId, String title, int value) {
        super(listener, viewId, title);
        this.value = value;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        FragmentDialogBrightnessBinding binding = FragmentDialogBrightnessBinding.inflate(inflater, container, false);
        seekBar = binding.sbBrightness;
        seekBar.setProgress(value);
        // SeekBar clamps setProgress to its range, so pressing down at 0 or up at the maximum
        // leaves the value unchanged.
        binding.ivBrightnessDown.setOnClickListener(v -> seekBar.setProgress(seekBar.getProgress() - 1));
        binding.ivBrightnessUp.setOnClickListener(v -> seekBar.setProgress(seekBar.getProgress() + 1));
        return binding.getRoot();
    }
}
