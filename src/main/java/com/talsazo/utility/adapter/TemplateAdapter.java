/*
 * Binds each Template to a list_template row: thumbnail, name, description and a state icon whose
 * meaning depends on mode. A click either moves the single selection and rebinds all rows, or
 * opens the template's detail screen.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talsazo.utility.R;
import com.talsazo.utility.TemplateDetailActivity;
import com.talsazo.utility.bean.Template;

import java.util.List;

/**
 * List of templates, like GoodAdapter. Mode 1 opens the clicked template's detail; mode 2 is single
 * selection, with a check mark on the row whose id equals selectedId.
 */
public class TemplateAdapter extends RecyclerAdapter<Template> {
    public int mode;
    /**
     * -2 matches no stored id, so no row is checked until one is tapped.
     */
    public long selectedId = -2;

    public TemplateAdapter(Context context, List<Template> items, int mode) {
        super(context, R.layout.list_template, items);
        this.mode = mode;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final Template template) {
        if (mode == 2) {
            holder.setVisible(R.id.iv_template_state, selectedId == template.getId());
            holder.setImageResource(R.id.iv_template_state, R.drawable.ic_check_yes);
        } else {
            holder.setImageResource(R.id.iv_template_state, R.drawable.ic_ll_right);
        }
        ImageView imageView = holder.getView(R.id.iv_template_image);
        byte[] thumbnail = template.getThumbnail();
        if (thumbnail != null) {
            // The stored bytes are decoded to a Bitmap here, while binding, and only then handed
            // to Glide.
            Glide.with(context).load(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length)).into(imageView);
        } else {
            // Cleared so a recycled row does not keep the previous template's picture.
            imageView.setImageDrawable(null);
        }
        holder.setText(R.id.tv_template_name, template.getName());
        holder.setText(R.id.tv_template_desc, template.getDesc());
        holder.getItemView().setOnClickListener(v -> {
            if (mode == 2) {
                selectedId = template.getId();
                // Rebinding every row moves the check mark: the old row hides it and the new one
                // shows it.
                notifyDataSetChanged();
            } else {
                // NEW_TASK is needed because the context can be the application context, which is
                // what TemplatesActivity passes.
                context.startActivity(new Intent(context, TemplateDetailActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("templateId", template.getId())
                        .putExtra("isAdd", false));
            }
        });
    }
}
