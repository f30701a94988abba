package com.talsazo.utility.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talsazo.utility.Api;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.utils.http.BaseCallBack;
import com.talsazo.utility.utils.wifi.WifiChangedObserver;
import com.talsazo.utility.utils.wifi.WifiStatusCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单例网络工具类：设备HTTP请求（GET / 文件上传）与WiFi状态查询
 * 异步请求的回调统一切换到主线程执行。
 */
public class NetworkUtils {

    // ==================================================================================
    // 网络超时配置（秒）
    // ==================================================================================
    private static final int CONNECT_TIMEOUT_SEC = 5;
    private static final int READ_TIMEOUT_SEC = 5;

    // ==================================================================================
    // OkHttpClient 单例
    // ==================================================================================
    public static final OkHttpClient httpClient;

    static {
        // The client is built once at class load and shared by the instance methods and by the
        // static isReachable and fetchDevice, so they all share its connection pool and timeouts:
        // 5 s to connect, 5 s per read, and READ_TIMEOUT_SEC * 2 = 10 s per write, which gives
        // file uploads more room to send.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_SEC * 2, TimeUnit.SECONDS)
                .build();
    }

    // ==================================================================================
    // 单例模式（双重检查锁定，延迟加载）
    // ==================================================================================
    public static volatile NetworkUtils instance;
    /**
     * Read by isWifiConnected, getCurrentSsid and getLocalIp; it is null until setContext runs, so
     * those calls throw NullPointerException before that.
     */
    public volatile Context context;
    /**
     * Created once, by the first setContext call; later setContext calls replace context but keep
     * this observer, which was built with the first context.
     */
    public WifiChangedObserver wifiObserver;

    // ==================================================================================
    // 主线程 Handler（用于回调切换）
    // ==================================================================================
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ==================================================================================
    // WiFi状态名称（按 WifiManager.getWifiState() 的取值索引）
    // ==================================================================================
    public static final String[] wifiStatusNames = {
            "正在断开", "已断开", "正在连接", "已连接", "未知"
    };

    // ==================================================================================
    // 单例获取（双重检查锁定）
    // ==================================================================================
    public static NetworkUtils getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances, and volatile on instance makes the fully built object visible to other
        // threads.
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Use this at startup rather than bare getInstance, because getInstance alone leaves context
     * null and the WiFi observer unstarted.
     */
    public static NetworkUtils initInstance(Context context) {
        NetworkUtils utils = NetworkUtils.getInstance();
        utils.setContext(context);
        return utils;
    }

    public void setContext(Context context) {
        this.context = context;
        initWifiObserver();
    }

    /**
     * The null check makes repeated setContext calls start the observer only once.
     */
    public final void initWifiObserver() {
        if (wifiObserver == null) {
            wifiObserver = new WifiChangedObserver(context);
            wifiObserver.start();
        }
    }

    // ==================================================================================
    // HTTP GET 请求
    // 核心工作：构建URL → 异步执行 → 主线程回调
    // ==================================================================================
    public final void executeGet(String url, HashMap params, final BaseCallBack callback) {

        // 构建URL
        String fullUrl = buildUrl(url, params);

        // 构建请求
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader("Connection", "keep-alive")
                .addHeader("Keep-Alive", "timeout=8, max=10")
                .addHeader("Accept", "*/*")
                .addHeader("Cache-Control", "no-cache")
                .get()
                .build();

        // onBefore runs synchronously on the caller's thread before the call is enqueued, so it
        // sees the request before any network activity; every later callback arrives on the main
        // thread.
        if (callback != null) {
            callback.onBefore(request);
        }

        // enqueue runs these methods on an OkHttp worker thread, so each result is posted to the
        // main handler; a refused connection or a timeout lands in onFailure.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                getMainHandler().post(() -> {
                    if (callback != null) {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here on the worker thread because string() does blocking I/O
                // and consumes the body, so callbacks must use finalBody: the Response handed to
                // onSuccess can no longer be read. A null body leaves the empty string.
                String body = "";
                try {
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    // A read failure after the headers arrived is reported like a network failure,
                    // and the return stops onSuccess or onError from also being posted.
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    });
                    return;
                }

