/*
 * Shows and edits one stored display device: its settings, the template it uses, and the goods and
 * videos linked to it. It saves them to the local LitePal database and hands the device to
 * SyncDeviceUtils for syncing. onCreate builds the views, fills goodsItems and videoItems from the
 * stored detail rows and calls bindDevice. bindDevice redraws every field and the preview, and
 * switches between view mode (sync and more buttons) and edit mode (save button). Edits from
 * dialogs and from child screens returned through onActivityResult change only the in-memory
 * device and lists until saveDevice writes them, and dataDirty decides whether the detail rows are
 * rewritten. Sync and clear-space callbacks post numbered Messages to syncHandler or uiHandler, so
 * toasts and dialogs are shown on the main thread.
 */
package com.talsazo.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lxj.xpopup.XPopup;
import com.talsazo.utility.adapter.DeviceDetailAdapter;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.dialog.BrightnessDialog;
import com.talsazo.utility.dialog.SingleEditDialog;
import com.talsazo.utility.dialog.VolumeDialog;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.ByteUtils;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.NetworkUtils;
import com.talsazo.utility.utils.SyncDeviceUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.http.BaseCallBack;
import com.talsazo.utility.utils.http.SyncCallBack;
import com.xuexiang.xutil.common.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * One onClick handles every view bound in bindClickListeners and tells them apart by view id.
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same object as this, set in onCreate; used as the Context for toasts and dialogs, and by the
     * receiver to reach runOnUiThread.
     */
    private DeviceDetailActivity activity;

    private FloatingActionButton scrollTopButton;
    private ScrollView scrollView;
    /**
     * The device being shown, either loaded by deviceId or newly created; every edit changes this
     * object in memory until saveDevice persists it.
     */
    private Device device;
    /**
     * Read from the deviceId extra with -1 as the default; any value below 1 means a new, unsaved
     * Device and the add-device title.
     */
    private long deviceId;
    /**
     * Defaults to true when the extra is absent; false makes initData open DeviceInfoActivity for
     * the device and finish this screen.
     */
    private boolean wifiConnected;

    private LinearLayout infoTitleLayout;
    private LinearLayout infoDetailLayout;
    private ImageView infoCtrlIcon;
    /**
     * Whether infoDetailLayout is shown; starts false and flips on each tap of the info title.
     */
    private boolean infoExpanded;

    private LinearLayout videosSection;
    private LinearLayout goodsSection;

    private RecyclerView goodsList;
    private RecyclerView videosList;

    private LinearLayout templateLayout;
    private LinearLayout nameLayout;
    private LinearLayout descLayout;
    private LinearLayout blenameLayout;
    private LinearLayout clientidLayout;
    private LinearLayout wifissidLayout;
    private LinearLayout ipaddrLayout;
    private LinearLayout volumeLayout;
    private LinearLayout brightnessLayout;

    private TextView templateText;
    private TextView nameText;
    private TextView descText;
    private TextView blenameText;
    private TextView firmwareText;
    private TextView widthText;
    private TextView heightText;
    private TextView clientidText;
    private TextView wifissidText;
    private TextView ipaddrText;
    private TextView volumeText;
    private TextView brightnessText;
    private TextView storageText;

    private DeviceDetailAdapter goodsAdapter;
    /**
     * Raw list of DeviceDetail items of type good, shared with goodsAdapter, so changing it and
     * notifying the adapter updates the list on screen.
     */
    private List goodsItems;

    private DeviceDetailAdapter videosAdapter;
    /**
     * Same for videos; addVideo and the media picker result add up their Media sizes against the
     * device storage.
     */
    private List videoItems;

    private ImageView videoAddButton;
    private ImageView goodAddButton;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView saveButton;
    private TextView syncButton;

    private LinearLayout wifiStateLayout;
    private NetworkUtils networkUtils = NetworkUtils.getInstance();
    private ScanEndReceiver scanReceiver;
    /**
     * Set only after a successful registration and cleared after unregistering, which keeps
     * onResume from registering again after onCreate did.
     */
    private boolean receiverRegistered = false;
    private TextView statusOnText;
    private TextView statusOffText;
    private TextView statusQueryText;

    /**
     * Mirrors the last bindDevice argument: true shows Save, hides Sync and More, and makes back
     * ask before leaving.
     */
    private boolean editing;
    /**
     * True once the goods or video lists differ from the stored rows; saveDevice rewrites the
     * detail rows only when it is set, and reloadDetails or a committed save clears it.
     */
    private boolean dataDirty = false;
    private TextView titleText;
    private SyncDeviceUtils syncDeviceUtils;

    private ImageView previewImage;

    /**
     * Copied into the device by verifyDevice when the reported device matches.
     */
    private String ipAddress;
    /**
     * The open dialogs are kept in fields so that their listeners can read back the edited value
     * and the view id that opened them.
     */
    private SingleEditDialog singleEditDialog;

    private VolumeDialog volumeDialog;
    private BrightnessDialog brightnessDialog;


    /**
     * Base for uiHandler and syncHandler; its implicit no-argument Handler constructor binds each
     * handler to the Looper of the thread that creates the activity.
     */
    private static class NoLeakHandler extends Handler {
        private WeakReference activityRef;

        public NoLeakHandler(DeviceDetailActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * Asks before syncing, and only when Wi-Fi is connected and the device has an IP; confirming
     * leads to onSyncConfirmed and then syncDevice.
     */
    public void showSyncConfirm() {
        boolean checkNet = checkNetwork();
        if (!checkNet) {
            return;
        }

        // checkSyncPreconditions tests the network again and shows its own IP dialog when the
        // address is empty, so nothing more is shown here.
        if (!checkSyncPreconditions()) {
            return;
        }

        new SweetAlertDialog(this,
                SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.ask_sync_continue)).setCustomImage(R.drawable.ic_upload).setContentText("").setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_confirm)).setConfirmClickListener(dialog -> onSyncConfirmed(dialog)).setCancelText(InitApplication.getInstance().getString(R.string.caption_btn_cancel)).setCancelClickListener(dialog -> dismissSyncDialog(dialog)).show();
    }

    public void showMoreMenu(View view) {
        // The order of the menu entries fixes the positions read by onMoreMenuSelected: 0 is
        // delete and 1 is device config.
        new XPopup.Builder(activity).atView(view).asAttachList(new String[]{InitApplication.getInstance().getString(R.string.menu_delete_device), InitApplication.getInstance().getString(R.string.menu_device_config)}, new int[]{R.drawable.ic_menu_del, R.drawable.ic_menu_info}, (position, text) -> onMoreMenuSelected(position, text)).setContentGravity(Gravity.LEFT).show();
    }

    private void onMoreMenuSelected(int position, String text) {
        switch (position) {
            case 0: {
                showDeleteDialog();
            }
            break;

            case 1: {
                Intent intent = new Intent(InitApplication.getInstance(), DeviceInfoActivity.class);
                intent.putExtra("deviceId", device.getId());
                intent.putExtra("isAdd", false);
                intent.putExtra("bleName", device.getBlename());
                intent.putExtra("bleAddress", device.getBlemac());
                // The result comes back to onActivityResult under the same request code and
                // reloads the device from the database through initData.
                startActivityForResult(intent, 32769);
            }
            break;
        }
    }

    private void bindClickListeners() {
        infoTitleLayout.setOnClickListener(this);
        infoDetailLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        blenameLayout.setOnClickListener(this);
        clientidLayout.setOnClickListener(this);
        wifissidLayout.setOnClickListener(this);
        ipaddrLayout.setOnClickListener(this);
        volumeLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        videoAddButton.setOnClickListener(this);
        goodAddButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        // The scroll view gets a touch listener instead of a click listener; onScrollTouch decides
        // whether the scroll-to-top button is visible.
        scrollView.setOnTouchListener(scrollTouchListener);
        scrollTopButton.setOnClickListener(this);
    }

