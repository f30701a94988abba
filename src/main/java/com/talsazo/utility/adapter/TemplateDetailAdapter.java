/*
 * Binds each TemplateDetail to a list_template_detail row and turns the row's controls into
 * callbacks to three optional listeners. Numbers and text are shown directly; align and style
 * indexes are turned into words through string arrays. The flags are shown by check buttons whose
 * listeners are swapped around each bind. The row position sent to a listener is read when the
 * click happens, not when the row was bound.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.widget.CompoundButton;

import com.jrummyapps.android.colorpicker.ColorPanelView;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.TemplateDetail;

import java.util.List;

/**
 * One row per template box, showing all its settings. Clicks on a value row go to the edit
 * listener with the box's type as item, the flags to the checked listener and the colour panel to
 * the colour listener, each with the row's position.
 */
public class TemplateDetailAdapter extends RecyclerAdapter<TemplateDetail> {
    /**
     * The ten value rows that share one click handler; the listener gets the clicked row view, so
     * it can tell which value to edit.
     */
    private static final int[] EDIT_IDS = {R.id.ll_template_detail_x, R.id.ll_template_detail_y,
            R.id.ll_template_detail_w, R.id.ll_template_detail_h, R.id.ll_template_detail_caption,
            R.id.ll_template_detail_length, R.id.ll_template_detail_align, R.id.ll_template_detail_size,
            R.id.ll_template_detail_text, R.id.ll_template_detail_style};

    /**
     * Any of the three may be null; every callback checks before calling.
     */
    public OnEditClickListener editClickListener;
    public OnCompoundBtnCheckedChangeListener checkedChangeListener;
    public OnColorPanelViewClickListener colorPanelClickListener;

    public TemplateDetailAdapter(Context context, List<TemplateDetail> items) {
        super(context, R.layout.list_template_detail, items);
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.editClickListener = listener;
    }

    public void setOnCheckedChangeListener(OnCompoundBtnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnColorPanelClickListener(OnColorPanelViewClickListener listener) {
        this.colorPanelClickListener = listener;
    }

    @Override
    public void bindItem(final RecyclerViewHolder holder, final TemplateDetail detail) {
        holder.setText(R.id.tv_template_detail_type, detail.getNo() + ". " + detail.getType());
        holder.setText(R.id.tv_template_detail_x, String.valueOf(detail.getX()));
        holder.setText(R.id.tv_template_detail_y, String.valueOf(detail.getY()));
        holder.setText(R.id.tv_template_detail_w, String.valueOf(detail.getW()));
        holder.setText(R.id.tv_template_detail_h, String.valueOf(detail.getH()));
        holder.setText(R.id.tv_template_detail_caption, detail.getCaption());
        holder.setText(R.id.tv_template_detail_length, String.valueOf(detail.getLength()));
        holder.setText(R.id.tv_template_detail_align, entry(R.array.align, detail.getAlign()));
        holder.setText(R.id.tv_template_detail_size, String.valueOf(detail.getSize()));
        holder.setText(R.id.tv_template_detail_text, detail.getText());
        // Rectangles name their styles from style_rectangle and every other type from style_text,
        // so the same index can show different words.
        holder.setText(R.id.tv_template_detail_style, entry("rectangle".equals(detail.getType()) ? R.array.style_rectangle : R.array.style_text, detail.getStyle()));

        bindCheck(holder, R.id.sw_temlate_detail_isuse, detail.isIsuse());
        bindCheck(holder, R.id.cb_template_detail_underline, detail.isUnderline());
        bindCheck(holder, R.id.cb_template_detail_strikethrough, detail.isStrikethrough());
        bindCheck(holder, R.id.cb_template_detail_superscript, detail.isSuperscript_decimal());
        bindCheck(holder, R.id.cb_template_detail_thousands, detail.isThousands());
        bindCheck(holder, R.id.cb_template_caption_isshow, detail.isShowcaption());
        bindCheck(holder, R.id.cb_template_quickedit, detail.isQuickedit());

        final ColorPanelView colorPanel = holder.getView(R.id.cpv_template_detail_color);
        colorPanel.setColor(detail.getColor());
        colorPanel.setOnClickListener(v -> {
            if (colorPanelClickListener != null) {
                // getAdapterPosition is read at click time, so it stays correct after rows move;
                // for a row already removed it is RecyclerView.NO_POSITION (-1).
                colorPanelClickListener.onColorPanelViewClick(colorPanel, holder.getAdapterPosition());
            }
        });

        // Listeners are set again on every bind, replacing those from the item this recycled row
        // showed before, so each click reports the current detail's type.
        for (int id : EDIT_IDS) {
            holder.getView(id).setOnClickListener(v -> {
                if (editClickListener != null) {
                    editClickListener.onEditClick(v, detail.getType(), holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * The listener is removed while the stored state is shown, so binding reports no change.
     */
    private void bindCheck(final RecyclerViewHolder holder, int id, boolean checked) {
        CompoundButton button = holder.getView(id);
        // Without this, setChecked would fire the listener left over from the item this recycled
        // row last showed.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener((b, isChecked) -> {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(b, isChecked, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Looks the index up in the string array; an index outside it is shown as the plain number, so
     * index 5 in a three-entry array shows 5.
     */
    private String entry(int arrayId, int index) {
        String[] entries = context.getResources().getStringArray(arrayId);
        return index >= 0 && index < entries.length ? entries[index] : String.valueOf(index);
    }
}
