package com.talsazo.utility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsazo.utility.R;

/**
 * Holds the root and the twelve child views of fragment_settings. Every one is required. The row
 * fields keep short names but bind the ll_btn_sysparam_* ids that SettingFragment.onClick
 * switches on.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llBackup;

  @NonNull
  public final LinearLayout llExport;

  @NonNull
  public final LinearLayout llImage;

  @NonNull
  public final LinearLayout llImport;

  @NonNull
  public final LinearLayout llRecovery;

  @NonNull
  public final LinearLayout llTemplate;

  @NonNull
  public final LinearLayout llVideo;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvVersion;

  public FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogo,
      @NonNull LinearLayout llAbout, @NonNull LinearLayout llBackup,
      @NonNull LinearLayout llExport, @NonNull LinearLayout llImage,
      @NonNull LinearLayout llImport, @NonNull LinearLayout llRecovery,
      @NonNull LinearLayout llTemplate, @NonNull LinearLayout llVideo,
      @NonNull TextView tvLabel, @NonNull TextView tvValue, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.llAbout = llAbout;
    this.llBackup = llBackup;
    this.llExport = llExport;
    this.llImage = llImage;
    this.llImport = llImport;
    this.llRecovery = llRecovery;
    this.llTemplate = llTemplate;
    this.llVideo = llVideo;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without being attached, then is added by hand.
    // Parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_about_version;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_backup;
      LinearLayout llBackup = ViewBindings.findChildViewById(rootView, id);
      if (llBackup == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_export;
      LinearLayout llExport = ViewBindings.findChildViewById(rootView, id);
      if (llExport == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_image;
      LinearLayout llImage = ViewBindings.findChildViewById(rootView, id);
      if (llImage == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_import;
      LinearLayout llImport = ViewBindings.findChildViewById(rootView, id);
      if (llImport == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_recovery;
      LinearLayout llRecovery = ViewBindings.findChildViewById(rootView, id);
      if (llRecovery == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_template;
      LinearLayout llTemplate = ViewBindings.findChildViewById(rootView, id);
      if (llTemplate == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_video;
      LinearLayout llVideo = ViewBindings.findChildViewById(rootView, id);
      if (llVideo == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new FragmentSettingsBinding((LinearLayout) rootView, ivLogo, llAbout, llBackup,
          llExport, llImage, llImport, llRecovery, llTemplate, llVideo, tvLabel, tvValue,
          tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
