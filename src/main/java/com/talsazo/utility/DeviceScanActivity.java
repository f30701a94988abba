/*
 * Scans for Bluetooth LE devices whose name starts with the bleName prefix and lists those not
 * already recorded in DeviceDao, one row per address. onCreate reads the prefix and ipAddress from
 * the intent and builds the views, adapter and listeners. Each onResume registers a Bluetooth
 * status callback, then checks BLE support, Bluetooth and location before scanning. Scan
 * callbacks, the Bluetooth-enable (1), location-settings (4) and QR-code (273) results, and
 * SafeHandler messages 101, 222 and 333 feed back into startScan or the shared devices list. The
 * destroyed and touching flags gate late callbacks and adapter refreshes.
 */
package com.talsazo.utility;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.huawei.hms.ml.scan.HmsScan;
import com.talsazo.utility.adapter.BleScanAdapter;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.BleRssiDevice;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 蓝牙扫描界面
 */
public class DeviceScanActivity extends BaseActivity {

    public String TAG = DeviceScanActivity.class.getSimpleName();
    public LinearLayout tipLayout;
    public TextView bleEnableText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public FloatingActionButton fabButton;

    public BleScanAdapter adapter;

    /**
     * The adapter is built on this same list object in initAdapter, so the list is always cleared
     * and refilled in place and never reassigned; otherwise the adapter would keep showing the old
     * list.
     */
    public final List<BleRssiDevice> devices = new CopyOnWriteArrayList<>();

    /**
     * Set on ACTION_DOWN over an item and cleared on ACTION_UP or ACTION_CANCEL. While it is set,
     * every adapter notification is skipped, so rows do not move under the finger; stored changes
     * show at the next refresh.
     */
    public boolean touching;
    public Ble<BleRssiDevice> ble = Ble.getInstance();
    public ObjectAnimator rotationAnimator;
    public RelativeLayout deviceStatusLayout;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no scan screen exists.
     */
    public static DeviceScanActivity instance;
    /**
     * Checked by the scan callbacks, the status callback and SafeHandler so that work arriving
     * after onDestroy is dropped; onResume sets it back to false.
     */
    public boolean destroyed = false;
    /**
     * Name prefix a scanned device must start with; "@" when none was passed, and replaced by a QR
     * code or reset by refresh.
     */
    public String bleName;
    public String ipAddress;

