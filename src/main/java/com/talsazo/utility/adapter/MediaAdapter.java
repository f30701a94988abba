/*
 * Lists media items with a name, a type badge and a thumbnail, and either opens
 * MediaDetailActivity (mode 1) or lets the user pick items (mode 2). Picks are kept as ids in
 * selectedIds, which every bind reads to show or hide the check mark. A maxSelect of 1 makes a
 * click replace the pick; larger values make clicks toggle picks, up to that many. Selection
 * changes refresh only the affected rows through notifyItemChanged, and getSelectedIds returns the
 * result.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talsazo.utility.MediaDetailActivity;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaAdapter extends RecyclerAdapter<Media> {
    public int mode;
    public long selectedId = -2;
    /**
     * In single-select mode this holds the position of the current pick so the next pick can
     * refresh the old row; it is -1 when nothing is picked.
     */
    public int selectedPosition = -1; // 选中位置
    public int maxSelect;
    /**
     * A set, so each id is held once however often it is added.
     */
    public Set<Long> selectedIds;

    public MediaAdapter(Context context, List<Media> items, int mode, int maxSelect) {
        super(context, R.layout.list_media, items);
        this.mode = mode;
        this.maxSelect = maxSelect;
        this.selectedIds = new HashSet<>();
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final Media media) {
        // A null item is logged and the row is left as it was.
        if (media == null) {
            LogUtils.error("media = null");
            return;
        }

        switch (mode) {
            case 1:
                holder.setVisible(R.id.iv_media_list_check, false);
                break;

            case 2: // 支持多选和单选
                if (selectedIds.contains(media.getId())) {
                    holder.setVisible(R.id.iv_media_list_check, true);
                    holder.setImageResource(R.id.iv_media_list_check, R.drawable.ic_check_yes);
                } else {
                    holder.setVisible(R.id.iv_media_list_check, false);
                }
                break;
        }

        holder.setText(R.id.tv_media_list_name, media.getName());
        String mediaType = media.getType();
        // Types other than image and video leave the badge unchanged.
        if (mediaType != null) {
            if ("image".equals(mediaType)) {
                holder.setImageResource(R.id.iv_media_badge, R.drawable.ic_page_picture);
            } else if ("video".equals(mediaType)) {
                holder.setImageResource(R.id.iv_media_badge, R.drawable.ic_page_video);
            }
        }

        ImageView imageView = holder.getView(R.id.iv_media_list_view);
        // This reduces to a check for "video": "video" gives "videos", while "image", any other
        // type or null gives "images".
        String subDir = (mediaType != null && !"image".equals(mediaType) && "video".equals(mediaType)) ? "videos" : "images";
        String filePath = FileUtils.getFilePath(subDir, media.getFilename());

        // The file path only decides between the placeholder and the stored thumbnail; the file
        // itself is not loaded here.
        if (TextUtils.isEmpty(filePath)) { // 如果文件路径为空
            Glide.with(context)
                    .load(R.drawable.picture_del) // 设置默认图片
                    .into(imageView);
        } else { // 如果文件路径不为空
            byte[] fileData = media.getThumbnail(); // 获取缩略图字节数据
            if (fileData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length); // 将字节数组转换为 Bitmap
                Glide.with(context)
                        .load(bitmap) // 加载 Bitmap
                        .into(imageView); // 显示图片
            } else {
                Glide.with(context).clear(imageView);
            }
        }


        // 2 for video and 1 for everything else; the value is passed to the detail screen as
        // media_type.
        int detailType = (mediaType != null && !"image".equals(mediaType) && "video".equals(mediaType)) ? 2 : 1;

        final int position = holder.getAdapterPosition();
        // Without an adapter position no listener is set, so the click listener from
        // RecyclerAdapter stays on the row.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        holder.getItemView().setOnClickListener(view -> onItemClick(detailType, media, position, view));
    }

    public List<Long> getSelectedIds() {
        // A copy, so callers cannot change the selection through it; its order follows the
        // HashSet, not the list.
        return new ArrayList<>(selectedIds);
    }

    public final void onItemClick(int type, Media media, int position, View view) {
        switch (mode) {
            case 1:
                context.startActivity(new Intent(context, MediaDetailActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("media_type", type)
                        .putExtra("media_id", media.getId()));
                break;

            case 2:
                long mediaId = media.getId();
                if (maxSelect == 1) { // 单选模式
                    // In single-select mode a click on the picked item does nothing, so it cannot
                    // be unpicked by tapping it.
                    if (selectedIds.contains(mediaId)) {
                        return; // 不做任何操作
                    }
                    // 取消上一个选中项
                    if (selectedPosition != -1 && selectedPosition != position) {
                        notifyItemChanged(selectedPosition); // 通知上一个选中项更新
                    }
                    // 更新选中项
                    selectedIds.clear();
                    selectedIds.add(mediaId );
                    notifyItemChanged(position); // 通知当前项更新
                    selectedPosition = position;
                } else { // 多选模式
                    if (selectedIds.contains(mediaId)) {
                        selectedIds.remove(mediaId);
                        notifyItemChanged(position);
                    } else {
                        // Once maxSelect ids are held, further picks are refused with a toast
                        // until one is removed.
                        if (selectedIds.size() < maxSelect) {
                            selectedIds.add(mediaId);
                            notifyItemChanged(position);
                        } else {
                            Toast.makeText(context, "最多选择 " + maxSelect + " 个", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Nothing is rebound here, so visible check marks stay until the caller refreshes the list.
     */
    public void clearSelection() {
        selectedIds.clear();
        selectedPosition = -1;
        if (maxSelect == 1) {
            selectedId = -2;
        }
    }
}
