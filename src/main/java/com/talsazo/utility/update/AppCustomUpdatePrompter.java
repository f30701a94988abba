package com.talsazo.utility.update;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;

/**
 * Keeps the newest device version in InitApplication.updateEntity, where DeviceInfoActivity reads its
 * version name and download URL, and tells the user of it in a dialog.
 */
public class AppCustomUpdatePrompter implements IUpdatePrompter {

    public Context context;

    public AppCustomUpdatePrompter(Context context) {
        this.context = context;
    }

    @Override
    public void showPrompt(UpdateEntity updateEntity) {
        InitApplication.updateEntity = updateEntity;
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_title_new_version, updateEntity.getVersionName()))
                .setMessage(updateEntity.getUpdateContent())
                .setPositiveButton(context.getString(R.string.caption_btn_confirm), null)
                .show();
    }
}
