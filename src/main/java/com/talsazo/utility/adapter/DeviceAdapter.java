/*
 * Binds each stored device row: its name and description, its IP, BLE name and client ID with an
 * unknown fallback, an online-state indicator, a thumbnail, and a nested list of the device's
 * goods. Each bind builds a new DeviceGoodsAdapter for that row's goods and gives it the listener
 * set through setClickListener, so the listener must be set before rows bind for them to use it.
 * Tapping a row opens DeviceDetailActivity for that device's id.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talsazo.utility.DeviceDetailActivity;
import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerAdapter<Device> {
    private final DeviceAdapter self = this;
    /**
     * These fields hold only the most recently bound row's nested list and adapter, because every
     * bindItem call replaces them.
     */
    private RecyclerView goodsRecyclerView;
    private DeviceGoodsAdapter goodsAdapter;
    private List<DeviceDetail> goodsList;
    private DeviceGoodsAdapter.OnClickListener goodsClickListener ;

    public DeviceAdapter(Context context, List mDatas, NetworkUtils networkUtils) {
        super(context, R.layout.list_device, mDatas);
    }

    @Override
    public void bindItem(final RecyclerViewHolder holder, final Device item) {

        //绑定商品列表RecyclerView组件和数据等
        goodsRecyclerView = holder.getView(R.id.rv_good_list);
        goodsList = new ArrayList<>();
        this.goodsAdapter = new DeviceGoodsAdapter(context, goodsList);
        // The listener is copied at bind time, so rows already bound keep the listener they had
        // then.
        this.goodsAdapter.setClickListener(this.goodsClickListener);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Row views are recycled, so a reused nested list may already have its divider; without
        // this check, every rebind would add another one.
        if (goodsRecyclerView.getItemDecorationCount() == 0) { // 检查分隔符是否已添加
            goodsRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        goodsRecyclerView.getItemAnimator().setChangeDuration(300);
        goodsRecyclerView.getItemAnimator().setMoveDuration(300);
        goodsRecyclerView.setAdapter(this.goodsAdapter); // 组件上绑定数据
        goodsList.clear();
        // Only the details requested with "good" fill the nested list.
        List<DeviceDetail> goods = item.getDeviceDetails("good");
        for (int i = 0; i < goods.size(); i++) {
            goodsList.add(goods.get(i));
        }
        goodsAdapter.notifyDataSetChanged(); // 刷新数据


        holder.setText(R.id.tv_device_name, item.getName());
        holder.setText(R.id.tv_device_desc, item.getDesc());
        // A null or empty IP, BLE name or client ID shows the localized unknown-status text
        // instead of a blank field.
        if (TextUtils.isEmpty(item.getIpaddr())) {
            holder.setText(R.id.tv_ipaddr, InitApplication.getInstance().getString(R.string.status_unknown));
        } else {
            holder.setText(R.id.tv_ipaddr, item.getIpaddr());
        }

        if (TextUtils.isEmpty(item.getBlename())) {
            holder.setText(R.id.tv_blename, InitApplication.getInstance().getString(R.string.status_unknown));
        } else {
            holder.setText(R.id.tv_blename, item.getBlename());
        }

        if (TextUtils.isEmpty(item.getClientid())) {
            holder.setText(R.id.tv_clientid, InitApplication.getInstance().getString(R.string.status_unknown));
        } else {
            holder.setText(R.id.tv_clientid, item.getClientid());
        }

        // Maps the stored online value: 1 is online, 2 is offline, and any other value (including
        // 0) shows the querying indicator. The 1 and 2 match the values that DeviceScannerService
        // writes.
        int status = 0;
        final int online = item.getOnline();
        if (online == 1) status = 1;
        else if (online == 2) status = 2;
        switch (status) {
            case 0: { // 不存在或未知
                holder.setVisible(R.id.tv_device_status_query, true);
                holder.setVisible(R.id.tv_device_status_on, false);
                holder.setVisible(R.id.tv_device_status_off, false);
                break;
            } case 1: { // 在线
                holder.setVisible(R.id.tv_device_status_query, false);
                holder.setVisible(R.id.tv_device_status_on, true);
                holder.setVisible(R.id.tv_device_status_off, false);
                break;
            } case 2: { // 掉线
                holder.setVisible(R.id.tv_device_status_query, false);
                holder.setVisible(R.id.tv_device_status_on, false);
                holder.setVisible(R.id.tv_device_status_off, true);
                break;
            }
        }

        ImageView imageView = holder.getView(R.id.iv_device_view);
        byte[] buffer = item.getThumbnail();
        // The stored thumbnail bytes are decoded to a Bitmap first. A null buffer clears the view,
        // so a recycled row does not keep showing the previous device's image.
        if (buffer != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            Glide.with(context).load(bitmap).thumbnail(0.1f).into(imageView);
        } else {
            Glide.with(context).clear(imageView);
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceDetailActivity.class);
                // NEW_TASK lets the start succeed even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("deviceId", item.getId());
                context.startActivity(intent);
            }
        });
    }

    public void setClickListener(DeviceGoodsAdapter.OnClickListener listener) { this.goodsClickListener = listener; }
}
