/*
 * Application singleton that sets up the app's frameworks. onCreate stores the instance, runs the
 * light XAOP and logging setup in every process, and then compares the process name with the
 * package name. Only the main process runs initAll, once, which sets up crash reporting, LitePal,
 * the HTTP clients, XUpdate and BLE, initializes NetworkUtils and registers LifeCycle. LifeCycle
 * mirrors activity events into ActivityStack and starts DeviceScannerService whenever MainActivity
 * starts. serviceRunning records whether that service was started, and onTerminate reads it to
 * stop the service.
 */
package com.talsazo.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

import com.talsazo.utility.Service.DeviceScannerService;
import com.talsazo.utility.bean.BleRssiDevice;
import com.talsazo.utility.http.OKHttpUpdateHttpService;
import com.talsazo.utility.utils.ContextUtil;
import com.talsazo.utility.utils.DeviceUtils;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.NetworkUtils;
import com.talsazo.utility.utils.Utils;
import com.talsazo.utility.utils.ble.MyBleWrapperCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuexiang.xaop.XAOP;
import com.xuexiang.xaop.logger.XLogger;
import com.xuexiang.xaop.util.PermissionUtils;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.XHttpSDK;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.tip.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.litepal.LitePal;

public class InitApplication extends Application {

    /**
     * Assigned first thing in onCreate; getInstance returns null before that. Other classes use it
     * as an application Context.
     */
    public static volatile InitApplication instance;
    public static UpdateEntity updateEntity;
    /** 服务运行状态 */
    public static final AtomicBoolean serviceRunning = new AtomicBoolean(false);

    public static boolean ready = false;

    // ================== 主进程判断 ==================
    public boolean isMainProcess = false;
    /**
     * Guard that makes initAll a one-time call.
     */
    public boolean frameworksInitialized = false;

    public static InitApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    // 轻量级初始化：非主进程也会执行
    public final void initXAop() {
        // 初始化Xlog
        LogUtils.DBG = Api.IS_DEBUG;
        // XUtil debug mode follows the same flag as LogUtils.
        XUtil.debug(LogUtils.DBG);

        // 初始化Xaop
        XAOP.init(this);
        XAOP.debug(Api.IS_DEBUG);//日志打印切片
        // A denied permission request shows a toast listing the denied permission names joined by
        // commas.
        XAOP.setOnPermissionDeniedListener(new PermissionUtils.OnPermissionDeniedListener() {
            @Override
            public void onDenied(List<String> permissionsDenied) {
                ToastUtils.toast("权限申请被拒绝:" + StringUtils.join(permissionsDenied, ","));
            }
        });
    }

