/*
 * Binds the fragment_goods layout to typed fields. inflate builds the view tree unattached,
 * optionally adds it to the parent, and hands the root to bind. bind looks up the five child views
 * by id in a fixed order, then either builds the binding with all of them or throws naming the
 * first id it could not find. The fields are final, so a binding always refers to the views it was
 * created with.
 */
package com.talsazo.utility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talsazo.utility.R;

/**
 * Holds the root and the five child views of fragment_goods. Every one is required.
 */
public final class FragmentGoodsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fbScrollTop;

  @NonNull
  public final ImageView ivGoodsAdd;

  @NonNull
  public final ImageView ivGoodsFilter;

  @NonNull
  public final RecyclerView rvGoods;

  @NonNull
  public final SwipeRefreshLayout srlGoods;

  /**
   * Only assigns; the null checks happen in bind, and the NonNull annotations are not enforced at
   * run time, so calling this directly skips them.
   */
  public FragmentGoodsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fbScrollTop, @NonNull ImageView ivGoodsAdd,
      @NonNull ImageView ivGoodsFilter, @NonNull RecyclerView rvGoods,
      @NonNull SwipeRefreshLayout srlGoods) {
    this.rootView = rootView;
    this.fbScrollTop = fbScrollTop;
    this.ivGoodsAdd = ivGoodsAdd;
    this.ivGoodsFilter = ivGoodsFilter;
    this.rvGoods = rvGoods;
    this.srlGoods = srlGoods;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGoodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without being attached, then is added by hand.
    // Parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_goods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every inflate, so a layout missing a view fails at inflation, not on first use
    // of the field.
    return bind(root);
  }

  @NonNull
  public static FragmentGoodsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A labeled block: each failed lookup breaks out past the return to the throw below, with id
    // still holding the id that failed.
    missingId: {
      id = R.id.fb_scroll_top;
      // findChildViewById returns null when no view with this id is found under the root.
      FloatingActionButton fbScrollTop = ViewBindings.findChildViewById(rootView, id);
      if (fbScrollTop == null) {
        break missingId;
      }

      id = R.id.iv_goods_add;
      ImageView ivGoodsAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivGoodsAdd == null) {
        break missingId;
      }

      id = R.id.iv_goods_filter;
      ImageView ivGoodsFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivGoodsFilter == null) {
        break missingId;
      }

      id = R.id.rv_goods;
      RecyclerView rvGoods = ViewBindings.findChildViewById(rootView, id);
      if (rvGoods == null) {
        break missingId;
      }

      id = R.id.srl_goods;
      SwipeRefreshLayout srlGoods = ViewBindings.findChildViewById(rootView, id);
      if (srlGoods == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws a ClassCastException.
      return new FragmentGoodsBinding((RelativeLayout) rootView, fbScrollTop, ivGoodsAdd,
          ivGoodsFilter, rvGoods, srlGoods);
    }
    // getResourceName gives the id's full name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this throws, callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
