/*
 * Every show method goes through show with a SweetAlertDialog type. showLoading and showProgress
 * are the same call and keep their dialog in the static loadingDialog, which updateLoading edits
 * and hide dismisses. Call these on the UI thread, as Android dialogs and toasts require.
 */
package com.talsazo.utility.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsazo.utility.ActivityStack;

/**
 * Notices as SweetAlert dialogs. A dialog needs an Activity: any other context (or none) uses the
 * activity in front, and a plain toast when there is none. One loading dialog at a time is kept
 * so that hide can close it.
 */
public class ToastUtils {
    /**
     * Holds only the most recent loading dialog. showLoading replaces it and hide sets it to null,
     * so null means no loading dialog is tracked.
     */
    public static SweetAlertDialog loadingDialog;

    public static SweetAlertDialog showError(Context context, String title, String content) {
        return show(context, SweetAlertDialog.ERROR_TYPE, title, content);
    }

    public static SweetAlertDialog showWarning(Context context, String title, String content) {
        return show(context, SweetAlertDialog.WARNING_TYPE, title, content);
    }

    public static SweetAlertDialog showSuccess(Context context, String title, String content) {
        return show(context, SweetAlertDialog.SUCCESS_TYPE, title, content);
    }

    public static SweetAlertDialog showMessage(Context context, String title, String content) {
        return show(context, SweetAlertDialog.NORMAL_TYPE, title, content);
    }

    public static SweetAlertDialog showLoading(String title, String content) {
        return showLoading(null, title, content);
    }

    public static SweetAlertDialog showLoading(Context context, String title, String content) {
        // Closing the previous dialog first keeps a single loading dialog; otherwise the older one
        // would stay open with nothing left referencing it.
        hide();
        loadingDialog = show(context, SweetAlertDialog.PROGRESS_TYPE, title, content);
        if (loadingDialog != null) {
            // Not cancelable, so back presses and outside taps cannot close it; only hide, or a
            // new showLoading, does.
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    public static SweetAlertDialog showProgress(Context context, String title, String content) {
        return showLoading(context, title, content);
    }

    public static void updateLoading(String title, String content) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setTitleText(title);
            loadingDialog.setContentText(content);
        }
    }

    /**
     * Closes the loading dialog, if one is open.
     */
    public static void hide() {
        if (loadingDialog != null) {
            // Dismiss is skipped when the owning activity is destroyed. The field is cleared
            // either way, so the next showLoading starts fresh.
            if (loadingDialog.isShowing() && !loadingDialog.getOwnerActivity().isDestroyed()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public static SweetAlertDialog show(Context context, int type, String title, String content) {
        // An Activity context is used directly. Any other context, including null, falls back to
        // the activity ActivityStack reports as current.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.getInstance().currentActivity;
        if (activity == null || activity.isFinishing()) {
            // With no usable activity and no context, neither a dialog nor a toast appears. null
            // is returned, which showLoading checks before touching the dialog.
            if (context != null) {
                Toast.makeText(context.getApplicationContext(), title + " " + content, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type).setTitleText(title).setContentText(content);
        // Recording the owner lets hide check whether that activity is destroyed.
        dialog.setOwnerActivity(activity);
        dialog.show();
        return dialog;
    }
}