    public final SafeHandler handler = new SafeHandler(this);
    public final BleScanCallback scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onLeScan(final BleRssiDevice device, int rssi, byte[] scanRecord) {
            if (destroyed || device == null) {
                return;
            }
            String bleName = device.getBleName();
            if (TextUtils.isEmpty(bleName)) {
                return;
            }

            // Devices whose name is already stored are skipped, so only unbound devices are
            // listed.
            if (DeviceDao.hasBleName(bleName)) {//只获取未绑定的设备
                return;
            }

            // Prefix test against the activity field, not the local bleName. With the default "@",
            // "@A12" passes but "A12" is skipped.
            if (!bleName.startsWith(DeviceScanActivity.this.bleName)) {//其他蓝牙名称不对的
                return;
            }

            boolean isExistent = false;
            int itemPosition = -1;
            // Lookup by address: a device seen again updates its existing row instead of adding a
            // second one.
            synchronized (devices) {
                for (int i = 0; i < devices.size(); ++i) {
                    BleRssiDevice tmpDevice = devices.get(i);
                    if (tmpDevice != null
                            && TextUtils.equals(tmpDevice.getBleAddress(), device.getBleAddress())) {
                        isExistent = true;
                        itemPosition = i;
                        break;
                    }
                }
                if (isExistent && itemPosition >= 0) {//更新
                    BleRssiDevice listedDevice = devices.get(itemPosition);
                    if (listedDevice.getRssi() != rssi) {
                        // RSSI changes are throttled per device to one per 1000 ms. With a last
                        // update at t=0, a change at t=600 is ignored and one at t=1200 is stored
                        // and triggers a resort.
                        if (System.currentTimeMillis() - listedDevice.getRssiUpdateTime() > 1000) {
                            listedDevice.setRssiUpdateTime(System.currentTimeMillis());
                            listedDevice.setRssi(rssi);
                            // Resorting and notifying the adapter are posted to the UI thread,
                            // because this callback is not assumed to run on it.
                            DeviceScanActivity.this.runOnUiThread(() -> refreshSortedDevices());
                        }
                    }
                } else {//添加
                    // A new device takes the ipAddress from the launching intent, plus the parsed
                    // advertisement record when one was delivered.
                    device.setIp_address(ipAddress);
                    if (scanRecord != null) {
                        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                        device.setScanRecord(record);
                    }
                    device.setRssi(rssi);
                    DeviceScanActivity.this.runOnUiThread(() -> addDevice(device));
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtils.error(TAG, "onScanFailed: " + errorCode);
            if (!destroyed) {
                // Message 333 shows the status layout if the list is still empty after the
                // failure.
                handler.sendEmptyMessage(333);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (!destroyed) {
                DeviceScanActivity.this.runOnUiThread(() -> onScanStart());
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (!destroyed) {
                DeviceScanActivity.this.runOnUiThread(() -> onScanStop());
            }
        }

        // Sorts a snapshot by RSSI, then rewrites the shared list in place. While touching,
        // nothing is reordered; the stored RSSI waits for the next throttled update.
        public final void refreshSortedDevices() {
            if (destroyed || adapter == null || touching) {
                return;
            }
            List<BleRssiDevice> sortedList = BleRssiDevice.sortByRssi(new ArrayList<>(devices));
            devices.clear();
            devices.addAll(sortedList);
            adapter.notifyDataSetChanged();
        }

        // Runs on the UI thread. The row is stored even while touching, but the adapter is only
        // told when the touch ends and a later refresh occurs.
        public final void addDevice(final BleRssiDevice device) {
            if (destroyed){
                return;
            }
            devices.add(device);
            if (adapter != null) {
                if (!touching) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        instance = this;
        Intent intent = getIntent();
        if (intent != null) {
            bleName = intent.getStringExtra("bleName");
            ipAddress = intent.getStringExtra("ipAddress");
        }
        if (TextUtils.isEmpty(bleName)) {
            // Without a name extra, only devices whose names start with "@" are accepted.
            bleName = "@";
        }
        initView();
        initAdapter();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes for every request code except 273, and for 273 only with RESULT_OK and non-null
        // data, so data can be read in the 273 branch below.
        if (requestCode != 273 || resultCode == RESULT_OK && data != null) {
            // Request 1 is the Bluetooth-enable prompt: declining closes the screen, accepting
            // drops any connections and starts scanning.
            if (requestCode == 1 && resultCode == RESULT_CANCELED) {
                finish();
            } else if (requestCode == 1 && resultCode == RESULT_OK) {//已经打开
                if (ble != null) {
                    ble.disconnectAll();
                    ble.startScan(scanCallback);
                }
            } else if (requestCode == 4) {//GPS返回
                // Request 4 returns from location settings. A scan starts only if location is now
                // on and the API level is M or above; otherwise nothing is scanned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cn.com.heaton.blelibrary.ble.utils.Utils.isGpsOpen(this)) {
                    startBleScan();
                }
            } else if (requestCode == 273) {
                HmsScan obj = data.getParcelableExtra("scanResult");
                if (obj != null) {
                    //交给handler解析扫描结果
                    Message message = handler.obtainMessage();
                    // The QR text is not handled here but posted as message 101 to SafeHandler,
                    // which picks the name and rescans.
                    message.what = 101;
                    message.obj = obj.getOriginalValue();
                    handler.sendMessage(message);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void startBleScan() {
        if (ble != null) {
            ble.disconnectAll();
            ble.startScan(scanCallback);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so scan and status callbacks arriving during teardown return early.
        destroyed = true;
        instance = null;
        // Drops pending 101, 222 and 333 messages so none runs after this point.
        handler.removeCallbacksAndMessages(null);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (ble != null) {
            // 停止扫描并清除回调
            if (ble.isScanning()) {
                ble.stopScan();
            }
            // Unregisters the status callback that initData registers on each resume.
            ble.setBleStatusCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops scanning; onResume registers the status callback again and
        // rechecks before rescanning.
        if (ble != null && ble.isScanning()) {
            ble.stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag, which is only set in onDestroy, before initData checks it.
        destroyed = false;
        initData();
    }

    private void initAdapter() {
        // Starts empty, and hands the adapter the same list the scan callback fills.
        devices.clear();
        adapter = new BleScanAdapter(DeviceScanActivity.this, devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceScanActivity.this, LinearLayoutManager.VERTICAL, false));
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(300);
            recyclerView.getItemAnimator().setMoveDuration(300);
        }
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        tipLayout = findViewById(R.id.ll_adapter_tip);
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
        bleEnableText = findViewById(R.id.tv_bleadapter_enable);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recyclerView);
        fabButton = findViewById(R.id.floatingButton);
        deviceStatusLayout = findViewById(R.id.rl_device_status);
    }

    /**
     * Runs on every resume, so each return to the screen re-registers the status callback and
     * re-runs the support, Bluetooth and location checks.
     */
    private void initData() {
        if (destroyed) {
            return;
        }
        //监听蓝牙分配器开关状态
        registerBleStatusCallback();
        checkBleState();
    }

    public final void bindListeners() {
        View backView = findViewById(R.id.iv_device_scan_back);
        if (backView != null) {
            backView.setOnClickListener(this::onBackClick);
        }
        View qrCodeView = findViewById(R.id.iv_device_scan_qrcode);
        if (qrCodeView != null) {
            qrCodeView.setOnClickListener(this::onQrCodeClick);
        }
        if (bleEnableText != null) {
            bleEnableText.setOnClickListener(this::onBluetoothEnableClick);
        }
        if (fabButton != null) {
            fabButton.setOnClickListener(this::onFabClick);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        }
        if (adapter != null) {
            // Only tracks whether a finger is down. It returns false, so touches still reach the
            // row's own handlers.
            adapter.setOnItemTouchListener(new RecyclerAdapter.OnItemTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean result = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touching = true;
                            LogUtils.debug("Item: ACTION_DOWN");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            LogUtils.debug("Item: ACTION_MOVE");
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            touching = false;
                            LogUtils.debug("Item: ACTION_UP");
                            break;
                        default:
                            break;
                    }
                    return result;
                }
            });
        }
    }

    public final void onBackClick(View view) {
        finish();
    }

    public final void onQrCodeClick(View view) {
        if (ble != null) {
            // The scan is stopped before the QR screen opens; its result returns through
            // onActivityResult with code 273.
            if (ble.isScanning()) {
                ble.stopScan();
            }
        }
        if (destroyed) {
            return;
        }
        startActivityForResult(new Intent(InitApplication.getInstance(), ScanActivity.class), 273);
    }

    public final void onBluetoothEnableClick(View view) {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }

    public final void onFabClick(View view) {
        // Clears any QR-chosen prefix back to "@" before rescanning.
        bleName = "@";
        startScan();
    }

    public final void onSwipeRefresh() {
        // Hides the pull indicator at once; scan progress is shown by the spinning button instead.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        bleName = "@";
        startScan();
    }

    public void onScanStart() {
        if (destroyed) {
            return;
        }
        if (fabButton != null) {
            fabButton.setImageResource(R.drawable.ic_loading_png);
            // A new animator spins the button one turn every 800 ms with no end; only onScanStop
            // or onDestroy cancels it.
            rotationAnimator = ObjectAnimator.ofFloat(fabButton, "rotation", 0f, 360f);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setDuration(800);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.start();
            // Message 222 hides the status layout while scanning.
            handler.sendEmptyMessage(222);
        }
    }

    public void onScanStop() {
        if (fabButton != null) {
            fabButton.setImageResource(R.drawable.ic_bluetooth_audio_black_24dp);
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (fabButton != null) {
            fabButton.setRotation(0f);
        }
        // After the scan stops, message 333 shows the status layout again only if no device was
        // listed.
        handler.sendEmptyMessage(333);
    }

    private void checkBleState() {
        if (ble == null) {
            ble = Ble.getInstance();
        }
        // No BLE support closes the screen. Bluetooth off shows the tip layout, whose text opens
        // the enable prompt. Otherwise location is checked next.
        if (!ble.isSupportBle(this)) {
            Utils.showToast(R.string.ble_not_supported);
            finish();
        } else if (!ble.isBleEnable()) {
            if (tipLayout != null) {
                tipLayout.setVisibility(View.VISIBLE);
            }
        }else {
            checkGpsAndScan();
        }
    }

    private void checkGpsAndScan() {
        // On M and above location must be on. OK opens settings with code 4, so the scan resumes
        // from onActivityResult; Cancel leaves the screen idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cn.com.heaton.blelibrary.ble.utils.Utils.isGpsOpen(this)) {
            if (destroyed) {
                return;
            }
            new AlertDialog.Builder(DeviceScanActivity.this)
                    .setTitle("")
                    .setMessage(R.string.gps_not_open)
                    .setPositiveButton("OK", (dialog, which) -> onGpsDialogConfirm(dialog, which))
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show();
        } else {
            startBleScan();
        }
    }

    public final void onGpsDialogConfirm(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4);
    }

    public final void startScan() {
        if (destroyed) {
            return;
        }
        if (ble == null) {
            LogUtils.debug("ble is null");
            ble = Ble.getInstance();
        }
        // An active scan is stopped first so startScan below begins a fresh one with this
        // callback.
        if (ble.isScanning()) {
            LogUtils.debug("ble isScanning");
            ble.stopScan();
        }
        // When called on the UI thread, as from clicks and SafeHandler, runOnUiThread clears the
        // list at once, before the new scan can add rows.
        DeviceScanActivity.this.runOnUiThread(() -> clearAdapter());
        if (ble != null) {
            ble.disconnectAll();
            ble.startScan(scanCallback);
        }
    }

    /**
     * Empties the shared list; the adapter is not told while a row is touched.
     */
    public final void clearAdapter() {
        devices.clear();
        if (adapter != null && !touching) {
            adapter.notifyDataSetChanged();
        }
    }

    private void registerBleStatusCallback() {
        if (ble == null) {
            ble = Ble.getInstance();
        }
        ble.setBleStatusCallback(new BleStatusCallback() {
            @Override
            public void onBluetoothStatusChanged(boolean isOn) {
                if (destroyed) {
                    return;
                }
                BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:" + isOn);
                if (tipLayout != null) {
                    tipLayout.setVisibility(isOn ? View.GONE : View.VISIBLE);
                }
                if (isOn) {
                    checkGpsAndScan();
                } else if (ble != null && ble.isScanning()) {
                    ble.stopScan();
                }
            }
        });
    }

    /**
     * Runs on the main looper and holds the activity weakly, so queued messages neither keep it
     * alive nor touch it after it is collected or destroyed.
     */
    public static class SafeHandler extends Handler {
        public final WeakReference<DeviceScanActivity> activityRef;

        public SafeHandler(DeviceScanActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceScanActivity act = activityRef.get();
            if (act == null || act.destroyed) {
                return;
            }
            switch (msg.what) {
                case 101://二维码
                    String text = "";
                    if (msg.obj != null) {
                        text = msg.obj.toString();
                    }
                    LogUtils.debug("QrCode Text:" + text);
                    if (!TextUtils.isEmpty(text)) {
                        String deviceName = "";
                        //以@开头的直接作为蓝牙名称
                        if (text.startsWith("@")) {
                            deviceName = text;
                        } else {
                            try {
                                JSONObject json = new JSONObject(text);
                                deviceName = json.optString("name", "");
                                json.optString("clientid", "");
                            } catch (Exception e) {
                                LogUtils.error("JSON parse error: " + e.getMessage());
                            }
                        }
                        // A non-empty name becomes the new prefix and restarts the scan; otherwise
                        // an invalid-code message shows the raw text.
                        if (!TextUtils.isEmpty(deviceName)) {
                            act.bleName = deviceName;
                            act.startScan();
                        } else {
                            ToastUtils.showMessage(act, InitApplication.getInstance().getString(R.string.msg_not_valid_qrcode), text);
                        }
                    } else {
                        ToastUtils.showMessage(act, "", InitApplication.getInstance().getString(R.string.msg_not_valid_qrcode));
                    }
                    break;
                case 222: // 隐藏状态栏
                    if (act.deviceStatusLayout != null) {
                        act.deviceStatusLayout.setVisibility(View.GONE);
                    }
                    break;
                case 333: // 无设备时显示状态栏
                    if (act.deviceStatusLayout != null) {
                        // Shown when no device is listed and hidden once one is found.
                        act.deviceStatusLayout.setVisibility(
                                (act.devices == null || act.devices.isEmpty()) ? View.VISIBLE :
                                        View.GONE);
                    }
                    break;
            }
        }
    }
}
