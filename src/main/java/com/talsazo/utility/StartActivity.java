/*
 * Runs the launch screen. onCreate shows the app version and a spinning loading icon, then asks
 * for camera, media, location and, from API 29, Bluetooth permissions. Once every permission is
 * granted, a background thread waits one second and calls initDataBase. initDataBase seeds the
 * default tables on a first run, applies numbered data upgrades keyed on the stored db_version
 * parameter, builds thumbnails for older data, and then hands off to MainActivity after a short
 * delay. A permanent denial sends the user to the settings page, and the permissionPageOpened flag
 * makes onRestart ask again; any other denial closes the screen. Errors thrown inside initDataBase
 * are logged and still lead to openMainActivity.
 */
package com.talsazo.utility;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talsazo.utility.base.BaseActivity;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Style;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.GoodsDetailDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.StyleDao;
import com.talsazo.utility.dao.SysParamDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.dao.TemplateDetailDao;
import com.talsazo.utility.utils.BitmapUtils;
import com.talsazo.utility.utils.ContextUtil;
import com.talsazo.utility.utils.FileUtils;
import com.talsazo.utility.utils.LogUtils;

import java.util.List;

import org.litepal.LitePal;

/**
 * 启动页面，处理数据库初始化和更新
 */
public class StartActivity extends BaseActivity {

    /**
     * Shows "Version: " followed by the name read in initView; stays null when the layout has no
     * tv_app_version view.
     */
    public TextView versionText;
    /**
     * The loading icon and its rotation are both kept in fields so onDestroy can stop the
     * animation.
     */
    public ImageView loadingImage;
    public Animation loadingAnimation;
    /**
     * Dismissed in onDestroy if it is still showing, so the dialog window is not left attached to
     * a destroyed activity.
     */
    public SweetAlertDialog alertDialog;
    /**
     * Set just before the settings page opens after a permanent denial, and cleared in onRestart.
     * This way only a return from that page repeats the permission request.
     */
    public boolean permissionPageOpened;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Any failure while finding views or reading the version is logged and swallowed, so
        // onCreate still goes on to request permissions.
        try {
            // 安全地获取版本号
            versionText = findViewById(R.id.tv_app_version);
            if (versionText != null) {
                // The version name is stored in the shared Api.versionName as well as shown, but
                // only when the text view exists.
                Api.versionName = ContextUtil.getVersionName(getApplicationContext());
                versionText.setText("Version: " + Api.versionName);
            }
            
            // 安全地获取加载图片
            loadingImage = findViewById(R.id.iv_app_loading);
            if (loadingImage != null) {
                // The pivot is the view's center. Repeating forever at 800 ms linear, the icon
                // spins one full turn every 0.8 s until onDestroy clears it.
                loadingAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                loadingAnimation.setRepeatCount(Animation.INFINITE);
                loadingAnimation.setDuration(800L);
                loadingAnimation.setInterpolator(new LinearInterpolator());
                loadingImage.startAnimation(loadingAnimation);
            }
        } catch (Exception e) {
            LogUtils.error("initView error: " + e.getMessage());
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 暂无需要初始化的数据
    }

