/*
 * Lists the locally stored devices, keeps a Wi-Fi warning banner in step with connectivity, and
 * lets the user add a device, scan a QR code or quick-edit a good attached to a device. Scan
 * results come back through onActivityResult and go to qrHandler, which opens a device detail
 * screen, a bind prompt or an in-page log panel. When a quick edit is saved, the popup callback
 * pushes files to the selected device through SyncDeviceUtils, and its status codes reach
 * uiHandler through syncCallBack, which shows them as toasts. A broadcast receiver registered in
 * onCreate listens for "service.scan.end", appends the message to the log and merges a fresh
 * database read into the list. onResume reloads the list wholesale.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.huawei.hms.ml.scan.HmsScan;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.talsazo.utility.adapter.DeviceAdapter;
import com.talsazo.utility.adapter.DeviceGoodsAdapter;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.DeviceDetailDao;
import com.talsazo.utility.databinding.FragmentDevicesBinding;
import com.talsazo.utility.popup.QuickEditPopup;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.NetworkUtils;
import com.talsazo.utility.utils.SyncDeviceUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.http.SyncCallBack;
import com.talsazo.utility.utils.wifi.WifiStatusCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表页面：展示设备列表，扫描二维码查找设备，并在收到扫描结束广播时刷新设备。
 */
public class DevicesFragment extends Fragment implements View.OnClickListener {

    public FragmentDevicesBinding binding;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public DeviceAdapter deviceAdapter;
    /**
     * Raw list of Device objects that is shared by reference with deviceAdapter. It is cleared and
     * refilled in initData and edited in place in mergeDevices, so the adapter shows every change
     * without being rebuilt.
     */
    public List devices;
    public LinearLayout networkTipLayout;
    public ImageView addDeviceIcon;
    public ImageView scanQrIcon;
    public ScrollView scrollView;
    public LinearLayout logLayout;
    public FloatingActionButton scrollTopButton;
    /**
     * Static, and set from the root view in onCreateView. QR error toasts, code 404 toasts and new
     * log rows use it, so it is null until a view has been created once.
     */
    public static Context appContext;
    /**
     * Set by goodsClickListener and read later by popupCallback when the edit popup is dismissed.
     */
    public Device selectedDevice;
    public Good selectedGood;
    public SyncDeviceUtils syncDeviceUtils;

    /**
     * Handler base class that refers to the fragment only through a WeakReference; uiHandler and
     * qrHandler are built from it.
     */
    public static class NoLeakHandler extends Handler {
        public WeakReference fragmentRef;

        public NoLeakHandler(DevicesFragment fragment) {
            fragmentRef = new WeakReference<DevicesFragment>(fragment);
        }
    }

