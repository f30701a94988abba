/*
 * View binding for a CoordinatorLayout root; getRoot returns the public rootView, which stays null
 * until assigned.
 */
package com.talsazo.utility.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  public CoordinatorLayout rootView;

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
