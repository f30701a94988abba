/*
 * Binds each good into a list_good row: a state icon picked by mode, the thumbnail decoded from
 * the good's bytes and drawn with Glide, the good's name, and the name of its template. In mode 1
 * a click opens GoodDetailActivity with the good's id. In mode 2 the rows act as a single choice:
 * the clicked id is stored in selectedId and every row is rebound, so only the matching row shows
 * the check.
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

public class GoodAdapter extends RecyclerAdapter<Good> {
    public int mode;
    /**
     * Starts at -2, so in mode 2 no row is checked until one is clicked, unless a good's id is -2.
     */
    public long selectedId = -2;
    public GoodAdapter(Context context, List<Good> items, int mode) {
        super(context, R.layout.list_good, items);
        this.mode= mode;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final Good good) {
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
            // Rows are recycled, so without this clear a good with no thumbnail would keep the
            // previous row's image.
            Glide.with(context).clear(imageView);
        }
        holder.setText(R.id.tv_goods_name, good.getName());
        Template template = good.getTemplateByUuid();
        if (template != null) {
            holder.setText(R.id.tv_goods_template, template.getName());
        } else {
            holder.setText(R.id.tv_goods_template, "");
        }
        // This listener is set on every bind and replaces the click listener that RecyclerAdapter
        // attached when the holder was created, so clicks here follow mode.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case 1:
                        // The new-task flag lets the start work when context is not an Activity.
                        context.startActivity(new Intent(context, GoodDetailActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("goodId",good.getId()) );
                        break;
                    case 2:
                        selectedId = good.getId();
                        // All rows are rebound so the row that was checked before also hides its
                        // icon.
                        notifyDataSetChanged();
                        break;

                }

            }
        });
    }
}
