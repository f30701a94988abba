/*
 * Binds each detail entry of a device as a row with a caption, a text and a delete icon. Taps on
 * either the icon or the text go to one edit listener along with the row's current position.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.view.View;

import com.talsazo.utility.R;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.Media;

import java.util.List;

public class DeviceDetailAdapter extends RecyclerAdapter<DeviceDetail> {

    /**
     * Set to true in the constructor; it controls whether the delete icon is visible on every row.
     */
    private boolean deleteEnabled;
    private OnEditClickListener editClickListener;

    public DeviceDetailAdapter(Context context, List mDatas) {
        super(context, R.layout.list_device_detail, mDatas);
        deleteEnabled = true;
    }

    @Override
    public void bindItem(final RecyclerViewHolder holder, final DeviceDetail item) {

        holder.setVisible(R.id.iv_device_list_del, deleteEnabled);
        switch (item.getType()) {
            // A "video" entry holds a Media whose own type picks the caption: "image" shows the
            // picture title and "video" shows the video title, while any other media type leaves
            // the caption as it was.
            case "video": {
                Media media = item.getVideo();
                if (media == null) {
                    holder.setText(R.id.tv_device_text, "Deleted!!!");
                    break;
                }
                switch (media.getType()) {
                    case "image":
                        holder.setText(R.id.tv_device_caption, context.getString(R.string.item_title_picture));
                        break;
                    case "video":
                        holder.setText(R.id.tv_device_caption, context.getString(R.string.item_title_video));
                        break;
                }
                holder.setText(R.id.tv_device_text, media.getName());
                break;
            } case "good": {
                Good good = item.getGood();
                // Goods are numbered from the row position, so the row at position 0 shows the
                // goods title followed by 1. The caption is set even when the good has been
                // deleted.
                holder.setText(R.id.tv_device_caption, context.getString(R.string.item_title_goods) + " " + (holder.getItemPosition() + 1));
                if (good == null) {
                    holder.setText(R.id.tv_device_text, "Deleted!!!");
                    break;
                }
                holder.setText(R.id.tv_device_text, good.getName());
                break;
            }
        }

        holder.getView(R.id.iv_device_list_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editClickListener != null) {
                    // The position is read at click time, so it reflects any moves since binding;
                    // it is RecyclerView.NO_POSITION (-1) when the row has no current adapter
                    // position.
                    final int position = holder.getAdapterPosition();
                    editClickListener.onEditClick(view, item, position);
                }
            }
        });
        holder.getView(R.id.tv_device_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (editClickListener != null) {
                    final int position = holder.getAdapterPosition();
                    editClickListener.onEditClick(view, item, position);
                }
            }
        });
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.editClickListener = listener;
    }

}
