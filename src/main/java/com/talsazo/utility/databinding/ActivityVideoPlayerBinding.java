/*
 * View binding for a ConstraintLayout root; getRoot returns the public rootView, which stays null
 * until it is assigned.
 */
package com.talsazo.utility.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