    /**
     * 复制资源文件到SD卡
     */
    public final void copyAssetsToSdcard() {
        try {
            // The list that MediaDao builds decides which files are copied; a null or empty list
            // copies nothing.
            List<Media> mediaList = MediaDao.buildDefaultMediaList();
            if (mediaList != null && !mediaList.isEmpty()) {
                for (int i = 0; i < mediaList.size(); i++) {
                    // Each file has its own try, so a failed copy is logged with its index and the
                    // loop moves on to the next file. Entries that are null or have an empty
                    // filename are skipped.
                    try {
                        Media media = mediaList.get(i);
                        if (media != null && !TextUtils.isEmpty(media.getFilename())) {
                            // The asset name is reused as the target file name and is passed
                            // together with the media type.
                            FileUtils.copyAssetToStorage(InitApplication.getInstance(), 
                                media.getFilename(), 
                                media.getFilename(), 
                                media.getType());
                        }
                    } catch (Exception e) {
                        LogUtils.error("copy asset error at index " + i + ": " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("copyAssetsToSdcard error: " + e.getMessage());
        }
    }

    /**
     * 初始化数据库
     */
    public final void initDataBase() {
        try {
            // 初始化默认数据
            if (SysParamDao.getCount() == 0) {
                // The default media files are copied first. Copy failures are only logged, so
                // seeding goes on.
                copyAssetsToSdcard();

                LitePal.deleteAll(Media.class);
                if (MediaDao.getCount() == 0) {
                    MediaDao.insertDefaultMedia();
                }

                LitePal.deleteAll(Style.class);
                if (StyleDao.getCount() == 0) {
                    StyleDao.resetStyles();
                }

                LitePal.deleteAll(Template.class);
                if (TemplateDao.countTemplates() == 0) {
                    TemplateDao.saveDefaultTemplates();
                }

                LitePal.deleteAll(TemplateDetail.class);
                if (TemplateDetailDao.getCount() == 0) {
                    TemplateDetailDao.saveDefaultTemplateDetails();
                }

                LitePal.deleteAll(Good.class);
                if (GoodsDao.getCount() == 0) {
                    GoodsDao.resetGoods();
                }

                LitePal.deleteAll(GoodDetail.class);
                if (GoodsDetailDao.getCount() == 0) {
                    GoodsDetailDao.resetDetails();
                }

                SysParamDao.initDefaultParams();
            }

            // A missing, empty or non-numeric db_version counts as 0. For example, "abc" fails to
            // parse, the error is logged, and every upgrade step runs.
            String dbVersionStr = SysParamDao.getValue("db_version");
            int currentDbVersion = 0;
            if (!TextUtils.isEmpty(dbVersionStr)) {
                try {
                    currentDbVersion = Integer.parseInt(dbVersionStr);
                } catch (NumberFormatException e) {
                    LogUtils.error("parse db_version error: " + e.getMessage());
                }
            }

            // 执行数据库升级
            upgradeDatabase(currentDbVersion);

            // 生成缩略图
            if (currentDbVersion < 11) {
                // The condition uses the version read before upgradeDatabase ran. So a database
                // that started below 11 gets thumbnails even if an upgrade step failed partway.
                createThumbnails();
            }

            // Reached on success and, through the catch below, after any exception, so both paths
            // end in the hand-off to MainActivity.
            openMainActivity();
        } catch (Exception e) {
            LogUtils.error("initDataBase error: " + e.getMessage());
            openMainActivity();
        }
    }

    public final void openMainActivity() {
        // Skips the hand-off when the screen is already closing, for example after a denied
        // permission finished it.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The 200 ms wait runs on a new thread, so this method returns at once whether it is
        // called from the main thread or from a background one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // 检查Activity状态
                    if (!isFinishing() && !isDestroyed()) {
                        StartActivity.this.startActivity(
                                new Intent(InitApplication.getInstance(), MainActivity.class));
                        // Finishing removes the start screen, so pressing back in MainActivity
                        // does not return here.
                        StartActivity.this.finish();
                    }
                } catch (InterruptedException e) {
                    LogUtils.error(e.getMessage());
                    // Restores the interrupt flag that sleep cleared when it threw.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    LogUtils.error("openMainActivity error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 数据库版本升级逻辑
     */
    public final void upgradeDatabase(int currentDbVersion) {
        // 升级到版本1
        if (currentDbVersion < 1) {
            // Every step compares against the version read before any step ran. A stored 0 runs
            // steps 1, 2, 3, 4, 6, 7, 9, 10 and 11 in order; a stored 7 runs only 9, 10 and 11.
            // A failed step ends the upgrade there, so it runs again on the next launch.
            try {
                // The template, its details and its extra details are all saved before the version
                // is written. A failure in any of them leaves db_version unchanged.
                TemplateDao.saveSampleTemplate5();
                TemplateDetailDao.saveSampleTemplate5Details();
                TemplateDetailDao.saveSampleTemplate5ExtraDetails();
                SysParamDao.saveValue("db_version", "1");
            } catch (Exception e) {
                LogUtils.error("db version 1 update error: " + e.getMessage());
                // Returning here skips every later step. This keeps the steps in order: a higher
                // version is never stored after a lower step has failed.
                return;
            }
        }

        // 升级到版本2
        if (currentDbVersion < 2) {
            try {
                TemplateDao.saveSampleTemplate6();
                TemplateDetailDao.saveSampleTemplate6Details();
                SysParamDao.saveValue("db_version", "2");
            } catch (Exception e) {
                LogUtils.error("db version 2 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本3
        if (currentDbVersion < 3) {
            try {
                // UUIDs are given to templates here and to their details in the next step. Each
                // has its own saved version, so a failure in the details step does not repeat this
                // one.
                TemplateDao.assignUuidsToTemplates();
                SysParamDao.saveValue("db_version", "3");
            } catch (Exception e) {
                LogUtils.error("db version 3 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本4
        if (currentDbVersion < 4) {
            try {
                TemplateDetailDao.assignUuidsToTemplateDetails();
                SysParamDao.saveValue("db_version", "4");
            } catch (Exception e) {
                LogUtils.error("db version 4 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本6
        if (currentDbVersion < 6) {
            try {
                TemplateDao.updateRowsAndColumnsByGoodsNum();
                SysParamDao.saveValue("db_version", "6");
            } catch (Exception e) {
                LogUtils.error("db version 6 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本7
        if (currentDbVersion < 7) {
            try {
                TemplateDetailDao.upgradeTemplateDetailsToVersion7();
                SysParamDao.saveValue("db_version", "7");
            } catch (Exception e) {
                LogUtils.error("db version 7 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本9
        if (currentDbVersion < 9) {
            try {
                // The default media are ensured before the new template, its details and its good
                // are written.
                MediaDao.ensureDefaultMedia();
                
                // 更新模板
                TemplateDao.saveLandscape1280Template("9a6c3e743b8711f0bd695b2b1d13485c");
                // 更新模板详情
                TemplateDetailDao.saveLandscape1280TemplateDetails("9a6c3e743b8711f0bd695b2b1d13485c");
                // 插入商品数据
                long goodId9 = GoodsDao.insertTemplateGood9("9a6c3e743b8711f0bd695b2b1d13485c");
                // 插入商品详情
                if (goodId9 > 0) {
                    GoodsDetailDao.insertSampleDetailsAlt(goodId9);
                }
                SysParamDao.saveValue("db_version", "9");
            } catch (Exception e) {
                LogUtils.error("db version 9 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本10
        if (currentDbVersion < 10) {
            try {
                // 更新模板
                TemplateDao.saveFullScreenLandscapeTemplate("a7a8e1bbe9324484bc6f79b26bcb8907");
                // 更新模板详情
                TemplateDetailDao.saveFullScreenLandscapeTemplateDetails("a7a8e1bbe9324484bc6f79b26bcb8907");
                // 插入商品数据
                long goodId = GoodsDao.insertTemplateGood10("a7a8e1bbe9324484bc6f79b26bcb8907");
                // 插入商品详情
                if (goodId > 0) {
                    GoodsDetailDao.insertSampleDetails(goodId);
                }
                SysParamDao.saveValue("db_version", "10");
            } catch (Exception e) {
                LogUtils.error("db version 10 update error: " + e.getMessage());
                return;
            }
        }

        // 升级到版本11
        if (currentDbVersion < 11) {
            try {
                // 更新模板
                TemplateDao.savePortraitTemplate("b5f3c8d9e1a244d8a6f2e7b3c9d0a1b2");
                // This is the last step, so it has no return. All three templates are saved before
                // any of their details.
                TemplateDao.saveLandscapeVideoTemplate("d8e9f0a1b2c34e5f9a8b7c6d5e4f3a2b");
                TemplateDao.savePortraitVideoTemplate("c4a3b2d1e0f946789a5b4c3d2e1f0a9b");
                // 更新模板详情
                TemplateDetailDao.savePortraitTemplateDetails("b5f3c8d9e1a244d8a6f2e7b3c9d0a1b2");
                TemplateDetailDao.saveLandscapeVideoTemplateDetails("d8e9f0a1b2c34e5f9a8b7c6d5e4f3a2b");
                TemplateDetailDao.savePortraitVideoTemplateDetails("c4a3b2d1e0f946789a5b4c3d2e1f0a9b");
                SysParamDao.saveValue("db_version", "11");
            } catch (Exception e) {
                LogUtils.error("db version 11 update error: " + e.getMessage());
            }
        }

    }

    /**
     * 生成缩略图
     */
    public final void createThumbnails() {
        try {
            // Media, template and good thumbnails are built in that order. Each has its own try,
            // so a failure in one kind is logged and the other kinds still run.
            BitmapUtils.createMediaThumbnails();
        } catch (Exception e) {
            LogUtils.error("creatMediaThumb error: " + e.getMessage());
        }
        
        try {
            BitmapUtils.createTemplateThumbnails();
        } catch (Exception e) {
            LogUtils.error("createTemplateThumb error: " + e.getMessage());
        }
        
        try {
            BitmapUtils.createGoodThumbnails();
        } catch (Exception e) {
            LogUtils.error("createGoodThumb error: " + e.getMessage());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while setting the layout, preparing views or starting the permission request
        // closes the screen.
        try {
            setContentView(R.layout.activity_start);
            LogUtils.info("进入onCreate");
            initView();
            initData();
            // The permission request is the last step. initDataBase and MainActivity are reached
            // only from its callbacks, or from its catch.
            requestPermissions();
        } catch (Exception e) {
            LogUtils.error("onCreate error: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // 清理加载动画
        if (loadingImage != null && loadingAnimation != null) {
            loadingImage.clearAnimation();
        }
        
        // 关闭对话框
        if (alertDialog != null && alertDialog.isShowing()) {
            // Wrapped in its own try, so a failed dismiss is logged and super.onDestroy still
            // runs.
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                LogUtils.error("dismiss dialog error: " + e.getMessage());
            }
        }
        
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent makes getIntent return the new intent, so BOOLEAN_PARAM is read from it
            // rather than from the launch intent.
            setIntent(intent);
            if (getIntent() != null) {
                boolean needRecreate = getIntent().getBooleanExtra("BOOLEAN_PARAM", false);
                if (needRecreate) {
                    // recreate runs onCreate again, which rebuilds the views and asks for
                    // permissions once more.
                    recreate();
                }
            }
        } catch (Exception e) {
            LogUtils.error("onNewIntent error: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from the app's settings page, where the user may have granted the permissions.
        if (permissionPageOpened) {
            permissionPageOpened = false;
            requestPermissions();
        }
    }
    

    /**
     * 请求权限
     */
    public final void requestPermissions() {
        LogUtils.info("进入权限申请");
        
        // 根据Android版本确定需要的权限列表
        String[] permissions;
        // The API 33+ and API 29–32 lists are identical. Below API 29, the two Bluetooth
        // permissions are left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+) - 新的媒体权限模型
            permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ (API 29+)
            permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            };
        } else {
            // Android 9 及以下
            permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        try {
            // The request is tied to this activity, and its results arrive in the callback below.
            XXPermissions.with(this)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never is true for a permanent denial. The settings page is opened
                            // and this screen stays open; coming back from it asks again.
                            if (never) {
                                LogUtils.info("被永久拒绝授权，请手动授予权限");
                                // Skipped when the screen is already closing.
                                if (!isFinishing() && !isDestroyed()) {
                                    try {
                                        permissionPageOpened = true;
                                        // permissions here is the callback's list of denied
                                        // permissions, which shadows the full array built above;
                                        // it is opened through the application context.
                                        XXPermissions.startPermissionActivity(
                                                InitApplication.getInstance(), permissions);
                                    } catch (Exception e) {
                                        LogUtils.error("startPermissionActivity error: " + e.getMessage());
                                        // If the settings page cannot be opened, the screen closes
                                        // rather than waiting on the spinner.
                                        finish();
                                    }
                                }
                            } else {
                                LogUtils.info("获取权限失败");
                                if (!isFinishing() && !isDestroyed()) {
                                    // A normal denial closes the screen without touching the
                                    // database or reaching MainActivity.
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when every requested permission was granted.
                            if (all) {
                                LogUtils.info("成功获取全部权限");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // initDataBase runs on this background thread after a
                                            // one-second wait, which keeps the database work and
                                            // asset copies off the main thread.
                                            Thread.sleep(1000L);
                                            initDataBase();
                                        } catch (InterruptedException e) {
                                            LogUtils.errorWithStack(e);
                                            Thread.currentThread().interrupt();
                                        } catch (Exception e) {
                                            LogUtils.error("initDataBase in thread error: " + e.getMessage());
                                            // Failures that escape initDataBase still lead to
                                            // MainActivity.
                                            openMainActivity();
                                        }
                                    }
                                }).start();
                            } else {
                                // This branch starts nothing itself; database setup begins only
                                // from the all-granted branch.
                                LogUtils.info("获取部分权限成功，但部分权限未正常授予");
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.error("permissionsInit error: " + e.getMessage());
            // 即使权限请求失败，也继续初始化数据库
            initDataBase();
        }
    }

    /**
     * Finishes the start screen when a dialog's confirm button is pressed.
     */
    static class FinishOnConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        /**
         * Must be set before the dialog can call onClick, because finish is called on it with no
         * null or state check.
         */
        public StartActivity activity;

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            activity.finish();
        }
    }

    /**
     * Finishes the start screen when a dialog is dismissed.
     */
    static class FinishOnDismissListener implements DialogInterface.OnDismissListener {
        public StartActivity activity;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Unlike the confirm listener, this checks the activity state first, because onDestroy
            // dismissing the dialog would also fire this listener.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
