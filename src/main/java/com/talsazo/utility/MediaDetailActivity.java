/*
 * Shows one Media record (an image or a video) for viewing, editing, adding or deleting, and
 * copies the chosen file into app storage when it is saved. onCreate reads the "media_id" and
 * "isAdd" extras, then builds the views, binds listeners and loads or creates the record. A file
 * picked through the system picker comes back in onActivityResult. Images are measured and
 * thumbnailed at once. Videos are transcoded on a background thread, whose callback posts messages
 * to messageHandler, and that handler fills in the record. The fields media, sourcePath,
 * targetFileName and hasChanges carry state between picking, transcoding and saveMedia, which
 * inserts or updates the row through LitePal.
 */
package com.talsazo.utility;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.dao.DeviceDetailDao;
import com.talsazo.utility.dao.GoodsDetailDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dialog.SingleEditDialog;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.ByteUtils;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.SignUtils;
import com.talsazo.utility.utils.ToastUtils;
import com.talsazo.utility.utils.ffmpeg.ExecuteCallBack;
import com.xuexiang.xaop.annotation.Permission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.LitePal;

/**
 * Implements View.OnClickListener so that a single onClick handles every bound view, telling them
 * apart by view id.
 */
public class MediaDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, and set in onCreate to the application instance. It is used for string lookups and
     * Glide loads, so it outlives any single activity instance.
     */
    public static Context appContext;
    /**
     * Always this activity. Anonymous listeners use it where an activity Context is needed.
     */
    public MediaDetailActivity hostActivity;

    public ScrollView scrollView;
    public FloatingActionButton scrollTopButton;
    public ImageView backButton;
    public ImageView moreButton;

    public LinearLayout nameLayout;
    public LinearLayout descLayout;

    public TextView chooseView;
    public TextView saveView;
    public ImageView mediaView;
    public ImageView playIconView;
    public ImageView logoView; // 标题图标
    public Button selectImageButton;
    public Button selectVideoButton;

    public TextView titleView;  // 标题
    public TextView nameView;  // 名称
    public TextView descView;  // 描述
    public TextView sizeView; // 大小
    public TextView widthView;
    public TextView heightView;


    /**
     * Taken from the "media_id" extra, which defaults to -1 when absent. It is only used to load
     * the record when not in add mode.
     */
    public long mediaId;
    /**
     * Taken from the "isAdd" extra. It decides between a new Media and a loaded one, which buttons
     * refreshMedia shows, and whether saveMedia inserts or updates.
     */
    public boolean isAddMode;
    /**
     * The record being shown. In edit mode it can be null when MediaDao.getById finds nothing;
     * refreshMedia then returns early and leaves the views unfilled.
     */
    public Media media;

    /**
     * Overwritten with the argument of every refreshMedia call. It gates the save click and the
     * unsaved-changes prompt in exitWithConfirm.
     */
    public boolean hasChanges;

    /**
     * Set to 1 when a transcode starts, 0 when success is handled, and 3 for message code 3.
     */
    public int processState;
    /**
     * Name the picked file is stored under. handleVideoFile sets it to filePrefix plus ".mp4", and
     * saveMedia rebuilds it from sourcePath's extension whenever a source is pending.
     */
    public String targetFileName;
    /**
     * Created once per onCreate by SignUtils.createSign, so every pick in one screen session
     * reuses the same base name.
     */
    public String filePrefix;
    /**
     * Path of the picked file, replaced by the transcoded output after a video succeeds. When it
     * is empty, saveMedia skips copying and saves only the fields.
     */
    public String sourcePath;

    /**
     * Dialog currently open. dialogClickListener reads its view id and text, so it must be set
     * before that listener fires.
     */
    public SingleEditDialog editDialog;

    /**
     * Must run after setContentView and before bindClickListeners, which dereferences these
     * fields. In edit mode, applyMediaType may later replace the title and logo set here.
     */
    private void initView() {
        scrollView = findViewById(R.id.sv_media_detail);
        nameLayout = findViewById(R.id.ll_media_name);
        descLayout = findViewById(R.id.ll_media_desc);

        titleView = findViewById(R.id.tv_media_titel);
        nameView = findViewById(R.id.tv_media_name);
        descView = findViewById(R.id.tv_media_desc);
        sizeView = findViewById(R.id.tv_media_size);
        widthView = findViewById(R.id.tv_media_width);
        heightView = findViewById(R.id.tv_media_height);


        scrollTopButton = findViewById(R.id.fb_scroll_top);
        // Stays hidden until scrollTouchListener sees the content scrolled far enough.
        scrollTopButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.iv_media_detail_back);
        moreButton = findViewById(R.id.iv_media_detail_more);
        selectImageButton = findViewById(R.id.btn_select_image);  // 选择图片
        selectVideoButton = findViewById(R.id.btn_select_video);  // 选择视频

        chooseView = findViewById(R.id.tv_media_detail_choose);
        saveView = findViewById(R.id.tv_media_detail_save);
        mediaView = findViewById(R.id.iv_media_view);
        playIconView = findViewById(R.id.iv_media_view_play);

        logoView = findViewById(R.id.iv_media_detail_logo);

        if (isAddMode) {
            titleView.setText(appContext.getString(R.string.title_add_media));
        }

        // Hidden by default; only applyMediaType with "video" makes it visible.
        playIconView.setVisibility(View.GONE);
        logoView.setImageResource(R.drawable.ic_page_media);
    }

    /**
     * Annotated to require the storage permission group before the picker opens.
     */
    @Permission(android.Manifest.permission_group.STORAGE)
    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // All three pickers share request code 1911. onActivityResult therefore decides image
        // versus video from the MIME type of the result, not from which button was pressed.
        startActivityForResult(intent, 1911);
    }

    @Permission(android.Manifest.permission_group.STORAGE)
    private void selectVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, 1911);
    }

    @Permission(android.Manifest.permission_group.STORAGE)
    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // A wildcard type with EXTRA_MIME_TYPES narrows the choice to images and videos in pickers
        // that honour the extra.
        intent.setType("*/*"); // 接受所有类型

        // 限制为图片和视频
        String[] mimeTypes = {"image/*", "video/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(intent, 1911);
    }

    /**
     * Add mode starts from an empty Media. Edit mode loads the row and applies its type to the
     * title, logo and play icon. Both paths end with refreshMedia(false), so nothing counts as
     * changed yet.
     */
    private void initData() {
        if (isAddMode) {
            media = new Media();
        } else {

            media = MediaDao.getById(mediaId);

            if (media != null && media.getType() != null) {
                applyMediaType(media.getType());
            }
        }
        refreshMedia(false);
    }

    /**
     * Copies the record into the text views and sets hasChanges. In add mode the choose view
     * always shows, save appears only once something changed and a type is set, and the more menu
     * stays hidden. In edit mode choose is hidden, and save and more swap depending on isChanged.
     * For example, picking an image in add mode calls refreshMedia(true) with type "image", which
     * reveals save.
     */
    private void refreshMedia(boolean isChanged) {
        if (media == null) return;

        hasChanges = isChanged;
        nameView.setText(media.getName());
        descView.setText(media.getDesc());
        // Concatenating with "" produces a String. TextView.setText(int) would treat the number as
        // a resource id.
        widthView.setText("" + media.getWidth());
        heightView.setText("" + media.getHeight());
        String sizetext = ByteUtils.formatSize(media.getSize());
        sizeView.setText(sizetext);

        if (isAddMode) {
            if (isChanged && !TextUtils.isEmpty(media.getType())) {
                chooseView.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                chooseView.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.GONE);
                moreButton.setVisibility(View.INVISIBLE);
            }
        } else {
            chooseView.setVisibility(View.GONE);
            if (isChanged) {
                saveView.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                saveView.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        }

        // Both branches decode the stored thumbnail bytes and hand the bitmap to Glide. Only add
        // mode falls back to the blank placeholder when no thumbnail exists.
        if (!isAddMode) {
            byte[] imagebuf = media.getThumbnail();
            if (imagebuf != null) {
                Bitmap mbitmap = BitmapFactory.decodeByteArray(imagebuf, 0, imagebuf.length);
                if (mbitmap != null) {
                    Glide.with(appContext).load(mbitmap).into(mediaView);
                }
            }
        } else {
            byte[] imagebuf = media.getThumbnail();
            if (imagebuf != null) {
                Bitmap mbitmap = BitmapFactory.decodeByteArray(imagebuf, 0, imagebuf.length);
                if (mbitmap != null) {
                    Glide.with(appContext).load(mbitmap).into(mediaView);
                }
            } else {
                mediaView.setImageResource(R.drawable.bg_blank_page);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the row by id and the stored file, and closes the
     * screen.
     */
    private void showDeleteConfirm() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(appContext.getString(R.string.msg_ask_delete))
                .setContentText("")
                .setConfirmText(appContext.getString(R.string.caption_btn_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        try {
                            LitePal.delete(Media.class, media.getId());
                            String type = media.getType();
                            // Folder defaults to "images", and only type "video" switches it to
                            // "videos". Any exception, including one thrown by switching on a null
                            // type, is logged and does not stop finish.
                            String folderName = "images";
                            switch (type) {
                                case "image":
                                    folderName = "images";
                                    break;
                                case "video":
                                    folderName = "videos";
                                    break;
                            }
                            FileUtils.deleteFile(FileUtils.getFilePath(folderName, media.getFilename()));
                        } catch (Exception ex) {
                            LogUtils.error(ex.getMessage());
                        }

                        finish();
                    }
                })
                .setCancelButton(appContext.getString(R.string.caption_btn_cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Routes every click to onClick, and lets scrollTouchListener drive the scroll-to-top button.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        selectImageButton.setOnClickListener(this);
        selectVideoButton.setOnClickListener(this);
        chooseView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        mediaView.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        scrollView.setOnTouchListener(scrollTouchListener);
    }

    /**
     * Checks that a name and a type exist, copies any pending source file, then inserts or updates
     * the row. It ends with refreshMedia(false), which clears hasChanges.
     */
    private void saveMedia() {

        if (TextUtils.isEmpty(media.getName())) {
            ToastUtils.showError(hostActivity, "", appContext.getString(R.string.warning_no_name_set));
            return;
        }

        if (TextUtils.isEmpty(media.getType())) {
            ToastUtils.showError(hostActivity, "", appContext.getString(R.string.warning_no_file_selected));
            return;
        }

        // Starts true so that an edit with no newly picked file (empty sourcePath) skips copying
        // and still saves the fields.
        boolean isCopy = true;
        if (!TextUtils.isEmpty(sourcePath)) {
            String sourceExtension = FileUtils.getExtension(sourcePath);
            // Prefix and extension are joined directly. For a transcoded video this replaces the
            // ".mp4" name with one built from the output file's extension.
            targetFileName = filePrefix + sourceExtension;

            switch (media.getType()) {
                case "image":
                    isCopy = FileUtils.copyImage(sourcePath, targetFileName);
                    LogUtils.debug("saveDB", "copyImage = " + isCopy);
                    break;
                case "video":
                    isCopy = FileUtils.copyVideo(sourcePath, targetFileName);
                    LogUtils.debug("saveDB", "copyVideo = " + isCopy);
                    break;
                default:
                    break;
            }
        }

        // A failed copy stops the save, leaving the row untouched and hasChanges still set.
        if (!isCopy) {
            ToastUtils.showError(hostActivity, "", appContext.getString(R.string.msg_copy_failed));
            return;
        }

        // Keeps the record's existing filename when no target name has been built in this session.
        if (targetFileName != null) media.setFilename(targetFileName);

        // save() inserts a new row; update(id) writes the changed fields to the row with that id.
        if (isAddMode) {
            media.save();
        } else {
            media.update(media.getId());
        }

        ToastUtils.showSuccess(hostActivity, "", appContext.getString(R.string.msg_save_successful));
        refreshMedia(false);
    }

    /**
     * Sets the logo, play icon and title for "image" or "video"; any other value changes nothing.
     * The title is the generic add caption in add mode or when media is null, and otherwise the
     * record's name.
     */
    public final void applyMediaType(String type) {
        if ("image".equals(type)) {
            logoView.setImageResource(R.drawable.ic_page_picture);
            playIconView.setVisibility(View.GONE);
            if (isAddMode || media == null) {
                titleView.setText(appContext.getString(R.string.title_add_picture));
            } else {
                titleView.setText(media.getName());
            }
        } else if ("video".equals(type)) {
            logoView.setImageResource(R.drawable.ic_page_video);
            playIconView.setVisibility(View.VISIBLE);
            if (isAddMode || media == null) {
                titleView.setText(appContext.getString(R.string.title_add_video));
            } else {
                titleView.setText(media.getName());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("onActivityResult", "resultCode=" + resultCode);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (data == null) {
            Message msg = new Message();
            msg.obj = "Data is null";
            msg.what = 4;
            messageHandler.sendMessage(msg);
            return;
        }

        if (requestCode == 1911) {
            Uri uri = data.getData();
            // URI lookup order: the plain data URI, then the first ClipData item, then
            // EXTRA_STREAM for ACTION_SEND results.
            if (uri == null && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                if (clipData.getItemCount() > 0) {
                    uri = clipData.getItemAt(0).getUri();
                }
            }

            if (uri == null) {
                if (Intent.ACTION_SEND.equals(data.getAction())) {
                    uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }

            if (uri == null) {
                LogUtils.error("无法获取URI");
                Message msg = new Message();
                msg.obj = "uri is null";
                msg.what = 4;
                messageHandler.sendMessage(msg);
                return;
            }

            // 关键步骤：获取持久URI权限
            try {
                // Throws SecurityException when the provider granted no persistable permission.
                // That is only logged, and processing continues with the current grant.
                getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (SecurityException ex) {
                LogUtils.errorWithStack(ex);
            }

            ContentResolver contentResolver = getContentResolver();
            String mimeType = contentResolver.getType(uri);
            String path = FileUtils.getPath(InitApplication.getInstance(), uri);
            // Falls back to the extension when the resolver gives no type. For example, ".MP4"
            // becomes "mp4", which MimeTypeMap maps to "video/mp4".
            if (mimeType == null && path != null) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(path).replace(".", "").toLowerCase());

            // A usable path is required even when the MIME type is known, because both handlers
            // read the file by path.
            if (TextUtils.isEmpty(path)) {
                Message msg = new Message();
                msg.obj = "无法获取文件路径";
                msg.what = 4;
                messageHandler.sendMessage(msg);
                return;
            }

            if (mimeType != null && mimeType.startsWith("image/")) {
                // 处理图片 - 使用BitmapFactory获取尺寸
                handleImageFile(path);
            } else if (mimeType != null && mimeType.startsWith("video/")) {
                // 处理视频 - 转码后使用MediaMetadataRetriever获取尺寸
                handleVideoFile(path);
            } else {
                // 不支持的类型
                ToastUtils.showError(hostActivity, "", "不支持的文件类型");
            }
        }

    }

    /**
     * Decodes the whole file to read its pixel size, stores a thumbnail built by BitmapUtils with
     * argument 300, and marks the record changed. Size comes from File.length(), which is 0 for a
     * missing file.
     */
    public final void handleImageFile(String path) {
        try {
            File file = new File(path);
            long size = file.length();

            // 使用BitmapFactory获取图片尺寸
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                ToastUtils.showError(hostActivity, "", "图片解析失败");
                return;
            }

            byte[] buf = BitmapUtils.bitmapToBytes(bitmap, 300);
            media.setType("image");
            media.setThumbnail(buf);
            media.setSize(size);
            media.setWidth(bitmap.getWidth());
            media.setHeight(bitmap.getHeight());
            media.setName(FileUtils.getFileName(path));
            // Clearing the filename means the preview click does nothing until saveMedia assigns
            // the new stored name.
            media.setFilename(null);

            sourcePath = path;
            applyMediaType("image");
            refreshMedia(true);

        } catch (Exception ex) {
            LogUtils.errorWithStack(ex);
            ToastUtils.showError(hostActivity, "", "处理图片失败");
        }
    }

    /**
     * Only the type, title and icons change here. Name, size, dimensions and thumbnail are filled
     * in when messageHandler receives the success code 0.
     */
    public final void handleVideoFile(String path) {
        sourcePath = path;

        media.setType("video");
        applyMediaType("video");

        targetFileName = filePrefix + ".mp4";

        // Transcoding runs off the main thread. Message code 1 then makes messageHandler show the
        // loading indicator.
        new Thread(this::convertVideo).start();
        processState = 1;
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Passes 540, the picked path and the target name to FileUtils.transcodeVideo, and reports
     * through convertCallback.
     */
    public final void convertVideo() {
        FileUtils.transcodeVideo(540, sourcePath, targetFileName, convertCallback);
    }

    /**
     * 视频转换回调
     */
    public ExecuteCallBack convertCallback = new ExecuteCallBack() {
        @Override
        public void onFailure(int state, String errorInfo) {
            Message msg = new Message();
            msg.obj = errorInfo;
            msg.what = 4;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(int processCode, long duration) {
            Message msg = new Message();
            msg.arg1 = processCode;
            msg.what = 2;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(int state, String outFileName) {
            Message msg = new Message();
            msg.obj = outFileName;
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_media_detail_back:
                exitWithConfirm();
                break;

            case R.id.iv_media_detail_more:
                showMoreMenu(v);
                break;

            case R.id.fb_scroll_top:
                // 到顶
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollTopButton.setVisibility(View.GONE);
                break;

            case R.id.btn_select_image:
                selectImage();
                break;

            case R.id.btn_select_video:
                selectVideo();
                break;

            case R.id.tv_media_detail_choose:
                chooseFile();
                break;

            case R.id.tv_media_detail_save:
                // Save clicks are ignored while nothing has changed.
                if (hasChanges) saveMedia();
                break;

            case R.id.ll_media_name:
                // Name input is limited to 100 characters and description to 200. The view id
                // passed on later tells dialogClickListener which field to set.
                showEditDialog(v.getId(), InputType.TYPE_CLASS_TEXT, 100, appContext.getString(R.string.item_title_name), media.getName());
                break;

            case R.id.ll_media_desc:
                showEditDialog(v.getId(), InputType.TYPE_CLASS_TEXT, 200, appContext.getString(R.string.item_title_desc), media.getDesc());
                break;

            case R.id.iv_media_view:
                // Preview needs a stored filename, so a freshly picked file cannot be opened
                // before it is saved. Images open in an XPopup viewer; videos open
                // VideoPlayerActivity with the full path in "fileName".
                if (TextUtils.isEmpty(media.getFilename())) return;

                String type = media.getType();
                switch (type) {
                    case "image":
                        String imagePath = FileUtils.getFilePath("images", media.getFilename());
                        if (imagePath != null) {
                            new XPopup.Builder(hostActivity)
                                    .asImageViewer(mediaView, imagePath, new SmartGlideImageLoader())
                                    .show();
                        }
                        break;
                    case "video":
                        String videoPath = FileUtils.getFilePath("videos", media.getFilename());
                        if (videoPath != null) {
                            Intent intent = new Intent(hostActivity, VideoPlayerActivity.class);
                            intent.putExtra("fileName", videoPath);
                            startActivity(intent);
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);

        appContext = InitApplication.getInstance();
        hostActivity = this;

        mediaId = getIntent().getLongExtra("media_id", -1);
        isAddMode = getIntent().getBooleanExtra("isAdd", false);

        filePrefix = SignUtils.createSign();

        initView();
        bindClickListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary directory on a background thread, keeping file deletion off the
        // main thread during teardown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.info("FileUtils.removeTempDir onDestroy");
                FileUtils.removeTempDir();
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not the repeats from holding the key. Every key
        // returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            exitWithConfirm();
        }

        return false;
    }

    /**
     * Refuses deletion while any goods detail or device detail still references this media id. The
     * warning names the type, using the picture caption by default and the videos caption for
     * "video".
     */
    public void confirmDelete() {
        List goodsDetails = GoodsDetailDao.getByText(media.getId());
        List deviceDetails = DeviceDetailDao.getByMediaId(media.getId());
        String titleType = appContext.getString(R.string.item_title_picture);
        switch (media.getType()) {
            case "video":
                titleType = appContext.getString(R.string.item_title_videos);
                break;
            case "image":
                titleType = appContext.getString(R.string.item_title_picture);
                break;
            default:
                break;

        }
        if (goodsDetails.size() > 0 || deviceDetails.size() > 0) {
            ToastUtils.showError(hostActivity, "", String.format(appContext.getString(R.string.warning_not_delete), titleType));
            return;
        }
        showDeleteConfirm();
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new NoLeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            MediaDetailActivity theActivity = (MediaDetailActivity) activityRef.get();
            if (theActivity == null) return;

            switch (msg.what) {
                case 0:
                    processState = 0;
                    String outputfileName = (String) msg.obj;
                    if (processState == 0) {
                        LogUtils.info("转码成功");
                        try {
                            long size = new File(outputfileName).length();
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(outputfileName);
                            // A negative time asks MediaMetadataRetriever for any frame it
                            // considers representative. That frame supplies the thumbnail and the
                            // width and height.
                            Bitmap mbitmap = retriever.getFrameAtTime(-1);
                            retriever.release();
                            if (mbitmap != null) {
                                byte[] imagebuf = BitmapUtils.bitmapToBytes(mbitmap, 300);
                                media.setThumbnail(imagebuf);
                                media.setSize(size);
                                media.setWidth(mbitmap.getWidth());
                                media.setHeight(mbitmap.getHeight());
                                // Name comes from the originally picked file. Only afterwards is
                                // sourcePath switched to the output, so saveMedia copies the
                                // transcoded file.
                                media.setName(FileUtils.getFileName(sourcePath));

                                sourcePath = outputfileName;
                                refreshMedia(true);
                            } else {
                                // With no frame, or after an exception, sourcePath is cleared so
                                // saveMedia copies nothing. hasChanges is left as it was.
                                sourcePath = "";
                            }
                        } catch (Exception ex) {
                            LogUtils.error("转码成功但处理失败", ex.getMessage());
                            sourcePath = "";
                        }
                    }
                    // Closes the loading indicator in every outcome of code 0.
                    ToastUtils.hide();
                    break;
                case 2:
                    int value = msg.arg1;
                    // Progress value is formatted into the converting-video string and shown in
                    // the open loading indicator.
                    ToastUtils.updateLoading("", String.format(MediaDetailActivity.this.getString(R.string.msg_converting_video), value));
                    break;
                case 1:
                    processState = 1;
                    ToastUtils.showLoading(theActivity, "", "");
                    break;
                case 3:
                    processState = 3;
                    ToastUtils.hide();
                    ToastUtils.showError(theActivity, "Error", "" + msg.obj);
                    break;
                case 4:
                    ToastUtils.hide();
                    ToastUtils.showError(theActivity, "Error", "" + msg.obj);
                    break;
            }
        }
    };

    /**
     * With unsaved changes a dialog appears. Its confirm button, labelled cancel, only dismisses,
     * while its cancel button, labelled exit, leaves. Every exit path returns RESULT_OK with an
     * empty Intent.
     */
    public void exitWithConfirm() {
        if (hasChanges) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(appContext.getString(R.string.msg_data_has_modified))
                    .setContentText("")
                    .setConfirmText(appContext.getString(R.string.caption_btn_cancel))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .setCancelButton(appContext.getString(R.string.caption_btn_exit), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .show();
            return;
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive.
     * Subclasses read it with activityRef.get() and must handle null.
     */
    public static class NoLeakHandler extends Handler {
        public WeakReference activityRef;

        public NoLeakHandler(MediaDetailActivity theActivity) {
            activityRef = new WeakReference(theActivity);
        }
    }

    /**
     * One-entry menu whose only item, delete, goes through confirmDelete. It is only reachable in
     * edit mode, because refreshMedia hides the more button in add mode.
     */
    public void showMoreMenu(View v) {
        XPopup.Builder builder = new XPopup.Builder(hostActivity)
                .atView(v);

        String[] contents = new String[]{
                appContext.getString(R.string.menu_delete)
        };
        int[] contentIcons = new int[]{
                R.drawable.ic_menu_del
        };
        builder.asAttachList(
                        contents, contentIcons,
                        new OnSelectListener() {
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    confirmDelete();
                                }
                            }
                        }
                )
                .setContentGravity(Gravity.LEFT)
                .show();
    }

    /**
     * Stores the dialog in editDialog before showing it, since the shared dialogClickListener
     * reads the view id and text from that field.
     */
    public void showEditDialog(int viewId, int inputType, int maxLen, String title, String initText) {
        editDialog = new SingleEditDialog(dialogClickListener, viewId, inputType, maxLen, title, initText);
        editDialog.show(getSupportFragmentManager(), "myDialog2");
    }

    /**
     * Trimmed empty text keeps the dialog open and changes nothing, so a name or description
     * cannot be cleared here. A non-empty value sets the field matching the view id, and
     * refreshMedia(true) marks the record changed.
     */
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_dialog_single_cancel:
                    editDialog.dismiss();
                    break;
                case R.id.btn_dialog_single_save:
                    int layoutId = editDialog.getViewId();
                    String text = editDialog.editText.getText().toString().trim();
                    if (text.isEmpty()) break;

                    switch (layoutId) {
                        case R.id.ll_media_name:
                            media.setName(text);
                            break;
                        case R.id.ll_media_desc:
                            media.setDesc(text);
                            break;
                        default:
                            break;
                    }
                    editDialog.dismiss();
                    refreshMedia(true);
                    break;
            }
        }
    };

    /**
     * On each move event, the button shows once the scroll offset passes 50 px and hides near the
     * bottom. For example, with 2000 px of content, an 800 px view and scrollY 1190, 2000 - 1190 =
     * 810 ≤ 820, so it is hidden. Returning false lets the ScrollView scroll normally.
     */
    public View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = scrollView.getScrollY();
                    if (scrollY > 50)
                        scrollTopButton.setVisibility(View.VISIBLE);
                    else
                        scrollTopButton.setVisibility(View.INVISIBLE);
                    int h = scrollView.getChildAt(0).getMeasuredHeight();
                    if ((h - scrollY) <= (scrollView.getHeight() + 20)) {
                        //滑动到底了
                        scrollTopButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
