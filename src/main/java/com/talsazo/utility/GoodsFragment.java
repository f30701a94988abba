/*
 * Lists the goods stored through GoodsDao in a vertical RecyclerView, reloading them on every
 * resume and every swipe-to-refresh. A long press on a good with a positive id opens a
 * QuickEditPopup. When that popup closes after a save, the devices linked to the good are gathered
 * through DeviceDetailDao and handed to SyncDeviceUtils. Sync progress and errors come back
 * through syncCallback, are wrapped in Messages and posted to handler, which turns each status
 * code into a loading, success or error toast. onCreateView must run bindViews, initRecyclerView
 * and bindListeners in that order, because each step uses fields the previous one set.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.talsazo.utility.adapter.GoodAdapter;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.dao.DeviceDetailDao;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.databinding.FragmentGoodsBinding;
import com.talsazo.utility.popup.QuickEditPopup;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.SyncDeviceUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.Utils;
import com.talsazo.utility.utils.http.SyncCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists goods loaded from GoodsDao. A long press on a saved good opens a quick-edit popup, and a saved
 * edit is then pushed to every device linked to that good.
 */
public class GoodsFragment extends Fragment implements View.OnClickListener {
    public String tag = GoodsFragment.class.getSimpleName();
    public FragmentGoodsBinding binding;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public GoodAdapter adapter;
    /**
     * initData clears and refills this same instance rather than assigning a new list, because
     * this is the list handed to GoodAdapter in initRecyclerView.
     */
    public List goods;
    public FloatingActionButton scrollTopButton;
    /**
     * Set to 1 in onCreateView just before initRecyclerView passes it to the GoodAdapter
     * constructor.
     */
    public int layoutType;
    public ImageView addIcon;
    public ImageView filterIcon;
    /**
     * Written on each long press and read back in popupCallback.onDismiss to find which good's
     * devices to sync.
     */
    public int selectedPosition;
    /**
     * Replaced on every long press; popupCallback reads its saved flag to decide whether a sync is
     * needed.
     */
    public QuickEditPopup quickEditPopup;
    /**
     * Non-null only while popupCallback.onDismiss runs, because the finally block there clears it.
     */
    public SyncDeviceUtils syncDeviceUtils;

    /**
     * Needs recyclerView from bindViews, and must run before initData and bindListeners, which use
     * goods and adapter.
     */
    private void initRecyclerView() {
        goods = new ArrayList();
        adapter = new GoodAdapter(InitApplication.getInstance(), goods, layoutType);
        recyclerView.setLayoutManager(new LinearLayoutManager(InitApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        // Change and move animations both last 300 ms.
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies every Good returned by GoodsDao.getAll into goods, then redraws the whole list; an
     * empty result leaves an empty list.
     */
    private void initData() {
        goods.clear();
        List<Good> goodsData = GoodsDao.getAll();

        for (int i = 0; i < goodsData.size(); i++) {
            goods.add(goodsData.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Long presses are routed to itemClickListener, so a long press is what opens the
        // quick-edit popup.
        adapter.setOnItemLongClickListener((parent, view, item, position) -> {
            itemClickListener.onItemClick(parent, view, item, position);
            return true;
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped before reloading, since initData reads the DAO
                // synchronously on this thread.
                refreshLayout.setRefreshing(false);
                initData();
            }
        });
    }

    private void bindViews() {
        refreshLayout = binding.srlGoods;
        recyclerView = binding.rvGoods;
        addIcon = binding.ivGoodsAdd;
        filterIcon = binding.ivGoodsFilter;

        scrollTopButton = binding.fbScrollTop;
        // Starts hidden; scrollListener shows it once the first row is no longer laid out.
        scrollTopButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry an Intent are handled; the long extra defaults to 0
        // when absent.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 4097:
                    long templateResult = data.getLongExtra("templateResult", 0);
                    Utils.print("" + templateResult);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The add icon opens GoodDetailActivity with goodId 0 and isAdd true, so the detail screen
        // starts a new good instead of loading one.
        switch (v.getId()) {
            case R.id.iv_goods_add:
                Intent intent = new Intent(InitApplication.getInstance(), GoodDetailActivity.class);
                intent.putExtra("goodId", 0);
                intent.putExtra("isAdd", true);
                getActivity().startActivity(intent);
                break;
            case R.id.fb_scroll_top:
                // Hidden at once instead of waiting for the scroll to go idle.
                recyclerView.smoothScrollToPosition(0);
                scrollTopButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only a weak reference to the fragment passed in.
     */
    public static class NoLeakHandler extends Handler {
        public WeakReference fragmentRef;

        public NoLeakHandler(GoodsFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment, so messages posted from syncCallback are handled on that thread. Codes 101, 201
     * and 301 open a loading or progress indicator. Each other handled code hides the current
     * toast before showing a result. msg.obj + "" turns a null payload into the text "null".
     */
    public Handler handler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 403:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.warning_network_err), msg.obj + "");
                    break;

                case 402:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.msg_no_scan_ip), msg.obj + "");
                    break;

                case 401:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.warning_err_pricetag_content), msg.obj + "");
                    break;

                case 101:
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_updating_configuration));
                    break;

                case 201:
                    ToastUtils.showProgress(getActivity(), "", InitApplication.getInstance().getString(R.string.msg_updating_check));
                    break;

