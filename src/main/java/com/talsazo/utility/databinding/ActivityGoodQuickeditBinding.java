/*
 * View binding for a LinearLayout root; getRoot returns the public rootView, which stays null
 * until assigned.
 */
package com.talsazo.utility.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityGoodQuickeditBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