                // isSuccessful means a 2xx status; any other, e.g. 404, goes to onError with
                // response.code() and null as the third argument, and the body already read is
                // dropped.
                if (response.isSuccessful()) {
                    // The copy exists because body is reassigned inside the try block and so
                    // cannot be captured by the lambda.
                    String finalBody = body;
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onSuccess(call, response, finalBody);
                        }
                    });
                } else {
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onError(call, response.code(), null);
                        }
                    });
                }
            }
        });
    }

    // GET IOTAGS请求
    public void getIotags(String ip, String url, HashMap params, final BaseCallBack callback) {
        // These four wrappers send to url exactly as given, so the address must already be inside
        // url; fetchIotags, checkFile, sendControl and replayTask build it that way.
        executeGet(url, params, callback);
    }

    // GET CHECK请求
    public void getCheck(String ip, String url, HashMap params, final BaseCallBack callback) {
        executeGet(url, params, callback);
    }

    // GET CONTROL请求
    public void getControl(String ip, String url, HashMap params, final BaseCallBack callback) {
        executeGet(url, params, callback);
    }

    // GET REPLAY请求
    public void getReplay(String ip, String url, HashMap params, final BaseCallBack callback) {
        executeGet(url, params, callback);
    }

    // ==================================================================================
    // HTTP POST 文件上传
    // 核心工作：构建URL → MediaType处理 → 异步上传 → 主线程回调
    // ==================================================================================
    public final void executePostFile(String url, HashMap params, File file, final BaseCallBack callback) {

        // 构建URL
        String fullUrl = buildUrl(url, params);

        // RequestBody 构建
        RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(file.getAbsolutePath())), file);

        // 构建请求
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader("Connection", "keep-alive")
                .addHeader("Keep-Alive", "timeout=8, max=10")
                .addHeader("Accept", "*/*")
                .addHeader("Cache-Control", "no-cache")
                .post(fileBody)
                .build();

        // file must be non-null, since its path is read above to pick the MIME type, so a null
        // file throws before onBefore runs; OkHttp reads the file's contents when it sends the
        // request, not now.
        if (callback != null) {
            callback.onBefore(request);
        }

        // Response handling mirrors executeGet: failures and unreadable bodies go to onFailure,
        // 2xx to onSuccess with the body text, any other status to onError with its code, all on
        // the main thread.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                getMainHandler().post(() -> {
                    if (callback != null) {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "";
                try {
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    });
                    return;
                }

                if (response.isSuccessful()) {
                    String finalBody = body;
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onSuccess(call, response, finalBody);
                        }
                    });
                } else {
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onError(call, response.code(), null);
                        }
                    });
                }
            }
        });
    }

    // POST 上传文件
    public void postFile(String url, HashMap params, File file, final BaseCallBack callback) {
        executePostFile(url, params, file, callback);
    }

    // POST 上传File
    public void uploadFile(String ip, String filePath, File file, final BaseCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("file_path", filePath);
        String fullUrl = "http://" + ip;
        String uploadUrl = fullUrl + "/upload";
        // POST请求
        postFile(uploadUrl, params, file, callback);
    }

    // GET REPLAY请求
    public void replayTask(String ip, String task, final BaseCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("task", task);
        String fullUrl = "http://" + ip;
        String replayUrl = fullUrl + "/replay";
        // GET请求
        getReplay(ip, replayUrl, params, callback);
    }

    // GET CONTROL请求
    public void sendControl(String ip, String action, final BaseCallBack callback) {
        // 构建请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        String fullUrl = "http://" + ip;
        String controlUrl = fullUrl + "/control";
        // GET请求
        getControl(ip, controlUrl, params, callback);
    }

    // GET CHECK请求
    public void checkFile(String ip, String filePath, final BaseCallBack callback) {
        // 构建请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("file_path", filePath);
        String fullUrl = "http://" + ip;
        String checkUrl = fullUrl + "/check";
        // GET请求
        getCheck(ip, checkUrl, params, callback);
    }

    // GET IOTAGS请求
    public void fetchIotags(String ip, String url, final BaseCallBack callback) {
        // 构建请求参数
        HashMap<String, String> params = new HashMap<>();
        String fullUrl = "http://" + ip;
        String iotagsUrl = fullUrl + "/Iotags";
        // GET请求
        getIotags(ip, iotagsUrl, params, callback);
    }

    // ==================================================================================
    // URL 构建（自动选择 ? 或 & 分隔符）
    // ==================================================================================
    public final String buildUrl(String url, HashMap params) {
        // Null or empty params return url as is, with no "?" added.
        if (params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);

        // 自动添加分隔符
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        // Order follows HashMap iteration, not insertion order. Values go through String.valueOf,
        // so a null value becomes "null", and are percent-encoded except for "/" and ":", so a "#",
        // "&", "=" or "%" stays inside its value. A non-String key throws ClassCastException. Each
        // pair ends with "&", and the trailing one is removed below.
        Set keys = params.keySet();
        for (Object key : keys) {
            String value = Uri.encode(String.valueOf(params.get(key)), "/:");
            sb.append((String) key).append("=").append(value).append("&");
        }

        // 移除末尾的 &
        if (sb.charAt(sb.length() - 1) == '&') {
            // With non-empty params the loop always leaves one trailing "&", which this removes.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    // ==================================================================================
    // MIME类型获取（未知类型使用 application/octet-stream）
    // ==================================================================================
    public final String getMimeType(String filePath) {
        // The type is looked up from the file name's extension.
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        // An unrecognized or missing extension gives null, replaced by the generic binary type so
        // MediaType.parse receives a valid string.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    // ==================================================================================
    // WiFi 状态检测：当前活动网络为WiFi时返回true
    // ==================================================================================
    public boolean isWifiConnected() {
        boolean isWifi = false;
        // Returns false at once when there is no active network or it is not yet CONNECTED, e.g.
        // while it is still connecting.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null || activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
            LogUtils.info("当前无上网连接");
            return false;
        }

        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getWifiState returns 0 to 4 (disabling, disabled, enabling, enabled, unknown), which
            // indexes wifiStatusNames in that order for the log line.
            int index = wifiManager.getWifiState();
            String ssid = wifiManager.getConnectionInfo().getSSID();
            // Android reports an unavailable SSID as "<unknown ssid>", so the "unknown" check
            // sends that case to the second log line; the result is true either way.
            if (!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")) {
                LogUtils.info(String.format("当前联网的网络类型是WiFi，状态是%s。WiFi名称是：%s", wifiStatusNames[index], ssid));
            } else {
                LogUtils.info("当前联网的网络类型是WiFi，但未成功连接已知的WiFi信号");
            }
            isWifi = true;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile and every other network type are only logged, with their numeric subtype or
            // type, and leave the result false.
            LogUtils.info(String.format("当前联网的网络类型是 %d %s", activeNetInfo.getSubtype(), "移动网络"));
        } else {
            LogUtils.info(String.format("当前联网的网络类型是%d", activeNetInfo.getType()));
        }

        return isWifi;
    }

    // ==================================================================================
    // 获取当前WiFi SSID
    // ==================================================================================
    public String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID returns a UTF-8 name wrapped in double quotes, e.g. "\"Office\"", so all quotes
        // are removed to give Office; a null or empty SSID gives "".
        String ssid = TextUtils.isEmpty(wifiInfo.getSSID()) ? "" : wifiInfo.getSSID().replace("\"", "");
        LogUtils.info("SSID=" + ssid);
        return ssid;
    }

    // ==================================================================================
    // 判断当前WiFi是否为目标SSID
    // ==================================================================================
    public boolean isSameWifi(String ssid) {
        // Compares against the quote-stripped SSID, so callers pass the bare name; the result is
        // false when either side is null or empty, so two missing SSIDs never count as the same
        // network.
        String currentSsid = getCurrentSsid();
        return !TextUtils.isEmpty(currentSsid)
                && !TextUtils.isEmpty(ssid)
                && ssid.equals(currentSsid);
    }

    // ==================================================================================
    // 注册WiFi状态回调
    // ==================================================================================
    public void registerWifiCallback(WifiStatusCallback wifiCallback) {
        // Before setContext has created the observer, the callback is dropped without any error,
        // so register after initialization.
        if (wifiObserver != null) {
            wifiObserver.registerCallback(wifiCallback);
        }
    }

    // 获取本机IP地址
    public String getLocalIp() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();

        if (ipAddress == 0) return null;
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    // 检测IP是否可达
    /**
     * 校验IP后向 http://ip 发送同步GET请求，响应成功即视为可达
     */
    public static boolean isReachable(String ip) {
        // Blocks until the server answers or a timeout fires, so call it off the main thread,
        // where Android rejects network calls.
        try {
            // IP基础校验
            if (!isValidIp(ip)) {
                LogUtils.error("无效IP地址：" + ip);
                return false;
            }
            String url = "http://" + ip;

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Keep-Alive", "timeout=8, max=10")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            // try-with-resources closes the response and frees the connection; only a 2xx status
            // counts, so a host that answers 404 or 500 yields false.
            try (Response response = httpClient.newCall(request).execute()) {
                return response.isSuccessful();
            }

        } catch (IOException e) {
            // Refused connections, unreachable hosts and timeouts all end here as false.
            return false;
        }
    }

    /**
     * IP地址基础校验（严格到每个段）
     * @param ip IP地址
     * @return true有效，false无效
     */
    public static boolean isValidIp(String ip) {
        if (ip == null || ip.isEmpty()) return false;

        String[] parts = ip.split("\\.");
        if (parts.length != 4) return false;

        for (String part : parts) {
            if (part.isEmpty()) return false;
            // 禁止前导零
            if (part.length() > 1 && part.startsWith("0")) return false;

            try {
                int num = Integer.parseInt(part);
                if (num < 0 || num > 255) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 同步请求设备的 /Iotags 接口并解析设备信息
     *
     * @param ip 目标设备IP地址
     * @return Device对象，请求失败返回null
     */
    public static Device fetchDevice(String ip) {
        // Null is returned on any failure: a non-2xx status, a missing body, an IOException caught
        // by the inner block, JSON that parseDevice rejects, or any other exception caught by the
        // outer block.
        Device device = null;

        try {
            // ip is not checked here, so a malformed one makes Request.Builder.url throw, which
            // the outer catch logs before null is returned.
            String url = "http://" + ip + "/Iotags";
            LogUtils.info(url);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Keep-Alive", "timeout=8, max=10")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            // A blocking call like isReachable, so it belongs off the main thread;
            // try-with-resources closes the response after the body is read.
            try (Response response = httpClient.newCall(request).execute()) {
                LogUtils.info(response.toString());
                if (response.isSuccessful() && response.body() != null) {
                    String json = response.body().string();
                    LogUtils.info(json);
                    // 解析JSON响应提取设备信息
                    device = parseDevice(json);
                }
            } catch (IOException e) {
                LogUtils.error("网络请求失败: " + e.getMessage());
            }

        } catch (Exception e) {
            LogUtils.error("getDeviceFromResponse 异常: " + e.getMessage());
            e.printStackTrace();
        }
        return device;
    }

    /**
     * 解析JSON响应提取设备信息到 Device 对象，JSON无效时返回null
     */
    public static Device parseDevice(String json) {
        // These defaults (1280x800 and Api.DEFAULT_STORAGE) are kept whenever a key is missing or
        // not numeric.
        long lcdStorage = Api.DEFAULT_STORAGE;   // 默认存储
        List<String> supportedFormats = new ArrayList<>();
        String blename;
        String clientid;
        String firmware;
        int lcdHeight = 1280; // 默认高度
        int lcdWidth = 800;   // 默认宽度
        boolean slideshowEnabled = false;

        try {
            // Text that is not a JSON object throws here and the outer catch returns null;
            // optString gives "" for a missing name, clientid or version.
            JSONObject root = new JSONObject(json);
            // 提取基本字段
            blename = root.optString("name");
            clientid = root.optString("clientid");
            firmware = root.optString("version");
            // 提取屏幕尺寸字段（安全获取，缺失字段则使用默认值）
            try {
                // Each numeric field has its own try, so one missing or bad field keeps its
                // default without touching the others.
                lcdHeight = root.getInt("lcd_screen_height");
            } catch (Exception e) {}

            try {
                lcdWidth = root.getInt("lcd_screen_width");
            } catch (Exception e) {}

            try {
                lcdStorage = root.getLong("storage");
            } catch (Exception e) {}

            // 提取轮播图相关字段
            if (root.has("features")) {
                // optJSONArray gives null when features is not an array, which skips the scan.
                JSONArray features = root.optJSONArray("features");
                if (features != null) {
                    for (int i = 0; i < features.length(); i++) {
                        try {
                            // An element that is not an object throws here and is skipped by the
                            // continue.
                            JSONObject feature = features.getJSONObject(i);
                            String type = feature.optString("type", "");
                            // Only the first slideshow entry is used because of the break below;
                            // later ones are ignored.
                            if ("slideshow".equals(type)) {
                                // enabled defaults to false when it is missing or not a boolean.
                                slideshowEnabled = feature.optBoolean("enabled", false);
                                // 解析支持的格式
                                if (feature.has("supported_formats")) {
                                    JSONArray formatsArray = feature.optJSONArray("supported_formats");
                                    if (formatsArray != null) {
                                        for (int j = 0; j < formatsArray.length(); j++) {
                                            // Example: supported_formats ["jpg","","png"] yields
                                            // [jpg, png], since empty entries, and entries
                                            // optString turns into "", are skipped.
                                            String format = formatsArray.optString(j, "");
                                            if (!TextUtils.isEmpty(format)) {
                                                supportedFormats.add(format);
                                            }
                                        }
                                    }
                                }
                                break; // 找到slideshow后跳出
                            }
                        } catch (Exception e) {
                            // 单个特性解析失败，继续下一个
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only a failure at the root level reaches here; a failure inside one feature entry
            // was already absorbed above.
            return null;
        }

        // 创建 Device 对象
        Device device = new Device();
        // This point is reached only after the JSON parsed, so blename, clientid and firmware are
        // always assigned here, possibly as "".
        device.setBlename(blename);
        device.setClientid(clientid);
        device.setFirmware(firmware);
        device.setHeight(lcdHeight);
        device.setWidth(lcdWidth);
        device.setStorage(lcdStorage);
        device.setSlideshowEnabled(slideshowEnabled);
        device.setSupportedFormats(supportedFormats);

        LogUtils.info("slideshow " + device.isSlideshowEnabled() + device.getSupportedFormats().toString());

        return device;
    }

}