                case 104:
                    // Code 104 carries the two-element array {title, content} built in
                    // syncCallback.onErrorWithDetail, not a String.
                    String[] noteContent = (String[]) msg.obj;
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), noteContent[0], noteContent[1]);
                    break;

                case 203:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_update_check_error), msg.obj + "");
                    break;

                case 102:
                    ToastUtils.hide();
                    ToastUtils.showSuccess(getActivity(), "", msg.obj + "");
                    break;

                case 103:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_update_config), msg.obj + "");
                    break;

                case 301:
                    ToastUtils.showLoading("", InitApplication.getInstance().getString(R.string.msg_uploading_file));
                    break;

                case 302:
                    // The payload is parsed as JSON. If parsing fails, msgContent stays null and
                    // the parse-error toast is shown. A message equal to "File received" shows
                    // nothing; any other message shows the upload error.
                    String msgContent = null;
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj + "");
                        msgContent = jsonObject.getString("message");
                    } catch (JSONException e) {
                        LogUtils.error(e.getMessage());
                    }

                    if (!TextUtils.isEmpty(msgContent)) {
                        if (msgContent.equals("File received")) {
                            // upload accepted, nothing to show
                        } else {
                            ToastUtils.hide();
                            ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_upload_file), msg.obj + "");
                        }
                    } else {
                        ToastUtils.hide();
                        ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_parse_results), msg.obj + "");
                    }
                    break;

                case 303:
                    ToastUtils.hide();
                    ToastUtils.showError(getActivity(), InitApplication.getInstance().getString(R.string.error_upload_file), msg.obj + "");
                    break;

                default:
                    break;
            }
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // A non-null view for position 0 means the first row is on screen, so the list
                    // is at or near its top.
                    if (recyclerView.getLayoutManager().findViewByPosition(0) != null) {
                        //非隐藏状态且在最顶部
                        if (scrollTopButton.getVisibility() == View.VISIBLE) {
                            scrollTopButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        //隐藏状态且不在最顶部
                        if (scrollTopButton.getVisibility() == View.INVISIBLE) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    public RecyclerAdapter.OnItemClickListener itemClickListener = new RecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View itemView, Object o, int position) {
            // The good is loaded again by id through GoodsDao.getById. An id of 0 or less leads to
            // no popup.
            selectedPosition = position;
            long goodId = ((Good) goods.get(position)).getId();
            if (goodId > 0) {
                Good good = GoodsDao.getById(goodId);
                List<GoodDetail> goodDetails = good.getGoodDetails();
                for (int i = 0; i < goodDetails.size(); i++) {
                    GoodDetail goodDetail = goodDetails.get(i);
                    goodDetail.getTemplateDetail().isQuickedit();
                }

                // Stored in a field so popupCallback can check its saved flag after dismissal.
                quickEditPopup = new QuickEditPopup(getActivity(), goodId);
                new XPopup.Builder(getContext())
                        .borderRadius(12)
                        .autoOpenSoftInput(true)
                        .autoFocusEditText(true)
                        .setPopupCallback(popupCallback)
                        .asCustom(quickEditPopup)
                        .show();
            }
        }
    };

    public XPopupCallback popupCallback = new SimpleCallback() {
        @Override
        public void onDismiss(BasePopupView popupView) {
            // Nothing is synced unless the popup reports a save. The finally block clears
            // syncDeviceUtils even if syncFiles throws, and the exception still propagates.
            if (quickEditPopup.saved) {
                try {
                    syncDeviceUtils = new SyncDeviceUtils(syncCallback);

                    long goodId = ((Good) goods.get(selectedPosition)).getId();
                    // Each DeviceDetail row for the good contributes its Device if one is
                    // attached. Rows without a device are skipped, and repeated devices are not
                    // merged.
                    List<DeviceDetail> deviceDetails = DeviceDetailDao.getByGoodId(goodId);

                    List<Device> devices = new ArrayList<>();
                    for (int i = 0; i < deviceDetails.size(); i++) {
                        DeviceDetail deviceDetail = deviceDetails.get(i);
                        Device device = deviceDetail.getDevice();
                        if (device != null) {
                            devices.add(device);
                        }
                    }
                    // With no linked device, the save is confirmed with a toast and no sync is
                    // started.
                    if (devices.size() > 0) {
                        syncDeviceUtils.syncFiles(devices, false);
                    } else {
                        ToastUtils.showSuccess(getActivity(), "", "Save done");
                    }
                } finally {
                    syncDeviceUtils = null;
                }
            }
        }
    };

    /**
     * Each callback wraps its data in a Message, with the code as what and either a String or a
     * String[] as obj, and posts it to handler. The toasts are therefore shown on the handler's
     * thread, not the caller's.
     */
    public SyncCallBack syncCallback = new SyncCallBack() {
        @Override
        public void onStatus(int code, String msg) {
            LogUtils.debug("code=" + code);
            Message message = new Message();
            message.obj = msg;
            message.what = code;
            handler.sendMessage(message);
        }

        @Override
        public void onErrorWithDetail(int code, String title, String content) {
            LogUtils.debug("code=" + code + "title=" + title + "content=" + content);
            String[] noteContent = {title, content};
            Message message = new Message();
            message.obj = noteContent;
            message.what = code;
            handler.sendMessage(message);
        }

        @Override
        public void onError(int code, String err) {
            LogUtils.debug("code=" + code + "err=" + err);

            Message message = new Message();
            message.obj = err;
            message.what = code;
            handler.sendMessage(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before initRecyclerView reads it.
        layoutType = 1;
        binding = FragmentGoodsBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();

        bindViews();
        initRecyclerView();
        bindListeners();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not reached through binding.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so goods added in GoodDetailActivity appear on
        // return.
        initData();
    }
}
