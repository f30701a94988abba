/*
 * Fills list_good rows for opening or picking goods, with the same bindings and click handling as
 * GoodAdapter. Mode 1 shows an arrow and opens GoodDetailActivity for the clicked good's id. Mode
 * 2 marks one good at a time, remembered in selectedId. Each row's thumbnail bytes are decoded to
 * a Bitmap and passed to Glide, and the template name is read from the good.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talsazo.utility.GoodDetailActivity;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.Template;

import java.util.List;

public class GoodSelectAdapter extends RecyclerAdapter<Good> {
    public int mode;
    /**
     * -2 means nothing is picked yet, as long as no good carries that id.
     */
    public long selectedId = -2;
    public GoodSelectAdapter(Context context, List<Good> items,  int mode) {
        super(context, R.layout.list_good, items);
        this.mode=mode;

    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final Good good) {
        // Modes other than 1 and 2 leave the state icon as the layout or an earlier bind left it.
        switch (mode) {
            case 1:
                holder.setImageResource(R.id.iv_good_state, R.drawable.ic_ll_right);
                break;
            case 2: // 单选
                if (selectedId == good.getId()) {
                    holder.setVisible(R.id.iv_good_state,true);
                    holder.setImageResource(R.id.iv_good_state, R.drawable.ic_check_yes);
                } else {
                    holder.setVisible(R.id.iv_good_state,false);
                }
                break;
        }

        ImageView imageView = holder.getView(R.id.iv_good_image);
        byte[] imageData = good.getThumbnail(); // 获取缩略图字节数据
        if (imageData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length); // 将字节数组转换成 Bitmap
            Glide.with(context)
                    .load(bitmap)
                    .thumbnail(0.1f)
                    .into(imageView);
        } else {
            // Clearing keeps a recycled row from showing another good's picture.
            Glide.with(context).clear(imageView);
        }
        holder.setText(R.id.tv_goods_name, good.getName());
        Template template = good.getTemplateByUuid();
        if (template != null) {
            holder.setText(R.id.tv_goods_template, template.getName());
        } else {
            holder.setText(R.id.tv_goods_template, "");
        }
        // This per-bind listener takes the place of the one the base class set, so the
        // adapter-level item click listener is not used for these rows.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case 1:
                        context.startActivity(new Intent(context, GoodDetailActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("goodId",good.getId()) );
                        break;
                    case 2:
                        selectedId = good.getId();
                        // Every row is rebound so the old choice loses its check.
                        notifyDataSetChanged();
                        break;

                }

            }
        });
    }
}
