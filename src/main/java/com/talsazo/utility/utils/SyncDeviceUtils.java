/*
 * Runs a background sync that pushes locally built task files to each listed device over the
 * device's IP address on the shared WIFI and then triggers a replay of the task file on that
 * device. syncFiles starts a worker thread that, for each device, calls the HTTP helpers one at a
 * time. After each call it busy-waits on the volatile status field until the matching BaseCallBack
 * moves status off its "in progress" code. The callbacks also fill shared fields such as
 * freeSpace, md5 and deviceName, which the loop reads, and they forward progress and errors to the
 * SyncCallBack given to the constructor.
 */
package com.talsazo.utility.utils;

import android.text.TextUtils;

import com.talsazo.check.CheckDevice;
import com.talsazo.utility.InitApplication;
import com.talsazo.utility.R;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.jsonperson.UploadPerson;
import com.talsazo.utility.utils.http.BaseCallBack;
import com.talsazo.utility.utils.http.SyncCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request's outcome reaches the worker only through the shared status field, so one instance
 * should run one syncFiles at a time.
 */
public class SyncDeviceUtils {

    /**
     * Set by the worker at the start of each device iteration; replayCallBack appends it in
     * brackets to its success and error messages.
     */
    public String deviceName;

    /**
     * Created in the constructor and used only by identifyCallBack to verify the device's "reply"
     * string.
     */
    public CheckDevice checkDevice;

    /**
     * May be null; every notification below checks it first, so the sync still runs without a
     * listener.
     */
    public SyncCallBack callBack;

    public SyncDeviceUtils(SyncCallBack callBack) {
        this.callBack = callBack;
        checkDevice = new CheckDevice();
    }