    // 初始化BLE框架
    public final void initBle() {
        // Options: auto-connect, 5 connect retries, a 10 s timeout (10 * 1000 ms), a 600000 ms (10
        // minute) scan period and at most 7 connections. Every scanned device is built as a
        // BleRssiDevice. Success or failure of BLE setup arrives through InitCallback and is only
        // logged. A bad UUID string makes UUID.fromString throw IllegalArgumentException, which
        // the catch below logs, leaving BLE unset.
        try {
            Ble.options()
                    .setLogBleEnable(Api.IS_DEBUG)
                    .setThrowBleException(true)
                    .setLogTAG("AndroidBLE")
                    .setAutoConnect(true)
                    .setIgnoreRepeat(false)
                    .setConnectFailedRetryCount(5)
                    .setConnectTimeout(10 * 1000)
                    .setScanPeriod(10 * 60 * 1000)
                    .setMaxConnectNum(7)
                    .setUuidService(UUID.fromString(Api.SERVICE_UUID))
                    .setUuidWriteCha(UUID.fromString(Api.CHARACTERISTIC_UUID_WRITE))
                    .setUuidReadCha(UUID.fromString(Api.CHARACTERISTIC_UUID_READ))
                    .setFactory(new BleFactory<BleRssiDevice>() {
                        @Override
                        public BleRssiDevice create(String address, String name) {
                            return new BleRssiDevice(address, name);
                        }
                    })
                    .setBleWrapperCallback(new MyBleWrapperCallback())
                    .create(instance, new Ble.InitCallback() {
                        @Override
                        public void success() {
                            BleLog.e("InitApplication", "BLE初始化成功");
                        }

                        @Override
                        public void failed(int failedCode) {
                            BleLog.e("InitApplication", "BLE初始化失败：" + failedCode);
                        }
                    });
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "BLE framework init failed", e);
        }
    }

    /** 初始化腾讯Bugly日志分析 */
    public final void initCrashReport() {
        // A failure here is logged and does not stop the later setup steps.
        try {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
            CrashReport.setDeviceModel(getApplicationContext(), DeviceUtils.getModel());
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "CrashReport init failed", e);
        }
    }

    public final void initLitePal() {
        try {
            // 初始化LitePal数据库
            LitePal.initialize(this);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "LitePal init failed", e);
        }
    }

    // 主进程初始化各框架，只执行一次
    public final void initAll() {
        // The flag is set before any step runs, so a second call returns even if a step failed.
        // The five init methods each catch their own exceptions, so one failure does not skip the
        // rest. NetworkUtils.initInstance and the callback registration are not wrapped.
        if (frameworksInitialized) {
            return;
        }
        frameworksInitialized = true;

        initCrashReport();

        initLitePal();

        initNetwork();

        initUpdate();

        initBle();

        NetworkUtils.initInstance(instance);

        // Registered last and only in the main process, so the scanner auto-start happens only
        // there.
        registerActivityLifecycleCallbacks(new LifeCycle());
    }

    // 初始化网络框架
    public final void initNetwork() {
        try {
            // 初始化网络请求框架
            XHttpSDK.init(this);
            XHttpSDK.debug("XHttp");
            // XHttp requests use a 20 s timeout. OkHttpUtils gets a separate client with 2000 ms
            // connect and read timeouts that logs each call.
            XHttp.getInstance().setTimeout(20 * 1000);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2000, TimeUnit.MILLISECONDS)
                    .readTimeout(2000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new LoggerInterceptor("HTTP", true))
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "Network frameworks init failed", e);
        }
    }

    // 检查是否为主进程
    public final void checkMainProcess() {
        String packageName = getBaseContext().getPackageName();
        String processName = ContextUtil.getProcessName(android.os.Process.myPid());

        // A null process name counts as not main. For example, a process named "<package>:remote"
        // differs from the package name, so it skips heavy setup.
        isMainProcess = processName != null && TextUtils.equals(processName, packageName);
        LogUtils.debug("InitApplication", "isMainProcess: " + isMainProcess + ", processName: " + processName);
    }

    // 初始化APP更新
    public final void initUpdate() {
        try {
            String appId = "";
            if (StringUtils.isEmpty(appId)) {
                appId = "null";
            }
            XUpdate.get()
                    .debug(Api.IS_DEBUG)
                    .isWifiOnly(true)
                    .isGet(true)
                    .isAutoMode(false)
                    .param("versionCode", UpdateUtils.getVersionCode(this))
                    .param("appKey", this.getPackageName())
                    .param("osVer", DeviceUtils.getOsVersion())
                    .param("model", DeviceUtils.getModel())
                    .param("country", DeviceUtils.getCountry())
                    .param("language", DeviceUtils.getLanguage())
                    .param("androidId", DeviceUtils.getAndroidId())
                    .param("appId", appId)
                    .setOnUpdateFailureListener(new OnUpdateFailureListener() {
                        @Override
                        public void onFailure(UpdateError error) {
                            // "No new version" is an expected outcome, so only other errors are
                            // logged.
                            if (error.getCode() != UpdateError.CHECK_NO_NEW_VERSION) {
                                XLogger.e(error.toString());
                            }
                        }
                    })
                    .supportSilentInstall(false)
                    .setIUpdateHttpService(new OKHttpUpdateHttpService())
                    .init(this);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "Update framework init failed", e);
        }
    }

    // 启动服务（仅主进程）
    public void startDeviceScanner() {
        // Non-main processes return at once, so no service is started from them.
        if (!this.isMainProcess) {
            return;
        }

        // 防止重复启动
        if (Utils.isServiceRunning(this, DeviceScannerService.class)) {
            serviceRunning.set(true);
            LogUtils.debug("InitApplication", "DeviceScannerService is running");
            return;
        }

        try {
            Intent intent = new Intent(this, DeviceScannerService.class);
            startService(intent);
            serviceRunning.set(true);
            LogUtils.info("InitApplication", "DeviceScannerService started successfully");
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "Failed to start DeviceScannerService", e);
            // A failed start leaves the flag false, so onTerminate will not try to stop the
            // service.
            serviceRunning.set(false);
        }
    }

    // 停止服务（仅主进程）
    public void stopDeviceScanner() {
        // Non-main processes never start the service, so they do nothing here either.
        if (!this.isMainProcess) {
            return;
        }

        try {
            Intent intent = new Intent(this, DeviceScannerService.class);
            stopService(intent);
            serviceRunning.set(false);
            LogUtils.info("InitApplication", "DeviceScannerService stopped");
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "Failed to stop DeviceScannerService", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.debug("InitApplication", "onConfigurationChanged:" + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // instance must be set before initBle, which passes it to Ble.create. checkMainProcess
        // must run before initAll and the scanner methods, which all read isMainProcess.
        super.onCreate();
        instance = this;

        initXAop();

        // 检查进程类型
        checkMainProcess();

        // 非主进程：只做最基础初始化后立即返回
        if (!this.isMainProcess) {
            LogUtils.debug("InitApplication", "Not main process, skip heavy initialization");
            return;
        }

        // 主进程：执行完整初始化
        initAll();
    }

    /**
     * 当终止应用程序对象时调用，不保证一定被调用
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // The service is stopped only when this process marked it as started.
            if (this.isMainProcess && serviceRunning.get()) {
                stopDeviceScanner();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("InitApplication", "onTerminate error", e);
        }
    }

    /**
     * 活动生命周期监听
     */
    public class LifeCycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // 把当前的activity 交给我们的栈结构
            ActivityStack.getInstance().pushActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().popActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityStack.getInstance().setCurrentActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Hands the saved-state bundle to ActivityStack together with its activity.
            ActivityStack.getInstance().addCreatedActivity(activity, outState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Runs on every start of MainActivity; repeated starts are absorbed by the
            // isServiceRunning check in startDeviceScanner.
            if (activity instanceof MainActivity) {
                startDeviceScanner();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