/**
 * 监听网络
 */
    private void listenNetwork() {
        // Each Wi-Fi change goes to onNetworkChanged, which keeps the offline banner and the sync
        // button in step with the connection.
        networkUtils.registerWifiCallback(connected -> onNetworkChanged(connected));
    }

    public void showSingleEditDialog(int viewId, int inputType, int maxLength, String titleText, String defaultValue) {
        // The dialog calls singleEditListener for both of its buttons; viewId tells
        // onSingleEditAction whether the name or the description was edited.
        singleEditDialog = new SingleEditDialog(singleEditListener, viewId, inputType, maxLength, titleText, defaultValue);
        singleEditDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showVolumeDialog(int viewId, String titleText, int defaultValue) {
        // Volume and brightness dialogs follow the same pattern, with a seek bar whose progress is
        // read back on save.
        volumeDialog = new VolumeDialog(volumeListener, viewId, titleText, defaultValue);
        volumeDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showBrightnessDialog(int viewId, String titleText, int defaultValue) {
        brightnessDialog = new BrightnessDialog(brightnessListener, viewId, titleText, defaultValue);
        brightnessDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    public void showTemplateDialog() {
        int goodsnum = goodsItems.size();
        int videonum = videoItems.size();

        // Applying a new template clears both lists in onActivityResult, so the warning appears
        // only when there is something to lose; with both lists empty the template picker opens
        // directly.
        if (goodsnum > 0 || videonum > 0)
            new SweetAlertDialog(this,
                    SweetAlertDialog.WARNING_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.msg_ask_change_template)).setContentText(InitApplication.getInstance().getString(R.string.msg_ask_continue)).setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_continue)).setConfirmClickListener(dialog -> onTemplateConfirmed(dialog)).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_cancel), dialog -> dismissTemplateDialog(dialog)).show();

        else {
            Intent intent = new Intent(InitApplication.getInstance(), TemplatesActivity.class);
            intent.putExtra("flag", 2);
            startActivityForResult(intent, 4097);
        }
    }

    public void showClearSpaceDialog() {
        // Shown when syncHandler gets 304. Confirming sends clearspace through
        // onClearSpaceConfirmed, and a success (uiHandler 303) starts syncDevice again.
        new SweetAlertDialog(this,
                SweetAlertDialog.WARNING_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.ask_clear_space)).setContentText("").setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_confirm)).setConfirmClickListener(dialog -> onClearSpaceConfirmed(dialog)).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_cancel), dialog -> dismissClearSpaceDialog(dialog)).show();
    }

    public void showDeleteDialog() {
        new SweetAlertDialog(this,
                SweetAlertDialog.WARNING_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.msg_ask_delete)).setContentText("").setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_confirm)).setConfirmClickListener(dialog -> onDeleteConfirmed(dialog)).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_cancel), dialog -> dismissDeleteDialog(dialog)).show();
    }

    public void confirmExit() {
        // The button roles are swapped: the confirm button, labelled cancel, only closes the
        // dialog and keeps the edits, while the cancel button, labelled exit, finishes the
        // activity and drops unsaved changes.
        if (editing)
            new SweetAlertDialog(this,
                    SweetAlertDialog.WARNING_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.msg_data_has_modified)).setContentText("").setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_cancel)).setConfirmClickListener(dialog -> dismissExitDialog(dialog)).setCancelButton(InitApplication.getInstance().getString(R.string.caption_btn_exit), dialog -> onExitConfirmed(dialog)).show();

        else finish();
    }
    private void addGood() {
        // Goods need a template, which sets the maximum count. Example: goodsnum 4 with four goods
        // listed shows the max-count error and opens nothing; with three, the goods picker opens
        // with the template uuid.
        Template template = device.getTemplateByUuid();
        if (template == null) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_template_selected));
            return;
        }
        int maxGoods = template.getGoodsnum();
        int currentGoods = goodsItems.size();
        if (currentGoods >= maxGoods) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_out_maxnum_goods));
            return;
        }

        Intent intent = new Intent(InitApplication.getInstance(), GoodsActivity.class);
        intent.putExtra("flag", 2);
        intent.putExtra("templateUuid", device.getTemplate_uuid());
        startActivityForResult(intent, 8193);
    }

    private void addVideo() {
        Template template = device.getTemplateByUuid();
        if (template == null) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_template_selected));
            return;
        }


        // Adds up the sizes of the videos already listed; items whose Media is not found count as
        // zero.
        long totalSize = 0;
        for (int i = 0; i < videoItems.size(); i++) {
            DeviceDetail detail = (DeviceDetail) videoItems.get(i);
            Media media = detail.getVideo();
            if (media != null) {
                totalSize += media.getSize();
            }
        }

        long deviceMaxSize = device.getStorage();

        // Only an existing total above storage blocks the picker; the new selection is checked
        // again in onActivityResult. Example: 600 MB listed on 512 MB storage shows 600 and 512
        // after integer division by 1024 twice.
        if (totalSize > deviceMaxSize) {
            long totalMb = totalSize / 1024 / 1024;
            long maxMb = deviceMaxSize / 1024 / 1024;
            ToastUtils.showError(this, getString(R.string.error_video_size_out), String.format(getString(R.string.msg_filesize_max_size), totalMb, maxMb));
            return;
        }


        Intent intent = new Intent(InitApplication.getInstance(), MediasActivity.class);
        intent.putExtra("flag", 2);
        // The media_type extra asks for 2 without slideshow and 3 with it, and up to nine items
        // may be chosen.
        if (!device.isSlideshowEnabled()) {
            intent.putExtra("media_type", 2);
        } else {
            intent.putExtra("media_type", 3);
        }
        intent.putExtra("max_select_count", 9);
        startActivityForResult(intent, 12289);
        // Edit mode and dataDirty are set here, before the picker returns; the media result case
        // in onActivityResult adds items without setting dataDirty itself.
        dataDirty = true;
        bindDevice(true);
    }

    private void initData() {
        // A deviceId below 1 gives a fresh Device; otherwise the stored row is loaded, which also
        // discards in-memory edits when this runs again from onActivityResult.
        if (deviceId < 1) {
            device = new Device();
        } else {
            device = DeviceDao.getById(deviceId);
        }

        // finish only asks for the activity to close, so the rest of this method still runs.
        if (!wifiConnected) {
            startActivity(new Intent(InitApplication.getInstance(), DeviceInfoActivity.class).putExtra("deviceId", device.getId()).putExtra("isAdd", false).putExtra("bleName", device.getBlename()).putExtra("bleAddress", device.getBlemac()));
            finish();
        }

        // The lists are filled first so that bindDevice draws the preview and applies its
        // visibility rules to the stored details; false starts in view mode.
        reloadDetails();
        bindDevice(false);

        // A new SyncDeviceUtils is made on each call, and each one reports to syncCallback.
        syncDeviceUtils = new SyncDeviceUtils(syncCallback);
    }

    /**
     * Must run before initData, because reloadDetails fills these lists and notifies these
     * adapters. Both adapters share editClickListener, which tells the lists apart by item type.
     */
    private void initAdapters() {
        goodsItems = new ArrayList<>();
        goodsAdapter = new DeviceDetailAdapter(InitApplication.getInstance(), goodsItems);
        goodsAdapter.setOnEditClickListener(editClickListener);
        goodsList.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        goodsList.addItemDecoration(new DividerItemDecoration(InitApplication.getInstance(), LinearLayoutManager.VERTICAL));
        goodsList.getItemAnimator().setChangeDuration(300);
        goodsList.getItemAnimator().setMoveDuration(300);
        goodsList.setAdapter(goodsAdapter);

        videoItems = new ArrayList<>();
        videosAdapter = new DeviceDetailAdapter(InitApplication.getInstance(), videoItems);
        videosAdapter.setOnEditClickListener(editClickListener);
        videosList.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        videosList.addItemDecoration(new DividerItemDecoration(InitApplication.getInstance(), LinearLayoutManager.VERTICAL));
        videosList.getItemAnimator().setChangeDuration(300);
        videosList.getItemAnimator().setMoveDuration(300);
        videosList.setAdapter(videosAdapter);
    }

    /**
     * The delete icon removes the item at its position from the list of its type and enters edit
     * mode; tapping the text opens the linked video or good when link_id is positive. Media
     * details start from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final RecyclerAdapter.OnEditClickListener editClickListener = ((view, item, position) -> {
        DeviceDetail detail = (DeviceDetail) item;
        String itemType = detail.getType();
        int viewId = view.getId();
        if (viewId == R.id.iv_device_list_del) {
            if ("video".equals(itemType)) {
                videoItems.remove(position);
                videosAdapter.notifyDataSetChanged();
            } else if ("good".equals(itemType)) {
                goodsItems.remove(position);
                goodsAdapter.notifyDataSetChanged();
            }
            dataDirty = true;
            bindDevice(true);
        } else if (viewId == R.id.tv_device_text) {
            if ("video".equals(itemType)) {
                DeviceDetail oldDetail = (DeviceDetail) videoItems.get(position);
                long video_id = oldDetail.getLink_id();
                if (video_id > 0) {
                    InitApplication.getInstance().startActivity(new Intent(InitApplication.getInstance(), MediaDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("media_id", video_id));
                }
            } else if ("good".equals(itemType)) {
                DeviceDetail oldDetail = (DeviceDetail) goodsItems.get(position);
                long good_id = oldDetail.getLink_id();
                if (good_id > 0) {
                    Intent intent = new Intent(InitApplication.getInstance(), GoodDetailActivity.class);
                    intent.putExtra("goodId", good_id);
                    // Returning from good details only redraws, through the matching request code,
                    // so a changed good shows in the preview.
                    startActivityForResult(intent, 24577);
                }
            }
        }
    });

    private final View.OnClickListener singleEditListener = (view -> this.onSingleEditAction(view));

    private final View.OnClickListener volumeListener = (view -> this.onVolumeAction(view));

    private final View.OnClickListener brightnessListener = (view -> this.onBrightnessAction(view));

    private final View.OnTouchListener scrollTouchListener = this::onScrollTouch;

    /**
     * Looks up every view. The Wi-Fi banner, status labels and scroll-to-top button start hidden
     * until network checks, status messages or scrolling show them.
     */
    private void initView() {
        wifiStateLayout = findViewById(R.id.ll_wifi_state);
        wifiStateLayout.setVisibility(View.GONE);

        scrollView = findViewById(R.id.sv_device_detail);
        goodsList = findViewById(R.id.rv_device_goods);
        videosList = findViewById(R.id.rv_device_videos);

        titleText = findViewById(R.id.tv_device_name);
        statusQueryText = findViewById(R.id.tv_device_detail_status_query);
        statusOnText = findViewById(R.id.tv_device_detail_status_on);
        statusOffText = findViewById(R.id.tv_device_detail_status_off);
        statusQueryText.setVisibility(View.GONE);
        statusOnText.setVisibility(View.GONE);
        statusOffText.setVisibility(View.GONE);
        saveButton = findViewById(R.id.tv_device_detail_save);
        syncButton = findViewById(R.id.tv_device_detail_sync);
        backButton = findViewById(R.id.iv_device_detail_back);
        moreButton = findViewById(R.id.iv_device_detail_more);
        previewImage = findViewById(R.id.iv_device_view);

        infoTitleLayout = findViewById(R.id.ll_btn_device_detail_info_title);
        infoDetailLayout = findViewById(R.id.ll_btn_device_detail_info_detail);
        nameLayout = findViewById(R.id.ll_btn_device_detail_name);
        descLayout = findViewById(R.id.ll_btn_device_detail_desc);
        blenameLayout = findViewById(R.id.ll_btn_device_detail_blename);
        clientidLayout = findViewById(R.id.ll_btn_device_detail_clintid);
        wifissidLayout = findViewById(R.id.ll_btn_device_detail_wifissid);
        ipaddrLayout = findViewById(R.id.ll_btn_device_detail_ipadddr);
        volumeLayout = findViewById(R.id.ll_btn_device_detail_volume);
        brightnessLayout = findViewById(R.id.ll_btn_device_detail_brightness);
        templateLayout = findViewById(R.id.ll_btn_device_detail_template);
        videosSection = findViewById(R.id.ll_device_detail_videos);
        goodsSection = findViewById(R.id.ll_device_detail_goods);
        infoCtrlIcon = findViewById(R.id.iv_device_detail_info_ctrl);
        templateText = findViewById(R.id.tv_device_detail_template);
        nameText = findViewById(R.id.tv_device_detail_name);
        descText = findViewById(R.id.tv_device_detail_desc);
        blenameText = findViewById(R.id.tv_device_detail_blename);
        firmwareText = findViewById(R.id.tv_device_firmware_version);
        widthText = findViewById(R.id.tv_device_width);
        heightText = findViewById(R.id.tv_device_height);
        clientidText = findViewById(R.id.tv_device_detail_clintid);
        wifissidText = findViewById(R.id.tv_device_detail_wifissid);
        ipaddrText = findViewById(R.id.tv_device_detail_ipaddr);
        volumeText = findViewById(R.id.tv_device_detail_volume);
        brightnessText = findViewById(R.id.tv_device_detail_brightness);
        storageText = findViewById(R.id.tv_device_detail_storage);
        videoAddButton = findViewById(R.id.iv_device_detail_video_add);
        goodAddButton = findViewById(R.id.iv_device_detail_good_add);
        scrollTopButton = findViewById(R.id.fb_scroll_top);
        scrollTopButton.setVisibility(View.GONE);

        infoExpanded = false;
        // This title is replaced by the device name as soon as bindDevice runs.
        if (deviceId < 1) titleText.setText(InitApplication.getInstance().getString(R.string.title_add_device));
        else titleText.setText(InitApplication.getInstance().getString(R.string.title_device_details));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed to confirmExit, and returning true keeps the
        // default handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored; each case matches the request
        // code given to startActivityForResult for that screen.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 32769:
                    // Reloads the device and its details from the database, dropping unsaved
                    // in-memory edits and returning to view mode.
                    initData();
                    break;

                case 4097:{
                    long templateId = data.getLongExtra("templateResult", 0);
                    if (templateId > 0) {
                        Template template = TemplateDao.findTemplateById(templateId);
                        // A template larger than the screen is refused, with width checked before
                        // height. Example: screen_w 1920 on a device 1280 wide shows a warning
                        // with 1920 and 1280, and the device keeps its template and lists.
                        if (template.getScreen_w() > device.getWidth()) {
                            ToastUtils.showWarning(activity, "", String.format(getString(R.string.error_template_not_applicable_w), template.getScreen_w(), device.getWidth()));
                        } else if (template.getScreen_h() > device.getHeight()) {
                            ToastUtils.showWarning(activity, "", String.format(getString(R.string.error_template_not_applicable_h), template.getScreen_h(), device.getHeight()));
                        } else {
                            device.setTemplate_id(templateId);
                            device.setTemplate_uuid(template.getTemplate_uuid());
                            // Both lists are cleared because a new template starts with no goods
                            // or videos, as the warning in showTemplateDialog says.
                            goodsItems.clear();
                            videoItems.clear();
                            dataDirty = true;
                            bindDevice(true);
                        }
                    }
                }break;

                case 8193:
                    long goodId = data.getLongExtra("goodsResult", 0);
                    if (goodId > 0) {
                        DeviceDetail detail = new DeviceDetail();
                        detail.setDevice(device);
                        detail.setType("good");
                        detail.setLink_id(goodId);
                        goodsItems.add(detail);
                        dataDirty = true;
                    }
                    // Redraws in edit mode even when no good was returned.
                    bindDevice(true);
                    break;

                case 12289: {

                    // Multi-select returns a list of ids; when only one id comes back in
                    // mediaResult, it is wrapped in a one-item list.
                    java.util.ArrayList<Long> selectedIds = (java.util.ArrayList<Long>) data.getSerializableExtra("selected_ids");

                    if (selectedIds == null || selectedIds.isEmpty()) {

                        long singleMediaId = data.getLongExtra("mediaResult", 0);
                        if (singleMediaId != 0) {
                            selectedIds = new java.util.ArrayList<>();
                            selectedIds.add(singleMediaId);
                        }
                    }

                    if (selectedIds != null && !selectedIds.isEmpty()) {

                        long currentTotalSize = 0;
                        for (int i = 0; i < videoItems.size(); i++) {
                            DeviceDetail detail = (DeviceDetail) videoItems.get(i);
                            Media media = detail.getVideo();
                            if (media != null) {
                                currentTotalSize += media.getSize();
                            }
                        }

                        long newFilesTotalSize = 0;
                        List<Media> validMedias = new java.util.ArrayList<>();
                        // Ids with no stored Media are dropped and not counted.
                        for (Long mediaId : selectedIds) {
                            Media media = MediaDao.getById(mediaId);
                            if (media != null) {
                                validMedias.add(media);
                                newFilesTotalSize += media.getSize();
                            }
                        }

                        long deviceMaxSize = device.getStorage();
                        long totalSize = currentTotalSize + newFilesTotalSize;

                        // All or nothing: if the sum exceeds storage, none of the selection is
                        // added. Example: 400 MB listed plus 150 MB chosen is 550 MB against 512
                        // MB, so the error shows 150, 400 and 512 and the list stays as it was.
                        if (totalSize > deviceMaxSize) {
                            long currentMb = currentTotalSize / 1024 / 1024;
                            long newMb = newFilesTotalSize / 1024 / 1024;
                            long maxMb = deviceMaxSize / 1024 / 1024;
                            ToastUtils.showError(this, getString(R.string.error_video_size_out), String.format(getString(R.string.msg_filesize_sum_size_max_size), newMb, currentMb, maxMb));
                            // This break leaves the switch, skipping the adds and the redraw.
                            break;
                        }

                        for (Media media : validMedias) {
                            DeviceDetail detail = new DeviceDetail();
                            detail.setDevice(device);
                            detail.setType("video");
                            detail.setLink_id(media.getId());
                            videoItems.add(detail);
                        }
                        bindDevice(true);
                    }
                }
                break;

                case 24577:
                    bindDevice(true);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.iv_device_detail_back) {
            confirmExit();

        } else if (viewId == R.id.tv_device_detail_save) {
            // Save acts only in edit mode; saveDevice checks editing again.
            if (editing) saveDevice();

        } else if (viewId == R.id.tv_device_detail_sync) {
            showSyncConfirm();

        } else if (viewId == R.id.iv_device_detail_more) {
            showMoreMenu(view);

        } else if (viewId == R.id.fb_scroll_top) {
            // fullScroll moves to the top, and the button stays hidden until onScrollTouch sees
            // the next move.
            scrollView.fullScroll(View.FOCUS_UP);
            scrollTopButton.setVisibility(View.GONE);

        } else if (viewId == R.id.ll_btn_device_detail_info_title) {
            // Opens or closes the info detail block and sets the arrow icon to match the new
            // state.
            int visibility;
            int icon;
            if (!infoExpanded) {
                visibility = View.VISIBLE;
                icon = R.drawable.ic_ll_up;
            } else {
                visibility = View.GONE;
                icon = R.drawable.ic_ll_down;
            }
            infoDetailLayout.setVisibility(visibility);
            infoCtrlIcon.setImageResource(icon);
            infoExpanded = !infoExpanded;

        } else if (viewId == R.id.ll_btn_device_detail_name) {
            // Names are limited to 50 characters and descriptions to 100.
            showSingleEditDialog(viewId, InputType.TYPE_CLASS_TEXT, 50, InitApplication.getInstance().getString(R.string.item_title_name), device.getName());
        } else if (viewId == R.id.ll_btn_device_detail_desc) {
            showSingleEditDialog(viewId, InputType.TYPE_CLASS_TEXT, 100, InitApplication.getInstance().getString(R.string.item_title_desc), device.getDesc());
        } else if (viewId == R.id.ll_btn_device_detail_volume) {
            showVolumeDialog(viewId, InitApplication.getInstance().getString(R.string.item_title_volume), device.getVolume());

        } else if (viewId == R.id.ll_btn_device_detail_brightness) {
            showBrightnessDialog(viewId, InitApplication.getInstance().getString(R.string.item_title_brightness), device.getBrightness());

        } else if (viewId == R.id.ll_btn_device_detail_template) {
            showTemplateDialog();

        } else if (viewId == R.id.iv_device_detail_video_add) {
            addVideo();

        } else if (viewId == R.id.iv_device_detail_good_add) {
            addGood();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_detail);

        activity = this;

        deviceId = getIntent().getLongExtra("deviceId", -1);
        wifiConnected = getIntent().getBooleanExtra("wifiConnected", true);

        // Order matters: views first, then adapters bound to those views, then listeners, then
        // initData, which needs the adapters; checkNetwork then sets the banner and the sync
        // button.
        initView();
        initAdapters();
        bindClickListeners();
        initData();
        checkNetwork();
        listenNetwork();
        // Sets receiverRegistered, so the first onResume does not register again.
        registerScanReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the flag check makes a second call do nothing.
        unregisterScanReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again only when an earlier registration failed or the receiver was
        // unregistered.
        if (!receiverRegistered) {
            registerScanReceiver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only posts Messages, so syncHandler does all UI work on its own thread whichever thread
     * reports. onStatus and onError both send the text as obj.
     */
    private final SyncCallBack syncCallback = new SyncCallBack() {
        @Override
        public void onStatus(int type, String message) {
            Message msg = new Message();
            msg.obj = message;
            msg.what = type;
            syncHandler.sendMessage(msg);
        }

        @Override
        public void onError(int what, String response) {
            Message message = new Message();
            message.obj = response;
            message.what = what;
            syncHandler.sendMessage(message);
        }

        @Override
        public void onErrorWithDetail(int type, String title, String message) {
            // The pair travels as a String array, which syncHandler reads only in case 104; the
            // other cases print obj as text.
            String[] texts = new String[]{title, message};
            Message msg = new Message();
            msg.obj = texts;
            msg.what = type;
            syncHandler.sendMessage(msg);
        }
    };

    public void dismissIpWarningDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    public void dismissSyncDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    /**
     * Dismisses first, then syncs the current in-memory device.
     */
    private void onSyncConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        syncDevice();
    }

    public void dismissTemplateDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    public void dismissClearSpaceDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    public void dismissDeleteDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    public void dismissExitDialog(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    /**
     * Replaces the lists with the stored details of each type and clears dataDirty, since the
     * lists now match the database. Does nothing while device is null.
     */
    private void reloadDetails() {
        if (device == null) return;
        List<DeviceDetail> deviceDetails;

        goodsItems.clear();
        deviceDetails = device.getDeviceDetails("good");
        goodsItems.addAll(deviceDetails);
        goodsAdapter.notifyDataSetChanged();

        videoItems.clear();
        deviceDetails = device.getDeviceDetails("video");
        videoItems.addAll(deviceDetails);
        videosAdapter.notifyDataSetChanged();

        dataDirty = false;
    }

    private boolean checkSyncPreconditions() {
        boolean checkNet = checkNetwork();
        if (!checkNet) {
            return false;
        }

        // If the stored IP address is empty, the sync stops and the user is offered
        // the device info screen instead.
        if (StringUtils.isEmpty(device.getIpaddr())) {
            new SweetAlertDialog(this,
                    SweetAlertDialog.WARNING_TYPE).setTitleText(InitApplication.getInstance().getString(R.string.warning_get_ip_addr)).setCustomImage(R.drawable.ic_upload).setContentText("").setConfirmText(InitApplication.getInstance().getString(R.string.caption_btn_continue)).setConfirmClickListener(dialog -> onIpWarningConfirmed(dialog)).setCancelText(InitApplication.getInstance().getString(R.string.caption_btn_cancel)).setCancelClickListener(dialog -> dismissIpWarningDialog(dialog)).show();

            return false;
        }
        return true;
    }

    /**
     * Continuing opens DeviceInfoActivity, whose result reloads the device through initData.
     */
    private void onIpWarningConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        openDeviceInfo();
    }

    private void onTemplateConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        Intent intent = new Intent(InitApplication.getInstance(), TemplatesActivity.class);
        intent.putExtra("flag", 2);
        startActivityForResult(intent, 4097);
    }

    private void onClearSpaceConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        // The control request runs on a new thread, and clearSpaceCallBack reports back through
        // uiHandler.
        if (networkUtils != null) {
            new Thread(() -> clearSpace()).start();
        }
    }

    private void clearSpace() {
        networkUtils.sendControl(device.getIpaddr(), "clearspace", clearSpaceCallBack);
    }

    private void onDeleteConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        // Removes the device row by id and closes the screen without a further prompt.
        LitePal.delete(Device.class, device.getId());

        finish();
    }

    private void onExitConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        finish();
    }

    private void onNetworkChanged(boolean connected) {
        // Called from the Wi-Fi callback; shows the banner and disables sync while offline.
        wifiStateLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        syncButton.setEnabled(connected);
    }

    private boolean checkNetwork() {
        // Returns false without touching the views when there is no NetworkUtils instance;
        // otherwise it updates the banner and the sync button as onNetworkChanged does and returns
        // the state.
        if (networkUtils == null) {
            return false;
        }

        boolean isConnected = networkUtils.isWifiConnected();
        wifiStateLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        syncButton.setEnabled(isConnected);
        return isConnected;
    }

    /**
     * syncFiles takes a list, so the single device is wrapped in one. Progress shows after the
     * call, and later status arrives through syncCallback. Any exception is shown as an error
     * toast with its message.
     */
    private void syncDevice() {
        try {
            List<Device> devices = new ArrayList<>();
            if (device != null) {
                devices.add(device);
            }

            if (!devices.isEmpty()) {
                syncDeviceUtils.syncFiles(devices, true);

                ToastUtils.showProgress(activity, "", InitApplication.getInstance().getString(R.string.msg_updating_check));
            } else {
                ToastUtils.showSuccess(activity, "", getString(R.string.msg_save_successful));
            }
        } catch (Exception e) {
            ToastUtils.showError(activity, "", e.getMessage());
        }
    }

    /**
     * Redraws the whole screen from device and the lists and sets the mode. Each edit path calls
     * it with true; reloads and successful saves call it with false. Does nothing while device is
     * null.
     */
    public void bindDevice(boolean edit) {
        if (device == null) return;
        editing = edit;
        if (edit) {
            saveButton.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            syncButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }

        titleText.setText(device.getName());

        nameText.setText(device.getName());
        descText.setText(device.getDesc());
        blenameText.setText(device.getBlename());
        firmwareText.setText(device.getFirmware());
        widthText.setText(String.valueOf(device.getWidth()));
        heightText.setText(String.valueOf(device.getHeight()));
        clientidText.setText(device.getClientid());
        wifissidText.setText(device.getWifissid());
        ipaddrText.setText(device.getIpaddr());
        volumeText.setText(String.valueOf(device.getVolume()));
        brightnessText.setText(String.valueOf(device.getBrightness()));
        storageText.setText(ByteUtils.formatSize(device.getStorage()));

        videosAdapter.notifyDataSetChanged();
        goodsAdapter.notifyDataSetChanged();

        // Without a template, both sections and the sync button are hidden. With one, the videos
        // section needs a video width and height of at least 1, and the goods section needs
        // goodsnum above 0.
        Template template = device.getTemplateByUuid();
        if (template == null) {
            syncButton.setVisibility(View.GONE);

            videosSection.setVisibility(View.GONE);
            goodsSection.setVisibility(View.GONE);
        } else {
            final int videoWidth = template.getVedio_w();
            final int videoHeight = template.getVedio_h();

            templateText.setText(template.getName());

            if (videoWidth < 1 || videoHeight < 1) {
                videosSection.setVisibility(View.GONE);
            } else {
                videosSection.setVisibility(View.VISIBLE);
            }

            if (template.getGoodsnum() > 0) {
                goodsSection.setVisibility(View.VISIBLE);
            } else {
                goodsSection.setVisibility(View.GONE);
            }



            // The preview is rebuilt from the current lists on every call; its bytes become the
            // device thumbnail in memory, which saveDevice persists with the row.
            Bitmap previewBitmap = BitmapUtils.createDeviceBitmap(InitApplication.getInstance(), device, goodsItems, videoItems, false);
            if (previewBitmap != null) {
                // Glide first shows a tenth-size thumbnail while it loads the full bitmap.
                Glide.with(InitApplication.getInstance()).load(previewBitmap).thumbnail(
                        0.1f
                ).into(previewImage);

                byte[] previewCode = BitmapUtils.bitmapToBytes(previewBitmap, 300);
                if (previewCode != null)
                    if (device != null) {
                        device.setThumbnail(previewCode);
                    }
            }




            if (goodsItems.size() > 0) {
                // When goods are listed, a tag image is also written to a file named after the
                // client id, on each redraw.
                FileUtils.saveBitmap(BitmapUtils.createTagBitmap(device, goodsItems, false, false), device.getClientid() + ".jpg");
            }
        }


        // Sync stays hidden when there is nothing to send; this check runs after the mode switch,
        // so it applies in view mode as well.
        if (goodsItems.isEmpty() && videoItems.isEmpty()) {
            syncButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same extras and request code as the device config menu item.
     */
    private void openDeviceInfo() {
        Intent intent = new Intent(InitApplication.getInstance(), DeviceInfoActivity.class);
        intent.putExtra("deviceId", device.getId());
        intent.putExtra("isAdd", false);
        intent.putExtra("bleName", device.getBlename());
        intent.putExtra("bleAddress", device.getBlemac());
        startActivityForResult(intent, 32769);
    }

    private void onScanFlag(int flag) {}

    /**
     * Reuses one receiver object across registrations. A failure is only logged and leaves
     * receiverRegistered false, so onResume tries again.
     */
    private void registerScanReceiver() {
        if (scanReceiver == null) {
            scanReceiver = new ScanEndReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("service.scan.end");

        try {
            // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(scanReceiver, filter);
            }
            receiverRegistered = true;
            LogUtils.info("广播接收器注册成功");
        } catch (Exception e) {
            LogUtils.error("广播接收器注册失败: " + e.getMessage());
        }
    }

    private void unregisterScanReceiver() {
        if (receiverRegistered && scanReceiver != null) {
            try {
                unregisterReceiver(scanReceiver);
                receiverRegistered = false;
                LogUtils.info("广播接收器注销成功");
            } catch (IllegalArgumentException e) {
                LogUtils.error("广播接收器注销失败: " + e.getMessage());
            }
        }
    }

    private class ScanEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("DeviceDetailActivity 收到广播: action=" + intent.getAction());
            if (intent.getAction() == null) {
                LogUtils.error("Intent or action is null");
                return;
            } else if ("service.scan.end".equals(intent.getAction())) {
                // A missing flag extra reads as 2, and the flag is handed to onScanFlag on the UI
                // thread.
                int flag = intent.getIntExtra("flag", 2);
                String msg = intent.getStringExtra("msg");
                LogUtils.info("广播内容 - flag: " + flag + ", msg: " + msg);

                if (activity != null) {
                    activity.runOnUiThread(() -> onScanFlag(flag));
                } else {
                    LogUtils.error("Activity is null, 无法更新UI");
                }
            }
        }
    }

    /**
     * Maps the clear-space request to uiHandler codes: 301 before sending, 303 with the response
     * on success, and 302 on an error or an I/O failure.
     */
    private final BaseCallBack<String> clearSpaceCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            LogUtils.debug("DeviceDetailActivity", "clearSpaceCallBack OnRequestBefore = " + request.url());
            uiHandler.sendEmptyMessage(301);
        }

        @Override
        public void onSuccess(Call call, Response response, String result) {
            LogUtils.debug("DeviceDetailActivity", "clearSpaceCallBack onSuccess = " + result);

            Message msg = new Message();
            msg.what = 303;
            msg.obj = result;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onError(Call call, int code, Exception exception) {
            LogUtils.debug("DeviceDetailActivity", "clearSpaceCallBack onEror = " + exception);
            uiHandler.sendEmptyMessage(302);
        }

        // An I/O failure (device unreachable) is reported as an error too.
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.debug("DeviceDetailActivity", "clearSpaceCallBack onFailure = " + e);
            uiHandler.sendEmptyMessage(302);
        }
    };

    public void onSingleEditAction(View view) {
        // Save trims the text and applies it only when it is not empty, to the field chosen by the
        // dialog's view id; edit mode starts either way. Cancel only closes the dialog.
        if (view.getId() == R.id.btn_dialog_single_save) {
            int viewId = singleEditDialog.getViewId();
            String textValue = singleEditDialog.editText.getText().toString().trim();
            if (!textValue.isEmpty()) {
                if (viewId == R.id.ll_btn_device_detail_name) {
                    device.setName(textValue);
                } else if (viewId == R.id.ll_btn_device_detail_desc) {
                    device.setDesc(textValue);
                }
            }
            singleEditDialog.dismiss();
            bindDevice(true);
        } else if (view.getId() == R.id.btn_dialog_single_cancel) {
            singleEditDialog.dismiss();
        }
    }

    /**
     * On a move, the button appears once the view has scrolled more than 50 px
     * and hides again within 20 px of the bottom. Example: content 2000 px tall, view 800 px,
     * scrollY 1190 gives 2000 - 1190 = 810, which is at most 820, so the button hides. Returns
     * false so the scroll view still scrolls.
     */
    public boolean onScrollTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            int height = scrollView.getScrollY();
            if (height > 50) scrollTopButton.setVisibility(View.VISIBLE);
            else scrollTopButton.setVisibility(View.INVISIBLE);

            int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
            if (scrollViewMeasuredHeight - height <= scrollView.getHeight() + 20) {
                scrollTopButton.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    private void onVolumeAction(View view) {
        // Save takes the seek bar progress as the new volume and enters edit mode; cancel only
        // closes the dialog.
        if (view.getId() == R.id.btn_dialog_single_save) {
            int viewId = volumeDialog.getViewId();
            if (viewId == R.id.ll_btn_device_detail_volume) {
                int level = volumeDialog.seekBar.getProgress();
                device.setVolume(level);
            }
            volumeDialog.dismiss();
            bindDevice(true);
        } else if (view.getId() == R.id.btn_dialog_single_cancel) {
            volumeDialog.dismiss();
        }
    }

    private void onBrightnessAction(View view) {
        // Same flow as volume, writing the seek bar progress to brightness.
        if (view.getId() == R.id.btn_dialog_single_save) {
            int viewId = brightnessDialog.getViewId();
            if (viewId == R.id.ll_btn_device_detail_brightness) {
                int light = brightnessDialog.seekBar.getProgress();
                device.setBrightness(light);
            }
            brightnessDialog.dismiss();
            bindDevice(true);
        } else if (view.getId() == R.id.btn_dialog_single_cancel) {
            brightnessDialog.dismiss();
        }
    }
    /**
     * Runs on the Looper of the thread that built the activity, so callbacks can post here from
     * any thread. 301 to 303 track the clear-space request, and 1101 and 1102 set the online label
     * and whether sync is enabled.
     */
    private Handler uiHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            String clientId;
            String bleName;
            switch (msg.what) {
                case 200:
                    ToastUtils.hide();
                    bleName = "";
                    clientId = "";
                    try {
                        // obj is turned into text first; if parsing or either key fails, the names
                        // stay blank and verifyDevice still runs with them.
                        jsonObject = new JSONObject(msg.obj + "");
                        bleName = jsonObject.getString("name");
                        clientId = jsonObject.getString("clientid");
                    } catch (Exception err) {
                        LogUtils.errorWithThrowable("", "to JSONObject", err);
                    }
                    verifyDevice(bleName, clientId);
                    break;

                case 201:
                    ToastUtils.showProgress(activity, "", InitApplication.getInstance().getString(R.string.msg_updating_check));
                    break;

                case 203:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_inconsistent_device), String.format(getString(R.string.error_inconsistent_device_name), device.getBlename(), msg.obj + ""));
                    break;

                case 202:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_update_check_error), msg.obj + "");
                    break;

                case 204:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_device_unbound), "");
                    break;

                case 301:
                    ToastUtils.showProgress(activity, "", "正在清除");
                    break;

                case 303:
                    ToastUtils.hide();
                    // A finished clear starts the sync again from the beginning.
                    syncDevice();
                    break;

                case 302:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, "清除失败", msg.obj + "");
                    break;

                case 1101:
                    statusQueryText.setVisibility(View.GONE);
                    statusOnText.setVisibility(View.VISIBLE);
                    statusOffText.setVisibility(View.GONE);
                    syncButton.setEnabled(true);
                    break;

                case 1102:
                    statusQueryText.setVisibility(View.GONE);
                    statusOnText.setVisibility(View.GONE);
                    statusOffText.setVisibility(View.VISIBLE);
                    syncButton.setEnabled(false);
                    break;
            }
        }
    };
    /**
     * The sync goes ahead only when a stored device matches this BLE name or client id and the
     * current device's BLE name equals the reported one. The IP and online flag are then written
     * and the sync prompt reopens. Example: a reported name different from device.getBlename()
     * posts 203 even when the lookup found a row.
     */
    private void verifyDevice(String bleName, String clientId) {
        Device oldDevice = DeviceDao.getByBleNameOrClientId(bleName, clientId);
        if (oldDevice != null) {
            if (device.getBlename().equals(bleName)) {
                device.setIpaddr(ipAddress);
                device.setOnline(1);
                device.update(device.getId());
                showSyncConfirm();
            } else {
                Message msg = new Message();
                msg.obj = bleName;
                msg.what = 203;
                uiHandler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.obj = bleName;
            msg.what = 203;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Turns SyncDeviceUtils reports into loading, success and error toasts; 304 hides the loading
     * toast and offers to clear space on the device.
     */
    private Handler syncHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_updating_configuration));
                    break;

                case 102:
                    ToastUtils.hide();
                    ToastUtils.showSuccess(activity, "", msg.obj + "");
                    break;

                case 103:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_update_config), msg.obj + "");
                    break;

                case 104:
                    String[] titles = (String[]) msg.obj;
                    ToastUtils.hide();
                    ToastUtils.showError(activity, titles[0], titles[1]);
                    break;
                case 201:
                    ToastUtils.showLoading("", activity.getString(R.string.msg_device_verifying));
                    break;

                case 203:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_update_check_error), msg.obj + "");
                    break;

                case 301:
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_uploading_file));
                    break;

                case 304:
                    ToastUtils.hide();
                    showClearSpaceDialog();
                    break;

                case 303:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_upload_file), msg.obj + "");
                    break;

                case 401:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.warning_err_pricetag_content), msg.obj + "");
                    break;

                case 402:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.msg_no_scan_ip), msg.obj + "");
                    break;

                case 403:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.warning_network_err), msg.obj + "");
                    break;

                case 404:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.msg_wifi_ssid_different), msg.obj + "");
                    break;

                case 501:
                    ToastUtils.showLoading("", activity.getString(R.string.msg_checking_space));
                    break;

                case 503:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, InitApplication.getInstance().getString(R.string.error_check_error), msg.obj + "");
                    break;

                case 601:
                    ToastUtils.showLoading("", activity.getString(R.string.msg_cleaning_space));
                    break;

                case 603:
                    ToastUtils.hide();
                    ToastUtils.showError(activity, activity.getString(R.string.error_clean_space), msg.obj + "");
                    break;
            }
        }
    };


    /**
     * Checks in this order: edit mode, a name, a template, goods when the template has goods
     * slots, and videos when the template video width is above 100. The first failure shows its
     * error and nothing is saved.
     */
    private void saveDevice() {
        if (!editing) {
            ToastUtils.showError(activity, "", "No modifications need to be saved.");
            return;
        }

        if (device.getName() == null || device.getName().isEmpty()) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_name_set));
            return;
        }
        Template template = device.getTemplateByUuid();
        if (template == null) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_template_selected));
            return;
        }



        if (template.getGoodsnum() > 0 && goodsItems.isEmpty()) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_goods_selected));
            return;
        }

        if (template.getVedio_w() > 100 && videoItems.isEmpty()) {
            ToastUtils.showError(activity, "", InitApplication.getInstance().getString(R.string.warning_no_video_selected));
            return;
        }

        // The device row is written outside the transaction below, so a failed detail save rolls
        // back only the detail rows. A new device is inserted, which gives it the id the rows use.
        if (device.isSaved()) device.update(device.getId()); else device.save();

        // Without list changes only the device row is written. With them, every detail row of this
        // device is deleted and rebuilt from the lists, goods first, so list order becomes row
        // order.
        if (dataDirty) {
            LitePal.getDatabase().beginTransaction();
            try {

                String whereClause = "device_id = ?";
                LitePal.deleteAll(DeviceDetail.class, whereClause, String.valueOf(device.getId()));

                for (int i = 0; i < goodsItems.size(); i++) {
                    DeviceDetail oldGood = (DeviceDetail) goodsItems.get(i);

                    // Each item is copied into a new DeviceDetail carrying only type, link id and
                    // device, so every save inserts a new row.
                    DeviceDetail newGood = new DeviceDetail();
                    newGood.setType(oldGood.getType());
                    newGood.setLink_id(oldGood.getLink_id());
                    newGood.setDevice(device);

                    // A failed save throws, which skips setTransactionSuccessful, so
                    // endTransaction rolls back the delete and every insert.
                    if (!newGood.save()) {
                        throw new Exception("Failed to save associated goods: link_id=" + oldGood.getLink_id());
                    }
                }


                for (int i = 0; i < videoItems.size(); i++) {
                    DeviceDetail oldVideo = (DeviceDetail) videoItems.get(i);

                    DeviceDetail newVideo = new DeviceDetail();
                    newVideo.setType(oldVideo.getType());
                    newVideo.setLink_id(oldVideo.getLink_id());
                    newVideo.setDevice(device);

                    if (!newVideo.save()) {
                        throw new Exception("Failed to save associated media: link_id=" + oldVideo.getLink_id());
                    }
                }

                LitePal.getDatabase().setTransactionSuccessful();
                dataDirty = false;

            } catch (Exception e) {
                LogUtils.errorWithThrowable("DeviceDetailActivity", "保存设备关联数据失败", e);
                ToastUtils.showError(activity, "", "Save failed：" + e.getMessage());
                // Returning here keeps edit mode and dataDirty, so the user can try saving again.
                return;
            } finally {
                LitePal.getDatabase().endTransaction();
            }
        }

        ToastUtils.showSuccess(activity, "", InitApplication.getInstance().getString(R.string.msg_save_successful));
        // Back to view mode, which shows the sync and more buttons again.
        bindDevice(false);
    }

}
