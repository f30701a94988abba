/*
 * Shows a good's fields read-only, one list_good_detail row per GoodDetail. The template named by
 * templateUuid decides each row's caption, its visibility and which value it shows. A row is
 * hidden when there is no template id, no matching template field, the field is not in use, or its
 * type is rectangle.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talsazo.utility.R;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.TemplateDetailDao;

import java.util.List;

public class GoodDetailAdapter extends RecyclerAdapter<GoodDetail> {
    /**
     * Read on every bind, so a change made through setTemplateUuid affects only rows bound
     * afterwards.
     */
    public String templateUuid;

    public GoodDetailAdapter(Context context, List<GoodDetail> items, String templateUuid) {
        super(context, R.layout.list_good_detail, items);
        this.templateUuid = templateUuid;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, GoodDetail goodDetail) {
        // 确保 templateUuid 不为空
        if (templateUuid == null || templateUuid.isEmpty()) {
            Log.e("GoodDetailAdapter", "template_uuid is null or empty");
            holder.setVisible(R.id.ll_goods_detail_list, false);
            return;
        }

        // The template field is found by the template id plus the detail's number, so each
        // GoodDetail pairs with the field that has the same number.
        TemplateDetail templateDetail = TemplateDetailDao.findTemplateDetailByNo(templateUuid, goodDetail.getNo());
        // 仅在 isUse=true 且 type 不为 rectangle 时显示
        if (templateDetail != null && templateDetail.isIsuse() && !templateDetail.getType().equals("rectangle")) {
            holder.setVisible(R.id.ll_goods_detail_list, true);

            // 设置标题
            holder.setText(R.id.tv_good_caption, templateDetail.getCaption());

            // 设置内容
            switch (templateDetail.getType()) {
                // These types keep their value as text; null or empty text is shown as an empty
                // string.
                case "text":
                case "textMultiLine":
                case "numberDecimal":
                case "barcode":
                case "qrcode":
                    String text = goodDetail.getText();
                    holder.setText(R.id.edt_good_text, !TextUtils.isEmpty(text) ? text : "");
                    break;
                // Image fields show the media's name rather than the picture.
                case "image":
                    Media media = goodDetail.getMedia();
                    if (media != null) {
                        holder.setText(R.id.edt_good_text, media.getName());
                    } else {
                        holder.setText(R.id.edt_good_text, "");
                    }
                    break;
                default:
                    holder.setText(R.id.edt_good_text, goodDetail.getText());
                    break;
            }
        } else {
            // 隐藏不符合条件的项
            holder.setVisible(R.id.ll_goods_detail_list, false);
        }
    }

    public void setTemplateUuid(String templateUuid) {
        this.templateUuid = templateUuid;
    }
}
