package com.talsazo.utility.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talsazo.utility.R;

/**
 * Common part of the setting dialogs: a title, and the cancel and save buttons whose clicks go to
 * the caller's listener, which reads the values back and finds the edited item by getViewId.
 */
public abstract class BaseDialog extends DialogFragment {
    public View.OnClickListener listener;
    public int viewId;
    public String title;

    public BaseDialog() {
    }

    public BaseDialog(View.OnClickListener listener, int viewId, String title) {
        this.listener = listener;
        this.viewId = viewId;
        this.title = title;
    }

    public int getViewId() {
        return viewId;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its listener: nothing could take the result.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        ((TextView) view.findViewById(R.id.tv_dialog_single_title)).setText(title);
        view.findViewById(R.id.btn_dialog_single_cancel).setOnClickListener(listener);
        view.findViewById(R.id.btn_dialog_single_save).setOnClickListener(listener);
        return view;
    }
}
