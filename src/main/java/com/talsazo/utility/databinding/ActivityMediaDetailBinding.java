/*
 * View binding for a RelativeLayout root; getRoot returns the public rootView, which stays null
 * until assigned.
 */
package com.talsazo.utility.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMediaDetailBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
