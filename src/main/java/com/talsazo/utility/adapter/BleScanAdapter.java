/*
 * Binds each scanned BLE device row to its RSSI text, a five-level signal icon and its name, and
 * turns a tap into the add-device flow. A tap stops any running scan, opens DeviceInfoActivity
 * with the device's name, BLE address and IP, and then closes the scan screen.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;

import com.talsazo.utility.DeviceInfoActivity;
import com.talsazo.utility.DeviceScanActivity;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.BleRssiDevice;

import java.util.List;

/**
 * BLE设备扫描适配器
 */

public class BleScanAdapter extends RecyclerAdapter<BleRssiDevice> {


    public BleScanAdapter(Context context, List mDatas) {
        super(context, R.layout.list_ble, mDatas);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final BleRssiDevice item) {
        TextView tvRssi = holder.getView(R.id.tv_rssi);
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView iv_rssi = holder.getView(R.id.iv_rssi);

        //Rssi信号强度指示
        int rssi = item.getRssi();
        tvRssi.setText(String.format("%ddBm", rssi));
        // A higher RSSI means a stronger signal. Example: -50 dBm fails the -41 check but passes
        // -55, so the row shows s4; anything below -75 shows s1.
        if (rssi >= -41) {
            iv_rssi.setImageResource(R.drawable.s5);
        } else if (rssi >= -55) {
            iv_rssi.setImageResource(R.drawable.s4);
        } else if (rssi >= -65) {
            iv_rssi.setImageResource(R.drawable.s3);
        } else if (rssi >= -75) {
            iv_rssi.setImageResource(R.drawable.s2);
        } else {
            iv_rssi.setImageResource(R.drawable.s1);
        }

        //Device蓝牙名称显示
        if (TextUtils.isEmpty(item.getBleName())) {
            tvName.setText("Unknown");
        } else {
            tvName.setText(item.getBleName());
        }

        item.getDeviceType();

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后停止搜索
                Ble ble = Ble.getInstance();
                // Scanning stops before leaving, so results do not keep arriving for a screen that
                // is about to finish.
                if (ble.isScanning()) {
                    ble.stopScan();
                }
                Intent intent = new Intent(context, DeviceInfoActivity.class).putExtra("isAdd", true);
                intent.putExtra("bleName", item.getBleName());
                intent.putExtra("bleAddress", item.getBleAddress());
                intent.putExtra("ipAddress", item.getIp_address());
                // Started through the static DeviceScanActivity.instance, which must be set while
                // that screen is showing. Finishing it removes the scan screen from the back
                // stack.
                DeviceScanActivity.instance.startActivity(intent);
                DeviceScanActivity.instance.finish();
            }
        });
    }


}
