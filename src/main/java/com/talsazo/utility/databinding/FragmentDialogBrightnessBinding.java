/*
 * Holds typed references to the views of the fragment_dialog_brightness layout. inflate creates
 * the layout and passes its root to bind. bind looks up six child views by id, uses the root
 * itself as containerLayout, and throws on the first view it cannot find, so a returned binding
 * never has a null field.
 */
package com.talsazo.utility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsazo.utility.R;

public final class FragmentDialogBrightnessBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnDialogSingleCancel;

  @NonNull
  public final Button btnDialogSingleSave;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final ImageView ivBrightnessDown;

  @NonNull
  public final ImageView ivBrightnessUp;

  @NonNull
  public final SeekBar sbBrightness;

  @NonNull
  public final TextView tvDialogSingleTitle;

  /**
   * When built through bind, containerLayout and rootView receive the same LinearLayout object.
   */
  public FragmentDialogBrightnessBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDialogSingleCancel, @NonNull Button btnDialogSingleSave,
      @NonNull LinearLayout containerLayout, @NonNull ImageView ivBrightnessDown,
      @NonNull ImageView ivBrightnessUp, @NonNull SeekBar sbBrightness,
      @NonNull TextView tvDialogSingleTitle) {
    this.rootView = rootView;
    this.btnDialogSingleCancel = btnDialogSingleCancel;
    this.btnDialogSingleSave = btnDialogSingleSave;
    this.containerLayout = containerLayout;
    this.ivBrightnessDown = ivBrightnessDown;
    this.ivBrightnessUp = ivBrightnessUp;
    this.sbBrightness = sbBrightness;
    this.tvDialogSingleTitle = tvDialogSingleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent without attaching so layout params are resolved, then attaches by hand
   * when asked. parent must be non-null if attachToParent is true.
   */
  @NonNull
  public static FragmentDialogBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_brightness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogBrightnessBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is assigned before every lookup, so after a break it holds the resource id of the missing
    // view, which the message below reports.
    missingId: {
      id = R.id.btn_dialog_single_cancel;
      Button btnDialogSingleCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogSingleCancel == null) {
        break missingId;
      }

      id = R.id.btn_dialog_single_save;
      Button btnDialogSingleSave = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogSingleSave == null) {
        break missingId;
      }

      // Not a lookup: containerLayout is the root cast to LinearLayout, so it has no id check and
      // cannot trigger the missing-view error.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.iv_brightness_down;
      ImageView ivBrightnessDown = ViewBindings.findChildViewById(rootView, id);
      if (ivBrightnessDown == null) {
        break missingId;
      }

      id = R.id.iv_brightness_up;
      ImageView ivBrightnessUp = ViewBindings.findChildViewById(rootView, id);
      if (ivBrightnessUp == null) {
        break missingId;
      }

      id = R.id.sb_brightness;
      SeekBar sbBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sbBrightness == null) {
        break missingId;
      }

      id = R.id.tv_dialog_single_title;
      TextView tvDialogSingleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogSingleTitle == null) {
        break missingId;
      }

      return new FragmentDialogBrightnessBinding((LinearLayout) rootView, btnDialogSingleCancel,
          btnDialogSingleSave, containerLayout, ivBrightnessDown, ivBrightnessUp, sbBrightness,
          tvDialogSingleTitle);
    }
    // Runs only after a break. If sb_brightness is absent, for example, the message ends with its
    // resource name in the form <package>:id/sb_brightness.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