    /**
     * Replay request outcome: 101 while pending, 103 on a transport or HTTP error, and 102 once a
     * reply body has been handled.
     */
    public BaseCallBack replayCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            // Replay outcomes are reported through callBack; the sync loop waits until a reply
            // moves status off 101 before it takes the next device.
            status = 101;
            if (callBack != null) callBack.onStatus(101, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.error("replayCallBack", "replayCallBack onEror = " + e);
            status = 103;
            if (callBack != null) callBack.onError(103, String.valueOf(statusCode));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            status = 103;
            if (callBack != null) callBack.onError(103, null);
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.error("replayCallBack", "replayCallBack onSuccess = " + responseString);
            // The three lookups run in order and each one that finds its key overwrites state, so
            // "state" wins over "State", which wins over "STATE". For a body of
            // {"STATE":"SUCCEED","state":"FAIL"} the result is FAIL.
            String state = null;
            try {
                state = new JSONObject(responseString).getString("STATE");
            } catch (JSONException e) {
            }
            try {
                state = new JSONObject(responseString).getString("State");
            } catch (JSONException e) {
            }
            try {
                state = new JSONObject(responseString).getString("state");
            } catch (JSONException e) {
            }

            // A missing key or any value other than SUCCEED is reported as 104 with the raw body,
            // but status still ends at 102 below, so the sync loop moves on either way.
            if (state == null || !state.equals("SUCCEED")) {
                if (callBack != null) {
                    callBack.onErrorWithDetail(104, InitApplication.getInstance().getString(R.string.error_update_config), responseString + " [" + deviceName + "]");
                }
            } else {
                if (callBack != null) {
                    callBack.onStatus(102, InitApplication.getInstance().getString(R.string.msg_upload_and_update_complete) + " [" + deviceName + "]");
                }
            }
            // Set last, so the loop moves on to the next device only after deviceName was read.
            status = 102;
        }
    };

    /**
     * Filled from the iotags reply; in the shown code the sync loop reads only freeSpace, for the
     * capacity check.
     */
    public String name = "";
    public String clientId = "";
    public int freeSpace = 0;
    public int storage = 0;
    /**
     * Device info query: 501 pending, 502 parsed, 503 on error. Success is not forwarded to
     * callBack; the worker sees it only through status.
     */
    public BaseCallBack iotagsCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            status = 501;
            if (callBack != null) callBack.onStatus(501, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.error("iotagsCallBack", "iotagsCallBack onEror = " + e);
            status = 503;
            if (callBack != null) callBack.onError(503, String.valueOf(statusCode));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.errorWithStack(e);
            status = 503;
            if (callBack != null) callBack.onError(503, e.getMessage());
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.info("iotagsCallBack onSuccess = " + responseString);
            try {
                // getString and getInt throw if a key is missing or the wrong type, so 502 is set
                // only after all four fields were read. A partial reply becomes 503 with the parse
                // message, and the fields read before the failure keep their new values.
                JSONObject jsonObject = new JSONObject(responseString);
                name = jsonObject.getString("name");
                clientId = jsonObject.getString("clientid");
                freeSpace = jsonObject.getInt("free-space");
                storage = jsonObject.getInt("storage");
                status = 502;
            } catch (Exception e) {
                LogUtils.errorWithStack(e);
                status = 503;
                if (callBack != null) callBack.onError(503, e.getMessage());
            }
        }
    };

    /**
     * Clear-space command: 601 pending, 602 when the reply's STATE is SUCCEED, 603 otherwise.
     */
    public BaseCallBack clearSpaceCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            status = 601;
            if (callBack != null) callBack.onStatus(601, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.error("clearSpaceCallBack", "clearSpaceCallBack onEror = " + statusCode);
            status = 603;
            if (callBack != null) callBack.onError(603, String.valueOf(statusCode));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.error("clearSpaceCallBack", "clearSpaceCallBack onFailure = " + e.getMessage());
            status = 603;
            if (callBack != null) callBack.onError(603, e.getMessage());
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.error("clearSpaceCallBack", "clearSpaceCallBack onSuccess = " + responseString);
            // Starts as an empty string so an unparsable body or a missing STATE key falls into
            // the 603 branch rather than throwing.
            String state = "";
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                state = jsonObject.getString("STATE");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("SUCCEED".equals(state)) {
                status = 602;
                if (callBack != null) callBack.onStatus(602, responseString);
            } else {
                status = 603;
                if (callBack != null) callBack.onError(603, responseString);
            }
        }
    };

    /**
     * MD5 reported by the device for the file last checked; the upload loop compares it with the
     * local MD5 from UploadPerson.
     */
    public String md5;
    /**
     * Per-file existence check: 701 pending, 702 when STATE is SUCCEED, 703 on error or any other
     * state.
     */
    public BaseCallBack checkFileCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            status = 701;
            if (callBack != null) callBack.onStatus(status, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.info("checkFileCallBack", "checkFileCallBack onEror = " + e);
            status = 703;
            if (callBack != null) callBack.onError(status, String.valueOf(statusCode));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            status = 703;
            if (callBack != null) callBack.onError(status, e.getMessage());
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.info("checkFileCallBack", "checkFileCallBack onSuccess = " + responseString);
            String state = "";
            // Cleared before parsing so an MD5 from the previous file can never match the current
            // one when this reply lacks the key.
            md5 = "";
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                state = jsonObject.getString("STATE");
            } catch (JSONException e) {
            }
            // Parsed separately from STATE so a reply with STATE but no MD5 still reaches 702,
            // with md5 left empty.
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                md5 = jsonObject.getString("MD5");
            } catch (JSONException e) {
            }
            if ("SUCCEED".equals(state)) {
                status = 702;
                if (callBack != null) callBack.onStatus(status, responseString);
            } else {
                status = 703;
                if (callBack != null) callBack.onError(status, responseString);
            }
        }
    };

    /**
     * Device identity check: 201 pending, 202 when the device's reply passes
     * CheckDevice.verifyRandomStr, 203 otherwise.
     */
    public BaseCallBack identifyCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            status = 201;
            if (callBack != null) callBack.onStatus(201, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.error("identifyCallBack", "identifyCallBack onEror = " + e);
            status = 203;
            if (callBack != null) callBack.onError(203, e.getMessage());
        }

        @Override
        public void onFailure(Call call, IOException e) {
            status = 203;
            if (callBack != null) callBack.onError(203, e.getMessage());
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.error("identifyCallBack", "identifyCallBack onSuccess = " + responseString);
            String replyStr = null;
            try {
                replyStr = new JSONObject(responseString).getString("reply");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A body that is not JSON or has no "reply" leaves replyStr null; TextUtils.isEmpty
            // treats that as empty, so verifyRandomStr is not called and the result is 203.
            if (TextUtils.isEmpty(replyStr) || !checkDevice.verifyRandomStr(replyStr)) {
                status = 203;
            } else {
                status = 202;
            }

            // Both 202 and 203 reach callBack through onStatus, not onError, so the listener must
            // tell them apart by code.
            if (callBack != null) callBack.onStatus(status, responseString);
        }
    };

    /**
     * File upload: 301 pending, 302 when the device reports "File received", 304 for "Not enough
     * space", 305 for any other or missing message, 303 on transport or HTTP errors.
     */
    public BaseCallBack uploadCallBack = new BaseCallBack<String>() {
        @Override
        public void onBefore(Request request) {
            status = 301;
            if (callBack != null) callBack.onStatus(301, null);
        }

        @Override
        public void onError(Call call, int statusCode, Exception e) {
            LogUtils.error("uploadCallBack", "uploadCallBack onEror = " + e);
            status = 303;
            if (callBack != null) callBack.onError(303, String.valueOf(statusCode));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            status = 303;
            if (callBack != null) callBack.onError(303, e.getMessage());
        }

        @Override
        public void onSuccess(Call call, Response response, String responseString) {
            LogUtils.error("uploadCallBack", "uploadCallBack onSuccess = " + responseString);
            String state = null;
            try {
                state = new JSONObject(responseString).getString("state");
            } catch (JSONException e) {
            }
            try {
                state = new JSONObject(responseString).getString("STATE");
            } catch (JSONException e) {
            }
            // As with state above, later keys win: "MESSAGE" overrides "Message", which overrides
            // "message". The texts are compared exactly, including case.
            String message = null;
            try {
                message = new JSONObject(responseString).getString("message");
            } catch (JSONException e) {
            }
            try {
                message = new JSONObject(responseString).getString("Message");
            } catch (JSONException e) {
            }
            try {
                message = new JSONObject(responseString).getString("MESSAGE");
            } catch (JSONException e) {
            }
            if (TextUtils.isEmpty(message)) {
                status = 305;
                if (callBack != null) callBack.onError(305, responseString);
            } else if ("File received".equals(message)) {
                status = 302;
                if (callBack != null) callBack.onStatus(302, responseString);
            } else if ("Not enough space".equals(message)) {
                status = 304;
                if (callBack != null) callBack.onError(304, responseString);
            } else {
                status = 305;
                if (callBack != null) callBack.onError(305, responseString);
            }
        }
    };

    /**
     * The only link between the callbacks and the worker thread. Codes use the hundreds digit for
     * the step (1 replay, 2 identify, 3 upload, 5 iotags, 6 clearspace, 7 file check) and the last
     * digit for the state (1 pending, 2 done, 3 or higher failed). It is volatile so the worker's
     * polling loops see the callbacks' writes.
     */
    public volatile int status;


    /**
     * list must hold Device objects. uploadVideos is passed to TaskFileUtils.buildTaskFiles and
     * decides what goes into each device's upload list. Returns at once; all results arrive
     * through callBack.
     */
    public void syncFiles(List list, boolean uploadVideos) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.info("检查是否接入WIFI...");
                // Checked once before any device; without WIFI no device is contacted and 403 is
                // reported.
                if (!NetworkUtils.getInstance().isWifiConnected()) {
                    if (callBack != null) callBack.onError(403, "");
                    LogUtils.info("未接入WIFI, 退出同步任务, 发错误回调给主线程");
                    return;
                }
                LogUtils.info("WIFI连接正确");

                // Labelled so a failed upload can skip the rest of that device's files and its
                // replay, and continue with the next device.
                deviceLoop:
                for (int i = 0; i < list.size(); i++) {
                    Device device = (Device) list.get(i);
                    deviceName = device.getName();

                    LogUtils.info("检查WIFI是否一致...");
                    // Only devices that store an SSID are compared with the phone's current
                    // network; a mismatch stops the whole sync with 404 showing both SSIDs.
                    if (!TextUtils.isEmpty(device.getWifissid()) && !NetworkUtils.getInstance().isSameWifi(device.getWifissid())) {
                        if (callBack != null)
                            callBack.onError(404, String.format("Mobile WIFI: [%s] , Device WIFI: [%s]", NetworkUtils.getInstance().getCurrentSsid(), device.getWifissid()));
                        LogUtils.info("WIFI不一致, 退出同步任务, 发错误回调给主线程");
                        return;
                    }

                    LogUtils.info("检查是否有IP地址...");
                    if (TextUtils.isEmpty(device.getIpaddr())) {
                        if (callBack != null) callBack.onError(402, String.format("No ip address [%s]", deviceName));
                        LogUtils.info("没有IP地址, 退出同步任务, 发错误回调给主线程");
                        return;
                    }
                    LogUtils.info("IP地址正确:" + device.getIpaddr());

                    LogUtils.info("生成上传任务列表...");
                    // A null list stops the sync with 401 and TaskFileUtils.lastError. An empty
                    // list skips the upload loop and goes straight to replay.
                    List uploadList = TaskFileUtils.buildTaskFiles(device.getId(), uploadVideos);
                    if (uploadList == null) {
                        if (callBack != null) callBack.onError(401, TaskFileUtils.lastError);
                        LogUtils.info("未生成上传任务列表, 退出同步任务, 发错误回调给主线程");
                        return;
                    }
                    LogUtils.info("上传任务列表正确");

                    LogUtils.info("调用Iotags接口,对比设备信息和存储容量...");
                    // Set before the request so the wait below cannot exit on the previous step's
                    // value, even before onBefore runs.
                    status = 501;
                    // 调用iotags接口查询设备名称/剩余空间
                    NetworkUtils.getInstance().fetchIotags(device.getIpaddr(), "test", iotagsCallBack);

                    while (status == 501) {
                        pause(10);
                    }

                    // Any result other than 502 ends the whole sync. callBack has already had the
                    // 503 from iotagsCallBack.
                    if (status != 502) {
                        LogUtils.info("调用Iotags接口出错, 退出同步任务");
                        return;
                    }

                    // 计算本次需要上传的总文件大小
                    long uploadSum = 0;
                    // The sum is a long, so many large files cannot overflow it, while freeSpace
                    // stays an int from the iotags reply.
                    for (int j = 0; j < uploadList.size(); j++) {
                        uploadSum += ((UploadPerson) uploadList.get(j)).getFileSize();
                    }
                    // Keeps a margin of 1024 units. With freeSpace 5000 and files of 2500 and
                    // 1500, the sum 4000 is above 3976, so status becomes 304 and the device is
                    // cleared first.
                    if (uploadSum > freeSpace - 1024) {
                        LogUtils.info(String.format("容量不足, 剩余空间: %d 本次上传: %d", freeSpace, uploadSum));
                        status = 304;
                    }

                    boolean hasCleared = false;
                    // Only the capacity check above can leave 304 here, since iotags success left
                    // status at 502.
                    if (status == 304) {
                        LogUtils.info("容量不足, 调用clearspace接口清理...");
                        status = 601;
                        NetworkUtils.getInstance().sendControl(device.getIpaddr(), "clearspace", clearSpaceCallBack);

                        while (status == 601) {
                            pause(10);
                        }

                        // If clearing fails the whole sync stops; it does not go on to upload into
                        // too little space.
                        if (status != 602) {
                            LogUtils.info("空间不足, 但清理失败, 可能固件版本不支持清理功能, 退出同步任务");
                            return;
                        }
                        // hasCleared makes every file below upload without an MD5 check, since the
                        // device was just cleared.
                        status = 302;
                        hasCleared = true;
                        LogUtils.info("清理成功");
                    }

                    for (int j = 0; j < uploadList.size(); j++) {
                        String targetPath = ((UploadPerson) uploadList.get(j)).getObjectName();
                        String localPath = ((UploadPerson) uploadList.get(j)).getLocalPath();
                        LogUtils.info(String.format("***上传文件开始: 目标路径: %s 本地路径: %s ...", targetPath, localPath));
                        // Without a clear, each file is first checked on the device. Only a 702
                        // reply whose MD5 equals the local MD5 skips the upload; a 703, a missing
                        // MD5 or a mismatch all fall through to upload.
                        if (!hasCleared) {
                            LogUtils.info("没有执行清理操作, 检查文件在价签中是否存在, MD5是否一致");
                            status = 701;
                            NetworkUtils.getInstance().checkFile(device.getIpaddr(), targetPath, checkFileCallBack);
                            while (status == 701) {
                                pause(10);
                            }
                            if (status == 702) {
                                LogUtils.info(String.format("对比MD5: 目标MD5: %s 本地MD5: %s ", md5, ((UploadPerson) uploadList.get(j)).getMd5()));
                                if (md5 != null && md5.equals(((UploadPerson) uploadList.get(j)).getMd5())) {
                                    LogUtils.info("文件一致, 不上传");
                                    continue;
                                }
                            }
                            LogUtils.info("固件版本低 或文件不存在 或文件不一致, 继续上传");
                        } else {
                            LogUtils.info("执行过清理操作, 不检查文件在价签中是否存在, MD5是否一致, 继续上传");
                        }
                        // 顺次上传各个文件
                        status = 301;
                        // Files are sent one at a time; each upload waits for its reply before the
                        // next file is checked.
                        NetworkUtils.getInstance().uploadFile(device.getIpaddr(), targetPath, new File(localPath), uploadCallBack);

                        while (status == 301) {
                            pause(10);
                        }

                        // 303, 304 and 305 all skip this device's remaining files and its replay.
                        // Unlike the earlier checks, this does not end the sync for the other
                        // devices.
                        if (status != 302) {
                            LogUtils.info("上传时返回错误, 退出同步任务");
                            LogUtils.info("***存在文件上传失败，不进行replay配置");
                            // 跳过本设备的replay配置, 继续下一个设备
                            continue deviceLoop;
                        }
                        LogUtils.info(String.format("***上传文件完成: 目标路径: %s 本地路径: %s ", targetPath, localPath));
                    }

                    // Reached only when every file was uploaded or skipped as identical.
                    LogUtils.info("***全部文件上传完成，调用Replay接口配置播放任务...");
                    // 上传配置文件
                    NetworkUtils.getInstance().replayTask(device.getIpaddr(), TaskFileUtils.getTaskFilePath(), replayCallBack);
                    // Waits for the reply, so it cannot overwrite the next device's status or be
                    // reported under the next device's name.
                    while (status == 101) {
                        pause(10);
                    }
                }
            }
        };
        // Runs the whole sync off the caller's thread, because the polling loops block with
        // sleeps.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Sleeps the worker between status polls. An interrupt is printed and swallowed, so the
     * polling loop keeps running.
     */
    public final void pause(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
