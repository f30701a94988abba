/*
 * Registers media files that ship as assets: each file is copied into app storage, measured for
 * size and pixel dimensions, and saved as a LitePal row. buildDefaultMediaList fixes the order of
 * the ten default images and videos. resetMedia saves them in that order after clearing the media
 * sequence entry, so on an empty table they get ids 1 to 10. ensureDefaultMedia copies any missing
 * default asset. On a first run it rebuilds the table so that those ids come out at 1 to 10 and
 * bluebackup.png follows them.
 */
package com.talsazo.utility.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MediaDao {
    public static Context context;

    static {
        context = InitApplication.getInstance();
    }

    /**
     * 添加默认的媒体
     */
    public static void insertDefaultMedia() {
        List<Media> list = new ArrayList<>();

        // Registers only bluebackup.png here; the other defaults come from buildDefaultMediaList.
        list.add(new Media(context.getString(R.string.data_image_name_6), context.getString(R.string.data_image_desc_6), "image", "bluebackup.png"));


        // 通过filename将assets中的文件复制到存储目录
        for (int i = 0; i < list.size(); i++) {
            // The asset is copied first, because size and dimensions are read from the copied file
            // rather than from the asset.
            FileUtils.copyAssetToStorage(InitApplication.getInstance(), list.get(i).getFilename(), list.get(i).getFilename(), list.get(i).getType());

            // 获取复制后的文件路径
            String newPath = FileUtils.getFilePath(list.get(i).getType() + "s", list.get(i).getFilename());
            // An empty path skips measuring, so size, width and height keep whatever the new Media
            // object started with.
            if (!TextUtils.isEmpty(newPath)) {
                // 计算文件大小, 并设置到 mediaItem.setSize(long size)
                File targetFile = new File(newPath);
                list.get(i).setSize(targetFile.length());

                // 如果是视频, 计算视频宽高, 并设置到 mediaItem.setWidth(int width);  如果是图片, 通过BitmapFactory计算宽高
                switch (list.get(i).getType()) {
                    case "image":
                        // decodeFile returns null when the file cannot be decoded, and then width
                        // and height stay unset.
                        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                        if (bitmap != null) {
                            list.get(i).setWidth(bitmap.getWidth());
                            list.get(i).setHeight(bitmap.getHeight());
                        }
                        break;
                    case "video":
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(newPath);            //传入视频文件路径
                        // With a negative time, the retriever may return any frame it considers
                        // representative, and that frame's size is used as the video's size.
                        Bitmap bitmap2 = retriever.getFrameAtTime(-1);

                        if (bitmap2 != null) {
                            list.get(i).setWidth(bitmap2.getWidth());
                            list.get(i).setHeight(bitmap2.getHeight());
                        }
                        break;
                }
            }
        }

        // Saves every entry in the list, measured or not, so calling this again adds a second
        // bluebackup.png row.
        LitePal.saveAll(list);
    }

    /**
     * 补齐默认媒体: buildDefaultMediaList中还没有记录的文件, 从assets复制到存储目录后登记.
     * 已登记的文件名跳过, 所以可以重复执行
     */
    public static void ensureDefaultMedia() {
        List<Media> all = buildDefaultMediaList();
        // 首次运行时表中只有insertDefaultMedia写入的bluebackup.png: 默认媒体取id 1到10 (种子数据按此引用)
        boolean fresh = getCount() == 1 && getIdByFilename("bluebackup.png") != 0;
        List<Media> list = new ArrayList<>();
        for (Media media : all) {
            // A name that is already registered is skipped, so running this again adds no
            // duplicate rows.
            if (getIdByFilename(media.getFilename()) != 0) {
                continue;
            }
            FileUtils.copyAssetToStorage(InitApplication.getInstance(), media.getFilename(), media.getFilename(), media.getType());
            // On a first run only the copy is needed, because resetMedia measures every default
            // file itself.
            if (fresh) {
                // resetMedia below measures the copied file
                continue;
            }
            String newPath = FileUtils.getFilePath(media.getType() + "s", media.getFilename());
            media.setSize(new File(newPath).length());
            Bitmap bitmap = null;
            if ("image".equals(media.getType())) {
                bitmap = BitmapFactory.decodeFile(newPath);
            } else if (new File(newPath).exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(newPath);
                bitmap = retriever.getFrameAtTime(-1);
            }
            if (bitmap != null) {
                media.setWidth(bitmap.getWidth());
                media.setHeight(bitmap.getHeight());
            }
            list.add(media);
        }
        // Deleting every row first makes the cleared sequence restart at 1, so resetMedia saves
        // ids 1 to 10 and insertDefaultMedia then adds bluebackup.png as id 11.
        if (fresh) {
            LitePal.deleteAll(Media.class);
            resetMedia();
            insertDefaultMedia();
            return;
        }
        // Without a first run, only the newly copied and measured files are added, keeping the
        // existing ids.
        LitePal.saveAll(list);
    }

    /**
     * 获取媒体记录总数
     *
     * @return
     */
    public static int getCount() {
        int count = LitePal.count(Media.class);
        // Logs the count at verbose level under the tag "db1".
        LogUtils.verbose("db1", count + "");
        return count;
    }

    /**
     * 列出全部图片
     *
     * @return
     */
    public static List getImages() {
        return LitePal.where("type = 'image'").find(Media.class);
    }


    /**
     * 列出视频
     *
     * @return
     */
    public static List getVideos() {
        return LitePal.where("type = 'video'").find(Media.class);
    }

    /**
     * 列出全部媒体
     *
     * @return
     */
    public static List getAll() {
        return LitePal.findAll(Media.class);
    }

    /**
     * 根据文件名获取媒体id, 找不到时返回0
     *
     * @param filename
     * @return
     */
    public static long getIdByFilename(String filename) {
        // Returns the id of the first matching row, or 0 when none matches, so 0 serves as "not
        // registered".
        List<Media> medias = LitePal.where("filename = ?", filename).find(Media.class);
        if (!medias.isEmpty()) {
            return medias.get(0).getId();
        }
        return 0;
    }


    /**
     * Five images, then five videos; this order decides the ids that resetMedia hands out, and
     * ensureDefaultMedia relies on that.
     */
    public static List buildDefaultMediaList() {
        List<Media> list = new ArrayList<>();
        list.add(new Media(context.getString(R.string.data_image_name_1), context.getString(R.string.data_image_desc_1), "image", "Strawberry.png"));
        list.add(new Media(context.getString(R.string.data_image_name_2), context.getString(R.string.data_image_desc_2), "image", "Apple.png"));
        list.add(new Media(context.getString(R.string.data_image_name_3), context.getString(R.string.data_image_desc_3), "image", "Lemon.png"));
        list.add(new Media(context.getString(R.string.data_image_name_4), context.getString(R.string.data_image_desc_4), "image", "Cherry.png"));
        list.add(new Media(context.getString(R.string.data_image_name_5), context.getString(R.string.data_image_desc_5), "image", "cocacola.png"));

        list.add(new Media(context.getString(R.string.data_video_name_1), context.getString(R.string.data_video_desc_1), "video", "Strawberry_Vertical_HalfScreen.mp4"));
        list.add(new Media(context.getString(R.string.data_video_name_2), context.getString(R.string.data_video_desc_2), "video", "Apple_Vertical_HalfScreen.mp4"));
        list.add(new Media(context.getString(R.string.data_video_name_3), context.getString(R.string.data_video_desc_3), "video", "Lemon_Vertical_HalfScreen.mp4"));
        list.add(new Media(context.getString(R.string.data_video_name_4), context.getString(R.string.data_video_desc_4), "video", "Cherry_Vertical_HalfScreen.mp4"));
        list.add(new Media(context.getString(R.string.data_video_name_5), context.getString(R.string.data_video_desc_5), "video", "JohnnieWalker.mp4"));

        return list;
    }


    /**
     * 根据id获取媒体实体
     *
     * @param id
     * @return
     */
    public static Media getById(long id) {
        // Returns null when no row has this id.
        List<Media> medias = LitePal.where("id = ?", String.valueOf(id)).find(Media.class);
        if (!medias.isEmpty()) {
            return medias.get(0);
        }
        return null;
    }


    /**
     * Copies no assets; it measures files that must already be in storage, which
     * ensureDefaultMedia does before calling it.
     */
    public static void resetMedia() {
        List<Media> list = buildDefaultMediaList();

        for (int i = 0; i < list.size(); i++) {
            // 获取存储目录中的文件路径
            String newPath = FileUtils.getFilePath(list.get(i).getType() + "s", list.get(i).getFilename());
            if (!TextUtils.isEmpty(newPath)) {
                // 计算文件大小, 并设置到 mediaItem.setSize(long size)
                File targetFile = new File(newPath);
                list.get(i).setSize(targetFile.length());

                // 如果是视频, 计算视频宽高, 并设置到 mediaItem.setWidth(int width);  如果是图片, 通过BitmapFactory计算宽高
                switch (list.get(i).getType()) {
                    case "image":
                        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                        if (bitmap != null) {
                            list.get(i).setWidth(bitmap.getWidth());
                            list.get(i).setHeight(bitmap.getHeight());
                        }
                        break;
                    case "video":
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // setDataSource is given the storage path of the copied file.
                        retriever.setDataSource(newPath);            //传入视频文件路径
                        Bitmap bitmap2 = retriever.getFrameAtTime(-1);

                        if (bitmap2 != null) {
                            list.get(i).setWidth(bitmap2.getWidth());
                            list.get(i).setHeight(bitmap2.getHeight());
                        }
                        break;
                }
            }
        }
        String sql = "DELETE FROM sqlite_sequence WHERE name = 'media'";
        // Ids restart at 1 only when the media table has no rows, as ensureDefaultMedia arranges
        // with deleteAll before calling this.
        LitePal.getDatabase().execSQL(sql);
        LitePal.saveAll(list);
    }


}
