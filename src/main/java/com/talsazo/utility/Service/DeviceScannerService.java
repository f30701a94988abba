/*
 * Runs a background service that holds a partial wake lock and keeps checking which devices answer
 * on the Wi‑Fi network, saving the results through DeviceDao and reporting progress as in-app
 * broadcasts. onCreate takes the wake lock, creates a ten-thread worker pool and starts three
 * producers: a one-off AsyncTask over all stored devices, a repeating 20-second pass over stored
 * devices, and a repeating 50-second sweep of every address that shares the device's first three
 * octets. The producers only queue per-address checks through submitTask, and those checks do the
 * probing, the DeviceDao writes and the broadcasts on worker threads. onDestroy cancels the
 * producers, shuts down both executors and releases the wake lock.
 */
package com.talsazo.utility.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.talsazo.utility.bean.Device;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.utils.LogUtils;
import com.talsazo.utility.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceScannerService extends Service {
    private static final String ACTION_SERVICE_SCAN_END = "service.scan.end";
    private static final int TYPE_START = 1;  // 启动广播
    private static final int TYPE_PROGRESS = 2; // 扫描进度广播

    private ScheduledExecutorService scheduler;
    private ExecutorService workerPool;
    private AsyncTask initialScanTask;
    private PowerManager.WakeLock wakeLock;

    /**
     * Holds client IDs that a check last found offline, mapped to 2; a later successful check
     * removes the entry. It is synchronized because several worker threads write to it at once.
     */
    private final Map<String, Integer> clientStatus = Collections.synchronizedMap(new HashMap<>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("服务创建");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired
        // without a timeout, so it stays held until onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeviceScannerService:WakeLock");
        wakeLock.acquire();
        // The pool must exist before startScanning runs, because submitTask drops tasks while
        // workerPool is null. A fixed pool of 10 queues the extra tasks, so a 255-address sweep
        // probes at most ten hosts at a time.
        workerPool = Executors.newFixedThreadPool(10);

        // 广播启动消息
        broadcastScanResult("====== 启动扫描服务 ======\r\n" + currentTimeString(), TYPE_START);

        // 启动扫描
        startScanning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("服务启动 id = " + startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts scanning.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes InitialScanTask stop queuing devices at its next isCancelled check.
        // Checks it has already queued still run.
        if (initialScanTask != null) {
            initialScanTask.cancel(true);
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdown stops further periodic runs. For the worker pool below, it rejects new
            // tasks but lets checks already queued finish, and submitTask then logs and drops
            // later submissions.
            scheduler.shutdown();
        }
        if (workerPool != null && !workerPool.isShutdown()) {
            workerPool.shutdown();
        }
        // Released last, after the executors stop taking work, and only while still held, because
        // releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 开始扫描
     */
    private void startScanning() {
        // execute must be called on the main thread, which onCreate runs on.
        initialScanTask = new InitialScanTask().execute();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Both tasks share one scheduler thread, so a stored-device pass and a network sweep never
        // run at the same time. Both first run immediately, and each fixed delay counts from the
        // end of the previous run.
        scheduler.scheduleWithFixedDelay(new ScanDeviceTask(), 0, 20 * 1000, TimeUnit.MILLISECONDS);
        scheduler.scheduleWithFixedDelay(new ScanNetworkTask(), 0, 50000, TimeUnit.MILLISECONDS); //局域网扫描间隔：50s
    }

    /**
     * 已绑定设备状态查询任务
     */
    private void checkBoundDevices() {
        // The stored devices are read again on every pass, so newly bound devices are included;
        // each one is queued as its own worker check.
        List<Device> devices = DeviceDao.getAll();
        LogUtils.info("检查已绑定设备 : " + devices.size());
        broadcastScanResult(currentTimeString() + "\t\t检查已绑定设备 : " + devices.size(), TYPE_PROGRESS);

        for (Device device : devices) {
            String clientId = device.getClientid();
            String ip = device.getIpaddr();
            submitTask(() -> queryDeviceStatus(clientId, ip));

            try {
                // A 10 ms pause between submissions spreads out the probes. An interrupt ends the
                // pass early and restores the interrupt flag for the scheduler thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * 查询设备状态
     */
    private void queryDeviceStatus(String clientId, String ipAddr) {
        queryBoundDeviceStatus(clientId, ipAddr);
    }

    /**
     * 已绑定设备状态查询
     */
    private void queryBoundDeviceStatus(String clientId, String ipAddr) {
        // Makes up to two attempts, 500 ms apart. Example: if the host is unreachable on both
        // tries, there is one 500 ms pause and then status 2 is recorded; a match on the first try
        // stops at once with status 1.
        boolean isOnline = false;
        int tryCount = 2;
        for (int i = 0; i < tryCount; ++i) {
            LogUtils.info("查询已绑定设备状态：第 " + (i + 1) + "次， ClientID:" + clientId + " IP:" + ipAddr);
            broadcastScanResult(currentTimeString() +
                    "\t\t查询设备状态：第 " + (i + 1) + "次， ClientID:" + clientId + " IP:" + ipAddr, TYPE_PROGRESS);
            if (NetworkUtils.isReachable(ipAddr)) {
                Device res = NetworkUtils.fetchDevice(ipAddr);
                // A reachable host counts as this device only if it reports the same client ID, so
                // a different device now using that address is not marked online here.
                if (res != null && clientId != null && clientId.equals(res.getClientid())) {
                    LogUtils.info("在线 " + "ClientID:" + clientId + " IP:" + ipAddr);
                    res.setIpaddr(ipAddr);
                    res.setLast_time(System.currentTimeMillis());
                    res.setOnline(1);
                    DeviceDao.updateDevice(clientId, res);
                    clientStatus.remove(clientId);
                    broadcastScanResult(currentTimeString() +
                            "\t\t在线 ClientID:" + clientId + " IP:" + ipAddr, TYPE_PROGRESS);
                    isOnline = true;
                    break;
                }
            }

            if (i < tryCount - 1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // An interrupt during the pause returns without writing the offline status, so
                    // the stored state stays unchanged.
                    return;
                }
            }
        }

        if (!isOnline) {
            LogUtils.info(tryCount + "次仍离线 " + " ClientID:" + clientId + " IP:" + ipAddr);
            // 2 is the offline value that DeviceAdapter shows as the off indicator; 1 means
            // online.
            DeviceDao.updateOnlineStatus(clientId, ipAddr, System.currentTimeMillis(), 2);
            clientStatus.put(clientId, 2);
            broadcastScanResult(currentTimeString() +
                    "\t\t" + tryCount + "次仍离线 " + " ClientID:" + clientId + " IP:" + ipAddr, TYPE_PROGRESS);
        }
    }

    /**
     * 设备扫描（在线发现）
     * 处理IP地址列表
     */
    private void scanLocalNetwork() {
        LogUtils.info("扫描本地网络段");
        List<String> ipList = buildLocalIpList();
        if (ipList == null || ipList.isEmpty()) {
            LogUtils.error("生成IP列表失败，无法扫描局域网");
            return;
        }
        for (String ip : ipList) {
            submitTask(() -> checkDeviceAt(ip));
        }
    }

    /**
     * 设备在线检测
     * 不可达则直接返回
     * 检测到硬件设备，更新IP地址
     */
    private void checkDeviceAt(String ipAddr) {
        // 测试设备连通性
        if (!NetworkUtils.isReachable(ipAddr)) {
            return;
        }
        // 获取设备信息
        Device info = NetworkUtils.fetchDevice(ipAddr);
        // Hosts that answer but return no device, or an empty client ID, are ignored.
        if (info == null || TextUtils.isEmpty(info.getClientid())) {
            return;
        }
        LogUtils.info("找到价签设备  ClientID:" + info.getClientid() + " IP:" + ipAddr);
        info.setIpaddr(ipAddr);
        info.setOnline(1);
        // Unlike the stored-device path, this writes whatever device reports an ID at the address,
        // keyed by that ID, and leaves last_time unset.
        DeviceDao.updateDevice(info.getClientid(), info);
        broadcastScanResult(currentTimeString() +
                "\t\t局域网内找到价签设备  ClientID:" + info.getClientid() + " IP:" + ipAddr, TYPE_PROGRESS);
    }

    /**
     * 本地IP地址列表创建（网段内所有地址）
     */
    private List<String> buildLocalIpList() {
        String localIp = getLocalIpAddress();
        if (TextUtils.isEmpty(localIp)) {
            LogUtils.debug("获取本机IP失败，请检查wifi网络");
            return null;
        }
        LogUtils.debug("本机Ip为：" + localIp);
        String prefix = getSubnetPrefix(localIp);
        if (prefix == null) return null;

        List<String> ipList = new ArrayList<>();
        for (int i = 1; i <= 255; ++i) {
            ipList.add(prefix + i);
        }
        return ipList;
    }

    /**
     * 本地IP地址
     */
    @SuppressLint("DefaultLocale")
    String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return null;

        int ipAddress = wifiInfo.getIpAddress();
        // Zero means Wi‑Fi has no address, so buildLocalIpList returns null and the sweep is
        // skipped.
        if (ipAddress == 0) return null;

        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xFF),
                (ipAddress >> 8 & 0xFF),
                (ipAddress >> 16 & 0xFF),
                (ipAddress >> 24 & 0xFF));
    }

    /**
     * 本地IP地址-网段
     */
    String getSubnetPrefix(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            return ip.substring(0, ip.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * 全部已绑定设备在线检测任务
     */
    private class InitialScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<Device> devices = DeviceDao.getAll();
            for (Device device : devices) {
                // Checked for each device, so a cancel from onDestroy stops further submissions.
                if (isCancelled()) break;
                String clientId = device.getClientid();
                String ip = device.getIpaddr();
                submitTask(() -> checkDeviceStatus(clientId, ip));
            }
            return null;
        }

        /**
         * 已绑定设备在线检测
         */
        private void checkDeviceStatus(String clientId, String ipAddr) {
            queryBoundDeviceStatus(clientId, ipAddr);
        }
    }

    /**
     * 全部已绑定设备在线检测任务
     */
    private class ScanDeviceTask implements Runnable {
        @Override
        public void run() {
            checkBoundDevices();
        }
    }

    /**
     * 局域网段内全部地址进行设备在线检测
     */
    private class ScanNetworkTask implements Runnable {
        @Override
        public void run() {
            scanLocalNetwork();
        }
    }

    /**
     * 提交任务到线程池
     */
    private void submitTask(Runnable task) {
        if (workerPool != null && !workerPool.isShutdown() && !workerPool.isTerminated()) {
            workerPool.submit(task);
        } else {
            LogUtils.warn("线程池已关闭，任务被忽略");
        }
    }

    /**
     * 当前时间字符串
     */
    private String currentTimeString() {
        // Creates a new formatter on every call because SimpleDateFormat is not thread-safe, and
        // many worker threads call this at the same time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * 广播消息
     */
    private void broadcastScanResult(String msg, int flag) {
        LogUtils.warn("========== Service 准备发送广播 ==========");
        LogUtils.warn("Action: " + ACTION_SERVICE_SCAN_END);
        LogUtils.warn("Msg: " + msg);
        LogUtils.warn("Flag: " + flag);
        LogUtils.warn("Current Thread: " + Thread.currentThread().getName());

        // Receivers match the action "service.scan.end" and read "msg" and "flag" (TYPE_START or
        // TYPE_PROGRESS).
        Intent broadcastIntent = new Intent(ACTION_SERVICE_SCAN_END);
        broadcastIntent.putExtra("msg", msg);
        broadcastIntent.putExtra("flag", flag);

        // 设置包名，仅本应用接收
        broadcastIntent.setPackage(getPackageName());
        LogUtils.warn("Intent: " + broadcastIntent);
        try {
            // The failure is only logged, so a broadcast error never aborts the worker check that
            // sent it.
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            LogUtils.error("发送广播失败: " + e.getMessage());
        }
        LogUtils.warn("广播已发送完成");
    }

}
