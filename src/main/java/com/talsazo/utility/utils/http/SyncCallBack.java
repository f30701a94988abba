package com.talsazo.utility.utils.http;

/**
 * Progress of a device sync (SyncDeviceUtils). The code says which step and outcome: 1xx replay,
 * 2xx identify, 3xx upload, 4xx precheck, 5xx iotags, 6xx clearspace, 7xx file check.
 */
public interface SyncCallBack {
    void onStatus(int code, String msg);

    void onError(int code, String msg);

    void onErrorWithDetail(int code, String title, String detail);
}
