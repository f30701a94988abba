/*
 * Binds one goods entry per row inside a DeviceAdapter device row, showing the good's name or
 * "Deleted!!!" when the good is gone. The quick-edit button passes the entry and its current
 * position to the listener set by setClickListener. Tapping the name opens GoodDetailActivity for
 * that good's id.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talsazo.utility.GoodDetailActivity;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;

import java.util.List;

public class DeviceGoodsAdapter extends RecyclerAdapter<DeviceDetail> {
    private OnClickListener quickEditListener;

    public interface OnClickListener<T> {
        void onItemClick(View view, DeviceDetail item, final int position);
    }

    public DeviceGoodsAdapter(Context context, List mDatas) {
        super(context, R.layout.list_good_device, mDatas);
    }

    @Override
    public void bindItem(final RecyclerViewHolder holder, final DeviceDetail item) {

        //绑定商品数据
        final Good good = item.getGood();
        if (good == null) {
            holder.setText(R.id.edt_good_text, "Deleted!!!");
        } else {
            holder.setText(R.id.edt_good_text, good.getName());
        }

        holder.getView(R.id.btn_quick_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (quickEditListener != null) {
                    // The position is read at click time, not bind time, so it stays correct after
                    // the list shifts. With no listener set, the tap does nothing.
                    final int position = holder.getAdapterPosition();
                    quickEditListener.onItemClick(view, item, position);
                }
            }
        });
        // 商品名 -->> 点击后介绍查看
        holder.getView(R.id.edt_good_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已删除的商品无详情可看
                if (good == null) {
                    return;
                }
                // NEW_TASK is added because context may not be an Activity.
                context.startActivity(new Intent(context, GoodDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goodId", good.getId()));
            }
        });
    }

    public void setClickListener(OnClickListener listener) {
        this.quickEditListener = listener;
    }
}
