/*
 * View binding for a FrameLayout root; getRoot returns the public rootView, null until assigned.
 */
package com.talsazo.utility.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityScanBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
