/*
 * Settings screen that shows the current Wi-Fi SSID and local IP. Its rows lead to update checks
 * or version history, to database backup, export, import and recovery, and to the image, video and
 * template screens. onCreateView inflates the binding, bindViews copies its views into fields,
 * bindClickListeners routes all eight rows to onClick, and initData fills the network labels and
 * creates the BackupTask that every database dialog uses. Each database action runs only after a
 * SweetAlert dialog is confirmed and is passed to backupTask.start as a command string. All
 * activity launches go through the overridden startActivity, which uses the application context.
 */
package com.talsazo.utility;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsazo.utility.databinding.FragmentSettingsBinding;
import com.talsazo.utility.utils.BackupTask;
import com.talsazo.utility.utils.NetworkUtils;
import com.xuexiang.xupdate.XUpdate;

/**
 * 系统设置页面，管理版本信息、数据备份、模板选择等。
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    public LinearLayout aboutLayout;
    public LinearLayout backupLayout;
    public LinearLayout exportLayout;
    public LinearLayout importLayout;
    public LinearLayout recoveryLayout;
    public LinearLayout imageLayout;
    public LinearLayout templateLayout;
    public LinearLayout videoLayout;
    public ImageView logoView;
    public FragmentSettingsBinding binding;
    public TextView labelView;
    public TextView valueView;
    public TextView versionView;
    public BackupTask backupTask;
    /**
     * VISIBLE when InitApplication.ready is true, otherwise GONE. It sets the logo's visibility
     * and decides what the about row does.
     */
    public int debugVisibility = View.GONE;

    private void bindClickListeners() {
        // Must run after bindViews, because every layout field is null until then.
        this.aboutLayout.setOnClickListener(this);
        this.backupLayout.setOnClickListener(this);
        this.exportLayout.setOnClickListener(this);
        this.importLayout.setOnClickListener(this);
        this.imageLayout.setOnClickListener(this);
        this.templateLayout.setOnClickListener(this);
        this.recoveryLayout.setOnClickListener(this);
        this.videoLayout.setOnClickListener(this);
    }

    private void bindViews() {
        this.versionView = binding.tvVersion;
        this.versionView.setText(Api.versionName);
        this.labelView = this.binding.tvLabel;
        this.valueView = this.binding.tvValue;
        this.logoView = this.binding.ivLogo;
        // The flag is read once per view creation, so a later change to InitApplication.ready only
        // takes effect when the view is recreated.
        this.debugVisibility = InitApplication.ready ? View.VISIBLE : View.GONE;
        this.logoView.setVisibility(debugVisibility);
        this.aboutLayout = this.binding.llBtnSysparamAboutVersion;
        this.backupLayout = this.binding.llBtnSysparamDataBackup;
        this.exportLayout = this.binding.llBtnSysparamDataExport;
        this.importLayout = this.binding.llBtnSysparamDataImport;
        this.imageLayout = this.binding.llBtnSysparamImage;
        this.templateLayout = this.binding.llBtnSysparamTemplate;
        this.recoveryLayout = this.binding.llBtnSysparamDataRecovery;
        this.videoLayout = this.binding.llBtnSysparamVideo;
    }

    private void initData() {
        String currentSsid = NetworkUtils.getInstance().getCurrentSsid();
        // When the SSID or IP is empty, the label keeps the text from the layout.
        if (!TextUtils.isEmpty(currentSsid)) {
            this.labelView.setText(currentSsid);
        }
        String localIp = NetworkUtils.getInstance().getLocalIp();
        if (!TextUtils.isEmpty(localIp)) {
            this.valueView.setText(localIp);
        }
        // The dialog listeners dereference backupTask, so database actions rely on onCreateView
        // having already run.
        this.backupTask = new BackupTask(InitApplication.getInstance());
    }

    /**
     * 显示数据备份确认对话框。
     */
    public SweetAlertDialog showBackupDialog() {
        // The dialog is already shown when it is returned, so export and import can replace its
        // confirm listener and message afterwards. Left unchanged, confirming starts
        // "backupDatabase".
        SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("");
        alertDialog.setContentText(InitApplication.getInstance().getString(R.string.msg_data_backup)).setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_continue)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                backupTask.start("backupDatabase");
            }
        }).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_cancel), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
        return alertDialog;
    }

    public final void checkUpdate() {
        // Starts an XUpdate check against a fixed release endpoint; the library handles the prompt
        // and the download.
        XUpdate.newBuild(getActivity()).updateUrl("https://update.example/update/app/android/release").update();
    }

    /**
     * 显示数据恢复对话框。
     */
    public void showRecoveryDialog() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("");
        // In this dialog the confirm button carries the cancel caption and only dismisses. The
        // cancel button carries the continue caption and is the one that starts
        // "recoveryDatabase".
        alertDialog.setContentText(InitApplication.getInstance().getString(R.string.msg_data_recovery)).setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_cancel)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_continue), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                backupTask.start("recoveryDatabase");
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_sysparam_about_version:
                // When debugVisibility is GONE the row opens version history; when it is VISIBLE
                // it runs an update check.
                if (this.debugVisibility == View.GONE) {
                    startActivity(new Intent(InitApplication.getInstance(), VersionHistoryActivity.class));
                    break;
                } else {
                    checkUpdate();
                    break;
                }
            case R.id.ll_btn_sysparam_data_backup:
                showBackupDialog();
                break;
            case R.id.ll_btn_sysparam_data_export:
                // Export reuses the backup dialog and swaps its confirm listener and text after it
                // is shown. Confirming then starts "exportDatabase" instead of "backupDatabase".
                ExportOnConfirmListener exportListener = new ExportOnConfirmListener();
                exportListener.fragment = this;
                showBackupDialog().setConfirmClickListener(exportListener).setContentText(InitApplication.getInstance().getString(R.string.msg_data_export));
                break;
            case R.id.ll_btn_sysparam_data_import:
                ImportOnConfirmListener importListener = new ImportOnConfirmListener();
                // The listener needs this fragment before any click, because its onClick reads
                // fragment.backupTask.
                importListener.fragment = this;
                showBackupDialog().setConfirmClickListener(importListener).setContentText(InitApplication.getInstance().getString(R.string.msg_data_import));
                break;
            case R.id.ll_btn_sysparam_data_recovery:
                showRecoveryDialog();
                break;
            case R.id.ll_btn_sysparam_image:
                // media_type 1 opens images and the video row passes 2; no flag extra is sent, so
                // MediasActivity uses flag 1, showing only its add button.
                startActivity(new Intent(InitApplication.getInstance(), MediasActivity.class).putExtra("media_type", 1));
                break;
            case R.id.ll_btn_sysparam_template:
                startActivity(new Intent(InitApplication.getInstance(), TemplatesActivity.class));
                break;
            case R.id.ll_btn_sysparam_video:
                startActivity(new Intent(InitApplication.getInstance(), MediasActivity.class).putExtra("media_type", 2));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = FragmentSettingsBinding.inflate(layoutInflater, viewGroup, false);
        View root = this.binding.getRoot();
        bindViews();
        bindClickListeners();
        initData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the binding is released here; the view fields set in bindViews still point at the
        // old views until the next onCreateView.
        this.binding = null;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this fragment goes through the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InitApplication.getInstance().startActivity(intent);
    }

    /**
     * Confirming the dialog starts the database import.
     */
    static class ImportOnConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        /**
         * Must be assigned before the dialog is confirmed, because onClick reads this field with
         * no null check.
         */
        public SettingFragment fragment;

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismissWithAnimation();
            fragment.backupTask.start("importDatabase");
        }
    }

    /**
     * Confirming the dialog starts the database export.
     */
    static class ExportOnConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        /**
         * Set by onClick right after construction; it supplies the BackupTask that runs the
         * export.
         */
        public SettingFragment fragment;

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismissWithAnimation();
            fragment.backupTask.start("exportDatabase");
        }
    }
}
