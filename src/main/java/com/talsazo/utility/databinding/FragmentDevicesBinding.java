/*
 * Holds typed references to the views of the fragment_devices layout so callers can skip repeated
 * lookups. inflate creates the layout and hands its root to bind, which resolves twelve child
 * views by id and then builds the binding with the root cast to RelativeLayout. If any child
 * cannot be found, bind throws instead of returning a partial binding, so every final field is
 * non-null once construction succeeds.
 */
package com.talsazo.utility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talsazo.utility.R;

public final class FragmentDevicesBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fbScrollTop;

  @NonNull
  public final ImageView ivAddDevice;

  @NonNull
  public final ImageView ivAddRefresh;

  @NonNull
  public final ImageView ivScanIpQrcode;

  @NonNull
  public final LinearLayout linearLayoutLog;

  @NonNull
  public final LinearLayout llWifiState;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlDeviceTitle;

  @NonNull
  public final RelativeLayout rlDevices;

  @NonNull
  public final ScrollView scrollViewLog;

  @NonNull
  public final SwipeRefreshLayout svDevices;

  @NonNull
  public final TextView tvWifiState;

  /**
   * Stores each view exactly as given; bind calls this only after all twelve lookups have
   * succeeded.
   */
  public FragmentDevicesBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fbScrollTop, @NonNull ImageView ivAddDevice,
      @NonNull ImageView ivAddRefresh, @NonNull ImageView ivScanIpQrcode,
      @NonNull LinearLayout linearLayoutLog, @NonNull LinearLayout llWifiState,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlDeviceTitle,
      @NonNull RelativeLayout rlDevices, @NonNull ScrollView scrollViewLog,
      @NonNull SwipeRefreshLayout svDevices, @NonNull TextView tvWifiState) {
    this.rootView = rootView;
    this.fbScrollTop = fbScrollTop;
    this.ivAddDevice = ivAddDevice;
    this.ivAddRefresh = ivAddRefresh;
    this.ivScanIpQrcode = ivScanIpQrcode;
    this.linearLayoutLog = linearLayoutLog;
    this.llWifiState = llWifiState;
    this.recyclerView = recyclerView;
    this.rlDeviceTitle = rlDeviceTitle;
    this.rlDevices = rlDevices;
    this.scrollViewLog = scrollViewLog;
    this.svDevices = svDevices;
    this.tvWifiState = tvWifiState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so the root's layout params come from parent, then adds the root
   * by hand when attachToParent is true. parent must be non-null in that case.
   */
  @NonNull
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevicesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found. Reaching the return means all twelve views were present.
    missingId: {
      id = R.id.fb_scroll_top;
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself, and
      // returns null when the id is absent.
      FloatingActionButton fbScrollTop = ViewBindings.findChildViewById(rootView, id);
      if (fbScrollTop == null) {
        break missingId;
      }

      id = R.id.iv_add_device;
      ImageView ivAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivAddDevice == null) {
        break missingId;
      }

      id = R.id.iv_add_refresh;
      ImageView ivAddRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivAddRefresh == null) {
        break missingId;
      }

      id = R.id.iv_scan_ip_qrcode;
      ImageView ivScanIpQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivScanIpQrcode == null) {
        break missingId;
      }

      id = R.id.linearLayout_log;
      LinearLayout linearLayoutLog = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLog == null) {
        break missingId;
      }

      id = R.id.ll_wifi_state;
      LinearLayout llWifiState = ViewBindings.findChildViewById(rootView, id);
      if (llWifiState == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rl_device_title;
      RelativeLayout rlDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlDeviceTitle == null) {
        break missingId;
      }

      id = R.id.rl_devices;
      RelativeLayout rlDevices = ViewBindings.findChildViewById(rootView, id);
      if (rlDevices == null) {
        break missingId;
      }

      id = R.id.scrollView_log;
      ScrollView scrollViewLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewLog == null) {
        break missingId;
      }

      id = R.id.sv_devices;
      SwipeRefreshLayout svDevices = ViewBindings.findChildViewById(rootView, id);
      if (svDevices == null) {
        break missingId;
      }

      id = R.id.tv_wifi_state;
      TextView tvWifiState = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiState == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // fails here with ClassCastException.
      return new FragmentDevicesBinding((RelativeLayout) rootView, fbScrollTop, ivAddDevice,
          ivAddRefresh, ivScanIpQrcode, linearLayoutLog, llWifiState, recyclerView, rlDeviceTitle,
          rlDevices, scrollViewLog, svDevices, tvWifiState);
    }
    // Reached only after a break. For example, if iv_add_refresh is absent, the message ends with
    // its full resource name in the form <package>:id/iv_add_refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
