/*
 * Binds the fragment_settings layout to typed fields: a logo, eight LinearLayout rows and three
 * text views under a LinearLayout root. inflate builds the tree unattached, optionally adds it to
 * the parent, and passes the root to bind. bind looks up the children in declaration order and
 * throws on the first one missing. The class holds no state beyond these final references, set
 * once in the constructor.
 */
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
 * fields bind the ll_btn_sysparam_* ids that SettingFragment.onClick switches on.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llBtnSysparamAboutVersion;

  @NonNull
  public final LinearLayout llBtnSysparamDataBackup;

  @NonNull
  public final LinearLayout llBtnSysparamDataExport;

  @NonNull
  public final LinearLayout llBtnSysparamImage;

  @NonNull
  public final LinearLayout llBtnSysparamDataImport;

  @NonNull
  public final LinearLayout llBtnSysparamDataRecovery;

  @NonNull
  public final LinearLayout llBtnSysparamTemplate;

  @NonNull
  public final LinearLayout llBtnSysparamVideo;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvVersion;

  /**
   * Parameters follow the lookup order in bind; since eight of them share the LinearLayout type,
   * swapping two row arguments would compile and bind the wrong rows.
   */
  public FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogo,
      @NonNull LinearLayout llBtnSysparamAboutVersion,
      @NonNull LinearLayout llBtnSysparamDataBackup,
      @NonNull LinearLayout llBtnSysparamDataExport, @NonNull LinearLayout llBtnSysparamImage,
      @NonNull LinearLayout llBtnSysparamDataImport,
      @NonNull LinearLayout llBtnSysparamDataRecovery,
      @NonNull LinearLayout llBtnSysparamTemplate, @NonNull LinearLayout llBtnSysparamVideo,
      @NonNull TextView tvLabel, @NonNull TextView tvValue, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.llBtnSysparamAboutVersion = llBtnSysparamAboutVersion;
    this.llBtnSysparamDataBackup = llBtnSysparamDataBackup;
    this.llBtnSysparamDataExport = llBtnSysparamDataExport;
    this.llBtnSysparamImage = llBtnSysparamImage;
    this.llBtnSysparamDataImport = llBtnSysparamDataImport;
    this.llBtnSysparamDataRecovery = llBtnSysparamDataRecovery;
    this.llBtnSysparamTemplate = llBtnSysparamTemplate;
    this.llBtnSysparamVideo = llBtnSysparamVideo;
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
    // bind runs on every inflate, so a layout missing any of the views fails at inflation, not on
    // first use.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw with id holding the failed id.
    missingId: {
      // The logo is checked first, so a layout missing several views reports iv_logo before any
      // row.
      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // If several rows are missing, the message names the earliest of them in this sequence,
      // about-version through video.
      id = R.id.ll_btn_sysparam_about_version;
      LinearLayout llBtnSysparamAboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamAboutVersion == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_backup;
      LinearLayout llBtnSysparamDataBackup = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamDataBackup == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_export;
      LinearLayout llBtnSysparamDataExport = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamDataExport == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_image;
      LinearLayout llBtnSysparamImage = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamImage == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_import;
      LinearLayout llBtnSysparamDataImport = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamDataImport == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_data_recovery;
      LinearLayout llBtnSysparamDataRecovery = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamDataRecovery == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_template;
      LinearLayout llBtnSysparamTemplate = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamTemplate == null) {
        break missingId;
      }

      id = R.id.ll_btn_sysparam_video;
      LinearLayout llBtnSysparamVideo = ViewBindings.findChildViewById(rootView, id);
      if (llBtnSysparamVideo == null) {
        break missingId;
      }

      // findChildViewById returns the first matching view, so if the layout repeated tv_label or
      // tv_value across rows only the first copy would be bound.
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

      // tv_version is the last check; the binding is built only after every lookup has succeeded.
      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new FragmentSettingsBinding((LinearLayout) rootView, ivLogo,
          llBtnSysparamAboutVersion, llBtnSysparamDataBackup, llBtnSysparamDataExport,
          llBtnSysparamImage, llBtnSysparamDataImport, llBtnSysparamDataRecovery,
          llBtnSysparamTemplate, llBtnSysparamVideo, tvLabel, tvValue, tvVersion);
    }
    // The failed id's resource name, in package:type/entry form, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and bind declare nothing and callers meet it
    // only at run time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