    /**
     * registered is true only between a successful registerReceiver call and a successful
     * unregister. onResume uses it to retry registration, and unregisterScanReceiver uses it to
     * skip a receiver that was never registered.
     */
    public ScanEndReceiver scanReceiver;
    public boolean registered = false;
    /**
     * Singleton handed to the adapter and queried for Wi-Fi state by checkNetworkState.
     */
    public NetworkUtils networkUtils = NetworkUtils.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers here, before any view exists, so scan-end broadcasts are caught while the
        // fragment is attached. requireContext is valid at this point because onCreate runs after
        // attach.
        registerScanReceiver();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentDevicesBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        appContext = root.getContext();
        // The order matters: the views must be bound before the adapter, the listeners and
        // checkNetworkState use networkTipLayout and the other view fields.
        bindViews();
        setupRecyclerView();
        setupListeners();
        checkNetworkState();
        registerWifiCallback();
        return root;
    }

    private void bindViews() {
        refreshLayout = binding.svDevices;
        recyclerView = binding.recyclerView;
        networkTipLayout = binding.llWifiState;
        // The banner stays hidden until checkNetworkState or the Wi-Fi callback reports no
        // connection.
        networkTipLayout.setVisibility(View.GONE);
        addDeviceIcon = binding.ivAddDevice;
        scanQrIcon = binding.ivScanIpQrcode;
        scrollTopButton = binding.fbScrollTop;
        // INVISIBLE rather than GONE, because scrollListener and the scroll-top click only switch
        // between VISIBLE and INVISIBLE. A GONE button would never be shown again.
        scrollTopButton.setVisibility(View.INVISIBLE);
        scrollView = binding.scrollViewLog;
        logLayout = binding.linearLayoutLog;
    }

    private void setupRecyclerView() {
        devices = new ArrayList();
        // The adapter gets the same devices instance, so later edits to that list are what it
        // displays.
        deviceAdapter = new DeviceAdapter(InitApplication.getInstance(), devices, networkUtils);
        // Taps on a good inside a device row are routed back to goodsClickListener.
        deviceAdapter.setClickListener(this.goodsClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), RecyclerView.VERTICAL, false));
        // These 300 ms animations apply to the per-row changes and moves that mergeDevices
        // notifies.
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(deviceAdapter);
    }

    private void setupListeners() {
        addDeviceIcon.setOnClickListener(this);
        scanQrIcon.setOnClickListener(this);
        recyclerView.addOnScrollListener(this.scrollListener);
        scrollTopButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because initData reloads synchronously on the UI
                // thread, so nothing finishes later that would need to stop it.
                refreshLayout.setRefreshing(false);
                initData();
            }
        });
    }

    /**
     * Returns the Wi-Fi state and shows or hides the banner to match. If networkUtils is null it
     * returns false and leaves the banner as it is. goodsClickListener treats false as a reason to
     * stop before opening the popup.
     */
    private boolean checkNetworkState() {
        if (networkUtils != null) {
            boolean isConnected = networkUtils.isWifiConnected();
            networkTipLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);

            return isConnected;
        }

        return false;
    }

    private void registerWifiCallback() {
        networkUtils.registerWifiCallback(new WifiStatusCallback() {
            @Override
            public void onWifiStatusChanged(boolean isConnected) {
                LogUtils.info("onWifiStatusChanged: WIFI state >>>>:" + isConnected);
                // Each Wi-Fi change reported by NetworkUtils toggles the banner: connected hides
                // it, disconnected shows it.
                networkTipLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.info("onResume");

        //活动达到可见且可交互的状态
        initData();
        // Posted rather than called, so fullScroll runs after the pending layout of the log panel
        // and scrolls to its real bottom.
        scrollView.post(() -> scrollLogToBottom());

        // registered becomes false only after a failed registration or after onDestroy
        // unregisters. In practice this retries a registration that threw in onCreate.
        if (!registered) {
            registerScanReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info("onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.info("onDestroyView");
        binding = null;
    }

    private void initData() {
        // Full reload: the shared list is emptied and refilled with every row from
        // DeviceDao.getAll, then every row is redrawn. Unlike mergeDevices, it does not animate
        // individual changes.
        devices.clear();
        List ds = DeviceDao.getAll();
        for (int i = 0; i < ds.size(); i++) {
            Device device = (Device) ds.get(i);
            devices.add(device);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    public DeviceGoodsAdapter.OnClickListener goodsClickListener = new DeviceGoodsAdapter.OnClickListener() {
        @Override
        public void onItemClick(View view, DeviceDetail detail, int position) {
            // selectedDevice is updated before the Wi-Fi check, so it changes even when the popup
            // is not shown because Wi-Fi is down.
            selectedDevice = detail.getDevice();
            if (!checkNetworkState()) {
                return;
            }

            selectedGood = detail.getGood();
            // The popup opens only when the tapped detail has a good. A new QuickEditPopup is
            // created on each tap and kept in quickEditPopup, so popupCallback and
            // onActivityResult can read its saved flag, goodDetails and clickedIndex.
            if (selectedGood != null) {
                quickEditPopup = new QuickEditPopup(getActivity(), selectedGood.getId());
                // 最基本的+带输入框用法
                XPopup.Builder builder = new XPopup.Builder(getContext())
                        .borderRadius(12)
                        .autoOpenSoftInput(true)
                        .autoFocusEditText(true)//让弹窗内的EditText自动获取焦点
                        .setPopupCallback(popupCallback);

                // popupCallback is attached to the builder, so dismissing this popup is what
                // triggers the device sync.
                builder.asCustom(quickEditPopup)
                        .show();
            }

        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            // The button is updated only when scrolling comes to rest. If the view for position 0
            // is still laid out, the top is on screen and the button is hidden; otherwise it is
            // shown. For example, after a fling to item 20, findViewByPosition(0) returns null and
            // the button becomes VISIBLE.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    //可在此处,判断是否已经滑动到顶部,若滑到顶部则隐藏“返回顶部”按钮
                    View startView = rv.getLayoutManager().findViewByPosition(0);
                    if (startView != null) {
                        if (scrollTopButton.getVisibility() == View.VISIBLE) {
                            scrollTopButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (scrollTopButton.getVisibility() == View.INVISIBLE) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    public QuickEditPopup quickEditPopup;
    public XPopupCallback popupCallback = new SimpleCallback() {
        @Override
        public void onDismiss(BasePopupView popupView) {
            //保存后，将所选设备的数据同步到设备
            if (quickEditPopup.saved) {
                // Runs only after a save. Every DeviceDetail of the selected good is fetched, and
                // each one whose device id equals selectedDevice's id adds selectedDevice to devs.
                // For example, if the good is linked to devices 3 and 7 and device 7 was tapped,
                // devs holds one entry and syncFiles runs. If none match, only the success toast
                // appears.
                try {
                    syncDeviceUtils = new SyncDeviceUtils(syncCallBack);
                    List<DeviceDetail> deviceDetails = DeviceDetailDao.getByGoodId(selectedGood.getId());
                    List<Device> devs = new ArrayList<Device>();
                    for (int i = 0; i < deviceDetails.size(); i++) {
                        Device dev = deviceDetails.get(i).getDevice();
                        if (dev != null && dev.getId() == selectedDevice.getId()) {
                            devs.add(selectedDevice);
                        }
                    }
                    if (devs.size() > 0) {
                        syncDeviceUtils.syncFiles(devs, false);
                    } else {
                        //成功提示
                        ToastUtils.showSuccess(
                                getActivity(), "",
                                getString(R.string.msg_save_successful)
                        );
                    }

                } finally {
                    // The field is reset whether syncFiles returns or throws, so each save builds
                    // a fresh SyncDeviceUtils bound to syncCallBack.
                    syncDeviceUtils = null;
                }
            }
        }
    };

    /**
     * Each report becomes a Message whose what is the status code, sent to uiHandler. The toasts
     * are then shown from handleMessage on that handler's looper, not on the thread that reported
     * the status.
     */
    public SyncCallBack syncCallBack = new SyncCallBack() {
        @Override
        public void onStatus(int code, String content) {
            LogUtils.info("onSuccess code=" + code);
            Message msg = new Message();
            msg.obj = content;
            msg.what = code;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onErrorWithDetail(int code, String content, String error) {
            LogUtils.info("onSuccessError code=" + code + "title=" + content + "content=" + error);
            // Title and detail are packed into a String[2]. Only case 104 casts obj back to an
            // array; every other code formats obj with "" + obj.
            String[] trans = new String[2];
            trans[0] = content;
            trans[1] = error;
            Message msg = new Message();
            msg.obj = trans;
            msg.what = code;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onError(int code, String err) {
            LogUtils.info("onError code=" + code + "err=" + err);
            Message msg = new Message();
            msg.obj = err;
            msg.what = code;
            uiHandler.sendMessage(msg);
        }
    };

    public Handler uiHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Codes 201, 301 and 101 show progress or loading, 102 shows success with the reported
            // text, and 302 checks a JSON reply. Each other listed code hides the current toast
            // and shows an error with a fixed title and the raw text as detail. Unlisted codes are
            // ignored.
            switch (msg.what) {
                //======================上传图片=======================
                case 201: {
                    ToastUtils.showProgress(getActivity(), "", InitApplication.getInstance().getString(R.string.msg_updating_check));
                    break;
                }
                case 203: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_update_check_error), "" + msg.obj);
                    break;
                }
                case 301: {
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_uploading_file));
                    break;
                }
                case 302: {
                    String message = "";
                    try {
                        // The reply is parsed as JSON. The message "File received" counts as
                        // success and leaves the loading toast up. If parsing fails or the message
                        // is missing, message stays empty and the parse error appears. For
                        // example, {"message":"busy"} produces an upload error that shows the raw
                        // body.
                        JSONObject jObject = new JSONObject("" + msg.obj);
                        message = jObject.getString("message");
                    } catch (JSONException e) {
                        LogUtils.error(e.getMessage());
                    }
                    if (!TextUtils.isEmpty(message)) {
                        if (message.equals("File received")) {
                            //success
                        } else {
                            ToastUtils.hide();
                            ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_upload_file), "" + msg.obj);
                        }
                    } else {
                        ToastUtils.hide();
                        ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_parse_results), "" + msg.obj);
                    }
                    break;
                }
                case 303: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_upload_file), "" + msg.obj);
                    break;
                }
                //=========================上传配置============
                case 101: {
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_updating_configuration));
                    break;
                }
                case 102: {
                    ToastUtils.hide();
                    ToastUtils.showSuccess(getActivity(), "", "" + msg.obj);
                    break;
                }
                case 103: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_update_config), "" + msg.obj);
                    break;
                }

                case 104: {
                    String[] trans = (String[]) msg.obj;
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), trans[0], trans[1]);
                    break;
                }

                case 401: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.warning_err_pricetag_content), "" + msg.obj);
                    break;
                }

                case 402: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.msg_no_scan_ip), "" + msg.obj);
                    break;
                }
                case 403: {
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.warning_network_err), "" + msg.obj);
                    break;
                }
                case 404: {
                    ToastUtils.hide();
                    // Unlike the other error cases, this one passes appContext rather than
                    // getActivity.
                    ToastUtils.showError(appContext, InitApplication.getInstance().getString(R.string.msg_wifi_ssid_different), "" + msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info("onDestroy");
        unregisterScanReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info("onStop");
    }

    private void startScan() {
        Intent intent = new Intent(InitApplication.getInstance(), ScanActivity.class);
        // Request code 273 is how onActivityResult tells a QR scan result apart from the media
        // result.
        startActivityForResult(intent, 273);
    }

    //扫码结果交给二维码处理器
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 273) {
            // The HmsScan parcelable under "scanResult" is unpacked here, and its original text is
            // sent to qrHandler as a 101 message instead of being handled inline.
            HmsScan obj = data.getParcelableExtra("scanResult");
            if (obj != null) {
                Message message = new Message();
                message.what = 101;
                message.obj = obj.getOriginalValue();
                qrHandler.sendMessage(message);
            }
        } else if (requestCode == 12289 && quickEditPopup != null) {
            // Writes the long extra "mediaResult", or 0 if it is absent, into the popup's good
            // detail at clickedIndex, then redraws that row only.
            quickEditPopup.goodDetails.get(quickEditPopup.clickedIndex).setText(String.valueOf(data.getLongExtra("mediaResult", 0)));
            quickEditPopup.adapter.notifyItemChanged(quickEditPopup.clickedIndex);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_add_device:
                intent = new Intent(InitApplication.getInstance(), DeviceScanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The bare "@" is passed as bleName for a manual add; a scanned QR code passes its
                // own name through showUnboundDialog instead.
                intent.putExtra("bleName", "@");
                startActivity(intent);
                break;
            case R.id.iv_scan_ip_qrcode:
                startScan();
                break;
            case R.id.fb_scroll_top:
                recyclerView.smoothScrollToPosition(0); //RecyclerView 滚动
                // The button is hidden right away because scrollListener only updates it once
                // scrolling has stopped.
                scrollTopButton.setVisibility(View.INVISIBLE);
                break;

        }
    }

    public Handler qrHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {
                    // Redraws the single device row whose index arrives in arg1.
                    int position = msg.arg1;
                    deviceAdapter.notifyItemChanged(position);
                    break;
                }
                case 101: {
                    String qrString = "" + msg.obj;
                    LogUtils.info("QrCode Text:" + qrString);
                    if (!TextUtils.isEmpty(qrString)) {
                        String clientid = "", name = "";
                        // Exactly this fixed text makes the log ScrollView visible instead of
                        // looking up a device.
                        if (qrString.equals("sS4*oI9[iQ2=vG0@")) {
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            // Text starting with "@" is used whole as the name. Anything else is
                            // parsed as JSON with keys "name" and "clientid". If "name" is read
                            // but "clientid" then throws, the name is kept and clientid stays "".
                            if (qrString.startsWith("@")) {
                                name = qrString;
                            } else {
                                try {
                                    JSONObject jObject = new JSONObject(qrString);
                                    name = jObject.getString("name");
                                    clientid = jObject.getString("clientid");
                                } catch (Exception e) {
                                    LogUtils.error(e.getMessage());
                                }
                            }
                            // The code is rejected only when both name and clientid are empty;
                            // either one alone is enough for the lookup.
                            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(clientid)) {
                                ToastUtils.showError(appContext, InitApplication.getInstance().getString(R.string.msg_not_valid_qrcode), qrString);
                            } else {
                                //查询设备并跳转设备详情界面
                                openDeviceDetail(name, clientid);
                            }
                        }
                    } else {
                        ToastUtils.showError(appContext, "", InitApplication.getInstance().getString(R.string.msg_not_valid_qrcode));
                    }
                    break;
                }
            }
        }
    };

    public final void appendLog(String msg) {
        if (msg != null && !msg.isEmpty()) {
            // The log is capped. Once there are more than 1000 rows, the oldest rows are removed
            // so that 200 remain before the new one is added. For example, with 1001 children,
            // removeViews(0, 801) leaves 200, and the add makes 201.
            if (logLayout.getChildCount() > 1000) {
                logLayout.removeViews(0, logLayout.getChildCount() - 200);
            }
            TextView log = new TextView(appContext);
            log.setTextColor(Color.WHITE);
            log.setText(msg);
            logLayout.addView(log);
            postScrollToBottom(scrollView, logLayout);
        }
    }

    public static void scrollToBottom(final View scroll, final View child) {
        if (scroll == null || child == null) {
            return;
        }
        // The scroll target is the content height minus the viewport height, clamped at 0. For
        // example, 1500 of content in a 600 viewport scrolls to 900, while 400 of content stays at
        // 0.
        int offset = child.getMeasuredHeight() - scroll.getHeight();
        if (offset < 0) {
            offset = 0;
        }
        scroll.scrollTo(0, offset);
    }

    public final void scrollLogToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    public static void postScrollToBottom(final View scroll, final View child) {
        // A Handler built with no arguments uses the calling thread's looper, so the scroll runs
        // as a later message after appendLog's addView has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom(scroll, child);
            }
        });
    }

    private void openDeviceDetail(String ble, String clientid) {
        // The lookup uses the BLE name or the client id. Online counts as connected only when
        // getOnline() is 1, and the device id plus that flag go to DeviceDetailActivity. If no
        // device is found, the bind prompt is shown with the scanned name.
        final Device device = DeviceDao.getByBleNameOrClientId(ble, clientid);
        if (device != null) {
            boolean connected = device.getOnline() == 1;
            Runnable dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(InitApplication.getInstance(), DeviceDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("deviceId", device.getId());
                    intent.putExtra("wifiConnected", connected);
                    startActivity(intent);
                }
            };
            // The detail activity is started from a newly created thread rather than directly on
            // the caller's thread.
            Thread thread = new Thread(dialogRunnable);
            thread.start();
        } else {
            showUnboundDialog(ble);
        }
    }

    public final void showUnboundDialog(final String ble) {
        // Continue opens DeviceScanActivity with the scanned name as bleName. That name is "" when
        // the QR code held only a clientid. Cancel just dismisses the dialog.
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(InitApplication.getInstance().getString(R.string.error_not_bound))
                .setContentText("")
                .setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_continue))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent(InitApplication.getInstance(), DeviceScanActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("bleName", ble);
                        startActivity(intent);
                    }
                })
                .setCancelText(InitApplication.getInstance().getString(R.string.caption_btn_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();

    }

// --------------------------扫描设备处理----------------------------
    public class ScanEndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("DevicesFragment 收到广播: action=" + intent.getAction());

            // A broadcast with no action is logged and ignored.
            if (intent.getAction() == null) {
                LogUtils.error("Intent or action is null");
                return;
            }

            if ("service.scan.end".equals(intent.getAction())) {
                // flag defaults to 2 when the extra is missing. msg may be null, and appendLog
                // ignores null or empty text.
                int flag = intent.getIntExtra("flag", 2);
                String msg = intent.getStringExtra("msg");
                LogUtils.info("广播内容 - flag: " + flag + ", msg: " + msg);

                // Both the log append and the refresh touch views, so they run on the activity's
                // UI thread. If the fragment is detached, the update is dropped and only logged.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // 更新UI
                        appendLog(msg);
                        // 不跳转，只刷新数据
                        refreshOnScanEnd(flag);
                    });
                } else {
                    LogUtils.error("Activity is null, 无法更新UI");
                }
            }
        }
    }

    public final void refreshOnScanEnd(int scanFlag) {
        // scanFlag is not consulted; every scan-end broadcast triggers the same background
        // refresh.
        refreshDevicesInBackground();
    }

    public final void mergeDevices(List devices) {
        // Devices are matched by clientid. This first pass walks backwards, so removing row i does
        // not shift the indexes still to be visited, and each notifyItemRemoved refers to the
        // correct position.
        for (int i = this.devices.size() - 1; i >= 0; i--) {
            Device dev = (Device) this.devices.get(i);
            boolean found = false;
            for (Object obj : devices) {
                Device candidate = (Device) obj;
                if (TextUtils.equals(candidate.getClientid(), dev.getClientid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.devices.remove(i);
                deviceAdapter.notifyItemRemoved(i);
            }
        }

        // The second pass appends unknown devices and copies online, ipaddr and last_time into
        // matching rows, notifying only rows whose values actually changed; no other fields are
        // copied. For example, local [A,B,C] merged with fresh [B',D], where B' changed online: C
        // and A are removed, leaving [B]. B is updated at index 0, and D is inserted at index 1.
        for (int i = 0; i < devices.size(); i++) {
            Device remote = (Device) devices.get(i);
            int index = -1;
            for (int j = 0; j < this.devices.size(); j++) {
                Device local = (Device) this.devices.get(j);
                if (TextUtils.equals(local.getClientid(), remote.getClientid())) {
                    index = j;
                    break;
                }
            }
            if (index == -1) {
                this.devices.add(remote);
                deviceAdapter.notifyItemInserted(this.devices.size() - 1);
            } else {
                Device local = (Device) this.devices.get(index);
                boolean changed = false;
                if (local.getOnline() != remote.getOnline()) {
                    local.setOnline(remote.getOnline());
                    changed = true;
                }
                if (!TextUtils.equals(local.getIpaddr(), remote.getIpaddr())) {
                    local.setIpaddr(remote.getIpaddr());
                    changed = true;
                }
                if (local.getLast_time() != remote.getLast_time()) {
                    local.setLast_time(remote.getLast_time());
                    changed = true;
                }
                if (changed) {
                    deviceAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    public final void loadDevicesOnUi() {
        // The DAO read happens on the calling thread, which is a background thread when called
        // from refreshDevicesInBackground. A null result becomes an empty list, which makes
        // mergeDevices remove every row.
        List devices = com.talsazo.utility.dao.DeviceDao.getAll();
        if (devices == null) {
            devices = new ArrayList();
        }
        Activity activity = getActivity();
        if (activity == null) {
            // If the fragment is no longer attached, the snapshot is discarded without being
            // merged.
            return;
        }
        final List finalDevices = devices;
        activity.runOnUiThread(() -> mergeDevices(finalDevices));
    }

    public final void refreshDevicesInBackground() {
        // Each call starts its own thread, so overlapping refreshes each merge their own snapshot
        // in the order their UI posts run.
        Thread refresh = new Thread(() -> {
            loadDevicesOnUi();
        });
        refresh.start();
    }

    //注册扫描结束广播接收器
    private void registerScanReceiver() {
        // The same receiver instance is reused, so unregisterScanReceiver always targets the
        // object that was registered.
        if (scanReceiver == null) {
            scanReceiver = new ScanEndReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("service.scan.end");

        try {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
            // broadcasts do not reach it. Older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(scanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(scanReceiver, intentFilter);
            }
            registered = true;
            LogUtils.info("广播接收器注册成功");
        } catch (Exception e) {
            // On failure registered stays false, which lets onResume try again.
            LogUtils.error("广播接收器注册失败: " + e.getMessage());
        }
    }

    private void unregisterScanReceiver() {
        if (registered && scanReceiver != null) {
            try {
                // The context throws IllegalArgumentException for a receiver that is not
                // registered with it. That case is logged, and registered keeps its value.
                requireContext().unregisterReceiver(scanReceiver);
                registered = false;
                LogUtils.info("广播接收器注销成功");
            } catch (IllegalArgumentException e) {
                LogUtils.error("广播接收器注销失败: " + e.getMessage());
            }
        }
    }

}
