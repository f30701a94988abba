package com.talsazo.utility.utils.ffmpeg;

/**
 * 视频转码回调, 在转码线程中调用
 */
public interface ExecuteCallBack {
    void onFailure(int state, String errorInfo);

    /**
     * @param processCode 进度百分比 0-100
     * @param duration    已转码的时长(毫秒)
     */
    void onProgress(int processCode, long duration);

    /**
     * @param outFileName 转码后文件的完整路径
     */
    void onSuccess(int state, String outFileName);
}
